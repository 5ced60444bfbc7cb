/*
 * Wraps a Spline built from one coordinate's control values and evaluates its value, first or
 * second derivative at a real position split into index and fraction.
 */
package spade.vis.conn_vis.geom;

import eltator.spline.Spline;

public class TrackSpline {
	private final Spline baseSpline;
	private final int maxRange;
	
	public TrackSpline(double[] yValues) {
		maxRange = yValues.length;
		baseSpline = new Spline(yValues);
	}
	public int maxRange() {
		return maxRange;
	}
	public double f(double atX) {
		// Accepts only positions above zero and up to the control-value count; anything else
		// throws.
		if (atX <= 0 || atX > maxRange)
			throw new IllegalArgumentException("X value out of range: " + atX);
		int ctrlPtIdx = (int)atX;
		// Example: atX 2.25 gives index 2 and fraction 0.25.
		double r = atX-Math.floor(atX);
		return baseSpline.fn(ctrlPtIdx, r);
	}
	public double fdiff1(double atX) {
		if (atX <= 0 || atX > maxRange)
			throw new IllegalArgumentException("X value out of range: " + atX);
		int ctrlPtIdx = (int)atX;
		double r = atX-Math.floor(atX);
		return baseSpline.fdiffn(ctrlPtIdx, r);
	}
	public double fdiff2(double atX) {
		if (atX <= 0 || atX > maxRange)
			throw new IllegalArgumentException("X value out of range: " + atX);
		int ctrlPtIdx = (int)atX;
		double r = atX-Math.floor(atX);
		return baseSpline.fdiff2n(ctrlPtIdx, r);
	}
}
