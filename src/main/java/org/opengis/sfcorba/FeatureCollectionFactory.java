/*
 * Declares three ways to build a FeatureCollection for a FeatureType and NVPair properties. The
 * collection can start empty, or be filled from a Feature array or from another collection. Only
 * the two filled forms also declare FeatureInvalid.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.FeatureInvalid;
import org.opengis.sfcorba.exceptions.FeatureTypeInvalid;
import org.opengis.sfcorba.exceptions.PropertyInvalid;

public interface FeatureCollectionFactory 
{
	FeatureCollection create(FeatureType ft, NVPair[] props) throws FeatureTypeInvalid, PropertyInvalid;
	FeatureCollection createFromSequence(FeatureType ft, NVPair[] props, Feature[] fseq) throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid;
	FeatureCollection createFromCollection(FeatureType ft, NVPair[] props, FeatureCollection fcollect) throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid;
}
