/*
 * Carries one property definition as three public mutable fields, set one by one after the empty
 * constructor or all at once.
 */
package org.opengis.sfcorba;

import java.io.Serializable;

/**
 * Name, type name and required flag of one feature property.
 */
public final class PropertyDef implements Serializable
{
	public PropertyDef()
	{
	}

	public PropertyDef(String name, String type, boolean required)
	{
		this.name = name;
		this.type = type;
		this.required = required;
	}

	public String name;
	public String type;
	public boolean required;
}
