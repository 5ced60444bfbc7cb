/*
 * Holds a double value and its Unit through getter and setter pairs.
 */
package org.opengis.sfcorba;

public interface Parameter extends SpatialReferenceInfo
{
	double value();
	void value(double val);
	Unit units();
	void units(Unit u);
}
