package org.opengis.sfcorba.exceptions;

/** invalid spatial operator constraint or comparison */
public final class InvalidSpatialOperator
	extends Exception
{
	public InvalidSpatialOperator() {}


	public InvalidSpatialOperator(String why) {
		this.why = why;
	}


	/**
	 * Reason text; stays null with the no-argument constructor.
	 */
	public String why;
}
