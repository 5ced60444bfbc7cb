/*
 * Command-line check that runs a document through GMLFilter and writes the filtered SAX stream
 * with SAX2Writer to a file named after the input. The filter's parent is a namespace-aware,
 * non-validating reader. An anonymous error handler prints the diagnostics. When the filter
 * reports SchemaNotSpecifiedException, the handler passes the schema from the second argument, if
 * one was given, to setSchema on the same filter, so the schema is set while the parse is running.
 */
package ru.jalnovo.gis.test;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import ru.jalnovo.gis.gml.GMLFilter;
import ru.jalnovo.gis.xml.SAX2Writer;
import ru.jalnovo.gis.xml.SAXUtils;
import ru.jalnovo.gis.xml.SchemaNotSpecifiedException;

public class GMLFilterTest {
    
    public static void main(String[] args) {        
        if (args.length == 0) {
            System.out.println("Usage: java ru.jalnovo.gis.gml.GMLFilterTest document [schema]");
            System.exit(1);
        }
        
        // Declared final so the anonymous error handler can call setSchema on it.
        final GMLFilter reader = new GMLFilter();
        try {        
            // For the input map.xml the output is map.xml1.
            final String outFile = args[0] + "1";
            
            reader.setParent(SAXUtils.createXMLReader());
            // SAX2Writer opens the output file here, before parsing starts. Its buffered text
            // reaches the file when endDocument closes the writer.
            reader.setContentHandler(new SAX2Writer(outFile));
            reader.setErrorHandler(new ErrorHandler() {
                public void    warning(SAXParseException e) throws SAXException {
                    System.err.println("Warning: " + e.getMessage());
                }
                public void    error(SAXParseException e) throws SAXException {
                    // A missing schema arrives through error rather than as a thrown exception,
                    // and this handler never rethrows.
                    if (e instanceof SchemaNotSpecifiedException) {
                        if (args.length > 1) {
                            try {
                                reader.setSchema(new InputSource(args[1]));
                            }
                            catch (Exception x) {
                                System.err.println("Error: " + x);
                            }
                        }
                        else {
                            System.out.println("Schema not specified");
                        }
                    }
                    else {
                        System.err.println("Error: " + e.getMessage() + ", line " + e.getLineNumber() + (e.getColumnNumber() != -1 ? ", column " + e.getColumnNumber() : ""));
                    }
                }
                public void    fatalError(SAXParseException e) throws SAXException {
                    System.err.println("Fatal Error: " + e.getMessage());
                }
            });
            
            System.out.println("Convert GML 2.x to GML 1.0: " + args[0] + " -> " + outFile);
            
            reader.parse(args[0]);
        }
        catch (Exception x) {
            // Only the message is printed here, with no stack trace.
            System.out.println("Error: " + x.getMessage());
        }
    }
}
