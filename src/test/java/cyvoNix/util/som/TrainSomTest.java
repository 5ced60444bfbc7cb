/*
 * Trains small self-organizing maps, using either calculateT or calculateJ, on three
 * well-separated clusters. It checks that training cuts the mean quantization error and that no
 * two clusters share a winner cell. It also checks best-matching-unit selection and U-matrix
 * values on hand-made maps.
 */
package cyvoNix.util.som;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvoNix.SomTestFiles;
import cyvoNix.DataModel.FV2Data;
import cyvoNix.som.Som;
import cyvoNix.som.SomParameterSet;
import fv2.model.DataModel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

class TrainSomTest {

	private static Som train(DataModel dm, boolean sompak, int iterations) {
		// The main test expects this set to give 6 prototypes of 3 values each.
		SomParameterSet sps = new SomParameterSet(3, 2, 3, iterations, 0, 3.0, 2, 0.03);
		// Integer half of the iterations, so 3000 gives 1500, 10 gives 5 and 0 gives 0.
		sps.setInitialPhase(iterations / 2, 2, 0.05);
		TrainSom ts = new TrainSom(dm, new ArrayList<SomParameterSet>(Arrays.asList(sps)));
		// The flag chooses the training path, and both paths must pass the same assertions.
		if (sompak)
			ts.calculateT();
		else
			ts.calculateJ();
		// Only one parameter set is passed in, so its single result is at index 0.
		return ts.getResults().get(0);
	}

	/**
	 * Gives the mean, over all objects, of the distance to the nearest prototype; an empty model
	 * gives 0.0/0, which is NaN.
	 */
	private static double quantizationError(Som som, DataModel dm) {
		double sum = 0;
		for (String key : dm.getKeylist()) {
			double best = Double.MAX_VALUE;
			for (double[] w : som.getSomData2()) {
				// Only the first three features are read, which matches the prototype length
				// asserted below.
				double[] v = new double[3];
				for (int k = 0; k < 3; k++)
					v[k] = dm.get(key).getFeatures().get(k);
				// Order 2 makes the Minkowski distance Euclidean.
				best = Math.min(best, MinkowskiDistance.getMinkowskiDistance(v, w, 2));
			}
			sum += best;
		}
		return sum / dm.getElementCount();
	}

	@ParameterizedTest
	@ValueSource(booleans = { true, false })
	void trainingOnThreeClustersLowersTheErrorAndPutsClustersInOwnCells(boolean sompak) throws Exception {
		Path dir = SomTestFiles.workDir();
		FV2Data fd = new FV2Data(SomTestFiles.fv2(dir, "clusters"), "t");
		fd.load();
		DataModel dm = fd.dm;

		// Zero iterations returns the untrained starting map, which serves as the baseline.
		double untrained = quantizationError(train(dm, sompak, 0), dm);
		Som som = train(dm, sompak, 3000);
		assertEquals(6, som.getSomData2().length);
		double trained = quantizationError(som, dm);
		// Both bounds must hold; for example, an untrained error of 4.5 still requires a trained
		// error below 1.0, because 4.5 / 3 = 1.5.
		assertTrue(trained < 1.0 && trained < untrained / 3, untrained + " -> " + trained);

		// The mapping adds a WinnerNeuron classification to every object; the training call at the
		// end relies on it also adding DistanceToWinner.
		new MapInput(som, dm, dm.getFeaturenames()).calculate();
		int wn = dm.getClassificationNames().indexOf("WinnerNeuron");
		ArrayList<Set<String>> cells = new ArrayList<Set<String>>();
		for (int c = 0; c < 3; c++)
			cells.add(new HashSet<String>());
		for (int id : dm.getObjectIDs(false))
			cells.get(SomTestFiles.cluster(id)).add(dm.get(1L, id).getCharacteristicOfClassification(wn));
		for (int a = 0; a < 3; a++)
			for (int b = a + 1; b < 3; b++) {
				// retainAll is applied to a copy so that the per-cluster sets stay intact for the
				// later pairs.
				Set<String> both = new HashSet<String>(cells.get(a));
				both.retainAll(cells.get(b));
				assertTrue(both.isEmpty(), "clusters " + a + " and " + b + " share cells " + both);
			}
		// a further training leaves out the DistanceToWinner that the mapping added
		assertEquals(3, train(dm, sompak, 10).getSomData2()[0].length);
	}

	@Test
	void bestMatchingUnitIsTheObjectClosestToItsPrototype() {
		// Objects 3, 4 and 6 win neuron 0 at distances 0.5, 0.1 and 0.7, and object 5 wins neuron
		// 2 at distance 0.0.
		DataModel dm = new DataModel(new Vector<String>(Arrays.asList("WinnerNeuron")), new Vector<String>(Arrays.asList("DistanceToWinner")));
		int[][] rows = { { 3, 0 }, { 4, 0 }, { 5, 2 }, { 6, 0 } };
		double[] dist = { 0.5, 0.1, 0.0, 0.7 };
		for (int i = 0; i < rows.length; i++)
			dm.add(1L, rows[i][0], new Vector<String>(Arrays.asList(String.valueOf(rows[i][1]))),
					new ArrayList<Double>(Arrays.asList(dist[i])));
		Som som = new Som(new SomParameterSet(2, 2, 1, 0, 0, 0, 0, 0));
		BestMatchingUnit bmu = new BestMatchingUnit(som, dm);
		bmu.calculate();
		// Neuron 0 takes object 4, the closest at 0.1; neuron 2 takes object 5; neurons 1 and 3
		// have no objects and give -1.
		assertArrayEquals(new int[] { 4, -1, 5, -1 }, bmu.getBestMatchingUnit());
	}

	@Test
	void uMatrixIsTheMeanDistanceToTheGridNeighbours() {
		Som som = new Som(new SomParameterSet(3, 2, 1, 0, 0, 0, 0, 0));
		// Rows run x-first along each grid row, so both grid rows hold 0, 1, 5, which is
		// consistent with the distances listed below.
		som.setSomData(new double[][] { { 0 }, { 1 }, { 5 }, { 0 }, { 1 }, { 5 } });
		double[][] u = new UMatrix().calculateUMatrix(som, new double[] { 1 });
		// (0,0): distances 1, 0, 1; (1,1): 1, 0, 4, 1, 4; (2,0): 4, 4, 0
		assertEquals(2.0 / 3, u[0][0], 1e-9);
		assertEquals((1 + 4 + 1 + 0 + 4) / 5.0, u[1][1], 1e-9);
		// The mean of 4, 4 and 0 is 8/3.
		assertEquals(8.0 / 3, u[2][0], 1e-9);
		assertFalse(Double.isNaN(u[2][1]));
	}
}
