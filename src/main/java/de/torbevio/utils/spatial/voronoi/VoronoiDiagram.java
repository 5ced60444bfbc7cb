package de.torbevio.utils.spatial.voronoi;

import de.torbevio.utils.spatial.DiagramElement;
import de.torbevio.utils.spatial.DiagramElementVisitor;
import de.torbevio.utils.spatial.delauney.Triangulation;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Voronoi-Diagramm einer Punktmenge, optional verbunden mit der
 * dualen Triangulation.
 *
 */
public class VoronoiDiagram 
	implements Iterable<Cell>, DiagramElement {
	
	/**
	 * Outcode bits are ORed, e.g. a point left of and below the clip gets 1|4 = 5.
	 */
	private final int OC_INSIDE = 0;
	
	private final int OC_MIN_X  = 1;
	
	private final int OC_MAX_X  = 2;
	
	private final int OC_MIN_Y  = 4;
	
	private final int OC_MAX_Y  = 8;

	/**
	 * One cell per site, in the order of the given sites.
	 */
	private final Cell[] cells;
	
	private ArrayList<Cell> unboundedCells;
	
	private Triangulation triangulation = null;
	
	private Path2D convexHull = null;
	
	private Rectangle2D boundingBox = null;


	protected VoronoiDiagram( Site[] sites ) {
		cells = new Cell[sites.length];
		int idx = 0;
		for ( Site s : sites ) {
			cells[idx++] = new Cell( s );
		}
	}
	

	// ------------------------------------------------------------------------
	// internal
	// ------------------------------------------------------------------------	


	/**
	 * Collapse all edges of length zero, so that vertices with more than
	 * three inbound edges are formed.
	 */
	public void createHigherOrderVertices() {
		for ( Cell c : cells ) {
			// Walks backwards so that collapsing an edge out of this list does not shift unvisited
			// indices. Only lengths of exactly zero are collapsed.
			for ( int i = c.edgeListCCW.size() - 1; i >= 0; i-- ) {
				HalfEdge e = c.edgeListCCW.get( i );
				if (e.length() == 0.) {
					e.collapse();
				}
			}
		}
	}
	
	
	/**
	 * Determines a bounding rectangle for this Voronoi diagram from the
	 * bounds of its unbounded cells.
	 * 
	 * @return  das Begrenzungsrechteck des Diagramms.
	 */
	public java.awt.Rectangle getClip() {
		// Needs at least one unbounded cell, i.e. at least one site.
		Cell[] ubc = getUnboundedCells();
		java.awt.Rectangle r = ubc[0].getBounds();
		for ( int i = 1; i < ubc.length; i++ ) {
			r.add( ubc[i].getBounds() );
		}
		// Grown by one so the integer rectangle covers its maximum coordinates.
		r.width++;
		r.height++;
		return r;
	}

	
	/**
	 * Determine the bounding box of the Voronoi Diagram - 
	 * the bounds of the convex hull of its sites. 
	 * 
	 * @return  the bounding box.
	 */
	public Rectangle2D getBounds() {
		// The bounds are cached; callers get a copy and cannot change the cache.
		if ( boundingBox == null ) {
			if ( convexHull == null ) {
				generateConvexHull();
			}
			boundingBox = convexHull.getBounds2D();
		}
		return new Rectangle2D.Double( 
				boundingBox.getX(), boundingBox.getY(), 
				boundingBox.getWidth(), boundingBox.getHeight() );
	}

	
	/**
	 * Generate an AWT-Object representing the shape of the convex hull
	 * of the original point-set of sites.
	 * 
	 * @return  shape of the convex hull of the voronoi diagram.
	 */
	public Path2D convexHull() {
		if ( convexHull == null ) {
			generateConvexHull();
		}
		return new Path2D.Double( convexHull );
	}
	

	/**
	 * Build the convex hull path from the hull sites.
	 */
	private void generateConvexHull() {
		Site[] hs = getHullSites();
		// Three or more hull sites give a closed polygon, one or two an open path, and none a
		// single point at the origin.
		if ( hs.length > 2 ) {
			convexHull = new Path2D.Double( 
					Path2D.WIND_NON_ZERO, hs.length + 1 );
			convexHull.moveTo( hs[0].x, hs[0].y );
			for( int i = 1; i < hs.length; i++ ) {
				convexHull.lineTo( hs[i].x, hs[i].y );
			}
			convexHull.closePath();
		}
		else if ( hs.length > 0 ) {
			convexHull   = new Path2D.Double( Path2D.WIND_NON_ZERO, hs.length );
			convexHull.moveTo( hs[0].x, hs[0].y );
			for( int i = 1; i < hs.length; i++ ) {
				convexHull.lineTo( hs[i].x, hs[i].y );
			}
		}
		else {
			convexHull = new Path2D.Double( Path2D.WIND_NON_ZERO, 1 );
			convexHull.moveTo( 0., 0.);
		}
	}
	
	
	// ------------------------------------------------------------------------
	// Clipping methods
	// ------------------------------------------------------------------------	
	
	
	/**
	 * Clip the diagram to a specified rectangle to create a bounded voronoi 
	 * diagram from it. 
	 * This implementation uses outcodes as in the Cohen-Sutherland line
	 * clipping algorithm, adapted for this purpose.
	 * 
	 * MEMO: Nicht ganz korrekt, das erzeugte Diagramm enthält
	 *       die begrenzenden Ecken -> beschneiden.
	 * 
	 * @param clip  Clipping rectangle.
	 * @throws IllegalArgumentException  if the provided clip is not valid.
	 * @throws IllegalStateException     if the diagram has already been clipped.
	 */
	public void clipToRectangle( Rectangle2D clip ) 
			throws IllegalArgumentException {
		
		// The clip must fully contain the hull's bounding box.
		if ( clip == null || clip.contains(getBounds()) == false ) {
			throw new IllegalArgumentException( 
					"Clip must completely contain site set" );
		}
		
		// The first edge of cells[0] becomes finite once clipped, so a finite one marks a clipped
		// diagram.
		if ( cells[0].edgeListCCW.get(0).isInfinite() == false ) {
			throw new IllegalStateException( 
					"Voronoi diagram already clipped!" );			
		}

		for ( Cell c : getUnboundedCells() ) {

			HalfEdge e0;
			int      outcode0;
			HalfEdge e1;
			int      outcode1;

			e0 = c.getFirstCCWEdge();
			// The first CCW edge is clipped at its start, the last at its end.
			outcode0 = clip( e0, e0.startVertex, clip );

			e1 = c.getLastCCWEdge();
			outcode1 = clip( e1, e1.endVertex, clip );

			closeCell( c, e1, outcode1, e0, outcode0 );
		}
	}
	

	/**
	 * Clip a single infinite edge to the clipping rectangle.
	 * 
	 * @param   e       edge to be clipped
	 * @param   v       outer vertex of the edge
	 * @param   clip    clip rectangle
	 * 
	 * @return  final outcode.
	 */
	private int clip( HalfEdge e, Vertex v, Rectangle2D clip ) {
		// Only edges whose twin is infinite are moved; others keep their vertex and only get an
		// outcode.
		if ( e.twinEdge.isInfinite() == false ) {
			return calculateOnCode( v, clip );
		}
		else {
			return extendToClip( e, v, clip );
		}
	}
	

	/**
	 * Calculate the on code of a vertex relative to a clip rectangle.
	 * 
	 * @param   v      vertex
	 * @param   clip   clip rectangle
	 * 
	 * @return  final outcode.
	 */
	private int calculateOnCode( Vertex v, Rectangle2D clip ) {
		int oncode = OC_INSIDE;
		// Points on a border count as outside. The x and y bits are set independently.
		if ( v.x <= clip.getMinX() ) {
			oncode |= OC_MIN_X;
		}
		else if ( v.x >= clip.getMaxX() ) {
			oncode |= OC_MAX_X;
		}
		if ( v.y <= clip.getMinY() ) {
			oncode |= OC_MIN_Y;
		}
		else if ( v.y >= clip.getMaxY() ) {
			oncode |= OC_MAX_Y;
		}
		return oncode;
	}
	

	/**
	 * Clip Voronoi edge at intersection with clipping rectangle.
	 * 
	 * @param   e    edge to be clipped.
	 * @param   v    the vertex of the edge that is moved to the new endpoint.
	 * @param   clip clipping rectangle.
	 * 
	 * @return  outcode
	 */
	private int extendToClip( HalfEdge e, Vertex v, Rectangle2D clip ) {
		// Unit direction of the edge; a zero-length edge gives NaN here.
		double dx = e.endVertex.x - e.startVertex.x;
		double dy = e.endVertex.y - e.startVertex.y;
		double len = Math.sqrt( dx*dx + dy*dy );
		dx /= len; 
		dy /= len;
		
		double m;
		double cx, cy;
		
		// the start vertex is moved: pick clip borders against the edge direction
		if ( e.startVertex == v ) {
			cx = dx < 0. ? clip.getMaxX() : 
				( dx > 0. ? clip.getMinX() : e.startVertex.x );
			cy = dy < 0. ? clip.getMaxY() : 
				( dy > 0. ? clip.getMinY() : e.startVertex.y );
		}
		// the end vertex is moved: pick clip borders along the edge direction
		else {
			cx = dx < 0. ? clip.getMinX() : 
				( dx > 0. ? clip.getMaxX() : e.startVertex.x );
			cy = dy < 0. ? clip.getMinY() : 
				( dy > 0. ? clip.getMaxY() : e.startVertex.y );
		}
		
		// There are two possible intersections, pick the one with the smaller parameter magnitude
		m = dy == 0. || ( dx != 0. && Math.abs((cx - e.startVertex.x)/dx) <= Math.abs((cy - e.startVertex.y)/dy) ) 
				? (cx - e.startVertex.x)/dx : (cy - e.startVertex.y)/dy;
				

		// Moves the vertex object in place, so every edge sharing it sees the new position.
		v.x = e.startVertex.x + m*dx;
		v.y = e.startVertex.y + m*dy;
		return calculateOnCode( v, clip );
	}
	
	
	private void closeCell( Cell c, HalfEdge infiniteOut, int outcodeOut, 
			HalfEdge infiniteIn, int outcodeIn ) {
		// The cap edge joins the end of the outgoing infinite edge to the start of the incoming
		// one.
		HalfEdge cap = new HalfEdge( infiniteOut.endVertex, infiniteIn.startVertex );
		infiniteOut.linkSuccessor( cap );
		cap.linkSuccessor( infiniteIn );
	}


	// ------------------------------------------------------------------------
	// getter and setter methods
	// ------------------------------------------------------------------------	

	
	/**
	 * Retrieve the number sites in the voronoi diagram.
	 * 
	 * @return  number of sites.
	 */
	public int siteCount() {
		return cells.length;
	}
	

	/**
	 * Return the site set defining this voronoi diagram.
	 * 
	 * @return  site set.
	 */
	public Site[] getSites() {
		Site[] sites = new Site[cells.length];
		int i = 0;
		for ( Cell c : cells ) {
			sites[i++] = c.site;
		}
		return sites;
	}
	
	
	/**
	 * Retrieve the site at a certain index.
	 * 
	 * @param   index index of the site.
	 * 
	 * @return  site.
	 */
	public Site getSite( int index ) {
		return cells[index].site;
	}	

	
	/**
	 * Retrieve a copy of the cell array of the voronoi diagram.
	 * 
	 * @return  copy of the voronoi cell array.
	 */
	public Cell[] getCells() {
		Cell[] dest = new Cell[cells.length];
		System.arraycopy( cells, 0, dest, 0, cells.length );
		return dest;
	}
	

	/**
	 * Retrieve the cell at a certain index.
	 * 
	 * @param   index index of the cell.
	 * 
	 * @return  cell.
	 */
	public Cell getCell( int index ) {
		return cells[index];
	}

	
	@Override
	public Iterator<Cell> iterator() {
		return new CellIterator();
		
	}

	
	public Site[] getHullSites() {
		Cell[] hc = getUnboundedCells();
		Site[] hs = new Site[hc.length];
		for ( int i=0; i < hc.length; i++ ) {
			hs[i] = hc[i].site;
		}
		return hs;
	}
	

	public Cell[] getUnboundedCells() {
		// Computed once and cached.
		if ( unboundedCells == null ) {
			unboundedCells = new ArrayList<Cell>();

			// A single site is the only unbounded cell; no sites give an empty array.
			if ( cells.length < 2 ) {
				if ( cells.length == 1 ) {
					unboundedCells.add( cells[0] );
					return cells.clone();
				} else {
					return new Cell[0];
				}
			}

			Cell c = cells[0];
			// Follows the first CCW edge of each cell to its neighbour until a cell repeats. The
			// result is in walk order, which generateConvexHull uses as polygon order.
			while( unboundedCells.contains( c ) == false ) {
				unboundedCells.add( c );
				c = c.edgeListCCW.get( 0 ).getOppositeCell();
			}
		}

		return unboundedCells.toArray( new Cell[unboundedCells.size()] );			
	}
	

	// ------------------------------------------------------------------------
	// tools
	// ------------------------------------------------------------------------	

	/**
	 * Cell of the voronoi diagram which contains the given position.
	 * MEMO: use a smarter search than a linear scan over all cells.
	 * 
	 * @param pos vector to be tested.
	 * @return    cell containing the vector.
	 */
	public Cell getCellAt( Point2D pos ) {
		return getCellAt( pos.getX(), pos.getY() );
	}


	/**
	 * Cell of the voronoi diagram which contains the given position.
	 * If no cell contains it, the unbounded cell with the nearest site is returned.
	 * MEMO: use a smarter search than a linear scan over all cells.
	 * 
	 * @param x,y coordinates of the vector to be tested.
	 * 
	 * @return    cell containing the vector.
	 */  
	public Cell getCellAt( double x, double y ) {
		// The first containing cell wins, so a point on a shared border goes to the lower index.
		Cell hit = null;
		for ( Cell c : cells ) {
			if ( c.contains( x, y ) ) {
				hit = c;
				break;
			}
		}

		// Only for points no cell contains: the unbounded cell with the nearest site is returned.
		if ( hit == null ) {
			double minDist = Double.POSITIVE_INFINITY;
			for ( Cell c : getUnboundedCells() ) {
				double d = c.site.distance( x, y );
				if ( d < minDist ) {
					minDist = d;
					hit = c;
				}
			}
		}
		return hit;
	}
	

	// ------------------------------------------------------------------------
	// delegated methods
	// ------------------------------------------------------------------------	

	/**
	 * Site which is nearest to pos.
	 * 
	 * @param pos vector.
	 * @return    nearest site.
	 */
	public Site getNearestSiteFor( Point2D pos ) {
		return getCellAt( pos ).getSite();
	}
	
	
	/**
	 * Site which is nearest to vector.
	 * 
	 * @param x,y coordinates of the vector.
	 * 
	 * @return    nearest site.
	 */  
	public Site getNearestSiteFor( double x, double y ) {
		return getCellAt( x, y ).getSite();
	}

	
	// ------------------------------------------------------------------------	

	/**
	 * Erhalte das zu diesem Voronoi-Diagramm gehoerende Triangulationsobjekt
	 * @return  die Triangulation oder null
	 */
	public Triangulation getTriangulation() {
		return triangulation;
	}

	
	/**
	 * Setze das zu diesem Voronoi-Diagramm gehoerende 
	 * Triangulationsobjekt.
	 */
	public void setTriangulation( Triangulation triangulation ) {
		this.triangulation = triangulation;
	}

	
	// ------------------------------------------------------------------------	
	// from object
	// ------------------------------------------------------------------------	
	



	/**
	 * Return string representation of this VoronoiDiagram.
	 * 
	 * @return  string representation
	 */
	@Override
	public String toString() {
		return "VoronoiDiagram (" + cells.length + " sites)";
	}
	
	
	// ------------------------------------------------------------------------	
	// from DiagramElement
	// ------------------------------------------------------------------------	
	
	
	@Override
	public void acceptVisitor( DiagramElementVisitor visitor, boolean traverse ) {
		visitor.visit( this );
		// Visits this diagram first, then its cells only when traverse is set.
		if ( traverse ) {
			for ( Cell c : cells ) {
				c.acceptVisitor( visitor, traverse );
			}
		}
	}
	
	
	// ------------------------------------------------------------------------	
	// Iterator class
	// ------------------------------------------------------------------------	

	
	private final class CellIterator implements Iterator<Cell> {
		
		private int cnt;

		public CellIterator() {
			super();
			cnt = 0;
		}

		@Override
		public boolean hasNext() {
			return cnt < cells.length;
		}


		@Override
		public Cell next() {
			if ( cnt > cells.length ) {
				throw new ConcurrentModificationException( "CellIterator.next()" );
			}
			if ( cnt == cells.length ) {
				throw new NoSuchElementException( "CellIterator.next()" );
			}
			return cells[cnt++];
		}


		@Override
		public void remove() {
			throw new UnsupportedOperationException( "CellIterator.remove()" );
		}

	}


}
