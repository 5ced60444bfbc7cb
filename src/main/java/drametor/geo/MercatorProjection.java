/*
 * Mercator projection in degree units: longitude passes through, latitude maps to log(tan(π/4 +
 * φ/2)), and y maps back through 2·atan(exp(y)) − π/2.
 */
package drametor.geo;

import javax.vecmath.Point2d;

public class MercatorProjection implements GeographicProjection {

  @Override
  public Point2d projectLonLat(Point2d lonLat) {
    return new Point2d(projectLon(lonLat.x), projectLat(lonLat.y));
  }

  @Override
  public Point2d unProjectXY(Point2d xY) {
    return new Point2d(unProjectX(xY.x), unProjectY(xY.y));
  }

  @Override
  public double projectLon(double lon) {
    return lon;
  }

  @Override
  public double projectLat(double lat) {
    // Clamps latitude to ±85.051 degrees, where the projected value nears ±180, so the poles never
    // reach the infinite tangent.
    if (lat<-85.051)
      lat=-85.051;
    else if (lat>85.051)
      lat=85.051;
    return GeoUtil.RAD_TO_DEG*Math.log(Math.tan(GeoUtil.PI_4 +GeoUtil.DEG_TO_RAD*lat/2));
  }

  @Override
  public double unProjectX(double x) {
    return x;
  }

  @Override
  public double unProjectY(double y) {
    return GeoUtil.RAD_TO_DEG *(2*Math.atan(Math.exp(y *GeoUtil.DEG_TO_RAD))-GeoUtil.PI_2);
  }

}
