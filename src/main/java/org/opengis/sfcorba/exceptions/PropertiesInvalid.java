package org.opengis.sfcorba.exceptions;

/** invalid properties for specified feature type */
public final class PropertiesInvalid
	extends Exception
{
	public PropertiesInvalid() {}


	public PropertiesInvalid(String why) {
		this.why = why;
	}


	/**
	 * Reason text; null unless given to the constructor.
	 */
	public String why;
}
