/*
 * Small static helpers about held items: whether a stack uses the spear animation, which arm a
 * hand is on, whether an item is a crossbow or a charged one, and how far the crossbow in use is
 * drawn, from the ticks spent using it over its charge duration.
 */
package calnolor.mobends.core.util;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;

public final class HeldItemHelper
{
    private HeldItemHelper()
    {
    }

    public static boolean hasSpearUseAnimation(ItemStack stack)
    {
        return stack.getUseAnimation() == ItemUseAnimation.SPEAR;
    }

    public static HumanoidArm armOf(LivingEntity entity, InteractionHand hand)
    {
        return hand == InteractionHand.MAIN_HAND ? entity.getMainArm() : entity.getMainArm().getOpposite();
    }

    public static boolean isCrossbow(Item item)
    {
        return item instanceof CrossbowItem;
    }

    public static boolean isLoadedCrossbow(ItemStack stack)
    {
        return isCrossbow(stack.getItem()) && CrossbowItem.isCharged(stack);
    }

    /**
     * How far the crossbow in use is charged, 0 to 1.
     */
    public static float crossbowChargeProgress(LivingEntity entity, float partialTicks)
    {
        return Math.min(1F, (entity.getTicksUsingItem() + partialTicks)
                / CrossbowItem.getChargeDuration(entity.getUseItem(), entity));
    }
}
