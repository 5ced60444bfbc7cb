package de.torbevio.utils.spatial.voronoi;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.vecmath.Point2d;

/**
 * Datenstruktur zur Aufnahme und Behandlung der Ereignisse des Fortune-Sweeps.
 *
 */
public class SweepTable implements Runnable {

	/** Wurzelknoten der Sweep-Struktur */
	private Node rootNode;

	/** Warteschlange fuer ( zu treffende ) Ereignisse der Sweep-Linie */
	private EventQueue queue;

	/**
	 * Y-Koordinate der Sweep-Linie zum Zeitpunkt des letzten Ereignisses
	 */
	private double sweepY;
	
	
	
	// ------------------------------------------------------------------------
	


	public SweepTable( Site[] sites ) {
		// The tree starts empty; the first site event makes its arc the root.
		rootNode = null;
		queue	 = new EventQueue(sites);
		// Holds the y of the last processed event and stays at negative infinity if the queue
		// starts empty.
		sweepY	 = Double.NEGATIVE_INFINITY;
	}
	
	
	
	// ------------------------------------------------------------------------
	// Ausfuehrung
	// ------------------------------------------------------------------------
	
	@Override
	public void run() {
		performSweep();
	}
	
	
	
	// ------------------------------------------------------------------------
	
	
	/**
	 * Fuehre den Sweep aus -  bearbeite die Ereignisse der Reihe nach.
	 */
	public void performSweep() {
		// Events are taken in queue order. Each handler moves sweepY to the event's y before
		// touching the tree, because breakpoints depend on it.
		while ( !queue.isEmpty() ) {
			EventPoint ep = queue.pop();
			// Any event that is not a Site is cast to CircleEvent, so no other EventPoint type may
			// enter the queue.
			if ( ep instanceof Site )		handleSiteEvent( (Site)ep );
			else							handleCircleEvent( (CircleEvent)ep );
		}
		
		// With no sites the tree stays null and there is nothing to extend.
		if ( rootNode != null ) {
			update( sweepY + 10.0 );
		}
		
	}
	
	
	// ------------------------------------------------------------------------
	// Hilfsmethoden
	// ------------------------------------------------------------------------

	/**
	 * Aktualisiere alle Knoten des Sweep-Baums.
	 * Wird am Ende des Sweeps verwendet, um die offenen Kanten
	 * bis zur angegebenen Sweep-Linie zu verlaengern.
	 * 
	 * @param sweepY
	 * 			Eine Y-Koordinate der Sweep-Linie (maximal geplante Groesse
	 * 			des angefangenen Diagramms)
	 */
	public void update( double sweepY ) {
		// A trace-node root updates every edge end in the tree. A single arc has no edges, so only
		// the arc itself is updated.
		if (rootNode instanceof TraceNode) {
			((TraceNode)rootNode).updateRecursively( sweepY );
		}
		else if (rootNode instanceof ArcNode) {
			rootNode.update( sweepY );
		}
	}

	
	// ------------------------------------------------------------------------
	// Ereignisbehandlung
	// ------------------------------------------------------------------------
	
