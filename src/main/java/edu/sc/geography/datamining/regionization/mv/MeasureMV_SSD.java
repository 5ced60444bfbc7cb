/*
 * Keeps three running sums per variable, so heterogeneity is Σwx² − (Σwx)²/Σw, the weighted
 * squared deviation from the mean. Example: values 2 and 4 with weight 1 give 20 − 36/2 = 2.
 */
package edu.sc.geography.datamining.regionization.mv;

/**
 * Sum of squared deviations from the region mean, summed over the variables. Rate variables are
 * weighted by their denominators (population), others have weight 1.
 */
public class MeasureMV_SSD extends MeasureMV {

	/** per variable: weight, weighted sum, weighted sum of squares */
	public double[] stats(int unit) {
		int m = data[unit].length;
		double[] s = new double[3 * m];
		for (int k = 0; k < m; k++) {
			double w = rateDenominator != null && k < rateDenominator.length && rateDenominator[k] != null
					? rateDenominator[k][unit] : 1;
			double x = data[unit][k];
			s[3 * k] = w;
			s[3 * k + 1] = w * x;
			s[3 * k + 2] = w * x * x;
		}
		return s;
	}

	public double heterogeneity(double[] s) {
		double h = 0;
		for (int k = 0; k < s.length; k += 3)
			if (s[k] > 0) h += s[k + 2] - s[k + 1] * s[k + 1] / s[k];
		return h;
	}
}
