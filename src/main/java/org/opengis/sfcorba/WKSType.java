/*
 * The static block builds one shared instance per code, so from_int returns the same object for a
 * given code and instances can be compared by identity.
 */
package org.opengis.sfcorba;

/**
 * Discriminator of the WKSGeometry union.
 */
public final class WKSType
{
	public static final int _wkspoint = 0;
	public static final int _wksmultipoint = 1;
	public static final int _wkslinestring = 2;
	public static final int _wksmultilinestring = 3;
	public static final int _wkslinearring = 4;
	public static final int _wkslinearpolygon = 5;
	public static final int _wksmultilinearpolygon = 6;
	public static final int _wkscollection = 7;

	/**
	 * The index equals the code, so types[i].value() is i, and the length 8 is the upper bound
	 * that from_int checks.
	 */
	private static final WKSType[] types = new WKSType[8];
	static
	{
		for (int i = 0; i < types.length; i++)
			types[i] = new WKSType(i);
	}

	/**
	 * Codes outside 0 to 7 throw a plain Exception.
	 */
	public static final WKSType from_int(int value) throws Exception
	{
		// For example, from_int(-1), the unset WKSGeometry tag, throws here.
		if (value < 0 || value >= types.length)
			throw new Exception();
		return types[value];
	}

	private WKSType(int value)
	{
		_value = value;
	}

	public int value()
	{
		return _value;
	}

	private int _value;
}
