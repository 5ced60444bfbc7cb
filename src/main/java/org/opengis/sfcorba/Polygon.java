/*
 * Gives a polygon's exterior ring and interior rings both as geometry objects and as WKS
 * structures; only the WKS forms have setters.
 */
package org.opengis.sfcorba;

/**
 * Surface bounded by one exterior ring and any number of interior rings.
 */
public interface Polygon extends Surface
{
	Ring exterior_ring();
	WKSGeometry exterior_ring_as_WKS();
	void exterior_ring_as_WKS(WKSGeometry exterior_ring);
	MultiCurve interior_rings();
	WKSGeometry interior_rings_as_WKS();
	void interior_rings_as_WKS(WKSGeometry interior_rings);
}
