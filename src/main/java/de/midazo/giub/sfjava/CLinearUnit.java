/*
 * Abstract linear unit with a settable and readable metres-per-unit factor.
 */
package de.midazo.giub.sfjava;

public abstract class CLinearUnit extends CUnit{
		abstract void metres_per_unit(double factor);
		abstract double metres_per_unit();
}
