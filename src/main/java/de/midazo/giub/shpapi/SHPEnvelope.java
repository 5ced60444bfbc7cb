/*
 * Holds four plain coordinate bounds, all 0 until they are assigned.
 */
package de.midazo.giub.shpapi;

/**
 * Bounding rectangle of a shapefile or a record; x runs west to east, y south to north.
 */
public class SHPEnvelope
{
public double west;
public double east;
public double north;
public double south;

public SHPEnvelope(){
}
}
