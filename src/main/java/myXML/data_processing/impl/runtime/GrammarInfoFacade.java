// JAXB 1.0 runtime template from com.sun.xml.bind:jaxb-xjc:2.2 (1.0/com/sun/tools/xjc/runtime), package renamed.
/*
 * Copyright 2004 Sun Microsystems, Inc. All rights reserved.
 * SUN PROPRIETARY/CONFIDENTIAL. Use is subject to license terms.
 */

/*
 * @(#)$Id: GrammarInfoFacade.java,v 1.1 2004/06/25 21:15:22 kohsuke Exp $
 */
package myXML.data_processing.impl.runtime;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import com.sun.xml.bind.GrammarImpl;
import com.sun.xml.bind.Messages;
import com.sun.xml.bind.ProxyGroup;

/**
 * This class is a facade to a collection of GrammarInfo objects.  It
 * dispatches rootElement requests to the underlying GrammarInfo objects.
 *
 * @version $Revision: 1.1 $
 */
class GrammarInfoFacade implements GrammarInfo {

    /**
     * Order matters: every lookup scans from index 0 and returns the first hit, so packages listed
     * earlier in the context path take precedence. The field holds the caller's array itself, not
     * a copy.
     */
    private GrammarInfo[] grammarInfos = null;
    
    
    
    /**
     * The collision check runs during construction, so a facade whose packages claim the same root
     * element is never returned. The check relies on grammarInfos having been assigned on the line
     * before.
     */
    public GrammarInfoFacade( GrammarInfo[] items ) throws JAXBException {
        // TODO: is a shallow copy acceptable?
        grammarInfos = items;

// META-IF(U)
        detectRootElementCollisions( getProbePoints() );
// META-ENDIF
    }

// META-IF(U)
    /*
     * Gets a generated implementation class for the specified root element.
     * This method is used to determine the first object to be unmarshalled.
     */
    public UnmarshallingEventHandler createUnmarshaller(String namespaceUri, String localName, UnmarshallingContext context) {
        // find the root element among the GrammarInfos
        for( int i = 0; i < grammarInfos.length; i++ ) {
            // The first member returning a handler wins. The method returns null only when no
            // member knows the element.
            UnmarshallingEventHandler ueh = grammarInfos[i].createUnmarshaller( namespaceUri, localName, context );
            if( ueh != null ) {
                return ueh;
            }
        }
        
        // the element was not located in any of the grammar infos...
        return null;
    }

    public Class getRootElement(String namespaceUri, String localName) {
        // find the root element among the GrammarInfos
        for( int i = 0; i < grammarInfos.length; i++ ) {
            // Resolves in the same first-match order as createUnmarshaller. It returns null when
            // no member knows the element.
            Class c = grammarInfos[i].getRootElement( namespaceUri, localName );
            if( c != null ) {
                return c;
            }
        }
        
        // the element was not located in any of the grammar infos...
        return null;
    }

    /**
     * Returns true as soon as any member recognizes the pair. With an empty array it returns
     * false.
     */
    public boolean recognize( String nsUri, String localName ) {
        for( int i = 0; i < grammarInfos.length; i++ )
            if( grammarInfos[i].recognize(nsUri, localName) )
                return true;
        return false;
    }
    
    /*
     * Return the probe points for this GrammarInfo, which are used to detect 
     * {namespaceURI,localName} collisions across the GrammarInfo's on the
     * schemaPath.  This is a slightly more complex implementation than a simple
     * hashmap, but it is more flexible in supporting additional schema langs.
     */
    public String[] getProbePoints() {
        // The member probe arrays are concatenated in grammarInfos order, and duplicates are kept.
        ArrayList probePointList = new ArrayList();
        
        for( int i = 0; i < grammarInfos.length; i++ ) {
            String[] points = grammarInfos[i].getProbePoints();
            // Each member array is expected to hold pairs [uri, localName, ...], which the
            // collision check walks two at a time.
            for( int j = 0; j < points.length; j++ ) {
                probePointList.add( points[j] );
            }
        }

        // TODO: cache this array, but this method should only be called
        // once per JAXBContext creation, so it may not be worth it.
        return (String[])probePointList.toArray( new String[ probePointList.size() ] );        
    }
    
    
    /**
     * Iterate through the probe points looking for root element collisions.
     * If a duplicate is detected, then multiple root element componenets
     * exist with the same uri:localname
     */
    private void detectRootElementCollisions( String[] points ) 
    throws JAXBException {
        
        // the array of probe points contain uri:localname pairs
        for( int i = 0; i < points.length; i += 2 ) {
            // iterate over GrammarInfos - if more than one GI returns
            // a class from getRootElement, then there is a collision
            boolean elementFound = false;
            // For each pair, this counts how many members recognize it and throws on the second.
            // Example: if members 2 and 0 both recognize ("urn:x", "root"), j=2 sets elementFound
            // and j=0 throws COLLISION_DETECTED. This requires points to have even length.
            for( int j = grammarInfos.length-1; j >= 0; j -- ) {
                if( grammarInfos[j].recognize( points[i], points[i+1] ) ) {
                    if( elementFound == false ) {
                        elementFound = true;
                    } else {
                        throw new JAXBException( 
                                Messages.format( Messages.COLLISION_DETECTED,
                                        points[i], points[i+1] ) );
                    }
                }
            }
        }
    }
// META-ENDIF
       
