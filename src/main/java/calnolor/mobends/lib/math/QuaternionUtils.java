/*
 * Rotates a vector by a quaternion without building a matrix, using the cross-product form
 * v + 2w(u x v) + 2u x (u x v), and writes the result into a caller-given array.
 */
package calnolor.mobends.lib.math;

public final class QuaternionUtils
{
    private QuaternionUtils()
    {
    }

    /**
     * Rotates (x, y, z) by q into dest and returns it; dest may hold the input.
     */
    public static float[] rotateVector(Quaternion q, float x, float y, float z, float[] dest)
    {
        // v' = v + 2w (u x v) + 2 u x (u x v), with u the vector part of q.
        float tx = 2 * (q.y * z - q.z * y);
        float ty = 2 * (q.z * x - q.x * z);
        float tz = 2 * (q.x * y - q.y * x);
        dest[0] = x + q.w * tx + q.y * tz - q.z * ty;
        dest[1] = y + q.w * ty + q.z * tx - q.x * tz;
        dest[2] = z + q.w * tz + q.x * ty - q.y * tx;
        return dest;
    }
}
