// Stand-in for edu.psu.geovista.datamining.data.InstanceData of the outside GeoVista data-mining library
// (served by no registry): one row of a data set; attribute index = CSV column (column 0 is the ID).
package edu.psu.geovista.datamining.data;

public class InstanceData {
	private final int id;
	private final double[] values;

	public InstanceData(int id, double[] values) {
		this.id = id;
		this.values = values;
	}

	public int getId() {
		return id;
	}

	public double getOriginalElementValue(int attr) {
		return values[attr];
	}

	public double getElement(int attr) {
		return values[attr];
	}
}
