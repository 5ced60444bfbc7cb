package edu.sc.geography.datamining.regionization.art;

/**
 * Settings of the regions (nodes) that a TreePartitionFTArt cuts.
 */
public class TreePartitionNodeFTArt {
	/**
	 * 1: stop cutting when the maximum number of regions is reached; otherwise cut on as long as
	 * both parts of some cut keep the minimum population.
	 */
	public static int stoppingRule = 1;
}
