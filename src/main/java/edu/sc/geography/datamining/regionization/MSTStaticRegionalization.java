/*
 * Sorts a copy of the contiguity edges by data distance and keeps each edge that joins two
 * union-find sets. connEdges keeps its original order.
 */
package edu.sc.geography.datamining.regionization;

import edu.psu.geovista.datamining.ordering.GenericEdge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Minimum spanning tree of the contiguity graph (Kruskal), edge length = distance of the units' data.
 */
public class MSTStaticRegionalization extends Regionalization {
	protected void regionalize() {
		GenericEdge[] sorted = connEdges.clone();
		Arrays.sort(sorted, new Comparator<GenericEdge>() {
			public int compare(GenericEdge a, GenericEdge b) {
				return Double.compare(a.getLength(), b.getLength());
			}
		});
		int[] root = new int[cells.length];
		for (int i = 0; i < root.length; i++) root[i] = i;
		List<GenericEdge> tree = new ArrayList<GenericEdge>();
		for (GenericEdge e : sorted) {
			int a = find(root, e.getOrg().getId()), b = find(root, e.getDest().getId());
			// An edge inside one set would close a cycle, so it is skipped. A disconnected
			// contiguity leaves fewer than n - 1 edges.
			if (a != b) {
				root[a] = b;
				tree.add(e);
			}
		}
		treeEdges = tree.toArray(new GenericEdge[tree.size()]);
	}

	private static int find(int[] root, int i) {
		while (root[i] != i) i = root[i] = root[root[i]];
		return i;
	}

	public String toString() {
		return "MSTStatic";
	}
}
