package de.midazo.giub.sfjava;

import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.FeatureTypeFactory;
import org.opengis.sfcorba.PropertyDef;
import org.opengis.sfcorba.exceptions.InvalidParams;

/** 
 * FeatureTypeFactory:    FeatureType    creator    
 * implementation.  Defines  the  interface  of  the  feature
 * type creator factory.
 */
public class CFeatureTypeFactory implements FeatureTypeFactory {

	/**
	 * Only the name and property definitions reach the new type. CFeatureType then reports
	 * InheritanceUnsupported for parents and children.
	 */
	public FeatureType create(String name, PropertyDef[] property_def_sequence, FeatureType[] parent_features) throws InvalidParams {
		return new CFeatureType(name, property_def_sequence);
	}

}
