package org.opengis.sfcorba.exceptions;

/** a required property is missing */
public final class RequiredProperty
	extends Exception
{}
