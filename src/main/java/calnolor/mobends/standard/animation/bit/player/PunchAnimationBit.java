/*
 * Poses a biped for a fist punch with the chosen arm. Both arms are first raised into a guard with
 * bent forearms. The punching arm is then set again with higher smoothness, extended straight and
 * aimed by head pitch, while the body and head twist toward it. Standing still out of water turns
 * the whole render by 20 degrees, and unless the entity is crouching or riding, the body also
 * drops and the legs bend into a stance.
 */
package calnolor.mobends.standard.animation.bit.player;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.world.entity.HumanoidArm;

public class PunchAnimationBit extends AnimationBit<BipedEntityData<?>>
{
    /**
     * Any value other than RIGHT takes the left-arm branch.
     */
    private final HumanoidArm fistPunchArm;
    public PunchAnimationBit(HumanoidArm fistPunchArm)
    {
        this.fistPunchArm = fistPunchArm;
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
        // Guard pose for both arms; the punching arm's rotation is set again further down in this
        // same call with smoothness 0.9.
        data
                .rightArm
                .rotation.setSmoothness(0.3F)
                .orientX(-90.0F)
                .rotateZ(20F);

        data
                .leftArm
                .rotation.setSmoothness(0.3F)
                .orientZ(-20.0F)
                .rotateX(-90.0F);

        data
                .rightForeArm
                .rotation.setSmoothness(0.3F)
                .orientX(-80.0F);

        data
                .leftForeArm
                .rotation.setSmoothness(0.3F)
                .orientX(-80.0F);

        // Stays 0 unless the entity is still horizontally and out of water. It also offsets the
        // body yaw in both branches: a right punch standing on land gives -20 + -20 = -40.
        float renderRotationY = 0.0F;
        boolean inWater = data.isInWater();

        if (data.isStillHorizontally() && !inWater)
        {
            renderRotationY = -20.0F;

            // The leg stance and lowered body are only applied when neither crouching nor riding.
            if (!data.getEntity().isCrouching() && !data.isRiding())
            {
                // Lowers the whole model by 2 units for the wider stance.
                data
                        .globalOffset.slideY(-2);

                data
                        .rightLeg
                        .rotation.setSmoothness(0.3F)
                        .orientX(-30.0F)
                        .rotateZ(10F);

                data
                        .leftLeg
                        .rotation.setSmoothness(0.3F)
                        .orientX(-30.0F)
                        .rotateY(-25F)
                        .rotateZ(-10F);

                data
                        .rightForeLeg
                        .rotation.setSmoothness(0.3F)
                        .orientX(30F);

                data
                        .leftForeLeg
                        .rotation.setSmoothness(0.3F)
                        .orientX(30F);
            }
        }

        // The punching forearm is straightened to 0, undoing the -80 guard bend set above.
        if (this.fistPunchArm == HumanoidArm.RIGHT)
        {
            // Adding head pitch aims the fist up or down with the gaze: a head pitch of 10 gives
            // -80.
            data
                    .rightArm
                    .rotation.setSmoothness(0.9F)
                    .orientY(-90F)
                    .rotateX(-90F + data.headPitch.get())
                    .rotateY(10F);

            data
                    .rightForeArm
                    .rotation.setSmoothness(0.9F)
                    .orientX(0F);

            data
                    .body
                    .rotation.setSmoothness(0.6F)
                    .orientY(-20.0F + renderRotationY);

            // The head turns 20 degrees opposite to the body's -20.
            data
                    .head
                    .rotation.rotateY(20F);
        }
        else
        {
            // These values are not a plain mirror of the right branch: Y is 100 with an extra -16,
            // against -90 and 10.
            data
                    .leftArm
                    .rotation.setSmoothness(0.9F)
                    .orientY(100F)
                    .rotateX(-90F + data.headPitch.get())
                    .rotateY(-16F);

            data
                    .leftForeArm
                    .rotation.setSmoothness(0.9F)
                    .orientX(0F);

            data
                    .body
                    .rotation.setSmoothness(0.6F)
                    .orientY(20.0F + renderRotationY);

            data
                    .head
                    .rotation.rotateY(-20F);
        }

        // In water this bit leaves renderRotation unset.
        if (!inWater)
        {
            data
                    .renderRotation.orientY(renderRotationY);
        }
    }
}
