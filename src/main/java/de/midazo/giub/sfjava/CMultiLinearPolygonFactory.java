/*
 * Builds multi-polygons from two inputs: well-known binary (WKB) bytes, or an array of WKS linear
 * polygons. The WKB path checks the multi-polygon header, then calls readPolygonFromByteArray once
 * per polygon to turn bytes into WKS polygons. It then hands the array to
 * create_from_WKSMultiLinearPolygon, which builds each polygon through CLinearPolygonFactory and
 * adds it to a new CMultiLinearPolygon. Both byte readers move the shared offset field forward, so
 * one instance must parse only one buffer at a time. Every length field is checked with countFits
 * before an array is allocated or a loop runs.
 */
package de.midazo.giub.sfjava;

import de.midazo.giub.appbuilder.FileUtils;

import org.opengis.sfcorba.LinearPolygon;
import org.opengis.sfcorba.MultiLinearPolygon;
import org.opengis.sfcorba.MultiLinearPolygonFactory;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSLinearPolygon;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.GeometryInvalid;
import org.opengis.sfcorba.exceptions.InvalidWKBLinearPolygon;
import org.opengis.sfcorba.exceptions.InvalidWKBMultiLinearPolygon;
import org.opengis.sfcorba.exceptions.InvalidWKSLinearPolygon;
import org.opengis.sfcorba.exceptions.InvalidWKSMultiLinearPolygon;

public class CMultiLinearPolygonFactory extends CGeometryFactory implements MultiLinearPolygonFactory {
	/**
	 * Read position in the current WKB buffer. create_from_WKBMultiLinearPolygon resets it and
	 * readPolygonFromByteArray moves it forward, so each polygon starts where the last one ended.
	 */
	int offset = 0;

	public MultiLinearPolygon create_from_MultiLinearPolygon(MultiLinearPolygon aGeom) {
		return (MultiLinearPolygon) aGeom.copy();
	}

	public MultiLinearPolygon create_from_WKBMultiLinearPolygon(
		SpatialReferenceSystem aSRS,
		byte[] aBinary)
		throws InvalidWKBMultiLinearPolygon {

		int intType = -1, i = 0;
		int intNumberGeometries = 0;
		int intMultiLinearPolygonID = 0;

		// Reset so that a second parse on the same factory starts at byte 0, not where the last
		// buffer ended.
		offset = 0;
		int mlpCnt = -1;

		// read MultiLinearPolygon header
		int byteOrder = aBinary[offset];
		offset++;
		// Byte 0 selects the byte order for the header; 0 is big-endian and any other value is
		// read as little-endian.
		if (byteOrder == 0) //big-endian
			intType = FileUtils.readBEInt(aBinary, offset);
		else
			intType = FileUtils.readLEInt(aBinary, offset);
		offset += 4;

		// Type 6 is the only type accepted for the outer header.
		if (intType != 6) {
			throw new InvalidWKBMultiLinearPolygon();
		}

		if (byteOrder == 0)
			mlpCnt = FileUtils.readBEInt(aBinary, offset);
		else
			mlpCnt = FileUtils.readLEInt(aBinary, offset);
		offset += 4;

		// each LinearPolygon needs at least byte order, type, ring count and point count
		if (!countFits(mlpCnt, aBinary.length - offset, 13)) {
			throw new InvalidWKBMultiLinearPolygon();
		}

		// Allocated only after countFits bounds mlpCnt by the remaining bytes, so a huge or
		// negative count cannot force a large or invalid array.
		WKSLinearPolygon[] linPolys = new WKSLinearPolygon[mlpCnt];
		// next: read each single LinearPolygon
		for (i = 0; i < mlpCnt; i++) {
			try {
				// Each call reads one polygon from the current offset and leaves offset at the
				// start of the next one; a bad polygon fails the whole multi-polygon.
				linPolys[i] = readPolygonFromByteArray(aSRS, aBinary);
			} catch (InvalidWKBLinearPolygon ex) {
				throw new InvalidWKBMultiLinearPolygon();
			}
		}
		// A rejected WKS array is reported as invalid binary input.
		try {
			return create_from_WKSMultiLinearPolygon(aSRS, linPolys);
		} catch (InvalidWKSMultiLinearPolygon exIgnore) {
			throw new InvalidWKBMultiLinearPolygon();
		}

	} // create_from_WKBMultiLinearPolygon

	public MultiLinearPolygon create_from_WKSMultiLinearPolygon(
		SpatialReferenceSystem aSRS,
		WKSLinearPolygon[] aGeom)
		throws InvalidWKSMultiLinearPolygon {
		LinearPolygon lnPoly = null;
		int i = 0;

		CMultiLinearPolygon pml = new CMultiLinearPolygon();

		// A null array gives an empty multi-polygon, not an exception.
		if (aGeom != null) {
			CLinearPolygonFactory lpFac = new CLinearPolygonFactory();
			for (i = 0; i < aGeom.length; i++) {
				try {
					// Failures from the per-polygon factory and from add_element are both reported
					// as one InvalidWKSMultiLinearPolygon.
					lnPoly = lpFac.create_from_WKSLinearPolygon(aSRS, aGeom[i]);
				} catch (InvalidWKSLinearPolygon wkse) {
					throw new InvalidWKSMultiLinearPolygon();
				}
				try {
					pml.add_element(lnPoly);
				} catch (GeometryInvalid ge) {
					throw new InvalidWKSMultiLinearPolygon();
				}
			}
		}

		return pml;
	}

