/*
 * Uses the larger of the two old distances as the linkage in the shared agglomeration, so a merged
 * cluster is as far from each other cluster as its farther part.
 */
package edu.sc.geography.datamining.regionization;

/**
 * Contiguity-constrained complete linkage: the distance of two clusters is the largest distance of
 * their unit pairs, updated after every merge.
 */
public class CLKDynamicRegionalization extends Regionalization {
	protected void regionalize() {
		agglomerate();
	}

	protected double linkage(double dak, double dbk, double dab, int na, int nb, int nk) {
		return Math.max(dak, dbk);
	}

	public String toString() {
		return "CLK";
	}
}
