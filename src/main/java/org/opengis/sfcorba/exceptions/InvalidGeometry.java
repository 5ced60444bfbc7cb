/*
 * Checked exception; the reason goes in public why, so getMessage() stays null.
 */
package org.opengis.sfcorba.exceptions;

public final class InvalidGeometry
	extends Exception
{
	public InvalidGeometry() {}


	public InvalidGeometry(String why) {
		this.why = why;
	}


	public String why;
}
