package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;

// Placeholder for perform, which comes with the bits work of issue 3; isSwimmingHorizontally is done.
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
    }
}
