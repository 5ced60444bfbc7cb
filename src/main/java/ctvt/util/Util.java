/*
 * Helpers for showing boxed numbers and converting them between types.
 */
package ctvt.util;

public class Util {

	/**
	 * Integral numbers as they are, others with two decimals.
	 */
	public static String toString(Number n) {
		if (n instanceof Float || n instanceof Double)
			return String.format("%.2f", n.doubleValue());
		return String.valueOf(n);
	}

	/**
	 * Converts value to the given boxed number type; integral types are rounded.
	 */
	public static Number correctType(Number value, Class<?> type) {
		// Math.round rounds halves up: 2.5 gives 3, and -2.5 gives -2.
		if (type == Integer.class) return Integer.valueOf((int)Math.round(value.doubleValue()));
		if (type == Long.class) return Long.valueOf(Math.round(value.doubleValue()));
		// The casts wrap without a check: 300 becomes the byte 44.
		if (type == Short.class) return Short.valueOf((short)Math.round(value.doubleValue()));
		if (type == Byte.class) return Byte.valueOf((byte)Math.round(value.doubleValue()));
		if (type == Double.class) return Double.valueOf(value.doubleValue());
		// Any other type, null included, gives a Float.
		return Float.valueOf(value.floatValue());
	}
}
