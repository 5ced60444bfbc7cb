// JAXB 1.0 runtime template from com.sun.xml.bind:jaxb-xjc:2.2 (1.0/com/sun/tools/xjc/runtime), package renamed.
/*
 * Copyright 2004 Sun Microsystems, Inc. All rights reserved.
 * SUN PROPRIETARY/CONFIDENTIAL. Use is subject to license terms.
 */

/*
 * @(#)$Id: GrammarInfoImpl.java,v 1.1 2004/06/25 21:15:22 kohsuke Exp $
 */
package myXML.data_processing.impl.runtime;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import com.sun.xml.bind.Messages;

/**
 * Keeps the information about the grammar as a whole.
 * 
 * This object is immutable and thread-safe.
 *
 * @author
 *  <a href="mailto:kohsuke.kawaguchi@sun.com">Kohsuke KAWAGUCHI</a>
 */
public class GrammarInfoImpl implements GrammarInfo
{
    /**
     * Map from {@link QName}s (root tag names) to {@link Class}es of the
     * content interface that should be instanciated.
     */
    private final Map rootTagMap;
    
    /**
     * Enclosing ObjectFactory class. Used to load resources.
     */
    private final Class objectFactoryClass;
    
    /**
     * Map from {@link Class}es that represent content interfaces
     * to {@link String}s that represent names of the corresponding
     * implementation classes.
     */
    private final Map defaultImplementationMap;
    
    /**
     * ClassLoader that should be used to load impl classes.
     */
    private final ClassLoader classLoader;
    
    /**
     * The maps and the class are stored as given, without copying. objectFactoryClass must be
     * non-null: its class loader is read right away, and it is later used to find the serialized
     * grammar.
     */
    public GrammarInfoImpl( Map _rootTagMap, Map _defaultImplementationMap, Class _objectFactoryClass ) {
        this.rootTagMap = _rootTagMap;
        this.defaultImplementationMap = _defaultImplementationMap;
        this.objectFactoryClass = _objectFactoryClass;
        // the assumption is that the content interfaces and their impls
        // are loaded from the same class loader. 
        this.classLoader = objectFactoryClass.getClassLoader(); 
    }
    
// META-IF(U)
    /**
     * @return the name of the content interface that is registered with
     * the specified element name.
     */
    private final Class lookupRootMap( String nsUri, String localName ) {
        // note that the value of rootTagMap could be null.
        QName qn;
        
        // Three lookups run in order: the exact name, then any local name in the same namespace,
        // then any name at all. For {urn:a}foo the keys tried are {urn:a}foo, {urn:a}*, and {*}*.
        // containsKey is used instead of get so that a key mapped to null returns null at once,
        // with no fallback.
        qn = new QName(nsUri,localName);
        if(rootTagMap.containsKey(qn))    return (Class)rootTagMap.get(qn);

        qn = new QName(nsUri,"*");
        if(rootTagMap.containsKey(qn))    return (Class)rootTagMap.get(qn);

        // This is the last fallback, so get is enough. It yields null when no {*}* entry exists.
        qn = new QName("*","*");
        return (Class)rootTagMap.get(qn);
    }
    
    /**
     * An element name resolves to a content interface, and that interface resolves to its
     * implementation class. The result is null only when lookupRootMap finds nothing or finds an
     * explicit null.
     */
    public final Class getRootElement(String namespaceUri, String localName) {
        Class intfCls = lookupRootMap(namespaceUri,localName);
        if(intfCls==null)    return null;
        else                return getDefaultImplementation(intfCls);
    }

