/*
 * Subtypes GeometryCollection without adding any members.
 */
package org.opengis.sfcorba;

public interface MultiPoint extends GeometryCollection
{ }
