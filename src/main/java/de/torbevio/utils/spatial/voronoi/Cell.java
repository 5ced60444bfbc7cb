package de.torbevio.utils.spatial.voronoi;

import de.torbevio.utils.spatial.DiagramElement;
import de.torbevio.utils.spatial.DiagramElementVisitor;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The Cell class describes a region of the plane closest to some site.
 * A cell is represented by a site and the half edges bounding it.
 * The edge list contains the half-edges, discovered progressively by the
 * plane sweep algorithm, describing the boundary of the region.
 */
public class Cell implements Iterable<HalfEdge>, DiagramElement {
	
	Site site;
	ArrayList<HalfEdge> edgeListCCW;
	Path2D boundary = null;
	
	
	Cell( Site site ) {
		this.site = site;
		site.cell = this;
		// The cell registers itself as its site's cell.
		this.edgeListCCW = new ArrayList<HalfEdge>(5);
	}

	
	// A cell is unbounded if the predecessor of its first edge
	// is not its last edge.
	public boolean isUnbounded() {
		// Needs at least one edge, since get(0) throws on an empty list. In a closed cycle, the
		// first edge's predecessor is the last edge.
		return this.edgeListCCW.get(0).prevEdge
				 != this.edgeListCCW.get( this.edgeListCCW.size()-1 );
	}
	

	/**
	 * Closes an unbounded cell with a pseudo edge connecting its last and
	 * its first edge. If the cell is bounded, null is returned.
	 * 
	 * @return The HalfEdge representing the closing edge.
	 */
	public HalfEdge makePseudoBounded() {
		if ( !isUnbounded() ) {
			return null;
		}
		
		// Get the first and the last edge of this cell.
		HalfEdge infiniteIn = this.edgeListCCW.get(0);
		HalfEdge infiniteOut = this.edgeListCCW.get( this.edgeListCCW.size() - 1 );
		
		// Construct the edge connecting these edges.
		HalfEdge cap = new HalfEdge( infiniteOut.endVertex, infiniteIn.startVertex );
		cap.cell = this;
		// The twin lies on the unbounded side and has no cell.
		HalfEdge outside = new HalfEdge( infiniteIn.startVertex, infiniteOut.endVertex );
		cap.twinEdge = outside;
		outside.twinEdge = cap;
		// The cap runs from the last edge's end to the first edge's start, and appending it keeps
		// CCW order.
		infiniteOut.linkSuccessor( cap );
		cap.linkSuccessor( infiniteIn );

		// Add the closing edge to this cell in CCW order.
		this.edgeListCCW.add( cap );
		// The cap is returned so callers can handle it, for example its vertices.
		return cap;
	}

	public Site getSite() {
		return site;
	}

	
	public HalfEdge getCCWEdge(int index) {
		return edgeListCCW.get( index );
	}

	
	/** Returns first half edge entry for a cell in counter-clockwise order. */
	public HalfEdge getFirstCCWEdge() {
		return edgeListCCW.get( 0 );
	}

	
	/** Returns last half edge entry for a cell in counter-clockwise order. */
	public HalfEdge getLastCCWEdge() {
		return this.edgeListCCW.get( this.edgeListCCW.size()-1 );
	}

	
	public int edgeCount() {
		return edgeListCCW.size();
	}
	
	
	public Iterator<HalfEdge> ccwEdgeIterator() {
		return edgeListCCW.iterator();
	}

	
	@Override
	/** Returns the edge's iterator to support foreach loops.     */
	public Iterator<HalfEdge> iterator() {
		return edgeListCCW.iterator();
	}
	

	/**
	 * Returns a path describing this cell.
	 */
	public Path2D getBoundary() {
		// The path is built once and cached, and edges added after the first call do not appear in
		// it.
		if ( boundary == null ) {
			// Construct a boundary path for this cell.
			int length = isUnbounded() ? edgeListCCW.size() : edgeListCCW.size() + 1;
			// The capacity hint is one point per edge, plus one for a closed path.
			boundary = new Path2D.Double( Path2D.WIND_NON_ZERO, length );
			HalfEdge he = edgeListCCW.get( 0 );
			boundary.moveTo( he.startVertex.x, he.startVertex.y );
			for ( HalfEdge e : edgeListCCW ) {
				boundary.lineTo( e.endVertex.x, e.endVertex.y );
			}
			if ( !isUnbounded() ) {
				boundary.closePath();
			}
		}
		// Defensive return: We don't want clients to modify this instance.
		return (Path2D)boundary.clone(); 
	}

	
	/**  Returns the number of neighbors a cell has. 
	 *   For unbounded cells, infinite neighbors are included. */
	public int neighborCount() {
		return edgeListCCW.size();
	}
	
	/**
	 * Returns true if a point is in this cell.
	 */
	public boolean contains(Point2D p) {
		// Every call rebuilds nothing but clones the cached path.
		return getBoundary().contains( p );
	}

	
	public boolean contains(double x, double y) {
		return getBoundary().contains( x, y );
	}


	/**
	 * Returns the cells on the other side of each edge of this cell.
	 */
	public Cell[] getNeighbors() {
		Cell[] cells = new Cell[edgeListCCW.size()];
		int i = 0;
		for ( HalfEdge he : edgeListCCW ) {
			// Each edge needs a non-null twin, or this throws.
			cells[i++] = he.twinEdge.cell;
		}
		return cells;
	}
	
	
	/**
	 * Computes the bounding rect of this cell.
	 */
	public java.awt.Rectangle getBounds() {
		// Starts from a 1x1 rectangle at the truncated site position, and only ends of edges with
		// a successor are added.
		java.awt.Rectangle r = new java.awt.Rectangle( (int)site.x, (int)site.y, 1, 1 );
		for ( HalfEdge he : edgeListCCW ) {
			if ( he.nextEdge != null ) {
				r.add( he.endVertex.x, he.endVertex.y );
			} 
		}
		return r;
	}

	
	@Override
	public String toString() {
		return "Cell : " + this.site.toString();
	}


	@Override
	public void acceptVisitor( DiagramElementVisitor visitor, boolean traverse ) {
		// The visitor sees the cell before its site and edges.
		visitor.visit( this );
		if ( traverse ) {
			if ( this.site != null ) {
				this.site.acceptVisitor( visitor, traverse );
			}
			for ( HalfEdge he : this.edgeListCCW ) {
				he.acceptVisitor( visitor, traverse );
			}
		}
	}
}
