/*
 * Pure static overlap tests with no state, on integer rects and on float boxes that move during a
 * step.
 */
package com.ly.cat.td.util;

/**
 * Point, rectangle and moving-rectangle tests. Rects are x, y, w, h.
 */
public final class HitTest {

	private HitTest() {
	}

	/** Point px, py inside [x, x + w) by [y, y + h). */
	public static boolean contains(int px, int py, int x, int y, int w, int h) {
		// Half-open ranges: with x 0 and w 10, px 9 is inside and px 10 is not.
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	/** The two rects overlap. */
	public static boolean intersects(int[] a, int[] b) {
		// Rects that only share an edge don't overlap: for a {0, 0, 10, 10} and b {10, 0, 5, 5},
		// the test 10 < 10 fails.
		return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3]
				&& b[1] < a[1] + a[3];
	}

	/**
	 * Rect a moves by adx, ady this step and rect b by bdx, bdy. Each sweeps the area between
	 * where it starts and where it ends; if the two areas meet, the common part is returned as
	 * {left, top, right, bottom}, otherwise null.
	 */
	public static int[] collide(float ax, float ay, float aw, float ah, float adx, float ady,
			float bx, float by, float bw, float bh, float bdx, float bdy) {
		// Each swept span runs from the smaller of start and end to the larger plus the size. For
		// a at x 0, w 10 moving +5 it is 0..15; for b at x 20, w 5 moving -8 it is 12..25. The
		// overlap has left 12 and right 15.
		float left = Math.max(Math.min(ax, ax + adx), Math.min(bx, bx + bdx));
		float top = Math.max(Math.min(ay, ay + ady), Math.min(by, by + bdy));
		float right = Math.min(Math.max(ax, ax + adx) + aw, Math.max(bx, bx + bdx) + bw);
		float bottom = Math.min(Math.max(ay, ay + ady) + ah, Math.max(by, by + bdy) + bh);
		if (left >= right || top >= bottom) {
			return null;
		}
		// The casts truncate toward zero, so fractional edges are dropped.
		return new int[] { (int) left, (int) top, (int) right, (int) bottom };
	}
}
