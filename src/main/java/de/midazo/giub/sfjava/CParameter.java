/*
 * Abstract spatial reference parameter that exposes a unit and a numeric value, each with a getter
 * and setter.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.Unit;

public abstract class CParameter extends CSpatialReferenceInfo {
    abstract Unit units();
    abstract void units(Unit u);
    abstract double value();
    abstract void value(double v);

}
