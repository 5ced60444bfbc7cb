package org.opengis.sfcorba.exceptions;

/** valid position in an array is necessary */
public final class PositionInvalid
	extends Exception
{}
