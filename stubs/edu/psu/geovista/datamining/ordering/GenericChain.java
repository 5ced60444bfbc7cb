// Stand-in for edu.psu.geovista.datamining.ordering.GenericChain of the outside GeoVista data-mining
// library (served by no registry): the merge tree of a hierarchical clustering; its leaves in order
// give the ordering of the instances.
package edu.psu.geovista.datamining.ordering;

import java.util.ArrayList;
import java.util.List;

public class GenericChain {
	private GenericOrderableInstance leaf;
	private GenericChain left, right, parent;
	private GenericEdge edge;

	public GenericChain(GenericOrderableInstance leaf) {
		this.leaf = leaf;
	}

	public GenericChain(GenericChain left, GenericChain right, GenericEdge edge) {
		this.left = left;
		this.right = right;
		this.edge = edge;
		left.parent = this;
		right.parent = this;
	}

	/** The root of the chain that holds inst, through its info object. */
	public static GenericChain findTopParent(GenericOrderableInstance inst) {
		GenericChain c = ((GenericOrderableInstanceInfo) inst.getInfoObject()).chain;
		while (c.parent != null) c = c.parent;
		return c;
	}

	/**
	 * Leaves of root in order; each gets its position as ordering, and as encoding the summed lengths
	 * of the merge edges passed so far.
	 */
	public static GenericOrderableInstance[] deriveOrderingAndEncoding(GenericChain root, int n) {
		List<GenericOrderableInstance> out = new ArrayList<GenericOrderableInstance>(n);
		collect(root, out, new double[1]);
		return out.toArray(new GenericOrderableInstance[out.size()]);
	}

	private static void collect(GenericChain c, List<GenericOrderableInstance> out, double[] code) {
		if (c.leaf != null) {
			c.leaf.setOrdering(out.size());
			c.leaf.setEncoding(code[0]);
			out.add(c.leaf);
			return;
		}
		collect(c.left, out, code);
		double len = c.edge.getLength();
		if (!Double.isInfinite(len) && !Double.isNaN(len)) code[0] += Math.abs(len);
		collect(c.right, out, code);
	}
}
