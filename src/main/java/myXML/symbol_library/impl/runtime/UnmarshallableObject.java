package myXML.symbol_library.impl.runtime;

/**
 * Implemented by objects that can create a handler for their own content.
 */
public interface UnmarshallableObject {
    
    /**
     * Creates a new unmarshaller for unmarshalling its contents.
     */
    UnmarshallingEventHandler createUnmarshaller( UnmarshallingContext context );
    
}
