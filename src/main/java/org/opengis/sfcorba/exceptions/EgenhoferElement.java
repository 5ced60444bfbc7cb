/*
 * Type-safe enumeration of three constants with int codes 0 to 2; from_int maps a code back to its
 * shared singleton and value() returns the code, and the private constructor makes those three the
 * only instances.
 */
package org.opengis.sfcorba.exceptions;

public final class EgenhoferElement {
	public static final int _Empty = 0;
	public static final int _NotEmpty = 1;
	public static final int _NoTest = 2;

  public static final EgenhoferElement Empty = new EgenhoferElement(_Empty);
  public static final EgenhoferElement NotEmpty = new EgenhoferElement(_NotEmpty);
  public static final EgenhoferElement NoTest = new EgenhoferElement(_NoTest);

	public static final EgenhoferElement from_int(int value)
		throws Exception
	{
		switch (value) {
		case _Empty:
			return Empty;
		case _NotEmpty:
			return NotEmpty;
		case _NoTest:
			return NoTest;
		default:
			throw new Exception();
		}
	}


	private EgenhoferElement(int value) {
		_value = value;
	}


	public int value() {
		return _value;
	}


	private int _value;
}
