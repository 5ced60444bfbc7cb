/*
 * Builds a spanning tree through the given Regionalization, then keeps removing one tree edge.
 * Each time it takes the edge, across all current regions, whose cut lowers the measure most while
 * both sides meet the population floor. Each pass roots every region at its lowest-index unit and
 * sums the measure's additive statistics and the populations bottom-up, so one sweep can score
 * every possible cut. Every labelling is recorded as a level, and the gain of each cut is kept
 * beside it.
 */
package edu.sc.geography.datamining.regionization.art;

import edu.psu.geovista.datamining.data.HD.BasicCell;
import edu.psu.geovista.datamining.ordering.GenericEdge;
import edu.sc.geography.datamining.regionization.Regionalization;
import edu.sc.geography.datamining.regionization.mv.MeasureMV;
import edu.sc.geography.datamining.util.SystemOutputNonstatic;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Partitions units into regions: the regionalization joins them into a spanning tree, then tree edges
 * are cut one at a time. Each step takes the cut, over all current regions, that lowers the measure
 * most while both parts keep at least the minimum (control) population. Level L of the result has
 * L + 1 regions, labelled 0..L.
 */
public class TreePartitionFTArt {
	protected int[][] result;
	protected double[] measureReduction;

	/**
	 * @param cells units; cell i has the id i
	 * @param unused not needed here
	 * @param contiguity neighbour tables of the units (see RegUtil.readCCMatrix)
	 * @param controlPop population of each unit for the minimum population constraint
	 * @param minPop smallest population a region may have
	 * @param maxRegions most regions (with stopping rule 1)
	 * @param flag1 not needed here
	 * @param option not needed here
	 * @param flag2 not needed here
	 * @throws IllegalArgumentException when the contiguity does not connect all units
	 */
	public TreePartitionFTArt(BasicCell[] cells, Object unused, Hashtable[] contiguity, Regionalization reg,
			MeasureMV measure, double[] controlPop, float minPop, int maxRegions, boolean flag1, int option,
			boolean flag2, SystemOutputNonstatic output) {
		int n = cells.length;
		GenericEdge[] tree = reg.buildTree(cells, contiguity);
		int links = 0;
		List<Integer>[] adj = new List[n];
		for (int i = 0; i < n; i++) adj[i] = new ArrayList<Integer>();
		for (GenericEdge e : tree) {
			if (e == null) continue;
			int a = e.getOrg().getId(), b = e.getDest().getId();
			adj[a].add(b);
			adj[b].add(a);
			links++;
		}
		// Null tree edges are not counted, so a disconnected contiguity stops here before any
		// cutting.
		if (links < n - 1) throw new IllegalArgumentException("the contiguity does not connect all " + n + " units");

		int[] label = new int[n];
		List<int[]> levels = new ArrayList<int[]>();
		List<Double> reductions = new ArrayList<Double>();
		levels.add(label.clone());
		reductions.add(0.0);
		int regions = 1;
		// With stopping rule 1 the loop ends at maxRegions. With any other rule, only the break
		// below ends it, when no cut meets the population floor.
		while (stoppingRule() != 1 || regions < maxRegions) {
			// best cut: the unit whose subtree (within its region) is cut off
			int bestUnit = -1;
			double bestGain = Double.NEGATIVE_INFINITY;
			int[] parent = new int[n], order = new int[n];
			// These arrays are new on each pass, so statistics and populations are recomputed for
			// the current regions.
			double[][] sub = new double[n][];
			double[] pop = new double[n];
			boolean[] seen = new boolean[n];
			for (int r = 0; r < n; r++) {
				if (seen[r]) continue;
				// breadth first order of the region of r, rooted at r
				int count = 0;
				order[count++] = r;
				seen[r] = true;
				parent[r] = -1;
				for (int k = 0; k < count; k++)
					for (int v : adj[order[k]])
						if (!seen[v] && label[v] == label[r]) {
							seen[v] = true;
							parent[v] = order[k];
							order[count++] = v;
						}
				// Reverse breadth-first order visits children before parents, so a unit's sub and
				// pop hold its whole subtree when its parent adds them. A parent's sub may already
				// have been created by its first child, hence the null test.
				for (int k = count - 1; k >= 0; k--) {
					int u = order[k];
					if (sub[u] == null) sub[u] = measure.stats(u);
					pop[u] += controlPop[u];
					if (parent[u] >= 0) {
						add(sub[parent[u]] == null ? (sub[parent[u]] = measure.stats(parent[u])) : sub[parent[u]], sub[u]);
						pop[parent[u]] += pop[u];
					}
				}
				double[] whole = sub[r];
				for (int k = 1; k < count; k++) {
					int u = order[k];
					// Cutting the edge above u splits off u's subtree, and both parts must reach
					// minPop. Example: with a region population of 100 and minPop 25, a subtree of
					// 30 leaves 70 and may be cut, but a subtree of 20 may not.
					if (pop[u] < minPop || pop[r] - pop[u] < minPop) continue;
					double[] rest = whole.clone();
					for (int i = 0; i < rest.length; i++) rest[i] -= sub[u][i];
					double gain = measure.reduction(whole, sub[u], rest);
					// bestGain starts at negative infinity, so the best allowed cut is taken even
					// when it raises the measure. On equal gains the first one found wins.
					if (gain > bestGain) {
						bestGain = gain;
						bestUnit = u;
					}
				}
			}
			if (bestUnit < 0) break;
			// the subtree below the cut edge becomes the new region
			int from = label[bestUnit], count = 0;
			order[count++] = bestUnit;
			// Walks down from bestUnit through its children in the old region and gives them the
			// next label, so labels stay 0 to regions - 1.
			for (int k = 0; k < count; k++) {
				int u = order[k];
				label[u] = regions;
				for (int v : adj[u])
					if (parent[v] == u && label[v] == from) order[count++] = v;
			}
			regions++;
			levels.add(label.clone());
			reductions.add(bestGain);
		}
		result = new int[n][levels.size()];
		for (int l = 0; l < levels.size(); l++)
			for (int u = 0; u < n; u++) result[u][l] = levels.get(l)[u];
		measureReduction = new double[reductions.size()];
		for (int l = 0; l < measureReduction.length; l++) measureReduction[l] = reductions.get(l);
		output.println(reg + ": " + levels.size() + " levels, up to " + regions + " regions");
	}

	/** the stopping rule in force (see TreePartitionNodeFTArt.stoppingRule) */
	protected int stoppingRule() {
		return TreePartitionNodeFTArt.stoppingRule;
	}

	private static void add(double[] to, double[] s) {
		for (int i = 0; i < to.length; i++) to[i] += s[i];
	}

	/** result[unit][level]: the region of each unit when there are level + 1 regions */
	public int[][] getResult() {
		return result;
	}

	/** the reduction of the measure by the cut that made each level (0 for the first) */
	public double[] getMeasureReduction() {
		return measureReduction;
	}
}
