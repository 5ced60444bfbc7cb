/*
 * Describes a map projection by its ellipsoid, units, classification and parameters, and maps WKS
 * geometries forward and inverse; usage has no setter here.
 */
package org.opengis.sfcorba;

/**
 * Map projection between geographic and projected coordinates.
 */
public interface Projection extends SpatialReferenceInfo
{
	AngularUnit angular_units();
	void angular_units(AngularUnit angular_units);
	Ellipsoid base_ellipsoid();
	void base_ellipsoid(Ellipsoid base_ellipsoid);
	String classification();
	WKSGeometry forward(WKSGeometry position);
	WKSGeometry inverse(WKSGeometry projected_position);
	LinearUnit linear_units();
	void linear_units(LinearUnit linear_units);
	ParameterList parameters();
	String usage();
}
