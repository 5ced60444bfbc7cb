package myXML.symbol_library.impl.runtime;

import org.xml.sax.SAXException;

/** 
 * allows external event handlers to be notified
 * of prefix mappings.
 *
 * This interface is used to act as a filter between
 * the unmarshaller runtime (which is usually C14N-ish)
 * and the consumer of unmarshalled objects.
 * 
 * Some implementation would like to know prefix mappings
 * that are created by the unmarshaller, while some others
 * needs to ignore mappings.
 */
public interface PrefixCallback {
    /** called when the unmarshaller generates a namespace binding */
    void onPrefixMapping( String prefix, String uri )
        throws SAXException;
}