    /*
     * This static method is used to setup the GrammarInfoFacade.  It 
     * is invoked by the DefaultJAXBContextImpl constructor
     */
    static GrammarInfo createGrammarInfoFacade( String contextPath, 
                                                ClassLoader classLoader ) 
        throws JAXBException {
            
        // The first non-null version read becomes the reference for all later packages. If a
        // package yields null while version is still null, the next package sets the reference
        // instead.
        String version=null;
        
        // array of GrammarInfo objs
        ArrayList gis = new ArrayList();

        // Both ':' and ';' separate package names, and StringTokenizer skips empty tokens, so
        // "a.b;;c.d" gives two packages. An empty contextPath yields no packages at all.
        StringTokenizer st = new StringTokenizer( contextPath, ":;" );

        // instantiate all of the specified JAXBContextImpls
        while( st.hasMoreTokens() ) {
            // Each token is taken as a Java package name, and its ObjectFactory class is looked up
            // under it.
            String targetPackage = st.nextToken();
            // Every listed package must contain a class named ObjectFactory that extends
            // JAXBContext. Otherwise the cast below fails and is wrapped by the generic catch.
            String objectFactoryName = targetPackage + ".ObjectFactory";
            
            try {
                // forName with initialize=true runs the factory's static initializers before its
                // static grammarInfo field is read. Once a reference version exists, a package
                // whose version differs, or cannot be read and so comes back null, raises
                // INCOMPATIBLE_VERSION.
                JAXBContext c = (JAXBContext)Class.forName(
                        objectFactoryName, true, classLoader ).newInstance();
                
                // check version
                if( version==null )  version = getVersion(c);
                else
                if( !version.equals(getVersion(c)) )
                    throw new JAXBException( Messages.format(
                        Messages.INCOMPATIBLE_VERSION, new Object[]{
                            version,
                            c.getClass().getName(),
                            getVersion(c) } ) );
               
                // use reflection to get GrammarInfo
                Object grammarInfo = c.getClass().getField("grammarInfo").get(null);
               
                // wrap the grammarInfo into a proxy if necessary
                grammarInfo = ProxyGroup.blindWrap(
                    grammarInfo, GrammarInfo.class,
                    new Class[]{
                        GrammarInfo.class,
                    // META-IF(U)
                        UnmarshallingContext.class,
                        UnmarshallingEventHandler.class,
                    // META-ENDIF
                    // META-IF(V|M)
                        XMLSerializer.class,
                        XMLSerializable.class,
                        NamespaceContext2.class,
                    // META-ENDIF
                    // META-IF(V)
                        ValidatableObject.class
                    // META-ENDIF
                    } );
                
                // Entries are added in context-path order, and that order decides precedence in
                // every facade lookup.
                gis.add( grammarInfo );
            } catch( ClassNotFoundException e ) {
                // A missing ObjectFactory becomes NoClassDefFoundError, which is an Error, so it
                // escapes the Exception handler and is not a JAXBException.
                throw new NoClassDefFoundError(e.getMessage());
            } catch( Exception e ) {
                // This also catches the INCOMPATIBLE_VERSION JAXBException thrown above, so that
                // message arrives wrapped inside another JAXBException, along with reflection and
                // cast failures.
                throw new JAXBException(e);
            }
        }

        // A single package is returned unwrapped, which skips the collision check. Two or more
        // packages get a facade, and zero packages get a facade over an empty array whose lookups
        // all return null.
        if( gis.size()==1 )
            // if there's only one path, no need to use a facade.
            return (GrammarInfo)gis.get(0);
        
        // The constructor can throw JAXBException here when two packages recognize the same root
        // element.
        return new GrammarInfoFacade( 
            (GrammarInfo[])(gis.toArray( new GrammarInfo[ gis.size() ] ) ) );
    }
    
