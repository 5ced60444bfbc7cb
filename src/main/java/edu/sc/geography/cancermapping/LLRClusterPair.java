/*
 * Scores the merge of two adjacent clusters and builds the merged cluster up front;
 * regionalization sorts these pairs and picks them by that score.
 */
package edu.sc.geography.cancermapping;

import edu.psu.geovista.datamining.ordering.GenericEdge;
import edu.psu.geovista.datamining.ordering.GenericOrderableInstance;

class LLRClusterPair implements Comparable, GenericEdge {
	// this determines the order of linkage
	protected boolean smallBetter = true;

	protected LLRCluster cluster1;
	protected LLRCluster cluster2;
	protected double distance = Double.NEGATIVE_INFINITY;
	protected LLRCluster mergedcluster;

	public LLRClusterPair(LLRCluster c1, LLRCluster c2, double sharedPerimeter) {
		if (c1 == null || c2 == null)
			return;

		cluster1 = c1;
		cluster2 = c2;
		mergedcluster = new LLRCluster(c1, c2, sharedPerimeter);
		LLRCluster mc = mergedcluster;

		// Gain of the merged LLR over the better part: for example, 10 and 8 merging to 11 gives
		// 1/10 = 0.1 > 0.05, so distance is 11. A gain of 5% or less keeps negative infinity. With
		// no gain, the score is the negated rate ratio.
		double temp = mc.llr - Math.max(c1.llr, c2.llr);
		
		if(temp > 0){
			if (temp/Math.max(c1.llr, c2.llr) > 0.05){
			distance = mc.llr;
			}
		}
		else{
			if (mc.highLow){
				distance = - (mc.numerator/mc.denominator);
			}
			else{
				distance = - (mc.denominator/mc.numerator);
			}
			
		}

		// With smallBetter false, compareTo puts larger distances first. A null argument returns
		// before this line, so smallBetter stays true in that case.
		smallBetter = false;
	}

	public String toString() {
		return "\t" + cluster1.getId() + "\t" + cluster2.getId() + "\t"
				+ (float) distance;
	}

	public int compareTo(Object arg0) {
		LLRClusterPair cp = (LLRClusterPair) arg0;
		if (smallBetter) {
			if (distance > cp.distance) {
				return 1;
			} else if (distance < cp.distance) {
				return -1;
			} else {
				return 0;
			}
		} else {
			if (distance < cp.distance) {
				return 1;
			} else if (distance > cp.distance) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	public GenericOrderableInstance getDest() {
		return cluster2;
	}

	public double getDistanceBetweenTwoInstances(GenericOrderableInstance a, GenericOrderableInstance b){
		LLRCluster c1 = (LLRCluster) a;
		LLRCluster c2 = (LLRCluster) b;
		// Builds a throwaway pair with zero shared perimeter, which the score does not use.
		LLRClusterPair cp = new LLRClusterPair(c1, c2, 0);
		return cp.distance;
	}
	
	public double getLength() {
		return distance;
	}

	public GenericOrderableInstance getOrg() {
		return cluster1;
	}
}
