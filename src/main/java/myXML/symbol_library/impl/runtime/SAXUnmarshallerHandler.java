package myXML.symbol_library.impl.runtime;

import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.ValidationEvent;

import org.xml.sax.SAXException;

/**
 * gives the abstraction for SAX-based validators.
 */
public interface SAXUnmarshallerHandler extends UnmarshallerHandler {
    /**
     * 
     * @exception com.sun.xml.bind.unmarshaller.AbortException
     *      if this event aborts entire unmarshalling.
     * @exception IllegalArgumentException
     *      If this method is called before the startDocument is fired.
     */
    void handleEvent( ValidationEvent event, boolean canRecover )
        throws SAXException;
}
