/*
 * Pairs a FeatureType with its NVPair properties in public fields, as input for batch feature
 * creation.
 */
package org.opengis.sfcorba;

public final class FeatureData 
{
	public FeatureData() 
	{
	}

	public FeatureData(FeatureType ft, NVPair[] properties) 
	{
		type = ft;
		props = properties;
	}

	public FeatureType type;
	public NVPair[] props;
}
