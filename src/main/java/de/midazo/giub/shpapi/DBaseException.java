/*
 * Checked exception that carries only the message given to it.
 */
package de.midazo.giub.shpapi;

/**
 * Signals a problem in a dBase file or an unknown column.
 */
public class DBaseException extends Exception
{
public DBaseException(String message){
    super(message);
}
}
