/*
 * Getter and setter pairs for the descriptive fields of a spatial reference object;
 * well_known_text has only a getter, so it cannot be set here.
 */
package org.opengis.sfcorba;

/**
 * Names and codes shared by every spatial reference object.
 */
public interface SpatialReferenceInfo
{
	String name();
	void name(String name);
	String authority();
	void authority(String authority);
	int code();
	void code(int code);
	String alias();
	void alias(String alias);
	String abbreviation();
	void abbreviation(String abbreviation);
	String remarks();
	void remarks(String remarks);
	String well_known_text();
}
