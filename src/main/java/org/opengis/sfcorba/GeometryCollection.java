/*
 * Extends Geometry with a mutable container of element geometries whose positions are named by
 * GeometryIterator instances from create_iterator. Position-based calls report IteratorInvalid,
 * and all of them except insertion can also report PositionInvalid. Adding, inserting, replacing
 * or merging elements can report GeometryInvalid.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.GeometryInvalid;
import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PositionInvalid;

		public interface GeometryCollection extends Geometry 
		{
			GeometryIterator create_iterator();
			int number_elements();
			void remove_all_elements();
			void remove_element_at(GeometryIterator gi) throws IteratorInvalid, PositionInvalid;

			void add_element(Geometry geom) throws GeometryInvalid;
			void insert_element_at(Geometry geom, GeometryIterator gi) throws GeometryInvalid, IteratorInvalid;
			void replace_element_at(Geometry geom, GeometryIterator gi) throws GeometryInvalid, IteratorInvalid, PositionInvalid;
			Geometry retrieve_element_at(GeometryIterator gi) throws IteratorInvalid, PositionInvalid;
			void merge(GeometryCollection gc) throws GeometryInvalid;

}
