/*
 * Drives a biped's mace slam pose from the slam timers in BipedEntityData. perform builds a target
 * Frame by blending fixed Pose keyframes (raised, then plunge, then the landing sequence built by
 * land), turns it into quaternions and writes every part's rotation and the global offset. Parts
 * are addressed as main/off arm and front/back leg, resolved from the slam arm, and a side
 * multiplier of -1 mirrors yaw and roll for left-arm slams. onPlay, or a drop in the slam-start
 * tick count, captures the current pose into origin so the first two ticks glide in from it. After
 * impact, a ground-hold weight can hand the legs back to other animations over four ticks.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.lib.math.Quaternion;
import calnolor.mobends.lib.math.SmoothOrientation;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * Instances carry state between perform calls (captured origin, last tick, leg release), and their
 * Frame fields are overwritten as scratch space on each call.
 */
public class MaceSlamAnimationBit extends AnimationBit<BipedEntityData<?>>
{
    /**
     * Ticks after impact until the slam ends.
     */
    public static final float DURATION = 26.0f;

    /**
     * Times in ticks. BLEND_IN_TICKS, and PLUNGE_START with PLUNGE_TICKS during the dive, count
     * from slam start. The rest count from impact: settle 1.5 to 5, brace 5 to 8.5 and released
     * over 8.5 to 12.5, legs straighten 8.5 to 17.5, back 9.5 to 19, arm lift 11 to 21, and the
     * final ease to rest 21 to 26.
     */
    private static final float BLEND_IN_TICKS = 2.0f;
    private static final float PLUNGE_START = 1.5f;
    private static final float PLUNGE_TICKS = 2.5f;
    private static final float IMPACT_TICKS = 1.5f;
    private static final float BRACE_START = 5.0f;
    private static final float LIFT_START = 8.5f;
    private static final float BRACE_RELEASE_TICKS = 4.0f;
    private static final float LEGS_TICKS = 9.0f;
    private static final float BACK_LAG_TICKS = 1.0f;
    private static final float BACK_TICKS = 9.5f;
    private static final float ARM_LAG_TICKS = 2.5f;
    private static final float LIFT_END = 21.0f;
    private static final float LIFT_EASE = 1.6f;
    private static final float COUNTER_LEAN_TICKS = 5.0f;

    /**
     * Dips scale leg compression and leans add degrees of body pitch during settle and brace; at
     * full strength on tick 8.5, both are 1, giving compression 1.15 and lean 40 + 3 + 5 = 48
     * degrees.
     */
    private static final float SETTLE_DIP = 0.05f;
    private static final float SETTLE_LEAN = 3.0f;
    private static final float BRACE_DIP = 0.1f;
    private static final float BRACE_LEAN = 5.0f;
    private static final float COUNTER_LEAN = 4.0f;
    /**
     * Degrees of arm tilt added in land per degree of lean the body has lost and per unit it has
     * risen, so the mace head stays low while the body comes up.
     */
    private static final float GROUND_HOLD = 0.9f;
    private static final float GROUND_REACH = 3.0f;
    /**
     * INTERRUPT_TICKS gates canInterrupt; MOVING_RELEASE_TICKS is the earliest post-impact tick at
     * which horizontal movement frees the legs.
     */
    private static final float INTERRUPT_TICKS = 12.0f;
    private static final float MOVING_RELEASE_TICKS = 7.0f;
    private static final float LEG_RELEASE_BLEND_TICKS = 4.0f;
    /**
     * Head pitch ranges over which the raised arms drop towards their rest pose.
     */
    private static final float GAZE_DOWN_START = 10.0f;
    private static final float GAZE_DOWN_FULL = 55.0f;
    private static final float GAZE_UP_START = 35.0f;
    private static final float GAZE_UP_FULL = 70.0f;
    /** Impact depth at zero slam strength. */
    private static final float MIN_IMPACT_DEPTH = 0.7f;
    /**
     * Head pitch limit relative to the body, widened from 60 to 90 degrees as the slam settles
     * between 21 and 26 ticks after impact.
     */
    private static final float MAX_HEAD_PITCH = 60.0f;
    private static final float FULL_HEAD_PITCH = 90.0f;
    /** Length of one leg segment, used to work out how far bent legs lower the body. */
    private static final float LEG_SEGMENT = 6.0f;
    /**
     * Pi over 180; all Pose angles are in degrees.
     */
    private static final float DEG_TO_RAD = 0.017453292f;

