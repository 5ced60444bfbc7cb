package ru.jalnovo.gis.xml;

import java.io.PrintStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Вспомогательные утилиты для работы с SAX-парсерами
 */
public class SAXUtils {
    
    private SAXUtils() {}
    
    /**
     * Скопировать все аттрибуты
     * 
     * @param atts
     * @param attsToFill
     */
    public static final void copyAttributes(Attributes atts, AttributesImpl attsToFill) {
        // Attributes are appended. Entries already in attsToFill are kept, so the same name can
        // end up there twice.
        for (int i = 0; i < atts.getLength(); ++i) {
            attsToFill.addAttribute(
                    atts.getURI(i),
                    atts.getLocalName(i),
                    atts.getQName(i),
                    atts.getType(i),
                    atts.getValue(i));
        }
    }
    
    /**
     * Скопировать аттрибуты, игнорирущя заданные
     * 
     * @param atts
     * @param attsToFill
     * @param ignored
     */
    public static final void copyAttributes(Attributes atts, AttributesImpl attsToFill, String[] ignored) {
        // ignored must not be null when atts has attributes. It is matched exactly against
        // qualified names.
        for (int i = 0; i < atts.getLength(); ++i) {
            boolean can = true;
            
            String qname = atts.getQName(i);
            
            for (int j = 0; j < ignored.length; ++j) {
                if (ignored[j].equals(qname)) {
                    can = false;
                    break;
                }
            }
            
            if (can) {
                // The qualified name is also stored as the local name, so a copied gml:id is found
                // with getIndex(uri, "gml:id"), not with "id".
                attsToFill.addAttribute(
                        atts.getURI(i),
                        qname,
                        atts.getQName(i),
                        atts.getType(i),
                        atts.getValue(i));
            }
        }
    }
    
    /**
     * Установить значение атрибута
     * 
     * @param atts
     * @param localName
     * @param value
     */
    public static final void setAttribute(AttributesImpl atts, String namespaceUri, String localName, String value) {
        // An existing attribute keeps its type and qualified name and only its value changes. A
        // new one is added with type CDATA and a null qualified name.
        int i = atts.getIndex(namespaceUri, localName);
        
        if (i != -1) {
            atts.setValue(i, value);
        }
        else {
            atts.addAttribute(namespaceUri, localName, null, "CDATA", value); //$$ Добавить correct qname
        }
    }
    
    /**
     *  Return string describing this parser error: the message, the system id
     *  and, if known, the line and column numbers.
     */
    public static final String toString(SAXParseException e) {
        StringBuffer s = new StringBuffer(e.getMessage());
        s.append(" at ");
        s.append(e.getSystemId());
        int l = e.getLineNumber();
        int c = e.getColumnNumber();
        if (l != -1)
            s.append(", line ").append(l);
        if (c != -1)
            s.append(", column ").append(c);
        return s.toString();
    }

    /**
     * Creates and returns namespace-aware non-validating SAX2 XMLReader.
     * 
     * @return Namespace-aware non-validating SAX2 XMLReader.
     * 
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static final XMLReader createXMLReader() throws ParserConfigurationException, SAXException {
        // Namespace-aware, not validating.
        return createXMLReader(true, false);
    }
    
    /**
     * Creates and returns SAX2 XMLReader with given parser options.
     * 
     * @param namespaceAware 
     * @param validating
     * @return SAX2 XMLReader with given parser options.
     * 
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static final XMLReader createXMLReader(boolean namespaceAware, boolean validating) throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        factory.setValidating(validating);
        // external entities are not resolved
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser saxParser = factory.newSAXParser();
        // Each call builds a new factory and parser, so readers are never shared between calls.
        return saxParser.getXMLReader();
    }
    
    /**
     * Creates and returns default error handler.
     * 
     * @param out
     * @return org.xml.sax.ErrorHandler
     */
    public static final ErrorHandler createErrorHandler(final PrintStream out) {
        // The handler only prints and never throws, so warnings and recoverable errors do not stop
        // parsing.
        return new org.xml.sax.ErrorHandler() {
            public void    warning(SAXParseException e) throws SAXException {
                out.println("Warning: " + SAXUtils.toString(e));
            }
            
            public void    error(SAXParseException e) throws SAXException {
                out.println("Error: " + SAXUtils.toString(e));
            }
            
            public void    fatalError(SAXParseException e) throws SAXException {
                out.println("Fatal Error: " + SAXUtils.toString(e));
            }
        };
    }
}
