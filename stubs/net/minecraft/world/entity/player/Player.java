// Stand-in for a player: its attack speed is a plain field.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity
{
	public double attackSpeed = 4;

	public float getCurrentItemAttackStrengthDelay()
	{
		return (float) (1 / attackSpeed * 20);
	}
}
