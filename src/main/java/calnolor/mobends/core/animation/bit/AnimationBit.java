/*
 * The base class of an animation piece over some data type. A subclass must pose the data in
 * perform, called every frame, and may override onPlay, which does nothing by default, to set
 * itself up when it starts.
 */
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
