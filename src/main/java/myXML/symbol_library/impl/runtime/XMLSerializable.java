package myXML.symbol_library.impl.runtime;

import com.sun.xml.bind.JAXBObject;

import org.xml.sax.SAXException;

/**
 * extension to JAXBObject which provides access to XML serializer.
 * 
 * methods of this interface are implemented by generated classes.
 */
public interface XMLSerializable extends JAXBObject
{
    /**
     * serializes the body (child elements and text) to the given serializer.
	 */
    void serializeBody( XMLSerializer target )
    	throws SAXException;
    
    /**
     * writes attributes to the given serializer.
     */
    void serializeAttributes( XMLSerializer target )
    	throws SAXException;
    
    /**
     * writes namespace declarations to the given serializer
     * without writing attributes and child elements.
     */
    void serializeURIs( XMLSerializer target )
        throws SAXException;
}
