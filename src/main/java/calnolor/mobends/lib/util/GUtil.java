/*
 * General static helpers. clamp bounds a float between a minimum and a maximum, returning the
 * minimum when below it and otherwise the lesser of the value and the maximum.
 */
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
