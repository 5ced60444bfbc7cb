package org.opengis.sfcorba.exceptions;

/** calculation is invalid for mathematical representation */
public final class OutOfDomain
	extends Exception
{}
