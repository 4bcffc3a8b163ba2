// Stand-in for the spyglass kind.
package net.minecraft.world.item;

public class SpyglassItem extends Item
{
	@Override
	public ItemUseAnimation getUseAnimation(ItemStack stack)
	{
		return ItemUseAnimation.SPYGLASS;
	}
}
