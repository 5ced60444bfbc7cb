/*
 * Adds to GeometryFactory ways to build a MultiPoint from another one, from a WKSPoint array or
 * from WKB bytes. The array and byte forms declare their own invalid-input exceptions.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.InvalidWKBMultiPoint;
import org.opengis.sfcorba.exceptions.InvalidWKSMultiPoint;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

public interface MultiPointFactory extends GeometryFactory 
{
	MultiPoint create_from_MultiPoint(MultiPoint mpt);
	MultiPoint create_from_WKSMultiPoint(SpatialReferenceSystem srs, WKSPoint[] seq) throws InvalidWKSMultiPoint;
	MultiPoint create_from_WKBMultiPoint(SpatialReferenceSystem srs, byte[] wk_bin) throws InvalidWKBMultiPoint, WKBNotImplemented;
}
