package myXML.data_mapping.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Receives SAX2 events and attempts to build an object model.
 * 
 * When an object M receives an event, the corresponding method
 * E on this object will be invoked. For example, when an <tt>enterElement</tt>
 * event is sent to an object, it is delivered by calling the
 * <tt>M.enterElement</tt> method.
 * 
 * For simplicity & for performance reasons, this interface is fairly asymmetric 
 * and its method
 * parameters are different from JAXP SAX2 interface.
 */
public interface UnmarshallingEventHandler
{
	/**
	 * Returns the object this handler is building.
	 */
	Object owner();

	/**
	 * an <tt>enterElement</tt> event.
	 */
	void enterElement
	( String namespaceURI, String localName, String qName,
	  Attributes atts ) throws SAXException;

	/**
	 * an <tt>leaveElement</tt> event.
	 */
	void leaveElement
	( String namespaceURI, String localName, String qName ) throws SAXException;



	/**
	 * <tt>enterAttribute</tt> event for unknown attribtutes.
	 */
	void enterAttribute
	( String namespaceURI, String localName, String qName ) throws SAXException;

	/**
	 * <tt>leaveAttribute</tt> event for unknown attributes.
	 */
	void leaveAttribute
	( String namespaceURI, String localName, String qName ) throws SAXException;



	/**
	 * Receives character data as one string rather than as a char array with offset and length.
	 */
	void text( String value ) throws SAXException;

	/**
	 * signals that the reported object will be further used
	 * as a child element.
	 *
	 * @param field
	 *		the object needs to be assigned later to its parent,
	 *		before this method is invoked. Caller specifies the
	 *		parameter to decide which slot to use.
	 */
	void leaveChild( int field ) throws SAXException;    
}
