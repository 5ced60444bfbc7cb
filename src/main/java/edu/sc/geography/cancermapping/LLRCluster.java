/*
 * Holds one candidate region for likelihood-ratio clustering: its case total (numerator),
 * population total (denominator), unit count, area, perimeter and compactness, plus the study-wide
 * totals used to score it. The first constructor scores a single unit. The second builds the union
 * of two clusters, summing their values and rescoring it, which is how merge candidates are
 * evaluated.
 */
package edu.sc.geography.cancermapping;

import edu.psu.geovista.datamining.ordering.GenericOrderableInstance;

/*Class for storing the LLR Clusters*/
class LLRCluster implements GenericOrderableInstance {
	private int ID;
	protected int n;
	protected double numerator;
	protected double denominator;
	protected double totalNumerator;
	protected double totalDenominator;

	protected double llr;
	protected double area;
	protected double perimeter;
	protected double compactness;
	
	boolean highLow;

	private int ordering;//iteration that it is added to the cluster;
	private Object infoobj;
	private double encoding;

	public LLRCluster(int id, double numerator, double denominator, double totalNumerator, double totalDenominator, boolean highLow,
			double a, double p) {
		this.ID = id;
		this.n = 1;
		this.numerator = numerator;
		this.denominator = denominator;
		this.totalDenominator = totalDenominator;
		this.totalNumerator = totalNumerator;
		this.highLow = highLow;
		this.area = a;
		this.perimeter = p;
		this.compactness = calculateCompactness(area, perimeter);
		likelihoodRate calLLR = new likelihoodRate(this.totalNumerator,
				this.totalDenominator);
		this.llr = calLLR.cal_poisson_likelihood_ratio(this.numerator, this.denominator, this.highLow);
	}

	/**
	 * A null argument returns at once, leaving every field at its default.
	 */
	public LLRCluster(LLRCluster c1, LLRCluster c2, double sharedPerimeter) {
		if (c1 == null || c2 == null) {
			return;
		}
		// The union keeps c1's id and info object, so c1's id stands for the merged region.
		this.ID = c1.getId();
		this.n = c1.n + c2.n;
		this.numerator = c1.numerator + c2.numerator;
		this.denominator = c1.denominator + c2.denominator;
		this.totalDenominator = c1.totalDenominator;
		this.totalNumerator = c1.totalNumerator;
		this.highLow = c1.highLow;
		this.area = c1.area + c2.area;
		this.perimeter = c1.perimeter + c2.perimeter;
		// The shared boundary was counted in both perimeters and is interior after the merge, so
		// it is taken off twice.
		this.perimeter = perimeter - 2 * sharedPerimeter;
		this.compactness = calculateCompactness(area, perimeter);
	
		likelihoodRate calLLR = new likelihoodRate(this.totalNumerator,
				this.totalDenominator);
		this.llr = calLLR.cal_poisson_likelihood_ratio(this.numerator, this.denominator, this.highLow);

		this.setInfoObject(c1.getInfoObject());
	}

	/**
	 * A unit circle, with area π and perimeter 2π, gives 4π·π/(2π)² = 1; less compact shapes give
	 * smaller values.
	 */
	public double calculateCompactness(double area, double perimeter) {
		return 4.0 * Math.PI * area /Math.pow(perimeter,2);
	}

	public int getSize() {
		return n;
	}

	public double getEncoding() {
		return encoding;
	}
	
	public int getId() {
		return ID;
	}

	public Object getInfoObject() {
		return infoobj;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setEncoding(double coding) {
		encoding = coding;
	}

	public void setInfoObject(Object obj) {
		infoobj = obj;
	}

	public void setOrdering(int order) {
		ordering = order;
	}
}
