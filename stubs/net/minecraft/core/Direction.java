// Stand-in for the game's directions: only the axes.
package net.minecraft.core;

public enum Direction
{
	DOWN, UP, NORTH, SOUTH, WEST, EAST;

	public enum Axis
	{
		X, Y, Z
	}
}
