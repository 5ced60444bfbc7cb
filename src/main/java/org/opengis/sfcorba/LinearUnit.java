/*
 * Extends Unit with a read and write pair for a metres-per-unit factor.
 */
package org.opengis.sfcorba;

public interface LinearUnit extends Unit {
	double metres_per_unit();
	void metres_per_unit(double metres_p_unit);
}
