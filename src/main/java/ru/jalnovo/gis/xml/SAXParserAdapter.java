package ru.jalnovo.gis.xml;

import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.ParserAdapter;
import org.xml.sax.helpers.ParserFactory;

/**
 * Класс, замещающий ParserAdapter из SAX для того, чтобы конструктор мог
 * выбрасывать SAXException при ошибке парсера.
 */
public class SAXParserAdapter extends ParserAdapter {
    
    // <editor-fold defaultstate="collapsed" desc="Static attributes">
    static String PARSER = "com.sun.xml.parser.Parser";
    
    static {
        String s;
        
        // The SAX1 parser class named by the system property replaces the default. It is read
        // once, when the class loads.
        if ((s = System.getProperty("org.xml.sax.parser")) != null) {
            PARSER = s;
        }
    }
    // </editor-fold>
    

    /**
     * Создает парсер SAX.
     *
     * @throws SAXException if the &quot;parser&quot; property is not found
     *                      or is not a SAX-conformant parser.
     */
    public SAXParserAdapter() throws SAXException {
        // The no-argument constructor lets the class be created by name, as the default driver in
        // SAXBuilderFactory.
        this(PARSER);
    }
    
    /**
     * Создает парсер SAX.
     *
     * @param parser - имя класс парсера SAX
     *
     * @throws SAXException if the class does not exists or is not a
     *                      SAX-conformant parser.
     */
    public SAXParserAdapter(String parser) throws SAXException {
        // The SAX1 parser is built before the superclass constructor runs, so a failure to load it
        // comes out of this constructor as a SAXException.
        super(createParser(parser));
    }

    /**
     * Создает парсер SAX
     */
    static Parser createParser(String parser) throws SAXException {
        try {
            // Class loading, instantiation and cast failures all become a SAXException that
            // carries only the message text.
            Parser p = ParserFactory.makeParser(parser);

            return p;
        }
        catch (Exception e) {
            // The default SAX1 parser is not in current JDKs: unless a parser was chosen, the
            // JDK's own parser is used.
            if (System.getProperty("org.xml.sax.parser") == null) {
                try {
                    return javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser().getParser();
                }
                catch (Exception e2) {
                }
            }
            throw new SAXException(e.toString());
        }
    }
}
