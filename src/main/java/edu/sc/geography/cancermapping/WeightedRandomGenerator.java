/*
 * Builds running totals of the weights once, then each draw picks a point below the total and
 * binary-searches the first total above it.
 */
package edu.sc.geography.cancermapping;

import java.util.Random;

/**
 * Draws indices at random, each with a probability proportional to its weight.
 */
public class WeightedRandomGenerator {
	private final long[] cumulative;
	private final Random random = new Random();

	public WeightedRandomGenerator(int[] weights) {
		cumulative = new long[weights.length];
		long sum = 0;
		// Negative weights count as 0. Example: weights {2, 0, 3} give {2, 2, 5}, so r = 0 or 1
		// returns 0, r = 2 to 4 returns 2, and index 1 is never drawn.
		for (int i = 0; i < weights.length; i++) cumulative[i] = sum += Math.max(weights[i], 0);
		if (sum == 0) throw new IllegalArgumentException("all weights are 0");
	}

	public int getNext() {
		long r = (long) (random.nextDouble() * cumulative[cumulative.length - 1]);
		int lo = 0, hi = cumulative.length - 1;
		while (lo < hi) {
			int mid = (lo + hi) / 2;
			if (cumulative[mid] > r) hi = mid;
			else lo = mid + 1;
		}
		return lo;
	}
}
