/*
 * doClustering runs the loop, with the DistanceMeter as the only source of distances and
 * getCentroid as the medoid update. The loop also stops after maxIterations passes, 100 unless a
 * subclass changes it. Clusters are HashMap entries keyed by medoid, so T needs consistent equals
 * and hashCode.
 */
package it.welbevex.di.sax.kmedoids;

import it.welbevex.di.sax.optics.DistanceMeter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * k-medoids clustering: objects go to their nearest medoid, then each cluster takes as medoid
 * its member with the least sum of distances to the others, until the medoids stay the same.
 */
public class KMedoids <T> {

	protected DistanceMeter<T> dm;

	protected int maxIterations = 100;

	public KMedoids(DistanceMeter<T> dm) {
		this.dm = dm;
	}

	/**
	 * @return for each medoid the objects of its cluster; null if there are no data or seeds
	 */
	public HashMap<T, ArrayList<T>> doClustering(ArrayList<T> data, ArrayList<T> seeds) {
		if (data == null || data.isEmpty() || seeds == null || seeds.isEmpty()) {
			return null;
		}
		ArrayList<T> medoids = new ArrayList<T>(seeds);
		HashMap<T, ArrayList<T>> clusters = null;
		for (int iter = 0; iter < maxIterations; iter++) {
			clusters = new HashMap<T, ArrayList<T>>();
			for (T m: medoids) {
				clusters.put(m, new ArrayList<T>());
			}
			for (T o: data) {
				T best = null;
				double bestD = Double.NaN;
				for (T m: medoids) {
					double d = dm.distance(o, m);
					// The first medoid always wins at the start; after that only a strictly
					// smaller distance wins, so ties go to the earlier medoid, and a NaN best
					// distance is taken over by the next medoid.
					if (best == null || d < bestD || Double.isNaN(bestD)) {
						best = m;
						bestD = d;
					}
				}
				clusters.get(best).add(o);
			}
			ArrayList<T> newMedoids = new ArrayList<T>();
			for (T m: medoids) {
				ArrayList<T> members = clusters.get(m);
				// A medoid without members gets no successor, so the number of clusters can shrink
				// from one pass to the next.
				if (!members.isEmpty()) {
					newMedoids.add(getCentroid(members));
				}
			}
			// Compares list order and element equality, so [a, b] against [b, a] counts as a
			// change and the loop goes on.
			if (newMedoids.equals(medoids)) {
				break;
			}
			medoids = newMedoids;
		}
		// The result is keyed by the medoids used in the last assignment pass, and only non-empty
		// clusters are kept.
		HashMap<T, ArrayList<T>> result = new HashMap<T, ArrayList<T>>();
		for (T m: clusters.keySet()) {
			if (!clusters.get(m).isEmpty()) {
				result.put(m, clusters.get(m));
			}
		}
		return result;
	}

	/**
	 * @return the member with the least sum of distances to all members; null for no members
	 */
	public T getCentroid(ArrayList<T> members) {
		T best = null;
		double bestSum = Double.NaN;
		for (T c: members) {
			double sum = 0;
			for (T o: members) {
				// Skips the candidate itself by identity; an equal but distinct object still adds
				// its distance.
				if (o != c) {
					sum += dm.distance(c, o);
				}
			}
			// A member whose sum is NaN is never picked, so when every sum is NaN the method
			// returns null.
			if (!Double.isNaN(sum) && (best == null || sum < bestSum)) {
				best = c;
				bestSum = sum;
			}
		}
		return best;
	}
}
