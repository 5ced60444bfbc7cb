/*
 * Builds Delaunay triangulations. createTriangulation turns each degree-three vertex of a Voronoi
 * diagram into a triangle over its three surrounding sites and links neighbouring triangles
 * through their shared half-edges. createCDTfromShape flattens an outer ring and optional inner
 * rings into sites and triangulates them through a Voronoi diagram. For each ring it then forces
 * the boundary segments into the mesh by re-triangulating the strip of crossed triangles, and
 * deletes the triangles on the wrong side of the ring. The triangles list and voroVertCache are
 * shared working state. createTriangulation clears both at its end, and the constraint step relies
 * on that when it reuses triangles as a buffer for replacement triangles.
 */
package de.torbevio.utils.spatial.delauney;

import de.torbevio.utils.ArrayUtils;
import de.torbevio.utils.spatial.Circle;
import de.torbevio.utils.spatial.PlanarGeometry;
import de.torbevio.utils.spatial.voronoi.Cell;
import de.torbevio.utils.spatial.voronoi.HalfEdge;
import de.torbevio.utils.spatial.voronoi.Site;
import de.torbevio.utils.spatial.voronoi.Vertex;
import de.torbevio.utils.spatial.voronoi.VoronoiDiagram;
import de.torbevio.utils.spatial.voronoi.VoronoiDiagramFactory;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class TriangulationFactory {

	/**
	 * Diagram currently being converted; set on each createTriangulation call.
	 */
	private VoronoiDiagram voroDiagram;
	/**
	 * Working buffer: it collects fan triangles during createTriangulation, and later holds the
	 * replacement triangles made by triangulatePseudoPolygon until enforceConstrainedEdges links
	 * them in.
	 */
	private ArrayList<Triangle> triangles;
	/**
	 * Maps each processed Voronoi vertex to its triangle. A vertex is reached from each of its
	 * three cells, and this map lets only the first visit build a triangle.
	 */
	private HashMap<Vertex,Triangle> voroVertCache;
	
	/** Error threshold parameter for Constrained Delaunay Triangulation (CDT). */
	private double cdtErrorThreshold = .5;
	
	public TriangulationFactory() {
		triangles = new ArrayList<Triangle>();
		voroVertCache = new HashMap<Vertex, Triangle>();
	}

	/**
	 * A diagram with fewer than three cells yields an empty Triangulation that is not attached to
	 * the diagram.
	 */
	public Triangulation createTriangulation(VoronoiDiagram vd) {
		voroDiagram = vd;
		Triangulation tri = null;
		Cell[] cells = voroDiagram.getCells();
		if( cells.length < 3 ) {
			tri = new Triangulation();
		} else {
			triangles = new ArrayList<Triangle>(256);
			
			for( Cell c : voroDiagram ) {
				buildTriangleFanForCell(c);
			}
			tri = new Triangulation(triangles.toArray(new Triangle[triangles.size()]));
			tri.voronoiDiagram = vd;
			vd.setTriangulation(tri);
		}
		
		// Clean up
		triangles.clear();
		voroVertCache.clear();
		
		return tri;
	}
	
	private void buildTriangleFanForCell(Cell c) {
		// Cells without edges produce no triangles
		HalfEdge e = c.getFirstCCWEdge();
		if( e == null )
		  return;
		
		// Build a triangle fan by creating a triangle for each edge
		int i = 0;
		// The walk is capped at edgeCount so it cannot circle a closed cell forever. An edge whose
		// nextEdge is null ends the walk unprocessed, because buildTriangleForEdge needs the next
		// edge to find the third site.
		for( ; e.nextEdge() != null && i < c.edgeCount(); e = e.nextEdge(), i++ ) {
			buildTriangleForEdge(c.getSite(), e);
		}
	}

	private void buildTriangleForEdge(Site s1, HalfEdge e1) {
		Vertex v = e1.getEndVertex();
		if( v == null || e1.getEndVertex().degree() < 3 ) {
		  System.out.println("WARNING: skipping Voronoi vertex of degree < 3");
			return;
		}
		// Skips a vertex already turned into a triangle from a neighbouring cell.
		if( voroVertCache.containsKey(e1.getEndVertex())) {
			return;
		}
		// A vertex of degree four or more would need a fan of several triangles, so it is left as
		// a hole.
		if( v.degree() > 3 ) {
			System.out.printf("WARNING: Ignoring Voronoi vertex of degree %d, triangulation will contain holes.\n", v.degree());
			return;
		}

		// Get the three sites/faces of the vertex
		Site s2 = e1.getOppositeSite();
		Site s3 = e1.nextEdge().getOppositeSite();
		
		// Create a triangle connecting the Voronoi vertex with sites
		Triangle t = new Triangle(s1, s2, s3, v, false);
		voroVertCache.put(v, t);
		
		// Build adjacency list (for faster look up of neighbouring triangles)
		linkAdjacentTriangles(t, e1, e1.twinEdge().previousEdge(), e1.nextEdge().twinEdge());
		
		triangles.add(t);
	}

	/**
	 * Only neighbours already in the cache are linked, and the link is made in both directions.
	 * Whichever of two adjacent triangles is built second completes the pair, so cell order does
	 * not matter.
	 */
	private void linkAdjacentTriangles(Triangle t, HalfEdge e1, HalfEdge e2, HalfEdge e3) {
		Triangle adj = voroVertCache.get(e1.getStartVertex());
		int index = -1;
		if( adj != null ) {
			t.adjacent[0] = adj;
			// Finds the slot in adj matching t's edge through the site that edge ends at, then
			// fuses the two half-edges into a twin pair.
			index = adj.indexOf( (Site)t.edges[0].getEndVertex());
			adj.adjacent[index] = t;
			t.edges[0].fuse(adj.edges[index]);
		}
		adj = voroVertCache.get(e2.getStartVertex());
		if( adj != null )	{
			t.adjacent[1] = adj;
			index = adj.indexOf( (Site)t.edges[1].getEndVertex());
			adj.adjacent[index] = t;
			t.edges[1].fuse(adj.edges[index]);
		}
		adj = voroVertCache.get(e3.getStartVertex());
		if( adj != null ) {
			t.adjacent[2] = adj;
			index = adj.indexOf( (Site)t.edges[2].getEndVertex());
			adj.adjacent[index] = t;
			t.edges[2].fuse(adj.edges[index]);
		}
	}
	
	public Triangulation createCDTfromShape(Shape outerRing, Shape[] innerRings) {
		ArrayList<Site> sites = new ArrayList<Site>(256);
		
		// Get sites from polygon points
		ArrayList<Site> outer = getPointsFromShape(outerRing);
		sites.addAll(outer);
		ArrayList<Site>[] inner = null;
		// Inner rings are optional. A null array yields a triangulation constrained by the outer
		// ring only.
		if( innerRings != null ) {
			inner = new ArrayList[innerRings.length];
			for (int i = 0; i < innerRings.length; i++) {
				inner[i] = getPointsFromShape(innerRings[i]);
				sites.addAll(inner[i]);
			}
		}
		
		// Create Delauney Triangulation from Voronoi Diagram
		VoronoiDiagramFactory vdf = new VoronoiDiagramFactory(false);
		VoronoiDiagram vd = vdf.create(sites);
		Triangulation tri = createTriangulation(vd);
		
		// Enforce constrained edges for outer and inner polygon boundaries
		enforceConstrainedEdges(tri, outer);
		removeWrongsidedTriangles( tri, outer );
		if( inner != null ) {
			for (ArrayList<Site> is : inner) {
				enforceConstrainedEdges(tri, is);
				removeWrongsidedTriangles( tri, is );
			}
		}
		return tri;
	}
	
	private ArrayList<Site> getPointsFromShape(Shape ring) {
		// The flattening iterator returns only MOVETO, LINETO and CLOSE segments, with
		// cdtErrorThreshold as the allowed curve deviation. CLOSE adds no site, because later code
		// wraps from the last site to the first.
		PathIterator pi = ring.getPathIterator(null, cdtErrorThreshold);
		double[] coords = new double[6];
		int type;
		ArrayList<Site> siteList = new ArrayList<Site>(128);
		while( ! pi.isDone() ) {
			type = pi.currentSegment(coords);
			if( type == PathIterator.SEG_LINETO || type == PathIterator.SEG_MOVETO ) {
				siteList.add( new Site( coords[0], coords[1]) );
			}
			pi.next();
		}
		return siteList;
	}
	
	private void removeWrongsidedTriangles( Triangulation tri, final ArrayList<Site> ringSites ) {
		HashSet<Triangle> visitedTris = new HashSet<Triangle>();
		
		int cnt = ringSites.size();
		for (int i = 0; i < cnt; i++) {
			Site s1 = ringSites.get(i);
			Site p = ringSites.get((i - 1 + cnt) % cnt);
			Site n = ringSites.get((i + 1) % cnt);
			
			// Determine if edges n-s and s-p turn inside (CCW) or outside (CW)
			final boolean convex = PlanarGeometry.relativeCCW(n, p, s1) <= 0;
			
			List<Triangle> triList = tri.getTrianglesForSite(s1);
			Site s2, s3;
			for (Triangle t : triList) {
				// A triangle kept at an earlier ring site is not tested again.
				if( visitedTris.contains(t) ) continue;
				int j = (t.indexOf(s1)+1) % 3;
				s2 = t.getSite(j);
				s3 = t.getSite((j+1) % 3);
				
				// Determine relative orientation of edges s1-s2 (resp. s1-s3) and n-s (resp. s-p)
				int ccwN2 = - PlanarGeometry.relativeCCW(s2, s1, n);
				int ccwP2 = PlanarGeometry.relativeCCW(s2, s1, p);
				// Both other sites must lie inside the wedge between the directions toward n and
				// toward p. A convex wedge requires both half-plane tests to hold, while a reflex
				// wedge needs only one.
				boolean pass2 = convex? (ccwN2 >= 0 && ccwP2 >= 0) : (ccwN2 >= 0 || ccwP2 >= 0);
				
				int ccwN3 = - PlanarGeometry.relativeCCW(s3, s1, n);
				int ccwP3 = PlanarGeometry.relativeCCW(s3, s1, p);
				boolean pass3 = convex? (ccwN3 >= 0 && ccwP3 >= 0) : (ccwN3 >= 0 || ccwP3 >= 0);
				
				// Also removes the reflex case where s2 lies on the line through s1 and p and s3
				// lies on the line through s1 and n.
				if( ! pass2 || ! pass3 || (!convex && ccwP2 == 0 && ccwN3 == 0) ) {
					unlinkTriangle(t);
					deleteTriangle(tri, t);
				} else {
					visitedTris.add(t);
				}
			}
		}
		// deleteTriangle leaves null slots in tri.triangles, so the array is packed here.
		tri.triangles = ArrayUtils.pack(tri.triangles);
	}
		
	private void enforceConstrainedEdges(Triangulation tri, ArrayList<Site> vertexList) {
		ArrayList<Triangle> strips = new ArrayList<Triangle>();
		
		for (int i = 0; i < vertexList.size(); i++) {
			Site s1 = vertexList.get(i);
			// The modulo closes the ring, so the last site is joined back to the first.
			Site s2 = vertexList.get((i + 1) % vertexList.size());
			List<Triangle> tl = tri.getTrianglesForSite(s1);
			Triangle intersect = null;
			for (Triangle t : tl) {
				HalfEdge e = t.getOppositeEdge(s1);
				// A triangle whose opposite edge ends at s2 is skipped. The segment then meets
				// that edge only at its endpoint, or already runs along a side of the triangle.
				if( e.getStartVertex() == s2 || e.getEndVertex() == s2 ) {
					continue;
				}
				if( Line2D.linesIntersect(
						s1.getX(), s1.getY(), 
						s2.getX(), s2.getY(), 
						e.getStartVertex().getX(), e.getStartVertex().getY(), 
						e.getEndVertex().getX(), e.getEndVertex().getY() ) ) {
					intersect = t;
					break;
				}
			}
			if( intersect != null ) {
				removeTriangleStrip(tri, s1, s2, intersect, strips);
			}
		}
		
		// Deletions wait until every segment has been processed, so the topology walked by
		// removeTriangleStrip stays intact. The new triangles are then appended after the packed
		// survivors and linked one by one.
		if( ! strips.isEmpty() ) {
			for (Triangle t : strips) {
				unlinkTriangle(t);
				deleteTriangle(tri, t);
			}
			
			tri.triangles = ArrayUtils.pack(tri.triangles);
			
			Triangle[] ta = new Triangle[tri.triangles.length + triangles.size()];
			System.arraycopy(tri.triangles, 0, ta, 0, tri.triangles.length);
			
			for (int i = 0; i < triangles.size(); i++) {
				linkTriangle(tri, triangles.get(i));
				ta[tri.triangles.length + i] = triangles.get(i);
			}
			tri.triangles = ta;
			triangles.clear();
		}
	}

	private void removeTriangleStrip(Triangulation tri, Site s1, Site s2, Triangle start, List<Triangle> strips) {
		ArrayList<Site> leftVertices = new ArrayList<Site>();
		ArrayList<Site> rightVertices = new ArrayList<Site>();
		
		Triangle currTri = start;
		Site currSite = s1;
		int index = start.indexOf(s1);
		strips.add(start);
		leftVertices. add(start.getSite((index+2)%3));
		rightVertices.add(start.getSite((index+1)%3));
		// Steps across the edge opposite currSite into the neighbour. nextSite is the neighbour's
		// vertex that is not on the shared edge.
		Triangle nextTri = currTri.getOppositeTriangle(currSite);
		Site nextSite = nextTri.getOppositeSite( currTri.getOppositeEdge(currSite).twinEdge() );
		while( nextSite != s2 ) {
			// Sites on one side of s1-s2 are appended to the left list. Sites on the other side
			// are prepended to the right list, so it runs in the order triangulatePseudoPolygon
			// expects when called from s2 back to s1. currSite is then picked so that the next
			// opposite edge is the one still crossed by the segment.
			if( PlanarGeometry.relativeCCW(nextSite, s1, s2) <= 0 ) {
				leftVertices.add(nextSite);
				currSite = nextTri.getSite((nextTri.indexOf(nextSite) + 1) % 3);
			} else {
				rightVertices.add(0, nextSite);
				currSite = nextTri.getSite((nextTri.indexOf(nextSite) + 2) % 3);
			}
			currTri = nextTri;
			nextTri = currTri.getOppositeTriangle(currSite);
			nextSite = nextTri.getOppositeSite( currTri.getOppositeEdge(currSite).twinEdge() );
			strips.add(currTri);
		}
		// The last triangle, which holds s2, is also part of the strip.
		strips.add(nextTri);
		
		triangulatePseudoPolygon(tri, s1, s2, leftVertices);
		triangulatePseudoPolygon(tri, s2, s1, rightVertices);
	}

	/**
	 * vertices must not be empty. The split vertex is the first one whose circumcircle with s1 and
	 * s2 contains none of the others; index 0 is used when there is a single vertex or none
	 * passes. Example: for [a,b,c] with split at b, the triangle s1-s2-b is made and the recursion
	 * covers s1-b with [a] and b-s2 with [c], giving three triangles in all.
	 */
	private void triangulatePseudoPolygon(Triangulation tri, Site s1, Site s2, List<Site> vertices) {
		int splitIndex = 0;
		if( vertices.size() > 1 ) {
			for (int i = 0; i < vertices.size(); i++) {
				Circle c = PlanarGeometry.circumcircleOf(s1, vertices.get(i), s2);
				boolean rejected = false;
				for (int j = 0; j < vertices.size(); j++) {
					if (i == j)
						continue;
					Site s = vertices.get(j);
					if (c.contains(s.getX(), s.getY())) {
						rejected = true;
						break;
					}
				}
				if(!rejected) {
					splitIndex = i;
					break;
				}
			}
		}
		
		Site v = vertices.get(splitIndex);
		Triangle t = new Triangle(s1, s2, v, null, false);
		// New triangles go only into the buffer. They gain neighbours and siteMap entries later in
		// linkTriangle.
		triangles.add(t);
		
		if( splitIndex > 0 ) {
			triangulatePseudoPolygon(tri, s1, v, vertices.subList(0, splitIndex));
		}
		if( splitIndex < vertices.size()-1 ) {
			triangulatePseudoPolygon(tri, v, s2, vertices.subList(splitIndex+1, vertices.size()));
		}
	}
	
	private void linkTriangle(Triangulation tri, Triangle t) {
		// Update face-edge topology (DcEL)
		for (int i = 0; i < 3; i++) {
			Site s1 = t.sites[i];
			Site s2 = t.sites[(i + 1) % 3];
			// Looks for the existing half-edge running from s2 to s1, fuses it with t's edge from
			// s1 to s2, and links t with the first triangle at s2 that also contains s1.
			for (HalfEdge e : s1) {
				if (e.getStartVertex() == s2) {
					e.fuse(t.edges[i]);
					Triangle adj = null;
					for( Triangle n : tri.getTrianglesForSite(s2) ) {
						if( n.indexOf(s1) >= 0 ) {
							adj = n;
							break;
						}
					}
					t.adjacent[i] = adj;
					adj.adjacent[ adj.indexOf(e) ] = t;
				}
			}
			// Each pass registers sites[i], so after the three passes t is listed under all three
			// of its sites.
			if( ! tri.siteMap.containsKey(s1) ) {
				tri.siteMap.put(s1, new ArrayList<Triangle>() );
			}
			tri.siteMap.get(s1).add(t);
		}
	}
	
	private void unlinkTriangle(Triangle t) {
		for (int i = 0; i < 3; i++) {
			Triangle adj = t.adjacent[i];
			if (adj != null) {
				adj.adjacent[adj.indexOf(t)] = null;
				t.adjacent[i] = null;
				// Only edges that had a neighbour are split. Border edges stay as they are.
				t.edges[i].split();
			}
		}
	}
	
	private void deleteTriangle(Triangulation tri, Triangle t) {
			for (int i = 0; i < 3; i++) {
				tri.siteMap.get(t.sites[i]).remove(t);
				// edges[i] ends at sites[(i+1)%3], so it is dropped from that site's inbound
				// edges. t's slot in the array becomes null and is packed later by the caller.
				t.sites[(i+1)%3].removeInboundEdge(t.edges[i]);
				for (int j = 0; j < tri.triangles.length; j++) {
					if( tri.triangles[j] == t ) {
						tri.triangles[j] = null;
						break;
					}
				}
			}
	}

	public double getCDTErrorThreshold() {
		return cdtErrorThreshold;
	}

	public void setCDTErrorThreshold(double threshold) {
		// A threshold of zero or below falls back to the default 0.5. Smaller values flatten
		// curves into more ring sites.
		this.cdtErrorThreshold = threshold>0 ? threshold : 0.5;
	}

}
