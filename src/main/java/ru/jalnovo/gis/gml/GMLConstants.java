/*
 * Shared constants: two namespace URIs, plus two name tables that GML2Converter searches with
 * Arrays.binarySearch, so new entries must keep alphabetical order.
 */
package ru.jalnovo.gis.gml;

public interface GMLConstants {
    public static final String XML_NS_URI = "http://www.w3.org/2001/XMLSchema";
    public static final String GML_NS_URI = "http://www.opengis.net/gml";

    public static final String[] GML_SCHEMAS = {
            "feature.xsd",
            "geometry.xsd",
            "xlinks.xsd"
    };

    public static final String[] GML_DEPRECATED_TYPES = {
            "recurringDate",
            "recurringDay",
            "recurringDuration",
            "timeInstant",
            "timePeriod"
    };

}
