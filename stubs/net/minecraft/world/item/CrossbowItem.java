// Stand-in for the crossbow kind: charged when its stack says so, charging in the game's base time.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class CrossbowItem extends Item
{
	public static boolean isCharged(ItemStack stack)
	{
		return stack.charged;
	}

	public static int getChargeDuration(ItemStack stack, LivingEntity shooter)
	{
		return 25;
	}
}
