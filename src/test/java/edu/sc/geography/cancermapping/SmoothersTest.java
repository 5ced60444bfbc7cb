/*
 * Checks the rate smoothers on three units in a row with unit centroids. The kernel smoother and
 * empirical Bayes are run with their panels' settings. The tests also cover empirical Bayes
 * shrinkage toward the local mean, contiguity rings that reach every unit, neighbourhoods built by
 * minimum population, and the Swing smoother from CSV input to smoothed cells.
 */
package edu.sc.geography.cancermapping;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import edu.psu.geovista.datamining.data.DataSetByInstances;
import edu.psu.geovista.datamining.data.ReadCSVFile;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Three units in a row, 0 - 1 - 2, one unit apart. */
class SmoothersTest {
	static final double[][] CENTROIDS = { { 0, 0 }, { 1, 0 }, { 2, 0 } };

	/**
	 * Rook contiguity for the row: 0–1 and 1–2, symmetric, with weight 1.
	 */
	static Hashtable[] row() {
		Hashtable[] ctg = new Hashtable[3];
		for (int i = 0; i < 3; i++) ctg[i] = new Hashtable<Integer, Float>();
		ctg[0].put(1, 1f);
		ctg[1].put(0, 1f);
		ctg[1].put(2, 1f);
		ctg[2].put(1, 1f);
		return ctg;
	}

	/**
	 * Turns each value into a one-column row, as the smoothers take one column per variable.
	 */
	static double[][] column(double... v) {
		double[][] c = new double[v.length][1];
		for (int i = 0; i < v.length; i++) c[i][0] = v[i];
		return c;
	}

	@Test
	void kernelSmootherWithThePanelsModel() {
		String model = new KernelSmootherPanel(new String[] { "pop" }).getModelName();
		// Each neighbourhood is the unit itself and its 2 nearest units.
		int[][] nb = new calNeighbor(2, row(), CENTROIDS).getNeighbor();
		assertArrayEquals(new int[] { 0, 1, 2 }, nb[0]);
		KernelSmoother ks = new KernelSmoother(nb);
		ks.kernel_weight(new double[3], false, nb, model, CENTROIDS);
		ks.kernelRate(column(1, 2, 6), column(100, 100, 100));
		// unit 0: distances 0, 1, 2, bandwidth 2, gaussian weights exp(-z*z/2) at z = 0, 0.5, 1
		double w1 = Math.exp(-0.125), w2 = Math.exp(-0.5);
		assertEquals((1 + 2 * w1 + 6 * w2) / (100 * (1 + w1 + w2)), ks.getOriginalKR()[0][0], 1e-12);
		// The normalised rates of the three units add up to zero.
		assertEquals(0, ks.getNormalizedKR()[0][0] + ks.getNormalizedKR()[0][1] + ks.getNormalizedKR()[0][2], 1e-9);
	}

	@Test
	void empiricalBayesWithThePanelsSettings() {
		EmpiricalBayesSmootherPanel panel = new EmpiricalBayesSmootherPanel(new String[] { "pop" });
		double[][] pop = column(100, 100, 100);
		double[] control = new double[3];
		for (int i = 0; i < 3; i++) control[i] = pop[i][panel.getControlPopIndex()];
		// minimum population 0: the neighbourhood is the unit and its contiguous units
		EmpiricalBayesSmoother ebs = new EmpiricalBayesSmoother(column(1, 2, 3), pop, control, panel.getMinPop(), row(),
				KernelSmoother.calDist(CENTROIDS));
		// few cases: the local variance is negative, so each unit gets its neighbourhood's pooled rate
		assertArrayEquals(new double[] { 3 / 200.0, 6 / 300.0, 5 / 200.0 }, ebs.getOriginalLEBSRate()[0], 1e-12);
	}

	@Test
	void empiricalBayesShrinksTowardTheLocalMean() {
		int[][] nb = new calNeighbor(new double[] { 1000, 1000, 1000 }, 0, row(), CENTROIDS).getNeighbor();
		double[] r = new EmpiricalBayesSmoother(column(100, 400, 900), column(1000, 1000, 1000), nb).getOriginalLEBSRate()[0];
		// unit 0: mu = 500/2000 = 0.25, variance (1000*0.15^2 + 1000*0.15^2)/2000 - 0.25*2/2000
		// = 0.02225, weight 0.02225/(0.02225 + 0.25/1000) = 0.98889: 0.98889*0.1 + 0.01111*0.25
		assertEquals(0.1016667, r[0], 1e-6);
		// Unit 2: mu = 1300/2000 = 0.65, variance 0.0625 - 0.00065 = 0.06185, weight 0.9896, so
		// 0.9896 × 0.9 + 0.0104 × 0.65 = 0.8974.
		assertEquals(0.8974, r[2], 1e-6);
	}

