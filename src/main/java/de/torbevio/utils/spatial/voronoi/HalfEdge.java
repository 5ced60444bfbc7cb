package de.torbevio.utils.spatial.voronoi;

import de.torbevio.utils.spatial.DiagramElement;
import de.torbevio.utils.spatial.DiagramElementVisitor;

import java.util.Locale;

import javax.vecmath.Point2d;

/**
 * Representation of a HalfEdge as part of a Boundary Representation, or
 * b-rep, structure. This DCEL type structure does not provide a representation
 * for faces that may share border vertices, however, as each HalfEdge instance
 * maintains a reference to an associated Cell instance.
 *
 * TODO:
 * *	Should we be managing the set of inboundEdges from the edge or the Vertex?
 * *	Good idea if only one of them is doing it, and this is mutually exclusive.
 */
public class HalfEdge implements DiagramElement {

	Cell cell;
	/**
	 * While a twin exists, startVertex mirrors twinEdge.endVertex; setEndVertex writes it on the
	 * twin.
	 */
	Vertex startVertex;
	Vertex endVertex;
	HalfEdge prevEdge;
	HalfEdge nextEdge;
	HalfEdge twinEdge;

	/**
	 * Creates a stand-alone HalfEdge with cell == null, and no successor or
	 * predecessor established.
	 */
	public HalfEdge() {
		cell = null;		// null cell; orphan edges 
	}

	/**
	 * Creates a HalfEdge positioned in a CCW-ordered list of edges of the
	 * Cell of the argument Site.
	 *
	 * @param s
	 */
	protected HalfEdge(Site s) {
		// Reuses the site's cell if it has one; the edge is appended to that cell's list, so
		// creation order sets the list order.
		this.cell = s.cell;
		if (cell == null) {
			cell = new Cell(s);
		}
		cell.edgeListCCW.add(this);
	}

	/**
	 * Creates a new HalfEdge that links the specified endpoints, but with no
	 * predecessor or successor links and no association with a Cell. As with
	 * other HalfEdge instances, edges without adjacent twins or predecessors
	 * and successors passing vertex checks will not process correctly.
	 *
	 * @param start
	 * @param end
	 */
	public HalfEdge(Vertex start, Vertex end) {
		cell = null;
		prevEdge = null;
		nextEdge = null;
		twinEdge = null;

		startVertex = start;
		setEndVertex(end);
	}

	/**
	 * Creates a new pair of HalfEdge twins, each with a new, unpositioned
	 * endVertex (which is also the startVertex of its twin). Both HalfEdge
	 * instances are positioned in the CCW-ordered edge lists of the Cells
	 * of Site si and Site sj respectively.
	 *
	 * @param si
	 * @param sj
	 * @return A twin HalfEdge that may be adjusted as needed.
	 */
	public static HalfEdge createEdgePair(Site si, Site sj) {
		// Twins are linked before the end vertices are set, because setEndVertex also writes the
		// twin's startVertex; swapping the steps leaves both start vertices null.
		HalfEdge iCCW = new HalfEdge(si);
		HalfEdge jCCW = new HalfEdge(sj);
		iCCW.twinEdge = jCCW;
		jCCW.twinEdge = iCCW;
		iCCW.setEndVertex(new Vertex());
		jCCW.setEndVertex(new Vertex());
		return iCCW;
	}

	/**
	 * Creates a new pair of HalfEdge twins, with startVertex initialized at
	 * Point2d p1 and endVertex at point p2. Note that this edge is not
	 * associated with a Cell.
	 *
	 * @param p1 The starting Point2d.
	 * @param p2 The ending Point2d.
	 * @return A twin HalfEdge that may be adjusted as needed.
	 */
	public static HalfEdge createEdgePair(Point2d p1, Point2d p2) {
		HalfEdge e1 = new HalfEdge();
		HalfEdge e2 = new HalfEdge();
		e1.twinEdge = e2;
		e2.twinEdge = e1;
		// e2 ends at p1, which setEndVertex copies to e1's start, so e1 runs p1 to p2.
		e1.setEndVertex(new Vertex(p2));	// link the vertices
		e2.setEndVertex(new Vertex(p1));
		return e1;
	}

	/**
	 * Updates the start vertex of the edge; if a twin exists, this is done by
	 * setting the twin's end vertex.
	 *
	 * @param start
	 */
	public void setStartVertex(Vertex start) {
		// Delegating to the twin keeps its endVertex and the vertex's inbound list in step with
		// this startVertex.
		if (twinEdge != null) {
			twinEdge.setEndVertex(start);
		} else {
			startVertex = start;
		}	//end else		// todo: does this case ever actually happen?
	}

