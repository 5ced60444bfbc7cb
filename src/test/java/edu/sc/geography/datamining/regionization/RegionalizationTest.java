/*
 * Tests the regionalization methods on a six-unit 2 x 3 grid through TreePartitionFTArt. grid
 * builds the contiguity tables and partition turns the unit values into cells, an SSD measure and
 * unit populations, then returns labels indexed as [unit][level]. Each test reads those labels to
 * check the splits, the minimum-population rule and the label numbering. The last test covers
 * reading contiguity from a file with RegUtil.readCCMatrix.
 */
package edu.sc.geography.datamining.regionization;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.psu.geovista.datamining.data.HD.BasicCell;
import edu.psu.geovista.datamining.data.HD.BasicInstance;
import edu.sc.geography.datamining.regionization.art.TreePartitionFTArt;
import edu.sc.geography.datamining.regionization.mv.MeasureMV;
import edu.sc.geography.datamining.regionization.mv.MeasureMV_SSD;
import edu.sc.geography.datamining.util.SystemOutputNonstatic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A 2 x 3 grid, units 0 1 2 over 3 4 5; units 2 and 5 (the right column) have high values.
 */
class RegionalizationTest {
	static final double[] VALUES = { 1, 1.1, 5, 0.9, 1.2, 5.1 };

	/**
	 * Builds symmetric contiguity with weight 1 over the seven rook edges of the grid, listing
	 * each pair in both directions.
	 */
	static Hashtable[] grid() {
		Hashtable[] ctg = new Hashtable[6];
		for (int i = 0; i < 6; i++) ctg[i] = new Hashtable<Integer, Float>();
		int[][] pairs = { { 0, 1 }, { 1, 2 }, { 3, 4 }, { 4, 5 }, { 0, 3 }, { 1, 4 }, { 2, 5 } };
		for (int[] p : pairs) {
			ctg[p[0]].put(p[1], 1f);
			ctg[p[1]].put(p[0], 1f);
		}
		return ctg;
	}

	/**
	 * Each unit becomes a cell holding one instance of its value, and the same value also goes
	 * into the measure's data matrix. Every population is 1, so minPop counts units. The result is
	 * indexed [unit][level].
	 */
	static int[][] partition(Regionalization reg, Hashtable[] ctg, float minPop, int maxRegions) {
		BasicCell[] cells = new BasicCell[6];
		double[][] data = new double[6][1];
		for (int i = 0; i < 6; i++) {
			float v = (float) VALUES[i];
			cells[i] = new BasicCell(i, new int[] { 0 }, null, true);
			cells[i].addInstance(new BasicInstance(5, i, new float[] { v }, new float[] { v }, new boolean[1], new float[1]), false);
			data[i][0] = v;
		}
		MeasureMV m = new MeasureMV_SSD();
		m.setData(data, null, new double[1][]);
		double[] pop = new double[6];
		Arrays.fill(pop, 1);
		return new TreePartitionFTArt(cells, null, ctg, reg, m, pop, minPop, maxRegions, false, 0, true,
				new SystemOutputNonstatic()).getResult();
	}

	@Test
	void everyMethodSplitsOffTheHighColumn() {
		Regionalization[] methods = { new WARDRegionalization(), new ALKDynamicRegionalization(),
				new CLKDynamicRegionalization(), new MSTDynamicRegionalization(), new MSTStaticRegionalization() };
		for (Regionalization reg : methods) {
			int[][] r = partition(reg, grid(), 0, 2);
			assertEquals(2, r[0].length, reg.toString());
			// Region labels are not fixed, so the label of unit 2 at level 1 is taken as the high
			// region's label.
			int high = r[2][1];
			for (int u = 0; u < 6; u++) {
				// Level 0 always puts every unit in region 0.
				assertEquals(0, r[u][0]);
				assertEquals(u == 2 || u == 5, r[u][1] == high, reg + " unit " + u);
			}
		}
	}

	@Test
	void minimumPopulationAndLevels() {
		// each region needs 3 units: the high column alone may not be cut off
		int[][] r = partition(new WARDRegionalization(), grid(), 3, 2);
		int inRegion0 = 0;
		// With six units of population 1 and a minimum of 3, the only allowed split at level 1 is
		// 3 and 3.
		for (int u = 0; u < 6; u++) inRegion0 += r[u][1] == 0 ? 1 : 0;
		assertEquals(3, inRegion0);
		// no minimum: one more region a level, labelled 0..level
		r = partition(new ALKDynamicRegionalization(), grid(), 0, 4);
		assertEquals(4, r[0].length);
		for (int l = 0; l < 4; l++) {
			// Level l must use every label from 0 to l, for example labels 0, 1 and 2 at level 2.
			boolean[] used = new boolean[l + 1];
			for (int u = 0; u < 6; u++) used[r[u][l]] = true;
			for (boolean b : used) assertTrue(b);
		}
	}

	@Test
	void unconnectedContiguityIsRefused() {
		Hashtable[] ctg = grid();
		for (int i = 0; i < 6; i++) {
			// Removing each unit's vertical neighbour, in both directions, leaves the two rows
			// unconnected.
			ctg[i].remove(i < 3 ? i + 3 : i - 3);
		}
		assertThrows(IllegalArgumentException.class, () -> partition(new CLKDynamicRegionalization(), ctg, 0, 2));
	}

	@Test
	void contiguityFile(@TempDir Path dir) throws Exception {
		HashMap<String, Integer> ids = new HashMap<String, Integer>();
		ids.put("a", 0);
		ids.put("b", 1);
		ids.put("c", 2);
		Path f = dir.resolve("x.ctg");
		// The first line is a header. "a,b" has no length and gets weight 1, and the spaces in "b
		// , c" are trimmed.
		Files.write(f, Arrays.asList("id,nid,length", "a,b", "b , c,2.5"));
		Hashtable[] ctg = new Hashtable[3];
		RegUtil.readCCMatrix(ctg, f.toString(), ids);
		// The entry stored under b for a shows that each pair is entered in both directions.
		assertEquals(1f, ctg[1].get(0));
		assertEquals(2.5f, ctg[2].get(1));
		// The neighbours of b are exactly a and c.
		assertArrayEquals(new Object[] { 0, 2 }, ctg[1].keySet().stream().sorted().toArray());
		// The id z is not in the map, so reading this file must throw.
		Files.write(f, Arrays.asList("a,b", "a,z"));
		assertThrows(Exception.class, () -> RegUtil.readCCMatrix(ctg, f.toString(), ids));
	}
}
