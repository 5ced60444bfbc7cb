/*
 * Declares four ways to build a ContainerFeatureCollection for a FeatureType and an NVPair
 * property array. The collection can start empty, or be filled from FeatureData records, a Feature
 * array or an existing FeatureCollection. Every form can raise FeatureTypeInvalid or
 * PropertyInvalid, and the three filled forms can also raise FeatureInvalid.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.FeatureInvalid;
import org.opengis.sfcorba.exceptions.FeatureTypeInvalid;
import org.opengis.sfcorba.exceptions.PropertyInvalid;

public interface ContainerFeatureCollectionFactory 
{
	ContainerFeatureCollection create(FeatureType ft, NVPair[ ] props) throws FeatureTypeInvalid, PropertyInvalid;
	ContainerFeatureCollection createFromFeatureData(FeatureType ft, NVPair[] props, FeatureData[ ] fdata) throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid;
	ContainerFeatureCollection createFromSequence(FeatureType ft, NVPair[] props, Feature[ ] fseq) throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid;
	ContainerFeatureCollection	createFromCollection(FeatureType ft, NVPair[] props, FeatureCollection fcollect) throws FeatureTypeInvalid, PropertyInvalid, FeatureInvalid;
}
