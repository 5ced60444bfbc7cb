/*
 * Hands out one geometry per next call, while more tells whether any remain and reset starts the
 * walk again.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PositionInvalid;

public interface GeometryIterator 
{
	Geometry next() throws IteratorInvalid, PositionInvalid;
	void reset() throws IteratorInvalid;
	boolean more();
}
