/*
 * Holds the arm chosen at construction overhead for a swimming punch, mirrored through handDirMtp,
 * and turns the body toward it.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Punch while swimming: raises the punching arm overhead, pitched with the head,
 * straightens the forearm and turns the body a little with it.
 */
public class SwimPunchAnimationBit extends AnimationBit<BipedEntityData<?>>
{
    private final HumanoidArm fistPunchArm;

    public SwimPunchAnimationBit(HumanoidArm fistPunchArm)
    {
        this.fistPunchArm = fistPunchArm;
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
        boolean rightSide = this.fistPunchArm == HumanoidArm.RIGHT;
        float handDirMtp = rightSide ? 1F : -1F;

        ModelPartTransform mainArm = rightSide ? data.rightArm : data.leftArm;
        ModelPartTransform mainForeArm = rightSide ? data.rightForeArm : data.leftForeArm;

        // Raised overhead, following half the clamped head pitch.
        float swimPitch = -170F + Mth.clamp(data.headPitch.get().floatValue(), -60F, 60F) * 0.5F;

        // Head pitch is clamped to ±60 and halved, so the arm pitch stays between -200 and -140; a
        // head pitch of 30 gives -155.
        mainArm.rotation
                .setSmoothness(0.9F)
                .orientX(swimPitch)
                .rotateZ(-10F * handDirMtp);

        // orientX(0) leaves the forearm straight in line with the upper arm.
        mainForeArm.rotation
                .setSmoothness(0.9F)
                .orientX(0);

        // Unlike the arms, the body gets no orient or smoothness call here, only a 15-degree
        // rotateY toward the punching side.
        data.body.rotation
                .rotateY(-15F * handDirMtp);
    }
}
