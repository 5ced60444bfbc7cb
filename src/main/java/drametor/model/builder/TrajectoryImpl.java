/*
 * Represents one finished trajectory as an array of points split into segments by parallel start
 * and end index arrays. The constructor derives segment lengths and the convex hull once, while
 * the bounding box is computed on the first getBounds() call and then reused. Segment arrays are
 * expected to have equal length, with each start not above its end.
 */
package drametor.model.builder;

import java.awt.geom.Rectangle2D;

import javax.vecmath.Point2f;

import drametor.model.Trajectory;
import drametor.model.TrajectoryPoint;
import drametor.util.ConvexHullUtil;

/**
 * @pre All arguments for the constructor are well formed.
 *
 * @pre Point index values are [0, N-1] where N is the number of points in the trajectory.
 *
 */
class TrajectoryImpl extends AttributableImpl implements Trajectory
{
	private final String id;
	private final int index;
	private final TrajectoryPoint[] points;
	/**
	 * Null until getBounds() first runs, then cached for later calls.
	 */
	private Rectangle2D bounds = null;
	private final int[] segmentStartIndices;
	private final int[] segmentEndIndices;
	/**
	 * Filled in the constructor from the start and end arrays; entry i is the point count of
	 * segment i.
	 */
	private final int[] segmentLengths;
	private final Point2f[] convexHull;

	TrajectoryImpl(String id, int index, TrajectoryPoint[] points, int[] segmentStartIndices, int[] segmentEndIndices)
	{
		this.id = id;
		this.index = index;
		this.points = points;
		this.segmentStartIndices = segmentStartIndices;
		this.segmentEndIndices = segmentEndIndices;

		segmentLengths = new int[segmentStartIndices.length];

		for(int i = 0;i < segmentLengths.length;++i) {
			// Both ends count, so a segment from index 3 to index 7 holds 5 points.
			segmentLengths[i] = segmentEndIndices[i] - segmentStartIndices[i] + 1;
		}

		Point2f[] positions = new Point2f[points.length];
		for(int i = 0;i < points.length;++i) {
			positions[i] = points[i].getPosition();
		}

		// Fewer than three points cannot enclose an area, so the hull stays null and
		// hasConvexHull() reports false.
		convexHull = (points.length < 3)
				? null
				: ConvexHullUtil.extractHull(positions);
	}
	
	@Override public String getId()
	{
		return id;
	}
	
	@Override public int getIndex()
	{
		return index;
	}
	
	@Override public int getPointCount()
	{
		return points.length;
	}
	
	@Override public TrajectoryPoint getPoint(int i)
	{
		return points[i];
	}
	
	@Override public int[] getSegmentStartPoints()
	{
		return segmentStartIndices;
	}
	
	@Override public int[] getSegmentEndPoints()
	{
		return segmentEndIndices;
	}
	
	@Override public int[] getSegmentLengths()
	{
		return segmentLengths;
	}
	
	@Override public int getSegmentCount()
	{
		return segmentStartIndices.length;
	}
	
	@Override public int getSegmentStartPoint(int segment)
	{
		return segmentStartIndices[segment];
	}
	
	@Override public int getSegmentEndPoint(int segment)
	{
		return segmentEndIndices[segment];
	}

	@Override public int getSegmentLength(int segment)
	{
		return segmentLengths[segment];
	}
	
	@Override public Rectangle2D getBounds()
	{
		// The scan over all points happens only on the first call; later calls return the same
		// rectangle.
		if(bounds == null) {
			bounds = new Rectangle2D.Float();

			float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
			float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;

			for(TrajectoryPoint tp : points) {
				Point2f p = tp.getPosition();

				if(p.x < minX) minX = p.x;
				if(p.y < minY) minY = p.y;
				if(p.x > maxX) maxX = p.x;
				if(p.y > maxY) maxY = p.y;
			}
			
			bounds.setFrameFromDiagonal(minX, minY, maxX, maxY);
		}

		return bounds;
	}

	@Override public boolean hasConvexHull()
	{
		// True only when the constructor found at least three points and built a hull.
		if(convexHull != null) {
			return true;
		}

		return false;
	}
	
	@Override public Point2f[] getConvexHull()
	{
		return convexHull;
	}
}
