/*
 * Plays a timed axe swing from the ticks since the attack. Smoothstep phases blend from rest to
 * the wind-up pose over the first 2.5 ticks, then to the strike pose over the next 2.5 ticks, hold
 * until tick 8, and fade the whole pose to zero by tick 14. The caller supplies both poses, and
 * side mirrors their yaw and roll for a left-arm swing. A sword trail is recorded during the
 * strike, and a standing entity also lunges onto its front leg.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * An axe swing with a wind-up, a strike and an eased recovery,
 * driven by a wind-up {@link Pose} and a strike {@link Pose}.
 */
public class AxeSwingAnimationBit extends AnimationBit<BipedEntityData<?>>
{
    public static final float DURATION = 14f;
    private static final float WIND_UP_TICKS = 2.5f;
    private static final float STRIKE_TICKS = 2.5f;
    private static final float RECOVER_START = 8f;

    /**
     * The body, arm and item angles of one pose of the swing, in degrees.
     * Yaw and roll values are mirrored for the left hand.
     */
    public record Pose(float armX, float armY, float armZ, float foreArmX, float bodyX, float bodyY, float itemY) {}

    private final Pose windUpPose;
    private final Pose strikePose;

    public AxeSwingAnimationBit(Pose windUpPose, Pose strikePose)
    {
        this.windUpPose = windUpPose;
        this.strikePose = strikePose;
    }

    /**
     * A new swing begins with empty trails, so points from an earlier swing are not joined to this
     * one.
     */
    @Override
    public void onPlay(BipedEntityData<?> data)
    {
        AttackArms.resetTrails(data);
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
        LivingEntity living = data.getEntity();
        HumanoidArm attackArm = AttackArms.attackingArm(data, living);
        float ticks = AttackArms.ticksAfterAttack(data, living, attackArm);

        // Past the end of the swing nothing is written, which leaves these parts to whatever other
        // bits set.
        if (ticks >= DURATION)
            return;

        // Trail points are added only while the strike phase runs, from tick 2.5 up to tick 5.
        if (ticks >= WIND_UP_TICKS && ticks < WIND_UP_TICKS + STRIKE_TICKS)
            data.swordTrail.add(data, attackArm);

        float windUp = phase(ticks, 0f, WIND_UP_TICKS);
        float strike = phase(ticks, WIND_UP_TICKS, STRIKE_TICKS);
        // Ease the whole pose back out over the recovery phase
        float strength = 1f - phase(ticks, RECOVER_START, DURATION - RECOVER_START);

        boolean rightHanded = attackArm == HumanoidArm.RIGHT;
        float side = rightHanded ? 1f : -1f;
        ModelPartTransform mainArm = rightHanded ? data.rightArm : data.leftArm;
        ModelPartTransform mainForeArm = rightHanded ? data.rightForeArm : data.leftForeArm;
        ModelPartTransform offArm = rightHanded ? data.leftArm : data.rightArm;
        ModelPartTransform offForeArm = rightHanded ? data.leftForeArm : data.rightForeArm;

        data.localOffset.slideToZero(0.3f);

        float bodyX = lerp(windUpPose.bodyX(), strikePose.bodyX(), windUp, strike) * strength;
        float bodyY = lerp(windUpPose.bodyY(), strikePose.bodyY(), windUp, strike) * side * strength;

        data.body.rotation.setSmoothness(0.9f)
                .orientX(bodyX)
                .rotateY(bodyY);
        data.head.rotation.setSmoothness(0.9f)
                .orientX(Mth.wrapDegrees(data.headPitch.get().floatValue()) - bodyX)
                .rotateY(Mth.wrapDegrees(data.headYaw.get().floatValue()) - bodyY);

        mainArm.rotation.setSmoothness(0.9f)
                .orientX(lerp(windUpPose.armX(), strikePose.armX(), windUp, strike) * strength)
                .rotateZ(lerp(windUpPose.armZ(), strikePose.armZ(), windUp, strike) * side * strength)
                .rotateY(lerp(windUpPose.armY(), strikePose.armY(), windUp, strike) * side * strength);
        mainForeArm.rotation.setSmoothness(0.9f)
                .orientX(lerp(windUpPose.foreArmX(), strikePose.foreArmX(), windUp, strike) * strength);

        // The off arm uses the phase weights directly: a full wind-up gives -35 degrees, and a
        // full strike after a full wind-up gives -35 + 55 = 20.
        offArm.rotation.setSmoothness(0.3f)
                .orientX((-35f * windUp + 55f * strike) * strength)
                .rotateZ(-10f * side * strength);
        offForeArm.rotation.setSmoothness(0.3f)
                .orientX(-30f * strength);

        (rightHanded ? data.renderRightItemRotation : data.renderLeftItemRotation)
                .setSmoothness(0.9f)
                .orientY(lerp(windUpPose.itemY(), strikePose.itemY(), windUp, strike) * side * strength);

        // The lunge applies only when standing still on foot. The front leg is the one opposite
        // the attacking arm, so a right-handed swing steps forward on the left leg and lowers the
        // body by up to two units.
        if (data.isStillHorizontally() && !living.isPassenger() && !living.isCrouching() && !data.isInWater())
        {
            float lunge = strike * strength;
            ModelPartTransform frontLeg = rightHanded ? data.leftLeg : data.rightLeg;
            ModelPartTransform frontForeLeg = rightHanded ? data.leftForeLeg : data.rightForeLeg;
            ModelPartTransform backLeg = rightHanded ? data.rightLeg : data.leftLeg;
            ModelPartTransform backForeLeg = rightHanded ? data.rightForeLeg : data.leftForeLeg;

            frontLeg.rotation.setSmoothness(0.3f).orientX(-35f * lunge);
            frontForeLeg.rotation.setSmoothness(0.3f).orientX(35f * lunge);
            backLeg.rotation.setSmoothness(0.3f).orientX(20f * lunge);
            backForeLeg.rotation.setSmoothness(0.3f).orientX(15f * lunge);
            data.globalOffset.slideY(-2.0f * lunge);
        }
    }

    /**
     * Both weights run from 0 to 1, and the strike weight only rises once the wind-up weight is 1.
     * So (0,0) gives 0, (1,0) gives the wind-up value and (1,1) gives the strike value. For
     * example, wind-up 40 and strike -60 with a strike weight of 0.5 give 40 - 50 = -10.
     */
    private static float lerp(float windUpValue, float strikeValue, float windUp, float strike)
    {
        return windUpValue * windUp + (strikeValue - windUpValue) * strike;
    }

    /**
     * Smoothstep of progress through a window: the progress is clamped to 0..1, then eased. With
     * start 8 and length 6, tick 11 gives x = 0.5, which eases to 0.5, so strength is 0.5; tick
     * 9.5 gives x = 0.25, which eases to 0.15625.
     */
    private static float phase(float ticks, float start, float length)
    {
        float x = Mth.clamp((ticks - start) / length, 0f, 1f);
        return x * x * (3f - 2f * x);
    }
}
