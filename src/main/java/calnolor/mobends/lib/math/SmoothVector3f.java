/*
 * A target vector and a smoothed copy that eases toward it. The slide methods change the target
 * (and optionally the smoothness), set moves both at once, and update moves each component a
 * fraction of the way, smoothness times the elapsed ticks, capped at one.
 */
package calnolor.mobends.lib.math;

import calnolor.mobends.lib.math.vector.Vec3f;

/**
 * A target vector ({@link #end}) and a smoothed value that follows it.
 */
public class SmoothVector3f
{
    public final Vec3f end = new Vec3f();
    private final Vec3f smooth = new Vec3f();
    private float smoothness = 1F;

    public float getX()
    {
        return smooth.x;
    }

    public float getY()
    {
        return smooth.y;
    }

    public float getZ()
    {
        return smooth.z;
    }

    /**
     * Sets both the target and the smoothed value.
     */
    public void set(float x, float y, float z)
    {
        end.set(x, y, z);
        smooth.set(x, y, z);
    }

    public void slideToZero(float smoothness)
    {
        end.set(0, 0, 0);
        this.smoothness = smoothness;
    }

    public void slideY(float y)
    {
        end.y = y;
    }

    public void slideY(float y, float smoothness)
    {
        end.y = y;
        this.smoothness = smoothness;
    }

    public void slideZ(float z, float smoothness)
    {
        end.z = z;
        this.smoothness = smoothness;
    }

    public void update(float ticks)
    {
        float t = Math.min(1F, smoothness * ticks);
        smooth.set(smooth.x + (end.x - smooth.x) * t, smooth.y + (end.y - smooth.y) * t, smooth.z + (end.z - smooth.z) * t);
    }
}
