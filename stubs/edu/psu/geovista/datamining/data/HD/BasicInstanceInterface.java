// Stand-in for edu.psu.geovista.datamining.data.HD.BasicInstanceInterface of the outside GeoVista
// data-mining library (served by no registry).
package edu.psu.geovista.datamining.data.HD;

public interface BasicInstanceInterface {
	/** Value used for clustering (normalized). */
	float getElement(int dim);

	double getOriginalElementValue(int dim);

	/** Rate denominator of a rate dimension, 1 for any other dimension. */
	float getWeight(int dim);

	int getNumOfDimensions();
}
