/*
 * Subtypes MultiSurface and adds no members of its own.
 */
package org.opengis.sfcorba;

public interface MultiPolygon extends MultiSurface
{ }
