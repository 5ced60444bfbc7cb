// Stand-in for edu.psu.geovista.datamining.SOM.DataEntries of the outside GeoVista data-mining library
// (served by no registry): the vectors handed to a SOM.
package edu.psu.geovista.datamining.SOM;

import jh9gpz.ai.neural.som_lvq.MtEntries;

public class DataEntries extends MtEntries {
	public void setVectors(float[][] vectors) {
		this.vectors = vectors;
	}
}
