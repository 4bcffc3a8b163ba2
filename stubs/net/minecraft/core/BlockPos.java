// Stand-in for a block position; equal positions are equal keys.
package net.minecraft.core;

import net.minecraft.util.Mth;

public class BlockPos
{
	protected int x, y, z;

	public BlockPos(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static BlockPos containing(double x, double y, double z)
	{
		return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getZ()
	{
		return z;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
	}

	@Override
	public int hashCode()
	{
		return (y + z * 31) * 31 + x;
	}

	public static class MutableBlockPos extends BlockPos
	{
		public MutableBlockPos()
		{
			super(0, 0, 0);
		}

		public MutableBlockPos set(int x, int y, int z)
		{
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}
	}
}