	/**
	 * Behandle ein Site-Ereignis
	 * @param	s Site-Ereignis
	 */
	private void handleSiteEvent( Site s ) {
		// Breakpoints on the search path are evaluated at the new site's height.
		sweepY = s.y;
		
//		Nodes --------------------------------------------------------------------------
		Node		node;
		TraceNode	b;
		ArcNode		al;
		ArcNode		ac = new ArcNode( s );
		
		// A lone site traces no edge yet, so no trace node is created.
		if (rootNode == null) {
			rootNode = ac;
			return;
		} 
		else {
			node = rootNode;
		}
		
		// Each breakpoint is recomputed for the current sweepY before the comparison. A site
		// exactly on a breakpoint goes left.
		while ( node instanceof TraceNode ) {
			b = (TraceNode)node;
			b.update( sweepY );
			node = ( s.x <= b.breakpointX ) ? b.left : b.right;
		}
		node.update( sweepY );
		// The leaf reached is always the arc directly above the new site.
		al = (ArcNode)node;

		
//		Neuer Site-Knoten auf horizontaler Hoehe in Baum einfuegen ---------------------
		if (al.site.y == s.y) {
			TraceNode b2 = new TraceNode( node.parent );
			if ( node == rootNode ) {		rootNode = b2; } 
			else { 							node.parent.replace( node, b2 ); }
			b2.tracedEdge = HalfEdge.createEdgePair(s, al.site);
			// The twin's end is put at the current breakpoint x, 1000 units above the sweep line.
			b2.tracedEdge.twinEdge.updateEndVertex( 
					ArcNode.breakpointX( al, ac, sweepY ), sweepY - 1000. );
			b2.left 	= al;
			al.parent	= b2;
			b2.right	= ac;
			ac.parent	= b2;
			al.ra = ac;
			ac.la = al;
		} 
//		Standardsituation beim Einfuegen
		else {
			// Splitting invalidates any pending circle event of the arc, so the event leaves the
			// queue first.
			if (al.circleEvent != null) {
				queue.remove( al.circleEvent );
				al.circleEvent = null;
			}
			
			// The tree below is arranged so that leaves read al, ac, ar from left to right.
			ArcNode ar   = al.split( ac );
			TraceNode b1 = new TraceNode( node.parent );
			if ( node == rootNode ) {	rootNode = b1; } 
			else {						node.parent.replace( node, b1 ); }
			
			TraceNode b2 = new TraceNode( b1 );
			// Both breakpoints start at s.x because the new arc has zero width when inserted.
			b1.breakpointX = b2.breakpointX = s.x;
			
			// Both breakpoints trace the bisector of al.site and s, in opposite directions, so
			// they share one edge pair.
			HalfEdge iCCW = HalfEdge.createEdgePair( al.site, s );
			// Both branches keep the leaf order al, ac, ar. The breakpoint (al,ac) always gets
			// iCCW.twinEdge and (ac,ar) always gets iCCW; only which one sits higher differs.
			if (al.site.x <= s.x) {
				b1.left 		= al;
				al.parent		= b1;
				b1.right 		= b2;
				b1.tracedEdge 	= iCCW.twinEdge;
				
				b2.left 		= ac;
				ac.parent		= b2;
				b2.right 		= ar;
				ar.parent		= b2;
				b2.tracedEdge 	= iCCW;
			} 
			else {
				b1.left 		= b2;
				b1.right 		= ar;
				ar.parent		= b1;
				b1.tracedEdge 	= iCCW;
				
				b2.left 		= al;
				al.parent		= b2;
				b2.right 		= ac;
				ac.parent		= b2;
				b2.tracedEdge 	= iCCW.twinEdge;
			}
			
			// ac lies between two pieces of one site's arc and cannot vanish now, so only the
			// outer arcs are tested.
			detectCircleEvent( al );
			detectCircleEvent( ar );
		}
	}

	
	// ------------------------------------------------------------------------
	
	
	/**
	 * Behandle ein Kreisereignis
	 * 
	 * @param	e Ereignis
	 */
	private void handleCircleEvent( CircleEvent e ) {
		sweepY = e.y;
		
//		linker und rechter Arc const, mittlerer wird geloescht --------------------------
		ArcNode ac = e.arc;
		ArcNode al = ac.la;
		ArcNode ar = ac.ra;
		
		// The breakpoints left and right of the vanishing arc are its common ancestors with each
		// neighbour.
		TraceNode tnLC = ArcNode.findCommonAncestor( al, ac );
		TraceNode tnCR = ArcNode.findCommonAncestor( ac, ar );
		Vertex    v = new Vertex( e.getCenterPoint() );
		
		// Both traced edges end at the circle centre.
		linkEdges( tnLC.tracedEdge, tnCR.tracedEdge, v );
		// The new edge between al and ar starts at the same vertex.
		HalfEdge	 lr = linkNewEdge( tnLC, tnCR, v );

//		Aufraeumen ----------------------------------------------------------------------
		ac.parent.replace( ac, null );
		
		// Removing ac leaves a null child in the deeper of the two breakpoints. That node is
		// replaced by its remaining subtree, and the surviving breakpoint takes over the new edge.
		if ( tnLC.right == null ) {
			tnLC.parent.replace( tnLC, tnLC.left );
			tnLC.left = null;
			tnCR.tracedEdge = lr;
		} 
		else {
			tnCR.parent.replace( tnCR, tnCR.right );
			tnCR.right = null;
			tnLC.tracedEdge = lr;
		}

		// al and ar become direct neighbours; ac's links are cleared.
		al.ra = ar;
		ac.la = null;
		ar.la = al;
		ac.ra = null;
		
//		Kreis-Ereignisse testen ---------------------------------------------------------
		detectCircleEvent( al );
		detectCircleEvent( ar );
		
		
	}
	

