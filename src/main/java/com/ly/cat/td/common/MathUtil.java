/*
 * Turns screen offsets into angles in degrees for callers.
 */
package com.ly.cat.td.common;

public final class MathUtil {

	private MathUtil() {
	}

	/**
	 * Direction of the screen offset dx, dy in degrees, 0 to 360, measured with y pointing up:
	 * a point straight below (dy > 0) is at 270.
	 */
	public static double angle(int dy, int dx) {
		// dx 0 and dy 10 give atan2(-10, 0) = -90; adding 360 and taking mod 360 gives 270.
		return (Math.toDegrees(Math.atan2(-dy, dx)) + 360) % 360;
	}
}
