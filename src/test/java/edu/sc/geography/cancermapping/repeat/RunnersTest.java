package edu.sc.geography.cancermapping.repeat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.sc.geography.cancermapping.GridData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each runner's main in a working directory of its own, on a 2 x 3 grid of unit squares whose right
 * column (units 2 and 5) has more cases. The programs' C:/... paths are relative paths there.
 */
class RunnersTest {
	static final GridData GRID = new GridData(2, 3);

	/** values after the ID: pop at the given position, cases in all later columns (columns > 0) */
	static double[][] table(int columns, int popAt, double pop) {
		double[][] t = new double[GRID.n][columns];
		for (int i = 0; i < GRID.n; i++)
			for (int c = 0; c < columns; c++)
				t[i][c] = c == popAt ? pop : c < popAt ? i : 3 + (i % 3 == 2 ? 12 : 0) + (i + c) % 4;
		return t;
	}

	@Test
	void repeatCancerRedcapWritesRegionsPerModeAndCancer(@TempDir Path dir) throws Exception {
		// columns: ID, 1 (unused), 2 population, 3..12 cancers
		GRID.csv(dir.resolve("C:/_DATA/CancerData/test/Mar21/cancer1000_15.csv"), table(12, 1, 5000));
		GRID.ctg(dir.resolve("C:/_DATA/CancerData/test/Jan15/TP1000_1m_1000cancer.shp.ctg"));
		GridData.runMain(RepeatCancerREDCAP.class, dir);
		Path out = dir.resolve("C:/_DATA/CancerData/test/Mar21/15");
		for (String mode : new String[] { "SO", "SS", "OO" })
			for (int k = 1; k <= 10; k++) assertTrue(Files.exists(out.resolve(mode + "_CLK_10000_cancer" + k + ".csv")));
		List<String> lines = Files.readAllLines(out.resolve("OO_CLK_10000_cancer1.csv"));
		assertTrue(lines.get(0).startsWith("ObjectID,SmoothedRate,regions1,regions2"));
		assertEquals(7, lines.size());
		// minimum population 10000: every region of the last level holds at least two units of 5000
		Map<String, Integer> size = new HashMap<String, Integer>();
		for (String l : lines.subList(1, 7)) size.merge(l.substring(l.lastIndexOf(',') + 1), 1, Integer::sum);
		for (int s : size.values()) assertTrue(s >= 2, size.toString());
	}

	@Test
	void repeatCancerRedcapGoesOnPastCasesWithoutPopulation(@TempDir Path dir) throws Exception {
		// unit 0 has no population; it has cases in the first cancer column (3) alone
		double[][] t = table(12, 1, 5000);
		t[0][1] = 0;
		for (int c = 3; c < 12; c++) t[0][c] = 0;
		GRID.csv(dir.resolve("C:/_DATA/CancerData/test/Mar21/cancer1000_15.csv"), t);
		GRID.ctg(dir.resolve("C:/_DATA/CancerData/test/Jan15/TP1000_1m_1000cancer.shp.ctg"));
		GridData.runMain(RepeatCancerREDCAP.class, dir);
		Path out = dir.resolve("C:/_DATA/CancerData/test/Mar21/15");
		assertFalse(Files.exists(out.resolve("SO_CLK_10000_cancer1.csv")));
		assertEquals(7, Files.readAllLines(out.resolve("OO_CLK_10000_cancer10.csv")).size());
	}

	@Test
	void copy2RepeatCancerRedcapGoesOnPastCasesWithoutPopulation(@TempDir Path dir) throws Exception {
		// columns: ID, 1 population, 2..1001 cancers; unit 0 has no population and cases in column 2 alone
		double[][] t = table(1001, 0, 5000);
		t[0][0] = 0;
		for (int c = 2; c < 1001; c++) t[0][c] = 0;
		GRID.csv(dir.resolve("C:/_DATA/CancerData/test/Mar21/cancer1000_1.5.csv"), t);
		GRID.ctg(dir.resolve("C:/_DATA/CancerData/test/Jan15/TP1000_1m_1000cancer.shp.ctg"));
		GridData.runMain(Copy2RepeatCancerREDCAP.class, dir);
		Path out = dir.resolve("C:/_DATA/CancerData/test/Mar21/15");
		assertFalse(Files.exists(out.resolve("OO_WARD_8000_cancer1.csv")));
		assertEquals(7, Files.readAllLines(out.resolve("OO_WARD_10000_cancer1000.csv")).size());
	}

