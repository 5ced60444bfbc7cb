/*
 * A cursor over a CFeatureCollection that keeps an index into the owner's features vector and
 * reads it live. more() is true while the index is below the size. next() hands over the element
 * at the index and moves on, while current() reads it without moving. The property and geometry
 * getters delegate to the feature at the index, and reset() returns to the start. A null element
 * raises PositionInvalid.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureCollection;
import org.opengis.sfcorba.FeatureIterator;
import org.opengis.sfcorba.FeaturePropertySetIterator;
import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.exceptions.FeatureNotAvailable;
import org.opengis.sfcorba.exceptions.InvalidParameters;
import org.opengis.sfcorba.exceptions.InvalidParams;
import org.opengis.sfcorba.exceptions.InvalidProperty;
import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PositionInvalid;
import org.opengis.sfcorba.exceptions.PropertyNotSet;

public class CFeatureIterator implements FeatureIterator {
	
	/**
	 * 0 is the first feature; equal to the owner's size means exhausted.
	 */
	private int index = 0;
	private CFeatureCollection owner = null;
	
	/**
	 * Any FeatureCollection other than CFeatureCollection fails here with ClassCastException.
	 */
	public CFeatureIterator(FeatureCollection owner) {
		
		this.owner = (CFeatureCollection) owner;
	}
	
	public void advance() throws IteratorInvalid, PositionInvalid {
		this.index ++;
		// Reaching size leaves the cursor exhausted, and
		// PositionInvalid is raised only for a null element.
		if (this.index < this.owner.features.size() && this.owner.features.elementAt(index) == null) throw new PositionInvalid();
		
	}

	/**
	 * At an exhausted cursor, elementAt throws ArrayIndexOutOfBoundsException rather than
	 * PositionInvalid.
	 */
	public Feature current() throws IteratorInvalid, PositionInvalid, FeatureNotAvailable {
		if (this.owner.features.elementAt(index) == null)  throw new PositionInvalid();
		return (Feature) this.owner.features.elementAt(index);
	}

	public Geometry get_geometry(NVPair[] property_names) throws InvalidParameters {
		NVPair[] nvp = new NVPair[1];
		Geometry g = null;
		try {
			g = ((Feature) this.owner.features.elementAt(index)).get_geometry(property_names);
		} catch (InvalidParams invalidParams) {
			// InvalidParams from the feature is turned into InvalidParameters.
			throw new InvalidParameters();
		}
		return g;
	}

	public FeaturePropertySetIterator get_properties_iterator() {
		FeaturePropertySetIterator fsi = null;
		fsi = ((Feature) this.owner.features.elementAt(index)).get_property_iterator();
		return fsi;
	}

	public NVPair[] get_properties_sequence(int how_many) {
		NVPair[] nvp = null;
		return ((Feature) this.owner.features.elementAt(index)).get_property_sequence(0);
	}

	/**
	 * InvalidProperty is rethrown as a new instance; PropertyNotSet is printed and null is
	 * returned.
	 */
	public Object get_property(String propertyID) throws InvalidProperty {
		Object p = null;
		try {
			p = ((Feature) this.owner.features.elementAt(index)).get_property(propertyID);
		} catch (InvalidProperty invalidProperty) {
			throw new InvalidProperty();
		} catch (PropertyNotSet propertyNotSet) {
			System.out.println("PropertyNotSet:" + propertyNotSet.getMessage());
		}
		return p;
	}

	public boolean more() {
		return (this.index < this.owner.features.size());
	}

	/**
	 * Returns false at the end without moving; a null element throws PositionInvalid before the
	 * index moves.
	 */
	public boolean next(Feature f) throws IteratorInvalid, PositionInvalid, FeatureNotAvailable {
		if (this.index >= this.owner.number_features()) return false;
		if (this.owner.features.elementAt(index) == null) {
			throw new PositionInvalid();
		}
		f = (Feature) this.owner.features.elementAt(this.index ++);
		return true;
	}

	/**
	 * Returns false only when the cursor is already exhausted on entry; fn needs at least how_many
	 * slots.
	 */
	public boolean next_n(short how_many, Feature[] fn) throws IteratorInvalid, PositionInvalid, FeatureNotAvailable {
		Feature f = null;
		boolean less = false;
		int i = 0;
		if (index >= this.owner.features.size()) {
			return false;
		}
		for (int n = 0; n < how_many; n++) {
			if (this.next(f)) {
				// next cannot hand the feature back through f, so the one it stepped over is read here.
				fn[n] = (Feature) this.owner.features.elementAt(this.index - 1);
			} else {
				// The caller keeps its own array, so slots past the last feature are cleared here.
				fn[n] = null;
				less = true;
				i++;
			}
		}
		// Example: 5 features, index 3, how_many 4 fills f3, f4, null, null with i=2, so fc keeps
		// the first two.
		if (less) {
			Feature[] fc = new Feature[how_many - i];
			for (int n = 0; n<how_many - i; n++ ) {
				fc[n] = fn[n];		
			}
			fn = fc;
			return true;
		}
		return true;
	}
	
	/**
	 * Only rewinds the index; the owner's contents are not checked.
	 */
	public void reset() throws IteratorInvalid {
		this.index = 0;
	}

}
