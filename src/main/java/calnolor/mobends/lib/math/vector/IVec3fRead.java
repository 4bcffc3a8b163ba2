/*
 * Read-only view of a three-component float vector. It exposes only the getters for x, y and z,
 * so callers can read a vector without being able to change it.
 */
package calnolor.mobends.lib.math.vector;

public interface IVec3fRead
{
    float getX();

    float getY();

    float getZ();
}
