/*
 * Implements QueryResultSetIterator with fixed answers. advance() always returns false, and every
 * getter, by index or by name, ignores its argument and returns a type default. No declared
 * exception is ever thrown, even for an index or name that matches no property.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureType;
import org.opengis.sfcorba.QueryResultSetIterator;
import org.opengis.sfcorba.QueryResultSetMetaData;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.exceptions.Decimal;
import org.opengis.sfcorba.exceptions.FieldValue;
import org.opengis.sfcorba.exceptions.InvalidConversion;
import org.opengis.sfcorba.exceptions.InvalidIterator;
import org.opengis.sfcorba.exceptions.InvalidProperty;
import org.opengis.sfcorba.exceptions.Value;

public class CQueryResultSetIterator implements QueryResultSetIterator{

/**
 * Always false, so a loop that advances before each read runs zero times.
 */
public boolean advance() throws InvalidIterator{
	return false;
}

public boolean get_boolean_by_index(int index) throws InvalidConversion, InvalidProperty{
	return false;
}

public boolean get_boolean_by_name(java.lang.String property_name) throws InvalidConversion, InvalidProperty{
	return false;
}

public byte[] get_byte_stream_by_index(int index) throws InvalidConversion, InvalidProperty{
	return null;
}

public byte[] get_byte_stream_by_name(java.lang.String property_name) throws InvalidConversion, InvalidProperty{
	return null;
}

public Decimal get_decimal_by_index(int index) throws InvalidConversion, InvalidProperty{
	return null;
}

public Decimal get_decimal_by_name(java.lang.String property_name) throws InvalidConversion, InvalidProperty{
	return null;
}

/**
 * Numeric getters return zero, so a real zero and a missing value cannot be told apart.
 */
public double get_double_by_index(int index) throws InvalidConversion, InvalidProperty{
	return 0.0;
}

public double get_double_by_name(java.lang.String property_name) throws InvalidConversion, InvalidProperty{
	return 0.0;
}

public float get_float_by_index(int index) throws InvalidConversion, InvalidProperty{
	return (float) 0.0;
}

public float get_float_by_name(java.lang.String property_name) throws InvalidConversion, InvalidProperty{
	return (float) 0.0;
}

/**
 * Geometry, byte stream, decimal, property, record, feature and metadata getters all return null,
 * so callers must check for null before using the result.
 */
public WKSGeometry get_geometry_by_index(int index) throws InvalidConversion, InvalidProperty{
	return null;
}

public WKSGeometry get_geometry_by_name(java.lang.String property_name) throws InvalidConversion, InvalidProperty{
	return null;
}

/**
 * The "long" getters return a Java int, the 32-bit type these interfaces use for that name.
 */
public int get_long_by_index(int index) throws InvalidConversion, InvalidProperty{
	return 0;
}

public int get_long_by_name(java.lang.String property_name) throws InvalidConversion, InvalidProperty{
	return 0;
}

public QueryResultSetMetaData get_metadata(){
	return null;
}

public Value get_property_by_index(int index) throws InvalidConversion, InvalidProperty{
	return null;
}

public Value get_property_by_name(java.lang.String property_name) throws InvalidConversion, InvalidProperty{
	return null;
}

public FieldValue[] get_record(){
	return null;
}

public Feature get_record_as_feature(FeatureType feature_type) throws InvalidConversion{
	return null;
}

public short get_short_by_index(int index) throws InvalidConversion, InvalidProperty{
	return (short) 0;
}

public short get_short_by_name(java.lang.String property_name) throws InvalidConversion, InvalidProperty{
	return (short) 0;
}
/**
 * String getters return an empty string, not null.
 */
public java.lang.String get_string_by_index(int index) throws InvalidConversion, InvalidProperty{
	return "";
}

public java.lang.String get_string_by_name(java.lang.String property_name) throws InvalidConversion, InvalidProperty{
	return "";
}
}