    /**
     * One keyframe in degrees. Arm, off arm and item keep X, Y and Z angles that Frame.set turns
     * into quaternions; forearm and leg values are single pitches. Y and Z are mirrored for left
     * slams, X never is.
     */
    private record Pose(
            float bodyX, float bodyY,
            float renderX,
            float armX, float armY, float armZ,
            float foreArmX,
            float offArmX, float offArmY, float offArmZ,
            float offForeArmX,
            float itemX, float itemY, float itemZ,
            float frontLegX, float frontForeLegX,
            float backLegX, float backForeLegX)
    {
    }

    /**
     * Two-handed keyframes in order of use: RAISED, PLUNGE and IMPACT drive the dive and landing,
     * then the arms travel through REACH, HAUL and OVER before easing to REST. HAUL, OVER and REST
     * share body and legs and differ only in forearm and item pitch.
     */
    private static final Pose RAISED = new Pose(
            10.0f, 0.0f,
            10.0f,
            -97.0f, -35.0f, -57.0f,
            -9.0f,
            -69.0f, 65.0f, -10.0f,
            -4.0f,
            48.0f, 14.0f, -27.0f,
            -35.0f, 60.0f,
            10.0f, 45.0f);
    private static final Pose PLUNGE = new Pose(
            35.0f, 0.0f,
            15.0f,
            -46.0f, -30.0f, 0.0f,
            -5.0f,
            -46.0f, 61.0f, -4.0f,
            -8.0f,
            41.0f, 40.0f, 0.0f,
            -50.0f, 75.0f,
            -15.0f, 55.0f);
    private static final Pose IMPACT = new Pose(
            40.0f, 0.0f,
            0.0f,
            -43.0f, -30.0f, 0.0f,
            -5.0f,
            -46.0f, 61.0f, -4.0f,
            -8.0f,
            33.0f, 40.0f, 0.0f,
            -72.0f, 90.0f,
            -5.0f, 80.0f);
    private static final Pose REACH = new Pose(
            40.0f, 0.0f,
            0.0f,
            -38.0f, -12.0f, 0.0f,
            -4.0f,
            -65.0f, 78.0f, -6.0f,
            -6.0f,
            46.0f, 12.0f, 0.0f,
            -72.0f, 90.0f,
            -5.0f, 80.0f);
    private static final Pose HAUL = new Pose(
            0.0f, 10.0f,
            0.0f,
            8.0f, 77.0f, -40.0f,
            -2.0f,
            -42.0f, 63.0f, -4.0f,
            -2.0f,
            10.0f, 4.0f, 0.0f,
            0.0f, 4.0f,
            0.0f, 4.0f);
    private static final Pose OVER = new Pose(
            0.0f, 10.0f,
            0.0f,
            8.0f, 77.0f, -40.0f,
            -12.0f,
            -42.0f, 63.0f, -4.0f,
            -12.0f,
            -16.0f, 4.0f, 0.0f,
            0.0f, 4.0f,
            0.0f, 4.0f);
    private static final Pose REST = new Pose(
            0.0f, 10.0f,
            0.0f,
            8.0f, 77.0f, -40.0f,
            -2.0f,
            -42.0f, 63.0f, -4.0f,
            -2.0f,
            -11.0f, 4.0f, 0.0f,
            0.0f, 4.0f,
            0.0f, 4.0f);

    // One-handed poses leave the off arm alone.
    private static final Pose ONE_HANDED_RAISED = new Pose(
            10.0f, 0.0f,
            10.0f,
            -67.0f, 20.0f, -13.0f,
            -39.0f,
            0.0f, 0.0f, 0.0f,
            0.0f,
            42.0f, 4.0f, -8.0f,
            -35.0f, 60.0f,
            10.0f, 45.0f);
    private static final Pose ONE_HANDED_PLUNGE = new Pose(
            35.0f, 0.0f,
            15.0f,
            -48.0f, -10.0f, 0.0f,
            -5.0f,
            0.0f, 0.0f, 0.0f,
            0.0f,
            42.0f, 0.0f, 0.0f,
            -50.0f, 75.0f,
            -15.0f, 55.0f);
    private static final Pose ONE_HANDED_IMPACT = new Pose(
            40.0f, 0.0f,
            0.0f,
            -45.0f, -10.0f, 0.0f,
            -5.0f,
            0.0f, 0.0f, 0.0f,
            0.0f,
            35.0f, 0.0f, 0.0f,
            -72.0f, 90.0f,
            -5.0f, 80.0f);
    private static final Pose ONE_HANDED_REACH = new Pose(
            40.0f, 0.0f,
            0.0f,
            -30.0f, -8.0f, 0.0f,
            -4.0f,
            0.0f, 0.0f, 0.0f,
            0.0f,
            50.0f, 0.0f, 0.0f,
            -72.0f, 90.0f,
            -5.0f, 80.0f);
    /**
     * The one-handed haul, over and rest poses keep bodyY at 0 where the two-handed ones use 10,
     * so a one-handed slam ends without the body twist.
     */
    private static final Pose ONE_HANDED_HAUL = new Pose(
            0.0f, 0.0f,
            0.0f,
            8.0f, 77.0f, -40.0f,
            -2.0f,
            0.0f, 0.0f, 0.0f,
            0.0f,
            10.0f, 4.0f, 0.0f,
            0.0f, 4.0f,
            0.0f, 4.0f);
    private static final Pose ONE_HANDED_OVER = new Pose(
            0.0f, 0.0f,
            0.0f,
            8.0f, 77.0f, -40.0f,
            -12.0f,
            0.0f, 0.0f, 0.0f,
            0.0f,
            -16.0f, 4.0f, 0.0f,
            0.0f, 4.0f,
            0.0f, 4.0f);
    private static final Pose ONE_HANDED_REST = new Pose(
            0.0f, 0.0f,
            0.0f,
            8.0f, 77.0f, -40.0f,
            -2.0f,
            0.0f, 0.0f, 0.0f,
            0.0f,
            -11.0f, 4.0f, 0.0f,
            0.0f, 4.0f,
            0.0f, 4.0f);

