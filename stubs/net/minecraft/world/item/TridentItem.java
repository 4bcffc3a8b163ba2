// Stand-in for the trident kind: used like a spear.
package net.minecraft.world.item;

public class TridentItem extends Item
{
	@Override
	public ItemUseAnimation getUseAnimation(ItemStack stack)
	{
		return ItemUseAnimation.SPEAR;
	}
}
