// JAXB 1.0 runtime template from com.sun.xml.bind:jaxb-xjc:2.2 (1.0/com/sun/tools/xjc/runtime), package renamed.
/*
 * Copyright 2004 Sun Microsystems, Inc. All rights reserved.
 * SUN PROPRIETARY/CONFIDENTIAL. Use is subject to license terms.
 */

/*
 * @(#)$Id: Discarder.java,v 1.1 2004/06/25 21:15:21 kohsuke Exp $
 */
package myXML.data_processing.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * UnmarshallingEventHandler implementation that discards the whole sub-tree.
 * 
 * @author
 *     Kohsuke Kawaguchi (kohsuke.kawaguchi@sun.com)
 */
class Discarder implements UnmarshallingEventHandler {
    
    /**
     * The context is used only to pop this handler once the discarded subtree has closed.
     */
    private final UnmarshallingContext context;

    // nest level of elements.
    private int depth = 0;
    
    
    public Discarder(UnmarshallingContext _ctxt) {
        this.context = _ctxt;
    }

    public void enterAttribute(String uri, String local, String qname) throws SAXException {
    }

    public void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException {
        // depth starts at 0 and counts the elements currently open inside the discarded subtree.
        depth++;
    }

    public void leaveAttribute(String uri, String local, String qname) throws SAXException {
    }

    public void leaveElement(String uri, String local, String qname) throws SAXException {
        // For <a><b/></a>, depth goes 1, 2, 1, 0, so the handler removes itself only when the
        // outermost element closes. Text and attributes inside the subtree are ignored.
        depth--;
        if(depth==0)
            context.popContentHandler();
    }

    public Object owner() {
        // A null owner means no content object stands behind the discarded subtree.
        return null;
    }

    public void text(String s) throws SAXException {
    }

    public void leaveChild(int nextState) throws SAXException {
    }

}
