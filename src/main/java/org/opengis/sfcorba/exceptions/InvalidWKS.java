package org.opengis.sfcorba.exceptions;

/** invalid WKS or geography markup representation */
public final class InvalidWKS
	extends Exception
{
	public InvalidWKS() {}


	public InvalidWKS(String why) {
		this.why = why;
	}


	/**
	 * Reason text; stays null with the no-argument constructor.
	 */
	public String why;
}
