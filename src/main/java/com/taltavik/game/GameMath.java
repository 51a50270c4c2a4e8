package com.taltavik.game;

public class GameMath
{
	public static float lerp(float start, float end, float percent)
	{
		// Returns start at percent 0 and end at percent 1; percent is not clamped, so 1.5
		// extrapolates past end.
		return ((end - start) * percent) + start;
	}

	/**
	 * Argument order is min, max, value, unlike the common value-first form; if min exceeds max,
	 * values below min still return min.
	 */
	public static float clamp(float min, float max, float value)
	{
		float result;
		if (value < min)
		{
			result = min;
		}
		else if (value > max)
		{
			result = max;
		}
		else
		{
			result = value;
		}

		return result;
	}

	public static float sinDegrees(float degrees)
	{
		return (float) Math.sin(Math.toRadians(degrees));
	}

	public static float angleDegrees(float dx, float dy)
	{
		return (float) Math.toDegrees(Math.atan2(dy, dx));
	}

	/**
	 * Wraps the angle into the range of 0 to 360 degrees
	 */
	public static float normalizeAngle(float angle)
	{
		float result = 0;
		// Strips whole turns, e.g. 725 gives d = 2 and 725 - 720 = 5.
		if (angle >= 360)
		{
			int d = (int) (angle / 360);
			angle = angle - (d * 360);
		}
		if (angle < 0)
		{
			// Adds one turn more than the truncated count, e.g. -30 gives d = 1 and 330; -360
			// gives d = 2 and 360, which the check below maps to 0.
			int d = (int) ((-angle / 360) + 1);
			angle = angle + (d * 360);
			if (angle == 360)
			{
				return 0;
			}
		}
		result = angle;
		return result;
	}

	/**
	 * Finds the angle that a link A(x1, y1),B(x2,y2) makes to the horizontal.
	 * 
	 */
	public static double angleBetween(float x1, float y1, float x2, float y2)
	{
		// Negated so that angles count upward on screen, where y grows downward.
		return -angleDegrees(x2 - x1, y2 - y1);
	}

	/**
	 * Returns the distance between 2 points
	 * 
	 */
	public static float pointDistance(Point3D p1, Point3D p2)
	{
		return distance(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * Returns the distance between 2 points given x,y co-ordinates
	 */
	public static float distance(float x1, float y1, float x2, float y2)
	{
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	public static Object[] resizeArray(Object[] oldArray, int newSize)
	{
		int oldSize = oldArray.length;
		// The new length is the old length plus newSize, not newSize alone; the added slots stay
		// null.
		Object[] newArray = new Object[oldSize + newSize];
		System.arraycopy(oldArray, 0, newArray, 0, oldSize);
		return newArray;
	}

}
