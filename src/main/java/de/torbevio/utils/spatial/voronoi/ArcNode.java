package de.torbevio.utils.spatial.voronoi;

import java.util.Locale;

import javax.vecmath.Point2d;

/**
 * The ArcNode class of the Voronoi diagram algorithm.
 * 
 */
class ArcNode extends Node {
	
	/**
	 * These are the coefficients of y = A x² + B x + C. They stay infinite until update sees a
	 * sweep line different from site.y.
	 */
	private double A, B, C; // Parabola coefficients 
	Site site;
	ArcNode la, ra; // left and right neighboring arcs
	CircleEvent circleEvent;
	
	ArcNode( Site s ) {
		this.site = s;
		this.circleEvent = null;
		C = Double.POSITIVE_INFINITY;
		B = Double.POSITIVE_INFINITY;
		A = Double.POSITIVE_INFINITY;
		// L starts at site.y, so update at that sweep position returns early and the arc stays
		// infinite, as isRay reports.
		L = site.y;
	}

	/**
	 * The copy shares site, neighbours and circle event with the original.
	 */
	ArcNode( ArcNode arc ) {
		this.site = arc.site;

		la = arc.la;
		ra = arc.ra;
		circleEvent = arc.circleEvent;
		A = arc.A;
		B = arc.B;
		C = arc.C;
		L = arc.L;
	}

	/**
	 * Splits this arc by inserting ac to its right, followed by a copy
	 * of this arc, which is returned.
	 */
	public ArcNode split( ArcNode ac ) {
		// The neighbour order a, b becomes a, ac, copy of a, b, and b's left link is repointed to
		// the copy.
		ArcNode ar = new ArcNode( this );
		ac.la = this;
		ac.ra = ar;
		ar.la = ac;
		ra = ac;
		if ( ar.ra != null ) {
			ar.ra.la = ar;
		}
		return ar;
	}
	
	/**
	 * Adjusts this object's equation elements to the
	 * sweep line L.
	 */
	@Override
	public void update( double sweepY ) {
		// The coefficients are cached per sweep position.
		if ( L == sweepY ) {
			return;
		}
		L = sweepY;
		if ( site.y != L ) {
			// This is the parabola equidistant from the site and the line y = L. For site (0,2)
			// and L = 0: A = 1/4, B = 0, C = 1, so y = x²/4 + 1.
			A = 1 / ( 2.0 * ( site.y - L ) );
			B = -site.x / ( site.y - L );
			C = (site.x * site.x + site.y * site.y - L * L) * A;
		} 
		else {
			C = Double.POSITIVE_INFINITY;
			B = Double.POSITIVE_INFINITY;
			A = Double.POSITIVE_INFINITY;
		}
	}
	
	public Point2d[] intersectWith( ArcNode arc, double sweep ) {
		return intersectArcs( this, arc, sweep );
	}

	
	//+++++++++++++++++++ STATIC METHODS +++++++++++++++++++++++ //

	public static Point2d[] intersectArcs( ArcNode left, ArcNode right, double sweepY ) {
		left.update( sweepY );
		right.update( sweepY );
		
		// Equal site heights give the midpoint of the site x values; if both sites lie on the
		// sweep line, y is negative infinity.
		if( left.site.y == right.site.y ) {
			// Equally heighted parabolas can have one shared breakpoint only.
			Point2d p = new Point2d();
			p.x = left.site.x + ( right.site.x - left.site.x ) / 2.0;
			if ( left.site.y != sweepY ) {
				p.y = left.A * p.x * p.x + left.B * p.x + left.C;
			} 
			else {
				p.y = Double.NEGATIVE_INFINITY;
			}
			return new Point2d[]{ p, p };
		}
		
		Point2d[] result = new Point2d[]{ new Point2d(), new Point2d() };
		ArcNode f = left;
		
		// A site on the sweep line is a vertical ray at its x, so y is taken from the other arc.
		if ( left.site.y == sweepY) {
			result[0].x = left.site.x;
			result[1].x = left.site.x;
			f = right;
			
		} 
		else if ( right.site.y == sweepY ) {
			result[0].x = right.site.x;
			result[1].x = right.site.x;
			
		} 
		else {
			// Neither site lies on the sweep line.
			double D = Math.pow( left.B - right.B, 2.0 ) - 4.0 * ( left.A - right.A ) * ( left.C - right.C );
			// A negative discriminant throws instead of yielding NaN.
			if ( D < 0 ) {
				throw new ArithmeticException( "Discriminant < 0" );
			}
			D = Math.sqrt( D );
			// These are the roots of (A1-A2)x² + (B1-B2)x + (C1-C2) = 0. Which one is smaller
			// depends on the sign of A1 - A2.
			result[0].x = ( right.B - left.B - D ) / ( 2.0 * ( left.A - right.A ) );
			result[1].x = ( right.B - left.B + D ) / ( 2.0 * ( left.A - right.A ) );
		}
		result[0].y = f.A * Math.pow( result[0].x, 2.0 ) + f.B * result[0].x + f.C;
		result[1].y = result[1].x == result[0].x ? result[0].y :
			              f.A * Math.pow( result[1].x, 2.0 ) + f.B * result[1].x + f.C;
		return result;
	}

