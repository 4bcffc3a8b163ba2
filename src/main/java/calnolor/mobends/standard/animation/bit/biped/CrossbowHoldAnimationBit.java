/*
 * Poses a biped holding a loaded crossbow: the head follows the look and both arms point along it,
 * crossing in front of the chest, with the support forearm bent under the stock. A squared recoil
 * that fades over six ticks after a shot raises the hold arm, bends its forearm and tips the held
 * item.
 */
package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.model.ModelPartTransform;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Aims a loaded crossbow held in the action hand along the look, the other hand under its stock; a
 * shot kicks the hold arm up and bends its elbow, easing back as the recoil fades.
 */
public class CrossbowHoldAnimationBit extends AnimationBit<BipedEntityData<?>>
{
    private static final float RECOIL_TICKS = 6F;
    private static final float SMOOTHNESS = 0.8F;

    protected final HumanoidArm actionHand;

    public CrossbowHoldAnimationBit(HumanoidArm handSide)
    {
        this.actionHand = handSide;
    }

    /**
     * 1 just after the crossbow in the arm was shot, easing down to 0 over six ticks.
     */
    public static float getRecoil(BipedEntityData<?> data, HumanoidArm arm)
    {
        float recoil = Mth.clamp(1F - data.getTicksAfterCrossbowShot(arm) / RECOIL_TICKS, 0F, 1F);
        return recoil * recoil;
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
        boolean right = this.actionHand == HumanoidArm.RIGHT;
        float side = right ? 1F : -1F;
        ModelPartTransform holdArm = right ? data.rightArm : data.leftArm;
        ModelPartTransform holdForeArm = right ? data.rightForeArm : data.leftForeArm;
        ModelPartTransform supportArm = right ? data.leftArm : data.rightArm;
        ModelPartTransform supportForeArm = right ? data.leftForeArm : data.rightForeArm;

        float recoil = getRecoil(data, this.actionHand);
        float headPitch = data.headPitch.get();
        float headYaw = data.headYaw.get();

        data.head.rotation.setSmoothness(SMOOTHNESS).orientX(headPitch).rotateY(headYaw);
        // Both arms point along the look, crossing in front of the chest to meet at the stock.
        holdArm.rotation.setSmoothness(SMOOTHNESS)
                .orientX(-90F + headPitch - 30F * recoil)
                .rotateY(headYaw - 15F * side);
        holdForeArm.rotation.setSmoothness(SMOOTHNESS).orientX(-25F * recoil);
        supportArm.rotation.setSmoothness(SMOOTHNESS)
                .orientX(-80F + headPitch)
                .rotateY(headYaw + 40F * side);
        supportForeArm.rotation.setSmoothness(SMOOTHNESS).orientX(-30F);
        (right ? data.renderRightItemRotation : data.renderLeftItemRotation).setSmoothness(SMOOTHNESS)
                .orientX(-10F * recoil);
    }
}
