// Stand-in for the game's shape factory.
package net.minecraft.world.phys.shapes;

public final class Shapes
{
	private Shapes()
	{
	}

	public static VoxelShape empty()
	{
		return new VoxelShape(null, null);
	}

	/**
	 * Unchecked here; the game rejects minimums above maximums.
	 */
	public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
	{
		return new VoxelShape(new double[] {minX, minY, minZ}, new double[] {maxX, maxY, maxZ});
	}
}
