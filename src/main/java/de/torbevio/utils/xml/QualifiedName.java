/*
 * Immutable-looking XML name made of an optional prefix, a local name and an optional namespace
 * URI. It parses "prefix:local" strings and builds its display string once, on first use. Equality
 * and hashing use only the local name and namespace, so the same name under different prefixes
 * compares equal.
 */
package de.torbevio.utils.xml;

import java.net.URI;
import java.net.URISyntaxException;

public final class QualifiedName
{
    private String prefix = null;
    private String localName = null;
    private URI namespace = null;
    /**
     * Cache for toString, filled on its first call.
     */
    private String s = null;


    @SuppressWarnings("ConstantConditions")
    public QualifiedName(String name)
    {
        // "svg:rect" gives prefix "svg" and local "rect". ":a" gives an empty prefix, and "a:" an
        // empty local name.
        int idx = name.indexOf(':');
        if (idx > -1)
        {
            prefix = name.substring(0, idx);
            // A second colon, as in "a:b:c", is rejected.
            if (name.lastIndexOf(':') != idx) throw new IllegalArgumentException("':' is an illegal character in local name strings");
            localName = name.substring(idx + 1, name.length());
        }
        else
        {
            localName = name;
        }
    }


    public QualifiedName(String name, URI namespace)
    {
        this(name);
        this.namespace = namespace;
    }


    /**
     * Takes the parts as given, with no colon check or splitting.
     */
    public QualifiedName(String prefix, String localName, URI namespace)
    {

        this.prefix = prefix;
        this.localName = localName;
        this.namespace = namespace;
    }


    public QualifiedName(String name, String namespace) throws URISyntaxException
    {
        this(name);
        // A malformed string throws URISyntaxException; null leaves the namespace unset.
        if (namespace != null) this.namespace = new URI(namespace);
    }


    public String getPrefix()
    {
        return prefix;
    }


    public String getLocalName()
    {
        return localName;
    }


    public URI getNamespace()
    {
        return namespace;
    }


    public boolean isInNamespace(URI ns)
    {
        // ns must not be null; this returns false when this name has no namespace.
        return ns.equals(namespace);
    }


    @Override public String toString()
    {
        if (s == null)
        {
            StringBuilder sb = new StringBuilder(50);

            if (namespace != null) sb.append('(').append(namespace).append(") ");

            sb.append(prefix).append(':').append(localName);
            s = sb.toString();
        }

        return s;
    }


    public String prefixedName()
    {
        // Without a prefix, only the local name is returned, with no colon.
        return prefix != null ? prefix + ':' + localName : localName;
    }


    @Override public int hashCode()
    {
        // String concatenation turns a missing namespace into "null", so names without a namespace
        // still hash consistently with equals.
        return (namespace + localName).hashCode();
    }


    @SuppressWarnings("ConstantConditions")
    @Override public boolean equals(Object o)
    {
        if (!(o instanceof QualifiedName)) return false;
        QualifiedName other = (QualifiedName)o;

        // The prefix is left out: a:item and b:item in the same namespace are equal.
        if (localName.equals(other.getLocalName()))
        {
            return (namespace != null ? namespace.equals(other.namespace) : other.namespace == null);
        }
        return false;
    }
}
