package myXML.symbol_library.impl.runtime;

import javax.xml.namespace.NamespaceContext;

/**
 * specialized NamespaceContext that can write namespace declaration on the fly.
 */
public interface NamespaceContext2 extends NamespaceContext {
    
    /**
     * Declare (if necessary) and returns the prefix assigned to the given namespace URI.
     *
     * This method first looks up for a prefix for the given URI. If no prefix is found,
     * it declares a prefix on the fly and return it.
     * 
     * @param uri
     *      the namespace URI to be bound. This parameter cannot be null.
     * @param preferedPrefix
     *      specifies a prefix to be used to bind the namespace (if needed.)
     *      The implementation is allowed to ignore the suggestion.
     * @param requirePrefix
     *      If this parameter is true, then the empty prefix cannot be returned.
     *      In other words, if the specified namespace URI cannot be associated with
     *      a non-empty prefix, the implementation must declare a new prefix on the fly.
     *      
     *      Some callers need to have a non-empty prefix to specify attribute names,
     *      while this is not true for elements. 
     * @return
     *      A prefix that can be used to denote the namespace specified by the given URI.
     *      This method never returns null nor "xml".
     */
    String declareNamespace( String uri, String preferedPrefix, boolean requirePrefix );
}
