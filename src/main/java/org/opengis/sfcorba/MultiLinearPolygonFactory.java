/*
 * Adds to GeometryFactory ways to build a MultiLinearPolygon from another one, from an array of
 * WKSLinearPolygon or from WKB bytes. Its own byte form declares only
 * InvalidWKBMultiLinearPolygon, and WKBNotImplemented is not among its declared exceptions.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.InvalidWKBMultiLinearPolygon;
import org.opengis.sfcorba.exceptions.InvalidWKSMultiLinearPolygon;

public interface MultiLinearPolygonFactory extends GeometryFactory
{
	MultiLinearPolygon create_from_MultiLinearPolygon(MultiLinearPolygon mline);
	MultiLinearPolygon create_from_WKSMultiLinearPolygon(SpatialReferenceSystem srs, WKSLinearPolygon[] WKSMLinearPoly) throws InvalidWKSMultiLinearPolygon;
	MultiLinearPolygon create_from_WKBMultiLinearPolygon(SpatialReferenceSystem srs, byte[] WKBMLinearPoly) throws InvalidWKBMultiLinearPolygon;
}
