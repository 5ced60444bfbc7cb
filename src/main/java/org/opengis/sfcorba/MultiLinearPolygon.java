/*
 * Narrows MultiPolygon to a distinct subtype without adding members.
 */
package org.opengis.sfcorba;

public interface MultiLinearPolygon extends MultiPolygon
{ }
