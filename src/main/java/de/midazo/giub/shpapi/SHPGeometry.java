package de.midazo.giub.shpapi;

/**
 * Base class of the geometries read from a shapefile record.
 */
public abstract class SHPGeometry
{
}
