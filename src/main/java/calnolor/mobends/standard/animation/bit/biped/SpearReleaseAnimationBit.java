/*
 * Poses a biped through a spear thrust, frame by frame, from the ticks elapsed since the throw.
 * The pose only applies while those ticks stay below DURATION. isReleasing decides whether a
 * release is still live and cancels it when something interferes. perform turns the ticks into
 * eased strike and follow-through progress, fades the whole pose with a strength factor, then
 * takes either a prone branch or a standing/airborne branch. Both branches lean on static helpers
 * of SpearThrowAnimationBit for arm pitch, torso posing, grounding and aiming.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.lib.math.SmoothOrientation;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * The delivery of a spear thrust, made of a strike and a follow-through:
 * <ol>
 *   <li><b>Strike</b> - the arm drives forward, the torso uncoils and the weight
 *       shifts from the back leg onto the front leg.</li>
 *   <li><b>Follow-through</b> - the arm and body settle, then the whole pose fades out.</li>
 * </ol>
 * The spear itself is aimed by {@link SpearThrowAnimationBit} when the entity is throwing.
 */
public class SpearReleaseAnimationBit extends AnimationBit<BipedEntityData<?>>
{
    /** Total length of one full thrust, in ticks (0.7 s). */
    public static final float DURATION = 14.0F;

    // Phase boundaries within the thrust.
    private static final float STRIKE_TICKS = 2.0F;
    /**
     * The follow-through covers ticks 2 to 6; from tick 6 on, followT stays at 1 and only the fade
     * changes the pose.
     */
    private static final float FOLLOW_TICKS = 4.0F;
    /**
     * Equals 7, so the fade runs from tick 7 to tick 14.
     */
    private static final float RECOVER_START = DURATION / 2;

    // upper body
    private static final float RELEASE_STANCE_YAW = 5.0F;
    private static final float FOLLOW_STANCE_YAW = -12.0F;
    private static final float RELEASE_TWIST = -15.0F;
    private static final float FOLLOW_TWIST = -40.0F;
    private static final float RELEASE_LEAN = 14.0F;
    private static final float FOLLOW_LEAN = 26.0F;

    // lunging (spear) arm
    private static final float RELEASE_PITCH = -110.0F;
    private static final float FOLLOW_PITCH = 5.0F;
    private static final float RELEASE_SPLAY = 22.0F;
    private static final float FOLLOW_SPLAY = 20.0F;
    private static final float RELEASE_BEND = -4.0F;
    private static final float FOLLOW_BEND = -18.0F;

    // off-hand - counter-balancing the thrust
    private static final float OFF_ARM_RELEASE_PITCH = 5.0F;
    private static final float OFF_ARM_FOLLOW_PITCH = 35.0F;
    private static final float OFF_ARM_RELEASE_BEND = -35.0F;
    private static final float OFF_ARM_FOLLOW_BEND = -45.0F;
    private static final float OFF_ARM_SPLAY = 10.0F;

    // front (thrusting) leg plants, back leg drives, both knees flex
    private static final float LUNGE_FRONT_LEG_PITCH = -40.0F;
    private static final float LUNGE_FRONT_KNEE_BEND = 45.0F;
    private static final float LUNGE_BACK_LEG_PITCH = 25.0F;
    private static final float LUNGE_BACK_KNEE_BEND = 12.0F;
    private static final float LUNGE_SINK = 2.0F;
    private static final float LUNGE_SHIFT = 2.5F;

    // swimming / diving posture
    private static final float SWIM_THRUST_PITCH = -185.0F;
    private static final float SWIM_THRUST_SPLAY = 10.0F;
    private static final float SWIM_THRUST_TWIST = 25.0F;
    private static final float SWIM_RECOVER_BEND = -25.0F;
    private static final float SWIM_OFF_ARM_SWEEP = 30.0F;
    private static final float SWIM_SMOOTHNESS = 0.60F;

    /**
     * Used for the body's render rotation and the off-hand, which ease toward their targets
     * instead of snapping.
     */
    private static final float SMOOTHNESS = 0.9F;

