/*
 * Inner node of the sweep tree that stands for the breakpoint between the arcs just left and right
 * of it, holding that breakpoint's x position and the half-edge it draws out as the sweep line
 * moves; update only refreshes the x position, while updateRecursively also moves each traced
 * edge's end vertex and walks the whole subtree.
 */
package de.torbevio.utils.spatial.voronoi;

import java.util.Locale;

/**
 * Stellvertreter fuer eine Kante, die von zwei benachbarten Arc-Knoten
 * verfolgt wird.
 *
 */
public class TraceNode extends Node {

	/**
	 * Breakpoint X coordinate.
	 */
	double breakpointX;

	/**
	 * Traced edge.
	 */
	HalfEdge tracedEdge;
	

	public TraceNode() {
		this( null );
	}


	public TraceNode( Node parent ) {
		super( parent );
		breakpointX = Double.NaN;
		tracedEdge  = null;
	}
	
	
	/**
	 * The neighbouring arc is the child itself when it is a leaf, otherwise the leaf nearest this
	 * breakpoint inside that subtree.
	 */
	public ArcNode getLeftArc() {
		return (left instanceof ArcNode) ? (ArcNode)left
				: (ArcNode)left.rightmostLeaf();
	}
	
	
	public ArcNode getRightArc() {
		return (right instanceof ArcNode) ? (ArcNode)right
				: (ArcNode)right.leftmostLeaf();
	}
	

	public Cell getCell() {
		return tracedEdge.cell;
	}
	
	
	public Site getSite() {
		return tracedEdge.cell.site;
	}
	
	
	public Site getOpposingSite() {
		return tracedEdge.twinEdge.cell.site;
	}
	
	
	@Override
	public void update( double sweepY ) {
		// Skips the work when L already equals sweepY, so repeated updates at one sweep position
		// are cheap.
		if (L == sweepY) return;
		breakpointX = ArcNode.breakpointX( getLeftArc(), getRightArc(), sweepY );
		L = sweepY;
	}
		
	
	public void updateRecursively( double sweepY ) {
		tracedEdge.updateEndVertex( ArcNode.breakpoint( getLeftArc(), getRightArc(), sweepY ) );
		// breakpointX is read back from the moved end vertex, so the two stay in step.
		breakpointX = tracedEdge.endVertex.x;
		L = sweepY;
		if (left instanceof TraceNode) 
			((TraceNode)left).updateRecursively( sweepY );
		else if (left != null)
			left.update( sweepY );
		
		if (right instanceof TraceNode)
			((TraceNode)right).updateRecursively( sweepY );
		else if (right != null)
			right.update( sweepY );
	}
	
	
	@Override
	public String toString() {
		return String.format( Locale.US, "TraceNode (breakpointX=%.2f)", breakpointX );
	}
	
}
