/*
 * Checked exception that carries only the message given to it.
 */
package de.midazo.giub.shpapi;

/**
 * Signals a shapefile query or format problem.
 */
public class SHPException extends Exception
{
public SHPException(String message){
    super(message);
}
}
