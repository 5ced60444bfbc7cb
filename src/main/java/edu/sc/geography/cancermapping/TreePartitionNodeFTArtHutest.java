package edu.sc.geography.cancermapping;

/**
 * Settings of the regions that a TreePartitionFTArtHutest cuts.
 */
public class TreePartitionNodeFTArtHutest {
	/** as TreePartitionNodeFTArt.stoppingRule: 1 stops at the maximum number of regions */
	public static int stoppingRule = 1;
}
