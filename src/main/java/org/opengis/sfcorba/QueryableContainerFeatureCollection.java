package org.opengis.sfcorba;

/**
 * Container feature collection that can also be queried.
 */
public interface QueryableContainerFeatureCollection extends ContainerFeatureCollection, QueryEvaluator
{ }
