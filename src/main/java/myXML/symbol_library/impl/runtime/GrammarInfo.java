package myXML.symbol_library.impl.runtime;

import com.sun.msv.grammar.Grammar;

import javax.xml.bind.JAXBException;

/**
 * interface for grammar that is used at runtime.
 */
public interface GrammarInfo {
    /**
     * called by Unmarshaller to create a new UnmarshallerHandler
     */
    UnmarshallingEventHandler createUnmarshaller( String nsURI, String localName, UnmarshallingContext context );
    
    /**
     * returns null if there's no such implementation
     * @param interfaceName
     * fully qualified interface name
     */
    Class getDefaultImplementation( Class interfaceName );
    
    /**
     * probes class from the uri and local name
     * This method is called by getUnmarshaller() when a root-level element
     * is processed.
     */
    Class getRootElement( String namespaceURI, String localName );
    
    /**
     * probe points
     * This string array contains the namespace URI of each probe point of this grammar.
     */
    String[] getProbePoints();
    
    /**
     * recognize the specified element
     * @param namespaceURI
     * The namespace URI of the element to be recognized.
     * @param localName
     * The local name of the element to be recognized.
     */
    boolean recognize( String namespaceURI, String localName );
    
    /**
     * returns the grammar.
     */
    Grammar getGrammar() throws JAXBException;
    
    /** recognizes a given object. Otherwise returns null. */
    XMLSerializable castToXMLSerializable( Object o );
    
    /** recognizes a given object. Otherwise returns null. */
    ValidatableObject castToValidatableObject( Object o );
    
}
