/*
 * Each factory method passes its arguments unchanged to the matching CFeatureCollection
 * constructor and returns that new collection, so it does no checks of its own.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureCollection;
import org.opengis.sfcorba.FeatureCollectionFactory;
import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.exceptions.FeatureInvalid;
import org.opengis.sfcorba.exceptions.FeatureTypeInvalid;
import org.opengis.sfcorba.exceptions.PropertyInvalid;

public class CFeatureCollectionFactory implements FeatureCollectionFactory {

	public FeatureCollection create(FeatureType feature_type, NVPair[] properties) throws FeatureTypeInvalid, PropertyInvalid {
		return new CFeatureCollection(feature_type, properties);
	}

	/**
	 * The new collection gets its own Vector filled once from the source, so later changes to the
	 * source list are not seen; the feature objects are shared.
	 */
	public FeatureCollection createFromCollection(FeatureType feature_type, NVPair[] properties, FeatureCollection feature_collection) throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid {
		return new CFeatureCollection(feature_type, properties, feature_collection);
	}

	/**
	 * Array elements are copied in order, nulls included.
	 */
	public FeatureCollection createFromSequence(FeatureType feature_type, NVPair[] properties, org.opengis.sfcorba.Feature[] features) throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid {
		return new CFeatureCollection(feature_type, properties, features);
	}
	
}
