/*
 * Keeps the given rings array as is; orientation is not checked here but read later by SHP2WKS.
 */
package de.midazo.giub.shpapi;

/**
 * Polygon record (shape type 5): its rings, outer rings clockwise and holes counterclockwise.
 */
public class SHPPolygon extends SHPGeometry
{
public SHPPoint[][] rings;

public SHPPolygon(SHPPoint[][] rings){
    this.rings=rings;
}
}
