/*
 * Poses a biped swinging a held tool. While the entity swims horizontally it hands off to a shared
 * swim-slash bit for ten ticks after any attack and otherwise leaves the pose untouched. On land
 * it reads a swing progress and drives the body twist and the arm along one sine/cosine period.
 * The head is counter-rotated against the body, and a sign multiplier mirrors the twist when the
 * left arm attacks.
 */
package calnolor.mobends.standard.animation.bit.biped.item;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.standard.animation.bit.biped.AttackArms;
import calnolor.mobends.standard.animation.bit.biped.SwimSlashAnimationBit;
import calnolor.mobends.standard.animation.bit.biped.SwimmingAnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class ToolAction extends AnimationBit<BipedEntityData<?>>
{
    /**
     * Static, so one instance is shared by every ToolAction; its arguments are passed as they
     * stand.
     */
    private static final AnimationBit<BipedEntityData<?>> SWIM_SWING = new SwimSlashAnimationBit(-205F, -140F, -15F, 10F, 0F, SwimSlashAnimationBit.SWORD);

    @Override
    public void perform(BipedEntityData<?> data)
    {
        LivingEntity entity = data.getEntity();

        // This branch always returns, so none of the land pose below runs while swimming
        // horizontally, even once the ten-tick window has passed.
        if (SwimmingAnimationBit.isSwimmingHorizontally(data))
        {
            if (data.getTicksAfterAnyAttack() < 10)
            {
                SWIM_SWING.perform(data);
            }

            return;
        }

        float swingProgress;

        // The smoothed swing value is used while the entity's own swing flag is set; otherwise the
        // progress comes from getExternalSwingProgress.
        if (entity.swinging)
        {
            swingProgress = data.swingProgress.get();
        }
        else
        {
            swingProgress = data.getExternalSwingProgress();
        }
        // With no swing flag and progress at zero or below, the bit exits without touching any
        // part.
        if (!entity.swinging && swingProgress <= 0.0F) return;

        float headPitch = data.headPitch.get();
        float headYaw = data.headYaw.get();

        HumanoidArm activeHand = AttackArms.attackingArm(data, entity);
        float sideMultiplier = (activeHand == HumanoidArm.RIGHT ? 1.0F : -1.0F);

        ModelPartTransform mainArm = (activeHand == HumanoidArm.RIGHT ? data.rightArm : data.leftArm);

        data.localOffset.slideToZero(0.3F);

        data.centerRotation.setSmoothness(0.3F).orientZero();

        // Taking sqrt(progress) times 2π maps progress 0..1 onto one full period. Example:
        // progress 0.0625 gives sqrt 0.25 and angle π/2, so the yaw is 30 times the side sign;
        // progress 1 returns to 0.
        float bodyYaw = Mth.sin(Mth.sqrt(swingProgress) * Mth.TWO_PI) * 30.0F * sideMultiplier;
        data
                .body
                .rotation.setSmoothness(0.8F)
                .orientY(bodyYaw);

        float bodyPitch = 0;
        // Crouching adds 20 degrees of body pitch, and bodyPitch records it so the head can
        // subtract it below.
        if (data.getEntity().isCrouching())
        {
            data
                    .body.rotation.rotateX(20F);

            bodyPitch = 20F;
        }

        // Subtracting the body's pitch and yaw turns the head back against the body's lean and
        // twist.
        data
                .head.rotation.setSmoothness(0.8F)
                .orientX(headPitch - bodyPitch)
                .rotateY(headYaw - bodyYaw);

        // Example: progress 0 gives sin 0, so the arm pitch is -30; progress 0.0625 gives 50 - 30
        // = 20.
        mainArm
                .rotation.orientInstantX(Mth.sin(Mth.sqrt(swingProgress) * Mth.TWO_PI) * 50.0F - 30.0F);

        // Example: progress 0 gives cos 1, so the roll is -20 + 10 = -10; progress 0.0625 gives
        // cos 0, so the roll is 10.
        mainArm
                .rotation.localRotateZ(Mth.cos(Mth.sqrt(swingProgress) * Mth.TWO_PI) * -20.0F + 10.0F)
                .finish();
    }
}
