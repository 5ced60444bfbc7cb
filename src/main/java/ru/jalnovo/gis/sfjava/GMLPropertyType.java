/*
 * Property kind codes; each code is the index of its name in the type array.
 */
package ru.jalnovo.gis.sfjava;

public interface GMLPropertyType {

	public static int BOOLEAN = 0;
	public static int INTEGER = 1;
	public static int REAL = 2;
	public static int STRING = 3;
	
	public static String[] type = {"boolean", "integer", "real", "string"};

}
