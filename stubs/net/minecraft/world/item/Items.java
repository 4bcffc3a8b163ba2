// Stand-in for the game's item list: only the empty item.
package net.minecraft.world.item;

public final class Items
{
	public static final Item AIR = new Item();

	private Items()
	{
	}
}
