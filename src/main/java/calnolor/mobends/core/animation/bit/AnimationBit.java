package calnolor.mobends.core.animation.bit;

/**
 * One piece of an animation, played by a layer: onPlay when it starts, perform every frame.
 */
public abstract class AnimationBit<D>
{
    public void onPlay(D data)
    {
    }

    public abstract void perform(D data);
}
