// Stand-in for edu.psu.geovista.datamining.data.HD.BasicInstance of the outside GeoVista data-mining
// library (served by no registry): one unit with normalized and original values per dimension.
package edu.psu.geovista.datamining.data.HD;

public class BasicInstance implements BasicInstanceInterface {
	private final int id;
	private final float[] values, origValues, rateDenominator;
	private final boolean[] isRate;

	/**
	 * The arrays are copied, since callers reuse one flag and denominator array for all instances.
	 * @param lastIndex the index of the last instance of the set (not needed here)
	 */
	public BasicInstance(int lastIndex, int id, float[] values, float[] origValues, boolean[] isRate, float[] rateDenominator) {
		this.id = id;
		this.values = values.clone();
		this.origValues = origValues.clone();
		this.isRate = isRate.clone();
		this.rateDenominator = rateDenominator.clone();
	}

	public int getId() {
		return id;
	}

	public float getElement(int dim) {
		return values[dim];
	}

	public int getNumOfDimensions() {
		return values.length;
	}

	public double getOriginalElementValue(int dim) {
		return origValues[dim];
	}

	public float getWeight(int dim) {
		return isRate[dim] ? rateDenominator[dim] : 1f;
	}

	public boolean isRate(int dim) {
		return isRate[dim];
	}
}
