// JAXB 1.0 runtime template from com.sun.xml.bind:jaxb-xjc:2.2 (1.0/com/sun/tools/xjc/runtime), package renamed.
/*
 * Copyright 2004 Sun Microsystems, Inc. All rights reserved.
 * SUN PROPRIETARY/CONFIDENTIAL. Use is subject to license terms.
 */

/*
 * @(#)$Id: ValidatingUnmarshaller.java,v 1.1 2004/06/25 21:15:25 kohsuke Exp $
 */
package myXML.data_processing.impl.runtime;

import javax.xml.bind.JAXBException;
import javax.xml.bind.ValidationEvent;

import org.iso_relax.verifier.impl.ForkContentHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.Verifier;
import com.sun.msv.verifier.VerifierFilter;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.validator.Locator;

/**
 * Filter implementation of SAXUnmarshallerHandler.
 * 
 * <p>
 * This component internally uses a VerifierFilter to validate
 * SAX events that goes through this component.
 * Discovered error information is just passed down to the next component.
 * 
 * <p>
 * This will enable the implementation to validate all sources of SAX events
 * in the RI - XMLReader, DOMScanner
 *
 * SAX events will go the VerifierFilter and then to the SAXUnmarshaller...
 *
 */
public class ValidatingUnmarshaller extends ForkContentHandler
    implements SAXUnmarshallerHandler {
    
    /**
     * Creates a new instance of ValidatingUnmarshaller.
     */
    public static ValidatingUnmarshaller create( Grammar grammar, 
                            SAXUnmarshallerHandler _core,
                            Locator locator ) {
        
        // create a VerifierFilter and configure it
        // so that error messages will be sent to the core,
        Verifier v = new Verifier( 
            new REDocumentDeclaration(grammar),
            new ErrorHandlerAdaptor(_core,locator) );
        v.setPanicMode( true );

        // The VerifierFilter is one branch of the fork and the core is the other, so the verifier
        // sees every SAX event only to detect errors while the core does the unmarshalling;
        // validation errors reach the core through the ErrorHandlerAdaptor given to the Verifier.
        return new ValidatingUnmarshaller(
            new VerifierFilter( v ), _core );
    }
    
    /**
     * Private, so instances only come from create, which wires the verifier's error handler to the
     * same core that receives the forked events.
     */
    private ValidatingUnmarshaller( VerifierFilter filter,
                            SAXUnmarshallerHandler _core ) {
        
        super( filter, _core );
        // A separate reference to the core is kept because getResult and handleEvent go to it
        // directly, not through the forking superclass.
        this.core = _core;
    }
    
    // delegate to the next component
    public Object getResult() throws JAXBException, IllegalStateException { 
        // The result is whatever the core built; this layer adds nothing to it.
        return core.getResult();
    }

    /**
     * Passes events straight to the core, which decides whether unmarshalling may recover.
     */
    public void handleEvent(ValidationEvent event, boolean canRecover ) throws SAXException {
        // SAXUnmarshallerHandler already checks for RuntimeExceptions, so 
        // there is no need to wrap this call in a try/catch
        core.handleEvent(event,canRecover);
    }
    
    private final SAXUnmarshallerHandler core;
    
    
    /**
     * Reused buffer for the filtered attributes; it is cleared at the start of every startElement,
     * so neither branch may keep a reference to it past that call, and one instance must not be
     * driven by two parsers at once.
     */
    private final AttributesImpl xsiLessAtts = new AttributesImpl();
    
    /**
     * Only xsi:schemaLocation and xsi:noNamespaceSchemaLocation are dropped; every other
     * attribute, including xsi:nil, is copied with its qualified name, type and value in the
     * original order.
     */
    public void startElement( String nsUri, String local, String qname, Attributes atts ) throws SAXException {
        // create an attributes set for MSV that doesn't contains xsi:schemaLocation
        xsiLessAtts.clear();
        int len = atts.getLength();
        for( int i=0; i<len; i++ ) {
            String aUri = atts.getURI(i);
            String aLocal = atts.getLocalName(i);
            // Example: for the attributes xsi:schemaLocation and id, only id is added, so both the
            // verifier and the core receive a one-attribute set.
            if(aUri.equals("http://www.w3.org/2001/XMLSchema-instance")
            && (aLocal.equals("schemaLocation") ||
                aLocal.equals("noNamespaceSchemaLocation") //||
                /*aLocal.equals("type")*/))
                continue;
                
            // we do handle xsi:nil.
            xsiLessAtts.addAttribute( aUri, aLocal,
                atts.getQName(i), atts.getType(i), atts.getValue(i) );
        }
        
        // Because the filtered set is forwarded through the superclass, the core sees the same
        // stripped attributes as the verifier, not the original ones.
        super.startElement(nsUri,local,qname,xsiLessAtts);
    }
}







