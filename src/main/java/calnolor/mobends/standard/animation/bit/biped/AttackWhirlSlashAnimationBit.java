/*
 * Poses a biped for a spinning slash, driven by the ticks since the attack. AttackArms picks the
 * attacking arm, detects dual wielding and manages the slash trails. Progress is attackState,
 * which is ticks divided by ten; it tilts and twists the body, swings and pulls the main arm, and
 * drives an instant turn of the whole model. Every yaw and roll is multiplied by handDirMtp, so a
 * left-arm attack mirrors a right-arm one.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.model.IModelPart;
import calnolor.mobends.lib.math.SmoothOrientation;
import calnolor.mobends.lib.util.GUtil;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

public class AttackWhirlSlashAnimationBit extends AnimationBit<BipedEntityData<?>>
{
    @Override
    public void perform(BipedEntityData<?> data)
    {
        data.localOffset.slideToZero(0.3F);

        LivingEntity living = data.getEntity();
        HumanoidArm attackArm = AttackArms.attackingArm(data, living);
        boolean rightHanded = attackArm == HumanoidArm.RIGHT;
        float handDirMtp = rightHanded ? 1f : -1f;

        IModelPart mainArm = rightHanded ? data.rightArm : data.leftArm;
        IModelPart offArm = rightHanded ? data.leftArm : data.rightArm;
        IModelPart mainForeArm = rightHanded ? data.rightForeArm : data.leftForeArm;
        IModelPart offForeArm = rightHanded ? data.leftForeArm : data.rightForeArm;
        SmoothOrientation mainItemRotation = rightHanded ? data.renderRightItemRotation : data.renderLeftItemRotation;

        boolean dualWielding = AttackArms.isDualWielding(data);
        float attackTicks = AttackArms.ticksAfterAttack(data, living, attackArm);
        // Trails are cleared only in the first half tick of an attack, so points left from the
        // previous swing are dropped before emitTrails starts adding this one.
        if (attackTicks < 0.5F) {
            AttackArms.resetTrails(data);
        }

        AttackArms.emitTrails(data, living, attackArm, attackTicks, dualWielding);

        // attackState is not clamped. armSwing reaches 1 at five ticks and armPull reaches 1 at
        // 6.25 ticks, while body pitch keeps falling: 15 ticks gives a bodyRot.x of -10.
        float attackState = attackTicks / 10.0f;
        float armSwing = attackState * 2.0f;
        armSwing = Math.min(armSwing, 1);
        float armPull = GUtil.clamp(attackState * 1.6f, 0, 1);

        Vector3f bodyRot = new Vector3f(0f, 0f, 0f);
        bodyRot.x = 20f - 20f * attackState;
        bodyRot.y = 20f * attackState * handDirMtp;

        data.body.rotation.setSmoothness(0.9f)
                .orientX(bodyRot.x)
                .orientY(bodyRot.y);
        // The head subtracts the body's pitch and yaw from the look angles so it keeps facing
        // where the entity looks, then turns a further 30 degrees against the attacking side.
        data.head.rotation
                .orientX((Mth.wrapDegrees(data.headPitch.get().floatValue()) - bodyRot.x))
                .rotateY((Mth.wrapDegrees(data.headYaw.get().floatValue()) - bodyRot.y) - 30f * handDirMtp);

        offArm.getRotation().setSmoothness(0.3f).orientZ(20f * handDirMtp);
        offArm.getRotation().setSmoothness(0.3f).orientZ(-80f * handDirMtp);
        mainArm.getRotation().setSmoothness(0.3f)
                .orientZ(-(-10f - 120f * armPull) * handDirMtp)
                .rotateInstantY((-20f + 70f * armSwing) * handDirMtp);
        mainForeArm.getRotation().setSmoothness(0.3f).orientX(-20f);
        offForeArm.getRotation().setSmoothness(0.3f).orientX(-60f);

        if (data.isStillHorizontally() && !living.isCrouching() && !data.isInWater()) {
            data.rightLeg.rotation.setSmoothness(0.3f).orientX(-30f).rotateZ(10f).rotateY(25f);
            data.leftLeg.rotation.setSmoothness(0.3f).orientX(-30f).rotateZ(-10f).rotateY(-25f);
            data.rightForeLeg.rotation.setSmoothness(0.3f).orientX(30f);
            data.leftForeLeg.rotation.setSmoothness(0.3f).orientX(30f);
        }

        if (!living.isCrouching()) {
            data.globalOffset.slideY(-2.0f);
        }

        mainItemRotation.setSmoothness(0.9f)
                .orientX(90f * attackState);

        // Full turn of the whole body over the course of the slash
        float renderRotationY = 30f + 360f * armPull;

        // The turn is applied instantly rather than smoothed, so it follows armPull every frame.
        // For a right arm, armPull 0 gives -30, armPull 0.8 gives -318 wrapped to 42, and armPull
        // 1 gives -390 wrapped back to -30, which is one full circle.
        data.renderRotation.orientInstantY(Mth.wrapDegrees(-renderRotationY * handDirMtp));
    }
}
