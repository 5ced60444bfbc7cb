package myXML.data_mapping.impl.runtime;

import com.sun.msv.verifier.DocumentDeclaration;

/**
 * This interface must be implemented by element-derived classes.
 * These classes are assumed to be derived from XMLSerializable.
 */
public interface ValidatableObject
	extends XMLSerializable
{
	/**
	 * obtains a DocumentDeclaration that solely validates
	 * this object.
	 * 
	 * <p>
	 * One use of this method is to validate this object before marshalling.
	 */
	public DocumentDeclaration createRawValidator();
	
	
	/**
	 * Reports the content interface this object implements, such as Point for a point object,
	 * rather than its implementation class.
	 */
	Class getPrimaryInterface();
}
