package calnolor.mobends.lib.util;

public final class GUtil
{
    private GUtil()
    {
    }

    public static float clamp(float value, float min, float max)
    {
        return value < min ? min : Math.min(value, max);
    }
}
