/*
 * Runs the shared agglomeration with the base class's default linkage, which is the smaller of the
 * two old distances.
 */
package edu.sc.geography.datamining.regionization;

/**
 * Contiguity-constrained single linkage: the distance of two clusters is the smallest distance of any
 * of their unit pairs, contiguous or not, updated after every merge.
 */
public class MSTDynamicRegionalization extends Regionalization {
	protected void regionalize() {
		agglomerate();
	}

	public String toString() {
		return "MSTDynamic";
	}
}
