/*
 * Extends Feature with a mutable container of features whose positions are named by
 * FeatureIterator instances from create_iterator. Removal, insertion, replacement and retrieval
 * take such an iterator and can report IteratorInvalid. All of them except insertion can also
 * report PositionInvalid.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.FeatureInvalid;
import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PositionInvalid;

public interface FeatureCollection extends Feature
{
	FeatureIterator create_iterator();
	int number_features();
	void remove_all_elements();
	void remove_element_at(FeatureIterator fi) throws IteratorInvalid, PositionInvalid;
	void add_element(Feature f) throws FeatureInvalid;
	void insert_element_at(Feature f, FeatureIterator fi) throws FeatureInvalid, IteratorInvalid;
	void replace_element_at(Feature feature, FeatureIterator fi) throws FeatureInvalid, IteratorInvalid, PositionInvalid;
	Feature retrieve_element_at(FeatureIterator fi) throws IteratorInvalid, PositionInvalid;
	/**
	 * Takes another collection as a whole, and FeatureInvalid is the only failure it declares.
	 */
	void merge(FeatureCollection fc) throws FeatureInvalid;
}
