/*
 * Extends Curve with an indexed point sequence that can be read, inserted into, replaced, deleted
 * from or appended to, using either Point objects or WKSPoint values. Indexed calls can report
 * InvalidIndex, and deletion can also report MinimumPoints.
 */
package org.opengis.sfcorba;

import org.opengis.sfcorba.exceptions.InvalidIndex;
import org.opengis.sfcorba.exceptions.MinimumPoints;

public interface LineString extends Curve 
{
	int num_points();
	Point get_point_by_index(int n) throws InvalidIndex;
	void insert_point_by_index(Point pt, int n) throws InvalidIndex;
	void delete_point_by_index(int n) throws InvalidIndex, MinimumPoints;
	void set_point_by_index(Point pt, int n) throws InvalidIndex;
	void append_point(Point pt);

	WKSPoint get_point_by_index_as_WKS(int pt) throws InvalidIndex;
	void insert_point_by_index_with_WKS(WKSPoint pt, int n) throws InvalidIndex;
	void set_point_by_index_with_WKS(WKSPoint pt, int n) throws InvalidIndex;
	void append_point_with_WKS(WKSPoint pt);
}
