/*
 * Drives a mace wielder's arms through a hard animation layer that plays a slam, one of the
 * alternating swing moves, or a resting hold. Each frame, perform first copies the pose kept at
 * the end of the previous frame back into the attacking arm, forearm and item, and into the off
 * arm when the grip is two-handed. It then detects a fresh attack, picks what the layer should
 * play, runs the layer and keeps the resulting pose again. Move choice, the combo counter and the
 * kept pose are per-instance state, so perform must run once per frame for the same entity.
 */
package calnolor.mobends.standard.animation.bit.biped.item;

import calnolor.mobends.compat.ModCompatManager;
import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.animation.layer.HardAnimationLayer;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.lib.math.SmoothOrientation;
import calnolor.mobends.standard.animation.bit.biped.AttackArms;
import calnolor.mobends.standard.animation.bit.biped.MaceHoldAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.MaceSlamAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.MaceSwingAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.SwimmingAnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * Animates the attacking arm and the rest of the body for maces.
 */
public class MaceAction extends AnimationBit<BipedEntityData<?>>
{
    /**
     * Swing moves picked in rotation by nextMove, each built from four poses; the local player
     * steps through them in list order, so reordering the list changes the combo sequence.
     */
    public static final List<AnimationBit<BipedEntityData<?>>> MOVES = List.of(
            new MaceSwingAnimationBit(
                    new MaceSwingAnimationBit.Pose(
                            -97f, -35f, -57f,
                            -9f, -69f, 65f,
                            -10f, -4f, -12f,
                            0f, 48f, 14f,
                            -27f),
                    new MaceSwingAnimationBit.Pose(
                            -43f, -30f, 0f,
                            -5f, -46f, 61f,
                            -4f, -8f, 38f,
                            0f, 33f, 40f,
                            0f),
                    new MaceSwingAnimationBit.Pose(
                            -67f, 20f, -13f,
                            -39f, 0f, 0f,
                            0f, 0f, -10f,
                            10f, 42f, 4f,
                            -8f),
                    new MaceSwingAnimationBit.Pose(
                            -45f, -10f, 0f,
                            -5f, 0f, 0f,
                            0f, 0f, 32f,
                            -10f, 35f, 0f,
                            0f)
            ),
            new MaceSwingAnimationBit(
                    new MaceSwingAnimationBit.Pose(
                            -97f, -35f, -57f,
                            -9f, -69f, 65f,
                            -10f, -4f, -5f,
                            25f, 48f, 14f,
                            -27f),
                    new MaceSwingAnimationBit.Pose(
                            -42f, -30f, 0f,
                            -7f, -46f, 61f,
                            -4f, -8f, 34f,
                            -25f, 35f, 30f,
                            0f),
                    new MaceSwingAnimationBit.Pose(
                            -67f, 20f, -13f,
                            -39f, 0f, 0f,
                            0f, 0f, -5f,
                            30f, 42f, 4f,
                            -8f),
                    new MaceSwingAnimationBit.Pose(
                            -43f, -15f, -12f,
                            -7f, 0f, 0f,
                            0f, 0f, 28f,
                            -20f, 38f, 15f,
                            0f)
            )
    );
    /**
     * Minimum ticks between two accepted attacks, enforced only when the compat manager reports
     * per-hand attack tracking.
     */
    private static final float MIN_MOVE_INTERVAL = 4f;
    /**
     * Once more than this many ticks have passed since an attack, the combo counter restarts at
     * the first move.
     */
    private static final float MOVE_RESET_TICKS = 40f;
    /** Ticks a strike lasts while swimming horizontally before the hold may take over. */
    private static final float SWIM_MOVE_TICKS = 14f;

    /**
     * The hold is allowed only when none of water, riding, climbing, fall flying, visual swimming
     * or sleeping applies; otherwise perform clears the layer once the move time runs out.
     */
    private static boolean canHold(BipedEntityData<?> data)
    {
        LivingEntity entity = data.getEntity();
        return !data.isInWater() && !data.isRiding() && !data.isClimbing()
                && !entity.isFallFlying() && !entity.isVisuallySwimming() && !entity.isSleeping();
    }

