/*
 * Declares getter and setter pairs for an ellipsoid's inverse flattening, its semi-major and
 * semi-minor axes, and the LinearUnit of those axes.
 */
package org.opengis.sfcorba;

public interface Ellipsoid extends SpatialReferenceInfo 
{
	double inverse_flattening();
	void inverse_flattening(double inv_flat);
	double semi_major_axis();
	void semi_major_axis(double sma);
	LinearUnit axis_unit();
	void axis_unit(LinearUnit axis_unit);
	double semi_minor_axis();
	void semi_minor_axis(double smi);
}
