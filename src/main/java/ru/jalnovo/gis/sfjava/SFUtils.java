/*
 * Translates property type names to the integer codes of GMLPropertyType and back, using one
 * lookup table filled once when the class loads.
 */
package ru.jalnovo.gis.sfjava;

import java.util.Hashtable;

/**
 * Reserved symbols used by OpenGIS.
 */
public final class SFUtils implements GMLPropertyType
{
	/**
	 * Keys are both the Java wrapper names and the entries of the type table for the same codes,
	 * so either spelling resolves to one code.
	 */
	private static Hashtable typemap = new Hashtable();

	static
	{
		Integer boolean_type = new Integer(BOOLEAN);
		Integer integer_type = new Integer(INTEGER);
		Integer double_type = new Integer(REAL);
		Integer string_type = new Integer(STRING);
		typemap.put("Boolean",boolean_type);
		typemap.put("Integer",integer_type);
		typemap.put("Double",double_type);
		typemap.put("String",string_type);
		typemap.put(type[BOOLEAN],boolean_type);
		typemap.put(type[INTEGER],integer_type);
		typemap.put(type[REAL],double_type);
		typemap.put(type[STRING],string_type);
	}

	public SFUtils()
	{
	}

	public static final String javaType( int typeid )
	{
		switch(typeid)
		{
			case BOOLEAN: return "Boolean";
			case INTEGER: return "Integer";
			case REAL: return "Double";
			default: return "String";
		}
	}
	public static final String name( String type )
	{
		return SFUtils.type[type(type)];
	}
	/**
	 * Names absent from the table, such as "Float", fall back to STRING; a null name throws from
	 * Hashtable.get.
	 */
	public static final int type( String type )
	{
		Integer typeID = (Integer)typemap.get(type);
		if ( typeID != null )
		return typeID.intValue();

		// unknown types are treated as strings
		return STRING;
	}
}
