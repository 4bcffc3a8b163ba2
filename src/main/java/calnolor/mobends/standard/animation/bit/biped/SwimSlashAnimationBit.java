/*
 * Poses the attacking arm for a swimming slash from the ticks since the attack, with AttackArms
 * choosing the arm, counting the ticks and emitting trails. Timing yields three eased phases,
 * wind-up, strike and recovery. These combine into a power that moves pitch and sweep between the
 * constructor's start and end values. Recovery then blends toward a fixed rest pose. The same
 * phases drive the body roll and crunch and the held item, which either faces the swing or is
 * pitched, rolled and tilted along it.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.lib.math.Quaternion;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

/**
 * Slash attack while swimming: swings the attacking arm from a start to an end
 * pitch and sweep, then recovers, with the held item tilted along the swing.
 */
public class SwimSlashAnimationBit extends AnimationBit<BipedEntityData<?>>
{
    /**
     * Timing and body motion of a slash: wind-up, strike and recovery in ticks,
     * how far the wind-up pulls back and the strike follows through, how much
     * the body rolls and crunches with the swing, and whether the held item turns
     * to face the swing instead of tilting along it.
     */
    public record Timing(float windUpTicks, float strikeTicks, float recoverStart,
                         float recoverTicks, float windUpPull, float followThrough,
                         float bodyRoll, float crunch, boolean headFacesSwing) {}

    /** Quick strike with no wind-up; the blade is tilted along the swing. */
    public static final Timing SWORD = new Timing(0, 3.3F, 5, 5, 0, 0, 0.25F, 0, false);

    /** Wound-up strike with follow-through; the item turns to face the swing. */
    public static final Timing AXE = new Timing(3.5F, 2.5F, 8, 6, 0.35F, 0.15F, 0.45F, 25, true);

    // How far, in degrees, the held item tilts with the swing.
    private static final float BLADE_SWING = 40F;

    /**
     * Arm pitch and sweep, in degrees, at power 0 and power 1; power can run past both ends, so
     * the pose can overshoot them.
     */
    private final float startPitch;
    private final float endPitch;
    private final float startSweep;
    private final float endSweep;
    /**
     * Roll of the held item about Z, in degrees, mirrored for the left arm and faded out by
     * recovery.
     */
    private final float bladeRoll;
    private final Timing timing;

    public SwimSlashAnimationBit(float startPitch, float endPitch, float startSweep, float endSweep, float bladeRoll,
                                 Timing timing)
    {
        this.startPitch = startPitch;
        this.endPitch = endPitch;
        this.startSweep = startSweep;
        this.endSweep = endSweep;
        this.bladeRoll = bladeRoll;
        this.timing = timing;
    }

