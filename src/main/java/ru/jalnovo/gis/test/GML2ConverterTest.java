/*
 * Command-line check that loads the schema named by the first argument with GML2Converter, prints
 * parser diagnostics to standard output, and prints the argument beside the value loadSchema
 * returns.
 */
package ru.jalnovo.gis.test;

import ru.jalnovo.gis.gml.GML2Converter;
import ru.jalnovo.gis.xml.SAXUtils;

public class GML2ConverterTest {
    
    public static void main(String[] args) {
        // Without an argument there is no schema to load, so the usage text is printed and the
        // process exits with status 1.
        if (args.length == 0) {
            System.out.println("Usage: java ru.jalnovo.gis.gml.GML2Converter schema");
            System.exit(1);
        }
        
        try {
            GML2Converter converter = new GML2Converter();
            // The handler is set before loadSchema so diagnostics raised while loading are
            // printed.
            converter.setErrorHandler(SAXUtils.createErrorHandler(System.out));
            System.out.print("Convert GML 2.0 to GML 2.1: ");
            System.out.println(args[0] + " -> " + converter.loadSchema(args[0]));
        }
        catch (Exception x) {
            // Any failure prints its message and stack trace, and main then returns normally.
            System.out.println("Error: " + x.getMessage());
            x.printStackTrace();
        }
    }
}