    /**
     * While the ticks counter is below the duration, the release is cancelled if the entity is
     * auto-spin attacking or another attack happened after the throw.
     *
     * @return True if a release can be observed at this moment.
     */
    public static boolean isReleasing(BipedEntityData<?> data)
    {
        float releaseTicks = data.getTicksAfterSpearThrow();

        // Expired throws return false without calling cancelSpearThrow.
        if (releaseTicks >= DURATION)
            return false;

        // A hand swing after the release, or an auto-spin attack, aborts the throw.
        if (!data.getEntity().isAutoSpinAttack() && !(data.getTicksAfterAnyAttack() < releaseTicks))
            return true;

        // Reached only during an auto-spin attack, or when fewer ticks have passed since any
        // attack than since the throw, meaning another attack came after it.
        data.cancelSpearThrow();
        return false;
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
        float ticks = data.getTicksAfterSpearThrow();

        // Same cutoff as isReleasing, but this method never cancels the throw.
        if (ticks >= DURATION)
            return;

        LivingEntity entity = data.getEntity();
        HumanoidArm armSide = data.getSpearThrowArm();
        boolean isRight = armSide == HumanoidArm.RIGHT;

        // Mirrors the Y and Z angles so a left-handed thrust is the right-handed one reflected.
        float side = isRight ? 1.0F : -1.0F;
        ModelPartTransform arm = isRight ? data.rightArm : data.leftArm;
        ModelPartTransform foreArm = isRight ? data.rightForeArm : data.leftForeArm;
        ModelPartTransform oppositeArm = isRight ? data.leftArm : data.rightArm;
        ModelPartTransform oppositeForeArm = isRight ? data.leftForeArm : data.rightForeArm;
        SmoothOrientation itemRotation = isRight ? data.renderRightItemRotation : data.renderLeftItemRotation;

        // At tick 1, strikeT is 0.5 and followT is 0; at tick 4, strikeT is 1 and followT is 0.5.
        // The phases never overlap, because followT is above 0 only once strikeT is clamped at 1.
        float strikeT = Mth.clamp(ticks / STRIKE_TICKS, 0.0F, 1.0F);
        float followT = Mth.clamp((ticks - STRIKE_TICKS) / FOLLOW_TICKS, 0.0F, 1.0F);
        // Eased copies of the phase progress: ease-in strike, ease-out follow-through
        float strike = strikeT * strikeT;
        float strikeEased = smoothstep(strikeT);
        // Ease-out: a followT of 0.5 gives a follow of 0.75.
        float follow = followT * (2.0F - followT);

        // Everything fades out over the second half of the release
        float strength = 1.0F - smoothstep((ticks - RECOVER_START) / (DURATION - RECOVER_START));

        // strength above is 1 up to tick 7, since smoothstep clamps its negative input to 0; at
        // tick 10.5 it is 0.5, and it reaches 0 at tick 14.
        float armPitch = SpearThrowAnimationBit.armPitch(data);
        boolean rigged = SpearThrowAnimationBit.isThrowing(entity, armSide);

        if (SpearThrowAnimationBit.isProne(data))
        {
            // The spear drives straight out along the line of the body and settles.
            float thrust = easeOutBack(strike) * strength;
            // thrust starts at 0 and ends at strength, overshooting on the way; recoil runs from 1
            // down to 0 and is not scaled by strength.
            float recoil = 1.0F - strike;

            // At the start, the pitch is -150 + 90 = -60 plus armPitch; at full strike with
            // strength 1, it is -185 plus armPitch.
            arm.rotation
                    .orientInstantX(-150.0F + -35.0F * thrust + 90.0F * recoil + armPitch)
                    .rotateZ((8.0F + SWIM_THRUST_SPLAY * thrust) * side)
                    .finish();
            // The forearm unbends as recoil falls, then bends back by up to 25 degrees as strength
            // fades.
            foreArm.rotation.orientInstantX(-110.0F * recoil + SWIM_RECOVER_BEND * (1.0F - strength));

            // The off-hand uses smoothed orientX, so it lags behind the instantly set spear arm.
            oppositeArm.rotation
                    .setSmoothness(SWIM_SMOOTHNESS)
                    .orientX(-40.0F + SWIM_OFF_ARM_SWEEP * thrust)
                    .rotateY(-80.0F * side);
            oppositeForeArm.rotation
                    .setSmoothness(SWIM_SMOOTHNESS)
                    .orientX(-20.0F);

            data.body.rotation.rotateY((10.0F * recoil - SWIM_THRUST_TWIST * thrust) * side);

            // Aims only when the entity is rigged as throwing; otherwise the item rotation is set
            // directly.
            if (rigged) SpearThrowAnimationBit.aim(data, entity, armSide);
            else itemRotation.set(Mth.sin(0.7853981625F), 0.0F, 0.0F, Mth.cos(0.7853981625F));

            // The prone pose skips the render rotation, torso lean, leg and offset logic below.
            return;
        }

        boolean onGround = SpearThrowAnimationBit.isGrounded(data, entity);

        // Eases any local offset back to zero while the thrust plays.
        data.localOffset.slideToZero(0.3f);

        // Yaw goes from 30 at the windup to 5 at the strike and -12 after the follow-through,
        // negated and mirrored by side, and is applied only on the ground.
        if (onGround)
            data.renderRotation
                    .setSmoothness(SMOOTHNESS)
                    .orientY(-blend(30.0F, RELEASE_STANCE_YAW, FOLLOW_STANCE_YAW, strikeEased, follow) * strength * side);

        float shift = 1.0F;
        // The crouch bonus of 20 is added after strength, so it stays through the fade.
        float lean = blend(-8.0F, RELEASE_LEAN, FOLLOW_LEAN, strikeEased, follow) * strength + (entity.isCrouching() ? 20.0F : 0.0F);
        // The windup twist starts deeper when grounded.
        float windupTwist = onGround ? 55.0F : 40.0F;
        float bodyTwist = blend(windupTwist, RELEASE_TWIST, FOLLOW_TWIST, strikeEased, follow) * strength;

        // The returned twist is applied negatively to both arms below, so they stay aligned while
        // the torso turns.
        float twist = SpearThrowAnimationBit.poseTorso(data, strength, bodyTwist * side, lean, shift);

        // Finishes the body and head only after poseTorso has set them.
        data.body.rotation.finish();
        data.head.rotation.finish();

        // The lunging arm drives forward during the strike and settles on the follow-through.
        arm.rotation
                .orientInstantX(blend(-178.0F + armPitch, RELEASE_PITCH + armPitch, FOLLOW_PITCH, strike, follow) * strength)
                .rotateZ(-blend(RELEASE_SPLAY, RELEASE_SPLAY, FOLLOW_SPLAY, strike, follow) * strength * side)
                .rotateY(-twist)
                .finish();
        // Uses the ease-in strike rather than strikeEased, so the spear arm and forearm start
        // slower than the body.
        foreArm.rotation.orientInstantX(blend(-42.0F, RELEASE_BEND, FOLLOW_BEND, strike, follow) * strength);

        // The off-hand swings toward its counter-balancing pose with the smoothed strikeEased
        // timing.
        oppositeArm.rotation
                .setSmoothness(SMOOTHNESS)
                .orientX(blend(-65.0F + armPitch, OFF_ARM_RELEASE_PITCH, OFF_ARM_FOLLOW_PITCH, strikeEased, follow) * strength)
                .rotateZ(-OFF_ARM_SPLAY * strikeEased * strength * side)
                .rotateY(-twist);
        oppositeForeArm.rotation
                .setSmoothness(SMOOTHNESS)
                .orientX(blend(-15.0F, OFF_ARM_RELEASE_BEND, OFF_ARM_FOLLOW_BEND, strikeEased, follow) * strength);

        if (onGround)
        {
            // The front leg is on the side opposite the spear arm.
            ModelPartTransform frontLeg = isRight ? data.leftLeg : data.rightLeg;
            ModelPartTransform frontForeLeg = isRight ? data.leftForeLeg : data.rightForeLeg;
            ModelPartTransform backLeg = isRight ? data.rightLeg : data.leftLeg;
            ModelPartTransform backForeLeg = isRight ? data.rightForeLeg : data.leftForeLeg;

            // The front leg plants and bends as the weight shifts onto it,
            // the back leg drives and straightens behind the thrust.
            frontLeg.rotation.setSmoothness(0.5F).orientX(Mth.lerp(strikeEased, -30.0F, LUNGE_FRONT_LEG_PITCH) * strength);
            frontForeLeg.rotation.setSmoothness(0.5F).orientX(Mth.lerp(strikeEased, 8.0F, LUNGE_FRONT_KNEE_BEND) * strength);
            backLeg.rotation.setSmoothness(0.5F).orientX(Mth.lerp(strikeEased, 15.0F, LUNGE_BACK_LEG_PITCH) * strength);
            backForeLeg.rotation.setSmoothness(0.5F).orientX(Mth.lerp(strikeEased, 22.0F, LUNGE_BACK_KNEE_BEND) * strength);

            // The body sinks from 1.5 to 2 and moves along Z from -1.5 to 2.5 as the weight
            // shifts, all scaled by strength.
            data.globalOffset.slideY(-Mth.lerp(strikeEased, LUNGE_SINK * 0.75F, LUNGE_SINK) * strength, 0.6F);
            data.globalOffset.slideZ(Mth.lerp(strikeEased, -LUNGE_SHIFT * 0.6F, LUNGE_SHIFT) * strength, 0.6F);
        }

        // Aiming comes last, after the body and arms are posed.
        if (rigged)
            SpearThrowAnimationBit.aim(data, entity, armSide);
        else
            itemRotation.set(0.0F, 0.0F, 0.0F, 1.0F);
    }

    /**
     * Interpolates first to the strike pose, then from there to the follow-through pose.
     */
    private static float blend(float windup, float strike, float followThrough, float strikeEased, float follow)
    {
        // With a windup of 30, a strike of 5 and a follow-through of -12: at strikeEased 1 and
        // follow 0.5, the result is 30 - 25 - 8.5 = -3.5.
        return windup + (strike - windup) * strikeEased + (followThrough - strike) * follow;
    }

    private static float smoothstep(float t)
    {
        // The clamp matters because the fade passes negative values before tick 7.
        t = Mth.clamp(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Overshooting ease-out - the thrust reaches forward past its target and snaps back.
     */
    private static float easeOutBack(float t)
    {
        // With these constants, t = 0 returns 0 and t = 1 returns 1, going above 1 in between.
        final float c1 = 1.70158F;
        final float c3 = c1 + 1.0F;
        float u = t - 1.0F;
        return 1.0F + c3 * u * u * u + c1 * u * u;
    }
}
