/*
 * Declares no members; CGeographicCoordinateSystem extends it beneath CSpatialReferenceSystem.
 */
package de.midazo.giub.sfjava;

public class CGeodeticSpatialReferenceSystem extends CSpatialReferenceSystem {

}
