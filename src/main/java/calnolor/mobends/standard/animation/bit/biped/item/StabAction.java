/*
 * Animates a timed thrust with the attacking arm from a progress value in [0, 1): a short cosine
 * windup, a quick squared strike, a pause, then an exponential retract. stabProgress supplies that
 * value, and perform turns it into body, head, arm and forearm angles. A separate path poses both
 * arms while swimming horizontally, and itemPitch reuses the same strike and retract curves for
 * callers that tilt the held item.
 */
package calnolor.mobends.standard.animation.bit.biped.item;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.standard.animation.bit.biped.AttackArms;
import calnolor.mobends.standard.animation.bit.biped.SwimmingAnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Stabbing thrust performed with the attacking arm. */
public class StabAction extends AnimationBit<BipedEntityData<?>> {
    private static final float HOLD_PITCH = -44.16F;
    private static final float HOLD_YAW = 5.73F;
    private static final float ELBOW_BEND = 30.0F;
    /**
     * Cooldown in ticks for entities that are not players, since they have no attack strength
     * delay.
     */
    private static final float MOB_COOLDOWN_TICKS = 20.0F;

    /** Cooldown-normalized thrust progress, with the clocks selected by item/actor kind. */
    public static float stabProgress(BipedEntityData<?> data, HumanoidArm arm) {
        // Real spears follow the swing clock and read 1 (finished) when not swinging; other items
        // divide the arm's ticks after attack by the cooldown, so a mob 5 ticks after attacking
        // gets 5 / 20 = 0.25.
        LivingEntity entity = data.getEntity();
        InteractionHand hand = AttackArms.handOf(entity, arm);
        if (BipedActionController.isRealSpear(entity.getItemInHand(hand).getItem()))
            return entity.swinging ? data.swingProgress.get() : 1.0F;

        float cooldown = entity instanceof Player player
                ? player.getCurrentItemAttackStrengthDelay() : MOB_COOLDOWN_TICKS;
        return AttackArms.ticksAfterAttack(data, entity, arm) / cooldown;
    }

    @Override
    public void perform(BipedEntityData<?> data) {
        LivingEntity entity = data.getEntity();
        float swingProgress = stabProgress(data, AttackArms.attackingArm(data, entity));
        // At 1 or beyond the stab is over, and perform leaves every part untouched.
        if (swingProgress >= 1.0F)
            return;

        // At progress 0.125, prepare is 1, attack is (0.075 / 0.15)² = 0.25 and retract is 0; from
        // 0.2 to 0.4 the values sit at 1, 1, 0, giving a held pose.
        float prepare = (1.0F - Mth.cos(progress(swingProgress, 0.0F, 0.05F) * Mth.PI)) * 0.5F;
        float attack = Mth.square(progress(swingProgress, 0.05F, 0.2F));
        float retract = inOutExpo(progress(swingProgress, 0.4F, 1.0F));

        if (SwimmingAnimationBit.isSwimmingHorizontally(data)) {
            performSwimming(data, entity, prepare, attack, retract);
            return;
        }

        HumanoidArm activeHand = AttackArms.attackingArm(data, entity);
        float sideMultiplier = activeHand == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        var mainArm = activeHand == HumanoidArm.RIGHT ? data.rightArm : data.leftArm;
        var mainForeArm = activeHand == HumanoidArm.RIGHT ? data.rightForeArm : data.leftForeArm;

        data.localOffset.slideToZero(0.3F);
        data.centerRotation.setSmoothness(0.3F).orientZero();
        // With those values, body yaw is 20 − 8.75 = 11.25 degrees, mirrored by sideMultiplier for
        // a left-hand attack.
        float bodyYaw = (20.0F * prepare - 35.0F * attack + 15.0F * retract) * sideMultiplier;
        data.body.rotation.setSmoothness(0.8F).orientY(bodyYaw);

        float bodyPitch = 0.0F;
        // Crouching adds 20 degrees of body pitch, which the head pitch then subtracts so the head
        // keeps its own pitch.
        if (entity.isCrouching()) {
            data.body.rotation.rotateX(20.0F);
            bodyPitch = 20.0F;
        }

        float headPitch = data.headPitch.get();
        float headYaw = data.headYaw.get();
        // Head yaw subtracts the body yaw, so turning the torso into the thrust does not turn the
        // look direction.
        data.head.rotation.setSmoothness(0.8F)
                .orientX(headPitch - bodyPitch)
                .rotateY(headYaw - bodyYaw);

        // The arm follows the head pitch; the forearm bends back by the same amount.
        float armPitch = Mth.clamp(headPitch + HOLD_PITCH, -120.0F, 30.0F)
                + 90.0F * prepare - 120.0F * attack + 30.0F * retract;
        // The bend is 30 at full windup and 0 once attack reaches 1; it is added to the upper arm
        // and taken from the forearm.
        float bend = ELBOW_BEND * (prepare - attack);
        mainArm.rotation.orientInstantX(armPitch + bend)
                .rotateY(headYaw - bodyYaw - HOLD_YAW * sideMultiplier)
                .finish();
        mainForeArm.rotation.orientInstantX(-bend);
    }

