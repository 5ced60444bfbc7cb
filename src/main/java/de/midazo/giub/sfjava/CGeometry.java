/*
 * A base geometry whose accessors return protected fields that subclasses are expected to set:
 * dimension, envelope, spatial reference system and the empty, simple and closed flags. Every
 * predicate here returns false and every constructive operation returns null. distance returns
 * 0.0, and export_WKBGeometry always throws WKBNotImplemented.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.Envelope;
import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.exceptions.EgenhoferOperator;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

public abstract class CGeometry implements Geometry, java.io.Serializable {

	/**
	 * -1 until a subclass sets a real dimension.
	 */
	protected short vdimension = -1;
	protected Envelope vrange_envelope = null;
	protected SpatialReferenceSystem vspatial_reference_system = null;
	/**
	 * A new geometry reports empty until a subclass clears this flag.
	 */
	protected boolean vis_empty = true;
	protected boolean vis_simple = false;
	protected boolean vis_closed = false;
	
	public boolean _equals(Geometry other_geometry) {
		return false;
	}

	public Geometry boundary() {
		return null;
	}

	public Geometry buffer(double dist) {
		return null;
	}

	public boolean contains(Geometry other_geometry) {
		return false;
	}

	public Geometry convex_hull() {
		return null;
	}

	public Geometry copy() {
		return null;
	}

	public boolean crosses(Geometry other_geometry) {
		return false;
	}

	public Geometry difference(Geometry other_geometry) {
		return null;
	}

	public short dimension() {
		return this.vdimension;
	}

	public boolean disjoint(Geometry other_geometry) {
		return false;
	}

	public double distance(Geometry other_geometry) {
		return 0.0;
	}

	public WKSGeometry export() {
		return null;
	}

	/**
	 * The local flag is always true, so every call throws.
	 */
	public byte[] export_WKBGeometry() throws WKBNotImplemented {
		boolean notImplemented = true;
		if (notImplemented) throw new WKBNotImplemented();
		return null;
	}

	public Geometry intersection(Geometry other_geometry) {
		return null;
	}

	public boolean intersects(Geometry other_geometry) {
		return false;
	}

	public boolean is_closed() {
		return this.vis_closed;
	}

	public boolean is_empty() {
		return this.vis_empty;
	}

	public boolean is_simple() {
		return this.vis_simple;
	}

	public boolean overlaps(Geometry other_geometry) {
		return false;
	}

	public Envelope range_envelope() {
		return this.vrange_envelope;
	}

	public boolean relate(Geometry other_geometry, EgenhoferOperator egenhofer_op) {
		return false;
	}

	public SpatialReferenceSystem spatial_reference_system() {
		return this.vspatial_reference_system;
	}

	public Geometry symmetric_difference(Geometry other_geometry) {
		return null;
	}

	public boolean touches(Geometry other_geometry) {
		return false;
	}

	public Geometry union_op(Geometry other_geometry) {
		return null;
	}

	public boolean within(Geometry other_geometry) {
		return false;
	}
	
}
