package org.opengis.sfcorba.exceptions;

/** iterator is not pointing to a feature in the feature collection */
public final class InvalidIterator
	extends Exception
{}
