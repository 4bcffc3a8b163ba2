/*
 * Holds an axe in a sprinting stance. The body turns 20 degrees towards the attacking arm chosen
 * by AttackArms, and the head turns back by the same amount. The main arm is raised forward and
 * out, the other arm swings out, and the held item's rotation eases to zero. multiplier mirrors
 * every yaw and roll for a left-arm stance.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.lib.math.SmoothOrientation;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.world.entity.HumanoidArm;

public class AxeStanceSprintAnimationBit extends AnimationBit<BipedEntityData<?>>
{
    @Override
    public void perform(BipedEntityData<?> data)
    {
        data.localOffset.slideToZero(0.3f);

        HumanoidArm activeHand = AttackArms.attackingArm(data, data.getEntity());
        float multiplier = (activeHand == HumanoidArm.RIGHT) ? 1.0f : -1.0f;

        ModelPartTransform mainArm = activeHand == HumanoidArm.RIGHT ? data.rightArm : data.leftArm;
        ModelPartTransform mainForeArm = activeHand == HumanoidArm.RIGHT ? data.rightForeArm : data.leftForeArm;
        ModelPartTransform offArm = activeHand == HumanoidArm.RIGHT ? data.leftArm : data.rightArm;
        SmoothOrientation mainItemRotation = activeHand == HumanoidArm.RIGHT ? data.renderRightItemRotation : data.renderLeftItemRotation;

        data.body.rotation.rotateY(20.0f * multiplier);

        // The head's opposite turn offsets the body's twist, so the view direction stays where it
        // was.
        data.head.rotation.rotateY(-20.0f * multiplier);

        mainArm.rotation.setSmoothness(0.3f)
                        .orientX(30.0f)
                        .rotateZ(20.0f * multiplier);
        mainForeArm.rotation.setSmoothness(0.3f).orientX(0.0f);

        offArm.rotation.rotateZ(-30.0f * multiplier);

        mainItemRotation.setSmoothness(0.3f).orientZero();
    }
}
