/*
 * Picks which attack animation a mob plays each time this bit starts, based on the attack type of
 * its main-hand item, then runs that choice through its own hard layer on every frame. Where a
 * type has several moves, the pick comes from the entity's tick count divided by six, so it
 * changes between swings without keeping any random state. The static helpers tell callers whether
 * a swing is still running and whether an item swing is possible at all.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.animation.layer.HardAnimationLayer;
import calnolor.mobends.standard.AttackActionType;
import calnolor.mobends.standard.animation.bit.biped.item.AxeAction;
import calnolor.mobends.standard.animation.bit.biped.item.BipedActionController;
import calnolor.mobends.standard.animation.bit.biped.item.MaceAction;
import calnolor.mobends.standard.animation.bit.biped.item.StabAction;
import calnolor.mobends.standard.animation.bit.player.PunchAnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;
import calnolor.mobends.standard.main.ModConfig;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * A swing animation chooser for mobs. Each time it is played, it picks an animation based on
 * the entity's tick count.
 */
public class MobSwingAnimationBit extends AnimationBit<BipedEntityData<?>> 
{
    private static final float SWING_TICKS = 6F;
    
    /**
     * True within 6 ticks of any attack, or while a stab with a stab-type main-hand item has
     * progress below 1, or while a mace swing or slam is running.
     */
    public static boolean isSwinging(BipedEntityData<?> data)
    {
        return (data.getTicksAfterAnyAttack() < SWING_TICKS)
                || (BipedActionController.getItemAttackAction(data.getEntity().getMainHandItem().getItem()) == AttackActionType.STAB
                && StabAction.stabProgress(data, data.getEntity().getMainArm()) < 1F)
                || isSwingingMace(data);
    }

    private static boolean isSwingingMace(BipedEntityData<?> data)
    {
        // A mace swing counts for the full 18-tick mace duration, and a slam for as long as it
        // lasts, but only while a mace-type item is in the main hand.
        return (data.getTicksAfterAnyAttack() < MaceSwingAnimationBit.DURATION
                        || MaceSlamAnimationBit.isSlamming(data))
                && BipedActionController.getItemAttackAction(data.getEntity().getMainHandItem().getItem()) == AttackActionType.MACE;
    }

    public static boolean canPerform(LivingEntity entity)
    {
        // A null entity or a fists-type main hand falls back to the punches.
        return entity != null && BipedActionController.getItemAttackAction(entity.getMainHandItem().getItem()) != AttackActionType.FISTS;
    }
    
    /**
     * slashes and maceSlam belong to each instance, while SPIN, STAB and PUNCHES are static and so
     * are shared by all instances.
     */
    private final List<AnimationBit<BipedEntityData<?>>> slashes = Arrays.asList(new AnimationBit[] {
        new AttackSlashUpAnimationBit(),
        new AttackSlashDownAnimationBit(),
        new AttackSlashInwardAnimationBit(),
        new AttackSlashOutwardAnimationBit()
    });
    private static final AnimationBit<BipedEntityData<?>> SPIN = new AttackWhirlSlashAnimationBit();
    private static final AnimationBit<BipedEntityData<?>> STAB = new StabAction();
    private static final List<AnimationBit<BipedEntityData<?>>> PUNCHES = Arrays.asList(new AnimationBit[] {
        new PunchAnimationBit(HumanoidArm.LEFT),
        new PunchAnimationBit(HumanoidArm.RIGHT) 
    });
    private final AnimationBit<BipedEntityData<?>> maceSlam = new MaceSlamAnimationBit();
    
    private final HardAnimationLayer<BipedEntityData<?>> layer = new HardAnimationLayer<>();
    
    @Override
    public void onPlay(BipedEntityData<?> data) 
    {
        int index;
        AnimationBit<BipedEntityData<?>> swingAnimation;
        if (!canPerform(data.getEntity()))
        {
            // Example: tickCount 25 gives 25/6 = 4, and floorMod(4, 2) = 0 picks the left punch.
            // floorMod also keeps the index non-negative.
            index = Math.floorMod(data.getEntity().tickCount / (int)SWING_TICKS, PUNCHES.size());
            swingAnimation = PUNCHES.get(index);
        }
        else
        {
            AttackActionType actionType = BipedActionController.getItemAttackAction(data.getEntity().getMainHandItem().getItem());
            if (actionType == AttackActionType.STAB || actionType == AttackActionType.AXE)
            {
                if (actionType == AttackActionType.STAB) swingAnimation = STAB;
                else 
                {
                    index = Math.floorMod(data.getEntity().tickCount / (int)SWING_TICKS, AxeAction.MOVES.size());
                    swingAnimation = AxeAction.MOVES.get(index);
                }
            }
            else if (actionType == AttackActionType.MACE)
            {
                // A running slam takes priority; otherwise a mace move is picked by the same tick
                // rule.
                swingAnimation = MaceSlamAnimationBit.isSlamming(data)
                                ? this.maceSlam
                                : MaceAction.MOVES.get(Math.floorMod(data.getEntity().tickCount / (int) SWING_TICKS, MaceAction.MOVES.size()));
            }
            else
            {
                // The slash cycle, optionally extended with the whirl attack.
                int slashCount = ModConfig.mobsCanSpin
                                ? slashes.size() + 1
                                : slashes.size();
                // With four slashes and spinning allowed, tickCount 25 gives index 4, one past the
                // list, which selects the whirl. Without spinning it wraps to 0, the first slash.
                index = Math.floorMod(data.getEntity().tickCount / (int)SWING_TICKS, slashCount);
                swingAnimation = index < slashes.size()
                                ? slashes.get(index)
                                : SPIN;
            }
        }
        // perform forwards to this same layer on every frame, so the chosen bit keeps running
        // until the next play.
        this.layer.playBit(swingAnimation, data);
    }
    
    @Override
    public void perform(BipedEntityData<?> data)
    {
        this.layer.perform(data);
    }
}
