/*
 * Computes Poisson log likelihood ratios, either against totals stored at construction or against
 * totals passed with each call. Every public method goes through the same llr routine, and the
 * per-region variants apply it to each {cases, population} row.
 */
package edu.sc.geography.cancermapping;

/**
 * Poisson log likelihood ratio of a region against the rest of the study area: with c cases among
 * population n, C cases among population N in all and E = C n / N expected cases,
 * LLR = c ln(c/E) + (C - c) ln((C - c)/(C - E)). The high ratio counts only regions with more cases
 * than expected (c > E), the low one only regions with fewer (c < E); others score 0.
 */
public class likelihoodRate {
	private double totalNum;
	private double totalDen;

	public likelihoodRate() {
	}

	/** totals of the study area, for cal_poisson_likelihood_ratio(num, den, high) */
	public likelihoodRate(double totalNum, double totalDen) {
		this.totalNum = totalNum;
		this.totalDen = totalDen;
	}

	/** the high (high = true) or low ratio of a region with num cases among den, against the totals */
	public double cal_poisson_likelihood_ratio(double num, double den, boolean high) {
		return llr(num, totalNum, den, totalDen, high);
	}

	/** the high ratio */
	public double cal_poisson_likelihood_ratio(int cases, int totalCases, int pop, int totalPop) {
		return llr(cases, totalCases, pop, totalPop, true);
	}

	/** the low ratio */
	public double cal_low_poisson_likelihood_ratio(int cases, int totalCases, int pop, int totalPop) {
		return llr(cases, totalCases, pop, totalPop, false);
	}

	/** high ratio of every region; regionAttr[j] = {cases, population} */
	public double[] per_region_high_likelihood_ration(double[][] regionAttr, int totalCases, int totalPop) {
		double[] r = new double[regionAttr.length];
		for (int j = 0; j < r.length; j++) r[j] = llr(regionAttr[j][0], totalCases, regionAttr[j][1], totalPop, true);
		return r;
	}

	/** low ratio of every region; regionAttr[j] = {cases, population} */
	public double[] per_region_low_likelihood_ration(double[][] regionAttr, int totalCases, int totalPop) {
		double[] r = new double[regionAttr.length];
		for (int j = 0; j < r.length; j++) r[j] = llr(regionAttr[j][0], totalCases, regionAttr[j][1], totalPop, false);
		return r;
	}

	private static double llr(double c, double C, double n, double N, boolean high) {
		// The negated tests also catch NaN, so a zero or missing population or case total scores 0
		// and never divides by zero. The no-argument constructor leaves both totals at 0, so its
		// three-argument method always returns 0.
		if (!(n > 0) || !(N > 0) || !(C > 0)) return 0;
		double e = C * n / N;
		if (high ? c <= e : c >= e) return 0;
		// Example: c = 10 of n = 100 and C = 50 of N = 1000 give E = 5, and the ratio is 10 ln 2 +
		// 40 ln(40/45) ≈ 6.93 - 4.71 = 2.22. A term with x = 0 adds 0.
		return xlog(c, e) + xlog(C - c, C - e);
	}

	/** x ln(x / y), 0 for x = 0 */
	private static double xlog(double x, double y) {
		return x > 0 ? x * Math.log(x / y) : 0;
	}
}