    /**
     * Slot indices into origin. Main and off mean the slam arm and the other arm; the front leg is
     * the one opposite the slam arm. PARTS sizes the array.
     */
    private static final int BODY = 0;
    private static final int HEAD = 1;
    private static final int MAIN_ARM = 2;
    private static final int MAIN_FOREARM = 3;
    private static final int OFF_ARM = 4;
    private static final int OFF_FOREARM = 5;
    private static final int FRONT_LEG = 6;
    private static final int FRONT_FORELEG = 7;
    private static final int BACK_LEG = 8;
    private static final int BACK_FORELEG = 9;
    private static final int RENDER = 10;
    private static final int CENTER = 11;
    private static final int ITEM = 12;
    private static final int OFF_ITEM = 13;
    private static final int PARTS = 14;

    /**
     * Rotations captured at the start of a slam, one per slot; apply blends from these towards
     * each goal.
     */
    private final Quaternion[] origin = new Quaternion[PARTS];
    /**
     * Scratch quaternion shared by pitch, apply and applyLeg: each apply must follow the pitch or
     * target.set that loads its goal, and it leaves the blended result in target.
     */
    private final Quaternion target = new Quaternion();

    /**
     * pose holds the target built in perform, landed the output of land, and the scratch frames
     * intermediate keyframes.
     */
    private final Frame pose = new Frame();
    private final Frame landed = new Frame();
    private final Frame scratchA = new Frame();
    private final Frame scratchB = new Frame();
    private final Frame scratchC = new Frame();

    /**
     * Global offset at capture; perform fades each axis from these towards the slam's own offset
     * over the blend-in.
     */
    private float originOffsetX, originOffsetY, originOffsetZ;
    /**
     * blendStart is the slam-start tick at capture, lastTicks the one seen by the previous
     * perform; a smaller tick than lastTicks is read as a new slam.
     */
    private float blendStart;
    private float lastTicks;
    /**
     * Set at most once per slam, with the impact tick at which it happened; capture clears both.
     */
    private boolean legsReleased;
    private float legReleaseTicks;

    public MaceSlamAnimationBit()
    {
        for (int i = 0; i < PARTS; i++)
        {
            this.origin[i] = new Quaternion();
        }
    }

    /**
     * True from the dive until DURATION ticks after impact; perform returns early outside this
     * window.
     */
    public static boolean isSlamming(BipedEntityData<?> data)
    {
        return data.isSlamDiving() || data.getTicksAfterSlamImpact() < DURATION;
    }

    /**
     * Only after 12 ticks since impact, and never while diving.
     */
    public static boolean canInterrupt(BipedEntityData<?> data)
    {
        return !data.isSlamDiving() && data.getTicksAfterSlamImpact() >= INTERRUPT_TICKS;
    }

    @Override
    public void onPlay(BipedEntityData<?> data)
    {
        AttackArms.resetTrails(data);
        this.capture(data);
    }

