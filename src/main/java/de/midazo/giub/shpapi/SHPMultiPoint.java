/*
 * Holds the given point array itself, not a copy.
 */
package de.midazo.giub.shpapi;

/**
 * Multipoint record (shape type 8).
 */
public class SHPMultiPoint extends SHPGeometry
{
public SHPPoint[] points;

public SHPMultiPoint(SHPPoint[] points){
    this.points=points;
}
}
