/*
 * Subtypes Polygon without adding members, giving linear polygons their own type.
 */
package org.opengis.sfcorba;

public interface LinearPolygon extends Polygon
{ }
