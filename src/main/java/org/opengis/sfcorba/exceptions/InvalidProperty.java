/*
 * Checked exception; the reason goes in public why, so getMessage() stays null.
 */
package org.opengis.sfcorba.exceptions;

public final class InvalidProperty
	extends Exception
{
	public InvalidProperty() {}

	public InvalidProperty(String why) {
		this.why = why;
	}

	public String why;
}
