package de.midazo.giub.sfjava;

import java.lang.reflect.Array;
import java.util.Hashtable;

import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureData;
import org.opengis.sfcorba.FeatureFactory;
import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.PropertyDef;
import org.opengis.sfcorba.PropertyDefIterator;
import org.opengis.sfcorba.exceptions.FeatureTypeInvalid;
import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PropertiesInvalid;

public class CFeatureFactory implements FeatureFactory {

	/**
	 * Implement  feature  creator  by  checking  whether 
	 * all the NVPair  properties are defined by name in the
	 * FeatureType  definition and whether all the required
	 *  NVPairs  represented  by  the  PropertyDefs  in  the features
	 *   Feature Type are filled in. If not,a PropertiesInvalid 
	 *   Exception is raised.
	 * */
	public Feature create_feature(FeatureType feature_type, NVPair[] properties) throws FeatureTypeInvalid, PropertiesInvalid {
		// valid only ever turns false. Every name and required property is checked before a single
		// PropertiesInvalid is thrown at the end.
		boolean valid = true;
		Feature feature = null;
		PropertyDef property_def;
		Hashtable properties_table = new Hashtable();
		// Hashtable rejects null names and values with NullPointerException. A repeated name
		// overwrites the earlier value, so the last one counts for the required check.
		for (int i = 0; i < Array.getLength(properties); i++) {
			//check whether all the NVPair properties are those that the
			// particular FeatureType is comprised of
			if (!feature_type.property_def_exists(properties[i].name))
				valid = false;
			// store all names and values of nvpairs in a hastable
			properties_table.put(properties[i].name, properties[i].value);
		}
		// get iterator of all property definitions of the featuretype
		PropertyDefIterator pdi = feature_type.get_property_def_iterator(0);
		// pdi.next is handed this same PropertyDef object on every call.
		property_def = new PropertyDef("dummy","dummy",false);
		boolean needs_more = false;
		try {
			needs_more = pdi.next(property_def);
		} catch (IteratorInvalid iterator_invalid) {
			System.out.println(iterator_invalid.getMessage());
		}
		while (needs_more) {
			// check properties that are required and compare
			// those to properties given.
			if (property_def.required) {
				// A required property counts as missing if its name is absent from the table.
				if (properties_table.containsKey(property_def.name)) {
					if (properties_table.get(property_def.name) == null) {
						valid = false;
					}
				} else {
					valid = false;
				}
			}
			try {
				needs_more = pdi.next(property_def);
			} catch (IteratorInvalid iterator_invalid) {
				System.out.println(iterator_invalid.getMessage());
			}
		}

		// The feature is built from the original array, not the table, so repeated names reach
		// CFeature unchanged.
		if (!valid)
			throw new PropertiesInvalid();
		else
			feature = new CFeature(feature_type, properties);
		return feature;
	}

	/**
	 * Stops at the first invalid entry. Features already created are dropped along with the
	 * exception.
	 */
	public Feature[] create_features(FeatureData[] types) throws FeatureTypeInvalid, PropertiesInvalid {
		org.opengis.sfcorba.Feature[] f = new org.opengis.sfcorba.Feature[Array.getLength(types)];
		for (int i = 0; i < Array.getLength(types); i++) {
			f[i] = this.create_feature(types[i].type, types[i].props);
		}
		return f;
	}

}
