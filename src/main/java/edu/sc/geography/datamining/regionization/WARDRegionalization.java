/*
 * Runs the shared agglomeration on squared Euclidean distances with the Lance-Williams Ward
 * update. The update weighs each old distance by cluster sizes and subtracts the a-b distance
 * scaled by k's size.
 */
package edu.sc.geography.datamining.regionization;

/**
 * Contiguity-constrained Ward clustering: merges the contiguous pair whose union adds the least to the
 * within-cluster sum of squares.
 */
public class WARDRegionalization extends Regionalization {
	protected void regionalize() {
		agglomerate();
	}

	protected double initialDistance(double[] a, double[] b) {
		return squaredDistance(a, b);
	}

	/** Lance-Williams update for Ward on squared distances */
	protected double linkage(double dak, double dbk, double dab, int na, int nb, int nk) {
		return ((na + nk) * dak + (nb + nk) * dbk - nk * dab) / (na + nb + nk);
	}

	public String toString() {
		return "WARD";
	}
}
