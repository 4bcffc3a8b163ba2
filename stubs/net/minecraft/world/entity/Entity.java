// Stand-in for an entity: plain fields the host sets stand for its state.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Entity
{
	private static int nextId;

	/**
	 * Ids start at 0 from a plain counter here; the game's atomic counter hands out 1 first.
	 */
	private final int id = nextId++;
	public Level level;
	public double x, y, z, xo, yo, zo;
	public float yRot, xRot, xRotO, eyeHeight = 1.62F;
	public int tickCount;
	public boolean onGround = true, inWater, crouching, sprinting, visuallySwimming, removed;
	public double fallDistance;
	public Entity vehicle;

	public int getId()
	{
		return id;
	}

	public Level level()
	{
		return level;
	}

	public float getYRot()
	{
		return yRot;
	}

	public double getX()
	{
		return x;
	}

	public double getY()
	{
		return y;
	}

	public double getZ()
	{
		return z;
	}

	public double distanceToSqr(double x, double y, double z)
	{
		double dx = this.x - x, dy = this.y - y, dz = this.z - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double getEyeY()
	{
		return y + eyeHeight;
	}

	public boolean onGround()
	{
		return onGround;
	}

	public boolean isInWater()
	{
		return inWater;
	}

	public boolean isCrouching()
	{
		return crouching;
	}

	public boolean isSprinting()
	{
		return sprinting;
	}

	public boolean isVisuallySwimming()
	{
		return visuallySwimming;
	}

	public boolean isPassenger()
	{
		return vehicle != null;
	}

	public Entity getVehicle()
	{
		return vehicle;
	}

	public boolean isRemoved()
	{
		return removed;
	}
}
