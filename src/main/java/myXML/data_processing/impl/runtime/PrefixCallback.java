// JAXB 1.0 runtime template from com.sun.xml.bind:jaxb-xjc:2.2 (1.0/com/sun/tools/xjc/runtime), package renamed.
/*
 * Copyright 2004 Sun Microsystems, Inc. All rights reserved.
 * SUN PROPRIETARY/CONFIDENTIAL. Use is subject to license terms.
 */

package myXML.data_processing.impl.runtime;

/**
 * Receives each (prefix, URI) pair from NamespaceContextImpl.iterateDeclaredPrefixes;
 * SAXMarshaller keeps one instance for start-mapping events and one for end-mapping events.
 */
public interface PrefixCallback
{
    void onPrefixMapping( String prefix, String uri ) throws org.xml.sax.SAXException;
}
