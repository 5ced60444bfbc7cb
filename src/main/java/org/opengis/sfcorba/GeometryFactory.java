/*
 * Builds geometries from an existing Geometry, or from WKS or WKB input tied to a
 * SpatialReferenceSystem. WKB building may also report WKBNotImplemented.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.InvalidWKB;
import org.opengis.sfcorba.exceptions.InvalidWKS;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

public interface GeometryFactory
{
	Geometry create(Geometry arg0); 
	Geometry create_from_WKS(SpatialReferenceSystem arg0, WKSGeometry arg1) throws InvalidWKS;
	Geometry create_from_WKB(SpatialReferenceSystem arg0, byte[] arg1) throws InvalidWKB,WKBNotImplemented;
}
