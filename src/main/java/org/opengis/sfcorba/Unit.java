package org.opengis.sfcorba;

/**
 * Base of the angular and linear units; adds no methods.
 */
public interface Unit extends SpatialReferenceInfo
{ }
