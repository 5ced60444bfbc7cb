/*
 * Declares an empty public class with no fields and no methods of its own.
 */
package de.midazo.giub.appbuilder;

public class FeatureCollectionBuilder
{
}
