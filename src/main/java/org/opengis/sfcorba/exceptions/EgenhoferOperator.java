/*
 * Wraps a public two-dimensional EgenhoferElement array, kept by reference without copying.
 */
package org.opengis.sfcorba.exceptions;

public final class EgenhoferOperator {
	public EgenhoferOperator() {}

	public EgenhoferOperator(EgenhoferElement[][] elements) {
		this.elements = elements;
	}

	public EgenhoferElement[][] elements;
}