    /**
     * Obtains a version number of the JAXB RI that has generated
     * the specified context, or null if it fails (for example
     * because it's not generated by JAXB RI.)
     * 
     * @param c
     *         an instance of a generated ObjectFactory class.
     *         This will return the version number written into
     *         the corresponding JAXBVersion class.
     */
    private static String getVersion(JAXBContext c) throws JAXBException {
        // Two reflective hops: the factory's static "version" field must hold a Class, and that
        // class's static "version" field must hold a String.
        try {
            Class jaxbBersionClass = (Class)c.getClass().getField("version").get(null);
            return (String)jaxbBersionClass.getField("version").get(null);
        } catch( Throwable t ) {
            // Any Throwable, such as a missing field or a failed cast, turns into null instead of
            // propagating.
            return null;
        }
    }

    /**
     * Uses the same first-match order as the other lookups. It returns null when no package knows
     * the interface.
     */
    public Class getDefaultImplementation( Class javaContentInterface ) {
        for( int i=0; i<grammarInfos.length; i++ ) {
            Class c = grammarInfos[i].getDefaultImplementation( javaContentInterface );
            if(c!=null)     return c;
        }
        return null;
    }

// META-IF(W)
    private com.sun.msv.grammar.Grammar bgm = null;
    
    /**
     * The combined grammar is cached in bgm. Every grammar is loaded before any is connected, so
     * each GrammarImpl can be linked to the full array; only then are they folded together with
     * union. With no members bgm stays null, and the loading repeats on every call.
     */
    public com.sun.msv.grammar.Grammar getGrammar() throws JAXBException {
        if(bgm==null) {
            com.sun.msv.grammar.Grammar[] grammars = new com.sun.msv.grammar.Grammar[grammarInfos.length];
            
            // load al the grammars individually
            for( int i=0; i<grammarInfos.length; i++ )
                grammars[i] = grammarInfos[i].getGrammar();
            
            // connect them to each other
            for( int i=0; i<grammarInfos.length; i++ )
                if( grammars[i] instanceof GrammarImpl )
                    ((GrammarImpl)grammars[i]).connect(grammars);
            
            // take union of them
            for( int i=0; i<grammarInfos.length; i++ ) {
                // The fold is left-associative: for grammars g0, g1 and g2 the result is
                // union(union(g0, g1), g2). A single grammar is returned as is.
                com.sun.msv.grammar.Grammar n = grammars[i];
                if( bgm == null )   bgm = n;
                else                bgm = union( bgm, n );
            }
        }
        return bgm;
    }


    /**
     * Computes the union of two grammars.
     */
    private com.sun.msv.grammar.Grammar union( com.sun.msv.grammar.Grammar g1, com.sun.msv.grammar.Grammar g2 ) {
        // either g1.getPool() or g2.getPool() is OK.
        // this is just a metter of performance problem.
        final com.sun.msv.grammar.ExpressionPool pool = g1.getPool();
        // The choice is built in g1's pool. In the fold, g1 is the running result, so every step
        // keeps using the first grammar's pool.
        final com.sun.msv.grammar.Expression top = pool.createChoice(g1.getTopLevel(),g2.getTopLevel());
        
        // The anonymous grammar only returns the captured pool and top-level choice. It keeps no
        // reference to g1 or g2.
        return new com.sun.msv.grammar.Grammar() {
            public com.sun.msv.grammar.ExpressionPool getPool() {
                return pool;
            }
            public com.sun.msv.grammar.Expression getTopLevel() {
                return top;
            }
        };
    }
// META-ENDIF    

    
// META-IF(V|M)
    /**
     * @see myXML.data_processing.impl.runtime.GrammarInfo#castToXMLSerializable(java.lang.Object)
     */
    public XMLSerializable castToXMLSerializable(Object o) {
        // Asks each member in order and returns the first non-null result. It returns null when no
        // member accepts the object.
        XMLSerializable result = null;
        for( int i = 0; i < grammarInfos.length; i++ ) {
            result = grammarInfos[i].castToXMLSerializable( o );
            if( result != null ) {
                return result;
            }
        }
        // TODO: this is an error - we should blind wrap the object instead.
        return null;
    }
// META-ENDIF

// META-IF(V)
    /**
     * @see myXML.data_processing.impl.runtime.GrammarInfo#castToValidatableObject(java.lang.Object)
     */
    public ValidatableObject castToValidatableObject(Object o) {
        // Same first-match search as castToXMLSerializable. It returns null if no member can cast
        // the object.
        ValidatableObject result = null;
        for( int i = 0; i < grammarInfos.length; i++ ) {
            result = grammarInfos[i].castToValidatableObject( o );
            if( result != null ) {
                return result;
            }
        }
        // TODO: this is an error - we should blind wrap the object instead.
        return null;
    }
// META-ENDIF
}
