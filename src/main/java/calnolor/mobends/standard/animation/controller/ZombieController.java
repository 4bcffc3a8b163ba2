/*
 * Drives zombie animation each call through four layers: base locomotion, a zombie-specific set,
 * the attack action and the spear pose. Each call first picks or clears the bit for every layer
 * from the entity's current state, then performs the layers in that fixed order. The controller
 * remembers whether the spear layer played on the previous call. On the call where that pose
 * stops, it finishes both held-item render rotations once.
 */
package calnolor.mobends.standard.animation.controller;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.animation.controller.IAnimationController;
import calnolor.mobends.core.animation.layer.HardAnimationLayer;
import calnolor.mobends.standard.animation.bit.biped.JumpAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.MobSwingAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.RidingAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.SittingAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.SpearReleaseAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.SpearThrowAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.StandAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.WalkAnimationBit;
import calnolor.mobends.standard.animation.bit.zombie_base.ZombieLeanAnimationBit;
import calnolor.mobends.standard.animation.bit.zombie_base.ZombieStumblingAnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;
import calnolor.mobends.standard.data.ZombieDataBase;
import calnolor.mobends.standard.main.ModConfig;

public class ZombieController implements IAnimationController<ZombieDataBase<?>>
{
    protected HardAnimationLayer<ZombieDataBase<?>> layerBase = new HardAnimationLayer<>();
    protected HardAnimationLayer<ZombieDataBase<?>> layerSet = new HardAnimationLayer<>();
    /**
     * The action and spear layers are typed on BipedEntityData so they can play the generic biped
     * bits.
     */
    protected HardAnimationLayer<BipedEntityData<?>> layerAction = new HardAnimationLayer<>();
    protected HardAnimationLayer<BipedEntityData<?>> layerSpear = new HardAnimationLayer<>();

    protected AnimationBit<ZombieDataBase<?>> bitStand;
    protected AnimationBit<ZombieDataBase<?>> bitWalk;
    protected AnimationBit<ZombieDataBase<?>> bitJump;
    protected AnimationBit<ZombieDataBase<?>> bitRiding;
    protected AnimationBit<ZombieDataBase<?>> bitSitting;

    /**
     * Indexed by getAnimationSet(); the constructor fixes 0 as lean and 1 as stumbling, so the
     * index must be 0 or 1.
     */
    protected AnimationBit<ZombieDataBase<?>>[] bitAnimationSet;

    protected MobSwingAnimationBit bitAttack = new MobSwingAnimationBit();
    protected AnimationBit<BipedEntityData<?>> bitSpearThrow = new SpearThrowAnimationBit();
    protected AnimationBit<BipedEntityData<?>> bitSpearRelease = new SpearReleaseAnimationBit();

    /**
     * True if the spear layer was playing at the end of the previous perform call.
     */
    protected boolean spearPosed;

    public ZombieController()
    {
        bitStand = new StandAnimationBit<>();
        bitWalk = new WalkAnimationBit<>();
        bitJump = new JumpAnimationBit<>();

        bitRiding = new RidingAnimationBit<>();
        bitSitting = new SittingAnimationBit<>();

        // Created as a raw array because generic arrays cannot be created directly.
        bitAnimationSet = new AnimationBit[] {
                new ZombieLeanAnimationBit(),
                new ZombieStumblingAnimationBit()
        };
    }

    @Override
    public void perform(ZombieDataBase<?> zombieData)
    {
        if (zombieData.isRiding())
        {
            // A living mount gives the riding pose, any other vehicle the sitting pose. The set
            // layer is cleared so no lean or stumble plays while mounted.
            layerBase.playOrContinueBit(zombieData.isRidingLivingEntity() ? bitRiding : bitSitting, zombieData);
            layerSet.clearAnimation();
        }
        else
        {
            // The jump pose holds while airborne and through the touchdown tick, since
            // getTicksAfterTouchdown must reach 1 before stand or walk is chosen.
            if (!zombieData.isOnGround() || zombieData.getTicksAfterTouchdown() < 1.0F)
            {
                layerBase.playOrContinueBit(bitJump, zombieData);
            }
            else
            {
                if (zombieData.isStillHorizontally())
                {
                    layerBase.playOrContinueBit(bitStand, zombieData);
                }
                else
                {
                    layerBase.playOrContinueBit(bitWalk, zombieData);
                }
            }

            layerSet.playOrContinueBit(bitAnimationSet[zombieData.getAnimationSet()], zombieData);
        }

        // The attack plays only while swinging, and then only if the config allows fist attacks or
        // canPerform accepts the entity. Otherwise the action layer is cleared.
        if (MobSwingAnimationBit.isSwinging(zombieData) && (ModConfig.zombieFistAttacks || MobSwingAnimationBit.canPerform(zombieData.getEntity())))
        {
            layerAction.playOrContinueBit(bitAttack, zombieData);
        }
        else
        {
            layerAction.clearAnimation();
        }

        // Releasing takes precedence over the raised-spear pose; the throw pose plays when some
        // arm is found holding a raised spear.
        if (SpearReleaseAnimationBit.isReleasing(zombieData))
        {
            layerSpear.playOrContinueBit(bitSpearRelease, zombieData);
        }
        else if (SpearThrowAnimationBit.getRaisedSpearArm(zombieData.getEntity()) != null)
        {
            layerSpear.playOrContinueBit(bitSpearThrow, zombieData);
        }
        else
        {
            layerSpear.clearAnimation();
        }

        // Fixed order: base, set, action, spear.
        layerBase.perform(zombieData);
        layerSet.perform(zombieData);
        layerAction.perform(zombieData);
        layerSpear.perform(zombieData);

        // This local shadows the field and is compared against it to detect the spear pose ending.
        boolean spearPosed = layerSpear.isPlaying();

        // Fires only on the true-to-false edge: the spear played last call but not now. It does
        // not fire on later calls that stay false.
        if (this.spearPosed && !spearPosed)
        {
            zombieData.renderRightItemRotation.finish();
            zombieData.renderLeftItemRotation.finish();
        }

        this.spearPosed = spearPosed;
    }
}
