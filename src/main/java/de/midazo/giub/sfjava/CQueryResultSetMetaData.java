/*
 * Implements QueryResultSetMetaData as if describing a result with no properties.
 * get_property_count returns 0, the name and type getters return empty strings or null, and every
 * is_ flag is false. These answers hold whatever index is passed, and InvalidProperty is never
 * thrown.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.QueryResultSetMetaData;
import org.opengis.sfcorba.exceptions.InvalidProperty;
import org.opengis.sfcorba.exceptions.ValueType;

public class CQueryResultSetMetaData implements QueryResultSetMetaData{

/**
 * A loop from 0 up to this count never reaches the per-index methods below.
 */
public int get_property_count(){
	return 0;
}

public java.lang.String get_property_name(int index) throws InvalidProperty{
	return "";
}

public ValueType get_property_type(int index) throws InvalidProperty{
	return null;
}

public java.lang.String get_property_type_name(int index) throws InvalidProperty{
	return "";
}

public java.lang.String get_schema_name(int index) throws InvalidProperty{
	return "";
}

public boolean is_case_sensitive(int index) throws InvalidProperty{
	return false;
}

public boolean is_currency(int index) throws InvalidProperty{
	return false;
}

public boolean is_read_only(int index) throws InvalidProperty{
	return false;
}

public boolean is_searchable(int index) throws InvalidProperty{
	return false;
}

public boolean is_signed(int index) throws InvalidProperty{
	return false;
}

public boolean is_writeable(int index) throws InvalidProperty{
	return false;
}
}
