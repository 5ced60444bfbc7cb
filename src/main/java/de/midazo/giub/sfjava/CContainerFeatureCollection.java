/*
 * Abstract base for a feature collection that is itself a feature. Besides element operations
 * (add, insert, replace, remove, retrieve by iterator position, merge), it carries feature-style
 * property access and a feature type. Every operation is abstract, so a concrete subclass supplies
 * all behaviour.
 */
package de.midazo.giub.sfjava;

import java.util.Vector;

import org.opengis.sfcorba.ContainerFeatureCollection;
import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureCollection;
import org.opengis.sfcorba.FeatureData;
import org.opengis.sfcorba.FeatureIterator;
import org.opengis.sfcorba.FeaturePropertySetIterator;
import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.exceptions.FeatureInvalid;
import org.opengis.sfcorba.exceptions.FeatureTypeInvalid;
import org.opengis.sfcorba.exceptions.InvalidParams;
import org.opengis.sfcorba.exceptions.InvalidProperty;
import org.opengis.sfcorba.exceptions.InvalidValue;
import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PositionInvalid;
import org.opengis.sfcorba.exceptions.PropertiesInvalid;
import org.opengis.sfcorba.exceptions.PropertyNotSet;
import org.opengis.sfcorba.exceptions.RequiredProperty;

/**
 * Extending Vector gives subclasses an inherited list to keep features in, but Vector's own public
 * methods stay callable and bypass the abstract operations.
 */
public abstract class CContainerFeatureCollection extends Vector implements ContainerFeatureCollection{
     
//Operations
     public abstract void add_element(Feature feature)  throws FeatureInvalid;
     public abstract Feature create_feature(FeatureType feature_type, NVPair[] feature_properties)  throws FeatureTypeInvalid, PropertiesInvalid;
     public abstract Feature[] create_features(FeatureData[] features)  throws FeatureTypeInvalid, PropertiesInvalid;
     /**
      * Iterators returned here are the position handles that insert_element_at, remove_element_at,
      * replace_element_at and retrieve_element_at take, with bad handles reported as
      * IteratorInvalid or PositionInvalid.
      */
     public abstract FeatureIterator create_iterator();
     /**
      * delete_property separates three failures: the property is not set, not defined, or
      * required.
      */
     public abstract void delete_property(String property_name)  throws PropertyNotSet, InvalidProperty, RequiredProperty;
     public abstract FeatureType feature_type();
     public abstract Geometry get_geometry(NVPair[] feature_properties)  throws InvalidParams;
     public abstract Object get_property(String property_name)  throws PropertyNotSet, InvalidProperty;
     public abstract FeaturePropertySetIterator get_property_iterator();
     public abstract NVPair[] get_property_sequence(int how_many_to_get);
     public abstract void insert_element_at(Feature element, FeatureIterator position)  throws FeatureInvalid, IteratorInvalid;
     /**
      * merge takes another FeatureCollection and declares FeatureInvalid for a feature it cannot
      * accept.
      */
     public abstract void merge(FeatureCollection co_contained)  throws FeatureInvalid;
     public abstract int number_features();
     public abstract boolean property_exists(String property_name)  throws InvalidProperty;
     public abstract void remove_all_elements();
     public abstract void remove_element_at(FeatureIterator position)  throws IteratorInvalid, PositionInvalid;
     public abstract void replace_element_at(Feature element, FeatureIterator position)  throws FeatureInvalid, IteratorInvalid, PositionInvalid;
     public abstract Feature retrieve_element_at(FeatureIterator position)  throws IteratorInvalid, PositionInvalid;
     public abstract void set_property(String property_name, Object property_value)  throws InvalidProperty, InvalidValue;
}
