/*
 * Drives a biped's body, head, both arms, held item and legs through a mace swing on every frame,
 * using the ticks since the attack. The timeline is reduced to three weights. Raise eases in over
 * the first 3.5 ticks, follow ramps quadratically over the next 3, and recover eases back over
 * ticks 10 to 18. Every joint is blended from rest to wind-up to strike and back to rest with
 * those same weights: plain angles through nested lerps, arms and the item as quaternions
 * converted back to angle-axis. Two-handed or one-handed poses are picked per frame, and
 * left-handed attackers get mirrored Y and Z angles.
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
 * Animation bit for the mace.
 */
public class MaceSwingAnimationBit extends AnimationBit<BipedEntityData<?>> 
{
    /**
     * Length of the swing in ticks. Past it, perform writes nothing, and the mob swing chooser
     * reads this value to decide whether a mace swing is still running.
     */
    public static final float DURATION = 18F;

    /**
     * The wind-up covers ticks 0 to 3.5 and the strike the 3 ticks after it, so the sword trail is
     * recorded only for ticks in [3.5, 6.5).
     */
    private static final float WIND_UP_TICKS = 3.5F;
    private static final float STRIKE_TICKS = 3F;

    /**
     * Recovery eases from tick 10 to DURATION, which is 8 ticks, so the strike pose is held from
     * tick 6.5 until tick 10.
     */
    private static final float RECOVER_START = 10F;

    /**
     * Thresholds in degrees of head pitch relative to the wind-up body pitch. Looking down starts
     * cancelling the wind-up at 10 and cancels it fully at 55; looking up starts at 35 and is full
     * at 70.
     */
    private static final float GAZE_DOWN_START = 10F;
    private static final float GAZE_DOWN_FULL = 55F;
    private static final float GAZE_UP_START = 35F;
    private static final float GAZE_UP_FULL = 70F;

    private static final float CROUCH_LEAN = 10F;

    private static final float MAX_HEAD_PITCH = 60F;
    private static final float FULL_HEAD_PITCH = 90F;

    /**
     * Leg angles reached at full stomp. They scale linearly, so at stomp 0.5 the front leg pitches
     * -20 and its knee bends 22.5.
     */
    private static final float LUNGE_FRONT_LEG_PITCH = -40F;
    private static final float LUNGE_FRONT_KNEE_BEND = 45F;
    private static final float LUNGE_BACK_LEG_PITCH = 22F;
    private static final float LUNGE_BACK_KNEE_BEND = 18F;

    private static final float LUNGE_SINK = 1.8F;

    /**
     * Shared by the body, head, arms and item; legs use the lower LEG_SMOOTHNESS instead.
     */
    public static final float SMOOTHNESS = 0.9F;
    private static final float LEG_SMOOTHNESS = 0.4F;

    /**
     * A complete transform for every driven joint.
     * All angles are in degrees.
     * The Y and Z angles of the arms and the item, and bodyY, are mirrored for left-handed
     * attackers (multiplied by -1).
     */
    public record Pose(
            float armX, float armY, float armZ,
            float foreArmX, 
            float offArmX, float offArmY, float offArmZ,
            float offForeArmX,
            float bodyX, float bodyY,
            float itemX, float itemY, float itemZ
    ) {}

    /**
     * Two-handed rest, which is also what every blend returns to once recover reaches 1.
     */
    private static final Pose REST = new Pose(
            8F, 77F, -40F,
            -2F,
            -42F, 63F, -4F,
            -2f,
            0F, 10F,
            -11F, 4F, 0F
    );
    /**
     * Keeps the main arm and item of REST but zeroes the body. Its off-arm values are never read,
     * because the off arm is only driven in two-handed swings.
     */
    private static final Pose ONE_HANDED_REST = new Pose(
            8F, 77F, -40F,
            -2F,
            0F, 0F, 0F,
            0F,
            0F, 0F,
            -11F, 4F, 0F
    );

    /**
     * One wind-up and strike pair per grip, supplied by the creator of the bit and only ever read.
     */
    private final Pose windUpPose;
    private final Pose strikePose;
    private final Pose oneHandedWindUpPose;
    private final Pose oneHandedStrikePose;

