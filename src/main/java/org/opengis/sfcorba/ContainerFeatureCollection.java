/*
 * Combines the feature collection operations with feature creation in one interface, adding no
 * members of its own.
 */
package org.opengis.sfcorba;

public interface ContainerFeatureCollection extends FeatureCollection, FeatureFactory 
{
}
