// Stand-in for edu.psu.geovista.datamining.ordering.GenericEdge of the outside GeoVista data-mining
// library (served by no registry).
package edu.psu.geovista.datamining.ordering;

public interface GenericEdge {
	GenericOrderableInstance getOrg();

	GenericOrderableInstance getDest();

	double getLength();

	double getDistanceBetweenTwoInstances(GenericOrderableInstance a, GenericOrderableInstance b);
}