	/**
	 * Handles removing a reference to this edge's association with the prior
	 * endVertex, if non-null. This edge is added to the list of
	 * inboundEdges of the new end Vertex if non-null.
	 *
	 * @param end
	 */
	public void setEndVertex(Vertex end) {
		// Dropping the edge from the old vertex first keeps it from being listed as inbound on two
		// vertices.
		if (endVertex != null) {
			endVertex.inboundEdges.remove(this);
		}
		endVertex = end;
		if (endVertex != null) {
			endVertex.addInboundEdge(this);
		}
		if (twinEdge != null) {
			twinEdge.startVertex = end;
		}
	}

	/**
	 * Updates the edge's endVertex position to the argument Point2d value.
	 *
	 * @param p A Point2d to use as the edge's new endVertex position.
	 */
	public void updateEndVertex(Point2d p) {
		updateEndVertex(p.x, p.y);
	}

	/**
	 * Updates the edge's endVertex position to the argument x and y values.
	 * Handles instantiating new endpoint Vertex if needed, along with updating
	 * the twinEdge starting location and inbound edge list.
	 *
	 * @param x
	 * @param y
	 */
	public void updateEndVertex(double x, double y) {
		// A missing vertex is created; an existing one is moved in place, which every edge sharing
		// it sees.
		if (endVertex == null) {
			endVertex = new Vertex(x, y, this);
			if (twinEdge != null) {
				twinEdge.startVertex = endVertex;
				endVertex.addInboundEdge(twinEdge);
			}	// end if
		} else {
			endVertex.setLocation(x, y);
		}	// end else
	}

	/**
	 * Returns the length of the edge, or infinity if the edge is infinite
	 * (see isInfinite()).
	 * 
	 * @return
	 */
	public double length() {
		// Returns infinity whenever a neighbour link is missing, even if both vertices are set.
		return isInfinite() ? Double.POSITIVE_INFINITY : startVertex.distance(endVertex);
	}

	/**
	 * Returns true if and only if one or both of the edge's neighboring edges
	 * is null.
	 * 
	 * @return
	 */
	public boolean isInfinite() {
		// Infinite here means topologically open, not geometrically unbounded.
		return prevEdge == null || nextEdge == null;
	}

	public Cell getCell() {
		return cell;
	}

	public Cell getOppositeCell() {
		// Requires a twin; without one this throws NullPointerException, as getOppositeSite does.
		return twinEdge.cell;
	}

	public Site getSite() {
		// Orphan edges have a null cell, so this throws NullPointerException for them.
		return cell.site;
	}

	public Site getOppositeSite() {
		return twinEdge.cell.site;
	}

	public Vertex getStartVertex() {
		return startVertex;
	}

	public Vertex getEndVertex() {
		return endVertex;
	}

	public Point2d getMidpoint() {
		return new Point2d((startVertex.x + endVertex.x) / 2.0, (startVertex.y + endVertex.y) / 2);
	}

	// ~~ Topology
	public HalfEdge twinEdge() {
		return twinEdge;
	}

	public HalfEdge nextEdge() {
		return nextEdge;
	}

	public HalfEdge previousEdge() {
		return prevEdge;
	}

	/**
	 * Collapses the edge and its twin, unlinking both from their neighboring
	 * edges and cells. Edges inbound to the startVertex are retargeted to the
	 * remaining endVertex. Collapsing is only performed for non-infinite edges;
	 * for infinite edges null is returned.
	 *
	 * @return The remaining Vertex.
	 */
	public Vertex collapse() {
		// Infinite edges are left untouched.
		if (isInfinite()) {
			return null;
		}
		// Prune this half-edge
		this.nextEdge.prevEdge = this.prevEdge;
		this.prevEdge.nextEdge = this.nextEdge;
		endVertex.inboundEdges.remove(this);
		this.cell.edgeListCCW.remove(this);
		// prune the twin
		HalfEdge t = twinEdge;
		t.nextEdge.prevEdge = t.prevEdge;
		t.prevEdge.nextEdge = t.nextEdge;
		startVertex.inboundEdges.remove(t);
		t.cell.edgeListCCW.remove(t);
		// now reroute
		for (int i = startVertex.inboundEdges.size() - 1; i >= 0; i--) {
			startVertex.inboundEdges.get(i).setEndVertex(this.endVertex);
		}
		// startVertex ends with no inbound edges; endVertex is the merged vertex.
		return this.endVertex;
	}

