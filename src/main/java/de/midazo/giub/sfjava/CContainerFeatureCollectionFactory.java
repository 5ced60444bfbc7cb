/*
 * Factory for container feature collections with four creation paths, each given a feature type
 * and collection properties: an empty collection, or one filled from an existing
 * FeatureCollection, from FeatureData records or from a Feature array.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.ContainerFeatureCollection;
import org.opengis.sfcorba.ContainerFeatureCollectionFactory;
import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureCollection;
import org.opengis.sfcorba.FeatureData;
import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.exceptions.FeatureInvalid;
import org.opengis.sfcorba.exceptions.FeatureTypeInvalid;
import org.opengis.sfcorba.exceptions.PropertyInvalid;

public class CContainerFeatureCollectionFactory implements ContainerFeatureCollectionFactory{

 //Operations
     public ContainerFeatureCollection create(FeatureType feature_type, NVPair[] feature_properties)  throws FeatureTypeInvalid, PropertyInvalid {
	// Every method in this class returns null, so callers receive null rather than a collection or
	// an exception.
	return null;
     } 
     public ContainerFeatureCollection createFromCollection(FeatureType feature_type, NVPair[] feature_properties, FeatureCollection features)  throws FeatureInvalid, FeatureTypeInvalid, PropertyInvalid {
	return null;
     }
     public ContainerFeatureCollection createFromFeatureData(FeatureType feature_type, NVPair[] feature_properties, FeatureData[] features)  throws FeatureInvalid, FeatureTypeInvalid, PropertyInvalid {
	return null;
     }
     public ContainerFeatureCollection createFromSequence(FeatureType feature_type, NVPair[] feature_properties, Feature[] features)  throws FeatureInvalid, FeatureTypeInvalid, PropertyInvalid {
	return null;
     }      
}
