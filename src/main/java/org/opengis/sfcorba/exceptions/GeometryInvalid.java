package org.opengis.sfcorba.exceptions;

/** geometry is structurally invalid */
public final class GeometryInvalid
	extends Exception
{}
