/*
 * Runs queries in two ways: as query text in a chosen language, which yields a result-set cursor,
 * or by property values combined with a geometry and spatial operator, which yields a feature
 * collection. default_ql_type and ql_types report which languages may be passed as ql_type_spec.
 */
package org.opengis.sfcorba;

import java.util.Properties;

import org.opengis.sfcorba.exceptions.InvalidGeometry;
import org.opengis.sfcorba.exceptions.InvalidQuery;
import org.opengis.sfcorba.exceptions.InvalidSpatialOperator;
import org.opengis.sfcorba.exceptions.QLType;
import org.opengis.sfcorba.exceptions.QueryLanguageTypeNotSupported;
import org.opengis.sfcorba.exceptions.QueryProcessingError;
import org.opengis.sfcorba.exceptions.SpatialOperatorType;

/**
 * Runs queries in one of its query languages.
 */
public interface QueryEvaluator
{
	QLType default_ql_type();
	/**
	 * Takes the query text, the language to read it in, and name-value constraints, and reports
	 * separately an unsupported language, an invalid query or a processing failure.
	 */
	QueryResultSetIterator evaluate(String query_string, QLType ql_type_spec, NVPair[] constraints)
		throws QueryLanguageTypeNotSupported, InvalidQuery, QueryProcessingError;
	QLType[] ql_types();
	FeatureCollection query_by_properties(Properties query_props, QLType ql_type_spec, Geometry spatial_area,
		SpatialOperatorType spacial_op, String[] properties_to_include)
		throws QueryLanguageTypeNotSupported, InvalidQuery, InvalidGeometry, QueryProcessingError, InvalidSpatialOperator;
}
