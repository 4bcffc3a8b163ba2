// Stand-in for the game's block list: only air.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

public final class Blocks
{
	public static final Block AIR = new Block(Shapes.empty(), Shapes.empty());

	private Blocks()
	{
	}
}