	@Test
	void contiguityRingsStopWhenAllUnitsAreTakenBelowTheMinimum() {
		EmpiricalBayesSmoother ebs = new EmpiricalBayesSmoother(column(1, 2, 3), column(100, 100, 100), new int[][] { { 0 }, { 1 }, { 2 } });
		// The minimum of 1000 is more than the total population of 300. The rings must stop once
		// all units are taken, and the timeout fails the test if they do not.
		int[] all = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> ebs.contiguityItem(0, row(), new double[] { 100, 100, 100 }, 1000));
		// The order of the returned units is not fixed, so it is sorted before comparing.
		Arrays.sort(all);
		assertArrayEquals(new int[] { 0, 1, 2 }, all);
	}

	@Test
	void neighbourhoodsByMinimumPopulation() {
		// nearest units by centroid until the population exceeds the minimum
		int[][] nb = new calNeighbor(new double[] { 100, 100, 100 }, 150, row(), CENTROIDS).getNeighbor();
		// Unit 0 alone has 100, which is not above 150, so its nearest unit 1 is added, giving
		// 200.
		assertArrayEquals(new int[] { 0, 1 }, nb[0]);
		assertArrayEquals(new int[] { 2, 1 }, nb[2]);
		// kernel neighbourhoods: the unit, then its k nearest, nearest first
		int[][] k1 = new calNeighbor(1, row(), CENTROIDS).getNeighbor();
		// With k = 1, unit 2 comes first, then its nearest unit 1.
		assertArrayEquals(new int[] { 2, 1 }, k1[2]);
	}

	@Test
	void dataInstancesSmootherBuildsSmoothedCells(@TempDir Path dir) throws Exception {
		// ID, cases, population
		new GridData(1, 3).csv(dir.resolve("d.csv"), new double[][] { { 1, 100 }, { 2, 100 }, { 3, 100 } });
		DataSetByInstances data = new ReadCSVFile(dir.resolve("d.csv").toString(), true).getDataSetByInstances();
		HashMap<String, Integer> ids = new HashMap<String, Integer>();
		for (int i = 0; i < 3; i++) ids.put("U" + i, i);
		DataInstancesToDataEntriesSmoother s = new DataInstancesToDataEntriesSmoother();
		List<Object> events = new ArrayList<Object>();
		s.addChangeListener(e -> events.add(e));
		s.setDataInstances(data, ids, KernelSmoother.calDist(CENTROIDS));
		s.setSelectedDimensions(new int[] { 1, 1 });
		// Contiguity is set on the field directly before the dialog's OK is clicked.
		s.contiguity = row();
		for (Component c : all(s)) {
			if (c instanceof JComboBox && ((JComboBox) c).getItemCount() == 4) ((JComboBox) c).setSelectedIndex(3); // V2
			// The text field still showing "0" is taken as the minimum-population field and set to
			// 150.
			if (c instanceof JTextField && "0".equals(((JTextField) c).getText())) ((JTextField) c).setText("150");
		}
		for (Component c : all(s)) if (c instanceof JButton && "OK".equals(((JButton) c).getText())) ((JButton) c).doClick();
		// One click on OK sends exactly one change event.
		assertEquals(1, events.size());
		assertNotNull(s.getDataEntries());
		// population 150 and more: each unit with its nearest unit (the lower index on a tie)
		assertEquals(3 / 200.0, s.getSmoothedDataCells()[0].getOriginalElementValue(0), 1e-6);
		assertEquals(5 / 200.0, s.getSmoothedDataCells()[2].getOriginalElementValue(0), 1e-6);
		// Unit 1's weight is its population of 100.
		assertEquals(100f, s.getDataCells()[1].getWeight(0));
	}

	/**
	 * Collects every nested component depth first, parents before children, so that the test can
	 * find the combo boxes, fields and buttons anywhere in the panel.
	 */
	static List<Component> all(Container c) {
		List<Component> out = new ArrayList<Component>();
		for (Component x : c.getComponents()) {
			out.add(x);
			if (x instanceof Container) out.addAll(all((Container) x));
		}
		return out;
	}
}
