/*
 * Pins down HitTest's edge rules with small numbers: a point in a rect, two rects overlapping, and
 * a moving rect meeting another, which gives back the overlap as left, top, right and bottom.
 */
package com.ly.cat.td.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HitTestTest {

	@Test
	public void pointInRectIncludesTopLeftAndExcludesFarEdges() {
		// The rect at 10,20 of 5x5 covers x 10 to 14 and y 20 to 24, so 15 and 25 below fall
		// outside.
		assertTrue(HitTest.contains(10, 20, 10, 20, 5, 5));
		assertTrue(HitTest.contains(14, 24, 10, 20, 5, 5));
		assertFalse(HitTest.contains(15, 22, 10, 20, 5, 5));
		// The rect at 0,0 of 480x800 does not contain -1,-1.
		assertFalse(HitTest.contains(12, 25, 10, 20, 5, 5));
		// -1, -1 is how callers say "no touch".
		assertFalse(HitTest.contains(-1, -1, 0, 0, 480, 800));
	}

	@Test
	public void rectsOverlapOnlyWhenTheyShareArea() {
		assertTrue(HitTest.intersects(new int[] { 0, 0, 10, 10 }, new int[] { 9, 9, 10, 10 }));
		// Touching at x 10 shares no area.
		assertFalse(HitTest.intersects(new int[] { 0, 0, 10, 10 }, new int[] { 10, 0, 10, 10 }));
	}

	/**
	 * The first box swept 50 down covers y 0 to 60 and meets the other box, x 5 to 25, y 40 to 60,
	 * in x 5 to 10, y 40 to 60; in the last case the second box moving -15 sweeps y 25 to 50,
	 * which meets the still box, y 20 to 30, in y 25 to 30.
	 */
	@Test
	public void movingRectMeetsRectInItsPathAndGivesTheOverlap() {
		// A 10x10 box at y 0 falls 50 px this step onto a box at y 40.
		assertArrayEquals(new int[] { 5, 40, 10, 60 },
				HitTest.collide(0, 0, 10, 10, 0, 50, 5, 40, 20, 20, 0, 0));
		// Without the move they are apart.
		assertNull(HitTest.collide(0, 0, 10, 10, 0, 0, 5, 40, 20, 20, 0, 0));
		// The other box moving up into the path counts too.
		assertArrayEquals(new int[] { 0, 25, 10, 30 },
				HitTest.collide(0, 20, 10, 10, 0, 0, 0, 40, 10, 10, 0, -15));
	}
}
