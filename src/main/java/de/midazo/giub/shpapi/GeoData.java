package de.midazo.giub.shpapi;

/**
 * Marks a source of geometries with attributes, such as a ShapeFile.
 */
public interface GeoData
{
}
