/*
 * A point that also records the half-edges ending at it, so degree() is the number of edges
 * meeting there and iteration runs over them in insertion order. Its hash code mixes the
 * coordinates with the current lengths of those edges and is cached; setLocation and the add or
 * remove methods clear that cache, so the next hashCode call recomputes it. equals matches
 * coordinates and the inbound edge list.
 */
package de.torbevio.utils.spatial.voronoi;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import de.torbevio.utils.spatial.DiagramElement;
import de.torbevio.utils.spatial.DiagramElementVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.vecmath.Point2d;

public class Vertex extends Point2d 
	implements Iterable<HalfEdge>, DiagramElement {

	private static final long serialVersionUID = 5424227567225566008L;

	ArrayList<HalfEdge> inboundEdges;
	private HashCode hc;
	
	

	public Vertex() {
		this( 0., 0., null );
	}

	
	public Vertex( Point2d p ) {
		this( p.x, p.y, null );
	}
	

	public Vertex( double x, double y ) {
		this( x, y, null );
	}


	public Vertex( Point2d p, HalfEdge e ) {
		this( p.x, p.y, e );
	}

	
	public Vertex( double x, double y, HalfEdge e ) {
		super( x, y );
		// Room for three edges is reserved up front; a vertex formed by collapsing edges simply
		// grows the list.
		inboundEdges = new ArrayList<HalfEdge>( 3 );
		if ( e != null ) {
			inboundEdges.add( e );
		}
		hc = null;
	}

	
	
	public void addInboundEdge( HalfEdge he ) {
		// Null and duplicate edges are ignored, so each half-edge counts at most once in degree(),
		// and the cache is cleared only when the list really changed.
		if ( he != null && inboundEdges.contains( he ) == false ) {
			inboundEdges.add( he );
			hc = null;
		}
	}


	public boolean removeInboundEdge( HalfEdge he ) {
		boolean removed = inboundEdges.remove( he );
		if ( removed ) {
			hc = null;
		}
		return removed;
	}
	
	
	public double distance( double x, double y ) {
		double dx = this.x - x;
		double dy = this.y - y;
		return Math.sqrt( dx*dx + dy*dy );
	}


	public int degree() {
		return inboundEdges.size();
	}
	
	
	public HalfEdge getInboundEdge( int index ) {
		return inboundEdges.get( index );
	}

	
	// ------------------------------------------------------------------------

	/**
	 * Move this vertex to a new location and invalidate the cached hash code.
	 * 
	 * @param x  new x coordinate
	 * @param y  new y coordinate
	 */
	public void setLocation( double x, double y ) {
		this.x = x;
		this.y = y;
		hc = null;
	}
	
	
	@Override
	public String toString() {
		return String.format( Locale.US, "Vertex [%.2f,%.2f]", x, y );
	}

	
	// ------------------------------------------------------------------------
	// from iterable.
	// ------------------------------------------------------------------------
	
	@Override
	public Iterator<HalfEdge> iterator() {
		return inboundEdges.iterator();
	}

	
	/**
	 * @return  ganzzahliger Hashcode aus den Koordinaten und den Laengen
	 *          aller eingehenden Kanten (zwischengespeichert)
	 */
	@Override
	public int hashCode() {
		if ( hc == null ) {
			// MD5 is fed x, y, each inbound edge length in list order, then the edge count; asInt
			// keeps only the first four bytes of the digest. Because the order is part of the
			// input, the same edges listed differently give a different hash, in line with equals.
			Hasher hasher = Hashing.md5().newHasher();
			hasher.putDouble( x ).putDouble( y );
			for ( HalfEdge e : inboundEdges ) {
				hasher.putDouble( e.length() );
			}
			hasher.putInt( inboundEdges.size() );
			hc = hasher.hash();
		}

		return hc.asInt();
	}

	
	// ------------------------------------------------------------------------
	
	@Override
	public boolean equals( Object obj ) {
		if ( obj instanceof Vertex ) {
			Vertex other = (Vertex)obj;
			// Equal only with identical coordinates and the same inbound edges in the same order;
			// any other object is left to Point2d's equals.
			return (x == other.x) && (y == other.y) 
					&& inboundEdges.equals( other.inboundEdges );
		}
		return super.equals( obj );
	}

	
	// ------------------------------------------------------------------------
	// from DiagramElement
	// ------------------------------------------------------------------------
	
	@Override
	public void acceptVisitor( DiagramElementVisitor visitor, boolean traverse ) {
		// The visitor sees only this vertex; the traverse flag is not passed on.
		visitor.visit( this );
	}

}
