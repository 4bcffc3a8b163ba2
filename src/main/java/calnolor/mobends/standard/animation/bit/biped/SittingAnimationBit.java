/*
 * Seated in a vehicle: the legs stretch straight forward, a little apart, and the hands rest in the
 * lap. The head keeps to the look. RowingAnimationBit poses the torso and arms on top of this.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;

public class SittingAnimationBit<D extends BipedEntityData<?>> extends AnimationBit<D>
{
    @Override
    public void perform(D data)
    {
        data.localOffset.slideToZero(0.3F);
        data.globalOffset.slideToZero(0.3F);
        data.renderRotation.setSmoothness(0.3F).orientZero();

        data.body.rotation.setSmoothness(0.5F).orientZero();
        data.head.rotation.setSmoothness(0.5F)
                .orientX(data.headPitch.get())
                .rotateY(data.headYaw.get());

        data.rightArm.rotation.setSmoothness(0.5F).orientX(-25F).rotateZ(-5F);
        data.leftArm.rotation.setSmoothness(0.5F).orientX(-25F).rotateZ(5F);
        data.rightForeArm.rotation.setSmoothness(0.5F).orientX(-30F);
        data.leftForeArm.rotation.setSmoothness(0.5F).orientX(-30F);

        data.rightLeg.rotation.setSmoothness(0.5F).orientX(-90F).rotateY(8F);
        data.leftLeg.rotation.setSmoothness(0.5F).orientX(-90F).rotateY(-8F);
        data.rightForeLeg.rotation.setSmoothness(0.5F).orientX(5F);
        data.leftForeLeg.rotation.setSmoothness(0.5F).orientX(5F);
    }
}
