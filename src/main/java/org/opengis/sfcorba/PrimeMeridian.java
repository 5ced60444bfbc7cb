/*
 * Reads and sets a prime meridian's longitude and its angular unit as getter/setter pairs.
 */
package org.opengis.sfcorba;

/**
 * Meridian that longitudes are counted from.
 */
public interface PrimeMeridian extends SpatialReferenceInfo
{
	AngularUnit angular_units();
	void angular_units(AngularUnit angular_units);
	double longitude();
	void longitude(double longitude);
}
