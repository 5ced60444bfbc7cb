package org.opengis.sfcorba.exceptions;

/** feature violates simple feature type or is invalid */
public final class FeatureInvalid
	extends Exception
{
	public FeatureInvalid() {}

	public FeatureInvalid(String why) {
		this.why = why;
	}

	/**
	 * Reason text; stays null when the no-argument constructor is used.
	 */
	public String why;
}
