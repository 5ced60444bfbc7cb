/*
 * Builds a FeatureType from a name, property definitions and parent types.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.InvalidParams;

public interface FeatureTypeFactory 
{
	FeatureType create(String name, PropertyDef[] defs, FeatureType[] parents) throws InvalidParams;
}
