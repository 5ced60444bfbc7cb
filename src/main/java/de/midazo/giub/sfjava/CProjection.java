/*
 * Abstract map projection: subclasses provide angular units, linear units and a base ellipsoid as
 * get/set pairs. They also provide a classification, parameters, a usage text and forward and
 * inverse mappings of WKS positions.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.AngularUnit;
import org.opengis.sfcorba.Ellipsoid;
import org.opengis.sfcorba.LinearUnit;
import org.opengis.sfcorba.ParameterList;
import org.opengis.sfcorba.WKSGeometry;

public abstract class CProjection extends CSpatialReferenceInfo{
    abstract AngularUnit angular_units();
    abstract void angular_units(AngularUnit angular_units);
    abstract Ellipsoid base_ellipsoid();
    abstract void base_ellipsoid(Ellipsoid base_ellipsoid);
    abstract String classification();
    abstract WKSGeometry forward(WKSGeometry position);
    abstract WKSGeometry inverse(WKSGeometry projected_position);
    abstract LinearUnit linear_units();
    abstract void linear_units(LinearUnit linear_units);
    abstract ParameterList parameters();
    /**
     * Unlike in CProjectedCoordinateSystem, usage here has only a getter.
     */
    abstract String usage();
}
