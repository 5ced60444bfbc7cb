/*
 * Builds multi-points from two inputs: WKB bytes or an array of WKS points. The WKB reader takes a
 * 9-byte header (byte order, type 4, point count), then fixed 21-byte point records. It converts
 * them to WKSPoints and passes them to create_from_WKSMultiPoint. That method turns each point
 * into a Point through CPointFactory and adds it to a new CMultiPoint. Failures from the WKS step
 * are reported as InvalidWKBMultiPoint.
 */
package de.midazo.giub.sfjava;

import de.midazo.giub.appbuilder.FileUtils;

import org.opengis.sfcorba.MultiPoint;
import org.opengis.sfcorba.MultiPointFactory;
import org.opengis.sfcorba.Point;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.GeometryInvalid;
import org.opengis.sfcorba.exceptions.InvalidWKBMultiPoint;
import org.opengis.sfcorba.exceptions.InvalidWKSMultiPoint;
import org.opengis.sfcorba.exceptions.InvalidWKSPoint;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

public class CMultiPointFactory extends CGeometryFactory implements MultiPointFactory {

	public MultiPoint create_from_MultiPoint(MultiPoint aGeom) {
		return (CMultiPoint) aGeom.copy();
	}

	public MultiPoint create_from_WKBMultiPoint(
		SpatialReferenceSystem aSRS,
		byte[] aBinary)
		throws InvalidWKBMultiPoint, WKBNotImplemented {

		WKSPoint[] PointArray = null;
		int type = -1;
		double x = 0.0;
		double y = 0.0;
		int i = 0;
		int intNr = -1;
		int intOffset = 9;

		// 0 means big-endian and any other value means little-endian. This applies to the header;
		// each point below reads its own byte order.
		int littleEndian = aBinary[0];

		if (littleEndian == 0) //big-endian
			type = FileUtils.readBEInt(aBinary, 1);
		else
			type = FileUtils.readLEInt(aBinary, 1);

		if (type != 4) {
			throw new InvalidWKBMultiPoint();
		}

		// read number of points first
		if (littleEndian == 0) //big-endian
			intNr = FileUtils.readBEInt(aBinary, 5);
		else
			intNr = FileUtils.readLEInt(aBinary, 5);
		// Each point record takes 21 bytes after the 9-byte header. For example, a 51-byte buffer
		// allows (51 - 9) / 21 = 2 points, so a count of 3 is rejected.
		if (intNr < 0 || aBinary.length < intOffset || intNr > (aBinary.length - intOffset) / 21) {
			throw new InvalidWKBMultiPoint();
		}
		PointArray = new WKSPoint[intNr];

		for (i = 0; i < intNr; i++) {
			// each Point takes 21 bytes
			littleEndian = aBinary[intOffset];

			// Record layout: byte order at intOffset, type at +1, x at +5, y at +13.
			if (littleEndian == 0) //big-endian
				type = FileUtils.readBEInt(aBinary, intOffset + 1);
			else
				type = FileUtils.readLEInt(aBinary, intOffset + 1);

			if (type != 1) {
				throw new InvalidWKBMultiPoint();
			}

			if (littleEndian == 0) //big-endian
				{
				x = FileUtils.readBEDouble(aBinary, intOffset + 1 + 4);
				y = FileUtils.readBEDouble(aBinary, intOffset + 1 + 4 + 8);
				PointArray[i] = new WKSPoint(x, y);
			} else {
				x = FileUtils.readLEDouble(aBinary, intOffset + 1 + 4);
				y = FileUtils.readLEDouble(aBinary, intOffset + 1 + 4 + 8);
				PointArray[i] = new WKSPoint(x, y);
			}
			// Records are fixed-size, so the offset moves by exactly 21 bytes.
			intOffset = intOffset + 21;
		}

		WKSPoint[] pointlist = null; // type WKSPoint

		try {
			return create_from_WKSMultiPoint(aSRS, PointArray);
		} catch (InvalidWKSMultiPoint e) {
			throw new InvalidWKBMultiPoint();
		}
	}

	public MultiPoint create_from_WKSMultiPoint(SpatialReferenceSystem aSRS, WKSPoint[] aGeom) throws InvalidWKSMultiPoint {
		Point pt = null;
		int i = 0;

		// An empty array is rejected, so WKB with a count of 0 also ends as InvalidWKBMultiPoint.
		if (aGeom == null || aGeom.length == 0) {
			throw new InvalidWKSMultiPoint();
		}
		// The multipoint starts without points; adding each point below fills its point array and
		// its elements.
		CMultiPoint pmp = new CMultiPoint(aSRS, new WKSPoint[0]);

		if (aGeom != null) {
			CPointFactory ptFac = new CPointFactory();
			for (i = 0; i < aGeom.length; i++) {
				try {
					pt = ptFac.create_from_WKSPoint(aSRS, aGeom[i]);
				} catch (InvalidWKSPoint wkspte) {
					throw new InvalidWKSMultiPoint();
				}
				try {
					pmp.add_element(pt);
				} catch (GeometryInvalid ge) {
					throw new InvalidWKSMultiPoint();
				}
			}
		}
		// add_element filled both the point array and the element list for every point.
		return pmp;   // pmp is already a MultiPoint instance
	} // end create_from_WKSMultiPoint
}
