/*
 * Builds multi-line-string geometries from an existing one, from a WKB byte array, or from nested
 * WKS point arrays. The WKB path parses the header, each line string and each point into a
 * WKSPoint[][] and then hands that array to the WKS path, so both routes end in the same
 * construction. The WKS path creates one line string per inner array through CLineStringFactory
 * and adds each one to an empty CMultiLineString. Any failure of a single element is turned into
 * InvalidWKSMultiLineString.
 */
package de.midazo.giub.sfjava;

import de.midazo.giub.appbuilder.FileUtils;

import org.opengis.sfcorba.LineString;
import org.opengis.sfcorba.MultiLineString;
import org.opengis.sfcorba.MultiLineStringFactory;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.GeometryInvalid;
import org.opengis.sfcorba.exceptions.InvalidWKBMultiLineString;
import org.opengis.sfcorba.exceptions.InvalidWKSLineString;
import org.opengis.sfcorba.exceptions.InvalidWKSMultiLineString;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

public class CMultiLineStringFactory extends CGeometryFactory implements MultiLineStringFactory {
	public MultiLineString create_from_MultiLineString(MultiLineString to_copy) {
		return (MultiLineString) to_copy.copy();
	}

	/**
	 * The expected layout is 1 byte-order byte, a 4-byte type 5 and a 4-byte line count. Each line
	 * then has 1 byte, type 2 and a point count, and each point takes 21 bytes (byte order, type
	 * 1, two doubles). The nine-byte minimum is exactly the header, so an array of length 9 with a
	 * count of 0 yields an empty result.
	 */
	public MultiLineString create_from_WKBMultiLineString(SpatialReferenceSystem srs, byte[] bytes) throws InvalidWKBMultiLineString, WKBNotImplemented {
		int numgeoms = -1;
		int numpoints = -1;
		double x = 0, y = 0;
		int offset = 0;
		int curType;

		if (bytes == null || bytes.length < 9)
			throw new InvalidWKBMultiLineString();

		byte byteorder = bytes[offset++];

		if (byteorder == 0x00)
			curType = FileUtils.readBEInt(bytes, offset);
		else
			curType = FileUtils.readLEInt(bytes, offset);

		offset += 4;
		if (curType != 5)
			throw new InvalidWKBMultiLineString();

		if (byteorder == 0x00)
			numgeoms = FileUtils.readBEInt(bytes, offset);
		else
			numgeoms = FileUtils.readLEInt(bytes, offset);

		offset += 4;
		// Each line string needs at least 9 bytes, so a count beyond remaining/9 cannot fit; with
		// 27 bytes left, at most 3 lines pass.
		if (numgeoms < 0 || numgeoms > (bytes.length - offset) / 9)
			throw new InvalidWKBMultiLineString();

		WKSPoint[][] WKSPoints = new WKSPoint[numgeoms][];

		for (int j = 0; j < numgeoms; j++) {
			// First part of the WKBLineString has length - 1 + 4 + 4
			// the byte order of the line string is taken from the multilinestring header
			byteorder = bytes[0];

			if (bytes.length - offset < 9)
				throw new InvalidWKBMultiLineString();

			if (byteorder == 0x00)
				curType = FileUtils.readBEInt(bytes, offset + 1);
			else
				curType = FileUtils.readLEInt(bytes, offset + 1);

			if (curType != 2)
				throw new InvalidWKBMultiLineString();

			if (byteorder == 0x00)
				numpoints = FileUtils.readBEInt(bytes, offset + 5);
			else
				numpoints = FileUtils.readLEInt(bytes, offset + 5);

			// Every point takes 21 bytes after the 9-byte line header, so this bound keeps the
			// point loop below from reading past the array: with 51 bytes left, (51-9)/21 = 2
			// points at most.
			if (numpoints < 0 || numpoints > (bytes.length - offset - 9) / 21)
				throw new InvalidWKBMultiLineString();

			// Advance for the next part of the WKBLineString
			WKSPoints[j] = new WKSPoint[numpoints];

			offset += 1 + 4 + 4;

			for (int i = 0; i < numpoints; i++) {
				// Each point carries its own byte-order byte, read here rather than taken from the
				// header.
				byteorder = bytes[offset];

				// First Part of Part of the WKBPoint
				if (byteorder == 0x00)
					curType = FileUtils.readBEInt(bytes, offset + 1);
				else
					curType = FileUtils.readLEInt(bytes, offset + 1);

				if (curType != 1)
					throw new InvalidWKBMultiLineString();

				// otherwise Types are Ok
				if (byteorder == 0x00) {
					// if Big Endian
					x = FileUtils.readBEDouble(bytes, offset + 5);
					y = FileUtils.readBEDouble(bytes, offset + 13);
					WKSPoints[j][i] = new WKSPoint(x, y);
				} else {
					// if Little Endian
					x = FileUtils.readLEDouble(bytes, offset + 5);
					y = FileUtils.readLEDouble(bytes, offset + 13);
					WKSPoints[j][i] = new WKSPoint(x, y);
				}

				// Advance for the next minWKBtye
				offset += 1 + 4 + 8 + 8;
			}
		}

		MultiLineString multiLineString = null;

		try {
			multiLineString = create_from_WKSMultiLineString(srs, WKSPoints);
		} catch (InvalidWKSMultiLineString e) {
			throw new InvalidWKBMultiLineString();
		}

		return multiLineString;
	}

	public MultiLineString create_from_WKSMultiLineString(SpatialReferenceSystem srs, WKSPoint[][] points) throws InvalidWKSMultiLineString {
		LineString ls = null;
		// Built empty; adding each line string below fills its point arrays and its elements.
		MultiLineString mls = new CMultiLineString(srs, null);

		if (points != null) {
			CLineStringFactory ls_factory = new CLineStringFactory();

			for (int i = 0; i < points.length; i++) {
				try {
					ls = ls_factory.create_from_WKSLineString(srs, points[i]);
				} catch (InvalidWKSLineString ilsex) {
					throw new InvalidWKSMultiLineString();
				}

				try {
					mls.add_element(ls);
				} catch (GeometryInvalid pe) {
					throw new InvalidWKSMultiLineString();
				}
			}
		}

		return mls;
	}

}
