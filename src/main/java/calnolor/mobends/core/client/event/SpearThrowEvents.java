/*
 * When a thrown trident appears on the client close to its owner's eyes, the owner's MoBends data
 * is told that a spear was thrown, and by which arm. Tridents with no living owner, or whose owner
 * has no entity data, are ignored.
 */
package calnolor.mobends.core.client.event;

import calnolor.mobends.core.data.EntityDatabase;
import calnolor.mobends.core.data.LivingEntityData;
import calnolor.mobends.core.util.HeldItemHelper;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrownTrident;

public final class SpearThrowEvents
{
    /**
     * Largest distance from the thrower's eyes at which a joining trident
     * counts as a fresh throw.
     */
    private static final double MAX_THROW_DISTANCE = 3;

    private SpearThrowEvents()
    {
    }

    public static void onEntityJoin(Entity entity)
    {
        // Only client-side joins count, because the reaction is an animation.
        if (entity instanceof ThrownTrident trident && entity.level().isClientSide) {
            if (!(trident.getOwner() instanceof LivingEntity thrower)) return;
            LivingEntityData<LivingEntity> data = EntityDatabase.instance.get(thrower);
            // No data means nothing to animate.
            if (data == null) return;
            // Tridents joining far from their owner are not fresh throws.
            if (trident.distanceToSqr(thrower.getX(), thrower.getEyeY(), thrower.getZ()) > MAX_THROW_DISTANCE * MAX_THROW_DISTANCE) return;
            // throwingArm always returns an arm from the thrower's own state or data, which is
            // then passed on.
            data.onSpearThrow(throwingArm(thrower, data));
        }
    }

    /**
     * The arm that threw: the arm using a spear item, else the arm holding
     * one, else the arm that was charging.
     */
    private static HumanoidArm throwingArm(LivingEntity thrower, LivingEntityData<?> data)
    {
        HumanoidArm mainArm = thrower.getMainArm();
        // The arm is chosen in priority order: an active spear use, then a spear in the main hand,
        // then one in the offhand, and finally the arm recorded while charging. For example, a
        // left-handed thrower using the main hand gives LEFT.
        if (thrower.isUsingItem() && HeldItemHelper.hasSpearUseAnimation(thrower.getUseItem()))
            return thrower.getUsedItemHand() == InteractionHand.MAIN_HAND ? mainArm : mainArm.getOpposite();
        if (HeldItemHelper.hasSpearUseAnimation(thrower.getMainHandItem())) return mainArm;
        if (HeldItemHelper.hasSpearUseAnimation(thrower.getOffhandItem())) return mainArm.getOpposite();
        return data.getSpearChargeArm();
    }
}
