package org.opengis.sfcorba;

/**
 * IDL name of a WKSPoint sequence; in Java the sequence is a WKSPoint[] and this type holds nothing.
 */
public final class WKSMultiPoint
{
}
