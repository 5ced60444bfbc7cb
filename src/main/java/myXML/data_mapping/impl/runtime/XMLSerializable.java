package myXML.data_mapping.impl.runtime;

import com.sun.xml.bind.JAXBObject;

import org.xml.sax.SAXException;

/**
 * this interface is implemented by derived classes.
 * This class provides a way of serializing an object into SAX2. 
 */
public interface XMLSerializable extends JAXBObject
{
	/** serializes the body part: child elements and value */
	void serializeBody(XMLSerializer target) throws SAXException;
	
	/** serializes the attributes part */
	void serializeAttributes(XMLSerializer target) throws SAXException;
	
	/** serializes the namespace URIs part */
	void serializeURIs(XMLSerializer target) throws SAXException;
}