    public MaceSwingAnimationBit(Pose windUpPose, 
        Pose strikePose,
        Pose oneHandedWindUpPose,
        Pose oneHandedStrikePose)
    {
        this.windUpPose = windUpPose;
        this.strikePose = strikePose;
        this.oneHandedWindUpPose = oneHandedWindUpPose;
        this.oneHandedStrikePose = oneHandedStrikePose;
    }

    @Override
    public void onPlay(BipedEntityData<?> data)
    {
        // Trails are reset whenever this bit starts playing, before any tick of the new swing adds
        // to them.
        AttackArms.resetTrails(data);
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
        LivingEntity entity = data.getEntity();
        HumanoidArm arm = AttackArms.attackingArm(data, entity);
        // Every curve below is a function of this possibly fractional tick, so perform keeps no
        // state between frames apart from what it writes into data.
        float tick = AttackArms.ticksAfterAttack(data, entity, arm);

        // After the swing no joint is written, leaving them to whatever else drives them.
        if (tick >= DURATION) return;

        if (tick >= WIND_UP_TICKS && tick < WIND_UP_TICKS + STRIKE_TICKS)
        {
            data.swordTrail.add(data, arm);
        }

        boolean twoHanded = MaceHoldAnimationBit.isTwoHanded(entity, arm);
        // The pose set is chosen again on every frame, so switching grips mid-swing switches the
        // blend targets at once.
        Pose rest = twoHanded ? REST : ONE_HANDED_REST;
        Pose windUp = twoHanded ? this.windUpPose : this.oneHandedWindUpPose;
        Pose strike = twoHanded ? this.strikePose : this.oneHandedStrikePose;

        // --- Phase curves -----------------------------------------------------------------
        float headPitch = Mth.wrapDegrees(data.headPitch.get());
        // Example: a head pitch of 32.5 against a wind-up body pitch of 0 gives gaze 32.5. The
        // down window then yields (32.5-10)/45 = 0.5, smoothstepped to 0.5, so raise is halved. A
        // gaze of -35 or lower starts the upward suppression.
        float gaze = headPitch - windUp.bodyX();
        // The wind-up is suppressed when the head looks far below or above the wind-up body pitch.
        float gazeSuppression = Math.max(
                phase(gaze, GAZE_DOWN_START, GAZE_DOWN_FULL - GAZE_DOWN_START),
                phase(-gaze, GAZE_UP_START, GAZE_UP_FULL - GAZE_UP_START));
        float raise = phase(tick, 0, WIND_UP_TICKS) * (1F - gazeSuppression);

        // Follow stays at zero until the wind-up ends and is then squared. At tick 5, snapT is 0.5
        // and follow is 0.25, so the strike speeds up towards its end.
        float snapT = Mth.clamp((tick - WIND_UP_TICKS) / STRIKE_TICKS, 0F, 1F);
        float follow = snapT * snapT;
        // At tick 14, recover is smoothstep(0.5) = 0.5, which also loosens the head limit back to
        // 75 degrees. At tick 18 it is 1 and all blends are back at rest.
        float recover = phase(tick, RECOVER_START, DURATION - RECOVER_START);
        // The head pitch limit tightens from FULL_HEAD_PITCH to MAX_HEAD_PITCH through the wind-up
        // and relaxes again during recovery.
        float headLimit = Mth.lerp(phase(tick, 0, WIND_UP_TICKS) * (1F - recover), FULL_HEAD_PITCH, MAX_HEAD_PITCH);

        boolean rightArm = arm == HumanoidArm.RIGHT;
        // Negates the Y and Z angles and the body yaw for a left-handed attacker; X pitch is never
        // mirrored.
        float mirror = rightArm ? 1F : -1F;
        ModelPartTransform mainArm = rightArm ? data.rightArm : data.leftArm;
        ModelPartTransform foreArm = rightArm ? data.rightForeArm : data.leftForeArm;
        SmoothOrientation item = rightArm ? data.renderRightItemRotation : data.renderLeftItemRotation;

        // The local offset is eased towards zero on every frame of the swing.
        data.localOffset.slideToZero(0.3F);

        // --- Body ----------------------------------------------------------------------------
        float bodyPitch = blend(rest.bodyX(), windUp.bodyX(), strike.bodyX(), raise, follow, recover)
                + (entity.isCrouching() ? CROUCH_LEAN : 0F);
        float bodyYaw = blend(rest.bodyY(), windUp.bodyY(), strike.bodyY(), raise, follow, recover) * mirror;
        // The crouch lean is added after blending, so it does not fade with the phases. The head
        // below subtracts these body values: a head pitch of 20 under a body pitch of 30 gives a
        // local pitch of -10, then clamped to headLimit.
        data.body.rotation.setSmoothness(SMOOTHNESS).orientX(bodyPitch).rotateY(bodyYaw);

        // --- Head: compensate for the body rotation -------------------------------------------
        data.head.rotation.setSmoothness(SMOOTHNESS)
                .orientX(Mth.clamp(headPitch - bodyPitch, -headLimit, headLimit))
                .rotateY(Mth.wrapDegrees(data.headYaw.get()) - bodyYaw);

        // --- Main arm: full quaternion, mirrored for left-handed attackers ---------------------
        Quaternion armPose = blend(
                orientation(rest.armX(), rest.armZ() * mirror, rest.armY() * mirror),
                orientation(windUp.armX(), windUp.armZ() * mirror, windUp.armY() * mirror),
                orientation(strike.armX(), strike.armZ() * mirror, strike.armY() * mirror),
                raise, follow, recover);
        // Angles are passed Z before Y because orientation takes (x, z, y). All three keyframe
        // quaternions are rebuilt on every frame.
        orient(mainArm.rotation.setSmoothness(SMOOTHNESS), armPose);
        // The forearm only bends about X, so it uses the plain angle blend.
        foreArm.rotation.setSmoothness(SMOOTHNESS)
                .orientX(blend(rest.foreArmX(), windUp.foreArmX(), strike.foreArmX(), raise, follow, recover));

        // --- Off arm (two-handed gripping hand) ------------------------------------------------
        if (twoHanded)
        {
            // The off arm is the arm on the other side. It is only posed in two-handed swings and
            // is left untouched otherwise.
            ModelPartTransform offArm = rightArm ? data.leftArm : data.rightArm;
            ModelPartTransform offForeArm = rightArm ? data.leftForeArm : data.rightForeArm;
            Quaternion offArmPose = blend(
                    orientation(rest.offArmX(), rest.offArmZ() * mirror, rest.offArmY() * mirror),
                    orientation(windUp.offArmX(), windUp.offArmZ() * mirror, windUp.offArmY() * mirror),
                    orientation(strike.offArmX(), strike.offArmZ() * mirror, strike.offArmY() * mirror),
                    raise, follow, recover);
            orient(offArm.rotation.setSmoothness(SMOOTHNESS), offArmPose);
            offForeArm.rotation.setSmoothness(SMOOTHNESS)
                    .orientX(blend(rest.offForeArmX(), windUp.offForeArmX(), strike.offForeArmX(), raise, follow, recover));
        }

        // --- Held item: full quaternion --------------------------------------------------------
        Quaternion itemPose = blend(
                orientation(rest.itemX(), rest.itemZ() * mirror, rest.itemY() * mirror),
                orientation(windUp.itemX(), windUp.itemZ() * mirror, windUp.itemY() * mirror),
                orientation(strike.itemX(), strike.itemZ() * mirror, strike.itemY() * mirror),
                raise, follow, recover);
        // Written to the item rotation of the attacking hand and mirrored like the arm.
        orient(item.setSmoothness(SMOOTHNESS), itemPose);

        // --- Footwork ------------------------------------------------------------------------
        if (data.isOnGround()
                && data.isStillHorizontally()
                && !entity.isPassenger()
                && !entity.isCrouching()
                && !data.isInWater())
        {
            // Stomp is 0 during the wind-up, peaks at 1 when the strike ends, and fades with
            // recovery. At tick 14, follow is 1 and recover is 0.5, giving stomp 0.5. When the
            // condition above fails, the legs are not written at all.
            float stomp = follow * (1F - recover);

            // The leg opposite the attacking arm takes the front angles, and the leg on the
            // attacking side takes the back angles.
            ModelPartTransform frontLeg = rightArm ? data.leftLeg : data.rightLeg;
            ModelPartTransform frontForeLeg = rightArm ? data.leftForeLeg : data.rightForeLeg;
            ModelPartTransform backLeg = rightArm ? data.rightLeg : data.leftLeg;
            ModelPartTransform backForeLeg = rightArm ? data.rightForeLeg : data.leftForeLeg;

            frontLeg.rotation.setSmoothness(LEG_SMOOTHNESS).orientX(LUNGE_FRONT_LEG_PITCH * stomp);
            frontForeLeg.rotation.setSmoothness(LEG_SMOOTHNESS).orientX(LUNGE_FRONT_KNEE_BEND * stomp);
            backLeg.rotation.setSmoothness(LEG_SMOOTHNESS).orientX(LUNGE_BACK_LEG_PITCH * stomp);
            backForeLeg.rotation.setSmoothness(LEG_SMOOTHNESS).orientX(LUNGE_BACK_KNEE_BEND * stomp);

            // Lowers the whole model by up to 1.8 units, scaled by stomp, for example 0.9 at stomp
            // 0.5.
            data.globalOffset.slideY(-LUNGE_SINK * stomp);
        }
    }

