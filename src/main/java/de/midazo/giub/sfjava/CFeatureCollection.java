/*
 * Keeps an ordered list of features in a Vector and, through CFeature, gives the collection its
 * own type and properties. A collection starts empty, or is filled from another collection's
 * iterator or from an array. The position-based methods (insert, remove, replace, retrieve) read
 * the feature that a caller's iterator points at. They then scan this list for that same object by
 * reference and act on the index found. Iterators from create_iterator read this list directly, so
 * changes made later show through them. Most iterator exceptions are caught and printed rather
 * than passed on.
 */
package de.midazo.giub.sfjava;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Vector;

import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureCollection;
import org.opengis.sfcorba.FeatureIterator;
import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.exceptions.FeatureInvalid;
import org.opengis.sfcorba.exceptions.FeatureNotAvailable;
import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PositionInvalid;

public class CFeatureCollection extends CFeature implements FeatureCollection, Serializable {
	
	/**
	 * Stays null after the no-argument constructor, so the list methods need one of the other
	 * constructors first; CFeatureIterator reads this field directly.
	 */
	public Vector features = null;
	
	public CFeatureCollection() {
		super();
	}
	
	public CFeatureCollection(FeatureType feature_type, NVPair[] properties) {
		super(feature_type, properties);
		this.features = new Vector();
	}
	
	/**
	 * Walks the source with current() then next(), which moves the source cursor on, and appends
	 * each feature in order until more() is false.
	 */
	public CFeatureCollection(FeatureType feature_type, NVPair[] properties, FeatureCollection feature_collection) {
		this(feature_type, properties);
		FeatureIterator ifc = feature_collection.create_iterator();
		Feature f = null;
		while (ifc.more()) {
			try {
				f = ifc.current();
				ifc.next(f);
				this.features.addElement(f);
			} catch (IteratorInvalid ii) {
				System.out.println("FeatureIterator has become Invalid!" + ii.getMessage());
			} catch (PositionInvalid pi) {
				System.out.println("Position of FeatureIterator has become Invalid!" + pi.getMessage());
			} catch (FeatureNotAvailable fna) {
				System.out.println("Requested Feature is not available!"+ fna.getMessage());
			}
		} 
	}
	
	/**
	 * Appends every array element in order; the Vector accepts null entries.
	 */
	public CFeatureCollection(FeatureType feature_type, NVPair[] properties, org.opengis.sfcorba.Feature[] features) {
		this(feature_type, properties);
		for (int i = 0; i < Array.getLength(features); i++) {
			this.features.addElement(features[i]);
		}
	}
	
	/**
	 * Appends at the end with no check of the feature, so this method itself never raises
	 * FeatureInvalid.
	 */
	public void add_element(Feature feature) throws FeatureInvalid {
		this.features.addElement(feature);
	}

	/**
	 * The returned iterator starts at index 0 and reads the live features vector.
	 */
	public FeatureIterator create_iterator() {
		FeatureIterator ifc = null;
		Object features[] = new Object[this.features.size()];
		this.features.copyInto(features);
		return new CFeatureIterator(this);
	}

	/**
	 * Finds the iterator's current feature f by identity, with i rising from -1 until elementAt(i)
	 * == f, then inserts before it. Example: [A,B,C] with afc on B gives i=1 and [A,X,B,C]. If f
	 * is not in the list, i runs past the end and elementAt throws ArrayIndexOutOfBoundsException.
	 */
	public void insert_element_at(Feature feature, FeatureIterator afc) throws FeatureInvalid, IteratorInvalid {
		int i = -1;
		Feature fc = null;
		Feature f = null;
		try {
			f = afc.current();
		} catch (PositionInvalid positionInvalid) {
			System.out.println("Position of FeatureIterator has become Invalid!" + positionInvalid.getMessage());
		} catch (FeatureNotAvailable featureNotAvailable) {
			System.out.println("Requested Feature is not available!"+ featureNotAvailable.getMessage());
		}
		FeatureIterator ifc = this.create_iterator();
		do {
			try {
				ifc.next(fc);
				i++;
				fc = (Feature) this.features.elementAt(i);
			} catch (PositionInvalid positionInvalid) {
				System.out.println("Position of FeatureIterator has become Invalid!" + positionInvalid.getMessage());
			} catch (FeatureNotAvailable featureNotAvailable) {
				System.out.println("Requested Feature is not available!"+ featureNotAvailable.getMessage());
			}
		} while (f != fc);
		this.features.insertElementAt(feature, i);
	}

