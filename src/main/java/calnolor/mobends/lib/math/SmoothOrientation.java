/*
 * Holds a target quaternion and a smoothed one that chases it. Setters take degrees and either
 * replace the target, turn it in the parent frame or, for localRotateZ, in its own frame; the
 * instant variants also move the smoothed value. Each update blends the smoothed value toward the
 * target by smoothness times the elapsed ticks, flipping the sign to take the shorter arc, and
 * normalises it.
 */
package calnolor.mobends.lib.math;

/**
 * A target rotation and a smoothed rotation that follows it. Rotations given in degrees; rotateX/Y/Z
 * compose in the parent frame (pre-multiply), localRotateZ in the local frame (post-multiply).
 */
public class SmoothOrientation
{
    private static final float DEG_TO_RAD = 0.017453292F;

    private final Quaternion end = new Quaternion();
    private final Quaternion smooth = new Quaternion();
    private final Quaternion scratch = new Quaternion();
    private float smoothness = 1F;

    public SmoothOrientation setSmoothness(float smoothness)
    {
        this.smoothness = smoothness;
        return this;
    }

    public Quaternion getSmooth()
    {
        return smooth;
    }

    public SmoothOrientation orientZero()
    {
        end.set(0, 0, 0, 1);
        return this;
    }

    public SmoothOrientation orient(float degrees, float x, float y, float z)
    {
        end.setFromAxisAngle(x, y, z, degrees * DEG_TO_RAD);
        return this;
    }

    public SmoothOrientation orientX(float degrees)
    {
        return orient(degrees, 1, 0, 0);
    }

    public SmoothOrientation orientY(float degrees)
    {
        return orient(degrees, 0, 1, 0);
    }

    public SmoothOrientation orientZ(float degrees)
    {
        return orient(degrees, 0, 0, 1);
    }

    public SmoothOrientation orientInstantX(float degrees)
    {
        orientX(degrees);
        return finish();
    }

    public SmoothOrientation orientInstantY(float degrees)
    {
        orientY(degrees);
        return finish();
    }

    public SmoothOrientation rotateX(float degrees)
    {
        end.rotate(1, 0, 0, degrees * DEG_TO_RAD);
        return this;
    }

    public SmoothOrientation rotateY(float degrees)
    {
        end.rotate(0, 1, 0, degrees * DEG_TO_RAD);
        return this;
    }

    public SmoothOrientation rotateZ(float degrees)
    {
        end.rotate(0, 0, 1, degrees * DEG_TO_RAD);
        return this;
    }

    public SmoothOrientation rotateInstantY(float degrees)
    {
        rotateY(degrees);
        smooth.rotate(0, 1, 0, degrees * DEG_TO_RAD);
        return this;
    }

    public SmoothOrientation localRotateZ(float degrees)
    {
        Quaternion.mul(end, scratch.setFromAxisAngle(0, 0, 1, degrees * DEG_TO_RAD), end);
        return this;
    }

    public SmoothOrientation set(float x, float y, float z, float w)
    {
        end.set(x, y, z, w);
        smooth.set(x, y, z, w);
        return this;
    }

    /**
     * Copies the target and the smoothed value of another orientation.
     */
    public SmoothOrientation set(SmoothOrientation other)
    {
        end.set(other.end);
        smooth.set(other.smooth);
        return this;
    }

    public SmoothOrientation finish()
    {
        smooth.set(end);
        return this;
    }

    /**
     * Moves the smoothed value towards the target by min(1, smoothness * ticks), along the shorter
     * arc.
     */
    public void update(float ticks)
    {
        float t = Math.min(1F, smoothness * ticks);
        float sign = smooth.x * end.x + smooth.y * end.y + smooth.z * end.z + smooth.w * end.w < 0 ? -1 : 1;
        smooth.set(smooth.x + (end.x * sign - smooth.x) * t, smooth.y + (end.y * sign - smooth.y) * t,
                smooth.z + (end.z * sign - smooth.z) * t, smooth.w + (end.w * sign - smooth.w) * t).normalise();
    }
}