    public final UnmarshallingEventHandler createUnmarshaller(
        String namespaceUri, String localName, UnmarshallingContext context ) {
        
        // An unrecognized root element gives null here, not an exception.
        Class impl = getRootElement(namespaceUri,localName);
        if(impl==null)        return null;
        
        try {
            // The implementation class needs a public no-arg constructor and must implement
            // UnmarshallableObject, or the cast fails.
            return ((UnmarshallableObject)impl.newInstance()).createUnmarshaller(context);
        } catch (InstantiationException e) {
            // The checked reflection exceptions become unchecked linkage errors, so callers need
            // no extra throws clause.
            throw new InstantiationError(e.toString());
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.toString());
        }
    }
    
    /**
     * The keys are flattened into namespace/local pairs, so the array is twice the map size.
     * Wildcard keys appear with their literal "*" parts, in the map's key order.
     */
    public final String[] getProbePoints() {
        List r = new ArrayList();
        for (Iterator itr = rootTagMap.keySet().iterator(); itr.hasNext();) {
            QName qn = (QName) itr.next();
            r.add(qn.getNamespaceURI());
            r.add(qn.getLocalPart());
        }
        return (String[]) r.toArray(new String[r.size()]);
    }
    
    public final boolean recognize( String nsUri, String localName ) {
        // A name whose entry maps to null counts as not recognized.
        return lookupRootMap(nsUri,localName)!=null;
    }
// META-ENDIF
    
    public final Class getDefaultImplementation( Class javaContentInterface ) {
        // The implementation name is loaded and initialized through the ObjectFactory's class
        // loader. The content interface is assumed to have an entry in defaultImplementationMap.
        try {
            // TODO: we could potentially improve this performance
            // by caching the obtained Class objects.
            return Class.forName((String)defaultImplementationMap.get(javaContentInterface), true, classLoader );
        } catch (ClassNotFoundException e) {
            // A missing implementation class becomes an unchecked error.
            throw new NoClassDefFoundError(e.toString());
        }
    }

// META-IF(W)
    /**
     * Gets the MSV AGM which can be used to validate XML during
     * marshalling/unmarshalling.
     */
    public final com.sun.msv.grammar.Grammar getGrammar() throws JAXBException {
        try {
            // The resource name is relative, so bgm.ser is looked up in the same package as the
            // ObjectFactory class.
            InputStream is = objectFactoryClass.getResourceAsStream("bgm.ser");
            
            if( is==null ) {
                // unable to find bgm.ser
                String name = objectFactoryClass.getName();
                int idx = name.lastIndexOf('.');
                // This builds the absolute path for the message. For a.b.ObjectFactory, idx points
                // at the last dot and the path becomes /a/b/bgm.ser; with no dot, idx is -1 and
                // the path is /bgm.ser.
                name = '/'+name.substring(0,idx+1).replace('.','/')+"bgm.ser";
                // This exception is thrown inside the try, so the catch below wraps it again as
                // UNABLE_TO_READ_BGM, with this one as its cause.
                throw new JAXBException(
                    Messages.format( Messages.NO_BGM, name ) );
            }
            
            // deserialize the bgm
            ObjectInputStream ois = new ObjectInputStream( is );
            // Each call deserializes a new grammar instance; nothing is cached between calls.
            com.sun.xml.bind.GrammarImpl g = (com.sun.xml.bind.GrammarImpl)ois.readObject();
            ois.close();
            
            // The grammar must be connected before use. Its only referenced grammar is itself.
            g.connect(new com.sun.msv.grammar.Grammar[]{g});    // connect to itself
            
            return g;
        } catch( Exception e ) {
            // Any failure here is reported as one JAXBException with the original as cause,
            // including missing files, I/O errors, class-cast and deserialization errors.
            throw new JAXBException( 
                Messages.format( Messages.UNABLE_TO_READ_BGM ), 
                e );
        }
    }
// META-ENDIF
    
// META-IF(V|M)
    /**
     * @see myXML.data_processing.impl.runtime.GrammarInfo#castToXMLSerializable(java.lang.Object)
     */
    public XMLSerializable castToXMLSerializable(Object o) {
        // A null argument fails instanceof and so returns null, the same result as an unsupported
        // type.
        if( o instanceof XMLSerializable ) {
             return (XMLSerializable)o;
        } else {
            return null;
        }
    }
// META-ENDIF
    
// META-IF(V)
    /**
     * @see myXML.data_processing.impl.runtime.GrammarInfo#castToValidatableObject(java.lang.Object)
     */
    public ValidatableObject castToValidatableObject(Object o) {
        // This has the same rule as castToXMLSerializable: a null or non-matching object gives
        // null, which callers treat as a missing object.
        if( o instanceof ValidatableObject ) {
             return (ValidatableObject)o;
        } else {
            return null;
        }
    }
// META-ENDIF
}