	// ------------------------------------------------------------------------
	
	
	/**
	 * Verbindet zwei Kanten an der Ecke eines Kreisereignisses.
	 * 
	 * @param	lc Linke Kante
	 * @param	cr Rechte Kante
	 * @param	v  Ecke
	 */
	private void linkEdges( HalfEdge lc, HalfEdge cr, Vertex v ) {
		// lc continues into the twin of cr at v.
		lc.setEndVertex( v );
		cr.setEndVertex( v );
		lc.nextEdge        = cr.twinEdge;
		cr.twinEdge.prevEdge = lc;
	}
	

	// ------------------------------------------------------------------------		
	
	
	/**
	 * Erzeugt die neue Kante zwischen linkem und rechtem Bogen und
	 * verknuepft sie mit den bestehenden Kanten.
	 * 
	 * @param 	lc Linker Trace-Knoten
	 * @param	cr Rechter Trace-Knoten
	 * @param	nv Neue Ecke
	 * @return	Die neue, von der Ecke ausgehende Kante
	 */
	private HalfEdge linkNewEdge( TraceNode lc, TraceNode cr, Vertex nv ) {
		// The twin ends at nv, so lr starts there. It is chained after cr's edge and its twin
		// leads into lc's twin.
		HalfEdge lr = HalfEdge.createEdgePair( cr.getSite(), lc.getOpposingSite());
		lr.twinEdge.setEndVertex( nv );
		lr.prevEdge        = cr.tracedEdge;
		cr.tracedEdge.nextEdge = lr;
		lr.twinEdge.nextEdge   = lc.tracedEdge.twinEdge;
		lc.tracedEdge.twinEdge.prevEdge = lr.twinEdge;
		return lr;
	}
	

	// ------------------------------------------------------------------------
	
	
	/**
	 * Prueft, ob ein mittlerer Bogen durch seine Nachbarn eliminiert
	 * werden kann. Ist dem so wird ein Ereignis erzeugt und in die 
	 * Warteschlange eingefuegt.
	 * 
	 * @param	ac Bogen
	 */
	private void detectCircleEvent( ArcNode ac ) {
		ArcNode al = ac.la;
		ArcNode ar = ac.ra;
		CircleEvent ce = null;

		// An existing event no longer matches the arc's neighbours and leaves the queue.
		if ( ac.circleEvent != null ) {
			queue.remove( ac.circleEvent );
			ac.circleEvent = null;
		}

		// Arcs at either end of the beach line never get a circle event.
		if ( al != null && ar != null ) {
			ce = CircleEvent.circumcircleOf( al, ac, ar );
			// A new event is queued only when one is found.
			if ( ce != null ) {
				queue.insert( ce );
				ac.circleEvent = ce;
			}
		}
	}

	
	// ------------------------------------------------------------------------
	// Bildschirmausgabe
	// ------------------------------------------------------------------------
	
	final int SCALE = 30;

	/**
	 * 30 pixels per diagram unit.
	 */
	final double DSCALE = 30.;
	
	/**
	 * In diagram units; scaled by SCALE this is 450 x 420 pixels.
	 */
	final java.awt.Rectangle clip = new java.awt.Rectangle( 0, 0, 15, 14 );
	