    /**
     * Records the current pose and offset so the slam can blend in from them.
     */
    private void capture(BipedEntityData<?> data)
    {
        // For a right slam the main arm is the right arm and the front leg the left leg; a left
        // slam swaps both.
        boolean rightSlam = (data.getSlamArm() == HumanoidArm.RIGHT);

        this.origin[BODY].set(data.body.rotation.getSmooth());
        this.origin[HEAD].set(data.head.rotation.getSmooth());
        this.origin[MAIN_ARM].set((rightSlam ? data.rightArm : data.leftArm).rotation.getSmooth());
        this.origin[MAIN_FOREARM].set((rightSlam ? data.rightForeArm : data.leftForeArm).rotation.getSmooth());
        this.origin[OFF_ARM].set((rightSlam ? data.leftArm : data.rightArm).rotation.getSmooth());
        this.origin[OFF_FOREARM].set((rightSlam ? data.leftForeArm : data.rightForeArm).rotation.getSmooth());
        this.origin[FRONT_LEG].set((rightSlam ? data.leftLeg : data.rightLeg).rotation.getSmooth());
        this.origin[FRONT_FORELEG].set((rightSlam ? data.leftForeLeg : data.rightForeLeg).rotation.getSmooth());
        this.origin[BACK_LEG].set((rightSlam ? data.rightLeg : data.leftLeg).rotation.getSmooth());
        this.origin[BACK_FORELEG].set((rightSlam ? data.rightForeLeg : data.leftForeLeg).rotation.getSmooth());
        this.origin[RENDER].set(data.renderRotation.getSmooth());
        this.origin[CENTER].set(data.centerRotation.getSmooth());
        this.origin[ITEM].set((rightSlam ? data.renderRightItemRotation : data.renderLeftItemRotation).getSmooth());
        this.origin[OFF_ITEM].set((rightSlam ? data.renderLeftItemRotation : data.renderRightItemRotation).getSmooth());
        this.originOffsetX = data.globalOffset.getX();
        this.originOffsetY = data.globalOffset.getY();
        this.originOffsetZ = data.globalOffset.getZ();
        // Blend-in is timed from this tick, so a capture made mid-slam still gets a full two-tick
        // glide from the captured pose.
        this.blendStart = data.getTicksAfterSlamStart();
        this.lastTicks = this.blendStart;
        this.legsReleased = false;
        this.legReleaseTicks = 0.0f;
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
        if (!isSlamming(data))
            return;

        float ticks = data.getTicksAfterSlamStart();
        // Recapturing here starts a new glide when a fresh slam begins without another onPlay
        // call.
        if (ticks < this.lastTicks)
        {
            // A new slam has started: capture the origin pose again.
            this.capture(data);
        }
        this.lastTicks = ticks;

        LivingEntity entity = data.getEntity();
        HumanoidArm slamArm = data.getSlamArm();
        boolean isDiving = data.isSlamDiving();
        // Impact is forced to 0 while diving, so the impact > 0 test below also excludes the dive.
        float impact = isDiving ? 0 : data.getTicksAfterSlamImpact();

        // Record the weapon trail during the plunge and right after impact.
        if (isDiving ? ticks >= PLUNGE_START && ticks < PLUNGE_START + PLUNGE_TICKS : (impact < IMPACT_TICKS))
        {
            // During the dive this covers ticks 1.5 to 4 after slam start; after impact, the first
            // 1.5 ticks.
            data.swordTrail.add(data, slamArm);
        }

        boolean twoHanded = MaceHoldAnimationBit.isTwoHanded(entity, slamArm);
        boolean rightSlam = (slamArm == HumanoidArm.RIGHT);
        // Negates yaw and roll of every keyframe and of the body yaw for left slams.
        float sideMultiplier = rightSlam ? 1.0f : -1.0f;

        Pose rest = twoHanded ? REST : ONE_HANDED_REST;
        Pose raised = twoHanded ? RAISED : ONE_HANDED_RAISED;

        // Lower the raised arms when the player looks far down or up, measured
        // relative to the raised body and render pitch.
        float headPitch = Mth.wrapDegrees(data.headPitch.get().floatValue());
        // Both raised poses pitch body and render by 10 degrees each, so plungeGaze is headPitch
        // minus 20.
        float plungeGaze = headPitch - raised.bodyX() - raised.renderX();
        // Two ramps: plungeGaze 10 to 55 when looking down and -35 to -70 when looking up. For
        // example a head pitch of 52.5 gives plungeGaze 32.5, (32.5 - 10) / 45 = 0.5, and an
        // gazeDrop of smoothstep(0.5) = 0.5.
        float gazeDrop = Math.max(smoothstep((plungeGaze - GAZE_DOWN_START) / (GAZE_DOWN_FULL - GAZE_DOWN_START)),
                smoothstep((-plungeGaze - GAZE_UP_START) / (GAZE_UP_FULL - GAZE_UP_START)));
        // 0 at blendStart and 1 two ticks later; every apply uses it to leave the captured origin.
        float smooth = smoothstep((ticks - this.blendStart) / BLEND_IN_TICKS);

        float plunge;
        {
            // Ease-in over ticks 1.5 to 4 after slam start; at tick 2.75 time is 0.5 and plunge
            // 0.25.
            float time = Mth.clamp((ticks - PLUNGE_START) / PLUNGE_TICKS, 0.0f, 1.0f);
            plunge = time * time;
        }
        float impactProgress;
        {
            // Ease-out over the first 1.5 ticks after impact: at 0.75 ticks time is 0.5 and
            // progress 0.75.
            float time = isDiving ? 0 : Mth.clamp(impact / IMPACT_TICKS, 0.0f, 1.0f);
            impactProgress = time * (2.0f - time);
        }
        // Goes from 0 to 1 between 21 and 26 ticks after impact and widens the head limit.
        float settled = isDiving ? 0 : smoothstep((impact - LIFT_END) / COUNTER_LEAN_TICKS);
        // Stronger slams land deeper.
        float depthScale = Mth.lerp(data.getSlamStrength(), MIN_IMPACT_DEPTH, 1);

        // Build the target pose: raised, then plunge, then the landing sequence.
        Frame targetPose = this.pose.set(raised, sideMultiplier);
        // Only the arms and item drop towards rest; body and legs keep the raised pose.
        targetPose.mixArms(this.scratchA.set(rest, sideMultiplier), gazeDrop);
        targetPose.mix(this.scratchA.set(twoHanded ? PLUNGE : ONE_HANDED_PLUNGE, sideMultiplier), plunge);

        if (impact > 0)
        {
            // land is built only after impact; before that the target stays the raised-to-plunge
            // blend.
            this.land(this.landed, impact, depthScale, twoHanded, sideMultiplier);
            targetPose.mix(this.landed, impactProgress);
        }

        // Hand the legs back to movement once the entity walks off or leaves the ground.
        if (!isDiving && !this.legsReleased && ((impact >= MOVING_RELEASE_TICKS && !data.isStillHorizontally()) || (impact >= IMPACT_TICKS && !data.isOnGround())))
        {
            // Leaving the ground can release the legs from 1.5 ticks after impact, walking from 7;
            // legReleaseTicks anchors the fade-out.
            this.legsReleased = true;
            this.legReleaseTicks = impact;
        }
        // Fades from 1 to 0 over four ticks after release; released at tick 7, at tick 9 the hold
        // is 1 - smoothstep(0.5) = 0.5.
        float groundHold = this.legsReleased ? 1.0f - smoothstep((impact - this.legReleaseTicks) / LEG_RELEASE_BLEND_TICKS) : 1.0f;
        // Body drop from the current front-leg bend, scaled by the landing ease-out; at IMPACT
        // angles (-72, 90) sink is 6 * (2 - cos 72° - cos 18°), about 4.44.
        float heightOffset = impactProgress * sink(targetPose.frontLegX, targetPose.frontForeLegX);

        // Keep the head following the player's pitch, within a limit that widens as the slam settles.
        float headLimit = Mth.lerp(settled, MAX_HEAD_PITCH, FULL_HEAD_PITCH);
        // Subtracting body and render pitch keeps the head's world pitch on the player's; pitch 70
        // with body 40 and render 0 gives 30, inside the 60 limit.
        float headPitchLocal = Mth.clamp(headPitch - targetPose.bodyX - targetPose.renderX, -headLimit, headLimit);

        // Blend the offset away from its captured value and lower the body by how far the legs bend.
        data.localOffset.slideToZero(0.3f);
        // At zero hold the offset is left to other animations. In between, Y blends from the
        // offset's end value towards the slam's drop, while X and Z keep following the blend-in.
        if (groundHold > 0)
        {
            data.globalOffset.set(Mth.lerp(smooth, this.originOffsetX, 0.0f),
                    Mth.lerp(groundHold, data.globalOffset.end.y, Mth.lerp(smooth, this.originOffsetY, -heightOffset)),
                    Mth.lerp(smooth, this.originOffsetZ, 0.0f));
        }

        this.pitch(pose.renderX);
        this.apply(RENDER, data.renderRotation, smooth);
        // Centre rotation is driven to identity, so the whole tilt comes from render and body.
        this.pitch(0.0f);
        this.apply(CENTER, data.centerRotation, smooth);
        this.pitch(pose.bodyX).rotate(0.0f, 1.0f, 0.0f, (pose.bodyY * sideMultiplier) * DEG_TO_RAD);
        this.apply(BODY, data.body.rotation, smooth);
        // Subtracting the body's mirrored yaw keeps the head on the player's yaw while the body
        // twists.
        this.pitch(headPitchLocal).rotate(0.0f, 1.0f, 0.0f, (Mth.wrapDegrees(data.headYaw.get().floatValue()) - pose.bodyY * sideMultiplier) * DEG_TO_RAD);
        this.apply(HEAD, data.head.rotation, smooth);

        // Arm and item goals are the Frame's quaternions, copied because apply overwrites target.
        this.target.set(targetPose.arm);
        this.apply(MAIN_ARM, (rightSlam ? data.rightArm : data.leftArm).rotation, smooth);
        this.pitch(targetPose.foreArmX);
        this.apply(MAIN_FOREARM, (rightSlam ? data.rightForeArm : data.leftForeArm).rotation, smooth);
        this.target.set(targetPose.item);
        this.apply(ITEM, rightSlam ? data.renderRightItemRotation : data.renderLeftItemRotation, smooth);
        // One-handed slams leave the off arm and off-hand item to other animations.
        if (twoHanded)
        {
            this.target.set(targetPose.offArm);
            this.apply(OFF_ARM, (rightSlam ? data.leftArm : data.rightArm).rotation, smooth);
            this.pitch(targetPose.offForeArmX);
            this.apply(OFF_FOREARM, (rightSlam ? data.leftForeArm : data.rightForeArm).rotation, smooth);
            this.pitch(0.0f);
            this.apply(OFF_ITEM, rightSlam ? data.renderLeftItemRotation : data.renderRightItemRotation, smooth);
        }

        // Legs go through applyLeg so groundHold can hand them back.
        this.pitch(targetPose.frontLegX);
        this.applyLeg(FRONT_LEG, rightSlam ? data.leftLeg : data.rightLeg, smooth, groundHold);
        this.pitch(targetPose.frontForeLegX);
        this.applyLeg(FRONT_FORELEG, rightSlam ? data.leftForeLeg : data.rightForeLeg, smooth, groundHold);
        this.pitch(targetPose.backLegX);
        this.applyLeg(BACK_LEG, rightSlam ? data.rightLeg : data.leftLeg, smooth, groundHold);
        this.pitch(targetPose.backForeLegX);
        this.applyLeg(BACK_FORELEG, rightSlam ? data.rightForeLeg : data.leftForeLeg, smooth, groundHold);
    }

