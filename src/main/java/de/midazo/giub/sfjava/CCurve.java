/*
 * Abstract curve geometry whose accessors return values held in protected fields that subclasses
 * fill. A new instance starts with length 0, planar set to true and null points.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.Curve;
import org.opengis.sfcorba.Point;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.OutOfDomain;

public abstract class CCurve extends CGeometry implements Curve{

     protected double vlength=0.0;
     protected Point vstart_point=null;
     protected Point vend_point=null;
     protected WKSPoint vstart_point_as_WKS=null;
     protected WKSPoint vend_point_as_WKS=null;
     protected boolean vis_planar=true;
     protected Point vvalue=null;
     protected WKSPoint vvalue_as_WKS=null;

     /**
      * Writes 1 into the inherited vdimension field on each call before returning it.
      */
     public short dimension()
     {
	vdimension=1;
        return vdimension;
     }
     public Point end_point()
     {
        return vend_point;
     }
     public WKSPoint end_point_as_WKS()
     {
	return vend_point_as_WKS;
     }
     public boolean is_planar()
     {
	return vis_planar;
     }
     public double length()
     {
	return vlength;
     }
     public Point start_point()
     {
	return vstart_point;
     }
     public WKSPoint start_point_as_WKS()
     {
	return vstart_point_as_WKS;
     }
     /**
      * The parameter is not read, so the stored vvalue is returned for any argument.
      */
     public Point value(double parameter) throws OutOfDomain
     {
	return vvalue;
     }
     public WKSPoint value_as_WKS(double parameter) throws OutOfDomain
     {
	return vvalue_as_WKS;
     }
}
