/*
 * Narrows MultiCurve to a distinct subtype and adds no members.
 */
package org.opengis.sfcorba;

public interface MultiLineString extends MultiCurve
{ }