    @Override
    public void onPlay(BipedEntityData<?> data)
    {
        AttackArms.resetTrails(data);
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
        LivingEntity entity = data.getEntity();
        HumanoidArm armSide = AttackArms.attackingArm(data, entity);
        float ticks = AttackArms.ticksAfterAttack(data, entity, armSide);

        // Trails start only after the wind-up and are given ticks counted from the start of the
        // strike.
        if (ticks >= this.timing.windUpTicks())
        {
            AttackArms.emitTrails(data, entity, armSide, ticks - this.timing.windUpTicks(), false);
        }

        // With zero wind-up ticks the division would be by zero, so the wind-up counts as
        // finished.
        float windUp = this.timing.windUpTicks() > 0
                ? smoothstep(ticks / this.timing.windUpTicks()) : 1F;
        float strike = smoothstep((ticks - this.timing.windUpTicks()) / this.timing.strikeTicks());
        float recovery = smoothstep((ticks - this.timing.recoverStart()) / this.timing.recoverTicks());

        // With AXE at 3.5 ticks, windUp is 1 and strike 0, so power is -0.35, pulled back past the
        // start. At 6 ticks strike is 1 and power is 1.15, past the end.
        float power = strike * (1F + this.timing.followThrough())
                - this.timing.windUpPull() * windUp * (1F - strike);

        // Runs from -1 to 1 over the strike, fading out with recovery.
        float lead = (strike * 2F - 1F) * (1F - recovery);

        boolean right = armSide == HumanoidArm.RIGHT;
        float handDirMtp = right ? 1F : -1F;

        ModelPartTransform mainArm = right ? data.rightArm : data.leftArm;
        ModelPartTransform mainForeArm = right ? data.rightForeArm : data.leftForeArm;

        // Arm pitch follows half the clamped head pitch until recovery settles it.
        float headPitch = Mth.clamp(data.headPitch.get().floatValue(), -60F, 60F) * 0.5F * (1F - recovery);
        // Recovery pulls pitch toward -120, drops the head term, fades sweep to 0 and turns the
        // arm 90 degrees toward its side. SWORD recovers fully at 10 ticks.
        float pitch = Mth.lerp(recovery, Mth.lerp(power, this.startPitch, this.endPitch), -120F)
                + headPitch;
        float sweep = Mth.lerp(power, this.startSweep, this.endSweep) * handDirMtp * (1F - recovery);
        float armYaw = 90F * handDirMtp * recovery;

        mainArm.rotation.setSmoothness(0.9F)
                .orientX(pitch)
                .rotateY(armYaw)
                .rotateZ(sweep);
        // The forearm bends from -15 to -40 over recovery, with smoothness 0.3 rather than the
        // arm's 0.9.
        mainForeArm.rotation.setSmoothness(0.3F).orientX(Mth.lerp(recovery, -15F, -40F));

        // Directions of the sweep and of the pitch change.
        float sweepDirection = Math.signum((this.endSweep - this.startSweep) * handDirMtp);
        // signum gives 0 when start and end are equal, which removes that part of the body motion
        // and item tilt.
        float pitchDirection = Math.signum(this.endPitch - this.startPitch);

        // The body rolls with the sweep and crunches along the pitch change.
        data.body.rotation.rotateY(-this.timing.bodyRoll() * sweep)
                .rotateX(this.timing.crunch() * pitchDirection * (power - 0.5F) * (1F - recovery));

        Quaternion aim = new Quaternion();

        // Turn the held item to face the swing direction.
        if (this.timing.headFacesSwing())
        {
            // Heading in radians from the pitch change toward the sweep change, mirrored for the
            // left arm; it goes straight to setFromAxisAngle and fades to 0 with recovery.
            float swingHeading = (float) Math.atan2((this.endSweep - this.startSweep) * handDirMtp,
                    this.endPitch - this.startPitch);

            aim.setFromAxisAngle(0, 1, 0, swingHeading * (1F - recovery));
            (right ? data.renderRightItemRotation : data.renderLeftItemRotation).set(aim.x, aim.y, aim.z, aim.w);

            // Returning here skips the pitch, roll and tilt below.
            return;
        }

        // Otherwise pitch and roll the item, then tilt it along the swing.
        Quaternion roll = new Quaternion();
        // Item pitch around 90 degrees, swung ±40 by lead. When endPitch exceeds startPitch it
        // runs from 50 at the start of the strike to 130 at its end.
        float swordPitch = 90F + pitchDirection * BLADE_SWING * lead;

        aim.setFromAxisAngle(1, 0, 0, swordPitch * (1F - recovery) * Mth.DEG_TO_RAD);
        roll.setFromAxisAngle(0, 0, 1, this.bladeRoll * handDirMtp * (1F - recovery) * Mth.DEG_TO_RAD);
        Quaternion.mul(aim, roll, aim);

        // Tilts about Z against the sweep direction by up to 40 degrees, following lead and fading
        // with recovery through it.
        aim.rotate(0, 0, 1, -sweepDirection * BLADE_SWING * lead * Mth.DEG_TO_RAD);

        (right ? data.renderRightItemRotation : data.renderLeftItemRotation).set(aim.x, aim.y, aim.z, aim.w);
    }

    private static float smoothstep(float t)
    {
        // The same clamped cubic ease as in the spyglass bit.
        t = Mth.clamp(t, 0, 1);

        return t * t * (3 - 2 * t);
    }
}
