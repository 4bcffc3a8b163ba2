/*
 * A mutable float quaternion for rotations. It can be set from an axis and angle, normalised, and
 * multiplied with the Hamilton product; rotate pre-multiplies so the new turn is applied after the
 * current one. A zero-length axis or quaternion falls back to the identity.
 */
package calnolor.mobends.lib.math;

/**
 * A rotation quaternion (x, y, z, w). Composition follows the Hamilton product: a * b applies b
 * first, then a.
 */
public class Quaternion
{
    public float x, y, z, w;

    public Quaternion()
    {
        this.w = 1;
    }

    public Quaternion(float x, float y, float z, float w)
    {
        this.set(x, y, z, w);
    }

    public Quaternion set(float x, float y, float z, float w)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    public Quaternion set(Quaternion q)
    {
        return this.set(q.x, q.y, q.z, q.w);
    }

    /**
     * Sets a rotation of the given radians about the axis, which is normalised first.
     */
    public Quaternion setFromAxisAngle(float ax, float ay, float az, float radians)
    {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (length == 0)
            return this.set(0, 0, 0, 1);
        float s = (float) Math.sin(radians * 0.5F) / length;
        return this.set(ax * s, ay * s, az * s, (float) Math.cos(radians * 0.5F));
    }

    /**
     * Pre-multiplies by a rotation about the axis: the new rotation is applied after this one.
     */
    public Quaternion rotate(float ax, float ay, float az, float radians)
    {
        mul(new Quaternion().setFromAxisAngle(ax, ay, az, radians), this, this);
        return this;
    }

    public Quaternion normalise()
    {
        float length = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        return length == 0 ? this.set(0, 0, 0, 1) : this.set(x / length, y / length, z / length, w / length);
    }

    /**
     * dest = a * b; dest may be a or b.
     */
    public static Quaternion mul(Quaternion a, Quaternion b, Quaternion dest)
    {
        return dest.set(a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y,
                a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x,
                a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w,
                a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z);
    }
}
