/*
 * Holds the cells and their contiguity and turns each contiguous pair into a data-distance edge.
 * The subclass's regionalize() fills treeEdges, which buildTree returns. Most subclasses call
 * agglomerate(), which merges contiguous clusters and records one edge per merge; they differ only
 * in the starting distance and the linkage rule. The defaults here give single linkage on
 * Euclidean distances. Cell ids are used as array indices throughout.
 */
package edu.sc.geography.datamining.regionization;

import edu.psu.geovista.datamining.data.HD.BasicCell;
import edu.psu.geovista.datamining.data.HD.BasicInstanceInterface;
import edu.psu.geovista.datamining.ordering.GenericChain;
import edu.psu.geovista.datamining.ordering.GenericEdge;
import edu.psu.geovista.datamining.ordering.GenericOrderableInstance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * A contiguity-constrained clustering that joins the units into a spanning tree; the tree is then cut
 * into regions (see art.TreePartitionFTArt). Subclasses fill treeEdges in regionalize().
 */
public abstract class Regionalization {
	/** the contiguity as read (neighbour index to shared border length), one table per unit */
	protected Hashtable[] contiguityGraphOriginal;
	/** a working copy of the contiguity with Integer keys and Float values */
	protected Hashtable<Integer, Float>[] contiguityGraph;
	/** one edge per pair of contiguous cells; its length is the distance of their data */
	protected GenericEdge[] connEdges;
	/** the n - 1 edges of the spanning tree */
	protected GenericEdge[] treeEdges;
	protected GenericChain root_chain;
	protected GenericOrderableInstance[] orderedPoints;
	protected int[] orderings;
	protected double[] encodings;
	/** the cells; cell i must have the id i */
	protected BasicCell[] cells;

	/**
	 * Builds the contiguity edges between the cells and runs regionalize().
	 *
	 * @return the tree edges (fewer than n - 1 when the contiguity is not connected)
	 */
	public GenericEdge[] buildTree(BasicCell[] cells, Hashtable[] contiguity) {
		this.cells = cells;
		int n = cells.length;
		contiguityGraphOriginal = contiguity;
		contiguityGraph = new Hashtable[n];
		List<GenericEdge> edges = new ArrayList<GenericEdge>();
		for (int i = 0; i < n; i++) {
			contiguityGraph[i] = new Hashtable<Integer, Float>();
			for (Object key : contiguity[i].keySet()) {
				// Keys are read through toString, so both Integer keys and numeric String keys
				// work. A weight that is not a Number becomes 1.
				int j = Integer.parseInt(key.toString().trim());
				Object w = contiguity[i].get(key);
				contiguityGraph[i].put(j, w instanceof Number ? ((Number) w).floatValue() : 1f);
				// Each pair gives one edge, taken from the table of its lower index, so the pair
				// must appear there; the two-way tables of RegUtil.readCCMatrix meet this.
				if (i < j) edges.add(new CellEdge(cells[i], cells[j]));
			}
		}
		connEdges = edges.toArray(new GenericEdge[edges.size()]);
		// This reset means a regionalize() that adds nothing returns an empty array, not the tree
		// of the last run.
		treeEdges = new GenericEdge[0];
		regionalize();
		return treeEdges;
	}

	protected abstract void regionalize();

	/** the method name, used in result file names */
	public abstract String toString();

