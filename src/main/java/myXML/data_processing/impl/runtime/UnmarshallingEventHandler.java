// JAXB 1.0 runtime template from com.sun.xml.bind:jaxb-xjc:2.2 (1.0/com/sun/tools/xjc/runtime), package renamed.
/*
 * Copyright 2004 Sun Microsystems, Inc. All rights reserved.
 * SUN PROPRIETARY/CONFIDENTIAL. Use is subject to license terms.
 */

/*
 * @(#)$Id: UnmarshallingEventHandler.java,v 1.1 2004/06/25 21:15:25 kohsuke Exp $
 */
package myXML.data_processing.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implemented by the generated code to unmarshall an object
 * from unmarshaller events.
 * 
 * <p>
 * AbstractUnmarshallingEventHandlerImpl throws a SAXException when a problem is encountered
 * and that problem is not reported. It is the responsibility of the caller
 * of this interface to report it to the client's ValidationEventHandler
 * and re-wrap it into UnmarshalException.
 * 
 * @author
 *     Kohsuke Kawaguchi (kohsuke.kawaguchi@sun.com)
 */
public interface UnmarshallingEventHandler {
    
    /**
     * Returns the content-tree object for which this unmarshaller
     * is working for.
     */
    Object owner();

    //
    // event handlers
    //
    void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException;
    /**
     * Closes the element opened by the matching enterElement; the handler that eats this event is
     * expected to call popAttributes, balancing the pushAttributes made on entry.
     */
    void leaveElement(String uri, String local, String qname ) throws SAXException;
    /**
     * Text inside an element reaches the handler only when that element's attributes were pushed
     * with collectText set to true.
     */
    void text(String s) throws SAXException;
    /**
     * Fired through consumeAttribute when a generated handler claims an attribute by its index
     * from getAttribute.
     */
    void enterAttribute(String uri, String local, String qname ) throws SAXException;
    void leaveAttribute(String uri, String local, String qname ) throws SAXException;
    /**
     * Called on the parent after popContentHandler removes a child handler; nextState is the
     * memento the parent gave to pushContentHandler, so the parent can resume in the right state.
     */
    void leaveChild(int nextState) throws SAXException;
}
