/*
 * Picks geodesic distance via GeoDistance or plain Euclidean distance, and turns vectors into
 * clockwise angles and compass names.
 */
package spade.vis.geometry;

import spade.lib.util.GeoDistance;

/**
* Distances and angles, in plain or geographic coordinates.
*/
public class GeoComp {
  public static double distance(double x1, double y1, double x2, double y2, boolean geo) {
    if (geo) return GeoDistance.geoDist(x1,y1,x2,y2);
    return Math.hypot(x2-x1,y2-y1);
  }

  /** The angle in degrees (0..360) of the vector (dx,dy) measured clockwise from the Y axis. */
  public static double getAngleYAxis(double dx, double dy) {
    if (dx==0 && dy==0) return Double.NaN;
    // Swapping atan2's arguments measures clockwise from north: (1,0) gives 90, (-1,0) gives -90,
    // which is shifted to 270.
    double a=Math.toDegrees(Math.atan2(dx,dy));
    return (a<0)?a+360:a;
  }

  /** The same, with the components scaled by the factors (e.g. degrees to metres). */
  public static double getAngleYAxis(double dx, double dy, double factorX, double factorY) {
    return getAngleYAxis(dx*factorX,dy*factorY);
  }

  /** The compass direction (N, NE, ...) of the angle. */
  public static String getAngleYAxisAsString(double angle) {
    if (Double.isNaN(angle)) return null;
    // Expects 0..360; each name covers 45 degrees, and 350 rounds to 8, wrapping to index 0 just
    // like 0.
    int idx=(int)Math.round(angle/45)%8;
    return spade.lib.color.CS.cardinal_directions[idx];
  }
}
