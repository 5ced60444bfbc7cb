/*
 * Steps through NVPair properties one at a time or in batches, and reset starts the walk again.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.IteratorInvalid;

public interface FeaturePropertySetIterator 
{
	boolean next(NVPair fp) throws IteratorInvalid;
	boolean next_n(int props_at_a_time, NVPair[] fps) throws IteratorInvalid;
	void reset() throws IteratorInvalid;
}
