package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

// Placeholder for perform, which comes with the bits work of issue 3; isTwoHanded is done.
public class MaceHoldAnimationBit extends AnimationBit<BipedEntityData<?>>
{
    /**
     * The mace in this arm is held with both hands: the other hand is empty.
     */
    public static boolean isTwoHanded(LivingEntity entity, HumanoidArm arm)
    {
        return entity.getItemInHand(AttackArms.handOf(entity, arm.getOpposite())).isEmpty();
    }

    @Override
    public void perform(BipedEntityData<?> data)
    {
    }
}