    /** Builds the landing pose for the given number of ticks after impact. */
    private void land(Frame out, float impact, float impactScale, boolean twoHanded, float side)
    {
        Pose rest = twoHanded ? REST : ONE_HANDED_REST;
        Pose impactPose = twoHanded ? IMPACT : ONE_HANDED_IMPACT;

        float settle;
        {
            // Runs from 1.5 to 5 ticks after impact.
            float time = (impact - IMPACT_TICKS) / (BRACE_START - IMPACT_TICKS);
            settle = smoothstep(time);
        }
        float brace;
        {
            // Rises over ticks 5 to 8.5 and falls over 8.5 to 12.5, peaking at 1 on tick 8.5.
            float time = smoothstep((impact - BRACE_START) / (LIFT_START - BRACE_START));
            float release = smoothstep((impact - LIFT_START) / BRACE_RELEASE_TICKS);
            brace = time * (1.0f - release);
        }
        // legs straightens the legs over 8.5 to 17.5; back removes lean and yaw over 9.5 to 19;
        // lift moves the arms over 11 to 21 with a slow start.
        float legs = smoothstep((impact - LIFT_START) / LEGS_TICKS);
        float back = smoothstep((impact - LIFT_START - BACK_LAG_TICKS) / BACK_TICKS);
        float lift = slowIn((impact - LIFT_START - ARM_LAG_TICKS) / (LIFT_END - LIFT_START - ARM_LAG_TICKS));
        float toRest = smoothstep((impact - LIFT_END) / COUNTER_LEAN_TICKS);
        // counter rises over ticks 16 to 21 and then falls as toRest rises over 21 to 26, leaning
        // the body back by up to 4 degrees around tick 21.
        float counter = smoothstep((impact - LIFT_END + COUNTER_LEAN_TICKS) / COUNTER_LEAN_TICKS) * (1.0f - toRest);
        // Can exceed 1: at full strength on tick 8.5 it is 1.15, so the leg lerps below
        // extrapolate past IMPACT, e.g. frontLegX = 1.15 * -72 = -82.8.
        float compression = impactScale * (1.0f + SETTLE_DIP * settle + BRACE_DIP * brace) * (1.0f - legs);
        float lean = (impactPose.bodyX() * impactScale + SETTLE_LEAN * settle + BRACE_LEAN * brace) * (1.0f - back);

        // Compression 1 gives the IMPACT leg angles and 0 the REST ones.
        float backLegX = Mth.lerp(compression, rest.backLegX(), impactPose.backLegX());
        float backForeLegX = Mth.lerp(compression, rest.backForeLegX(), impactPose.backForeLegX());
        float frontLegX = Mth.lerp(compression, rest.frontLegX(), impactPose.frontLegX());
        float frontForeLegX = Mth.lerp(compression, rest.frontForeLegX(), impactPose.frontForeLegX());
        // How far the body has risen since the deepest crouch.
        float rise = sink(Mth.lerp(impactScale, rest.frontLegX(), impactPose.frontLegX()),
                Mth.lerp(impactScale, rest.frontForeLegX(), impactPose.frontForeLegX())) - sink(frontLegX, frontForeLegX);
        // Tilts the arms so the weapon stays down while the body leans back and rises.
        float armTilt = ((impactPose.bodyX() * impactScale - lean) * GROUND_HOLD + rise * GROUND_REACH) * (1.0f - lift) * (1.0f - lift) * DEG_TO_RAD;

        out.set(impactPose, side);
        this.scratchA.set(twoHanded ? REACH : ONE_HANDED_REACH, side);
        this.scratchB.set(twoHanded ? HAUL : ONE_HANDED_HAUL, side);
        this.scratchC.set(twoHanded ? OVER : ONE_HANDED_OVER, side);
        // Nested blends move the arms along a curve through the reach, haul and
        // over poses rather than straight to the last one.
        out.mixArms(this.scratchA, lift);
        this.scratchA.mixArms(this.scratchB, lift);
        this.scratchB.mixArms(this.scratchC, lift);
        out.mixArms(this.scratchA, lift);
        this.scratchA.mixArms(this.scratchB, lift);
        out.mixArms(this.scratchA, lift);
        // Before the lift starts, armTilt adds 3 degrees of arm pitch per unit of rise; legs fully
        // straightened at full strength rise about 4.43, giving about 13 degrees, and the (1 -
        // lift) squared weight removes it as the arms come up.
        out.arm.rotate(1.0f, 0.0f, 0.0f, armTilt);
        out.offArm.rotate(1.0f, 0.0f, 0.0f, armTilt);
        // scratchC is reloaded with rest here; toRest eases the arms to rest over ticks 21 to 26.
        out.mixArms(this.scratchC.set(rest, side), toRest);
        // Body and leg values come from the timed curves above, not from the keyframe blends.
        out.bodyX = lean - COUNTER_LEAN * counter;
        out.bodyY = Mth.lerp(back, impactPose.bodyY(), rest.bodyY());
        out.renderX = impactPose.renderX();
        out.frontLegX = frontLegX;
        out.frontForeLegX = frontForeLegX;
        out.backLegX = backLegX;
        out.backForeLegX = backForeLegX;
    }