	/**
	 * Fuses this HalfEdge with the argument HalfEdge so that they become
	 * twins, filling in missing start and end vertices from each other. Any
	 * previous twin is detached from its end vertex and released.
	 * 
	 * @param twin
	 * @throws IllegalArgumentException if the edges do not share start and end vertices.
	 */
	public void fuse(HalfEdge twin) throws IllegalArgumentException {
		// A null vertex on either side counts as matching; only conflicting non-null vertices
		// throw.
		if ((startVertex != null && startVertex != twin.endVertex)
				|| (twin.startVertex != null && twin.startVertex != endVertex)) {
			throw new IllegalArgumentException("Fusing HalfEdges requires shared start and end verices");
		}
		// The old twin is dropped from its end vertex's inbound list and loses its back link
		// before relinking.
		if (twinEdge != null) {
			HalfEdge oldTwin = twinEdge;
			oldTwin.endVertex.inboundEdges.remove(oldTwin);
			oldTwin.twinEdge = null;
		}

		// Cell information is not dealt with here.
		this.twinEdge = twin;
		twin.twinEdge = this;
		if (startVertex == null) {
			this.startVertex = twin.endVertex;
		}
		if (twin.startVertex == null) {
			twin.startVertex = this.endVertex;
		}
		// Only endVertex is filled via addInboundEdge so the vertex lists it; start vertices are
		// plain assignments.
		if (endVertex == null && twin.startVertex != null) {
			endVertex = twin.startVertex;
			endVertex.addInboundEdge(this);
		}
		if (twin.endVertex == null && startVertex != null) {
			twin.endVertex = startVertex;
			twin.endVertex.addInboundEdge(twin);
		}
	}

	/**
	 * Splits a HalfEdge from its twin by clearing the twin references of
	 * both edges. Vertices are left unchanged.
	 */
	public void split() {
		// Vertices and neighbour links stay as they are.
		if (twinEdge != null) {
			twinEdge.twinEdge = null;
			twinEdge = null;
		}
	}

	/**
	 * Creates a twinEdge for this HalfEdge if none exists, running from this
	 * edge's endVertex to its startVertex. Note that the generated twin does
	 * not reference this edge as its twin.
	 */
	public void createTwin() {
		if (twinEdge == null) {
			twinEdge = new HalfEdge(this.endVertex, this.startVertex);
		}
	}

	/**
	 * Links the edge with its HalfEdge successor. Any previous successor of
	 * this edge has its predecessor link cleared.
	 * @param next The successor edge.
	 * @throws IllegalArgumentException if the edges do not share a vertex.
	 */
	public void linkSuccessor(HalfEdge next) throws IllegalArgumentException {
		// The check is skipped when either shared vertex is still null.
		if (endVertex != null && next.startVertex != null
				&& endVertex != next.startVertex) {
			throw new IllegalArgumentException("Chaining HalfEdges requires shared vertex");
		}	// END IF

		// Clear any existing links
		if (nextEdge != null) {
			nextEdge.prevEdge = null;
		}
		nextEdge = next;
		if (next.prevEdge != null) {
			next.prevEdge = null;
		}
		// Only next.prevEdge is rewritten; a former predecessor of next still holds next as its
		// nextEdge.
		next.prevEdge = this;
	}

	// ~~ Diagnostic routines

	@Override
	public String toString() {
		// NaN stands in for missing vertices so partially built edges still print.
		double x1 = Double.NaN;
		double y1 = Double.NaN;
		double x2 = Double.NaN;
		double y2 = Double.NaN;
		if (startVertex != null) {
			x1 = startVertex.x;
			y1 = startVertex.y;
		}
		if (endVertex != null) {
			x2 = endVertex.x;
			y2 = endVertex.y;
		}
		String siteLabel = (cell != null) ? cell.site.toString() : " (no Site)";

		// Locale.ENGLISH keeps a dot as the decimal separator.
		return String.format(Locale.ENGLISH,
				"HalfEdge [%.2f,%.2f] -> [%.2f,%.2f] CCW %s",
				x1, y1, x2, y2, siteLabel);
	}	// end method

	@Override
	public void acceptVisitor(DiagramElementVisitor visitor, boolean traverse) {
		visitor.visit(this);
		// Traversal follows only the end vertex.
		if (traverse && endVertex != null) {
			endVertex.acceptVisitor(visitor, traverse);
		}	// END IF
	}	// END METHOD ACCEPT VISITOR

}	// end class
