package myXML.data_mapping.impl.runtime;

import com.sun.msv.grammar.Grammar;

import javax.xml.bind.JAXBException;

/**
 * compiled schema information.
 * This interface is implemented by an ObjectFactory to tell grammar
 * and other necessary information to an UnmarshallerImpl.
 */
public interface GrammarInfo {
    // implementation of unmarshaller
    public UnmarshallingEventHandler createUnmarshaller( String uri, String local, UnmarshallingContext context );
    /**
     * Maps a root element's namespace URI and local name to its Java class; ObjectFactory
     * registers only ObjectData, under the empty namespace URI.
     */
    public Class getRootElement( String uri, String local );

    /**
     * returns zero-length array when probe point is not used.
     * otherwise, return a string of data in the following format:
     * <pre>
     * NAMESPACE_URI SPACE EXPRESSION_VALUE SPACE EXPRESSION_LABEL, repeat
     * </pre>
     */
    public String[] getProbePoints();

    /**
	 * true if the specified QName is recognizable into some element. 
	 */
	public boolean recognize( String namespaceURI, String localName );

	/**
	 * returns a default implementation class for a given content interface.
	 * 
	 * @return null
	 * 		if the caller fails to provide the content interface.
	 */
	public Class getDefaultImplementation( Class contentInterface );

	/**
	 * Building the grammar can fail, so callers must handle JAXBException.
	 */
	public Grammar getGrammar() throws JAXBException;
	
	/**
	 * Returns the object viewed as XMLSerializable for marshalling.
	 */
	public XMLSerializable castToXMLSerializable( Object o );
	/**
	 * Returns the object viewed as ValidatableObject for validation.
	 */
	public ValidatableObject castToValidatableObject( Object o );
}