    private static void performSwimming(
            BipedEntityData<?> data, LivingEntity entity, float prepare, float attack, float retract) {
        HumanoidArm activeHand = AttackArms.attackingArm(data, entity);
        boolean right = activeHand == HumanoidArm.RIGHT;
        float side = right ? 1.0F : -1.0F;
        var mainArm = right ? data.rightArm : data.leftArm;
        var mainForeArm = right ? data.rightForeArm : data.leftForeArm;
        var offArm = right ? data.leftArm : data.rightArm;
        var offForeArm = right ? data.leftForeArm : data.rightForeArm;

        // easeOutBack rises above 1 before settling at 1, so the arm passes its end angle
        // mid-strike; retract then fades the thrust to 0.
        float thrust = easeOutBack(attack) * (1.0F - retract);
        // Nonzero only during the windup, since attack reaching 1 cancels it.
        float chamber = prepare * (1.0F - attack);
        float aim = Mth.clamp(data.headPitch.get(), -60.0F, 60.0F) * 0.5F;

        mainArm.rotation.orientInstantX(-150.0F - 35.0F * thrust + 45.0F * chamber + aim)
                .rotateZ((8.0F + 10.0F * thrust) * side)
                .finish();
        mainForeArm.rotation.orientInstantX(-120.0F * chamber - 25.0F * retract);
        // rotateY adds to the existing body yaw rather than replacing it.
        data.body.rotation.rotateY((10.0F * chamber - 25.0F * thrust) * side);

        offArm.rotation.setSmoothness(0.6F).orientX(-40.0F + 30.0F * thrust).rotateY(-80.0F * side);
        offForeArm.rotation.setSmoothness(0.6F).orientX(-20.0F);

        var item = right ? data.renderRightItemRotation : data.renderLeftItemRotation;
        // Set every frame regardless of phase, from the sine and cosine of π/4.
        item.set(Mth.sin(Mth.HALF_PI * 0.5F), 0.0F, 0.0F, Mth.cos(Mth.HALF_PI * 0.5F));
    }

    /** Item pitch for the given swing progress. */
    public static float itemPitch(float swingProgress) {
        // At progress 0.3 the item pitch is 70, at 0.125 it is 17.5, and at 1 the retract brings
        // it back to 0.
        return 70.0F * (Mth.square(progress(swingProgress, 0.05F, 0.2F)) - inOutExpo(progress(swingProgress, 0.4F, 1.0F)));
    }

    private static float easeOutBack(float x) {
        final float c = 1.70158F;
        float t = x - 1.0F;
        return 1.0F + (c + 1.0F) * t * t * t + c * t * t;
    }

    /** Maps [start, end] to [0, 1], holding the ends outside that range. */
    private static float progress(float time, float start, float end) {
        // Callers always pass start below end; for example, time 0.3 in [0.4, 1] clamps to 0.
        return Mth.clamp((time - start) / (end - start), 0.0F, 1.0F);
    }

    private static float inOutExpo(float x) {
        // The ends are pinned because the exponential formula gives about 0.0005 at 0 rather than
        // exactly 0; both halves meet at 0.5 when x is 0.5.
        return x <= 0.0F || x >= 1.0F ? (x <= 0.0F ? 0.0F : 1.0F)
                : x < 0.5F ? (float) Math.pow(2.0, 20.0 * x - 10.0) * 0.5F
                : (2.0F - (float) Math.pow(2.0, -20.0 * x + 10.0)) * 0.5F;
    }
}
