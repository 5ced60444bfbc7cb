/*
 * MultiPolygon type that adds nothing to CMultiSurface.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.MultiPolygon;

public class CMultiPolygon extends CMultiSurface implements MultiPolygon {
}
