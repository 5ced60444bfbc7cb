/*
 * Holds one of eight well-known geometry shapes at a time, tagged by an int that matches the
 * WKSType codes 0 to 7. Each setter replaces the tag and the value together through set. Each
 * getter checks the tag through verify before casting, so reading any branch other than the last
 * one set throws.
 */
package org.opengis.sfcorba;

import java.io.Serializable;

/**
 * IDL union of the well-known structures. A getter for another branch than the one set throws
 * a plain Exception, as does discriminator() before any branch is set.
 */
public final class WKSGeometry implements Serializable
{
	public WKSGeometry()
	{
	}

	public WKSType discriminator() throws Exception
	{
		return WKSType.from_int(disc);
	}

	public WKSPoint point() throws Exception
	{
		verify(0);
		return (WKSPoint) value;
	}

	public void point(WKSPoint value)
	{
		set(0, value);
	}

	public WKSPoint[] multi_point() throws Exception
	{
		verify(1);
		return (WKSPoint[]) value;
	}

	public void multi_point(WKSPoint[] value)
	{
		set(1, value);
	}

	public WKSPoint[] line_string() throws Exception
	{
		verify(2);
		return (WKSPoint[]) value;
	}

	public void line_string(WKSPoint[] value)
	{
		set(2, value);
	}

	public WKSPoint[][] multi_line_string() throws Exception
	{
		verify(3);
		return (WKSPoint[][]) value;
	}

	public void multi_line_string(WKSPoint[][] value)
	{
		set(3, value);
	}

	public WKSPoint[] linear_ring() throws Exception
	{
		verify(4);
		return (WKSPoint[]) value;
	}

	public void linear_ring(WKSPoint[] value)
	{
		set(4, value);
	}

	public WKSLinearPolygon linear_polygon() throws Exception
	{
		verify(5);
		return (WKSLinearPolygon) value;
	}

	public void linear_polygon(WKSLinearPolygon value)
	{
		set(5, value);
	}

	public WKSLinearPolygon[] multi_linear_polygon() throws Exception
	{
		verify(6);
		return (WKSLinearPolygon[]) value;
	}

	public void multi_linear_polygon(WKSLinearPolygon[] value)
	{
		set(6, value);
	}

	public WKSGeometry[] collection() throws Exception
	{
		verify(7);
		return (WKSGeometry[]) value;
	}

	public void collection(WKSGeometry[] value)
	{
		set(7, value);
	}

	/**
	 * The check matters even where the cast would succeed: branches 1, 2 and 4 all store a
	 * WKSPoint[], so without it line_string() after multi_point(...) would return the points under
	 * the wrong shape.
	 */
	private void verify(int d) throws Exception
	{
		if (disc != d)
			throw new Exception("WKSGeometry holds branch " + disc + ", not " + d);
	}

	/**
	 * Tag and value always change together, so they never disagree; the reference passed is stored
	 * as is.
	 */
	private void set(int d, Object v)
	{
		disc = d;
		value = v;
	}

	/**
	 * -1 means no branch has been set; WKSType.from_int rejects it, so discriminator() throws
	 * until a setter runs.
	 */
	private int disc = -1;
	private Object value;
}
