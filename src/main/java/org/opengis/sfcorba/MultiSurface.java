/*
 * Extends GeometryCollection with a single area query.
 */
package org.opengis.sfcorba;

public interface MultiSurface extends GeometryCollection
{
	double area();
}