	@Test
	void repeatRedcapSpatialSyntheticdataWritesPValues(@TempDir Path dir) throws Exception {
		// columns: ID, 1 population, 2..1001 cancers
		GRID.csv(dir.resolve("C:/_DATA/CancerData/test/Jan15/TP1000_1m_16_04.csv"), table(1001, 0, 5000));
		GRID.shapefile(dir.resolve("C:/_DATA/CancerData/test/Jan15/TP1000_1m_16_04.shp"));
		GRID.ctg(dir.resolve("C:/Documents and Settings/user1/My Documents/test/TP1000_1m_reduced_contiguity.ctg"));
		GridData.runMain(repeatRedcapSpatialSyntheticdata.class, dir);
		Path out = dir.resolve("C:/_DATA/CancerData/test/Jun08/spatialREDCAP/10000/kernel/ALK");
		assertTrue(Files.exists(out.resolve("LLR_SO861.csv")));
		List<String> lines = Files.readAllLines(out.resolve("LLR_SO999.csv"));
		assertEquals("RegionID,High,Low", lines.get(0));
		assertEquals(7, lines.size());
		for (String l : lines.subList(1, 7)) {
			double p = Double.parseDouble(l.split(",")[1]);
			assertTrue(p >= 0.01 && p <= 1, l);
		}
	}

	@Test
	void repeatRedcapSpatialSyntheticdataGoesOnPastEqualRates(@TempDir Path dir) throws Exception {
		// the batch's first cancer column, 1001, has 3 cases in every unit, so all its rates are equal
		double[][] t = table(1001, 0, 5000);
		for (double[] r : t) r[1000] = 3;
		GRID.csv(dir.resolve("C:/_DATA/CancerData/test/Jan15/TP1000_1m_16_04.csv"), t);
		GRID.shapefile(dir.resolve("C:/_DATA/CancerData/test/Jan15/TP1000_1m_16_04.shp"));
		GRID.ctg(dir.resolve("C:/Documents and Settings/user1/My Documents/test/TP1000_1m_reduced_contiguity.ctg"));
		GridData.runMain(repeatRedcapSpatialSyntheticdata.class, dir);
		Path out = dir.resolve("C:/_DATA/CancerData/test/Jun08/spatialREDCAP/10000/kernel/ALK");
		assertEquals(7, Files.readAllLines(out.resolve("LLR_SO999.csv")).size());
		assertTrue(Files.exists(out.resolve("LLR_SO861.csv")));
	}

	@Test
	void repeatRedcapSpatialWritesRegionsAndPValues(@TempDir Path dir) throws Exception {
		Path data = dir.resolve("C:/_DATA/CancerData/SatScan");
		GRID.csv(data.resolve("mult6000/three16_format.csv"), table(1001, 0, 100));
		GRID.shapefile(data.resolve("NortheeaternUS.shp"));
		GRID.ctg(data.resolve("NortheeaternUS_re_contiguity.ctg"));
		GridData.runMain(repeatRedcapSpatial.class, dir);
		Path out = data.resolve("mult6000/redcap/three16/WARD/EBS/constraint");
		List<String> regions = Files.readAllLines(out.resolve("_WARD_SO999.csv"));
		// a total population of 600 cannot give two regions of 300000
		assertEquals("ObjectID,regions1", regions.get(0));
		assertEquals("U5,0", regions.get(6));
		assertTrue(Files.exists(out.resolve("_WARD_SO848_pvalue.csv")));
	}

	@Test
	void missingInputWritesNothing(@TempDir Path dir) throws Exception {
		GridData.runMain(RepeatCancerREDCAP.class, dir);
		assertFalse(Files.exists(dir.resolve("C:/_DATA/CancerData/test/Mar21/15")));
	}
}
