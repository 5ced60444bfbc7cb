/*
 * Builds, for every unit, an array of unit indices whose first entry is the unit itself. One
 * constructor hands the work to EmpiricalBayesSmoother's neighbourhood rule; the other does a ring
 * search over the contiguity graph and ranks what it finds by centroid distance. getNeighbor
 * returns the array as built.
 */
package edu.sc.geography.cancermapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * The neighbourhood of every unit for smoothing; each list starts with the unit itself.
 */
public class calNeighbor {
	private final int[][] neighbor;

	/**
	 * Neighbourhoods for empirical Bayes smoothing, by EmpiricalBayesSmoother.calNeighbor: the
	 * contiguous units when minPop is 0, otherwise the nearest units (by centroid) until their
	 * population exceeds minPop.
	 */
	public calNeighbor(double[] pop, double minPop, Hashtable[] contiguity, double[][] centroids) {
		// a smoother over no variables only lends its neighbourhood rules
		EmpiricalBayesSmoother ebs = new EmpiricalBayesSmoother(new double[1][0], new double[1][0], (int[][]) null);
		neighbor = ebs.calNeighbor(pop, minPop, contiguity, KernelSmoother.calDist(centroids));
	}

	/**
	 * Neighbourhoods for adaptive kernel smoothing: the unit and its k nearest units (by centroid
	 * distance, nearest first), searched in contiguity rings around it.
	 */
	public calNeighbor(int k, Hashtable[] contiguity, double[][] centroids) {
		EmpiricalBayesSmoother ebs = new EmpiricalBayesSmoother(new double[1][0], new double[1][0], (int[][]) null);
		// The unit count comes from the contiguity, so centroids needs an {x, y} entry for every
		// contiguity entry.
		int n = contiguity.length;
		neighbor = new int[n][];
		for (int i = 0; i < n; i++) {
			final double[] c = centroids[i];
			List<Integer> found = new ArrayList<Integer>();
			found.add(i);
			List<Integer> ring = new ArrayList<Integer>(found);
			// grow rings until k others are known or nothing new is reached
			while (found.size() <= k && !ring.isEmpty()) {
				List<Integer> next = new ArrayList<Integer>();
				for (int u : ring)
					for (int v : ebs.contiguityItem(u, contiguity))
						if (!found.contains(v)) {
							found.add(v);
							next.add(v);
						}
				ring = next;
			}
			// The last ring can overshoot k, so all found units are sorted by distance and only
			// the nearest k are kept. A unit that can reach fewer than k others gets all of them.
			// Example: with k = 2, a first ring {1, 2, 3} is sorted and its nearest two are kept.
			Integer[] others = found.subList(1, found.size()).toArray(new Integer[0]);
			Arrays.sort(others, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return Double.compare(dist(c, centroids[a]), dist(c, centroids[b]));
				}
			});
			neighbor[i] = new int[Math.min(k, others.length) + 1];
			neighbor[i][0] = i;
			for (int j = 1; j < neighbor[i].length; j++) neighbor[i][j] = others[j - 1];
		}
	}

	private static double dist(double[] a, double[] b) {
		return Math.hypot(a[0] - b[0], a[1] - b[1]);
	}

	public int[][] getNeighbor() {
		return neighbor;
	}
}
