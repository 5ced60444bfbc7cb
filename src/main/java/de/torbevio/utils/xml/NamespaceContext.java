/*
 * Prefix-to-URI table used as a Jaxen namespace context, so XPath prefixes resolve through it. It
 * is preloaded with the xmlns prefix.
 */
package de.torbevio.utils.xml;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class NamespaceContext implements org.jaxen.NamespaceContext
{
    private Map<String, URI> namespaceMap = new HashMap<String, URI>();


    public NamespaceContext()
    {
        namespaceMap.put("xmlns", CommonNamespaces.XMLNS);
    }


    public Map<String, URI> getNamespaceMap()
    {
        // Returns the map itself, so changes made through it change later lookups.
        return namespaceMap;
    }


    public void addNamespace(String prefix, URI namespace)
    {
        // A prefix that is already present, including xmlns, is remapped to the new URI.
        namespaceMap.put(prefix, namespace);
    }


    @Override
    public String translateNamespacePrefixToUri(String prefix)
    {
        URI namespaceURI = namespaceMap.get(prefix);
        // An unknown prefix yields null rather than an exception.
        return (namespaceURI == null) ? null : namespaceURI.toString();
    }


    public URI getURI(String prefix)
    {
        return namespaceMap.get(prefix);
    }
}
