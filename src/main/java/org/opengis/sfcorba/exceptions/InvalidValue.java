/*
 * Checked exception with no fields; it carries only its type and stack trace.
 */
package org.opengis.sfcorba.exceptions;

public final class InvalidValue
	extends Exception
{}
