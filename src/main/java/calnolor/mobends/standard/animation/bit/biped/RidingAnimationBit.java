/*
 * Astride a living mount: the legs reach forward and spread apart around its back, the shins hang
 * down its flanks, and the arms hold forward as if on the reins. The head keeps to the look.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;

public class RidingAnimationBit<D extends BipedEntityData<?>> extends AnimationBit<D>
{
    @Override
    public void perform(D data)
    {
        data.localOffset.slideToZero(0.3F);
        data.globalOffset.slideToZero(0.3F);
        data.renderRotation.setSmoothness(0.3F).orientZero();

        data.body.rotation.setSmoothness(0.5F).orientX(5F);
        data.head.rotation.setSmoothness(0.5F)
                .orientX(data.headPitch.get() - 5F)
                .rotateY(data.headYaw.get());

        data.rightArm.rotation.setSmoothness(0.5F).orientX(-35F).rotateZ(5F);
        data.leftArm.rotation.setSmoothness(0.5F).orientX(-35F).rotateZ(-5F);
        data.rightForeArm.rotation.setSmoothness(0.5F).orientX(-35F);
        data.leftForeArm.rotation.setSmoothness(0.5F).orientX(-35F);

        // Pitched forward, then turned outward: a positive yaw takes the right leg to its side.
        data.rightLeg.rotation.setSmoothness(0.5F).orientX(-70F).rotateY(25F);
        data.leftLeg.rotation.setSmoothness(0.5F).orientX(-70F).rotateY(-25F);
        data.rightForeLeg.rotation.setSmoothness(0.5F).orientX(60F);
        data.leftForeLeg.rotation.setSmoothness(0.5F).orientX(60F);
    }
}
