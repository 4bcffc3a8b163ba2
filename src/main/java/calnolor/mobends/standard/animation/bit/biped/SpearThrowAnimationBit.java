/*
 * Holds a spear raised to throw, in the pose that SpearReleaseAnimationBit starts its thrust from:
 * standing or in the air, the spear arm drawn back overhead with the torso coiled away and leaning
 * back, the other arm reaching forward; on the ground the render turns to the stance and the legs
 * brace, front leg opposite the spear arm. Lying prone, the spear is drawn back along the body. The
 * spear is aimed where the head looks. The static helpers serve the release as well.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.core.util.HeldItemHelper;
import calnolor.mobends.lib.math.Quaternion;
import calnolor.mobends.standard.data.BipedEntityData;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class SpearThrowAnimationBit extends AnimationBit<BipedEntityData<?>>
{
    /** The arm charging a spear (using an item with the spear animation), or null. */
    @Nullable
    public static HumanoidArm getRaisedSpearArm(LivingEntity entity)
    {
        return entity.isUsingItem() && HeldItemHelper.hasSpearUseAnimation(entity.getUseItem())
                ? HeldItemHelper.armOf(entity, entity.getUsedItemHand()) : null;
    }

    /** Arm pitch that follows half the head pitch, clamped to ±60 degrees first. */
    public static float armPitch(BipedEntityData<?> data)
    {
        return Mth.clamp(data.headPitch.get(), -60F, 60F) * 0.5F;
    }

    /** The arm holds a spear to aim. */
    public static boolean isThrowing(LivingEntity entity, HumanoidArm arm)
    {
        return HeldItemHelper.hasSpearUseAnimation(entity.getItemInHand(AttackArms.handOf(entity, arm)));
    }

    /** Lying along the motion: swimming horizontally or gliding. */
    public static boolean isProne(BipedEntityData<?> data)
    {
        return SwimmingAnimationBit.isSwimmingHorizontally(data) || data.getEntity().isFallFlying();
    }

    /** Standing on the ground on foot, out of water. */
    public static boolean isGrounded(BipedEntityData<?> data, LivingEntity entity)
    {
        return data.isOnGround() && !entity.isPassenger() && !data.isInWater();
    }

    /**
     * Leans and twists the body, which takes the share shift of the twist, and keeps the head on the
     * look direction. Lean and twist come already faded by strength. Returns the body's twist.
     */
    public static float poseTorso(BipedEntityData<?> data, float strength, float twist, float lean, float shift)
    {
        float bodyTwist = twist * shift;
        data.body.rotation.setSmoothness(0.9F).orientX(lean).rotateY(bodyTwist);
        data.head.rotation.setSmoothness(0.9F)
                .orientX(Mth.wrapDegrees(data.headPitch.get()) - lean)
                .rotateY(Mth.wrapDegrees(data.headYaw.get()) - bodyTwist);
        return bodyTwist;
    }

    /**
     * Turns the held spear so that, carried by the body, arm and forearm, it points where the head
     * looks.
     */
    public static void aim(BipedEntityData<?> data, LivingEntity entity, HumanoidArm arm)
    {
        boolean right = arm == HumanoidArm.RIGHT;
        ModelPartTransform upper = right ? data.rightArm : data.leftArm;
        ModelPartTransform fore = right ? data.rightForeArm : data.leftForeArm;
        Quaternion chain = Quaternion.mul(data.body.rotation.getSmooth(), upper.rotation.getSmooth(), new Quaternion());
        Quaternion.mul(chain, fore.rotation.getSmooth(), chain);
        Quaternion look = Quaternion.mul(data.body.rotation.getSmooth(), data.head.rotation.getSmooth(), new Quaternion());
        Quaternion item = Quaternion.mul(new Quaternion(-chain.x, -chain.y, -chain.z, chain.w), look, look);
        (right ? data.renderRightItemRotation : data.renderLeftItemRotation).set(item.x, item.y, item.z, item.w);
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
        LivingEntity entity = data.getEntity();
        HumanoidArm armSide = data.getSpearChargeArm();
        boolean right = armSide == HumanoidArm.RIGHT;
        float side = right ? 1F : -1F;
        ModelPartTransform arm = right ? data.rightArm : data.leftArm;
        ModelPartTransform foreArm = right ? data.rightForeArm : data.leftForeArm;
        ModelPartTransform oppositeArm = right ? data.leftArm : data.rightArm;
        ModelPartTransform oppositeForeArm = right ? data.leftForeArm : data.rightForeArm;
        float armPitch = armPitch(data);

        if (isProne(data))
        {
            arm.rotation.setSmoothness(0.6F).orientX(-60F + armPitch).rotateZ(8F * side);
            foreArm.rotation.setSmoothness(0.6F).orientX(-110F);
            oppositeArm.rotation.setSmoothness(0.6F).orientX(-40F).rotateY(-80F * side);
            oppositeForeArm.rotation.setSmoothness(0.6F).orientX(-20F);
            data.body.rotation.rotateY(10F * side);
        }
        else
        {
            boolean onGround = isGrounded(data, entity);
            data.localOffset.slideToZero(0.3F);
            if (onGround)
                data.renderRotation.setSmoothness(0.9F).orientY(-30F * side);

            // Coiled deeper on the ground; crouching leans further in.
            float twist = poseTorso(data, 1F, (onGround ? 55F : 40F) * side, entity.isCrouching() ? 12F : -8F, 1F);
            arm.rotation.setSmoothness(0.9F).orientX(-178F + armPitch).rotateZ(-22F * side).rotateY(-twist);
            foreArm.rotation.setSmoothness(0.9F).orientX(-42F);
            oppositeArm.rotation.setSmoothness(0.9F).orientX(-65F + armPitch).rotateY(-twist);
            oppositeForeArm.rotation.setSmoothness(0.9F).orientX(-15F);

            if (onGround)
            {
                (right ? data.leftLeg : data.rightLeg).rotation.setSmoothness(0.5F).orientX(-30F);
                (right ? data.leftForeLeg : data.rightForeLeg).rotation.setSmoothness(0.5F).orientX(8F);
                (right ? data.rightLeg : data.leftLeg).rotation.setSmoothness(0.5F).orientX(15F);
                (right ? data.rightForeLeg : data.leftForeLeg).rotation.setSmoothness(0.5F).orientX(22F);
                data.globalOffset.slideY(-1.5F, 0.6F);
                data.globalOffset.slideZ(-1.5F, 0.6F);
            }
        }

        aim(data, entity, armSide);
    }
}