	/**
	 * Agglomerative clustering where only contiguous clusters may merge: the closest pair of
	 * contiguous clusters merges first; its tree edge is the shortest contiguity edge between them.
	 * The distances of the merged cluster come from linkage().
	 */
	protected void agglomerate() {
		int n = cells.length;
		double[][] v = new double[n][];
		for (int i = 0; i < n; i++) v[i] = vector(cells[i]);
		double[][] d = new double[n][n];
		for (int i = 0; i < n; i++)
			for (int j = i + 1; j < n; j++) d[i][j] = d[j][i] = initialDistance(v[i], v[j]);
		int[] size = new int[n], label = new int[n];
		HashSet<Integer>[] adj = new HashSet[n];
		for (int i = 0; i < n; i++) {
			size[i] = 1;
			label[i] = i;
			adj[i] = new HashSet<Integer>(contiguityGraph[i].keySet());
		}
		List<GenericEdge> tree = new ArrayList<GenericEdge>();
		// Each merge adds one edge, so n - 1 edges mean one cluster is left. label[i] == i marks i
		// as a live cluster.
		while (tree.size() < n - 1) {
			int a = -1, b = -1;
			double best = Double.POSITIVE_INFINITY;
			for (int i = 0; i < n; i++)
				if (label[i] == i)
					for (int j : adj[i])
						if (a < 0 || d[i][j] < best) {
							best = d[i][j];
							a = Math.min(i, j);
							b = Math.max(i, j);
						}
			if (a < 0) break; // the rest is not contiguous
			GenericEdge link = null;
			for (GenericEdge e : connEdges) {
				int o = label[e.getOrg().getId()], t = label[e.getDest().getId()];
				// The tree edge is the shortest unit-to-unit edge whose ends now carry labels a
				// and b, so the tree always links units that are real neighbours.
				if (((o == a && t == b) || (o == b && t == a)) && (link == null || e.getLength() < link.getLength())) link = e;
			}
			tree.add(link);
			// Distances are updated before size[a] grows, because linkage needs the sizes of a and
			// b from before the merge.
			for (int k = 0; k < n; k++)
				if (label[k] == k && k != a && k != b)
					d[a][k] = d[k][a] = linkage(d[a][k], d[b][k], d[a][b], size[a], size[b], size[k]);
			// b's neighbours become a's in both directions, and b is emptied so it never appears
			// in a scan again.
			for (int k : adj[b])
				if (k != a) {
					adj[k].remove(b);
					adj[k].add(a);
					adj[a].add(k);
				}
			adj[a].remove(b);
			adj[b].clear();
			// Every unit of b is relabelled, so the edge scan sees merged clusters by their
			// representative.
			for (int u = 0; u < n; u++) if (label[u] == b) label[u] = a;
			size[a] += size[b];
		}
		treeEdges = tree.toArray(new GenericEdge[tree.size()]);
	}

	/** distance between two single units */
	protected double initialDistance(double[] a, double[] b) {
		return Math.sqrt(squaredDistance(a, b));
	}

	/** the distance from the merge of a and b to k (single linkage here) */
	protected double linkage(double dak, double dbk, double dab, int na, int nb, int nk) {
		return Math.min(dak, dbk);
	}

	/** the data of a cell: the mean of its instances' elements */
	protected static double[] vector(BasicCell c) {
		BasicInstanceInterface[] inst = c.getInstances();
		double[] v = new double[inst[0].getNumOfDimensions()];
		for (BasicInstanceInterface x : inst)
			for (int k = 0; k < v.length; k++) v[k] += x.getElement(k) / inst.length;
		return v;
	}

	protected static double squaredDistance(double[] a, double[] b) {
		double s = 0;
		for (int k = 0; k < a.length; k++) s += (a[k] - b[k]) * (a[k] - b[k]);
		return s;
	}

	/** an edge between two contiguous cells */
	protected static class CellEdge implements GenericEdge {
		private final BasicCell org, dest;
		private final double length;

		CellEdge(BasicCell org, BasicCell dest) {
			this.org = org;
			this.dest = dest;
			// The length is set once at construction from the cells' data, so sorting and
			// comparing edges never recompute it.
			this.length = Math.sqrt(squaredDistance(vector(org), vector(dest)));
		}

		public GenericOrderableInstance getOrg() {
			return org;
		}

		public GenericOrderableInstance getDest() {
			return dest;
		}

		public double getLength() {
			return length;
		}

		public double getDistanceBetweenTwoInstances(GenericOrderableInstance a, GenericOrderableInstance b) {
			return Math.sqrt(squaredDistance(vector((BasicCell) a), vector((BasicCell) b)));
		}
	}
}
