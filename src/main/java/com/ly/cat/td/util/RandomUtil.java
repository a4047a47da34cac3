/*
 * Wraps one process-wide java.util.Random for bounded integer draws.
 */
package com.ly.cat.td.util;

import java.util.Random;

public final class RandomUtil {

	private static final Random RANDOM = new Random();

	private RandomUtil() {
	}

	/** A number in [0, n). */
	public static int nextInt(int n) {
		return RANDOM.nextInt(n);
	}

	/** A number in [min, max], both included. */
	public static int nextInt(int min, int max) {
		// For min 3 and max 5, nextInt(3) gives 0..2, so the result is 3..5. max must be at least
		// min.
		return min + RANDOM.nextInt(max - min + 1);
	}
}
