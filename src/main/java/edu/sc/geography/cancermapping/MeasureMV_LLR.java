/*
 * Scores regions for MeasureMV by a Poisson likelihood ratio against totals over all units.
 * setData must run first: it stores the data through the superclass and sums cases and population
 * over every unit. Those sums feed the maximum size test and the ratio.
 */
package edu.sc.geography.cancermapping;

import edu.sc.geography.datamining.regionization.mv.MeasureMV;

/**
 * Log likelihood ratio measure for cutting regions: variable 0 holds case counts and its rate
 * denominator the population. A region scores its Poisson likelihood ratio (high or low, see
 * setHighLowLLR); a region above the maximum size (percent of the total population) scores 0. A cut
 * is worth the ratios of its two parts less the ratio of the whole.
 */
public class MeasureMV_LLR extends MeasureMV {
	private double totalCases;
	private double totalPop;

	public void setData(double[][] dataRowCol, Object unused, double[][] rateDenomColRow) {
		super.setData(dataRowCol, unused, rateDenomColRow);
		totalCases = 0;
		totalPop = 0;
		for (int i = 0; i < dataRowCol.length; i++) {
			double[] s = stats(i);
			totalCases += s[0];
			totalPop += s[1];
		}
	}

	/** cases and population */
	public double[] stats(int unit) {
		// Without a rate denominator for variable 0, each unit counts as population 1.
		double pop = rateDenominator != null && rateDenominator.length > 0 && rateDenominator[0] != null
				? rateDenominator[0][unit] : 1;
		return new double[] { data[unit][0], pop };
	}

	/** minus the likelihood ratio, so that a lower value is better */
	public double heterogeneity(double[] s) {
		if (s[1] > maxSizePercent * totalPop / 100) return 0;
		// Any highLow other than 1 is passed as true.
		return -new likelihoodRate(totalCases, totalPop).cal_poisson_likelihood_ratio(s[0], s[1], highLow != 1);
	}
}
