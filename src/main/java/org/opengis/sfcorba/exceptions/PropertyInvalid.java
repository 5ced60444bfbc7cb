package org.opengis.sfcorba.exceptions;

/** property definition type is invalid or incompatible for an implementation */
public final class PropertyInvalid
	extends Exception
{

	public PropertyInvalid() {}


	public PropertyInvalid(String why) {
		this.why = why;
	}


	/**
	 * Reason text; stays null with the no-argument constructor.
	 */
	public String why;
}
