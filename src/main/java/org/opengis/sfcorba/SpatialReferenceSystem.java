package org.opengis.sfcorba;

/**
 * Coordinate system of a geometry; adds no methods.
 */
public interface SpatialReferenceSystem extends SpatialReferenceInfo
{ }
