// Stand-in for the game's math helpers, computing for real.
package net.minecraft.util;

public final class Mth
{
	public static final float PI = (float) Math.PI;
	public static final float HALF_PI = PI / 2;
	public static final float TWO_PI = PI * 2;
	public static final float DEG_TO_RAD = PI / 180;
	public static final float RAD_TO_DEG = 180 / PI;

	private Mth()
	{
	}

	/**
	 * Calls Math.sin directly; the game's Mth.sin and Mth.cos read a precomputed table, so their
	 * results can differ slightly.
	 */
	public static float sin(float value)
	{
		return (float) Math.sin(value);
	}

	public static float cos(float value)
	{
		return (float) Math.cos(value);
	}

	public static float sqrt(float value)
	{
		return (float) Math.sqrt(value);
	}

	public static float square(float value)
	{
		return value * value;
	}

	public static int floor(double value)
	{
		return (int) Math.floor(value);
	}

	public static float clamp(float value, float min, float max)
	{
		return value < min ? min : Math.min(value, max);
	}

	public static float lerp(float delta, float start, float end)
	{
		return start + delta * (end - start);
	}

	public static double lerp(double delta, double start, double end)
	{
		return start + delta * (end - start);
	}

	public static float wrapDegrees(float degrees)
	{
		float wrapped = degrees % 360;
		if (wrapped >= 180)
			wrapped -= 360;
		if (wrapped < -180)
			wrapped += 360;
		return wrapped;
	}
}