    /**
     * Loads a pure X rotation into target and returns it so a further rotate can be chained.
     */
    private Quaternion pitch(float degrees)
    {
        this.target.setFromAxisAngle(1.0f, 0.0f, 0.0f, degrees * DEG_TO_RAD);
        return this.target;
    }

    /** Glides the current {@link #target} onto the slot from the captured origin. */
    private void apply(int part, SmoothOrientation rotation, float smooth)
    {
        // At smooth 1 the slot gets exactly the goal, at 0 the captured origin.
        blend(this.origin[part], this.target, smooth, this.target);
        rotation.set(this.target.x, this.target.y, this.target.z, this.target.w);
    }

    /**
     * Like {@link #apply}, but once the legs are released it blends from the
     * leg's current rotation by the hold amount, so other animations can take over.
     */
    private void applyLeg(int part, ModelPartTransform leg, float smooth, float groundHold)
    {
        // At full hold the leg is driven exactly as apply would.
        if (groundHold >= 1)
        {
            this.apply(part, leg.rotation, smooth);
            return;
        }
        if (groundHold <= 0)
        {
            // Fully released: leave the leg to other animations.
            return;
        }
        // Two blends: origin to goal by smooth, then the leg's current rotation towards that
        // result by groundHold; a hold of 0.25 keeps three quarters of the other animation's
        // rotation.
        blend(this.origin[part], this.target, smooth, this.target);
        leg.rotation.finish();
        blend(leg.rotation.getSmooth(), this.target, groundHold, this.target);
        leg.rotation.set(this.target.x, this.target.y, this.target.z, this.target.w);
    }

