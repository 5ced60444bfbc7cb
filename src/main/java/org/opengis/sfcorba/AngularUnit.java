/*
 * Extends Unit with a read and write pair for a radians-per-unit factor.
 */
package org.opengis.sfcorba;

public interface AngularUnit extends Unit 
{
	double radians_per_unit();
	void radians_per_unit(double rpu);
}
