/*
 * Computes great-circle distances with the haversine formula on a sphere of radius 6371 km.
 */
package spade.lib.util;

/**
* Distances on the Earth's surface.
*/
public class GeoDistance {
  public static final double EARTH_RADIUS=6371000;

  /**
  * The great-circle distance in metres between two points given by
  * longitude (x) and latitude (y) in degrees.
  */
  public static double geoDist(double x1, double y1, double x2, double y2) {
    double la1=Math.toRadians(y1), la2=Math.toRadians(y2),
        dla=la2-la1, dlo=Math.toRadians(x2-x1);
    double a=Math.sin(dla/2)*Math.sin(dla/2)+
        Math.cos(la1)*Math.cos(la2)*Math.sin(dlo/2)*Math.sin(dlo/2);
    // One degree of longitude at the equator gives about 111195 m.
    return 2*EARTH_RADIUS*Math.atan2(Math.sqrt(a),Math.sqrt(1-a));
  }
}
