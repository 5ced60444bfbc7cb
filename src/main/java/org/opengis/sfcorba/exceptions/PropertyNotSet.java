package org.opengis.sfcorba.exceptions;

/** property has no value */
public final class PropertyNotSet
	extends Exception
{}
