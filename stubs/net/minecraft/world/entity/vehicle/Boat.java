// Stand-in for a boat: its variant, passengers and paddles are plain fields the host sets; the rowing time is the game's.
package net.minecraft.world.entity.vehicle;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class Boat extends Entity
{
	public enum Type
	{
		OAK,
		BAMBOO
	}

	public Type variant = Type.OAK;
	public final List<Entity> passengers = new ArrayList<>();
	public final boolean[] paddleState = new boolean[2];
	/** Each paddle's rowing angle, in radians, at the last tick. */
	public final float[] paddlePositions = new float[2];

	public Type getVariant()
	{
		return variant;
	}

	public List<Entity> getPassengers()
	{
		return passengers;
	}

	@Nullable
	public LivingEntity getControllingPassenger()
	{
		return !passengers.isEmpty() && passengers.get(0) instanceof LivingEntity living ? living : null;
	}

	public boolean getPaddleState(int side)
	{
		return paddleState[side];
	}

	public float getRowingTime(int side, float partialTicks)
	{
		return paddleState[side] ? Mth.lerp(Mth.clamp(partialTicks, 0, 1), paddlePositions[side] - Mth.PI / 8, paddlePositions[side]) : 0;
	}
}
