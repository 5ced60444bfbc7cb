package org.opengis.sfcorba.exceptions;

/** converter for a geometry representation is not implemented */
public final class InvalidConversion
	extends Exception
{
	public InvalidConversion() {}

	public InvalidConversion(String why) {
		this.why = why;
	}

	/**
	 * Reason text; null when built with the no-argument constructor.
	 */
	public String why;
}
