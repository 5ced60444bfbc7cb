/*
 * Angular unit, a CUnit with a package-private radians-per-unit getter and setter.
 */
package de.midazo.giub.sfjava;

public class CAngularUnit extends CUnit {

//Operations
     double radians_per_unit() {
	return 0;
     }
     void radians_per_unit(double arg) {
     }
}
