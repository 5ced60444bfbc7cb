/*
 * Combines Ring and LineString into one type and adds no members of its own.
 */
package org.opengis.sfcorba;

public interface LinearRing extends Ring, LineString
{ }
