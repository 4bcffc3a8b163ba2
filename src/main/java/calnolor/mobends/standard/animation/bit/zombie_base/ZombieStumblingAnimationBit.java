package calnolor.mobends.standard.animation.bit.zombie_base;

import calnolor.mobends.core.animation.bit.AnimationBit;
import calnolor.mobends.standard.data.ZombieDataBase;

// Placeholder: the pose comes with the bits work of issue 3.
public class ZombieStumblingAnimationBit extends AnimationBit<ZombieDataBase<?>>
{
    @Override
    public void perform(ZombieDataBase<?> data)
    {
    }
}
