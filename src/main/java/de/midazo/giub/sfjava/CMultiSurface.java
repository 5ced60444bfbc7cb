/*
 * Geometry collection for surfaces; area returns varea, which starts at -1.0.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.MultiSurface;

public class CMultiSurface extends CGeometryCollection implements MultiSurface {
	protected double varea = -1.0;
	public CMultiSurface() {
	}

	public double area() {
		return varea;
	}
}
