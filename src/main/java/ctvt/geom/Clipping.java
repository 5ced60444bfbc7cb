package ctvt.geom;

/**
 * Segment and clipping tests against an axis-aligned rectangle [rxl,rxh] x [ryl,ryh], using
 * four-bit region codes per endpoint.
 */
public class Clipping {

	private final static double EPS = 1e-14;

	private final static byte INSIDE = 0x0, LEFT = 0x1, RIGHT = 0x2, TOP = 0x4, BOTTOM = 0x8;
	
	
	/**
	 * Returns false only when both endpoints lie beyond the same edge. Any other segment returns
	 * true, including one that passes outside a corner.
	 */
	public static boolean lineIntersectsRectangle(float p1x, float p1y, float p2x, float p2y, float rxl, float rxh, float ryl, float ryh) {
        byte ocp = outCode(p1x, p1y, rxl, rxh, ryl, ryh);
        byte ocq = outCode(p2x, p2y, rxl, rxh, ryl, ryh);
        if( (ocp & ocq) != INSIDE )
        	return false;
        return true;
	}
	
	/**
	 * <pre>
	 * The segment EPQ intersects the sphere if
	 * either of the following condition are met:
	 *
	 * 1.  A point of the segment is inside the sphere:
	 *     distance(c,PP)<r
	 *
	 * 2.  The segment intersects the surface of the sphere:
	 *     sqrt(b*b-4*a*c)>0   (1)
	 *
	 * The a, b, and c coefficients of equation (1) are:
	 *
	 * a=(Q1-P1)^2+(Q2-P2)^2+(Q3-P3)^2
	 * b=2*((Q1-P1)*(P1-C1)+(Q2-P2)*(P2-C2)+(Q3-P3)*(P3-C3))
	 * c=C1^2+C2^2+C3^2+P1^2+P2^2+P3^2-2*(C1*P1+C2*P2+C3*P3)-r^2
	 *
	 * PP = P + u * (Q-P)
	 *
	 * where,
	 *    point EE is the point of minimum distance to the center of the sphere.
	 *    scalar u is the parametric value for the point of minimum distance.
	 *
	 *             (c3-p3)*(q3-p3)+(c2-p2)*(q2-p2)+(c1-p1)*(q1-p1)
	 *         u = -----------------------------------------------
	 *                              magnitude(q3-p3,q2-p2,q1-p1)^2
	 *
	 *         0 &lt;= u &lt;= 1
	 *
	 *         r > 0
	 *         Sqrt((c1-ee1)^2+(c2-ee2)^2+(c3-ee3)^2)
	 *</pre>
	 */
	public static boolean lineCircleIntersection(float px, float py, float qx, float qy, float cx, float cy, float r, float [] tout) {
		// Translating to the circle's centre lets the later formulas drop every C term.
		px -= cx;
		qx -= cx;
		cx = 0f;

		py -= cy;
		qy -= cy;
		cy = 0f;

		float dx = qx-px, dy = qy-py;
	
		float t=dx*dx+dy*dy;
		// A zero-length segment would divide by zero, so its nearest point is taken as P.
		if(t<EPS) t = 0f;
		else {
			t = -(dx*px+dy*py)/t;
			if(t<0) t = 0f;
			else if(t>1) t = 1f;
		}
    
		dx = px+t*(qx-px);
		dy = py+t*(qy-py);
    
		// Squared distance from the nearest point on the segment to the centre; compared with r*r
		// to avoid a square root.
		float rt=dx*dx+dy*dy;
		if(rt>r*r) return false;

		// b^2 - 4ac
		dx = qx-px;
		dy = qy-py;
		float a=dx*dx+dy*dy;
		float b=2f*(dx*px+dy*py);
		float c=px*px+py*py-r*r;
	  
		t=b*b-4f*a*c;
		if (t<0) return false;
	  
		float sqrt_t = (float) Math.sqrt(t);
		// For a>0, tout[0] is the larger root, and the roots are not clamped to [0,1]. Example:
		// P=(-2,0), Q=(2,0), centre (0,0), r=1 gives a=16, b=-16, c=3, tout={0.75,0.25}, i.e. x=1
		// and x=-1.
		if(a<EPS) {
			tout[0] = 0f;
			tout[1] = 1f;
		} else {
			tout[0] = (-b+sqrt_t)/(2f*a);
			tout[1] = (-b-sqrt_t)/(2f*a);
		}
	
		return true;
	}

	/**
	 * Cohen-Sutherland clipping. p and q need length 2 and are written even when false is
	 * returned.
	 */
	public static boolean clip(float p1x, float p1y, float p2x, float p2y, float rxl, float rxh, float ryl, float ryh, float [] p, float [] q) {
        byte ocp,ocq,oc;
        float x=0f,y=0f;
        
        ocp = outCode(p1x, p1y, rxl, rxh, ryl, ryh);
        ocq = outCode(p2x, p2y, rxl, rxh, ryl, ryh);
        
        p[0]=p1x;p[1]=p1y;
        q[0]=p2x;q[1]=p2y;
        
        while( (ocp | ocq) != INSIDE ) {
        	if( (ocp & ocq) != INSIDE )
        		return false;
        	oc=ocp;
        	// Clip whichever endpoint is outside, P first.
        	if( oc == INSIDE ) oc = ocq;
        	
        	if((oc & TOP)!=INSIDE) {
        		y = ryh;
        		// The other endpoint lacks this bit, since a shared bit already returned false. So
        		// the y difference is non-zero here, and likewise the x difference below.
        		x = p[0] + (q[0]-p[0])*(y- p[1])/(q[1]-p[1]);
        	} else if ((oc & BOTTOM)!=INSIDE) {
        		y = ryl;
        		x = p[0] + (q[0]-p[0])*(y- p[1])/(q[1]-p[1]);
        	} else if ((oc & RIGHT)!=INSIDE) {
        		x = rxh;
        		y = p[1] + (q[1]-p[1])*(x- p[0])/(q[0]-p[0]);
        	} else if ((oc & LEFT)!=INSIDE) {
        		  x = rxl;
        		  y = p[1] + (q[1]-p[1])*(x- p[0])/(q[0]-p[0]);
        	}
        	
        	if(oc == ocp) {
        		p[0]=x;
        		p[1]=y;
        		ocp = outCode(p[0], p[1], rxl, rxh, ryl, ryh);
        	} else {
        		q[0]=x;
        		q[1]=y;
        		ocq = outCode(q[0], q[1], rxl, rxh, ryl, ryh);
        	}
        }
        return true;
	}
	
	/**
	 * Points on an edge count as inside. LEFT/RIGHT and TOP/BOTTOM never combine.
	 */
	private static byte outCode(float x, float y, float rxl, float rxh, float ryl, float ryh) {
		byte oc = INSIDE;
		if (x < rxl) oc |= LEFT;
		else if (x > rxh) oc |= RIGHT;
		if (y < ryl) oc |= BOTTOM;
		else if (y > ryh) oc |= TOP; 
		return oc;
	}
}
