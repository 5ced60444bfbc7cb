/*
 * Declares the shared operations of every geometry. These cover its reference system, export as a
 * WKSGeometry or as WKB bytes, its Envelope and dimension, and tests of its shape. They also cover
 * set operations that return geometries, distance, and boolean spatial predicates against another
 * geometry.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.EgenhoferOperator;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

public interface Geometry 
{
	SpatialReferenceSystem spatial_reference_system();
	WKSGeometry export();
	byte[] export_WKBGeometry() throws WKBNotImplemented;
	Envelope range_envelope();
	short dimension();
	boolean is_empty();
	boolean is_closed();
	boolean is_simple();
	Geometry boundary();
	Geometry copy();
	Geometry intersection(Geometry arg0);
	Geometry convex_hull();
	Geometry buffer(double distance);
	Geometry symmetric_difference(Geometry arg0);
	Geometry union_op(Geometry arg0);
	double distance(Geometry arg0);
	Geometry difference(Geometry arg0);
	/**
	 * This method is named apart from Object.equals, so hash-based collections and equality checks
	 * never call it.
	 */
	boolean _equals(Geometry arg0);
	boolean within(Geometry arg0);
	boolean touches(Geometry arg0);
	boolean intersects(Geometry arg0);
	boolean overlaps(Geometry arg0);
	boolean crosses(Geometry arg0);
	boolean relate(Geometry arg0, EgenhoferOperator arg1);
	boolean contains(Geometry arg0);
	boolean disjoint(Geometry arg0);
}
