/*
 * Declares a factory for spatial reference components as package-private abstract methods. It has
 * an authority string plus one creator per component kind, and each creator takes a single int
 * code. Because the methods have package access, only subclasses inside de.midazo.giub.sfjava can
 * implement them, and code outside the package cannot call them through this type.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.AngularUnit;
import org.opengis.sfcorba.Ellipsoid;
import org.opengis.sfcorba.GeographicCoordinateSystem;
import org.opengis.sfcorba.GeographicTransform;
import org.opengis.sfcorba.HorizontalDatum;
import org.opengis.sfcorba.LinearUnit;
import org.opengis.sfcorba.PrimeMeridian;
import org.opengis.sfcorba.ProjectedCoordinateSystem;
import org.opengis.sfcorba.Projection;

/**
 * Abstract class:  CSpatialReferenceComponentFactory<p>
 */

public abstract class CSpatialReferenceComponentFactory {

    abstract String            authority();
    abstract AngularUnit 	   create_angular_unit(int code);
    abstract Ellipsoid 		   create_ellipsoid(int code);
    abstract GeographicCoordinateSystem create_geographic_coordinate_system(int code);
    abstract GeographicTransform create_geographic_transform(int code);
    abstract HorizontalDatum   create_horizontal_datum(int code);
    abstract LinearUnit        create_linear_unit(int code);
    abstract PrimeMeridian 	   create_prime_meridian(int code);
    abstract ProjectedCoordinateSystem create_projected_coordinate_system(int code);
    abstract Projection create_projection(int code);

}