	/**
	 * Erzeuge Grafik des gegenwaertigen Sweep-Standes.
	 * 
	 * @param	g Grafik-Kontext
	 * @param	cTable Farbtabelle
	 * @param	cellList cellList
	 * @param	sweepY Stand der Sweep-Linie
	 */
	public void render( Graphics g, Color[] cTable, ArrayList<Cell> cellList, double sweepY ) {
		if (rootNode == null) {
			return;
		} else if (rootNode instanceof TraceNode) {
			((TraceNode)rootNode).updateRecursively( sweepY );
		} else {
			rootNode.update( sweepY );
		}
		
		g.setClip( clip.x*SCALE, clip.y*SCALE, clip.width*SCALE, clip.height*SCALE );
		renderNode( rootNode, g, cTable, cellList, sweepY );
	}
	
	
	/**
	 * Draws pre-order: the edge for a trace node or the curve for an arc, then the left and right
	 * subtrees.
	 */
	private void renderNode( Node node, Graphics g, Color[] cTable, ArrayList<Cell> cellList, double sweepY ) {
		if (node instanceof TraceNode) {
			TraceNode tn = (TraceNode)node;
			HalfEdge  he = tn.tracedEdge;
			int x1 = (int)(he.startVertex.x*DSCALE);
			int y1 = (int)(he.startVertex.y*DSCALE);
			int x2 = (int)(he.endVertex.x*DSCALE);
			int y2 = (int)(he.endVertex.y*DSCALE);
			
			// he.cell must be in cellList, since an index of -1 would make the colour lookup fail.
			int cellIdx = cellList.indexOf( he.cell );
			g.setColor( cTable[cellIdx%cTable.length] );
			g.drawLine( x1, y1, x2, y2 );
		} 
		else {
			ArcNode arc = (ArcNode)node;
			int ci = cellList.indexOf( arc.site.cell );
			g.setColor( cTable[ci%cTable.length] );

			// A ray arc is drawn as a vertical line from the site up to the breakpoint with a
			// neighbour.
			if (arc.isRay()) {
				int x1 = (int)(arc.site.x*DSCALE),
					y1 = (int)(arc.site.y*DSCALE),
					y2;

				Point2d ip = (arc.la != null) ? ArcNode.breakpoint( arc.la, arc, sweepY ) 
						: ( arc.ra != null ? ArcNode.breakpoint( arc, arc.ra, sweepY) : null);
				
				y2 = (ip != null) ? (int)(ip.y*DSCALE) : clip.y;
				g.drawLine( x1, y1, x1, y2 );
			} 
			else {
				
				// Without a neighbour on a side, the arc runs to that border of the clip.
				Point2d lp = (arc.la != null)
						? ArcNode.breakpoint( arc.la, arc, sweepY ) 
						: new Point2d( clip.x, arc.value(clip.x) );
				Point2d rp = (arc.ra != null) 
						? ArcNode.breakpoint( arc, arc.ra, sweepY )
						: new Point2d( clip.getMaxX(), arc.value(clip.getMaxX()) );
						
				int x1 = (int)(lp.x*DSCALE);
				int y1 = (int)(lp.y*DSCALE);
								
				int x2;
				int y2;
				int maxX = (int)(rp.x*DSCALE);

				// Polyline in 5-pixel steps, e.g. from x1=30 to maxX=60 segments end at 35, 40 ...
				// 55, then one final segment to rp.
				for (x2 = x1+5; x2 < maxX; x2 += 5) {
					y2 = (int)(arc.value( x2/DSCALE)*DSCALE);
					g.drawLine( x1, y1, x2, y2 );
					x1 = x2;
					y1 = y2;
				}
				g.drawLine( x1, y1, (int)(rp.x*DSCALE), (int)(rp.y*DSCALE) );
			}
		}
		
		if (node.left != null) {
			renderNode( node.left, g, cTable, cellList, sweepY);
		}
		if (node.right != null) {
			renderNode( node.right, g, cTable, cellList, sweepY);
		}
	}
	
	
}
