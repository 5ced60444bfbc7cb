// Stand-in for edu.psu.geovista.datamining.ordering.GenericOrderableInstanceInfo of the outside GeoVista
// data-mining library (served by no registry): links an instance to its leaf chain.
package edu.psu.geovista.datamining.ordering;

public class GenericOrderableInstanceInfo {
	public GenericChain chain;

	public GenericOrderableInstanceInfo(GenericOrderableInstance inst) {
	}
}
