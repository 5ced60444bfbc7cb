/*
 * Checked exception; the reason goes in public why, so getMessage() stays null.
 */
package org.opengis.sfcorba.exceptions;

public final class QueryProcessingError
	extends Exception
{
	public QueryProcessingError() {}


	public QueryProcessingError(String why) {
		this.why = why;
	}


	public String why;
}
