/*
 * Static helpers for biped attacks. They map an arm to its hand, report the attacking arm and its
 * ticks since attacking (per hand only when a compat mod times hands apart), detect dual wielding
 * when both held items map to a non-fist attack, and reset or add sword trail points for the arm,
 * and the other arm when dual wielding, during the first ticks of a strike.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.compat.ModCompatManager;
import calnolor.mobends.standard.AttackActionType;
import calnolor.mobends.standard.animation.bit.biped.item.BipedActionController;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * Which arm attacks, its attack clock and the sword trails of attacks.
 */
public final class AttackArms
{
    /** Ticks of a strike during which emitTrails records trail points. */
    private static final float TRAIL_TICKS = 5F;

    private AttackArms()
    {
    }

    public static InteractionHand handOf(LivingEntity entity, HumanoidArm arm)
    {
        return arm == entity.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }

    /** The arm of the latest attack. */
    public static HumanoidArm attackingArm(BipedEntityData<?> data, LivingEntity entity)
    {
        return data.getAttackArm();
    }

    /**
     * Ticks since the arm attacked when a mod times each hand apart, else since any attack.
     */
    public static float ticksAfterAttack(BipedEntityData<?> data, LivingEntity entity, HumanoidArm arm)
    {
        return ModCompatManager.tracksPerHandAttacks() ? data.getTicksAfterAttack(arm) : data.getTicksAfterAnyAttack();
    }

    /** Both hands hold something to attack with. */
    public static boolean isDualWielding(BipedEntityData<?> data)
    {
        LivingEntity entity = data.getEntity();
        return BipedActionController.getItemAttackAction(entity.getMainHandItem().getItem()) != AttackActionType.FISTS
                && BipedActionController.getItemAttackAction(entity.getOffhandItem().getItem()) != AttackActionType.FISTS;
    }

    public static void resetTrails(BipedEntityData<?> data)
    {
        data.swordTrail.reset();
    }

    /**
     * Records the trail of the arm, and of the other arm when dual wielding, during the first ticks
     * of a strike.
     */
    public static void emitTrails(BipedEntityData<?> data, LivingEntity entity, HumanoidArm arm, float ticks, boolean dualWielding)
    {
        if (ticks >= TRAIL_TICKS)
            return;
        data.swordTrail.add(data, arm);
        if (dualWielding)
            data.swordTrail.add(data, arm.getOpposite());
    }
}
