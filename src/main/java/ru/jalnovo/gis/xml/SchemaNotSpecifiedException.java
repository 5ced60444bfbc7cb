/*
 * A SAXParseException with no locator, which GMLFilterTest's handler recognises by its type to
 * supply a schema. A null message is replaced by a fixed default text.
 */
package ru.jalnovo.gis.xml;

import org.xml.sax.SAXParseException;

public class SchemaNotSpecifiedException extends SAXParseException {
    
    public SchemaNotSpecifiedException() {
        this(null);
    }
    
    public SchemaNotSpecifiedException(String message) {
        super(message, null);
    }
    
    public String getMessage() {
        String m = super.getMessage();
        
        if (m == null) {
            return "schema not specified";
        }
        else {
            return m;
        }
    }
}