	/**
	 * Appends fc's features in its iteration order; duplicates already in this list are kept.
	 */
	public void merge(FeatureCollection fc) throws FeatureInvalid {
			Feature f = null;
			FeatureIterator ifc = fc.create_iterator();
			while (ifc.more()) {
				try {
					f = ifc.current();
					ifc.next(f);
				} catch (IteratorInvalid ii) {
					System.out.println("FeatureIterator has become Invalid!" + ii.getMessage());
				} catch (PositionInvalid pi) {
					System.out.println("Position of FeatureIterator has become Invalid!" + pi.getMessage());
				} catch (FeatureNotAvailable fna) {
					System.out.println("Requested Feature is not available!"+ fna.getMessage());
				}
				this.features.addElement(f);
			}

	}

	public int number_features() {
		return this.features.size();
	}

	public void remove_all_elements() {
		this.features.removeAllElements();
	}

	/**
	 * Same identity scan as insert_element_at, then removes index i. Example: [A,B,C] with afc on
	 * C gives i=2 and [A,B].
	 */
	public void remove_element_at(FeatureIterator afc) throws IteratorInvalid, PositionInvalid {
		int i = -1;
		Feature fc = null;
		Feature f = null;
		try {
			f = afc.current();
		} catch (PositionInvalid positionInvalid) {
			System.out.println("Position of FeatureIterator has become Invalid!" + positionInvalid.getMessage());
		} catch (FeatureNotAvailable featureNotAvailable) {
			System.out.println("Requested Feature is not available!"+ featureNotAvailable.getMessage());
		}
		FeatureIterator ifc = this.create_iterator();
		do {
			try {
				ifc.next(fc);
				i++;
				fc = (Feature) this.features.elementAt(i);
			} catch (PositionInvalid positionInvalid) {
				System.out.println("Position of FeatureIterator has become Invalid!" + positionInvalid.getMessage());
			} catch (FeatureNotAvailable featureNotAvailable) {
				System.out.println("Requested Feature is not available!"+ featureNotAvailable.getMessage());
			}
		} while (f != fc);
		this.features.removeElementAt(i);
	}

	/**
	 * If afc is an iterator on this list, it sees the shifted list after the removal, so its
	 * current is the next element and the insert fills the freed slot. Example: [A,B,C] at B
	 * becomes [A,C], then [A,X,C]. If B were last, the iterator's index is past the end and
	 * current() fails.
	 */
	public void replace_element_at(Feature feature, FeatureIterator afc) throws FeatureInvalid, IteratorInvalid, PositionInvalid {
		this.remove_element_at(afc);
		this.insert_element_at(feature, afc);
	}

	/**
	 * Returns afc's current feature without consulting this list; it is null when current() raised
	 * PositionInvalid or FeatureNotAvailable.
	 */
	public Feature retrieve_element_at(FeatureIterator afc) throws IteratorInvalid, PositionInvalid {
		Feature f = null;
		try {
			f = afc.current();
		} catch (PositionInvalid positionInvalid) {
			System.out.println("Position of FeatureIterator has become Invalid!" + positionInvalid.getMessage());
		} catch (FeatureNotAvailable featureNotAvailable) {
			System.out.println("Requested Feature is not available!"+ featureNotAvailable.getMessage());
		}
		return f;
	}

}
