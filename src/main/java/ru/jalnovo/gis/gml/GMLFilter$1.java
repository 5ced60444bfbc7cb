/*
 * An empty package-private class with no fields or methods.
 */
package ru.jalnovo.gis.gml;

class GMLFilter$1 {}
