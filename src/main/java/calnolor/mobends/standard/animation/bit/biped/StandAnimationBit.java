/*
 * The idle pose: upright, the head on the look, arms hanging a little out from the body and legs
 * straight. A slow breath from the clock rocks the chest and lifts the arms. It also eases back the
 * offsets and the render turn that attacks leave behind.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.util.Mth;

public class StandAnimationBit<D extends BipedEntityData<?>> extends AnimationBit<D>
{
    @Override
    public void perform(D data)
    {
        // One breath about every 70 ticks, -1 to 1.
        float breath = Mth.sin(DataUpdateHandler.getTicks() * 0.09F);

        data.localOffset.slideToZero(0.3F);
        data.globalOffset.slideToZero(0.3F);
        data.renderRotation.setSmoothness(0.3F).orientZero();

        data.body.rotation.setSmoothness(0.5F).orientX(breath);
        data.head.rotation.setSmoothness(0.5F)
                .orientX(data.headPitch.get() - breath)
                .rotateY(data.headYaw.get());

        data.rightArm.rotation.setSmoothness(0.5F).orientZ(4F + 2F * breath);
        data.leftArm.rotation.setSmoothness(0.5F).orientZ(-4F - 2F * breath);
        data.rightForeArm.rotation.setSmoothness(0.5F).orientX(-5F);
        data.leftForeArm.rotation.setSmoothness(0.5F).orientX(-5F);

        data.rightLeg.rotation.setSmoothness(0.5F).orientZ(2F);
        data.leftLeg.rotation.setSmoothness(0.5F).orientZ(-2F);
        data.rightForeLeg.rotation.setSmoothness(0.5F).orientZero();
        data.leftForeLeg.rotation.setSmoothness(0.5F).orientZero();
    }
}
