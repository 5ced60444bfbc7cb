/*
 * Creates points by copying a Point, by decoding a 21-byte WKB point (byte order, type 1, x, y),
 * or by wrapping a WKSPoint in a CPoint with the given reference system.
 */
package de.midazo.giub.sfjava;

import de.midazo.giub.appbuilder.FileUtils;

import org.opengis.sfcorba.Point;
import org.opengis.sfcorba.PointFactory;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.InvalidWKBPoint;
import org.opengis.sfcorba.exceptions.InvalidWKSPoint;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

public class CPointFactory extends CGeometryFactory implements PointFactory {
	public Point create_from_Point(Point aGeom) {
		// The cast requires that copy returns a CPoint; any other result raises
		// ClassCastException.
		return (CPoint) aGeom.copy();
	}

	public Point create_from_WKBPoint(
		SpatialReferenceSystem aSRS,
		byte[] aBinary)
		throws InvalidWKBPoint, WKBNotImplemented {

		double x = 0.0;
		double y = 0.0;
		int type = -1;
		// 0 selects big-endian; any other value is read as little-endian.
		int littleEndian = aBinary[0];
		if (littleEndian == 0) //big-endian
			type = FileUtils.readBEInt(aBinary, 1);
		else
			type = FileUtils.readLEInt(aBinary, 1);
		if (type != 1) {
			throw new InvalidWKBPoint();
		}
		if (littleEndian == 0) //big-endian
			{
			// x starts after the byte order and type fields, at offset 5, and y follows at 13.
			x = FileUtils.readBEDouble(aBinary, 1 + 4);
			y = FileUtils.readBEDouble(aBinary, 1 + 4 + 8);
		} else {
			x = FileUtils.readLEDouble(aBinary, 1 + 4);
			y = FileUtils.readLEDouble(aBinary, 1 + 4 + 8);
		}
		return new CPoint(aSRS, new WKSPoint(x, y));
	}

	public Point create_from_WKSPoint(SpatialReferenceSystem aSRS, WKSPoint aGeom) throws InvalidWKSPoint {
		// Does no checks: the given WKSPoint becomes the point's coordinates as is.
		return new CPoint(aSRS, aGeom);

	}
}
