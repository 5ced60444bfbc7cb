// Stand-in for edu.psu.geovista.datamining.data.HD.BasicCell of the outside GeoVista data-mining library
// (served by no registry): a cell holding instances, orderable by the clustering code.
package edu.psu.geovista.datamining.data.HD;

import java.util.ArrayList;
import java.util.List;

import edu.psu.geovista.datamining.ordering.GenericOrderableInstance;

public class BasicCell implements GenericOrderableInstance {
	private final int id;
	private final List<BasicInstanceInterface> instances = new ArrayList<BasicInstanceInterface>();
	private Object info;
	private int ordering;
	private double encoding;

	/** dims, the third argument and the flag are not needed here. */
	public BasicCell(int id, int[] dims, Object unused, boolean flag) {
		this.id = id;
	}

	public void addInstance(BasicInstance inst, boolean flag) {
		instances.add(inst);
	}

	public BasicInstanceInterface[] getInstances() {
		return instances.toArray(new BasicInstanceInterface[instances.size()]);
	}

	public int getId() {
		return id;
	}

	public int getSize() {
		return instances.size();
	}

	public double getEncoding() {
		return encoding;
	}

	public void setEncoding(double e) {
		encoding = e;
	}

	public Object getInfoObject() {
		return info;
	}

	public void setInfoObject(Object o) {
		info = o;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int o) {
		ordering = o;
	}
}