	// support methods:
	/** read binary data and return one valid LinearPolygon
	 */
	private WKSLinearPolygon readPolygonFromByteArray(SpatialReferenceSystem aSRS, byte[] aPoly)
		throws InvalidWKBLinearPolygon {
		int intType = -1, i = 0, j = 0;
		int intPolBound = 0;
		int intNumberGeometries = 0, intNumberPoints = 0;
		int intMultiLinearPolygonID = 0;
		int byteOrder = 0;

		// read LinearPolygon header
		if (aPoly.length - offset < 13) {
			throw new InvalidWKBLinearPolygon();
		}
		// The 13-byte check above covers the byte order, type, ring count and first point count,
		// so the four header reads below stay in bounds. Each polygon has its own byte order byte.
		byteOrder = aPoly[offset];
		offset++;
		if (byteOrder == 0) //big-endian
			intType = FileUtils.readBEInt(aPoly, offset);
		else
			intType = FileUtils.readLEInt(aPoly, offset);
		offset += 4;

		// Type 3 is the only type accepted for each polygon.
		if (intType != 3) {
			throw new InvalidWKBLinearPolygon();
		}

		if (byteOrder == 0)
			intPolBound = FileUtils.readBEInt(aPoly, offset);
		else
			intPolBound = FileUtils.readLEInt(aPoly, offset);
		offset += 4;

		// Each ring needs at least its 4-byte point count, so the ring count is bounded by
		// remaining / 4.
		if (!countFits(intPolBound, aPoly.length - offset, 4)) {
			throw new InvalidWKBLinearPolygon();
		}

		// read enveloped bounding polygon
		if (byteOrder == 0)
			intNumberPoints = FileUtils.readBEInt(aPoly, offset);
		else
			intNumberPoints = FileUtils.readLEInt(aPoly, offset);
		offset += 4;

		// Each point is two 8-byte doubles. For example, 50 bytes left allows 50 / 16 = 3 points,
		// so a count of 4 is rejected.
		if (!countFits(intNumberPoints, aPoly.length - offset, 16)) {
			throw new InvalidWKBLinearPolygon();
		}

		WKSLinearPolygon linPol = new WKSLinearPolygon();
		// The first ring is the external boundary. internalBoundaries stays null unless the ring
		// count is above 1.
		linPol.internalBoundaries = null;
		linPol.externalBoundary = new WKSPoint[intNumberPoints];
		// read intNumberPoints x's and y's
		if (byteOrder == 0) {
			for (j = 0; j < intNumberPoints; j++) {
				linPol.externalBoundary[j] = new WKSPoint();
				linPol.externalBoundary[j].x = FileUtils.readBEDouble(aPoly, offset);
				offset += 8;
				linPol.externalBoundary[j].y = FileUtils.readBEDouble(aPoly, offset);
				offset += 8;
			}
		} else {
			for (j = 0; j < intNumberPoints; j++) {
				linPol.externalBoundary[j] = new WKSPoint();
				linPol.externalBoundary[j].x = FileUtils.readLEDouble(aPoly, offset);
				offset += 8;
				linPol.externalBoundary[j].y = FileUtils.readLEDouble(aPoly, offset);
				offset += 8;
			}
		}

		// next up: insert internal boundaries (rings)
		if (intPolBound > 1) {
			// Rings 2 to intPolBound become internal rings at index i - 1.
			linPol.internalBoundaries = new WKSPoint[intPolBound - 1][];
		}
		// now also read her internal rings.. (if any)
		if (byteOrder == 0) {
			for (i = 1; i < intPolBound; i++) {
				// Each internal ring needs room for its 4-byte point count before that count is
				// read.
				if (aPoly.length - offset < 4) {
					throw new InvalidWKBLinearPolygon();
				}
				intNumberPoints = FileUtils.readBEInt(aPoly, offset);
				offset += 4;
				if (!countFits(intNumberPoints, aPoly.length - offset, 16)) {
					throw new InvalidWKBLinearPolygon();
				}
				// The same 16-bytes-per-point bound is applied to every internal ring before its
				// array is allocated.
				linPol.internalBoundaries[i - 1] = new WKSPoint[intNumberPoints];
				// read intNumberPoints x's and y's
				for (j = 0; j < intNumberPoints; j++) {
					linPol.internalBoundaries[i - 1][j] = new WKSPoint();
					linPol.internalBoundaries[i - 1][j].x = FileUtils.readBEDouble(aPoly, offset);
					offset += 8;
					linPol.internalBoundaries[i - 1][j].y = FileUtils.readBEDouble(aPoly, offset);
					offset += 8;
				}
			}
		} else // little-endian
			{
			for (i = 1; i < intPolBound; i++) {
				if (aPoly.length - offset < 4) {
					throw new InvalidWKBLinearPolygon();
				}
				intNumberPoints = FileUtils.readLEInt(aPoly, offset);
				offset += 4;
				if (!countFits(intNumberPoints, aPoly.length - offset, 16)) {
					throw new InvalidWKBLinearPolygon();
				}
				linPol.internalBoundaries[i - 1] = new WKSPoint[intNumberPoints];
				// read intNumberPoints x's and y's
				for (j = 0; j < intNumberPoints; j++) {
					linPol.internalBoundaries[i - 1][j] = new WKSPoint();
					linPol.internalBoundaries[i - 1][j].x = FileUtils.readLEDouble(aPoly, offset);
					offset += 8;
					linPol.internalBoundaries[i - 1][j].y = FileUtils.readLEDouble(aPoly, offset);
					offset += 8;
				}
			}
		}

		return linPol;

	} // readPolygonFromByteArray

	/** true if count items of itemSize bytes fit into the available bytes */
	private static boolean countFits(int count, int available, int itemSize) {
		// Dividing available by itemSize avoids the int overflow that count * itemSize could
		// cause. Negative counts or sizes give false.
		return count >= 0 && available >= 0 && count <= available / itemSize;
	}
}
