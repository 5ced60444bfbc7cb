package myXML.data_mapping.impl.runtime;

/**
 * this interface is internally implemented by JAXB impl classes.
 * Because of this interface, any of generated classes can run
 * UnmarshallingEventHandler.  
 */
 public interface UnmarshallableObject {

	/**
	 * creates a new unmarshaller object for this element.
	 * this method creates a new object every time it's called.
	 * 
	 */
	UnmarshallingEventHandler createUnmarshaller( UnmarshallingContext context );

}
