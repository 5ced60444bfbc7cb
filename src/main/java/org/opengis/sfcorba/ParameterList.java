/*
 * Sets and reads an array of Parameter values, and also gives defaults and a count.
 */
package org.opengis.sfcorba;

public interface ParameterList 
{
	void set_parameters (Parameter[] new_params);
	Parameter[] get_parameters ();
	Parameter[] get_default_parameters ();
	int number_parameters ();
}
