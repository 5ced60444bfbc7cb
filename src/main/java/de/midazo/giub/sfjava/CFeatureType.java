/*
 * A named feature type whose schema is an array of PropertyDef, stored and handed out as given.
 * Lookups scan that array linearly by name. Inheritance is not supported, so the parent and child
 * queries always throw.
 */
package de.midazo.giub.sfjava;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Objects;

import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.PropertyDef;
import org.opengis.sfcorba.PropertyDefIterator;
import org.opengis.sfcorba.exceptions.InheritanceUnsupported;
import org.opengis.sfcorba.exceptions.PropertyDefInvalid;

/**
 * FeatureType:  FeatureType objects are created by the
 * Feature TypeFactory. A FeatureType object is used by
 * the Feature FeatureFactory interface to construct Features.
 * How the FeatureTypes are defined depends on their
 * implementation.
 */
public class CFeatureType implements FeatureType, Serializable {

	protected String vname = "";
	protected PropertyDef[] schema = null;
	int length;

	public CFeatureType(String name, PropertyDef[] schema) {
		this.vname = name;
		this.schema = schema;
	}
	
	public FeatureType[] get_children() throws InheritanceUnsupported {
		throw new InheritanceUnsupported();
	}

	public FeatureType[] get_parents() throws InheritanceUnsupported {
		throw new InheritanceUnsupported();
	}

	/**
	 * Scans the whole array with no early exit, so with duplicate names the last match wins. An
	 * unknown name returns null rather than throwing, and Objects.equals lets a null propertyID
	 * match a null name.
	 */
	public PropertyDef get_property_def(String propertyID) throws PropertyDefInvalid {
		PropertyDef p = null;
		for (int i = 0; i < Array.getLength(this.schema); i++ ) {
			if (Objects.equals(propertyID, this.schema[i].name))
				p = this.schema[i];
		}
		return p;
	}

	/**
	 * how_many is not passed on; the iterator gets the whole schema array.
	 */
	public PropertyDefIterator get_property_def_iterator(int how_many) {
		return new CPropertyDefIterator(this.schema);
	}

	/**
	 * start and how_many are not used; the stored array itself is returned.
	 */
	public PropertyDef[] get_property_def_sequence(int start, int how_many) {
		return this.schema;
	}

	public String name() {
		return this.vname;
	}

	/**
	 * Stops at the first match; a null name throws NullPointerException, unlike get_property_def.
	 */
	public boolean property_def_exists(String name) {
		boolean exists = false;
		for (int i = 0; i < Array.getLength(this.schema); i++) {
			if (name.equals(this.schema[i].name)) {
				exists = true;
				break;
			}
		}
		return exists;
	}

}
