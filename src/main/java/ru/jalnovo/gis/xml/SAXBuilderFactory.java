package ru.jalnovo.gis.xml;

import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXException;

/**
 * Фабрика парсеров JDOM с настраиваемым драйвером SAX.
 */
public class SAXBuilderFactory {
    
    // <editor-fold defaultstate="collapsed" desc="Static attributes">
    static String DRIVER = "ru.jalnovo.gis.xml.SAXParserAdapter";
    
    static {
        String s;
        
        // The system property is read once, when the class loads; later changes have no effect on
        // DRIVER.
        if ((s = System.getProperty("org.xml.sax.driver")) != null) {
            DRIVER = s;
        }
    }
    // </editor-fold>
    

    /**
     * Этот конструктор вызываться не должен
     */
    protected SAXBuilderFactory() {
        // The protected constructor allows only subclasses to create instances.
        super();
    }
    
    /**
     * Создает парсер с драйвером по умолчанию.
     * 
     * @return парсер с драйвером по умолчанию
     *
     * @throws SAXException - если возникает ошибка создания новой модели
     *         документа
     */
    public static SAXBuilder createSAXBuilder() throws org.xml.sax.SAXException {
        return createSAXBuilder(DRIVER);
    }
    
    /**
     * Создает парсер с указанным драйвером
     * 
     * @return парсер с указанным драйвером
     *
     * @throws SAXException - если возникает ошибка создания новой модели
     *         документа
     */
    public static SAXBuilder createSAXBuilder(String driver) throws org.xml.sax.SAXException {
        try {
            // Any exception from the constructor, checked or not, becomes a SAXException that
            // carries only its text.
            return new SAXBuilder(driver);
        }
        catch (Exception e) {
            throw new SAXException(e.toString());
        }
    }
}
