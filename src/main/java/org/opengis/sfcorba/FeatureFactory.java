/*
 * Creates one Feature from a FeatureType and NVPair properties, or an array of features from
 * FeatureData records.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.FeatureTypeInvalid;
import org.opengis.sfcorba.exceptions.PropertiesInvalid;

public interface FeatureFactory 
{
	Feature create_feature(FeatureType ft, NVPair[] props) throws FeatureTypeInvalid, PropertiesInvalid;
	Feature[ ] create_features(FeatureData[ ] fdata) throws FeatureTypeInvalid, PropertiesInvalid;
}
