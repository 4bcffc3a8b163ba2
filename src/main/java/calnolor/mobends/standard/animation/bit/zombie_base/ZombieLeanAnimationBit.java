/*
 * The first zombie arm set, on top of the base pose: both arms held out in front, swaying against
 * each other with the clock, and the body leaning forward into them while the head keeps to the
 * look. The arms are pitched past level by part of the lean, so they droop only a little.
 */
package calnolor.mobends.standard.animation.bit.zombie_base;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.core.client.event.DataUpdateHandler;
import calnolor.mobends.standard.data.ZombieDataBase;

import net.minecraft.util.Mth;

public class ZombieLeanAnimationBit extends AnimationBit<ZombieDataBase<?>>
{
    private static final float LEAN = 15F;

    @Override
    public void perform(ZombieDataBase<?> data)
    {
        float sway = Mth.sin(DataUpdateHandler.getTicks() * 0.08F) * 4F;

        // Composed onto the base pose's body, the head turned back by the same amount.
        data.body.rotation.rotateX(LEAN);
        data.head.rotation.rotateX(-LEAN);

        data.rightArm.rotation.setSmoothness(0.5F).orientX(-95F + sway).rotateY(-5F);
        data.leftArm.rotation.setSmoothness(0.5F).orientX(-95F - sway).rotateY(5F);
        data.rightForeArm.rotation.setSmoothness(0.5F).orientX(-10F);
        data.leftForeArm.rotation.setSmoothness(0.5F).orientX(-10F);
    }
}
