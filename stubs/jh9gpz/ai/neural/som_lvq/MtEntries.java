// Stand-in for jh9gpz.ai.neural.som_lvq.MtEntries of the outside GeoVista SOM library (served by no registry):
// the supertype of DataEntries, holding the training vectors.
package jh9gpz.ai.neural.som_lvq;

public class MtEntries {
	protected float[][] vectors;
}
