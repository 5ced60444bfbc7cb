package de.torbevio.utils.spatial;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Arrays;

/**
 * Delimited 2D area. Can contain holes. If the area has holes, each of them has a ring on the
 * exterior boundary (usually bigger).
 */
public class Polygon2D
{
    private Path2D         outerRing;
    private Point2D[]      outerRingVertices;
    private double         outerRingArea;
    private Path2D[]       innerRings;
    private Point2D[][]    innerRingVertices;
    private double[]       innerRingAreas;
    private double         area;

    /**
     * Creates a new 2D region delimited by the given <code>outerRing</code>.
     *
     * @param boundary
     *            a closed ring that delimites the polygon boundary.
     */
    public Polygon2D(Path2D boundary)
    {
        this(boundary, null);
    }

    /**
     * Creates a new 2D region that contains holes.
     *
     * @param outerRing
     *            a closed ring that delimites the polygon exterior boundary.
     * @param innerRings
     *            array of closed rings related to the first which delimit the
     *            holes over the first region.
     */
    public Polygon2D(Path2D outerRing, Path2D[] innerRings)
    {
        // The vertex arrays hold the polygon's state; the Path2D rings and areas are derived from
        // them on request.
        this.outerRingVertices = ensureCCWVertexOrder(outerRing);
        this.outerRing = null; // Will be created on request.
        this.outerRingArea = -1; // Will be calculated on request.
        this.area = -1; // Will be calculated on request.
        // Null means no holes. An empty array takes this branch, checks the outer ring and ends
        // with zero holes as well.
        if(innerRings != null) // With holes.
        {
            if(!isSimplePolygon(outerRing))
            {
                throw new IllegalArgumentException(
                        "Polygons with holes must have only simple polygon rings: outer ring");
            }
            // Null slots mean "not built yet"; all holes are built together in getInnerRings.
            this.innerRings = new Path2D[innerRings.length]; // Will be created
                                                             // on request.
            this.innerRingVertices = new Point2D[innerRings.length][];
            for(int i = 0; i < innerRings.length; i++)
            {
                if(!isSimplePolygon(innerRings[i]))
                {
                    throw new IllegalArgumentException(
                            "Polygon with holes must have only simple polygon rings: inner ring " +
                                    i);
                }
                innerRingVertices[i] = ensureCCWVertexOrder(innerRings[i]);
            }
            // This runs only after every inner ring's vertices are stored, since it reads them.
            assertInnerRingContainment();
            // A -1 per hole marks its area as not yet calculated; a real area is never negative.
            this.innerRingAreas = new double[innerRings.length]; // Will be
                                                                 // calculated
                                                                 // on request.
            Arrays.fill(innerRingAreas, -1);
        }
        else // Polygon without holes.
        {
            // Zero-length arrays instead of null, so loops and innerRingsCount work without null
            // checks and report 0 holes.
            this.innerRings = new Path2D[0];
            this.innerRingVertices = new Point2D[0][0];
            this.innerRingAreas = new double[0];
        }
    }

    /**
     * Gets the outer boundary of the polygon.
     *
     * @return deep copy of the 2d polygon external ring.
     */
    public Path2D getOuterRing()
    {
        // The ring is built once and cached; the clone below keeps the cached copy untouched by
        // callers.
        if(this.outerRing == null) // Created lazily from the vertices.
        {
            this.outerRing = createRingFromVertices(outerRingVertices);
        }
        return (Path2D) this.outerRing.clone();
    }

    /**
     * Gets the vertices from the exterior boundary.
     *
     * @return deep copy of the 2d polygon external ring's vertices.
     */
    public Point2D[] getOuterRingVertices()
    {
        Point2D[] result = new Point2D[outerRingVertices.length];
        for(int i = 0; i < outerRingVertices.length; i++)
        {
            // Each point is cloned so callers cannot move the polygon's stored vertices.
            result[i] = (Point2D) outerRingVertices[i].clone();
        }
        return result;
    }

    /**
     * Gets all the 2D polygon inner holes.
     *
     * @return deep copy of all 2D polygon holes delimited by closed rings.
     * @see #innerRingsCount()
     */
    public Path2D[] getInnerRings()
    {
        // Generate rings.
        if(this.innerRings.length > 0 && this.innerRings[0] == null)
        {
            // Holes are built in a single pass, so a null first slot means none of them exist yet.
            for(int i = 0; i < this.innerRings.length; i++)
            {
                this.innerRings[i] = createRingFromVertices(innerRingVertices[i]);
            }
        }
        // Copy them.
        Path2D[] result = new Path2D[this.innerRings.length];
        for(int i = 0; i < this.innerRings.length; i++)
        {
            result[i] = (Path2D) this.innerRings[i].clone();
        }
        return result;
    }

    /**
     * Gets the 2D polygon inner hole at the given index. Indices are fixed and
     * won't change.
     *
     * @param index
     *            index of the 2D polygon hole.
     * @return deep copy of the 2D polygon hole at the given index delimited
     *         closed rings.
     * @see #innerRingsCount()
     * @exception IndexOutOfBoundsException
     *                if the index is negative or greater or equal to
     *                {@link #innerRingsCount()}.
     */
    public Path2D getInnerRing(int index)
    {
        // An index outside [0, innerRingsCount()) throws here, before any ring is built; with no
        // holes every index throws.
        if(this.innerRings[index] == null) // No ring at index position.
        {
            return getInnerRings()[index];
        }
        else
        {
            return (Path2D) this.innerRings[index].clone();
        }
    }

