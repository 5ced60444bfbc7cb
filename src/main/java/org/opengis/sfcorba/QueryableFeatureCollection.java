package org.opengis.sfcorba;

/**
 * Feature collection that can also be queried.
 */
public interface QueryableFeatureCollection extends FeatureCollection, QueryEvaluator
{ }
