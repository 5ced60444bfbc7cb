/*
 * Reads one numeric attribute for every data item, replaces NaN with 0, and turns the values into
 * scores by one of four compute methods. The scores are stored with their minimum and maximum, and
 * the getters then read the last computed scores by item index. Each compute call replaces the
 * previous scores completely.
 */
package spade.vis.conn_vis.math;

import java.util.Arrays;
import java.util.List;

import spade.vis.database.AttributeDataPortion;

/**
 * Turns the values of one numeric attribute into scores, one per data item (in the order of the
 * items in the table). Missing values count as 0.
 */
public class Transformer {
	private double[] scores = new double[0];
	private double min = 0, max = 0;

	/**
	 * Scores are the attribute values themselves.
	 */
	public void computeValueScores(AttributeDataPortion data, String attrId) {
		setScores(values(data, attrId));
	}

	/**
	 * Scores are log(1+v); negative values count as 0.
	 */
	public void computeLogScores(AttributeDataPortion data, String attrId) {
		double[] v = values(data, attrId);
		for (int i = 0; i < v.length; i++)
			v[i] = Math.log1p(Math.max(0, v[i]));
		setScores(v);
	}

	/**
	 * Scores are (v-mean)/standard deviation; all 0 if the values do not vary.
	 */
	public void computeZScores(AttributeDataPortion data, String attrId) {
		double[] v = values(data, attrId);
		double mean = 0, var = 0;
		for (double x : v)
			mean += x / v.length;
		for (double x : v)
			var += (x - mean) * (x - mean) / v.length;
		double sd = Math.sqrt(var);
		for (int i = 0; i < v.length; i++)
			v[i] = sd > 0 ? (v[i] - mean) / sd : 0;
		setScores(v);
	}

	/**
	 * Scores are ranks by value, as (rank+1)/count in (0,1]. With a non-empty selIds only these
	 * items are ranked (among themselves) and all others get 0.
	 */
	public void computeOrderedScores(AttributeDataPortion data, String attrId, List<Integer> selIds) {
		double[] v = values(data, attrId);
		Integer[] items;
		if (selIds == null || selIds.isEmpty()) {
			items = new Integer[v.length];
			for (int i = 0; i < v.length; i++)
				items[i] = i;
		} else
			items = selIds.toArray(new Integer[0]);
		// The object sort is stable, so equal values keep their index order and still get
		// different ranks. For example, v={5,1,3} sorts to items {1,2,0}, giving scores 1/3, 2/3
		// and 1 to items 1, 2 and 0.
		Arrays.sort(items, (a, b) -> Double.compare(v[a], v[b]));
		double[] s = new double[v.length];
		for (int r = 0; r < items.length; r++)
			s[items[r]] = (r + 1.0) / items.length;
		setScores(s);
	}

	public double getScore(int objIndex) {
		return scores[objIndex];
	}

	/**
	 * The score scaled to [0,1] between the smallest and the largest score; 0 if all are equal.
	 */
	public double getNormalizedScore(int objIndex) {
		return max > min ? (scores[objIndex] - min) / (max - min) : 0;
	}

	public int size() {
		return scores.length;
	}

	public float getMaxValue() {
		return (float) max;
	}

	private static double[] values(AttributeDataPortion data, String attrId) {
		double[] v = new double[data.getDataItemCount()];
		for (int i = 0; i < v.length; i++) {
			double x = data.getDataItem(i).getNumericAttrValue(attrId);
			v[i] = Double.isNaN(x) ? 0 : x;
		}
		return v;
	}

	private void setScores(double[] s) {
		scores = s;
		// Empty scores leave min and max at 0, so getMaxValue returns 0.
		min = s.length > 0 ? Double.POSITIVE_INFINITY : 0;
		max = s.length > 0 ? Double.NEGATIVE_INFINITY : 0;
		for (double x : s) {
			min = Math.min(min, x);
			max = Math.max(max, x);
		}
	}
}
