/*
 * Holds one feature: a reference to its FeatureType and a Hashtable from property name to value.
 * Reads and writes are checked against the type's property definitions. property_exists and
 * get_property reject names the type does not define, set_property matches the value's class to
 * the declared type name with hasType, and delete_property refuses required properties. A property
 * counts as set only while the table holds a non-null value for it.
 */
package de.midazo.giub.sfjava;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;

import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeaturePropertySetIterator;
import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.exceptions.InvalidParams;
import org.opengis.sfcorba.exceptions.InvalidProperty;
import org.opengis.sfcorba.exceptions.InvalidValue;
import org.opengis.sfcorba.exceptions.PropertyDefInvalid;
import org.opengis.sfcorba.exceptions.PropertyNotSet;
import org.opengis.sfcorba.exceptions.RequiredProperty;

public class CFeature implements Feature, Serializable {

     protected FeatureType featureType = null;
     protected Hashtable properties = null;
     
     public CFeature() {
     }

     /**
      * The type is not consulted here, so values are stored without the checks that set_property
      * applies.
      */
     public CFeature(FeatureType feature_type, NVPair[] feature_properties) {
	featureType = feature_type;
	properties = new Hashtable();
	// A null value leaves the property unset (a Hashtable holds no nulls); a repeated name keeps
	// the last value.
	for (int i=0; i<Array.getLength(feature_properties); i++) {
	    if (feature_properties[i].value != null)
	    properties.put(feature_properties[i].name,feature_properties[i].value);
	}
     }

     public void delete_property(String property_name)  throws PropertyNotSet, InvalidProperty, RequiredProperty {
	// property_exists runs first, so an undefined name raises InvalidProperty before an unset one
	// can raise PropertyNotSet.
	if (!property_exists(property_name)){ throw new PropertyNotSet(); }
	try {
	    if (featureType.get_property_def(property_name).required) {
		 throw new RequiredProperty(); 
	    } else {
		properties.remove(property_name);
	    }
	} catch (PropertyDefInvalid e) {
	    throw new InvalidProperty();
	}
     }
     public FeatureType feature_type(){ 
	return featureType;
     }
     /**
      * The argument is not read. The result is the first Geometry value in the Hashtable's
      * enumeration order, which Hashtable does not fix, or null when no value is a Geometry.
      */
     public Geometry get_geometry(NVPair[] feature_properties)  throws InvalidParams{
	Geometry geom = null;
	Object help = null;
	for (Enumeration e=properties.elements();e.hasMoreElements();) {
	    help=e.nextElement();
	    if ( help instanceof Geometry) {
		geom=(Geometry)help;
		break;
	    }
	}
	return geom;	
     } 
     public Object get_property(String property_name) throws PropertyNotSet, InvalidProperty {
	if ( !featureType.property_def_exists(property_name) ) { throw new InvalidProperty(); }
	if ( !property_exists(property_name) ) { throw new PropertyNotSet(); }
	return properties.get(property_name);
     } 
     public FeaturePropertySetIterator get_property_iterator(){
	// The pairs are gathered into a new array, so later puts or removes on the table do not change
	// what the iterator walks.
	NVPair[] nvp = new NVPair[properties.size()]; 
	String help;
	int i =0;
	for ( Enumeration e=properties.keys(); e.hasMoreElements(); ) {
	    help = (String)e.nextElement();
	    nvp[i] = new NVPair();
	    nvp[i].name=help;
	    nvp[i].value = properties.get(help);
	    i++;
	}
	return new CFeaturePropertySetIterator(nvp);
     }
     /**
      * how_many_to_get is not read; every set property is returned, and a feature with none gives
      * an empty array.
      */
     public NVPair[] get_property_sequence(int how_many_to_get) {
	NVPair[] nvp = new NVPair[properties.size()]; 
	String help;
	int i =0;
	for ( Enumeration e=properties.keys(); e.hasMoreElements(); ) {
	    help = (String)e.nextElement();
	    nvp[i] = new NVPair();
	    nvp[i].name=help;
	    nvp[i].value = properties.get(help);
	    i++;
	}
	return nvp;
     }
     public boolean property_exists(String property_name)  throws InvalidProperty {
	 boolean exists = false;
	 if ( !featureType.property_def_exists(property_name) ) { throw new InvalidProperty(); }
	 if ( properties.get(property_name) != null ) { exists = true; }
	 return exists;
     }
     public void set_property(String property_name, Object property_value)  throws InvalidProperty, InvalidValue {
	Object obj = null;
	try {
	    // An unknown name makes get_property_def raise PropertyDefInvalid, which becomes
	    // InvalidProperty. A null property_value fails at getClass with a NullPointerException
	    // before any check.
	    obj=feature_type().get_property_def(property_name).type;
	    if (!hasType(property_value.getClass(), (String) obj)) {
		throw new InvalidValue();
	    } else {
		properties.put(property_name,property_value);
	    }
	} catch (PropertyDefInvalid e) {
	    throw new InvalidProperty();
	}
     }
     /**
      * True if c, a superclass or an interface of it has the declared type name, full or simple;
      * primitive names match their wrappers, so "double" matches Double.
      */
     private static boolean hasType(Class c, String type) {
	if (c == null) return false;
	// Only int and char have wrapper names that differ from the primitive by more than case. For
	// example, type "double" against Double: the simple name "Double" equalsIgnoreCase "double",
	// so it matches.
	String simple = type.equals("int") ? "Integer" : type.equals("char") ? "Character" : type;
	if (c.getName().equals(type) || c.getSimpleName().equalsIgnoreCase(simple)) return true;
	// Interfaces and then superclasses are searched recursively until getSuperclass gives null, so
	// a declared interface or base-class name accepts its implementations.
	for (Class i : c.getInterfaces()) if (hasType(i, type)) return true;
	return hasType(c.getSuperclass(), type);
     }
}
