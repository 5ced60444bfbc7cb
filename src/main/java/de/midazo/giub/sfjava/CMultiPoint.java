package de.midazo.giub.sfjava;

import de.midazo.giub.appbuilder.FileUtils;

import java.util.Arrays;

import org.opengis.sfcorba.Envelope;
import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.GeometryCollection;
import org.opengis.sfcorba.GeometryIterator;
import org.opengis.sfcorba.MultiPoint;
import org.opengis.sfcorba.Point;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.GeometryInvalid;
import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PositionInvalid;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

/**
 * Points are held twice. copy, export, envelope and is_empty read only vWKSPointArray, while
 * merge and the position methods work on the inherited element list. add_element fills both.
 */
public class CMultiPoint extends CGeometryCollection implements MultiPoint {
	private WKSPoint[] vWKSPointArray=new WKSPoint[0];
	public CMultiPoint() {
		super();
		vis_empty = false;
		vis_simple = true;
		vis_closed = true;
	}

	/**
	 * range_envelope and is_empty read the array here, so it must be non-null.
	 */
	public CMultiPoint(SpatialReferenceSystem spatial_reference_system, WKSPoint[] aWKSPointArray) {
		this();
		vWKSPointArray = aWKSPointArray;
		vrange_envelope = range_envelope();
		vspatial_reference_system = spatial_reference_system;
		vis_empty = is_empty();
		vis_simple = is_simple();
		vis_closed = is_closed();
	}

	public void add_element(Geometry add_me) throws GeometryInvalid {
		if ((add_me instanceof Point)) {
			super.add_element(add_me);
			vWKSPointArray = Arrays.copyOf(vWKSPointArray, vWKSPointArray.length + 1);
			vWKSPointArray[vWKSPointArray.length - 1] = ((Point) add_me).coordinates();
		} else {
			throw new GeometryInvalid();
		}
	}

	public Geometry boundary() {
		return null;
	}

	public Geometry copy() {
		// Built from the point array only; the copy holds no elements.
		return new CMultiPoint(vspatial_reference_system, vWKSPointArray);
	}

	public short dimension() {
		vdimension = 0;
		return vdimension;
	}

	public WKSGeometry export() {
		WKSGeometry tmp = new WKSGeometry();
		tmp.multi_point(vWKSPointArray);
		return tmp;
	}

	public byte[] export_WKBGeometry() throws WKBNotImplemented {

		int offset = 0;

		// 9 header bytes plus 21 bytes per point. Three points give 9 + 63 = 72 bytes.
		byte[] tmpWKB = new byte[9 + (21 * vWKSPointArray.length)];

		// set big endian or litle endian
		tmpWKB[offset] = (byte) 0;
		offset = offset + 1;

		// set type
		FileUtils.writeBEInt(tmpWKB, offset, 4);
		offset = offset + 4;

		// set number of Points in MultiPoint
		FileUtils.writeBEInt(tmpWKB, offset, vWKSPointArray.length);
		offset = offset + 4;

		for (int i = 0; i < vWKSPointArray.length; i++) {
			// set big endian or litle endian of singel Point
			tmpWKB[offset] = (byte) 0;
			offset = offset + 1;

			// set type of singel Point
			FileUtils.writeBEInt(tmpWKB, offset, 1);
			offset = offset + 4;

			// set x value
			FileUtils.writeBEDouble(tmpWKB, offset, vWKSPointArray[i].x);
			offset = offset + 8;

			// set y value
			FileUtils.writeBEDouble(tmpWKB, offset, vWKSPointArray[i].y);
			offset = offset + 8;

		}

		return tmpWKB;
	}

	public void insert_element_at(Geometry add_me, GeometryIterator posIterator) throws GeometryInvalid, IteratorInvalid {
		Point position = null;

		if (!(add_me instanceof Point)) {
			throw new GeometryInvalid();
		}

		// The insert is kept even if the retrieve below fails. PositionInvalid is only printed,
		// not rethrown.
		super.insert_element_at(add_me, posIterator);

		// check that the inserted element can be retrieved as a point
		try {
			position = (Point) super.retrieve_element_at(posIterator);
		} catch (IteratorInvalid e) {
			throw new IteratorInvalid();
		} catch (PositionInvalid e) {
			System.out.println("invalid Position in CMultiPoint.retrieve_element_at(...) ");
		}
	}

	public boolean is_closed() {
		return true;
	}

	public boolean is_empty() {
		if (vWKSPointArray.length < 1)
			return true;
		else
			return false;
	}

	public boolean is_simple() {
		return true;
	}

	public void merge(GeometryCollection add_me) throws GeometryInvalid {
		if ((add_me instanceof MultiPoint)) {
			super.merge(add_me);
		} else {
			throw new GeometryInvalid();
		}
	}

	public Envelope range_envelope() {
		if (vWKSPointArray.length < 1)
			return null;
		double xmin = vWKSPointArray[0].x;
		double ymin = vWKSPointArray[0].y;
		double xmax = vWKSPointArray[0].x;
		double ymax = vWKSPointArray[0].y;

		for (int i = 1; i < vWKSPointArray.length; i++) {
			if (xmin > vWKSPointArray[i].x) {
				xmin = vWKSPointArray[i].x;
			}
			if (ymin > vWKSPointArray[i].y) {
				ymin = vWKSPointArray[i].y;
			}
			if (xmax < vWKSPointArray[i].x) {
				xmax = vWKSPointArray[i].x;
			}
			if (ymax < vWKSPointArray[i].y) {
				ymax = vWKSPointArray[i].y;
			}
		}
		WKSPoint min_tmp = new WKSPoint(xmin, ymin);
		WKSPoint max_tmp = new WKSPoint(xmax, ymax);
		return new Envelope(min_tmp, max_tmp);
	}

	public void remove_element_at(GeometryIterator pos) throws IteratorInvalid, PositionInvalid {
		Point position = null;

		try {
			position = (Point) super.retrieve_element_at(pos);
		} catch (IteratorInvalid ex) {
			throw new IteratorInvalid();
		} // end try retrieve position and catch exception

		// check that the element at the position is a point
		if ((position == null) || (!(position instanceof Point))) {
			throw new PositionInvalid();
		} else {
			super.remove_element_at(pos);
		}

	}

	public void replace_element_at(Geometry new_element, GeometryIterator pos) throws GeometryInvalid, IteratorInvalid, PositionInvalid {
		Point position = null;

		if (!(new_element instanceof Point)) {
			throw new GeometryInvalid();
		}

		try {
			position = (Point) super.retrieve_element_at(pos);
		} catch (IteratorInvalid ex) {
			throw new IteratorInvalid();
		} // end try retrieve position and catch exception if not exist

		// check that the element at the position is a point
		if ((position == null) || (!(position instanceof Point))) {
			throw new PositionInvalid();
		} else {
			super.replace_element_at(new_element, pos);
		}

	}
}
