/*
 * Reads and replaces the single WKSPoint coordinate of a point geometry.
 */
package org.opengis.sfcorba;

/**
 * Zero-dimensional geometry at one coordinate.
 */
public interface Point extends Geometry
{
	WKSPoint coordinates();
	void coordinates(WKSPoint val);
}