    /** Rotates about X, then Z, then Y. */
    private static void orient(Quaternion dest, float xDegrees, float zDegrees, float yDegrees)
    {
        // Mirroring negates only the Z and Y angles, as Frame.set passes them multiplied by side.
        dest.setFromAxisAngle(1.0f, 0.0f, 0.0f, xDegrees * DEG_TO_RAD);
        dest.rotate(0.0f, 0.0f, 1.0f, zDegrees * DEG_TO_RAD);
        dest.rotate(0.0f, 1.0f, 0.0f, yDegrees * DEG_TO_RAD);
    }

    /** Component-wise lerp along the shorter path; the result is not normalised. */
    private static void blend(Quaternion from, Quaternion to, float progress, Quaternion dest)
    {
        // q and -q are the same rotation, so a negative dot flips to onto the nearer hemisphere;
        // without it the lerp could pass near zero and swing the long way round.
        float dot = from.x * to.x + from.y * to.y + from.z * to.z + from.w * to.w;
        float sign = (dot < 0) ? -1.0f : 1.0f;
        dest.set(from.x + progress * (sign * to.x - from.x), from.y + progress * (sign * to.y - from.y), from.z + progress * (sign * to.z - from.z), from.w + progress * (sign * to.w - from.w));
    }

    /** How far the body drops when a leg is bent by the given angles. */
    private static float sink(float frontLegX, float frontForeLegX)
    {
        // Two segments of 6 units: a straight leg (0, 0) drops 0; the thigh's height loss uses its
        // own pitch and the shin's the summed pitch.
        return LEG_SEGMENT * (2.0f - Mth.cos(frontLegX * DEG_TO_RAD) - Mth.cos((frontLegX + frontForeLegX) * DEG_TO_RAD));
    }

