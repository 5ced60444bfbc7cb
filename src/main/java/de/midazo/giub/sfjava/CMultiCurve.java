/*
 * Curve collection with dimension 1. Its length is vlength, which stays 0 unless set elsewhere.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.MultiCurve;

public class CMultiCurve extends CGeometryCollection implements MultiCurve{
	protected double vlength=0;

	public short dimension(){
		vdimension=1;
		return vdimension;
	}

	public double length(){ return this.vlength;}
}
