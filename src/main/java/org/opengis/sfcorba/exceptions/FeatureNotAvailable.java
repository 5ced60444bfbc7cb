package org.opengis.sfcorba.exceptions;

/** feature cannot be created for some implementation reason */
public final class FeatureNotAvailable
	extends Exception
{}
