/*
 * Declares an object of a FeatureType whose properties are read, tested, set and deleted by name.
 * Its properties can also be listed through an iterator or in batches as NVPair arrays, and its
 * geometry is requested with a list of NVPair parameters.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.InvalidParams;
import org.opengis.sfcorba.exceptions.InvalidProperty;
import org.opengis.sfcorba.exceptions.InvalidValue;
import org.opengis.sfcorba.exceptions.PropertyNotSet;
import org.opengis.sfcorba.exceptions.RequiredProperty;

public interface Feature 
{
	FeatureType feature_type();
	Object get_property(String name) throws PropertyNotSet, InvalidProperty;
	boolean property_exists(String name) throws InvalidProperty;
	FeaturePropertySetIterator get_property_iterator();
	NVPair[] get_property_sequence(int properties_at_a_time);
	void set_property(String name, Object value) throws InvalidProperty, InvalidValue;
	/**
	 * RequiredProperty is declared apart from PropertyNotSet and InvalidProperty, so a refused
	 * deletion can be told apart from an unknown or unset name.
	 */
	void delete_property(String name) throws PropertyNotSet, InvalidProperty, RequiredProperty;
	Geometry get_geometry(NVPair[] params) throws InvalidParams;
}
