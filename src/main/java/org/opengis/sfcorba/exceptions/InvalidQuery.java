/*
 * Checked exception; the reason is kept in public why, so getMessage() stays null.
 */
package org.opengis.sfcorba.exceptions;

/** invalid query or filter */
public final class InvalidQuery
	extends Exception
{
	public InvalidQuery() {}


	public InvalidQuery(String why) {
		this.why = why;
	}


	public String why;
}
