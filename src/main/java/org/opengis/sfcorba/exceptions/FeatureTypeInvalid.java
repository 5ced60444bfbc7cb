package org.opengis.sfcorba.exceptions;

/** feature type definition is invalid */
public final class FeatureTypeInvalid
	extends Exception
{
	public FeatureTypeInvalid() {}

	public FeatureTypeInvalid(String why) {
		this.why = why;
	}

	/**
	 * Reason text; null unless the one-argument constructor supplied it.
	 */
	public String why;
}
