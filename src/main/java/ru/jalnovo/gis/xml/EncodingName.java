/*
 * Relies on the JDK charset registry, which also resolves aliases, to turn a declared name into
 * its canonical Java name.
 */
package ru.jalnovo.gis.xml;

import java.nio.charset.Charset;

/**
 * Maps the encoding names of XML declarations (IANA names) to Java charset names.
 */
public final class EncodingName {
    /**
     * Returns the Java name of the charset; a name Java does not know is returned unchanged, so the
     * reader built with it reports the error.
     */
    public static String toJava(String xmlEncodingName) {
        try {
            return Charset.forName(xmlEncodingName).name();
        } catch (Exception e) {
            return xmlEncodingName;
        }
    }
}
