/*
 * Marks a subtype of SpatialReferenceSystem and adds no members.
 */
package org.opengis.sfcorba;

public interface GeodeticSpatialReferenceSystem extends SpatialReferenceSystem { }
