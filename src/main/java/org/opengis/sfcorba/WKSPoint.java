/*
 * Mutable public x and y pair used as the coordinate of the other well-known structures.
 */
package org.opengis.sfcorba;

import java.io.Serializable;

/**
 * Well-known structure for a 2D coordinate; both fields are 0 after the no-argument constructor.
 */
public final class WKSPoint implements Serializable
{
	public WKSPoint()
	{
	}

	public WKSPoint(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public double x;
	public double y;
}
