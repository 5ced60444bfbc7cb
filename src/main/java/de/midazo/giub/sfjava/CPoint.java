/*
 * Single point geometry holding one WKSPoint and its spatial reference system. Its dimension is
 * always 0, its boundary is null, and it is marked simple and closed. It can be exported as a WKS
 * geometry or as 21 bytes of big-endian WKB.
 */
package de.midazo.giub.sfjava;

import de.midazo.giub.appbuilder.FileUtils;

import java.io.Serializable;

import org.opengis.sfcorba.Envelope;
import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.Point;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

public class CPoint extends CGeometry implements Point, Serializable {

	private WKSPoint vcoordinates;

	public CPoint() {
		super();
		vis_simple = true;
		vis_closed = true;
	}

	public CPoint(SpatialReferenceSystem spatial_reference_system, WKSPoint coordinates) {
		this();
		vspatial_reference_system = spatial_reference_system;
		this.coordinates(coordinates);
	}

	public Geometry boundary() {
		return null;
	}

	/**
	 * Both corners are copies of the coordinates.
	 */
	public Envelope range_envelope() {
		// Because the corners are copies, changing the envelope does not move the point.
		return new Envelope(new WKSPoint(vcoordinates.x, vcoordinates.y), new WKSPoint(vcoordinates.x, vcoordinates.y));
	}

	public WKSPoint coordinates() {
		return vcoordinates;
	}

	public void coordinates(WKSPoint val) {
		// Keeps the given object itself, so later changes to it move the point.
		vcoordinates = val;
	}

	public Geometry copy() {
		// The copy shares the same WKSPoint object as this point.
		return new CPoint(vspatial_reference_system, vcoordinates);
	}

	public short dimension() {
		vdimension = 0;
		return vdimension;
	}

	public WKSGeometry export() {
		WKSGeometry tmp = new WKSGeometry();
		tmp.point(vcoordinates);
		return tmp;
	}

	/**
	 * Layout: byte 0 is 0 (big-endian), bytes 1-4 hold type 1, bytes 5-12 hold x, and bytes 13-20
	 * hold y.
	 */
	public byte[] export_WKBGeometry() throws WKBNotImplemented {

		int index = 1;
		byte[] tmpWKB = new byte[21];

		// set big endian or litle endian
		tmpWKB[0] = (byte) 0;

		// set type
		FileUtils.writeBEInt(tmpWKB, index, 1);
		index = index + 4;

		// set x value
		FileUtils.writeBEDouble(tmpWKB, index, vcoordinates.x);
		index = index + 8;

		// set y value
		FileUtils.writeBEDouble(tmpWKB, index, vcoordinates.y);

		return tmpWKB;
	}
}
