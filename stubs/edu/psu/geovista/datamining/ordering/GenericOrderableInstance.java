// Stand-in for edu.psu.geovista.datamining.ordering.GenericOrderableInstance of the outside GeoVista
// data-mining library (served by no registry).
package edu.psu.geovista.datamining.ordering;

public interface GenericOrderableInstance {
	int getId();

	int getSize();

	double getEncoding();

	void setEncoding(double e);

	Object getInfoObject();

	void setInfoObject(Object o);

	int getOrdering();

	void setOrdering(int o);
}
