/*
 * Swim strokes, timed by the clock. Swimming horizontally (the renderer lays the body along the
 * motion), both arms sweep from overhead out round the sides to the hips, bending at the elbow on
 * the way back, the legs flutter and the head lifts to look ahead. Treading water, the arms paddle
 * out at the sides and the legs kick slowly under the upright body.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.util.Mth;

public class SwimmingAnimationBit<D extends BipedEntityData<?>> extends AnimationBit<D>
{
    /**
     * Swimming in the prone pose, as opposed to treading water.
     */
    public static boolean isSwimmingHorizontally(BipedEntityData<?> data)
    {
        return data.isInWater() && data.getEntity().isVisuallySwimming();
    }

    @Override
    public void perform(D data)
    {
        // One stroke about every 25 ticks.
        float phase = DataUpdateHandler.getTicks() * 0.25F;
        float kick = Mth.sin(phase * 2F) * 20F;

        data.localOffset.slideToZero(0.3F);
        data.globalOffset.slideToZero(0.3F);
        data.renderRotation.setSmoothness(0.3F).orientZero();
        data.body.rotation.setSmoothness(0.5F).orientZero();

        if (isSwimmingHorizontally(data))
        {
            // 0 overhead, 1 at the hips; the arms are furthest out halfway.
            float stroke = (1F - Mth.cos(phase)) * 0.5F;
            float out = Mth.sin(stroke * Mth.PI) * 60F;
            // The elbows bend while the arms come back overhead.
            float bend = -70F * Math.max(0F, -Mth.sin(phase));

            data.head.rotation.setSmoothness(0.5F)
                    .orientX(-45F + Mth.clamp(data.headPitch.get(), -60F, 60F) * 0.5F)
                    .rotateY(data.headYaw.get() * 0.5F);
            data.rightArm.rotation.setSmoothness(0.5F).orientX(-170F * (1F - stroke)).rotateZ(out);
            data.leftArm.rotation.setSmoothness(0.5F).orientX(-170F * (1F - stroke)).rotateZ(-out);
            data.rightForeArm.rotation.setSmoothness(0.5F).orientX(bend);
            data.leftForeArm.rotation.setSmoothness(0.5F).orientX(bend);
        }
        else
        {
            float paddle = Mth.sin(phase) * 20F;

            data.head.rotation.setSmoothness(0.5F)
                    .orientX(data.headPitch.get())
                    .rotateY(data.headYaw.get());
            data.rightArm.rotation.setSmoothness(0.5F).orientX(-20F).rotateZ(50F + paddle);
            data.leftArm.rotation.setSmoothness(0.5F).orientX(-20F).rotateZ(-50F - paddle);
            data.rightForeArm.rotation.setSmoothness(0.5F).orientX(-30F);
            data.leftForeArm.rotation.setSmoothness(0.5F).orientX(-30F);
            kick *= 0.5F;
        }

        data.rightLeg.rotation.setSmoothness(0.5F).orientX(kick);
        data.leftLeg.rotation.setSmoothness(0.5F).orientX(-kick);
        data.rightForeLeg.rotation.setSmoothness(0.5F).orientX(15F);
        data.leftForeLeg.rotation.setSmoothness(0.5F).orientX(15F);
    }
}
