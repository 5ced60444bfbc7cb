/*
 * Pairs a String name with an Object value in public mutable fields.
 */
package org.opengis.sfcorba;

import java.io.Serializable;

public final class NVPair implements Serializable 
{
	public NVPair() 
	{
	}

	public NVPair(String n, Object v) 
	{
		name = n;
		value = v;
	}

	public String name;
	/**
	 * Serializing an NVPair fails at runtime if this field holds an object that is not
	 * serializable.
	 */
	public Object value;
}
