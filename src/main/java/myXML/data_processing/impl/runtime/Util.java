// JAXB 1.0 runtime template from com.sun.xml.bind:jaxb-xjc:2.2 (1.0/com/sun/tools/xjc/runtime), package renamed.
/*
 * Copyright 2004 Sun Microsystems, Inc. All rights reserved.
 * SUN PROPRIETARY/CONFIDENTIAL. Use is subject to license terms.
 */
package myXML.data_processing.impl.runtime;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.PrintConversionEventImpl;
import javax.xml.bind.helpers.ValidationEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.SAXException;

import com.sun.xml.bind.Messages;
import com.sun.xml.bind.serializer.AbortSerializationException;
import com.sun.xml.bind.util.ValidationEventLocatorExImpl;

/**
 * 
 * @author
 *     Kohsuke Kawaguchi (kohsuke.kawaguchi@sun.com)
 */
public class Util {
// META-IF(M|V)
    /**
     * Reports a print conversion error while marshalling.
     */
    public static void handlePrintConversionException(
        Object caller, Exception e, XMLSerializer serializer ) throws SAXException {
        
        // SAXExceptions are rethrown untouched rather than reported, so an abort already raised by
        // the marshaller keeps propagating instead of turning into a conversion event.
        if( e instanceof SAXException )
            // assume this exception is not from application.
            // (e.g., when a marshaller aborts the processing, this exception
            //        will be thrown) 
            throw (SAXException)e;
        
        // An exception built without a message returns null from getMessage, so toString is used
        // instead; for example, a bare NullPointerException yields its class name as the message.
        String message = e.getMessage();
        if(message==null) {
            message = e.toString();
        }
        
        // The event always has ERROR severity, its locator points at the caller object rather than
        // a document position, and the original exception is kept as the linked exception.
        ValidationEvent ve = new PrintConversionEventImpl(
            ValidationEvent.ERROR, message,
            new ValidationEventLocatorImpl(caller), e );
        // What happens next depends on the serializer's reportError; for non-SAX exceptions this
        // method adds no throw of its own.
        serializer.reportError(ve);
    }
    
    /**
     * Reports that the type of an object in a property is unexpected.  
     */
    public static void handleTypeMismatchError( XMLSerializer serializer,
            Object parentObject, String fieldName, Object childObject ) throws AbortSerializationException {
        
         // The message names the parent's type, the field and the child's type, each obtained
         // through getUserFriendlyTypeName; the locator records the parent object and field name
         // instead of a source position.
         ValidationEvent ve = new ValidationEventImpl(
            ValidationEvent.ERROR, // maybe it should be a fatal error.
            Messages.format(Messages.ERR_TYPE_MISMATCH,
                getUserFriendlyTypeName(parentObject),
                fieldName,
                getUserFriendlyTypeName(childObject) ),
            new ValidationEventLocatorExImpl(parentObject,fieldName) );
         
        serializer.reportError(ve);
    }
    
    /**
     * For a ValidatableObject the name comes from its getPrimaryInterface; any other object falls
     * back to its runtime class name.
     */
    private static String getUserFriendlyTypeName( Object o ) {
// META-IF(V)
        if( o instanceof ValidatableObject )
            return ((ValidatableObject)o).getPrimaryInterface().getName();
        else
// META-ENDIF
            return o.getClass().getName();
    }
// META-ENDIF
}
