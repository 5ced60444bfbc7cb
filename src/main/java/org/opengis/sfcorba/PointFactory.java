/*
 * Creates Point geometries by copying another point, or by reading a WKSPoint or well-known-binary
 * bytes within a given spatial reference system.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.InvalidWKBPoint;
import org.opengis.sfcorba.exceptions.InvalidWKSPoint;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

/**
 * Builds points from another point, a WKSPoint or WKB bytes.
 */
public interface PointFactory extends GeometryFactory
{
	Point create_from_Point(Point pt);
	Point create_from_WKSPoint(SpatialReferenceSystem srs, WKSPoint pt) throws InvalidWKSPoint;
	Point create_from_WKBPoint(SpatialReferenceSystem srs, byte[] wk_bin) throws InvalidWKBPoint, WKBNotImplemented;
}
