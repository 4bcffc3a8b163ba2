// Stand-in for a stack of one item kind; a null item is the empty stack.
package net.minecraft.world.item;

public class ItemStack
{
	public static final ItemStack EMPTY = new ItemStack(null);

	private final Item item;
	/** Stands for a crossbow's charged projectiles. */
	public boolean charged;

	public ItemStack(Item item)
	{
		this.item = item;
	}

	public Item getItem()
	{
		return item == null ? Items.AIR : item;
	}

	public boolean isEmpty()
	{
		return item == null || item == Items.AIR;
	}

	public ItemUseAnimation getUseAnimation()
	{
		return getItem().getUseAnimation(this);
	}
}
