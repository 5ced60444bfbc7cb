/*
 * Checked exception that carries only the message given to it.
 */
package de.midazo.giub.shpapi;

/**
 * Thrown by dBase queries on a shapefile that has no readable .dbf file.
 */
public class HasNoDBaseFileException extends Exception
{
public HasNoDBaseFileException(String message){
    super(message);
}
}
