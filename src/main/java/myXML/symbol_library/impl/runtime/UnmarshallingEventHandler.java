package myXML.symbol_library.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * handles XML events and unmarshalls an object appropriately.
 * 
 * The handler is always in one of the following states.
 * 		1. started, but no child is being unmarshalled
 * 		2. in the middle of unmarshalling a child.
 * 		3. finished.
 * In case of 1. and 2, there's no owner object. In state 3, the owner
 * object has been fully unmarshalled and is ready for access.
 */
public interface UnmarshallingEventHandler
{
    /**
     * gets the object to be returned by Handler.
     * This method can be only called when the handler is in the finished state.
     */
    Object owner();

    /**
     * called when a child element is found.
     */
		void enterElement( String uri, String local, String qname, Attributes atts )
				throws SAXException;
    
    /**
     * the current element is terminated.
     */
		void leaveElement( String uri, String local, String qname )
				throws SAXException;
    
    /**
     * Called when a characters is encountered. the string gets buffered
     * and the caller should not call it repeatedly.
     */
		void text( String data )
				throws SAXException;
    
    
    /*
    		The following two methods are for the attribute content buffering.
    		
    		Keep calling enterAttribute, text, and then leaveAttribute to
    		set attributes.
    */
    
    /** enters the attribute state. */
    void enterAttribute( String uri, String local, String qname )
    	throws SAXException;
    
    /**
     * Leaves the attribute state opened by enterAttribute. The text delivered between the two
     * calls is the attribute's value. Each attribute takes the sequence enterAttribute, text,
     * leaveAttribute, and every leaveAttribute must match the uri, local and qname of the
     * enterAttribute before it.
     */
    void leaveAttribute( String uri, String local, String qname )
    	throws SAXException;
    
    
    /** Called when a child is completed.
     *
     * @param childHash
     * This value uniquely identifies the child that just got left.
     */
		void leaveChild( int childHash )
				throws SAXException;
}
