/*
 * Abstract base that declares every QueryableContainerFeatureCollection operation again as
 * abstract, with no fields or shared code, so a concrete subclass must implement all of them.
 * Element changes go through a FeatureIterator position for insert, remove, replace and retrieve,
 * while add_element and merge take a single feature or a whole collection. Features are created
 * from a type plus name-value pairs, or in a batch from FeatureData. The collection's own named
 * properties can be read, set, listed and deleted. Queries run either from a query string with a
 * language type or from properties combined with a spatial area and operator.
 */
package de.midazo.giub.sfjava;

import java.util.Properties;

import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureCollection;
import org.opengis.sfcorba.FeatureData;
import org.opengis.sfcorba.FeatureIterator;
import org.opengis.sfcorba.FeaturePropertySetIterator;
import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.QueryResultSetIterator;
import org.opengis.sfcorba.QueryableContainerFeatureCollection;
import org.opengis.sfcorba.exceptions.FeatureInvalid;
import org.opengis.sfcorba.exceptions.FeatureTypeInvalid;
import org.opengis.sfcorba.exceptions.InvalidGeometry;
import org.opengis.sfcorba.exceptions.InvalidParams;
import org.opengis.sfcorba.exceptions.InvalidProperty;
import org.opengis.sfcorba.exceptions.InvalidQuery;
import org.opengis.sfcorba.exceptions.InvalidSpatialOperator;
import org.opengis.sfcorba.exceptions.InvalidValue;
import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PositionInvalid;
import org.opengis.sfcorba.exceptions.PropertiesInvalid;
import org.opengis.sfcorba.exceptions.PropertyNotSet;
import org.opengis.sfcorba.exceptions.QLType;
import org.opengis.sfcorba.exceptions.QueryLanguageTypeNotSupported;
import org.opengis.sfcorba.exceptions.QueryProcessingError;
import org.opengis.sfcorba.exceptions.RequiredProperty;
import org.opengis.sfcorba.exceptions.SpatialOperatorType;

public abstract class CQueryableContainerFeatureCollection implements QueryableContainerFeatureCollection{

/**
 * Adds one feature; FeatureInvalid is the only declared failure.
 */
public abstract void add_element(Feature new_element) throws FeatureInvalid;

public abstract Feature create_feature(FeatureType feature_type, NVPair[] property_values)
    throws FeatureTypeInvalid, PropertiesInvalid;

/**
 * Batch form of create_feature: one FeatureData entry per returned feature.
 */
public abstract Feature[] create_features(FeatureData[] feature_data)
    throws FeatureTypeInvalid, PropertiesInvalid;

/**
 * The iterators returned here are the positions that insert_element_at, remove_element_at,
 * replace_element_at and retrieve_element_at take.
 */
public abstract FeatureIterator create_iterator();

public abstract QLType default_ql_type();

/**
 * Declares three separate failures: the property is not set, the name is invalid, or the property
 * is required.
 */
public abstract void delete_property(java.lang.String property_name) throws PropertyNotSet, InvalidProperty, RequiredProperty;


public abstract QueryResultSetIterator evaluate(java.lang.String query_string, QLType ql_type_spec,
						NVPair[] constraints) throws QueryLanguageTypeNotSupported, InvalidQuery, QueryProcessingError;

public abstract FeatureType feature_type();

public abstract Geometry get_geometry(NVPair[] constraints) throws InvalidParams;

public abstract Object get_property(java.lang.String property_name) throws PropertyNotSet, InvalidProperty;

public abstract FeaturePropertySetIterator get_property_iterator();

/**
 * Returns up to how_many name-value pairs, unlike get_property_iterator, which steps through them.
 */
public abstract NVPair[] get_property_sequence(int how_many);

public abstract void insert_element_at(Feature new_element, FeatureIterator at_iterator)
    throws FeatureInvalid, IteratorInvalid;

/**
 * Takes a whole FeatureCollection at once, where add_element takes a single feature.
 */
public abstract void merge(FeatureCollection new_features) throws FeatureInvalid;

public abstract int number_features();

public abstract boolean property_exists(java.lang.String property_name) throws InvalidProperty;

public abstract QLType[] ql_types();


/**
 * Combines a property query with a spatial filter; properties_to_include names the properties
 * wanted in the returned collection.
 */
public abstract FeatureCollection query_by_properties(Properties query_props,
                  QLType ql_type_spec, Geometry spatial_area,    
		  SpatialOperatorType spacial_op, 
                  String[] properties_to_include )
    throws QueryLanguageTypeNotSupported, InvalidQuery, InvalidGeometry,
	   QueryProcessingError, InvalidSpatialOperator;

public abstract void remove_all_elements();

/**
 * Removal and replacement also declare PositionInvalid for an iterator that does not point at an
 * element.
 */
public abstract void remove_element_at(FeatureIterator at_iterator) throws IteratorInvalid, PositionInvalid;

public abstract void replace_element_at(Feature new_element, FeatureIterator at_iterator)
    throws FeatureInvalid, IteratorInvalid, PositionInvalid;

public abstract Feature retrieve_element_at(FeatureIterator at_iterator)
    throws IteratorInvalid, PositionInvalid;

public abstract void set_property(java.lang.String property_name, Object property_value) throws InvalidProperty, InvalidValue;

}
