/*
 * Runs the same tree partition as TreePartitionFTArt but reads its stopping rule from
 * TreePartitionNodeFTArtHutest, so these runs can set it apart from the shared setting. The extra
 * flag3 is accepted and dropped.
 */
package edu.sc.geography.cancermapping;

import edu.psu.geovista.datamining.data.HD.BasicCell;
import edu.sc.geography.datamining.regionization.Regionalization;
import edu.sc.geography.datamining.regionization.art.TreePartitionFTArt;
import edu.sc.geography.datamining.regionization.mv.MeasureMV;
import edu.sc.geography.datamining.util.SystemOutputNonstatic;

import java.util.Hashtable;

/**
 * The tree partition of the significance runs (repeat/*), with its own stopping rule setting.
 */
public class TreePartitionFTArtHutest extends TreePartitionFTArt {

	/** as TreePartitionFTArt; flag3 is not needed here */
	public TreePartitionFTArtHutest(BasicCell[] cells, Object unused, Hashtable[] contiguity, Regionalization reg,
			MeasureMV measure, double[] controlPop, float minPop, int maxRegions, boolean flag1, int option,
			boolean flag2, SystemOutputNonstatic output, boolean flag3) {
		super(cells, unused, contiguity, reg, measure, controlPop, minPop, maxRegions, flag1, option, flag2, output);
	}

	/**
	 * The superclass constructor calls this before the subclass's own fields are set, which works
	 * because it reads only a static field.
	 */
	protected int stoppingRule() {
		return TreePartitionNodeFTArtHutest.stoppingRule;
	}
}
