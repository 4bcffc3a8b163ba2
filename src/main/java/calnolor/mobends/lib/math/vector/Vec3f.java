/*
 * A plain mutable three-float vector with public fields, a chainable set and the read-only getters
 * of its interface.
 */
package calnolor.mobends.lib.math.vector;

public class Vec3f implements IVec3fRead
{
    public float x, y, z;

    public Vec3f()
    {
    }

    public Vec3f(float x, float y, float z)
    {
        this.set(x, y, z);
    }

    public Vec3f set(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public float getX()
    {
        return x;
    }

    @Override
    public float getY()
    {
        return y;
    }

    @Override
    public float getZ()
    {
        return z;
    }
}
