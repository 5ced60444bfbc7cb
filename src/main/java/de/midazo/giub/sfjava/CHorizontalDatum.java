/*
 * Abstract reference info whose subclasses must supply package-private getter and setter for an
 * Ellipsoid.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.Ellipsoid;

public abstract class CHorizontalDatum extends CSpatialReferenceInfo {
	abstract Ellipsoid base_ellipsoid();

	abstract void base_ellipsoid(Ellipsoid _base_ellipsoid);

}
