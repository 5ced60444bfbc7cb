package de.torbevio.utils.spatial.delauney;

import de.torbevio.utils.spatial.voronoi.Site;
import de.torbevio.utils.spatial.voronoi.VoronoiDiagram;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 2D Delaunay triangulation.<br>
 * This class guarantees the order in which triangles are retrieved (triangles cannot be removed or added once
 * they're built). This is done keeping each site as key in a hash table, relating them with their triangle appearances,
 * and thus eliminating the need to compare with every single triangle.<br>
 * All triangles are CCW ordered.
 *
 */
public class Triangulation implements Iterable<Triangle>
{
    Triangle[] triangles;
    HashMap<Site, List<Triangle>> siteMap;
    VoronoiDiagram voronoiDiagram;
    
    // Transient members.
    private Rectangle2D bounds2d;

    /**
     * Creates a new, empty triangulation.
     */
    public Triangulation()
    {
        triangles = new Triangle[0];
        siteMap = new HashMap<>();
        // Stays null unless set from within this package.
        voronoiDiagram = null;
        bounds2d = null;
    }

    /**
     * Creates a new triangulation from an array of triangles.
     *
     * @param triangles
     *            triangles forming the triangulation.
     */
    public Triangulation(Triangle[] triangles)
    {
        this.triangles = new Triangle[triangles.length];
        // The array is copied, but the Triangle objects are shared with the caller.
        System.arraycopy(triangles, 0, this.triangles, 0, triangles.length);
        initSiteMap();
        bounds2d = null;
    }

    private void initSiteMap()
    {
        if(this.siteMap == null)
        {
            // Three site slots per triangle is an upper bound on the number of distinct sites.
            this.siteMap = new HashMap<Site, List<Triangle>>(this.triangles.length * 3);
        }
        else
        {
            this.siteMap.clear(); // Faster than recreating.
        }
        for(Triangle t : this.triangles)
        {
            // Link each site to all their triangle appearances.
            for(int i = 0; i < 3; i++)
            {
                Site s = t.sites[i];
                // Keys use Site equals and hashCode. Each list follows triangle array order and
                // has one entry per triangle that uses the site.
                if(!this.siteMap.containsKey(s))
                {
                    this.siteMap.put(s, new ArrayList<Triangle>(3));
                }
                this.siteMap.get(s).add(t);
            }
        }
    }
    
    public VoronoiDiagram getVoronoiDiagram()
    {
        return this.voronoiDiagram;
    }
    
    @Override
    public Iterator<Triangle> iterator()
    {
        return Arrays.asList(this.triangles).iterator();
    }
    
    public Triangle[] asArray()
    {
        // The internal array itself: writing into it changes the triangulation but leaves the site
        // map and cached bounds as they were.
        return this.triangles;
    }
    
    public Triangle getTriangle(int index) 
    {
        return this.triangles[index];
    }
    
    public Triangle getTriangleAt(Point2D pos)
    {
        return getTriangleAt(pos.getX(), pos.getY());
    }
    
    public Triangle getTriangleAt(double x, double y)
    {
        // A linear scan where the first hit wins, so a point on a shared edge goes to the earlier
        // triangle or to none; null when outside all.
        Triangle hit = null;
        for(Triangle t : this.triangles)
        {
            if(t.contains(x, y))
            {
                hit = t;
                break;
            }
        }
        return hit;
    }
    
    /**
     * Gets all the triangles that share the given site.
     *
     * @param s
     *            site from which to find transit triangles.
     * @return new list containing all triangle appearances for the given site.
     */
    public List<Triangle> getTrianglesForSite(Site s)
    {
        // The site must belong to the triangulation; otherwise get returns null and copying it
        // throws NullPointerException.
        return new ArrayList<Triangle>(this.siteMap.get(s));
    }
    
    /**
     * Gets the bounding rectangle of all pieces (boundaries included) contained in this diagram.
     *
     * @return the rectangle that bounds the Triangulation construction.
     */
    public Rectangle getBounds()
    {
        Rectangle2D b2d = getBounds2D();
        // x and y are truncated toward zero, while width and height are rounded, e.g. 10.4 becomes
        // 10 and 10.6 becomes 11.
        return new Rectangle((int) b2d.getX(), (int) b2d.getY(), (int) (b2d.getWidth() + 0.5),
                (int) (b2d.getHeight() + 0.5));
    }

    /**
     * Gets the bounding rectangle of all pieces (boundaries included) contained in this diagram.
     *
     * @return the double precision rectangle that bounds the Triangulation construction.
     */
    public Rectangle2D getBounds2D()
    {
        if(this.bounds2d == null)
        {
            // The start rectangle sits at the origin and add() only grows it, so the result always
            // covers (0,0) as well as the triangles.
            this.bounds2d = new Rectangle2D.Double();
            for(Triangle t : this.triangles)
            {
                this.bounds2d.add(t.getBounds2D());
            }
        }
        // Computed once; triangles cannot change after construction, so the cache never needs
        // resetting. The clone protects it from callers.
        return (Rectangle2D) this.bounds2d.clone();
    }
    
    /**
     * Gets all the sites declared as part of this triangulation.
     * @return new list containing the triangulation's sites.
     */
    public List<Site> getSites()
    {
        // Order follows the hash map, not the triangle order.
        return new ArrayList<Site>(siteMap.keySet());
    }
    
    /**
     * Gets the number of triangles in this triangulation.
     * @return the number of triangles in this diagram.
     */
    public int triangleCount()
    {
        return this.triangles.length;
    }
    
    @Override
    public String toString()
    {
        return String.format("Triangulation (%d triangles)", this.triangles.length);
    }
}
