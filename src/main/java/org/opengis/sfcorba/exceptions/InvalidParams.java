/*
 * Checked exception; the reason goes in public why, so getMessage() stays null.
 */
package org.opengis.sfcorba.exceptions;

/** invalid parameters */
public final class InvalidParams
	extends Exception
{
	public InvalidParams() {}

	public InvalidParams(String why) {
		this.why = why;
	}

	public String why;
}
