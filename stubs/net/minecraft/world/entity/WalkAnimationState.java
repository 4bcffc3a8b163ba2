// Stand-in for an entity's limb swing: the host sets the plain fields each tick.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState
{
	public float position, speed, speedOld;

	public float position(float partialTicks)
	{
		return position - speed * (1 - partialTicks);
	}

	public float speed(float partialTicks)
	{
		return Mth.lerp(partialTicks, speedOld, speed);
	}
}
