/*
 * Abstract prime meridian: subclasses supply get/set pairs for its angular unit and its longitude.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.AngularUnit;

public abstract class CPrimeMeridian extends CSpatialReferenceInfo{
    abstract AngularUnit angular_units();
    abstract void angular_units(AngularUnit angular_units);
    abstract double longitude();
    abstract void longitude(double longitude);
}