    private static float slowIn(float x)
    {
        // Raising the clamped input to 1.6 delays the start: 0.5 becomes about 0.33, whose
        // smoothstep is about 0.25 instead of 0.5.
        return smoothstep((float) Math.pow(Mth.clamp(x, 0.0f, 1.0f), LIFT_EASE));
    }

    private static float smoothstep(float x)
    {
        // Clamping makes each ramp hold 0 before its start and 1 after its end, so timing ratios
        // can be passed unchecked.
        x = Mth.clamp(x, 0.0f, 1.0f);
        return x * x * (3.0f - 2.0f * x);
    }

    /**
     * A pose with the arm and item rotations as quaternions, mirrored for the
     * slam side.
     */
    private static final class Frame
    {
        private final Quaternion arm = new Quaternion();
        private final Quaternion offArm = new Quaternion();
        private final Quaternion item = new Quaternion();
        private float foreArmX, offForeArmX;
        private float bodyX, bodyY, renderX;
        private float frontLegX, frontForeLegX, backLegX, backForeLegX;

        /** Loads a pose, mirrored when side is -1. */
        private Frame set(Pose pose, float side)
        {
            // Z and Y angles are negated for side -1; X is unchanged.
            MaceSlamAnimationBit.orient(this.arm, pose.armX(), pose.armZ() * side, pose.armY() * side);
            MaceSlamAnimationBit.orient(this.offArm, pose.offArmX(), pose.offArmZ() * side, pose.offArmY() * side);
            MaceSlamAnimationBit.orient(this.item, pose.itemX(), pose.itemZ() * side, pose.itemY() * side);
            this.foreArmX = pose.foreArmX();
            this.offForeArmX = pose.offForeArmX();
            this.bodyX = pose.bodyX();
            this.bodyY = pose.bodyY();
            this.renderX = pose.renderX();
            this.frontLegX = pose.frontLegX();
            this.frontForeLegX = pose.frontForeLegX();
            this.backLegX = pose.backLegX();
            this.backForeLegX = pose.backForeLegX();
            // Returns itself so a load can be passed straight to mix or mixArms.
            return this;
        }

        /** Blends only the arms and the held item. */
        private void mixArms(Frame to, float progress)
        {
            // Each quaternion is renormalised after the lerp so chained mixes, as in land, do not
            // shrink it.
            MaceSlamAnimationBit.blend(this.arm, to.arm, progress, this.arm);
            MaceSlamAnimationBit.blend(this.offArm, to.offArm, progress, this.offArm);
            MaceSlamAnimationBit.blend(this.item, to.item, progress, this.item);
            this.arm.normalise();
            this.offArm.normalise();
            this.item.normalise();
            this.foreArmX = Mth.lerp(progress, this.foreArmX, to.foreArmX);
            this.offForeArmX = Mth.lerp(progress, this.offForeArmX, to.offForeArmX);
        }

        private void mix(Frame to, float progress)
        {
            // Full blend: arms and item through mixArms, plus body, render and leg angles
            // linearly.
            this.mixArms(to, progress);
            this.bodyX = Mth.lerp(progress, this.bodyX, to.bodyX);
            this.bodyY = Mth.lerp(progress, this.bodyY, to.bodyY);
            this.renderX = Mth.lerp(progress, this.renderX, to.renderX);
            this.frontLegX = Mth.lerp(progress, this.frontLegX, to.frontLegX);
            this.frontForeLegX = Mth.lerp(progress, this.frontForeLegX, to.frontForeLegX);
            this.backLegX = Mth.lerp(progress, this.backLegX, to.backLegX);
            this.backForeLegX = Mth.lerp(progress, this.backForeLegX, to.backForeLegX);
        }
    }
}
