/*
 * Uses the size-weighted mean as the linkage in the shared agglomeration. Example: merging a
 * cluster of 2 at distance 3 with a cluster of 1 at distance 6 gives a third cluster the distance
 * (2·3 + 1·6) / 3 = 4.
 */
package edu.sc.geography.datamining.regionization;

/**
 * Contiguity-constrained average linkage: the distance of two clusters is the mean distance of all
 * their unit pairs, updated after every merge.
 */
public class ALKDynamicRegionalization extends Regionalization {
	protected void regionalize() {
		agglomerate();
	}

	protected double linkage(double dak, double dbk, double dab, int na, int nb, int nk) {
		return (na * dak + nb * dbk) / (na + nb);
	}

	public String toString() {
		return "ALK";
	}
}
