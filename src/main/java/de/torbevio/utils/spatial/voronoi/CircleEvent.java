package de.torbevio.utils.spatial.voronoi;

import java.util.Locale;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point2d;

/**
 * The CircleEvent class of the Voronoi diagram algorithm.
 * The event lies at the bottom of the circumcircle of the sites of three arcs.
 */
public class CircleEvent extends EventPoint {
	private static final long serialVersionUID = 4421447108508733871L;
	
	double radius;
	ArcNode arc;

	
	CircleEvent( Point2d p, double radius, ArcNode arc ) {
		super( p );
		this.radius = radius;
		this.arc = arc;
	}

	
	CircleEvent( double cx, double cy, double radius, ArcNode arc ) {
		super( cx, cy );
		this.radius = radius;
		this.arc = arc;
	}

	
	//++++++++++++++++++++++++++ STATIC METHODS ++++++++++++++++++++++++++++ //

	public static CircleEvent circumcircleOf( ArcNode al, ArcNode ac, ArcNode ar ) {
		final double x1 = al.site.x, y1 = al.site.y;
		final double x2 = ac.site.x, y2 = ac.site.y;
		final double x3 = ar.site.x, y3 = ar.site.y;
	           
		// Orientation determinant of the three sites.
		Matrix3d M = new Matrix3d( x1, y1, 1.0, x2, y2, 1.0, x3, y3, 1.0 );
		// The sign of this determinant gives the turn direction of the three sites. Only a
		// positive value makes an event, and zero means they are collinear.
		final double a = M.determinant();
		if ( a <= 0.0 ) {
			// Sites are collinear or wrongly oriented -> no circle event.
			return null;
		}

		// Determinant for the x coefficient of the circle equation.
		M.m00 = x1*x1 + y1*y1; M.m10 = x2*x2 + y2*y2; M.m20 = x3*x3 + y3*y3;
		// bx and by are the linear coefficients of the circle equation scaled by a, so the centre
		// is (-bx/2a, -by/2a).
		final double bx = -M.determinant();
		
		// Determinant for the y coefficient of the circle equation.
		M.m01 = x1; M.m11 = x2; M.m21 = x3;
		final double by = M.determinant();
	
		// Calculate the circle center and place the event at the bottom of the circle.
		final double x0 = -bx / (2.0 * a);
		final double y0 = -by / (2.0 * a);
		// Any of the three sites would give the same radius, and the middle one is used.
		final double radius = ac.site.distance( x0, y0 );

		// The event y is the centre y plus the radius, and getCenterPoint subtracts it again.
		CircleEvent result = new CircleEvent( x0, y0 + radius, radius, ac );
	
		return result;
	}

	public Point2d getCenterPoint() {
		return new Point2d( x, y - radius );
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "CircleEvent [%.2f,%.2f], center [%1$.2f,%.2f], r=%.2f", x, y, y - radius, radius );
	}


}
