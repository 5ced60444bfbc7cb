/*
 * Public-field holder of a polygon's exterior ring points and one point array per hole; the
 * constructor stores the given arrays, and the empty constructor leaves both fields null.
 */
package org.opengis.sfcorba;

import java.io.Serializable;

/**
 * Well-known structure for a polygon: one exterior ring and any number of holes.
 */
public final class WKSLinearPolygon implements Serializable
{
	public WKSLinearPolygon()
	{
	}

	public WKSLinearPolygon(WKSPoint[] externalBoundary, WKSPoint[][] internalBoundaries)
	{
		this.externalBoundary = externalBoundary;
		this.internalBoundaries = internalBoundaries;
	}

	public WKSPoint[] externalBoundary;
	public WKSPoint[][] internalBoundaries;
}
