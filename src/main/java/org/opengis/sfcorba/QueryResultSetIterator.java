/*
 * Moves a cursor over query result records with advance, then reads fields of the current record
 * by index or by property name, with one getter pair per value type. The whole record can also be
 * read at once, as field values or as a feature of a given type, and get_metadata describes the
 * properties behind the indexes and names.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.Decimal;
import org.opengis.sfcorba.exceptions.FieldValue;
import org.opengis.sfcorba.exceptions.InvalidConversion;
import org.opengis.sfcorba.exceptions.InvalidIterator;
import org.opengis.sfcorba.exceptions.InvalidProperty;
import org.opengis.sfcorba.exceptions.Value;

/**
 * Cursor over the records of a query result.
 */
public interface QueryResultSetIterator
{
	boolean advance() throws InvalidIterator;
	/**
	 * Every typed getter pair declares the same two failures: InvalidProperty for the index or
	 * name and InvalidConversion for the requested type.
	 */
	boolean get_boolean_by_index(int index) throws InvalidConversion, InvalidProperty;
	boolean get_boolean_by_name(String property_name) throws InvalidConversion, InvalidProperty;
	byte[] get_byte_stream_by_index(int index) throws InvalidConversion, InvalidProperty;
	byte[] get_byte_stream_by_name(String property_name) throws InvalidConversion, InvalidProperty;
	Decimal get_decimal_by_index(int index) throws InvalidConversion, InvalidProperty;
	Decimal get_decimal_by_name(String property_name) throws InvalidConversion, InvalidProperty;
	double get_double_by_index(int index) throws InvalidConversion, InvalidProperty;
	double get_double_by_name(String property_name) throws InvalidConversion, InvalidProperty;
	float get_float_by_index(int index) throws InvalidConversion, InvalidProperty;
	float get_float_by_name(String property_name) throws InvalidConversion, InvalidProperty;
	WKSGeometry get_geometry_by_index(int index) throws InvalidConversion, InvalidProperty;
	WKSGeometry get_geometry_by_name(String property_name) throws InvalidConversion, InvalidProperty;
	/**
	 * Returns a Java int, so the long in the name is a 32-bit value, matching the IDL long type
	 * that maps to Java int.
	 */
	int get_long_by_index(int index) throws InvalidConversion, InvalidProperty;
	int get_long_by_name(String property_name) throws InvalidConversion, InvalidProperty;
	Value get_property_by_index(int index) throws InvalidConversion, InvalidProperty;
	Value get_property_by_name(String property_name) throws InvalidConversion, InvalidProperty;
	/**
	 * Returns a 16-bit Java short.
	 */
	short get_short_by_index(int index) throws InvalidConversion, InvalidProperty;
	short get_short_by_name(String property_name) throws InvalidConversion, InvalidProperty;
	String get_string_by_index(int index) throws InvalidConversion, InvalidProperty;
	String get_string_by_name(String property_name) throws InvalidConversion, InvalidProperty;
	QueryResultSetMetaData get_metadata();
	/**
	 * Unlike the per-field getters, this method declares no exceptions.
	 */
	FieldValue[] get_record();
	/**
	 * The FeatureType argument chooses the shape of the returned feature; a record that does not
	 * fit it shows up as InvalidConversion.
	 */
	Feature get_record_as_feature(FeatureType feature_type) throws InvalidConversion;
}
