/*
 * Moves through features by position. reset returns to the start, more tests whether entries
 * remain, advance moves on, and current or next give features back. Position-based calls can
 * report IteratorInvalid or PositionInvalid. It also offers property and geometry reads that
 * mirror those on Feature, called directly on the iterator.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.FeatureNotAvailable;
import org.opengis.sfcorba.exceptions.InvalidParameters;
import org.opengis.sfcorba.exceptions.InvalidProperty;
import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PositionInvalid;

public interface FeatureIterator 
{
	boolean next(Feature f) throws IteratorInvalid, PositionInvalid, FeatureNotAvailable;
	boolean next_n(short n, Feature[] feats) throws IteratorInvalid, PositionInvalid, FeatureNotAvailable;
	void reset() throws IteratorInvalid;
	Feature current() throws IteratorInvalid, PositionInvalid, FeatureNotAvailable;
	boolean more();
	Object get_property(String name) throws InvalidProperty;
	FeaturePropertySetIterator get_properties_iterator();
	NVPair[] get_properties_sequence(int props_at_a_time);
	Geometry get_geometry(NVPair[] params) throws InvalidParameters;
	void advance() throws IteratorInvalid, PositionInvalid;
}
