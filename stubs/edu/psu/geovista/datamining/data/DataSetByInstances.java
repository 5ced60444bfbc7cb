// Stand-in for edu.psu.geovista.datamining.data.DataSetByInstances of the outside GeoVista data-mining
// library (served by no registry): a table of instances with attribute names.
package edu.psu.geovista.datamining.data;

public class DataSetByInstances {
	private final String[] attNames;
	private final InstanceData[] instances;

	public DataSetByInstances(String[] attNames, InstanceData[] instances) {
		this.attNames = attNames;
		this.instances = instances;
	}

	public String[] getAttNames() {
		return attNames;
	}

	public int getDimSize() {
		return attNames.length;
	}

	public int getInstSize() {
		return instances.length;
	}

	public InstanceData getInstance(int i) {
		return instances[i];
	}

	public InstanceData[] getInstances() {
		return instances;
	}

	/**
	 * Turns v into z-scores in place, leaving NaN entries as they are.
	 * @return {mean, stddev}, or null when all values are equal
	 */
	public double[] normalizingData(double[] v) {
		double sum = 0, sq = 0, min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		int n = 0;
		for (double x : v) {
			if (Double.isNaN(x)) continue;
			sum += x;
			sq += x * x;
			min = Math.min(min, x);
			max = Math.max(max, x);
			n++;
		}
		if (n == 0 || min == max) return null;
		double mean = sum / n, dev = Math.sqrt(Math.max(sq / n - mean * mean, 0));
		for (int i = 0; i < v.length; i++) v[i] = (v[i] - mean) / dev;
		return new double[] { mean, dev };
	}
}
