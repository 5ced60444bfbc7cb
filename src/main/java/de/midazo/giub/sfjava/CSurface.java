package de.midazo.giub.sfjava;

import org.opengis.sfcorba.Point;
import org.opengis.sfcorba.Surface;
import org.opengis.sfcorba.WKSPoint;

/**
 * Class:           CSurface<p>
 * Description:     Supports geometric objects with an area<p>
 */

public class CSurface extends CGeometry implements Surface {
    // Area of the surface, -1 if unknown
    protected double varea = -1.0;
    // Centroid of the surface
    protected Point vcentroide = null;
    /**
     * The WKS forms are kept in fields separate from the Point objects; nothing in this class
     * keeps the two in step.
     */
    protected WKSPoint vcentroide_as_WKS = null;
    // A point on the surface
    protected Point vpoint_on_surface = null;
    protected WKSPoint vpoint_on_surface_as_WKS = null;
    // Is polygon planar or not
    protected boolean vis_planar = false;

    // Returns the area of the object.
    public double area(){

		// -1.0 means the area is unknown; this class never computes it, so it stays -1.0 unless a
		// subclass assigns varea.
		return varea;

    }

    // Returns the centroide of the object.
    public Point centroid(){

		return vcentroide;

    }

    // Returns the centroide of the object as WKSPoint.
    public WKSPoint centroid_as_WKS(){

		return vcentroide_as_WKS;

    }

    // Returns the whether the object is planar or not.
    public boolean is_planar(){

		// false unless a subclass sets vis_planar.
		return vis_planar;

    }

    // Returns a point which is located on the object.
    public Point point_on_surface(){

		return vpoint_on_surface;

    }

    // Returns a point on the object as WKSPoint.
    public WKSPoint point_on_surface_as_WKS(){

		return vpoint_on_surface_as_WKS;

    }

}
