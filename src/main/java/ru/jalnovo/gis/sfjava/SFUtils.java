package ru.jalnovo.gis.sfjava;

import java.util.Hashtable;

/**
 * Reserved symbols used by OpenGIS.
 */
public final class SFUtils implements GMLPropertyType
{
	private static Hashtable typemap = new Hashtable();

	/**
	 * Both the Java wrapper names and the GML names from type[] map to the same ids 0 to 3, so
	 * either spelling resolves and the id indexes type[].
	 */
	static
	{
		Integer boolean_type = new Integer(0);
		Integer integer_type = new Integer(1);
		Integer double_type = new Integer(2);
		Integer string_type = new Integer(3);
		typemap.put("Boolean",boolean_type);
		typemap.put("Integer",integer_type);
		typemap.put("Double",double_type);
		typemap.put("String",string_type);
		typemap.put(type[0],boolean_type);
		typemap.put(type[1],integer_type);
		typemap.put(type[2],double_type);
		typemap.put(type[3],string_type);
	}

	public SFUtils()
	{
	}

	public static final String javaType( int typeid )
	{
		switch(typeid)
		{
			case 0: return "Boolean";
			case 1: return "Integer";
			case 2: return "Double";
			default: return "String";
		}
	}
	/**
	 * Accepts either spelling and returns the GML name. Unknown names give type[3].
	 */
	public static final String name( String type )
	{
		return SFUtils.type[type(type)];
	}
	public static final int type( String type )
	{
		Integer typeID = (Integer)typemap.get(type);
		if ( typeID != null )
		return typeID.intValue();

		// unknown types are treated as strings
		return 3;
	}
}