	public static Point2d breakpoint( ArcNode left, ArcNode right, double sweepY ) {
		Point2d p = new Point2d();
		left.update( sweepY );
		right.update( sweepY );
		if ( left.site.y == right.site.y ) {
			// Equally heighted parabolas can have one shared breakpoint only.
			p.x = left.site.x + ( right.site.x - left.site.x ) / 2.0;
			if ( left.site.y != sweepY ) {
				p.y = left.value(p.x);
			} else {
				p.y = Double.NEGATIVE_INFINITY;
			}
			return p;
		}
		ArcNode f = left;
		if ( left.site.y == sweepY) {
			p.x = left.site.x;
			f = right;
		} else if (right.site.y == sweepY) {
			p.x = right.site.x;
		} else {
			// Neither site lies on the sweep line.
			double D = Math.pow( left.B - right.B, 2.0 ) - 4.0 * ( left.A - right.A ) * ( left.C - right.C );
			if ( D < 0 ) {
				throw new ArithmeticException( "Discriminant < 0" );
			}
			D = Math.sqrt( D );
			// breakpoint and breakpointX keep only the root taken with -D.
			p.x = ( right.B - left.B - D ) / ( 2.0 * ( left.A - right.A ) );
		}
		p.y = f.value(p.x);
		return p;
	}
	
	public static double breakpointX( ArcNode left, ArcNode right, double sweepY ) {
		left.update( sweepY );
		right.update( sweepY );
		double x;
		if( left.site.y == right.site.y) {
			// Equally heighted parabolas can have one shared breakpoint only.
			x = left.site.x + ( right.site.x - left.site.x ) / 2.0;
		} else if ( left.site.y == sweepY ) {
			x = left.site.x;
		} else if ( right.site.y == sweepY ) {
			x = right.site.x;
		} else {
			// Neither site lies on the sweep line.
			double D = Math.pow( left.B - right.B, 2.0 ) - 4.0 * ( left.A - right.A ) * ( left.C - right.C );
			if ( D < 0 ) {
				throw new ArithmeticException( "Discriminant < 0" );
			}
			D = Math.sqrt( D );
			x = ( right.B - left.B - D ) / ( 2.0 * ( left.A - right.A ) );
		}
		return x;
	}

	public static TraceNode findCommonAncestor( ArcNode left, ArcNode right ) {
		// Both parents must be TraceNodes, or the cast throws. Once pathLength values match, both
		// walk up together until they meet.
		TraceNode la = (TraceNode)left.parent;
		TraceNode ra = (TraceNode)right.parent;
		if ( la == ra ) {
			return la;
		}
		
		// Step back to a common distance to root, then compare parents until match.
		int diff = la.pathLength() - ra.pathLength();
		// A negative diff means ra is deeper, so it climbs -diff steps.
		if ( diff < 0 ) { 
			for ( int i=0; i>  diff; --i ) {
				ra = (TraceNode)ra.parent;
			}
		} 
		else if ( diff > 0 ) { 
			for ( int i=0; i < diff; ++i ) {
				la = (TraceNode)la.parent;
			}
		}
		while ( la != ra ) {
			la = (TraceNode)la.parent;
			ra = (TraceNode)ra.parent;
		}
		return la;
	}
	
	
	public double value( double x ) {
		return A * x * x + B * x + C;
	}
	
	public boolean isRay() {
		return Double.isInfinite(this.A);
	}

	
	//+++++++++++++++++++++++++ OVERRIDABLES ++++++++++++++++++++++++++++++++++++ //

	
	/**
	 * Equality test for ArcNodes is by their site entity.
	 */
	@Override
	public boolean equals( Object o ) {
		// equals and hashCode go by site only, so an arc and its split copy are equal.
		return o instanceof ArcNode ? site.equals( ((ArcNode) o).site) : false;
	}
	
	
	@Override
	public String toString() {
		String str = String.format(Locale.US, "ArcNode [%.2f,%.2f] A=%.2f B=%.2f C=%.2f CE=", site.x, site.y, A, B, C );
		if ( circleEvent != null ) {
			str += String.format(Locale.US, "[%.2f,%.2f]", circleEvent.x, circleEvent.y );
		}
		else {
			str += "none";
		}
		return str;
	}


	@Override
	public int hashCode() {
		return this.site.hashCode();
	}
}
