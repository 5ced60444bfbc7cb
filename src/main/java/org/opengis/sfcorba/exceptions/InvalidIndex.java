package org.opengis.sfcorba.exceptions;

/** invalid geometry index in internal geometry */
public final class InvalidIndex
	extends Exception
{}
