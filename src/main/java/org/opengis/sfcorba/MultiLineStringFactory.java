/*
 * Adds to GeometryFactory ways to build a MultiLineString from another one, from a two-dimensional
 * WKSPoint array or from WKB bytes. Only the array and byte forms declare invalid-input
 * exceptions, and the byte form also declares WKBNotImplemented.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.InvalidWKBMultiLineString;
import org.opengis.sfcorba.exceptions.InvalidWKSMultiLineString;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

public interface MultiLineStringFactory extends GeometryFactory
{
	 MultiLineString create_from_MultiLineString(MultiLineString line);
	 MultiLineString create_from_WKSMultiLineString(SpatialReferenceSystem srs, WKSPoint[][] WKSLine) throws InvalidWKSMultiLineString;
	 MultiLineString create_from_WKBMultiLineString(SpatialReferenceSystem srs, byte[] WKBLine) throws InvalidWKBMultiLineString, WKBNotImplemented;
}
