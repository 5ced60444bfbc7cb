/*
 * Builds queryable container feature collections for one feature type and a set of name-value
 * properties, either empty or seeded from a collection, raw feature data or an array of features.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.FeatureInvalid;
import org.opengis.sfcorba.exceptions.FeatureTypeInvalid;
import org.opengis.sfcorba.exceptions.PropertyInvalid;

/**
 * Builds a QueryableContainerFeatureCollection, empty or from given features.
 */
public interface QueryableContainerFeatureCollectionFactory
{
	QueryableContainerFeatureCollection create(FeatureType feature_type, NVPair[] properties) throws FeatureTypeInvalid, PropertyInvalid;
	/**
	 * The seeded variants add FeatureInvalid to the checks in create, because they also take
	 * features along with the type and properties.
	 */
	QueryableContainerFeatureCollection createFromCollection(FeatureType feature_type, NVPair[] properties, FeatureCollection features)
		throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid;
	QueryableContainerFeatureCollection createFromFeatureData(FeatureType feature_type, NVPair[] properties, FeatureData[] features)
		throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid;
	QueryableContainerFeatureCollection createFromSequence(FeatureType feature_type, NVPair[] properties, Feature[] features)
		throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid;
}
