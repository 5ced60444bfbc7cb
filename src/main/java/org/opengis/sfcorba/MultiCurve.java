/*
 * Extends GeometryCollection with a single length query over the collection.
 */
package org.opengis.sfcorba;

public interface MultiCurve extends GeometryCollection
{
	double length();
}
