/*
 * Links a source and a target GeographicCoordinateSystem, and maps WKSGeometry values with forward
 * and back with inverse.
 */
package org.opengis.sfcorba;

public interface GeographicTransform extends SpatialReferenceInfo 
{
	GeographicCoordinateSystem source_gcs();
	void source_gcs(GeographicCoordinateSystem gcs);
	GeographicCoordinateSystem target_gcs();
	void target_gcs(GeographicCoordinateSystem gcs);
	WKSGeometry forward (WKSGeometry input_geom);
	WKSGeometry inverse (WKSGeometry target_geom);
}
