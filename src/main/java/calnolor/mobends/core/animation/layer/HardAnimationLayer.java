/*
 * A layer that holds at most one animation bit. Playing a bit replaces the current one and calls
 * its onPlay; playOrContinueBit skips that when the same bit already plays. Each frame perform
 * runs the current bit, and clearing the layer leaves it empty.
 */
package calnolor.mobends.core.animation.layer;

import calnolor.mobends.core.animation.bit.AnimationBit;

/**
 * Plays one bit at a time.
 */
public class HardAnimationLayer<D>
{
    private AnimationBit<D> bit;

    /**
     * Starts the bit, restarting it when it already plays.
     */
    public void playBit(AnimationBit<D> bit, D data)
    {
        this.bit = bit;
        bit.onPlay(data);
    }

    /**
     * Starts the bit unless it already plays.
     */
    public void playOrContinueBit(AnimationBit<D> bit, D data)
    {
        if (this.bit != bit)
            playBit(bit, data);
    }

    public void clearAnimation()
    {
        bit = null;
    }

    public boolean isPlaying()
    {
        return bit != null;
    }

    public boolean isPlaying(AnimationBit<D> bit)
    {
        return this.bit == bit;
    }

    public void perform(D data)
    {
        if (bit != null)
            bit.perform(data);
    }
}
