/*
 * Works out heterogeneity from per-unit statistic vectors. Subclasses turn a unit into stats and a
 * summed stats vector into a heterogeneity value, and reduction scores a split as the whole's
 * value minus the values of the two parts. The setters store the data and options as given, and
 * setData must run before stats.
 */
package edu.sc.geography.datamining.regionization.mv;

/**
 * The heterogeneity of a region over several variables. A region is described by additive
 * statistics: the statistics of a union are the sums of its parts' statistics, so a tree partition
 * can evaluate every cut of a region in one pass.
 */
public abstract class MeasureMV {
	/** data[unit][variable] */
	protected double[][] data;
	/** rateDenominator[variable][unit], null for a variable that is no rate */
	protected double[][] rateDenominator;
	/** 0 looks for high values (e.g. high rates), 1 for low ones */
	protected int highLow = 0;
	/** largest region, in percent of the total denominator, that may score */
	protected int maxSizePercent = 100;

	/**
	 * @param dataRowCol values [unit][variable]
	 * @param unused not needed here
	 * @param rateDenomColRow denominators [variable][unit] of rate variables (null rows for others)
	 */
	public void setData(double[][] dataRowCol, Object unused, double[][] rateDenomColRow) {
		this.data = dataRowCol;
		this.rateDenominator = rateDenomColRow;
	}

	public void setHighLowLLR(int highLow) {
		this.highLow = highLow;
	}

	public void setMaxSize(int percent) {
		this.maxSizePercent = percent;
	}

	/** the additive statistics of one unit */
	public abstract double[] stats(int unit);

	/** the heterogeneity of a region with the given statistics */
	public abstract double heterogeneity(double[] stats);

	/** how much cutting a region (whole) into a and b lowers the heterogeneity */
	public double reduction(double[] whole, double[] a, double[] b) {
		// A positive result means the two parts are more homogeneous than the whole.
		// TreePartitionFTArt passes the cut-off subtree as a and the rest of the region as b.
		return heterogeneity(whole) - heterogeneity(a) - heterogeneity(b);
	}
}
