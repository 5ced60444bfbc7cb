package org.opengis.sfcorba;

/**
 * Closed curve; adds no methods.
 */
public interface Ring extends Curve
{ }
