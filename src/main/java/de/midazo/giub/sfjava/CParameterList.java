/*
 * Abstract list of Parameter objects: default set, current set, count, and replacement.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.Parameter;

public abstract class CParameterList {
    abstract Parameter[] get_default_parameters();
    abstract Parameter[] get_parameters();
    abstract int number_parameters();
    abstract void set_parameters(Parameter[] v);

}
