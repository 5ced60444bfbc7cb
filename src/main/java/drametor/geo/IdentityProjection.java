/*
 * Leaves coordinates unchanged; the point methods return new Point2d objects, so changing a result
 * does not change the argument.
 */
package drametor.geo;

import javax.vecmath.Point2d;

public class IdentityProjection implements GeographicProjection {

	@Override
	public Point2d projectLonLat(Point2d lonLat) {
		return new Point2d(lonLat.x,lonLat.y);
	}

	@Override
	public Point2d unProjectXY(Point2d xY) {
		return new Point2d(xY.x,xY.y);
	}

	@Override
	public double projectLon(double lon) {
		return lon;
	}

	@Override
	public double projectLat(double lat) {
		return lat;
	}

	@Override
	public double unProjectX(double x) {
		return x;
	}

	@Override
	public double unProjectY(double y) {
		return y;
	}

}
