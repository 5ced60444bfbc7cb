/*
 * Describes a named feature type. Its property definitions are looked up by name or listed by
 * iterator or batch, and its parent and child lookups may throw InheritanceUnsupported.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.InheritanceUnsupported;
import org.opengis.sfcorba.exceptions.PropertyDefInvalid;

public interface FeatureType 
{
	String name();
	FeatureType[] get_parents() throws InheritanceUnsupported;
	FeatureType[] get_children() throws InheritanceUnsupported;
	boolean property_def_exists(String name);
	PropertyDef get_property_def(String name) throws PropertyDefInvalid;
	PropertyDefIterator get_property_def_iterator(int all_inherited);
	PropertyDef[] get_property_def_sequence(int defs_at_a_time, int all_inherited);
}
