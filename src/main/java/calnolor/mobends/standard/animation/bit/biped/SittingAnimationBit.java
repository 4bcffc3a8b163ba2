package calnolor.mobends.standard.animation.bit.biped;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.standard.data.BipedEntityData;

// Placeholder: the pose comes with the bits work of issue 3.
public class SittingAnimationBit<D extends BipedEntityData<?>> extends AnimationBit<D>
{
    @Override
    public void perform(D data)
    {
    }
}