    protected final HardAnimationLayer<BipedEntityData<?>> layerBase = new HardAnimationLayer<>();
    protected final MaceHoldAnimationBit bitHold = new MaceHoldAnimationBit();
    protected final MaceSlamAnimationBit bitSlam = new MaceSlamAnimationBit();
    /**
     * Previous frame's ticks-after-attack; a drop below this value marks a new attack, because
     * that counter restarts on each attack.
     */
    protected float lastTicksAfterAttack = 0f;
    /**
     * Starting at 100 means the very first attack already clears the MIN_MOVE_INTERVAL check of 4
     * ticks.
     */
    protected float ticksSinceMove = 100f; // That way it wouldn't be 0 by default.
    /**
     * Ticks after the attack before the hold may replace the current move: 18 for regular moves,
     * 14 while swimming, and 0 during and after a slam so the hold follows at once.
     */
    protected float moveTicks = 0f;
    protected int moveId = 0;
    /**
     * Pose recorded by keepPose at the end of each frame and eased back in by restorePose at the
     * start of the next.
     */
    private final SmoothOrientation keptArm = new SmoothOrientation();
    private final SmoothOrientation keptForeArm = new SmoothOrientation();
    private final SmoothOrientation keptOffArm = new SmoothOrientation();
    private final SmoothOrientation keptOffForeArm = new SmoothOrientation();
    private final SmoothOrientation keptItem = new SmoothOrientation();
    /**
     * Arm the kept pose belongs to, or null when no mace pose owned the attacking arm, in which
     * case restorePose does nothing.
     */
    private HumanoidArm keptSide = null;
    private boolean keptTwoHanded = false;
    private float keptTicks = 0f;

    /** Advances [kept] by [elapsed] ticks and copies it into [rotation]. */
    private static void restore(SmoothOrientation kept, SmoothOrientation rotation, float elapsed)
    {
        // Smoothness 0.9 combined with the clamped elapsed time moves the kept orientation toward
        // its target before it overwrites the live rotation.
        kept.setSmoothness(0.9f).update(elapsed);
        rotation.set(kept);
    }

    /** Whether a mace pose owns [arm] right now. */
    private boolean isPosing(BipedEntityData<?> data, HumanoidArm arm)
    {
        // A slam owns only its own arm, while the hold or any swing move counts as owning
        // whichever arm is asked about.
        if (layerBase.isPlaying(bitSlam))
            return data.getSlamArm() == arm;
        if (layerBase.isPlaying(bitHold))
            return true;
        for (AnimationBit<BipedEntityData<?>> move : MOVES)
            if (layerBase.isPlaying(move))
                return true;
        return false;
    }

    /**
     * Adopts the kept pose into the base transforms before we animate, so the layer and hold
     * blend on top of it. Only when that arm was posing last frame.
     */
    private void restorePose(BipedEntityData<?> data)
    {
        LivingEntity entity = data.getEntity();
        HumanoidArm arm = AttackArms.attackingArm(data, entity);
        // Returns when nothing was posing last frame (null) or the attacking arm changed, so a
        // pose kept for one side is never pasted onto the other.
        if (keptSide != arm) return;

        boolean right = arm == HumanoidArm.RIGHT;
        // Ticks since the pose was kept, at most one.
        float elapsed = Mth.clamp(DataUpdateHandler.getTicks() - keptTicks, 0f, 1f);
        // With the pose kept at tick 10.2 and the clock now at 10.7, elapsed is 0.5; after a long
        // gap it caps at 1, so a single update cannot overshoot.
        restore(keptArm, (right ? data.rightArm : data.leftArm).rotation, elapsed);
        restore(keptForeArm, (right ? data.rightForeArm : data.leftForeArm).rotation, elapsed);
        restore(keptItem, right ? data.renderRightItemRotation : data.renderLeftItemRotation, elapsed);
        // The off arm is restored only when the grip was two-handed both when the pose was kept
        // and now, which leaves a freed off hand to its own animation.
        if (keptTwoHanded && MaceHoldAnimationBit.isTwoHanded(entity, arm))
        {
            restore(keptOffArm, (right ? data.leftArm : data.rightArm).rotation, elapsed);
            restore(keptOffForeArm, (right ? data.leftForeArm : data.rightForeArm).rotation, elapsed);
        }
    }

