package de.torbevio.utils.spatial.voronoi;

import javax.vecmath.Point2d;

/**
 * A Vertex subclass that provides sort-order between points, with lowest point
 * having lowest y coordinate, and points of equal height ordered by x 
 * coordinate.
 *
 */
public class EventPoint extends Vertex implements Comparable<EventPoint> {
	private static final long serialVersionUID = 2149052742069140155L;

	/**
     * Creates a new EventPoint at the specified (x,y) location.
     * 
     * @param x
     * @param y 
     */
    public EventPoint(double x, double y) {
        // Passes null where HalfEdge.updateEndVertex passes an edge, so a new event point starts
        // with no edge.
        super(x, y, null);
    }

    /**
     * Creates a new EventPoint at the location specified by the provided Point2d.
     * 
     * @param p 
     */
    public EventPoint(Point2d p) {
        super(p.x, p.y, null);
    }

    @Override
    public int compareTo(EventPoint ep) {
        // Orders by y first, with x breaking ties only at equal y; identical coordinates compare
        // as 0.
        if (y == ep.y) {
            return x < ep.x ? -1 : (x > ep.x ? 1 : 0);
        } else {
            return (y < ep.y ? -1 : 1);
        }
    }
}
