/*
 * Checked exception; the reason goes in public why, so getMessage() stays null.
 */
package org.opengis.sfcorba.exceptions;

/** invalid WKB representation */
public final class InvalidWKB
	extends Exception
{
	public InvalidWKB() {}


	public InvalidWKB(String why) {
		this.why = why;
	}


	public String why;
}
