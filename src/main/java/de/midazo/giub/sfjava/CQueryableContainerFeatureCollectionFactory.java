/*
 * Implements the factory with four creation methods that differ only in initial content: none,
 * another FeatureCollection, FeatureData records or a Feature array. Each also takes a feature
 * type and name-value properties. All four return null and throw none of their declared
 * exceptions, so callers receive no collection.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureCollection;
import org.opengis.sfcorba.FeatureData;
import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.QueryableContainerFeatureCollection;
import org.opengis.sfcorba.QueryableContainerFeatureCollectionFactory;
import org.opengis.sfcorba.exceptions.FeatureInvalid;
import org.opengis.sfcorba.exceptions.FeatureTypeInvalid;
import org.opengis.sfcorba.exceptions.PropertyInvalid;

public class CQueryableContainerFeatureCollectionFactory implements QueryableContainerFeatureCollectionFactory{

/**
 * Feature type and properties are ignored; null is returned for any input.
 */
public QueryableContainerFeatureCollection create(FeatureType feature_type, NVPair[] properties)
	throws FeatureTypeInvalid, PropertyInvalid{
	return null;
}

/**
 * The source collection is not read.
 */
public QueryableContainerFeatureCollection createFromCollection(FeatureType feature_type, NVPair[] properties,
	FeatureCollection features) throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid{
	return null;
}
/**
 * The FeatureData records are not read.
 */
public QueryableContainerFeatureCollection createFromFeatureData(FeatureType feature_type,
	NVPair[] properties, FeatureData[] features) throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid{
	return null;
}

/**
 * The Feature array is not read.
 */
public QueryableContainerFeatureCollection createFromSequence(FeatureType feature_type, NVPair[] properties,
	Feature[] features) throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid{
	return null;
}

}