    /**
     * Three-pose interpolation: rest -&gt; wind-up -&gt; strike -&gt; rest.
     */
    private static float blend(float rest, float windUp, float strike, float raise, float follow, float recover)
    {
        // Each later weight overrides the earlier ones. With raise 1, follow 0.5 and recover 0,
        // the result lies halfway between wind-up and strike. Once recover is 1 the result is
        // rest, whatever the other weights are.
        return Mth.lerp(recover, Mth.lerp(follow, Mth.lerp(raise, rest, windUp), strike), rest);
    }

    /**
     * NLerp between three keyframes with shortest-path quaternion signs.
     */
    private static Quaternion blend(Quaternion rest, Quaternion windUp, Quaternion strike, float raise, float follow, float recover)
    {
        // The result is a new quaternion and mix only changes q, so the keyframes passed in are
        // only read.
        Quaternion q = new Quaternion();
        q.set(rest);
        mix(q, windUp, raise);
        mix(q, strike, follow);
        mix(q, rest, recover);
        return q;
    }

    /**
     * Builds a pose orientation from X, Z and Y angles in degrees, applied in that order.
     */
    private static Quaternion orientation(float x, float z, float y)
    {
        Quaternion q = new Quaternion();
        q.setFromAxisAngle(1, 0, 0, x * Mth.DEG_TO_RAD);
        q.rotate(0, 0, 1, z * Mth.DEG_TO_RAD);
        q.rotate(0, 1, 0, y * Mth.DEG_TO_RAD);
        return q;
    }

