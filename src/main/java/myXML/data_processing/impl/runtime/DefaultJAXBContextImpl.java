// JAXB 1.0 runtime template from com.sun.xml.bind:jaxb-xjc:2.2 (1.0/com/sun/tools/xjc/runtime), package renamed.
/*
 * Copyright 2004 Sun Microsystems, Inc. All rights reserved.
 * SUN PROPRIETARY/CONFIDENTIAL. Use is subject to license terms.
 */

/*
 * @(#)$Id: DefaultJAXBContextImpl.java,v 1.2 2004/11/10 21:26:17 kohsuke Exp $
 */
package myXML.data_processing.impl.runtime;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.Validator;

import com.sun.xml.bind.Messages;
import com.sun.xml.bind.DatatypeConverterImpl;

/**
 * This class provides the default implementation of JAXBContext.  It
 * also creates the GrammarInfoFacade that unifies all of the grammar
 * info from packages on the contextPath.
 *
 * @version $Revision: 1.2 $
 */
public class DefaultJAXBContextImpl extends JAXBContext {
    
    /**
     * This object keeps information about the grammar.
     * 
     * When more than one package are specified,
     * GrammarInfoFacade is used.
     */
    private GrammarInfo gi = null;

    /**
     * This is the constructor used by javax.xml.bind.FactoryFinder which
     * bootstraps the RI.  It causes the construction of a JAXBContext that
     * contains a GrammarInfoFacade which is the union of all the generated
     * JAXBContextImpl objects on the contextPath.
     */
    public DefaultJAXBContextImpl( String contextPath, ClassLoader classLoader ) 
        throws JAXBException {
            
        // The grammar info is built before anything else because a this() call must come first:
        // one GrammarInfo when contextPath names a single package, otherwise a facade over all of
        // them. Only after that succeeds is DatatypeConverterImpl.theInstance handed to the static
        // DatatypeConverter, so a failure while loading packages throws before the shared
        // converter is touched.
        this( GrammarInfoFacade.createGrammarInfoFacade( contextPath, classLoader ) );

        // initialize datatype converter with ours
        DatatypeConverter.setDatatypeConverter(DatatypeConverterImpl.theInstance);
    }
    
    /**
     * This constructor is used by the default no-arg constructor in the
     * generated JAXBContextImpl objects.  It is also used by the 
     * bootstrapping constructor in this class.
     */
    public DefaultJAXBContextImpl( GrammarInfo gi ) {
        // gi is assigned only here and never reassigned, and every other method of this class
        // reads it. getGrammar and newInstance dereference it without a null check.
        this.gi = gi;
    }
        
    /**
     * Returns exactly the object given to the constructor. This is either a package's own
     * GrammarInfo or a GrammarInfoFacade, depending on how many packages the context path named.
     */
    public GrammarInfo getGrammarInfo() { 
        return gi;
    }
    
    
    
// META-IF(W)
    /**
     * Once we load a grammar, we will cache the value here.
     */
    private com.sun.msv.grammar.Grammar grammar = null;
    
    /**
     * Loads a grammar object for the unmarshal-time validation.
     * 
     * <p>
     * getGrammar is normally very expensive, so it's worth
     * synchronizing to avoid unnecessary invocation.
     */
    public synchronized com.sun.msv.grammar.Grammar getGrammar() throws JAXBException {
        // The grammar is loaded at most once per successful call, and synchronized keeps two
        // threads from loading it at the same time. If gi.getGrammar throws, grammar stays null,
        // so the next call tries again; the same happens if it returns null.
        if( grammar==null )
            grammar = gi.getGrammar();
        return grammar;
    }
// META-ENDIF
    
    
    /**
     * Create a <CODE>Marshaller</CODE> object that can be used to convert a
     * java content-tree into XML data.
     *
     * @return a <CODE>Marshaller</CODE> object
     * @throws JAXBException if an error was encountered while creating the
     *                      <code>Marshaller</code> object
     */
    public Marshaller createMarshaller() throws JAXBException {
        // The branch depends only on the static MetaVariable.M flag. When the flag is false,
        // callers get an unchecked UnsupportedOperationException rather than the declared
        // JAXBException.
        if( MetaVariable.M ) { // META-IF(M)
            return new MarshallerImpl( this );
        } else { // META-ELSE
            throw new UnsupportedOperationException(
                "When generating this code, the compiler option was specified not to generate the marshaller");
        } // META-ENDIF
    }
       