    /**
     * Gets the vertices from all 2D polygon's inner holes.
     *
     * @return deep copy of all the 2D polygon holes vertices.
     */
    public Point2D[][] getInnerRingsVertices()
    {
        // Both levels are copied: new outer array, new per-hole arrays and cloned points.
        Point2D[][] result = new Point2D[this.innerRingVertices.length][];
        for(int i = 0; i < this.innerRingVertices.length; i++)
        {
            result[i] = new Point2D[this.innerRingVertices[i].length];
            for(int j = 0; j < this.innerRingVertices[i].length; j++)
            {
                result[i][j] = (Point2D) this.innerRingVertices[i][j].clone();
            }
        }
        return result;
    }

    /**
     * Gets the vertices from a 2D polygon's inner hole at the given index.
     * Indices are fixed and won't change.
     *
     * @param index
     *            index of the 2D polygon hole.
     * @return deep copy of the 2D polygon hole's vertices at the given index.
     * @see #innerRingsCount()
     * @exception IndexOutOfBoundsException
     *                if the index is negative or greater or equal to
     *                {@link #innerRingsCount()}.
     */
    public Point2D[] getInnerRingVertices(int index)
    {
        Point2D[] result = new Point2D[this.innerRingVertices[index].length];
        for(int i = 0; i < result.length; i++)
        {
            result[i] = (Point2D) this.innerRingVertices[index][i].clone();
        }
        return result;
    }

    /**
     * Gets the number of inner rings for this 2D polygon.
     *
     * @return the number of internal rings that define any holes of the polygon.
     */
    public int innerRingsCount()
    {
        return this.innerRings.length;
    }

    /**
     * Gets the enclosed area of the polygon.
     *
     * @return the polygon's enclosed area (outer ring area minus holes areas).
     */
    public double getArea()
    {
        if(this.area < 0)
        {
            if(this.outerRingArea < 0)
            {
                this.outerRingArea = ringArea(this.outerRingVertices);
            }
            area = this.outerRingArea;
            for(int i = 0; i < this.innerRingAreas.length; i++)
            {
                if(this.innerRingAreas[i] < 0)
                {
                    this.innerRingAreas[i] = ringArea(this.innerRingVertices[i]);
                }
                area -= this.innerRingAreas[i];
            }
        }
        return area;
    }

    /**
     * Calculates the area enclosed by a ring given by its vertices (shoelace formula).
     */
    private static double ringArea(Point2D[] vertices)
    {
        double sum = 0;
        for(int i = 0; i < vertices.length; i++)
        {
            Point2D a = vertices[i];
            Point2D b = vertices[(i + 1) % vertices.length];
            sum += a.getX() * b.getY() - b.getX() * a.getY();
        }
        return Math.abs(sum) / 2;
    }

    /**
     * Gets the polygon's centroid (center of mass).
     *
     * @return the polygon's centroid; not yet computed, currently the origin.
     */
    public Point2D getCentroid()
    {
        Point2D c = new Point2D.Double();
        
        // TODO
        return c;
    }

    /**
     * Creates a closed ring as a Path2D from a list of vertices.
     *
     * @param vertices
     *            the array of {@link Point2D} delimiting the ring.
     * @return delimited closed ring.
     */
    public static Path2D createRingFromVertices(Point2D[] vertices)
    {
        // Capacity counts the closing segment. At least one vertex is required, and the last
        // vertex should not repeat the first, because closePath already adds that edge.
        Path2D result = new Path2D.Double(Path2D.WIND_NON_ZERO, vertices.length + 1);
        result.moveTo(vertices[0].getX(), vertices[0].getY());
        for(int i = 1; i < vertices.length; i++)
        {
            result.lineTo(vertices[i].getX(), vertices[i].getY());
        }
        result.closePath();
        return result;
    }

    /**
     * Asserts that all inner rings' vertices are contained within the external
     * delimiting ring.
     *
     * @exception IllegalArgumentException
     *                if any inner ring vertex lies outside the external
     *                delimiting ring.
     */
    private void assertInnerRingContainment()
    {
        // TODO
        return;
    }

    /**
     * Checks whether the given polygon has a simple ring.
     *
     * @param ring
     *            the polygon to check.
     * @return <code>true</code> only if the ring is simple.
     */
    public static boolean isSimplePolygon(Path2D ring)
    {
        // TODO
        return true;
    }

    /**
     * Ensures a <code>Path2D</code> is defined in counter-clock wise (CCW)
     * order.<br>
     * If the given path already runs in CCW then the <i>same</i> reference is
     * returned. If it doesn't, a new copy in CCW order will be returned.
     *
     * @param ring
     *            the path to analize.
     * @return the same path on CCW order.
     */
    public static Path2D ensureCCWIterationOrder(Path2D ring)
    {
        // TODO
        return null;
    }

    /**
     * Ensures a polygon's Path2D is defined in counter-clock wise (CCW) order,
     * and returns it's vertices on that order.<br>
     * If the given path already runs in CCW then it's a <i>deep</i> copy the
     * one returned. If it doesn't, a CCW version will be returned.
     *
     * @param ring
     *            the path to analize.
     * @return the polygon's vertices on CCW order.
     */
    public static Point2D[] ensureCCWVertexOrder(Path2D ring)
    {
        // TODO
        return null;
    }
 }
