/*
 * Describes a projected coordinate system by its projection, geographic coordinate system, linear
 * unit and parameters, and converts WKS geometries with forward and inverse.
 */
package org.opengis.sfcorba;

/**
 * Coordinate system made by projecting a geographic one.
 */
public interface ProjectedCoordinateSystem extends GeodeticSpatialReferenceSystem
{
	Projection base_projection();
	void base_projection(Projection projection);
	WKSGeometry forward(WKSGeometry geometry);
	GeographicCoordinateSystem geographic_coordinate_system();
	void geographic_coordinate_system(GeographicCoordinateSystem geographic_coordinate_system);
	WKSGeometry inverse(WKSGeometry geometry);
	LinearUnit linear_units();
	void linear_units(LinearUnit linear_units);
	ParameterList parameters();
	String usage();
	void usage(String usage);
}
