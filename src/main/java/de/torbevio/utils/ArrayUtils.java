/*
 * Compacts arrays by dropping their null entries.
 */
package de.torbevio.utils;

import java.lang.reflect.Array;

/**
 * Array helpers.
 */
public class ArrayUtils {

	/**
	 * Returns a new array of the same component type holding the non-null entries of a, in order.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] pack(T[] a) {
		int n = 0;
		for (T t : a)
			if (t != null) n++;
		// The runtime component type is used, so a String[] gives a String[], and an all-null
		// input gives an empty array.
		T[] packed = (T[])Array.newInstance(a.getClass().getComponentType(), n);
		n = 0;
		for (T t : a)
			if (t != null) packed[n++] = t;
		return packed;
	}
}