    /** Keeps this frame's pose and owning arm for the next frame to adopt. */
    private void keepPose(BipedEntityData<?> data)
    {
        LivingEntity entity = data.getEntity();
        HumanoidArm arm = AttackArms.attackingArm(data, entity);
        boolean right = arm == HumanoidArm.RIGHT;
        keptArm.set((right ? data.rightArm : data.leftArm).rotation);
        keptForeArm.set((right ? data.rightForeArm : data.leftForeArm).rotation);
        keptOffArm.set((right ? data.leftArm : data.rightArm).rotation);
        keptOffForeArm.set((right ? data.leftForeArm : data.rightForeArm).rotation);
        keptItem.set(right ? data.renderRightItemRotation : data.renderLeftItemRotation);
        // Runs after layerBase.perform, so this is the final pose; recording null when nothing
        // poses the arm stops the next frame from adopting a stale pose.
        keptSide = isPosing(data, arm) ? arm : null;
        keptTwoHanded = MaceHoldAnimationBit.isTwoHanded(entity, arm);
        keptTicks = DataUpdateHandler.getTicks();
    }

    private void nextMove(BipedEntityData<?> data)
    {
        LivingEntity entity = data.getEntity();
        // The local player walks the moves in order with a counter; everyone else picks the move
        // from their tick count.
        boolean local = entity == Minecraft.getInstance().player;

        // Swimming horizontally: play one of the swim moves instead of the regular set.
        if (SwimmingAnimationBit.isSwimmingHorizontally(data))
        {
            // Other entities derive the index from tickCount: tickCount 125 gives 125 / 6 = 20,
            // and 20 % 3 = 2 selects the third swim move.
            int move = local ? this.moveId % AxeAction.SWIM_MOVES.size()
                    : entity.tickCount / 6 % AxeAction.SWIM_MOVES.size();
            this.layerBase.playBit(AxeAction.SWIM_MOVES.get(move), data);
            this.moveId = (move + 1) % MOVES.size();
            this.moveTicks = SWIM_MOVE_TICKS;
            return;
        }

        // For the local player moveId runs 0, 1, 0, ... so the two swings alternate until
        // MOVE_RESET_TICKS passes without an attack.
        int move = local ? this.moveId % MOVES.size()
                : entity.tickCount / 6 % MOVES.size();
        this.layerBase.playBit(MOVES.get(move), data);
        this.moveId = (move + 1) % MOVES.size();
        // The hold takes over only once this many ticks have passed since the attack.
        this.moveTicks = MaceSwingAnimationBit.DURATION;
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
        float ticksAfterAttack = data.getTicksAfterAnyAttack();

        // Re-apply the kept pose first so the layer and hold blend on top of it.
        restorePose(data);

        this.ticksSinceMove += DataUpdateHandler.ticksPerFrame;
        // A new attack counts only when ticks-after-attack fell since last frame; with per-hand
        // tracking it must also come at least 4 ticks after the previous move.
        boolean attackStarted = ticksAfterAttack < this.lastTicksAfterAttack
                && (!ModCompatManager.tracksPerHandAttacks() || this.ticksSinceMove >= MIN_MOVE_INTERVAL);
        this.lastTicksAfterAttack = ticksAfterAttack;

        // An ongoing slam keeps playing unless a new attack arrives and the slam reports it can be
        // interrupted; setting moveTicks to 0 lets the hold take over straight after the slam.
        if (MaceSlamAnimationBit.isSlamming(data) && !(attackStarted && MaceSlamAnimationBit.canInterrupt(data)))
        {
            this.moveTicks = 0;
            this.layerBase.playOrContinueBit(this.bitSlam, data);
        }
        else
        {
            if (attackStarted)
            {
                data.endSlam();
                this.nextMove(data);
                this.ticksSinceMove = 0;
            }

            if (ticksAfterAttack > MOVE_RESET_TICKS)
            {
                this.moveId = 0;
            }

            // Once the move time has passed, or at once when moveTicks is already 0, moveTicks is
            // zeroed so every later frame re-checks whether the hold is allowed.
            if (ticksAfterAttack >= this.moveTicks)
            {
                this.moveTicks = 0;
                // Hold only when free to; otherwise clear the layer.
                if (canHold(data))
                {
                    layerBase.playOrContinueBit(bitHold, data);
                }
                else
                {
                    layerBase.clearAnimation();
                }
            }
        }

        // Applies whichever bit was chosen on top of the pose that restorePose put back.
        layerBase.perform(data);

        // Keep this frame's final pose for the next frame.
        keepPose(data);

    }

}