    private static void mix(Quaternion from, Quaternion to, float t)
    {
        // When the dot product is negative the target is negated. Since q and -q describe the same
        // rotation, this keeps the blend on the shorter arc.
        float dot = from.x * to.x + from.y * to.y + from.z * to.z + from.w * to.w;
        float sign = dot < 0F ? -1F : 1F;
        from.set(
                from.x + (to.x * sign - from.x) * t,
                from.y + (to.y * sign - from.y) * t,
                from.z + (to.z * sign - from.z) * t,
                from.w + (to.w * sign - from.w) * t);
        // Normalising after the straight-line blend restores a unit rotation.
        from.normalise();
    }

    /**
     * Writes a quaternion into a SmoothOrientation as an angle around its vector part.
     */
    private static void orient(SmoothOrientation orientation, Quaternion q)
    {
        // For a unit quaternion, the length of the vector part equals the sine of half the
        // rotation angle.
        float sinHalfTheta = Mth.sqrt(q.x * q.x + q.y * q.y + q.z * q.z);
        // Near the identity the axis is undefined, so the joint is zeroed instead; for example,
        // (0, 0, 0, 1) has a vector part of length 0.
        if (sinHalfTheta < 1.0E-5F)
        {
            orientation.orientZero();
        }
        else
        {
            // Example: (0.7071, 0, 0, 0.7071) gives atan2(0.7071, 0.7071) = 45 degrees, doubled to
            // 90 about X. The vector part is passed on unnormalised as the axis.
            float radians = 2F * (float)Math.atan2(sinHalfTheta, q.w);
            orientation.orient(radians * Mth.RAD_TO_DEG, q.x, q.y, q.z);
        }
    }

    /**
     * Smoothstep on a clamped [start .. start + length] window.
     */
    private static float phase(float tick, float start, float length)
    {
        // Halfway through the window t is 0.5 and the result is 0.5. A quarter through gives
        // 0.25*0.25*2.5 = 0.15625. Ticks before the start give 0 and ticks after the end give 1.
        float t = Mth.clamp((tick - start) / length, 0F, 1F);
        return t * t * (3F - 2F * t);
    }
}
