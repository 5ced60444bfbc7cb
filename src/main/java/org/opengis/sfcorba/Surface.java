/*
 * Area, planarity and two interior points of a surface, each as a Point or a plain WKSPoint.
 */
package org.opengis.sfcorba;

/**
 * Two-dimensional geometry with an area.
 */
public interface Surface extends Geometry
{
	double area();
	Point centroid();
	WKSPoint centroid_as_WKS();
	boolean is_planar();
	Point point_on_surface();
	WKSPoint point_on_surface_as_WKS();
}
