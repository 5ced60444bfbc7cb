/*
 * Converts longitude/latitude to projected x/y and back, per point or per coordinate.
 */
package drametor.geo;

import javax.vecmath.Point2d;

public interface GeographicProjection {

  Point2d projectLonLat(Point2d lonLat);

  Point2d unProjectXY(Point2d xY);
  
  double projectLon(double lon);

  double projectLat(double lat);

  double unProjectX(double x);

  double unProjectY(double y);

}
