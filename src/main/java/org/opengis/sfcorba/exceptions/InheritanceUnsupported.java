package org.opengis.sfcorba.exceptions;

/** implemented feature type creation does not support inheritance */
public final class InheritanceUnsupported
	extends Exception
{}
