/*
 * Trajectory with an id and index, attributed points, bounds, an optional convex hull, and
 * segments given by start point, end point and length, one at a time or as arrays.
 */
package drametor.model;

import java.awt.geom.Rectangle2D;

import javax.vecmath.Point2f;

public interface Trajectory extends Attributable {
  String getId();

  int getIndex();

  int getPointCount();

  TrajectoryPoint getPoint(int pointIndex);

  Rectangle2D getBounds();
  
  int getSegmentCount();
  
  int getSegmentStartPoint(int segment);
  
  int getSegmentEndPoint(int segment);
  
  int getSegmentLength(int segment);
  
  int[] getSegmentStartPoints();
  
  int[] getSegmentEndPoints();
  
  int[] getSegmentLengths();

  boolean hasConvexHull();

  Point2f[] getConvexHull();
}
