/*
 * A mutable coordinate pair, 0,0 until its fields are set.
 */
package de.midazo.giub.shpapi;

/**
 * Point record (shape type 1).
 */
public class SHPPoint extends SHPGeometry
{
public double x;
public double y;

public SHPPoint(){
}
}
