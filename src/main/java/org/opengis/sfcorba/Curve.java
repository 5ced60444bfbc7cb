/*
 * Declares a geometry with a length, a planarity test, start and end points, and a point at a
 * double parameter, each point available as a Point or a WKSPoint.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.OutOfDomain;

public interface Curve extends Geometry
{
	boolean is_planar();
	double length();
	Point start_point();
	Point end_point();
	Point value(double d) throws OutOfDomain;

	WKSPoint start_point_as_WKS();
	WKSPoint end_point_as_WKS();
	WKSPoint value_as_WKS(double d) throws OutOfDomain;
}
