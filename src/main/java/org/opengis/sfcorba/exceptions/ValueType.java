/*
 * Type-safe enumeration of twenty value kinds, each a singleton holding its int code 0 to 19.
 * Value's getters compare these codes through value(), and from_int maps a code back to its
 * singleton, throwing a plain Exception for any code outside 0..19. Because the constructor is
 * private, the twenty constants are the only instances and can be compared with ==.
 */
package org.opengis.sfcorba.exceptions;

public final class ValueType {
	/**
	 * Codes run contiguously from 0; changing one also means changing the matching case literal in
	 * Value, which uses the numbers directly rather than these names.
	 */
	public static final int _TypeBoolean = 0;
	public static final int _TypeChar = 1;
	public static final int _TypeOctet = 2;
	public static final int _TypeShort = 3;
	public static final int _TypeUShort = 4;
	public static final int _TypeLong = 5;
	public static final int _TypeULong = 6;
	public static final int _TypeFloat = 7;
	public static final int _TypeDouble = 8;
	public static final int _TypeString = 9;
	public static final int _TypeAny = 10;
	public static final int _TypeObject = 11;
	public static final int _TypeSmallInt = 12;
	public static final int _TypeInteger = 13;
	public static final int _TypeReal = 14;
	public static final int _TypeDoublePrecision = 15;
	public static final int _TypeCharacter = 16;
	public static final int _TypeDecimal = 17;
	public static final int _TypeNumeric = 18;
	public static final int _TypeWKSGeometry = 19;

  /**
   * Built in declaration order during class initialization; each takes the compile-time int above,
   * so the order among them does not affect their codes.
   */
  public static final ValueType TypeBoolean = new ValueType(_TypeBoolean);
  public static final ValueType TypeChar = new ValueType(_TypeChar);
  public static final ValueType TypeOctet = new ValueType(_TypeOctet);
  public static final ValueType TypeShort = new ValueType(_TypeShort);
  public static final ValueType TypeUShort = new ValueType(_TypeUShort);
  public static final ValueType TypeLong = new ValueType(_TypeLong);
  public static final ValueType TypeULong = new ValueType(_TypeULong);
  public static final ValueType TypeFloat = new ValueType(_TypeFloat);
  public static final ValueType TypeDouble = new ValueType(_TypeDouble);
  public static final ValueType TypeString = new ValueType(_TypeString);
  public static final ValueType TypeAny = new ValueType(_TypeAny);
  public static final ValueType TypeObject = new ValueType(_TypeObject);
  public static final ValueType TypeSmallInt = new ValueType(_TypeSmallInt);
  public static final ValueType TypeInteger = new ValueType(_TypeInteger);
  public static final ValueType TypeReal = new ValueType(_TypeReal);
  public static final ValueType TypeDoublePrecision = new ValueType(_TypeDoublePrecision);
  public static final ValueType TypeCharacter = new ValueType(_TypeCharacter);
  public static final ValueType TypeDecimal = new ValueType(_TypeDecimal);
  public static final ValueType TypeNumeric = new ValueType(_TypeNumeric);
  public static final ValueType TypeWKSGeometry = new ValueType(_TypeWKSGeometry);

	/**
	 * Example: from_int(13) returns TypeInteger, the same object Value.i(int) stores as its tag;
	 * from_int(20) or from_int(-1) reaches default and throws.
	 */
	public static final ValueType from_int(int value)
		throws Exception
	{
		switch (value) {
		case _TypeBoolean:
			return TypeBoolean;
		case _TypeChar:
			return TypeChar;
		case _TypeOctet:
			return TypeOctet;
		case _TypeShort:
			return TypeShort;
		case _TypeUShort:
			return TypeUShort;
		case _TypeLong:
			return TypeLong;
		case _TypeULong:
			return TypeULong;
		case _TypeFloat:
			return TypeFloat;
		case _TypeDouble:
			return TypeDouble;
		case _TypeString:
			return TypeString;
		case _TypeAny:
			return TypeAny;
		case _TypeObject:
			return TypeObject;
		case _TypeSmallInt:
			return TypeSmallInt;
		case _TypeInteger:
			return TypeInteger;
		case _TypeReal:
			return TypeReal;
		case _TypeDoublePrecision:
			return TypeDoublePrecision;
		case _TypeCharacter:
			return TypeCharacter;
		case _TypeDecimal:
			return TypeDecimal;
		case _TypeNumeric:
			return TypeNumeric;
		case _TypeWKSGeometry:
			return TypeWKSGeometry;
		default:
			throw new Exception();
		}
	}


	private ValueType(int value) {
		_value = value;
	}


	/**
	 * Returns the code given at construction, e.g. 19 for TypeWKSGeometry.
	 */
	public int value() {
		return _value;
	}


	private int _value;
}
