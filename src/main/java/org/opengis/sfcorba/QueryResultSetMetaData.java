/*
 * Describes each property of a query result by index: its name, type, type name, schema and
 * capability flags.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.InvalidProperty;
import org.opengis.sfcorba.exceptions.ValueType;

/**
 * Describes the properties of a query result.
 */
public interface QueryResultSetMetaData
{
	/**
	 * Gives the count that bounds the index passed to the methods below, each of which declares
	 * InvalidProperty.
	 */
	int get_property_count();
	String get_property_name(int index) throws InvalidProperty;
	ValueType get_property_type(int index) throws InvalidProperty;
	String get_property_type_name(int index) throws InvalidProperty;
	String get_schema_name(int index) throws InvalidProperty;
	boolean is_case_sensitive(int index) throws InvalidProperty;
	boolean is_currency(int index) throws InvalidProperty;
	boolean is_read_only(int index) throws InvalidProperty;
	boolean is_searchable(int index) throws InvalidProperty;
	boolean is_signed(int index) throws InvalidProperty;
	boolean is_writeable(int index) throws InvalidProperty;
}