    /**
     * Create an <CODE>Unmarshaller</CODE> object that can be used to convert XML
     * data into a java content-tree.
     *
     * @return an <CODE>Unmarshaller</CODE> object
     * @throws JAXBException if an error was encountered while creating the
     *                      <code>Unmarshaller</code> object
     */
    public Unmarshaller createUnmarshaller() throws JAXBException {
        // Unlike the marshaller and validator, the unmarshaller receives gi directly as well as
        // this context. The same flag-driven UnsupportedOperationException applies when
        // MetaVariable.U is false.
        if( MetaVariable.U ) { // META-IF(U)
            return new UnmarshallerImpl( this, gi );
        } else { // META-ELSE
            throw new UnsupportedOperationException(
                "When generating this code, the compiler option was specified not to generate the unmarshaller");
        } // META-ENDIF
    }    
        
    /**
     * Create a <CODE>Validator</CODE> object that can be used to validate a
     * java content-tree.
     *
     * @return an <CODE>Unmarshaller</CODE> object
     * @throws JAXBException if an error was encountered while creating the
     *                      <code>Validator</code> object
     */
    public Validator createValidator() throws JAXBException {
        // Same pattern, driven by MetaVariable.V. The returned ValidatorImpl is built on this
        // context.
        if( MetaVariable.V ) { // META-IF(V)
            return new ValidatorImpl( this );
        } else { // META-ELSE
            throw new UnsupportedOperationException(
                "When generating this code, the compiler option was specified not to generate the validator");
        } // META-ENDIF
    }
    

    
    /**
     * Create an instance of the specified Java content interface.  
     *
     * @param javaContentInterface the Class object 
     * @return an instance of the Java content interface
     * @exception JAXBException
     */
    public Object newInstance( Class javaContentInterface ) 
        throws JAXBException {

        // The null check sits outside the try, so a null argument gives the CI_NOT_NULL message
        // directly instead of a wrapped exception.
        if( javaContentInterface == null ) {
            throw new JAXBException( Messages.format( Messages.CI_NOT_NULL ) );
        }

        try {
            // With a facade, the first package in context-path order that knows the interface
            // supplies the implementation class.
            Class c = gi.getDefaultImplementation( javaContentInterface );
            // This JAXBException is thrown inside the try. It is therefore caught below and
            // wrapped in a second JAXBException, so the MISSING_INTERFACE message reaches the
            // caller as the linked exception.
            if(c==null)
                throw new JAXBException(
                    Messages.format( Messages.MISSING_INTERFACE, javaContentInterface ));
            
            // Class.newInstance needs an accessible no-arg constructor. Instantiation and access
            // failures fall into the catch below.
            return c.newInstance();
        } catch( Exception e ) {
            // Every checked or runtime exception from the lookup or the instantiation is wrapped
            // in a single JAXBException.
            throw new JAXBException( e );
        } 
    }
    
    /**
     * There are no required properties, so simply throw an exception.  Other
     * providers may have support for properties on Validator, but the RI doesn't
     */
    public void setProperty( String name, Object value )
        throws PropertyException {
        
        // No property name is accepted, including null. Every call throws.
        throw new PropertyException(name, value);
    }
    
    /**
     * There are no required properties, so simply throw an exception.  Other
     * providers may have support for properties on Validator, but the RI doesn't
     */
    public Object getProperty( String name )
        throws PropertyException {
            
        // Like setProperty, every name is rejected, so this method never returns a value.
        throw new PropertyException(name);
    }
    
    
}
