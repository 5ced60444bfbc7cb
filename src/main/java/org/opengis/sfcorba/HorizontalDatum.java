/*
 * Holds a base Ellipsoid through a getter and setter pair.
 */
package org.opengis.sfcorba;

public interface HorizontalDatum extends SpatialReferenceInfo 
{
	Ellipsoid base_ellipsoid();
	void base_ellipsoid(Ellipsoid base_ellipsoid);
}
