package myXML.data_mapping.impl.runtime;

import javax.xml.namespace.NamespaceContext;

/**
 * extension to NamespaceContext.
 */
public interface NamespaceContext2 extends NamespaceContext
{
	/**
	 * declares a new namespace.
	 * 
	 * This method will be invoked when there is no prefix registered
	 * for the namespace URI and the caller must register this namespace
	 * and return the prefix.
	 * 
	 * @param requirePrefix
	 * 		if this value is false, this method can simply return
	 * 		"" rather than making up a new prefix. This allows
	 * 		higher performance but the returned URI will be shared
	 * 		by multiple namespaces.
	 * 
	 * 		<b>IMPLEMENTATION NOTE</b>: if this method returns "", there
	 * 		must be an XML decl somewhere above this element,
	 * 		for this declaration.
	 */
	String declareNamespace( String namespaceURI, String suggestion, boolean requirePrefix );
}
