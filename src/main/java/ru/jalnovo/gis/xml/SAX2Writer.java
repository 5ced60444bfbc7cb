package ru.jalnovo.gis.xml;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Позволяет записывать в Writer SAX2-потоки. Если Writer не задавался
 * в конструкторе, то он создается автоматически и буфферизируется.
 */
public class SAX2Writer extends DefaultHandler {
    
    // <editor-fold defaultstate="collapsed" desc="Private attributes">
    private Writer writer;
    private boolean elementStarted;
    // </editor-fold>
    

    /**
     * Конструктор по умолчанию запрещен для использования.
     */
    private SAX2Writer() {}
    
    /**
     * Создает писатель, позволяющий записоывать SAX2-поток в файл.
     * 
     * @param filename имя файла
     * 
     * @throws IOException
     * @throws UnsupportedEncodingException
     */
    public SAX2Writer(String filename) throws IOException, UnsupportedEncodingException {
        // Written in UTF-8, the encoding that GML2Converter declares and readers assume. Output is
        // buffered and reaches the file only when endDocument closes the writer.
        this(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8")));
    }
    
    /**
     * Создает писатель, позволяющий записоывать SAX2-поток в объект,
     * поддерживающий интерфейс {@link java.io.Writer}.
     * 
     * @param writer целевой объект записи
     */
    public SAX2Writer(Writer writer) {
        this.writer = writer;
    }
    
    /**
     * Переопределяет метод {@link org.xml.sax.helpers.DefaultHandler#startDocument}
     * . Действий по этому событию не выполняется.
     */
    public void startDocument() throws SAXException {
        // Ничего не делаем
    }
    
    /**
     * Переопределяет метод {@link org.xml.sax.helpers.DefaultHandler#endDocument}
     * . Закрывает целевой объект записи.
     */
    public void endDocument() throws SAXException {
        // Nothing is written at startDocument, so the output has no XML declaration. Closing here
        // flushes the buffer. If parsing stops before endDocument, buffered output is not written.
        try {
            writer.close();
        }
        catch (IOException x) {
            // Only the exception text is kept, not the IOException itself.
            throw new SAXException(x.toString());
        }
    }
    
    /**
     * Переопределяет метод {@link org.xml.sax.helpers.DefaultHandler#notationDecl}
     * .
     */
    public void notationDecl(java.lang.String name, java.lang.String publicId,
            java.lang.String systemId) throws SAXException {
        // DefaultHandler does nothing here, so notation declarations do not appear in the output.
        super.notationDecl(name, publicId, systemId);
    }
    
    /**
     * Переопределяет метод {@link org.xml.sax.helpers.DefaultHandler#startElement}
     * . По этому событию записывается открывающий тег элемента с его
     * атрибутами.
     * 
     * В документе данные о пространствах имен <strong>игнорируются </strong>.
     */
    public void startElement(String nsURI, String localName, String name,
            Attributes atts) throws SAXException {
        
        elementStarted = true;
        try {
            writer.write('<');
            // The qualified name is written as is; the namespace URI and local name are not used.
            writer.write(name);
            
            if (atts != null) {
                for (int i = 0; i < atts.getLength(); ++i) {
                    writer.write(' ');
                    writer.write(atts.getQName(i));
                    writer.write('=');
                    writer.write('"');
                    
                    // The value a<"b is written as a&lt;&quot;b.
                    String value = atts.getValue(i).replace("&", "&amp;");
                    value = replaceAll(value, "<", "&lt;");
                    value = replaceAll(value, ">", "&gt;");
                    value = replaceAll(value, "\"", "&quot;");
                    
                    writer.write(value);
                    writer.write('"');
                }
            }
            
            // Every start tag is closed separately by endElement, even for empty elements.
            writer.write('>');
        }
        catch (IOException x) {
            throw new SAXException(x.toString());
        }
    }
    
    /**
     * Переопределяет метод {@link org.xml.sax.helpers.DefaultHandler#endElement}
     * .
     */
    public void endElement(String nsURI, String localName, String name)
    throws SAXException {
        
        try {
            writer.write('<');
            writer.write('/');
            writer.write(name);
            writer.write('>');
        }
        catch (IOException x) {
            throw new SAXException(x.toString());
        }
    }
    
    /**
     * Переопределяет метод {@link org.xml.sax.helpers.DefaultHandler#characters}.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        
        try {
            // Character data is escaped; markup that a filter sends as text before the first
            // element (GML2Converter's XML declaration) is written as it is.
            String text = new String(ch, start, length);
            if (elementStarted || !text.startsWith("<?")) text = text.replace("&", "&amp;").replace("<", "&lt;");
            writer.write(text);
        }
        catch (IOException x) {
            throw new SAXException(x.toString());
        }
    }
    
    /**
     * Производит замену всех вхождений строки что на строку на. Используется
     * для замены символов, используемых для зарезервированных элементов.
     */
    private static String replaceAll(String source, String what, String on) {
        // Each call searches again from the start, so "what" must be non-empty and "on" must not
        // contain "what", or the recursion never ends. The recursion depth equals the number of
        // occurrences.
        int s = source.indexOf(what);
        
        if (s == -1) {
            return source;
        }
        else {
            source = source.substring(0, s) + on +
                    source.substring(s + what.length(), source.length());
            
            return replaceAll(source, what, on);
        }
    }
}
