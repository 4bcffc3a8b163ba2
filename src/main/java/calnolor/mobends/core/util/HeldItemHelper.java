package calnolor.mobends.core.util;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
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
}
