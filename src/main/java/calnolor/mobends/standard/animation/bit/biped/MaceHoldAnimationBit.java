/*
 * Holds a mace at rest, in the pose a mace swing returns to: the attacking arm low and turned in,
 * the mace's head tipped forward. With the other hand empty, that hand takes the haft too and the
 * body turns a little with the grip, the head turned back to the look. Legs and the rest of the
 * body are left to the pose beneath.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class MaceHoldAnimationBit extends AnimationBit<BipedEntityData<?>>
{
    private static final float SMOOTHNESS = MaceSwingAnimationBit.SMOOTHNESS;

    /**
     * The mace in this arm is held with both hands: the other hand is empty.
     */
    public static boolean isTwoHanded(LivingEntity entity, HumanoidArm arm)
    {
        return entity.getItemInHand(AttackArms.handOf(entity, arm.getOpposite())).isEmpty();
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
        LivingEntity entity = data.getEntity();
        HumanoidArm arm = AttackArms.attackingArm(data, entity);
        boolean right = arm == HumanoidArm.RIGHT;
        // Mirrors yaw and roll for the left arm.
        float mirror = right ? 1F : -1F;
        ModelPartTransform mainArm = right ? data.rightArm : data.leftArm;
        ModelPartTransform mainForeArm = right ? data.rightForeArm : data.leftForeArm;

        mainArm.rotation.setSmoothness(SMOOTHNESS).orientX(8F).rotateZ(-40F * mirror).rotateY(77F * mirror);
        mainForeArm.rotation.setSmoothness(SMOOTHNESS).orientX(-2F);
        (right ? data.renderRightItemRotation : data.renderLeftItemRotation)
                .setSmoothness(SMOOTHNESS).orientX(-11F).rotateY(4F * mirror);

        if (isTwoHanded(entity, arm))
        {
            data.body.rotation.rotateY(10F * mirror);
            data.head.rotation.rotateY(-10F * mirror);
            (right ? data.leftArm : data.rightArm).rotation.setSmoothness(SMOOTHNESS)
                    .orientX(-42F).rotateZ(-4F * mirror).rotateY(63F * mirror);
            (right ? data.leftForeArm : data.rightForeArm).rotation.setSmoothness(SMOOTHNESS).orientX(-2F);
        }
    }
}
