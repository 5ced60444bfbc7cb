/*
 * Adds to GeometryFactory ways to build a LinearPolygon from another LinearPolygon, from a
 * WKSLinearPolygon or from WKB bytes. The last two forms declare their own invalid-input
 * exceptions, and the byte form may also report WKBNotImplemented.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.InvalidWKBLinearPolygon;
import org.opengis.sfcorba.exceptions.InvalidWKSLinearPolygon;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

public interface LinearPolygonFactory extends GeometryFactory
{
	 LinearPolygon create_from_LinearPolygon(LinearPolygon poly);
	 LinearPolygon create_from_WKSLinearPolygon(SpatialReferenceSystem srs, WKSLinearPolygon WKSPoly) throws InvalidWKSLinearPolygon;
	 LinearPolygon create_from_WKBLinearPolygon(SpatialReferenceSystem srs, byte[] WKBPoly) throws InvalidWKBLinearPolygon, WKBNotImplemented;
}
