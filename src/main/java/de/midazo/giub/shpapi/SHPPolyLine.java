/*
 * Keeps the given parts array as is; each inner array holds one part's points.
 */
package de.midazo.giub.shpapi;

/**
 * Polyline record (shape type 3): the points of each part.
 */
public class SHPPolyLine extends SHPGeometry
{
public SHPPoint[][] parts;

public SHPPolyLine(SHPPoint[][] parts){
    this.parts=parts;
}
}
