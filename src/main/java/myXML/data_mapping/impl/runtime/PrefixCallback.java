package myXML.data_mapping.impl.runtime;

import org.xml.sax.SAXException;

/**
 * SAXUnmarshallerHandler/SAXMarshaller uses this callback
 * to bind prefix to URIs.
 */
public interface PrefixCallback {

	/**
	 * This method will be called for each namespace binding and
	 * the binding information will be in the middle of SAX2 events.
	 */
	void onPrefixMapping( String prefix, String uri ) throws SAXException;

}
