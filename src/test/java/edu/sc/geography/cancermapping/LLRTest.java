/*
 * Checks the Poisson log-likelihood ratios, then two regionalisations that split small grids into
 * two regions. The regions must follow the high-rate units: once with an LLR measure and the test
 * partitioner, once with the LLR regionalisation and a sum-of-squares measure. Contiguity is given
 * as symmetric Hashtables of neighbour index to weight 1.
 */
package edu.sc.geography.cancermapping;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.psu.geovista.datamining.data.HD.BasicCell;
import edu.psu.geovista.datamining.data.HD.BasicInstance;
import edu.sc.geography.datamining.regionization.WARDRegionalization;
import edu.sc.geography.datamining.regionization.art.TreePartitionFTArt;
import edu.sc.geography.datamining.regionization.mv.MeasureMV;
import edu.sc.geography.datamining.regionization.mv.MeasureMV_SSD;
import edu.sc.geography.datamining.util.SystemOutputNonstatic;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class LLRTest {

	@Test
	void poissonLikelihoodRatios() {
		likelihoodRate llr = new likelihoodRate();
		// 10 of 20 cases in 100 of 400 people: expected 5, 10 ln(10/5) + 10 ln(10/15)
		assertEquals(2.8768207, llr.cal_poisson_likelihood_ratio(10, 20, 100, 400), 1e-6);
		// The low-side ratio is 0 when the observed count, 10, is above the expected 5.
		assertEquals(0, llr.cal_low_poisson_likelihood_ratio(10, 20, 100, 400));
		// 1 case where 5 are expected: ln(1/5) + 19 ln(19/15)
		assertEquals(2.8819489, llr.cal_low_poisson_likelihood_ratio(1, 20, 100, 400), 1e-6);
		// Region 2 has 10 cases where 20 × 300 / 400 = 15 are expected, which is below, so its
		// high-side ratio is 0.
		assertArrayEquals(new double[] { 2.8768207, 0 },
				llr.per_region_high_likelihood_ration(new double[][] { { 10, 100 }, { 10, 300 } }, 20, 400), 1e-6);
		// The totals 20 and 400 are passed to the constructor here, and the result matches the
		// four-argument call.
		assertEquals(2.8768207, new likelihoodRate(20, 400).cal_poisson_likelihood_ratio(10.0, 100.0, true), 1e-6);
	}

	/** 2 x 3 grid, units 0 1 2 over 3 4 5; the right column has more cases. */
	@Test
	void llrMeasureCutsOffTheHighColumn() {
		// Units 2 and 5 form the right column with 30 and 28 cases; the others have 5 or 6.
		double[] cases = { 5, 5, 30, 5, 6, 28 }, pop = { 1000, 1000, 1000, 1000, 1000, 1000 };
		Hashtable[] ctg = new Hashtable[6];
		for (int i = 0; i < 6; i++) ctg[i] = new Hashtable<Integer, Float>();
		int[][] pairs = { { 0, 1 }, { 1, 2 }, { 3, 4 }, { 4, 5 }, { 0, 3 }, { 1, 4 }, { 2, 5 } };
		for (int[] p : pairs) {
			ctg[p[0]].put(p[1], 1f);
			ctg[p[1]].put(p[0], 1f);
		}
		BasicCell[] cells = new BasicCell[6];
		double[][] data = new double[6][1];
		for (int i = 0; i < 6; i++) {
			float rate = (float) (cases[i] / pop[i]);
			cells[i] = new BasicCell(i, new int[] { 0 }, null, true);
			cells[i].addInstance(new BasicInstance(5, i, new float[] { rate }, new float[] { rate }, new boolean[] { true },
					new float[] { (float) pop[i] }), false);
			// The LLR measure gets case counts here; the second test passes rates.
			data[i][0] = cases[i];
		}
		MeasureMV m = new MeasureMV_LLR();
		m.setData(data, null, new double[][] { pop });
		m.setHighLowLLR(0);
		m.setMaxSize(50);
		int[][] r = new TreePartitionFTArtHutest(cells, null, ctg, new WARDRegionalization(), m, pop, 0, 2, false, 0, true,
				new SystemOutputNonstatic(), true).getResult();
		// Column 1 of each result row is compared as the region: only units 2 and 5 may share unit
		// 2's region.
		for (int u = 0; u < 6; u++) assertEquals(u == 2 || u == 5, r[u][1] == r[2][1], "unit " + u);
	}

	/** 2 x 2 grid, units 0 1 over 2 3; the top row has high rates. */
	@Test
	void llrRegionalizationJoinsTheHighRow() {
		double[] cases = { 30, 28, 5, 6 }, pop = { 1000, 1000, 1000, 1000 };
		Hashtable[] ctg = new Hashtable[4];
		for (int i = 0; i < 4; i++) ctg[i] = new Hashtable<Integer, Float>();
		int[][] pairs = { { 0, 1 }, { 2, 3 }, { 0, 2 }, { 1, 3 } };
		for (int[] p : pairs) {
			ctg[p[0]].put(p[1], 1f);
			ctg[p[1]].put(p[0], 1f);
		}
		BasicCell[] cells = new BasicCell[4];
		double[][] data = new double[4][1];
		for (int i = 0; i < 4; i++) {
			float rate = (float) (cases[i] / pop[i]);
			cells[i] = new BasicCell(i, new int[] { 0 }, null, true);
			cells[i].addInstance(new BasicInstance(3, i, new float[] { rate }, new float[] { rate }, new boolean[] { true },
					new float[] { (float) pop[i] }), false);
			// Rates, not counts, go to the sum-of-squares measure.
			data[i][0] = rate;
		}
		LLRRegionalization reg = new LLRRegionalization();
		reg.setHighLow(true);
		reg.setArea(new double[4]);
		reg.setPerimeter(new double[4]);
		MeasureMV m = new MeasureMV_SSD();
		m.setData(data, null, new double[][] { pop });
		int[][] r = new TreePartitionFTArt(cells, null, ctg, reg, m, pop, 0, 2, false, 0, true, new SystemOutputNonstatic())
				.getResult();
		assertEquals(r[0][1], r[1][1]);
		assertEquals(r[2][1], r[3][1]);
		// The two regions have labels one apart.
		assertEquals(1, Math.abs(r[0][1] - r[2][1]));
	}
}
