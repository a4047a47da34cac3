/*
 * Draws 2000 numbers of each kind and compares the sorted set of values seen: nextInt(3) gives 0
 * to 2, while nextInt(-2, 2) includes both ends.
 */
package com.ly.cat.td.util;

import static org.junit.Assert.assertEquals;

import java.util.TreeSet;

import org.junit.Test;

public class RandomUtilTest {

	@Test
	public void oneBoundIsExclusiveAndTwoBoundsAreInclusive() {
		TreeSet<Integer> single = new TreeSet<Integer>();
		TreeSet<Integer> range = new TreeSet<Integer>();
		for (int i = 0; i < 2000; i++) {
			single.add(RandomUtil.nextInt(3));
			range.add(RandomUtil.nextInt(-2, 2));
		}
		// A TreeSet keeps the values sorted, so its toString matches only the exact set.
		assertEquals("[0, 1, 2]", single.toString());
		assertEquals("[-2, -1, 0, 1, 2]", range.toString());
	}
}
