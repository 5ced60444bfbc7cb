/*
 * Abstract projected coordinate system built on CGeodeticSpatialReferenceSystem. Subclasses
 * provide the base projection, the underlying geographic coordinate system, linear units and a
 * usage text as get/set pairs. They also provide read-only parameters and forward and inverse
 * mappings between WKS geometries.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.GeographicCoordinateSystem;
import org.opengis.sfcorba.LinearUnit;
import org.opengis.sfcorba.ParameterList;
import org.opengis.sfcorba.Projection;
import org.opengis.sfcorba.WKSGeometry;

public abstract class CProjectedCoordinateSystem extends CGeodeticSpatialReferenceSystem{    
    abstract Projection base_projection();
    abstract void base_projection(Projection projection);
    /**
     * forward and inverse both take and return a WKSGeometry, so each must be the other's
     * counterpart in whatever implementation a subclass gives.
     */
    abstract WKSGeometry forward(WKSGeometry geometry);
    abstract GeographicCoordinateSystem geographic_coordinate_system();
    abstract void geographic_coordinate_system(GeographicCoordinateSystem geographic_coordinate_System);
    abstract WKSGeometry inverse(WKSGeometry geometry);
    abstract LinearUnit linear_units();
    abstract void linear_units(LinearUnit linear_units);
    abstract ParameterList parameters();
    abstract String usage();
    abstract void usage(String usage);
}
