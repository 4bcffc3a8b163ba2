package calnolor.mobends.lib.math.vector;

public interface IVec3fRead
{
    float getX();

    float getY();

    float getZ();
}
