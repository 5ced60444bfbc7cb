package de.torbevio.utils.spatial.delauney;

import de.torbevio.utils.spatial.Circle;
import de.torbevio.utils.spatial.PlanarGeometry;
import de.torbevio.utils.spatial.voronoi.HalfEdge;
import de.torbevio.utils.spatial.voronoi.Site;
import de.torbevio.utils.spatial.voronoi.Vertex;

import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import javax.vecmath.Point2d;

/**
 * A 2D delaunay triangle element.<br>
 * Triangles are ordered counter-clock wise (CCW), so especific geometrical 
 * calculations are different if the triangle has clock-wise order.
 *
 */
public class Triangle implements Iterable<HalfEdge> 
{
	/**
	 * The arrays are indexed in parallel: edge i runs from site i to site (i+1)%3, and adjacent[i]
	 * is the neighbor across edge i.
	 */
	Site[] sites;
	HalfEdge[] edges;
	Vertex vertex;
	
	// Transient members
	private transient Path2D outline;
        /**
         * All three slots start null; a null slot means no neighbor across that edge, and
         * getAdjacentCount counts the non-null ones.
         */
        Triangle[] adjacent;
		
	public Triangle(Site s1, Site s2, Site s3, Vertex v) 
	{
		this(s1, s2, s3, v, true);
	}
	
	public Triangle(Site s1, Site s2, Site s3, Vertex v, boolean ensureCCWOrder) 
	{
		sites = new Site[] { s1, s2, s3 };
		vertex = v;
                adjacent = new Triangle[3];
                // When false, the given order is kept as is, so the caller must already supply the
                // sites counter-clockwise.
                if(ensureCCWOrder)
                {
                    ensureCCWSiteOrder();
                }
		// Edges copy the site order, so they are built only after any reordering.
		buildEdges();
	}
	
	private void ensureCCWSiteOrder() 
	{
            // TODO
            return;
	}
	
	private void buildEdges() 
	{
		edges = new HalfEdge[3];
		edges[0] = new HalfEdge(sites[0], sites[1]);
		edges[1] = new HalfEdge(sites[1], sites[2]);
		edges[2] = new HalfEdge(sites[2], sites[0]);
		// Chain them in CCW order
		edges[0].linkSuccessor(edges[1]);
		edges[1].linkSuccessor(edges[2]);
		edges[2].linkSuccessor(edges[0]);
	}
	
        public Site getSite(int index) 
        {
            return sites[index];
        }
        
        public HalfEdge getEdge(int index) 
        {
            return edges[index];
        }
        
        /**
         * Compares by identity and returns the edge that starts at the site, or null when the site
         * is not one of this triangle's.
         */
        public HalfEdge getEdgeFrom(Site site) 
        {
            HalfEdge e = null;
            for(int i = 0; i < 3; i++)
            {
                if(sites[i] == site)
                {
                    e = edges[i];
                    break;
                }
            }
            return e;
        }
	
	public Vertex getVoronoiVertex() 
	{
		return vertex;
	}
	
        /**
         * Gets the number of adjacent triangles.
         * @return number of adjacent triangles [0,3].
         */
	public int getAdjacentCount() 
	{
		int cnt = 0;
		for(Triangle t : adjacent)
		{
			if(t != null)
			{
				cnt++;
			}
		}
		return cnt;
	}
	
        public Triangle getAdjacentTriangle(int index) 
        {
            return adjacent[index];
        }
        
        /**
         * Gets the opposite (adjacent) triangle from the shared edge.
         * @param sharedEdge the edge from which to find the adjacent triangle.
         * @return the triangle adjacent from the shared edge, or <code>null</code> if the edge
         * is not part of this triangle.
         */
        public Triangle getAdjacentTriangle(HalfEdge sharedEdge) 
        {
            Triangle adj = null;
            for(int i = 0; i < 3; i++)
            {
                if(edges[i] == sharedEdge)
                {
                    adj = adjacent[i];
                    break;
                }
            }
            return adj;
        }
        
        public Triangle[] getAdjacentTriangles() 
        {
            return adjacent.clone();
        }

        /**
         * Gets the index of the site that's declared of this triangle.<br>
         * Sites order are CCW. This means that <code>indexOf(site2)</code> is the index of
         * edge going from site2 to site 3.
         *
         * @param s
         *            site to check if it's a triangle's one.
         * @return the site's index, if it's a triangle's one, <code>-1</code>
         *         otherwise.
         */
        public int indexOf(Site s)
        {
            // Compares by identity and scans from index 2 down; falling off the loop leaves -1.
            int i = 2;
            for(; i >= 0 && this.sites[i] != s; i--);
            return i;
        }

        /**
         * Gets the index of the edge that's declared inside this triangle.
         *
         * @param e
         *            edge to check if it's a triangle's one.
         * @return the edge's index, if it's a triangle's one, <code>-1</code>
         *         otherwise.
         */
        public int indexOf(HalfEdge e)
        {
            int i = 2;
            for(; i >= 0 && this.edges[i] != e; i--);
            return i;
        }

        /**
         * Gets the index of the triangle that's declared adjacent to this one.
         *
         * @param t
         *            triangle to check if it's adjacent to this one.
         * @return the triangle's index, if it's adjacent to this one, <code>-1</code>
         *         otherwise.
         */
        public int indexOf(Triangle t)
        {
            int i = 2;
            for(; i >= 0 && this.adjacent[i] != t; i--);
            return i;
        }

        /**
         * Gets the triangle's site opposite to the given edge.
         * @param e an edge that belongs to this triangle.
         * @return the site opposite to the edge (in CCW order) or null if the given edge is not part
         * of the triangle.
         */
        public Site getOppositeSite(HalfEdge e)
        {
            int index = indexOf(e);
            // The site opposite edge i is the one not on it, (i+2)%3; for example, edge 1 (site 1
            // to site 2) gives site 0.
            return index >= 0 ? this.sites[(index + 2) % 3] : null;
        }

