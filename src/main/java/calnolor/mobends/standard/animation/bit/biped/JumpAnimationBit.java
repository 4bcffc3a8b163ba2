/*
 * The pose in the air: the body tips forward, the right knee is drawn up in front while the left leg
 * trails bent, and the arms lift out for balance. It eases in through the parts' smoothness.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;

public class JumpAnimationBit<D extends BipedEntityData<?>> extends AnimationBit<D>
{
    @Override
    public void perform(D data)
    {
        data.localOffset.slideToZero(0.3F);
        data.globalOffset.slideToZero(0.3F);
        data.renderRotation.setSmoothness(0.3F).orientZero();

        data.body.rotation.setSmoothness(0.5F).orientX(10F);
        data.head.rotation.setSmoothness(0.5F)
                .orientX(data.headPitch.get() - 10F)
                .rotateY(data.headYaw.get());

        data.rightArm.rotation.setSmoothness(0.5F).orientX(-30F).rotateZ(30F);
        data.leftArm.rotation.setSmoothness(0.5F).orientX(-15F).rotateZ(-40F);
        data.rightForeArm.rotation.setSmoothness(0.5F).orientX(-30F);
        data.leftForeArm.rotation.setSmoothness(0.5F).orientX(-20F);

        data.rightLeg.rotation.setSmoothness(0.5F).orientX(-50F);
        data.rightForeLeg.rotation.setSmoothness(0.5F).orientX(60F);
        data.leftLeg.rotation.setSmoothness(0.5F).orientX(10F);
        data.leftForeLeg.rotation.setSmoothness(0.5F).orientX(35F);
    }
}
