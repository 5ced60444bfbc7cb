/*
 * Declares four ways to build a queryable collection of one feature type with name-value
 * properties. The collection can start empty, or be filled from an existing collection, from raw
 * feature data or from an array of features. A bad type, property or feature is reported through
 * the declared checked exceptions.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.FeatureInvalid;
import org.opengis.sfcorba.exceptions.FeatureTypeInvalid;
import org.opengis.sfcorba.exceptions.PropertyInvalid;

/**
 * Builds a QueryableFeatureCollection, empty or from given features.
 */
public interface QueryableFeatureCollectionFactory
{
	QueryableFeatureCollection create(FeatureType feature_type, NVPair[] properties) throws FeatureTypeInvalid, PropertyInvalid;
	QueryableFeatureCollection createFromCollection(FeatureType feature_type, NVPair[] properties, FeatureCollection features)
		throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid;
	/**
	 * Unlike create, each filled variant may also fail on a feature that does not fit the type.
	 */
	QueryableFeatureCollection createFromFeatureData(FeatureType feature_type, NVPair[] properties, FeatureData[] features)
		throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid;
	QueryableFeatureCollection createFromSequence(FeatureType feature_type, NVPair[] properties, Feature[] features)
		throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid;
}
