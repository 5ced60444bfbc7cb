/*
 * Extends the JAXB UnmarshallerHandler with a callback that takes validation events and may throw
 * SAXException.
 */
package myXML.data_mapping.impl.runtime;

import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEvent;

import org.xml.sax.SAXException;

public interface SAXUnmarshallerHandler extends UnmarshallerHandler {
	
	void handleEvent( ValidationEvent event, boolean allowPause ) throws SAXException;	
	
}
