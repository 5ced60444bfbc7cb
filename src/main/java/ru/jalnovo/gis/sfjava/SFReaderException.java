/*
 * Unchecked error raised by readers; the wrapping constructor keeps only the cause's toString text
 * as its message.
 */
package ru.jalnovo.gis.sfjava;

/**
 * Exception for OpenGIS SimpleFeatures readers.
 */
public class SFReaderException extends RuntimeException
{
	public SFReaderException() {}

	public SFReaderException( Exception ex )
    {
    	this(ex.toString());
    }

    public SFReaderException( String s )
    {
    	super(s);
    }
}
