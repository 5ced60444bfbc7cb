// Stand-in for edu.psu.geovista.datamining.util.MathUtil of the outside GeoVista data-mining library
// (served by no registry): plain statistics of an array.
package edu.psu.geovista.datamining.util;

public class MathUtil {
	public static double getMax(double[] v) {
		double m = Double.NEGATIVE_INFINITY;
		for (double x : v) m = Math.max(m, x);
		return m;
	}

	public static double getMin(double[] v) {
		double m = Double.POSITIVE_INFINITY;
		for (double x : v) m = Math.min(m, x);
		return m;
	}

	public static double getMean(double[] v) {
		double s = 0;
		for (double x : v) s += x;
		return s / v.length;
	}

	/** Population standard deviation (divides by n). */
	public static double getStdDev(double[] v) {
		double mean = getMean(v), s = 0;
		for (double x : v) s += (x - mean) * (x - mean);
		return Math.sqrt(s / v.length);
	}
}
