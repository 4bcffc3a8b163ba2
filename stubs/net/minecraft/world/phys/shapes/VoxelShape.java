// Stand-in for a block shape: one box in block units, or none.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

public class VoxelShape
{
	private final double[] min, max;

	VoxelShape(double[] min, double[] max)
	{
		this.min = min;
		this.max = max;
	}

	public boolean isEmpty()
	{
		return min == null;
	}

	public double min(Direction.Axis axis)
	{
		return min[axis.ordinal()];
	}

	public double max(Direction.Axis axis)
	{
		return max[axis.ordinal()];
	}
}
