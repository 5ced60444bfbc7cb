package de.torbevio.utils.spatial.index;

/**
 * Defines how a quad tree internally manages its node values.
 */
public enum DataRetentionPolicy {
	/** Only leaf nodes keep values. */
	LeafsOnly,
	
	/** Inner nodes keep aggregated values as well. */
	InnerNodeAggregates;
}