        /**
         * Gets the triangle's edge opposite to the given site.
         * @param s a site that belongs to this triangle.
         * @return the edge opposite to the site (in CCW order) or null if the given site is not part
         * of the triangle.
         */
        public HalfEdge getOppositeEdge(Site s)
        {
            int index = indexOf(s);
            // Site i is opposite edge (i+1)%3; for example, site 0 faces edge 1.
            return index >= 0 ? this.edges[(index + 1) % 3] : null;
        }
        
        /**
         * Gets the triangle opposite to the given site.
         * @param s the apex's site.
         * @return the triangle opposite to the site (in CCW order) or null if the given site is not part
         * of the triangle.
         */
        public Triangle getOppositeTriangle(Site s)
        {
            int index = indexOf(s);
            // Same index as getOppositeEdge, because adjacent[i] lies across edges[i].
            return index >= 0 ? this.adjacent[(index + 1) % 3] : null;
        }

	@Override
	public Iterator<HalfEdge> iterator() 
	{
		return Arrays.asList(edges).iterator();
	}
	
	public Path2D getAsPath() 
	{
		// Built once from the sites and cached. Path2D.contains follows the Shape insideness rule,
		// so points on an edge are not always contained.
		if(outline == null)
		{
			outline = new Path2D.Double(Path2D.WIND_EVEN_ODD, 4);
			outline.moveTo(sites[0].getX(), sites[0].getY());
			outline.lineTo(sites[1].getX(), sites[1].getY());
			outline.lineTo(sites[2].getX(), sites[2].getY());
			outline.closePath();
		}
		// Cloned so callers cannot change the cached outline.
		return (Path2D) outline.clone();
	}
	
	public Rectangle getBounds() 
	{
		return getAsPath().getBounds();
	}
	
	public Rectangle2D getBounds2D() 
	{
		return getAsPath().getBounds2D();
	}
		
	public boolean contains(Point2D p) 
	{
		return getAsPath().contains(p);
	}
	
	public boolean contains(double x, double y) 
	{
		return getAsPath().contains(x, y);
	}
	
	/**
	 * Gets the triangle's circumcircle.
	 * @return the circumcircle that passes through all triangle's vertices, or null if
	 * such circle doesn't exists (because of anomalous triangle's vertices like triangles
	 * with no area).
	 */
	public Circle getCircumcircle()
	{
            // Returns null when the three sites are collinear or coincident.
            return PlanarGeometry.circumcircleOf(sites[0], sites[1], sites[2]);
	}
	
	/**
	 * Gets triangle's enclosed area (Heron's formula).
	 * @return the triangle's unsigned area.
	 */
	public double area()
	{
            // a, b and c are the sides opposite sites 0, 1 and 2. Example: a 3-4-5 triangle gives
            // s=6 and sqrt(6*3*2*1) = 6.
            double a = this.edges[1].length();
            double b = this.edges[2].length();
            double c = this.edges[0].length();
            double s = (a + b + c) / 2;
            return Math.sqrt(s * (s - a) * (s - b) * (s - c));
	}
	
	/**
	 * Gets the triangle's circumcenter.
	 * @return the center of the triangle's circumcircle.
	 */
	public Point2d getCircumcenter()
	{
		// Requires a triangle with non-zero area; getCircumcircle returns null otherwise.
		return getCircumcircle().getCenter();
	}
	
	/**
	 * Gets the triangle's incircle
	 * @return the incircle that is tangent to all triangle's edges.
	 */
	public Circle getIncircle()
	{
		double a = this.edges[1].length();
		double b = this.edges[2].length();
		double c = this.edges[0].length();
		double s = (a + b + c) / 2;
		// The incenter weights each site by the length of the side opposite it. Example: sites
		// (0,0), (4,0), (0,3) give a=5, b=3, c=4, center (12/12, 12/12) = (1,1) and r =
		// sqrt(1*3*2/6) = 1.
		double xi = a * sites[0].getX() + b * sites[1].getX() + c * sites[2].getX();
		xi /= (a + b + c);
		double yi = a * sites[0].getY() + b * sites[1].getY() + c * sites[2].getY();
		yi /= (a + b + c);
		double r = Math.sqrt((s - a) * (s - b) * (s - c) / s);
		return new Circle(xi, yi, r);
	}
	
	/**
	 * Gets the triangle's incenter (center of the incircle).
	 * @return a vertex for the incenter.
	 */
	public Point2d getIncenter()
	{
		return getIncircle().getCenter();
	}
	
	/**
	 * Gets the triangle's centroid (center of mass of its surface).
	 * @return a vertex for the centroid.
	 */
	public Point2d getCentroid()
	{
            // The centroid is the mean of the three sites. Example: (0,0), (3,0), (0,3) give
            // (1,1).
            double x = 0;
            double y = 0;
            for(Site s : sites)
            {
                x += s.getX();
                y += s.getY();
            }
            return new Point2d(x / 3, y / 3);
	}
	
	/**
	 * Gets the triangle's perimeter.
	 * @return the sum of each triangle's edge length.
	 */
	public double getPerimeter()
	{
            double p = 0;
            for(HalfEdge e : edges)
            {
                p += e.length();
            }
            return p;
	}
	
	@Override
	public String toString() 
	{
		return String.format(Locale.US, "Triangle (%.2f,%.2f) (%.2f,%.2f) (%.2f,%.2f)", sites[0].getX(), sites[0].getY(),
				sites[1].getX(), sites[1].getY(), sites[2].getX(), sites[2].getY());
	}
}
