/*
 * Abstract ellipsoid description with package-private get/set pairs for axis unit, semi-major
 * axis, semi-minor axis and inverse flattening.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.LinearUnit;

public abstract class CEllipsoid extends CSpatialReferenceInfo{     

     abstract LinearUnit axis_unit();
     abstract void axis_unit(LinearUnit arg);
     abstract double inverse_flattening();
     abstract void inverse_flattening(double arg);
     abstract double semi_major_axis();
     abstract void semi_major_axis(double arg);
     abstract double semi_minor_axis();
     abstract void semi_minor_axis(double arg);
}
