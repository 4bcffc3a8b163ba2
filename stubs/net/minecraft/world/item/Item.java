// Stand-in for an item kind; its id lives in BuiltInRegistries.ITEM once the host registers it.
package net.minecraft.world.item;

public class Item
{
	public ItemUseAnimation getUseAnimation(ItemStack stack)
	{
		return ItemUseAnimation.NONE;
	}
}
