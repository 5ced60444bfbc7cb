/*
 * Adds to GeometryFactory ways to build a LineString from another LineString, from an array of
 * WKSPoint vertices or from WKB bytes. The array and byte forms each declare their own
 * invalid-input exception, and the byte form also declares WKBNotImplemented.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.InvalidWKBLineString;
import org.opengis.sfcorba.exceptions.InvalidWKSLineString;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

public interface LineStringFactory extends GeometryFactory
{
	 LineString create_from_LineString(LineString line);
	 LineString create_from_WKSLineString(SpatialReferenceSystem srs, WKSPoint[] WKSLine) throws InvalidWKSLineString;
	 LineString create_from_WKBLineString(SpatialReferenceSystem srs, byte[] WKBLine) throws InvalidWKBLineString, WKBNotImplemented;
}
