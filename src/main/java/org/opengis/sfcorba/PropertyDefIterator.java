/*
 * Steps through property definitions one or several at a time, answering each step with a boolean,
 * and can be reset or destroyed.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.IteratorInvalid;

/**
 * Walks the property definitions of a feature type.
 */
public interface PropertyDefIterator
{
	boolean next(PropertyDef property_def) throws IteratorInvalid;
	boolean next_n(int how_many, PropertyDef[] property_defs) throws IteratorInvalid;
	void reset() throws IteratorInvalid;
	void destroy();
}
