/*
 * The walk, driven by the entity's limb swing: legs swing against the arms by the swing's phase,
 * scaled by its speed. A knee bends while its leg swings forward, an elbow bends while its arm is in
 * front, the shoulders turn with the arms and the body dips as the legs spread.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.WalkAnimationState;

public class WalkAnimationBit<D extends BipedEntityData<?>> extends AnimationBit<D>
{
    @Override
    public void perform(D data)
    {
        WalkAnimationState walk = data.getEntity().walkAnimation;
        float phase = walk.position(DataUpdateHandler.partialTicks) * 0.6662F;
        float amount = Math.min(1F, walk.speed(DataUpdateHandler.partialTicks));
        // swing > 0: right leg behind, right arm in front. lift > 0: the right leg moves forward.
        float swing = Mth.cos(phase) * amount;
        float lift = Mth.sin(phase) * amount;

        data.localOffset.slideToZero(0.3F);
        data.globalOffset.slideToZero(0.5F);
        data.globalOffset.slideY(-0.8F * Math.abs(swing));
        data.renderRotation.setSmoothness(0.3F).orientZero();

        // A small lean into the walk; a negative yaw brings the right shoulder forward.
        data.body.rotation.setSmoothness(0.9F).orientX(5F * amount).rotateY(-8F * swing);
        data.head.rotation.setSmoothness(0.9F)
                .orientX(data.headPitch.get() - 5F * amount)
                .rotateY(data.headYaw.get() + 8F * swing);

        data.rightArm.rotation.setSmoothness(0.9F).orientX(-40F * swing).rotateZ(4F);
        data.leftArm.rotation.setSmoothness(0.9F).orientX(40F * swing).rotateZ(-4F);
        data.rightForeArm.rotation.setSmoothness(0.9F).orientX(-10F - 30F * Math.max(0F, swing));
        data.leftForeArm.rotation.setSmoothness(0.9F).orientX(-10F - 30F * Math.max(0F, -swing));

        data.rightLeg.rotation.setSmoothness(0.9F).orientX(50F * swing);
        data.leftLeg.rotation.setSmoothness(0.9F).orientX(-50F * swing);
        data.rightForeLeg.rotation.setSmoothness(0.9F).orientX(10F * amount + 50F * Math.max(0F, lift));
        data.leftForeLeg.rotation.setSmoothness(0.9F).orientX(10F * amount + 50F * Math.max(0F, -lift));
    }
}
