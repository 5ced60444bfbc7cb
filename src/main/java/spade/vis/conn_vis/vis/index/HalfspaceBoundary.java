package spade.vis.conn_vis.vis.index;

import de.torbevio.utils.spatial.PlanarGeometry;

import javax.vecmath.Point2d;
import javax.vecmath.Tuple2d;
import javax.vecmath.Tuple2f;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple3f;

/**
 * Represents a directed line a.k.a. a halfspace, defined by a start and end
 * vertex. Each vertex is stored as a Point2d; 3-tuples are projected onto
 * their x and y coordinates.
 */
public class HalfspaceBoundary
{
    private Point2d startVertex, endVertex;


    /**
     * Creates a new halfspace boundary by treating <code>start</code> as start
     * vertex and <code>end</code> as end vertex.
     *
     * @param start
     * @param end
     */
    public HalfspaceBoundary(Tuple2d start, Tuple2d end)
    {
        startVertex = new Point2d(start);
        endVertex = new Point2d(end);
    }

    /**
     * Creates a new halfspace boundary by treating <code>start</code> as start
     * vertex and <code>end</code> as end vertex.
     *
     * @param start
     * @param end
     */
    public HalfspaceBoundary(Tuple3d start, Tuple3d end)
    {
        startVertex = new Point2d(start.x, start.y);
        endVertex = new Point2d(end.x, end.y);
    }


    /**
     * Creates a new halfspace boundary by treating <code>start</code> as start
     * vertex and <code>end</code> as end vertex.
     *
     * @param start
     * @param end
     */
    public HalfspaceBoundary(Tuple2f start, Tuple2f end)
    {
        startVertex = new Point2d(start);
        endVertex = new Point2d(end);
    }

    /**
     * Creates a new halfspace boundary by treating <code>start</code> as start
     * vertex and <code>end</code> as end vertex.
     *
     * @param start
     * @param end
     */
    public HalfspaceBoundary(Tuple3f start, Tuple3f end)
    {
        startVertex = new Point2d(start.x, start.y);
        endVertex = new Point2d(end.x, end.y);
    }

    /**
     * Duplicates the <code>HalfspaceBoundary</code> instance <p/> Creates a deep copy of the HalfspaceBoundary instance.
     *
     * @param boundary
     *          the instance to copy
     */
    public HalfspaceBoundary(HalfspaceBoundary boundary)
    {
        // New points are built from the source vertices, so the copy shares no vertex with the
        // original.
        this(boundary.startVertex, boundary.endVertex);
    }

    /**
     * Returns the start vertex of the boundary. The vertex is not copied, so
     * changes to it affect the halfspace.
     *
     */
    public Point2d startVertex()
    {
        return startVertex;
    }

    /**
     * Returns the end vertex of the boundary. The vertex is not copied, so
     * changes to it affect the halfspace.
     *
     */
    public Point2d endVertex()
    {
        return endVertex;
    }

    /**
     * Returns the distance of <code>p</code> to the boundary line.
     *
     * @param p
     */
    public double distanceTo(Point2d p)
    {
        return PlanarGeometry.distanceToLine(p, startVertex, endVertex);
    }

    /**
     * Calculates the sidedness of a point relative to the directed boundary as
     *
     * <pre>
     *
     *  (start_x-p_x) * (end_y-p_y) - (end_x-p_x) * (start_y-p_y)
     *
     * </pre>
     *
     * The result is positive if <code>p</code> lies on the left of the
     * boundary, negative if it lies on the right and zero if it lies on the line.
     *
     * @param p
     */
    public final double sidednessOf(Point2d p)
    {
        // This is the cross product of (start - p) and (end - p), twice the signed area of the
        // triangle. Example: start (0, 0), end (1, 0), p (0, 1) gives 0 * (-1) - 1 * (-1) = 1, so
        // p is on the left. Its size grows with segment length and distance, so only its sign is
        // comparable.
        return (startVertex.x - p.x) * (endVertex.y - p.y) - (endVertex.x - p.x) * (startVertex.y - p.y);
    }

    /**
     * Returns a copy of the boundary whose vertices are translated by
     * <code>-offset</code> and then scaled by <code>scale</code>.
     */
    public HalfspaceBoundary getTransformedCopy(Tuple2d offset, double scale)
    {
        // Example: start (10, 20), offset (10, 10), scale 0.5 gives (0, 5). Any nonzero scale,
        // even a negative one, keeps the sign of sidedness for points transformed the same way;
        // the value is multiplied by scale squared.
        return new HalfspaceBoundary(new Point2d((startVertex.x - offset.x) * scale, (startVertex.y - offset.y) * scale), new Point2d((endVertex.x - offset.x) * scale, (endVertex.y - offset.y) * scale));
    }

}
