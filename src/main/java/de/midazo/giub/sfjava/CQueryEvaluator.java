/*
 * Implements QueryEvaluator with every method returning null. There are no default or supported
 * query language types, evaluate gives no result iterator and query_by_properties gives no
 * collection. None of the declared exceptions is thrown, so callers get null instead of an error
 * and must check for it.
 */
package de.midazo.giub.sfjava;

import java.util.Properties;

import org.opengis.sfcorba.FeatureCollection;
import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.QueryEvaluator;
import org.opengis.sfcorba.QueryResultSetIterator;
import org.opengis.sfcorba.exceptions.InvalidGeometry;
import org.opengis.sfcorba.exceptions.InvalidQuery;
import org.opengis.sfcorba.exceptions.InvalidSpatialOperator;
import org.opengis.sfcorba.exceptions.QLType;
import org.opengis.sfcorba.exceptions.QueryLanguageTypeNotSupported;
import org.opengis.sfcorba.exceptions.QueryProcessingError;
import org.opengis.sfcorba.exceptions.SpatialOperatorType;

public class CQueryEvaluator implements QueryEvaluator{
    
public QLType default_ql_type(){
	return null;
}

/**
 * The query string, language type and constraints are all ignored.
 */
public QueryResultSetIterator evaluate(String query_string, QLType ql_type_spec, NVPair[] constraints)
	throws QueryLanguageTypeNotSupported, InvalidQuery, QueryProcessingError{
	return null;
}

public QLType[] ql_types(){
	return null;
}

/**
 * The property query, spatial area, operator and requested property names are ignored.
 */
public FeatureCollection query_by_properties( Properties query_props, QLType ql_type_spec,
                                                                  Geometry spatial_area, SpatialOperatorType spacial_op,
                                                                  String[] properties_to_include)
	throws QueryLanguageTypeNotSupported, InvalidQuery, InvalidGeometry,
	       QueryProcessingError, InvalidSpatialOperator{
	return null;
   }
}
