/*
 * Picks a bit for each of four layers every frame from the player's state: riding, swimming, in the
 * air or standing and walking for the base; a swim punch or the held item's action; spyglass or
 * crossbow use; then the raised or released spear. The layers run in that order, and the held
 * items' rotations snap back once the spear layer stops.
 */
package calnolor.mobends.standard.animation.controller;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.animation.controller.IAnimationController;
import calnolor.mobends.core.animation.layer.HardAnimationLayer;
import calnolor.mobends.core.util.HeldItemHelper;
import calnolor.mobends.standard.AttackActionType;
import calnolor.mobends.standard.animation.bit.biped.AttackArms;
import calnolor.mobends.standard.animation.bit.biped.CrossbowChargeAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.CrossbowHoldAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.JumpAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.RidingAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.RowingAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.SittingAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.SpearReleaseAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.SpearThrowAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.SpyglassAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.StandAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.SwimPunchAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.SwimmingAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.WalkAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.item.BipedActionController;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemUseAnimation;

/**
 * Drives a player through four layers performed in this order: the base (stand, walk, jump,
 * swimming; riding, sitting or rowing a boat it controls), the action of the held item (a swim
 * punch for an empty hand while swimming horizontally), the item in use (spyglass, crossbow
 * charge, the hold of a loaded crossbow) and the spear. Bits that come in a left and a right
 * version are indexed by the arm's ordinal.
 */
public class PlayerController implements IAnimationController<BipedEntityData<?>>
{
    protected HardAnimationLayer<BipedEntityData<?>> layerBase = new HardAnimationLayer<>();
    protected HardAnimationLayer<BipedEntityData<?>> layerAction = new HardAnimationLayer<>();
    protected HardAnimationLayer<BipedEntityData<?>> layerUse = new HardAnimationLayer<>();
    protected HardAnimationLayer<BipedEntityData<?>> layerSpear = new HardAnimationLayer<>();

    protected AnimationBit<BipedEntityData<?>> bitStand = new StandAnimationBit<>();
    protected AnimationBit<BipedEntityData<?>> bitWalk = new WalkAnimationBit<>();
    protected AnimationBit<BipedEntityData<?>> bitJump = new JumpAnimationBit<>();
    protected AnimationBit<BipedEntityData<?>> bitSwimming = new SwimmingAnimationBit<>();
    protected AnimationBit<BipedEntityData<?>> bitRiding = new RidingAnimationBit<>();
    protected AnimationBit<BipedEntityData<?>> bitSitting = new SittingAnimationBit<>();
    protected AnimationBit<BipedEntityData<?>> bitRowing = new RowingAnimationBit<>();
    protected BipedActionController bitAction = new BipedActionController();
    protected SwimPunchAnimationBit[] bitSwimPunch = {new SwimPunchAnimationBit(HumanoidArm.LEFT), new SwimPunchAnimationBit(HumanoidArm.RIGHT)};
    protected SpyglassAnimationBit[] bitSpyglass = {new SpyglassAnimationBit(HumanoidArm.LEFT), new SpyglassAnimationBit(HumanoidArm.RIGHT)};
    protected CrossbowChargeAnimationBit[] bitCrossbowCharge = {new CrossbowChargeAnimationBit(HumanoidArm.LEFT), new CrossbowChargeAnimationBit(HumanoidArm.RIGHT)};
    protected CrossbowHoldAnimationBit[] bitCrossbowHold = {new CrossbowHoldAnimationBit(HumanoidArm.LEFT), new CrossbowHoldAnimationBit(HumanoidArm.RIGHT)};
    protected AnimationBit<BipedEntityData<?>> bitSpearThrow = new SpearThrowAnimationBit();
    protected AnimationBit<BipedEntityData<?>> bitSpearRelease = new SpearReleaseAnimationBit();

    /** True if the spear layer was playing at the end of the previous perform call. */
    protected boolean spearPosed;

    @Override
    public void perform(BipedEntityData<?> data)
    {
        LivingEntity entity = data.getEntity();
        boolean swimmingHorizontally = SwimmingAnimationBit.isSwimmingHorizontally(data);

        if (data.isRiding())
            layerBase.playOrContinueBit(data.isRidingLivingEntity() ? bitRiding
                    : RowingAnimationBit.isRowing(entity) ? bitRowing : bitSitting, data);
        else if (swimmingHorizontally || data.isInWater() && !data.isOnGround())
            layerBase.playOrContinueBit(bitSwimming, data);
        else if (!data.isOnGround() || data.getTicksAfterTouchdown() < 1.0F)
            layerBase.playOrContinueBit(bitJump, data);
        else
            layerBase.playOrContinueBit(data.isStillHorizontally() ? bitStand : bitWalk, data);

        HumanoidArm attackArm = AttackArms.attackingArm(data, entity);
        if (swimmingHorizontally && AttackArms.ticksAfterAttack(data, entity, attackArm) < BipedActionController.PUNCH_TICKS
                && BipedActionController.getItemAttackAction(entity.getItemInHand(AttackArms.handOf(entity, attackArm)).getItem()) == AttackActionType.FISTS)
            layerAction.playOrContinueBit(bitSwimPunch[attackArm.ordinal()], data);
        else
            layerAction.playOrContinueBit(bitAction, data);

        AnimationBit<BipedEntityData<?>> use = useBit(data, entity);
        if (use == null)
            layerUse.clearAnimation();
        else
            layerUse.playOrContinueBit(use, data);

        // Releasing takes precedence over the raised-spear pose.
        if (SpearReleaseAnimationBit.isReleasing(data))
            layerSpear.playOrContinueBit(bitSpearRelease, data);
        else if (SpearThrowAnimationBit.getRaisedSpearArm(entity) != null)
            layerSpear.playOrContinueBit(bitSpearThrow, data);
        else
            layerSpear.clearAnimation();

        layerBase.perform(data);
        layerAction.perform(data);
        layerUse.perform(data);
        layerSpear.perform(data);

        // When the spear pose stops, the held items snap back to their own rotations.
        boolean spearPosed = layerSpear.isPlaying();
        if (this.spearPosed && !spearPosed)
        {
            data.renderRightItemRotation.finish();
            data.renderLeftItemRotation.finish();
        }
        this.spearPosed = spearPosed;
    }

    /**
     * The spyglass or crossbow charge for the item in use; else the crossbow hold for a loaded (or
     * just shot) crossbow, main hand first, or the charge while that crossbow's load is awaited.
     */
    private AnimationBit<BipedEntityData<?>> useBit(BipedEntityData<?> data, LivingEntity entity)
    {
        if (entity.isUsingItem())
        {
            int used = HeldItemHelper.armOf(entity, entity.getUsedItemHand()).ordinal();
            if (entity.getUseItem().getUseAnimation() == ItemUseAnimation.SPYGLASS)
                return bitSpyglass[used];
            if (HeldItemHelper.isCrossbow(entity.getUseItem().getItem()))
                return bitCrossbowCharge[used];
        }
        for (HumanoidArm arm : new HumanoidArm[] {entity.getMainArm(), entity.getMainArm().getOpposite()})
        {
            if (HeldItemHelper.isLoadedCrossbow(entity.getItemInHand(AttackArms.handOf(entity, arm)))
                    || CrossbowHoldAnimationBit.getRecoil(data, arm) > 0)
                return bitCrossbowHold[arm.ordinal()];
            if (bitCrossbowCharge[arm.ordinal()].isAwaitingLoad(data))
                return bitCrossbowCharge[arm.ordinal()];
        }
        return null;
    }
}
