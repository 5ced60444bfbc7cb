/*
 * Declares abstract get/set pairs for source and target geographic systems, plus forward and
 * inverse mappings of a WKSGeometry. They are package-private, so implementations must share this
 * package.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.GeographicCoordinateSystem;
import org.opengis.sfcorba.WKSGeometry;

public abstract class CGeographicTransform extends CSpatialReferenceInfo {

	abstract GeographicCoordinateSystem source_gcs();
	abstract void source_gcs(GeographicCoordinateSystem newVal);
	abstract GeographicCoordinateSystem target_gcs();
	abstract void target_gcs(GeographicCoordinateSystem newVal);
	abstract WKSGeometry forward(WKSGeometry g);
	abstract WKSGeometry inverse(WKSGeometry g);
	
}
