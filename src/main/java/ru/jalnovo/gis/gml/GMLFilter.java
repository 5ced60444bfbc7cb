/*
 * Maps an arbitrary GML application document onto a fixed set of base GML elements, using the
 * application's XML Schema loaded through MSV. The schema comes from GML_SCHEMA_PROPERTY or,
 * failing that, from xsi:schemaLocation on the root element. setSchema first rewrites it with
 * GML2Converter and then loads the grammar. startElement resolves each (namespace, local name)
 * pair to a BaseElement: complex types are followed up their base types until a gmlmap entry
 * matches, and simple types up their datatype bases until an xsdmap entry matches. Resolved
 * elements are re-emitted in the GML namespace and pushed on a stack that endElement pops;
 * unresolved elements are dropped together with their subtrees.
 */
package ru.jalnovo.gis.gml;

import com.sun.msv.datatype.xsd.XSDatatype;
import com.sun.msv.grammar.xmlschema.ComplexTypeExp;
import com.sun.msv.grammar.xmlschema.ElementDeclExp;
import com.sun.msv.grammar.xmlschema.SimpleTypeExp;
import com.sun.msv.grammar.xmlschema.XMLSchemaGrammar;
import com.sun.msv.grammar.xmlschema.XMLSchemaSchema;
import com.sun.msv.grammar.xmlschema.XMLSchemaTypeExp;
import com.sun.msv.reader.util.GrammarLoader;
import com.sun.msv.reader.util.IgnoreController;
import com.sun.msv.util.StringPair;
import com.sun.msv.verifier.jaxp.SAXParserFactoryImpl;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;

import ru.jalnovo.gis.util.Stack;
import ru.jalnovo.gis.xml.SchemaNotSpecifiedException;

/**
 * Завершающий фильтр для извлечения содержимого произвольной СТД GML
 * приложения, удовлетворяющей требованиям фильтра, который представлен в виде
 * совокупности классов данного пакета.
 *
 * <p>Назначение фильтра --- обеспечение независимости аналитической
 * программы от того или иного сорта GML. Формируемый фильтром поток SAX
 * событий имеет вид, удобный для дальнейшей обработки с помощью SAX или DOM.
 * <p>Предполагается, что основную часть потока событий фильтра, как правило,
 * будет представлять содержимое элементов GML приложения типа объектных,
 * т.е. будет каноническое тело GML документа.
 *
 *
 */
public class GMLFilter extends XMLFilterImpl {

    /**
     * URI свойства фильтра, значением которого является экземпляр
     * org.xml.sax.InputSource, представляющий основную XSD схему GML приложения.
     * Если свойство не задано, схема берётся из атрибута xsi:schemaLocation
     * корневого элемента документа.
     */
    static public final String GML_SCHEMA_PROPERTY = "http://www.opengis.net/gml";

    /**
     * URI свойства фильтра, значением которого является базовый путь,
     * добавляемый к относительному пути схемы из xsi:schemaLocation.
     * Значением является экземпляр java.lang.String.
     */
    static public final String DOCUMENT_BASE_PROPERTY = "documentBase";

    // GML namespace URI
    private static final String GML_NS_URI = "http://www.opengis.net/gml";

    // Names of generic property elements
    private static final String PROPERTY = "property";
    /**
     * Output name for geometry associations. It is also a substring of TYPE_NAME_OWNERS, so these
     * elements get a typeName attribute.
     */
    private static final String GEOMETRY_PROPERTY = "geometricProperty";


    // Attribute names, types and values of output elements
    // ------------------------------------------------------------------------

    private static final String CDATA = "CDATA";

    /**
     * type carries the xsdmap category of a simple-typed property, and typeName carries the source
     * element's local name.
     */
    private static final String TYPE = "type";
    private static final String TYPE_NAME = "typeName";

    private static final String STRING_TYPE = "string";
    private static final String INTEGER_TYPE = "integer";
    private static final String REAL_TYPE = "real";
    private static final String BOOLEAN_TYPE = "boolean";

    // Элементы, которым добавляется атрибут typeName
    private static final String TYPE_NAME_OWNERS = "Feature property geometricProperty";


    /**
     * Turns MSV grammar-loading callbacks into SAX ErrorHandler calls. A SAXException thrown by
     * the handler is swallowed so that loading goes on, and with no handler set every report is
     * dropped.
     */
    static class ErrorController extends IgnoreController {
        private ErrorHandler handler;
        public ErrorController() {
        }
        public ErrorController(ErrorHandler handler) {
            this.handler = handler;
        }
        public void setHandler(ErrorHandler handler) {
            this.handler = handler;
        }
        // Overrides
        public void error(Locator[] locs, String msg, Exception exc) {
            if (handler == null) return;
            try {
                // Only the first locator is reported; with an empty array the exception carries no
                // location.
                handler.error(
                        new SAXParseException(msg,
                                locs.length != 0 ? locs[0] : null,
                                exc));
            } catch (SAXException e) {
                // ignore
            }
        }
        // Overrides
        public void warning(Locator[] locs, String msg) {
            if (handler == null) return;
            // try-catch in order to prevent interrupting validation
            try {
                handler.warning(
                        new SAXParseException(msg,
                                locs.length != 0 ? locs[0] : null));
            } catch (SAXException e) {
                // ignore
            }
        }
    } // class ErrorController


    /**
     * Result of resolving a schema element: name is the output element name, and type is set only
     * for simple-typed elements, holding one of the four category strings.
     */
    static class BaseElement {
        String name;
        String type; // value of type attribute

        private BaseElement(String name) {
            this.name = name;
        }

        private BaseElement(String name, String type) {
            this.name = name;
            this.type = type;
        }

    } // class BaseElement


    // Карты отображения типов GML и XSD в набор базисных элементов
    // ---------------------------------------------------------------------------

    private static HashMap gmlmap = new HashMap();
    static {
        // GML feature types
        gmlmap.put("AbstractFeatureType", "Feature");
        // Keys are complex type names, matched against the type itself or any type up its
        // complexBaseType chain, so a type extending AbstractFeatureType becomes Feature.
        gmlmap.put("AbstractFeatureCollectionType", "FeatureCollection");
        gmlmap.put("FeatureAssociationType", "featureMember");
        gmlmap.put("GeometryAssociationType", GEOMETRY_PROPERTY);
        gmlmap.put("GeometryPropertyType", GEOMETRY_PROPERTY);
        gmlmap.put("BoundingShapeType", "boundedBy");
        // GML geometry types
        gmlmap.put("CoordType", "coord");
        gmlmap.put("CoordinatesType", "coordinates");
        // outerBoundaryIs is a placeholder here: baseElement(ElementDeclExp) replaces it with the
        // declared element's own name, so an innerBoundaryIs element keeps its name.
        gmlmap.put("LinearRingMemberType", "outerBoundaryIs"); // or innerBoundaryIs, by element name
        gmlmap.put("PointType", "Point");
        gmlmap.put("LineStringType", "LineString");
        gmlmap.put("LinearRingType", "LinearRing");
        gmlmap.put("PolygonType", "Polygon");
        gmlmap.put("BoxType", "Box");
        gmlmap.put("GeometryCollectionType", "GeometryCollection");
        gmlmap.put("MultiPointType", "MultiPoint");
        gmlmap.put("MultiLineStringType", "MultiLineString");
        gmlmap.put("MultiPolygonType", "MultiPolygon");
    }

    /**
     * Maps XSD datatype names to the four categories string, integer, real and boolean; a derived
     * datatype is looked up by walking its base types until a name matches.
     */
    private static HashMap xsdmap = new HashMap(); // XSD Datatypes mapping
    static {
        // Character Strings
        xsdmap.put("string", STRING_TYPE);
        xsdmap.put("normalizedString", STRING_TYPE);
        xsdmap.put("token", STRING_TYPE);

        // Integers
        xsdmap.put("byte", INTEGER_TYPE);
        xsdmap.put("unsignedByte", INTEGER_TYPE);
        xsdmap.put("base64Binary", INTEGER_TYPE);
        xsdmap.put("hexBinary", INTEGER_TYPE);
        xsdmap.put("integer", INTEGER_TYPE);
        xsdmap.put("positiveInteger", INTEGER_TYPE);
        xsdmap.put("negativeInteger", INTEGER_TYPE);
        xsdmap.put("nonNegativeInteger", INTEGER_TYPE);
        xsdmap.put("nonPositiveInteger", INTEGER_TYPE);
        xsdmap.put("int", INTEGER_TYPE);
        xsdmap.put("unsignedInt", INTEGER_TYPE);
        xsdmap.put("long", INTEGER_TYPE);
        xsdmap.put("unsignedLong", INTEGER_TYPE);
        xsdmap.put("short", INTEGER_TYPE);
        xsdmap.put("unsignedShort", INTEGER_TYPE);
        xsdmap.put("decimal", REAL_TYPE);

        // Reals && Booleans
        xsdmap.put("float", REAL_TYPE);
        xsdmap.put("double", REAL_TYPE);
        xsdmap.put("boolean", BOOLEAN_TYPE);

        // Dates, times and other types mapped to strings
        xsdmap.put("time", STRING_TYPE);
        xsdmap.put("dateTime", STRING_TYPE);
        xsdmap.put("duration", STRING_TYPE);
        xsdmap.put("date", STRING_TYPE);
        xsdmap.put("gMonth", STRING_TYPE);
        xsdmap.put("gYear", STRING_TYPE);
        xsdmap.put("gYearMonth", STRING_TYPE);
        xsdmap.put("gDay", STRING_TYPE);
        xsdmap.put("gMonthDay", STRING_TYPE);
        xsdmap.put("Name", STRING_TYPE);
        xsdmap.put("QName", STRING_TYPE);
        xsdmap.put("NCName", STRING_TYPE);
        xsdmap.put("anyUri", STRING_TYPE);
        xsdmap.put("language", STRING_TYPE);
        xsdmap.put("ID", STRING_TYPE);
        xsdmap.put("IDREF", STRING_TYPE);
        xsdmap.put("IDREFS", STRING_TYPE);
        xsdmap.put("ENTITY", STRING_TYPE);
        xsdmap.put("ENTITIES", STRING_TYPE);
        xsdmap.put("NOTATION", STRING_TYPE);
        xsdmap.put("NMTOKEN", STRING_TYPE);
        xsdmap.put("NMTOKENS", STRING_TYPE);
        xsdmap.put("anyType", STRING_TYPE);
        xsdmap.put("anySimpleType", STRING_TYPE);

    } // end static initializer

    //
    // Cached lookup results
    // ------------------------------------------------------------------------

    private HashMap submap = new HashMap(); // Child element declarations by output element name
    /**
     * resmap caches resolved elements by (namespace, local name) whatever their context, so a name
     * resolves the same way everywhere after the first hit. submap holds the child element
     * expressions of a global element, keyed by its output name, so a later element with the same
     * output name replaces the list.
     */
    private HashMap resmap = new HashMap(); // Intermediate results mapping
    {
        // gml:description resolves without consulting the schema; its name is not in
        // TYPE_NAME_OWNERS, so its attributes pass through unchanged.
        resmap.put(new StringPair(GML_NS_URI, "description"),
                new BaseElement("description"));
    }

    // Свойства фильтра
    private String documentBase = ""; // URI со стороны установки свойства

    //
    // Helper members
    // ------------------------------------------------------------------------

    private InputSource schemaSource; // GML схема модели предметной области
    /**
     * Null until setSchema succeeds; startElement uses it to decide whether the root element must
     * still supply a schema.
     */
    private XMLSchemaGrammar schemaGrammar;

    /**
     * Incremented on every start tag and decremented on every end tag, skipped or not, so the root
     * element is at level 1.
     */
    private int level; // Level of the pointed element
    /**
     * Zero means elements are being emitted. Otherwise it counts the open elements of the dropped
     * subtree, and output resumes when it falls back to zero.
     */
    private int skipLevel;   // Depth of the skipped subtree

    /**
     * Holds the output name of every emitted open element, in nesting order, so that endElement
     * can close it under the same name.
     */
    private Stack stack = new Stack(); // Names of open output elements
    /**
     * Names already reported as unrecognized, so that each name is warned about once per document.
     */
    private Set warnings = new HashSet(); // Unrecognized GML part warning accumulator

    // Reused attributes of output elements
    private AttributesImpl attsImpl = new AttributesImpl();

    // GML mapping interface
    // ------------------------------------------------------------------------
    
    /**
     * Установка свойства фильтра с помощью java.lang.Object в зависимости от
     * URI свойства. Задание основной схемы и базового пути
     * производится с помощью свойств GMLFilter.GML_SCHEMA_PROPERTY и
     * GMLFilter.DOCUMENT_BASE_PROPERTY соответственно.
     * @param uri URI свойства.
     * @param value Значение свойства.  
     */
    public void setProperty(String uri, Object value)
    throws SAXNotRecognizedException, SAXNotSupportedException
    {
        // Any failure while converting or loading the schema, including a value of the wrong type,
        // is reported as a SAXNotSupportedException built from the exception's text.
        if (uri.equals(GML_SCHEMA_PROPERTY)) {
            try {
                setSchema((InputSource) value);
            } catch (Exception ex) {
                throw new SAXNotSupportedException(ex.toString());
            }
        } else if (uri.equals(DOCUMENT_BASE_PROPERTY)) {
            setDocumentBase((String) value);
        } else {
            super.setProperty(uri, value);
        }
    }

    /**
     * Получение свойства фильтра по его URI.
     * @param uri URI свойства.
     * @return Значение свойства как java.lang.Object.
     */
    public Object getProperty(String uri)
    throws SAXNotRecognizedException, SAXNotSupportedException
    {
        // Returns the source of the converted temp schema, not the one passed to setProperty.
        if (uri.equals(GML_SCHEMA_PROPERTY)) return schemaSource;
        if (uri.equals(DOCUMENT_BASE_PROPERTY)) return documentBase;
        return super.getProperty(uri);
    }

    /**
     * Задание основной GML схемы.
     * @param source Источник входных данных.
     * @throws java.io.IOException
     */
    public void setSchema(InputSource source) throws SAXException, ParserConfigurationException, IOException {
        // The converter rewrites the schema and its imports into temp files before MSV reads
        // anything; its baseURL is null at this point, so the system id is resolved as given.
        GML2Converter converter = new GML2Converter();
        converter.setErrorHandler(this.getErrorHandler());
        String convertedSchema = converter.loadSchema(source.getSystemId());
        System.err.println("Convert schema to: " + convertedSchema);
        schemaSource = new InputSource(convertedSchema);

        SAXParserFactoryImpl parserFactory = new SAXParserFactoryImpl();
        parserFactory.setNamespaceAware(true);

        // schemaGrammar is assigned only after conversion and loading have both succeeded, so any
        // failure leaves it unchanged.
        schemaGrammar = (XMLSchemaGrammar) GrammarLoader.loadSchema(
            schemaSource,
            new ErrorController(getErrorHandler()),
            parserFactory);
    }

    /**
     * Задание базового пути, добавляемого к относительному пути схемы
     * из xsi:schemaLocation.
     * @param documentBase URI пути.
     */
    public void setDocumentBase(String documentBase) {
        this.documentBase = documentBase;
    }


    //
    // Overridden SAX parser events
    // ------------------------------------------------------------------------

    /**
     * SAX parser event: start document.
     * @throws org.xml.sax.SAXException
     */
    public void startDocument() throws SAXException {
        // Installs a DefaultHandler when none is set, so the later getContentHandler() calls
        // always have a target.
        if (getContentHandler() == null) {
            setContentHandler(new DefaultHandler());
        }
        getContentHandler().startDocument();
    }

    /**
     * SAX parser event: end document.
     * @throws org.xml.sax.SAXException
     */
    public void endDocument() throws SAXException {
        // Clearing the set lets the next document report the same unrecognized names again.
        warnings.clear();
        getContentHandler().endDocument();
    }

    /**
     * SAX parser event: start element.
     * @param uri Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
     * @param localName The local name if Namespace processing is being performed (see setFeature(java.lang.String, boolean)), else an empty string.
     * @param name The qualified name (with prefix), or the empty string if qualified names are not available.
     * @param atts The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object.
     * @throws org.xml.sax.SAXException
     * @see org.xml.sax.ContentHandler#startElement
     * @see org.xml.sax.Attributes
     * @see org.xml.sax.helpers.AttributesImpl
     */
    public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
        ++level;

        // GML schema location if specified in the beginning
        if ((level == 1) && (null == schemaGrammar)) {
            // The attribute is looked up by its qualified name, so the root must use the xsi
            // prefix for the schema to be found.
            parseSchemaLocation(atts.getValue("xsi:schemaLocation"));
            // With no grammar the root starts a skipped subtree, so the document produces only
            // startDocument and endDocument downstream.
            if (null == schemaGrammar) { ++skipLevel; return; } // no schema: skip the whole document
        }

        if (skipLevel != 0) { ++skipLevel; return; } // inside a skipped subtree

        // attsImpl is reused and cleared on every start tag, so a downstream handler must copy the
        // attributes if it keeps them past the call.
        attsImpl.clear();

        Attributes ownerAtts = null; // as flag
        String elementName = null;

        StringPair pair = new StringPair(uri, localName);
        BaseElement base = (BaseElement) resmap.get(pair);
        // On a cache miss the schema is consulted; a null result means the element is
        // unrecognized.
        if (null == base) base = baseElement(pair);
        if (base != null) {
            name = base.name;
            // This is a substring search: Feature, property and geometricProperty match, while
            // FeatureCollection and Point do not.
            if (TYPE_NAME_OWNERS.indexOf(base.name) != -1) {
                ownerAtts = atts;
                // For example, an element Road whose type extends AbstractFeatureType resolves to
                // Feature and is emitted as Feature with typeName="Road", followed by its original
                // attributes.
                attsImpl.addAttribute(GML_NS_URI, (String) null, TYPE_NAME, CDATA, localName);
                if (base.type != null) {
                    attsImpl.addAttribute(GML_NS_URI, (String) null, TYPE, CDATA, base.type);
                    // Only simple-typed elements carry a type, and their base name is already
                    // property, so elementName stays property.
                    elementName = PROPERTY;
                }
            }
        }
        if (ownerAtts != null) {
            copyAttributes(ownerAtts, attsImpl);
        }
        // Original root attributes are not forwarded, though owner elements still copy them
        // through attsImpl.
        if (level == 1) atts = new AttributesImpl(); // no xsi:schemaLocation: the output declares no xsi prefix

        if (base != null) {
            if (elementName == null) elementName = name;
            // Output elements are always in the GML namespace, with a null local name and the base
            // name as the qualified name.
            getContentHandler().startElement(GML_NS_URI, (String) null, elementName,
                (ownerAtts != null)? attsImpl: atts);
            // The pushed name is what endElement emits, so start and end tags always match even
            // when the source names differ.
            stack.push(elementName);
        } else {
            warning(name);
            // The unrecognized element starts a skipped subtree; its children are neither resolved
            // nor emitted.
            ++skipLevel;
        }
    }

    /**
     * SAX parser event: end element.
     * @param uri Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
     * @param localName The local name if Namespace processing is being performed (see setFeature(java.lang.String, boolean)), else an empty string.
     * @param name The qualified name (with prefix), or the empty string if qualified names are not available.
     * @throws org.xml.sax.SAXException
     */
    public void endElement(String uri, String localName, String name) throws SAXException {
        --level;
        // Ends of skipped elements only close the skipped subtree; nothing was pushed for them, so
        // nothing is popped.
        if (0 != skipLevel) { --skipLevel; return; }
        getContentHandler().endElement(GML_NS_URI, (String) null, (String) stack.pop());
    }

    /**
     * SAX parser event: characters.
     * @param ch The characters.
     * @param start The start position in the character array.
     * @param length The number of characters to use from the character array.
     * @throws org.xml.sax.SAXException
     * @see org.xml.sax.ContentHandler#characters
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text inside a skipped subtree, or in a document with no schema, is discarded.
        if (0 == skipLevel)
            getContentHandler().characters(ch, start, length);
    }

    //
    // Helper methods
    // ------------------------------------------------------------------------

    private BaseElement baseElement(StringPair pair) {
        ArrayList collector = null;
        ElementDeclExp decl = null;

        // Look up the element among the children of the enclosing element
        if (stack.size() != 0) {
            // First looks among the children of the innermost emitted element, using the list
            // stored for its output name; a missing list yields no match.
            decl = elementDeclExp(pair.namespaceURI, pair.localName, (ArrayList) submap.get(stack.peek()));
        }
        // Otherwise look up a global declaration
        if (null == decl) {
            // Falls back to a global declaration in the element's namespace, and only then
            // collects its content model, so child lists exist only for global elements.
            XMLSchemaSchema schema = schemaGrammar.getByNamespace(pair.namespaceURI);
            if (schema != null) decl = schema.elementDecls.get(pair.localName);
            if (decl != null) {
                // The list is filled with the element expressions of the declaration's content
                // model; elementDeclExp later reads them as XSElementExp.
                collector = new ArrayList();
                (new ElementsOfConcernCollector()).collect(decl.getContentModel(), collector);
            }
        }

        BaseElement base = baseElement(decl);
        if (base != null) { // update mappings
            // Caching happens only on success, so an unrecognized name is resolved again on every
            // occurrence.
            resmap.put(pair, base);
            if (collector != null) {
                submap.put(base.name, collector);
            }
        }
        return base;
    }

    private BaseElement baseElement(ElementDeclExp edexp) {
        BaseElement base = null;
        if (null != edexp) {
            XMLSchemaTypeExp tdexp = edexp.getTypeDefinition();
            // Any type that is not a ComplexTypeExp is treated as a SimpleTypeExp.
            base = (tdexp instanceof ComplexTypeExp)
                    ? baseElement((ComplexTypeExp) tdexp)
                    : baseElement((SimpleTypeExp) tdexp);
            // both boundaries have the type LinearRingMemberType
            if (base != null && "outerBoundaryIs".equals(base.name)) base = new BaseElement(edexp.name);
        }
        return base;
    }

    private BaseElement baseElement(ComplexTypeExp ctexp) {
        BaseElement base = null;
        if (null != ctexp) {
            // An anonymous or unmapped type falls through to its complexBaseType, recursing until
            // a mapped name or a null base, which yields null.
            String gmlName = (String) gmlmap.get(ctexp.name);
            base = (null != gmlName)
                    ? new BaseElement(gmlName)
                    : baseElement(ctexp.complexBaseType);
        }
        return base;
    }

    private BaseElement baseElement(SimpleTypeExp stexp) {
        BaseElement base = null;
        if (null != stexp) {
            XSDatatype datatype = stexp.getDatatype();
            // Walks up the datatype chain: a type restricting xs:positiveInteger matches at
            // positiveInteger and yields property with type integer, and a chain with no mapped
            // name yields null.
            while ((datatype != null) && (null == base)) {
                String xsdName = (String) xsdmap.get(datatype.getName());
                if (null == xsdName) {
                    datatype = datatype.getBaseType();
                } else {
                    base = new BaseElement(PROPERTY, xsdName);
                }
            }
        }
        return base;
    }


    private ElementDeclExp elementDeclExp(String namespaceURI, String localName, ArrayList collector) {
        ElementDeclExp decl = null;
        if (collector != null) {
            for (int i = 0; i < collector.size(); i++) {
                ElementDeclExp.XSElementExp exp = (ElementDeclExp.XSElementExp) collector.get(i);
                // Matches namespace and local name exactly and returns the declaration that owns
                // the first matching expression.
                if (exp.elementName.namespaceURI.equals(namespaceURI) &&
                        exp.elementName.localName.equals(localName)) {
                    decl = exp.parent;
                    break;
                }
            }
        }
        return decl;
    }

    /**
     * Copies every attribute with its URI, local name, qualified name and type, appending after
     * whatever dest already holds.
     */
    private void copyAttributes(Attributes src, AttributesImpl dest) {
        for (int i = 0; i < src.getLength(); i++) {
            dest.addAttribute(src.getURI(i), src.getLocalName(i),
                    src.getQName(i), src.getType(i), src.getValue(i));
        }
    }

    private void parseSchemaLocation(String schemaLocation) throws SAXException {
        if (null == schemaLocation) {
            if (null != getErrorHandler())
                getErrorHandler().error(new SchemaNotSpecifiedException());
            return;
        }

        // Skip namespace URI
        StringTokenizer tokenizer = new StringTokenizer(schemaLocation);
        // xsi:schemaLocation holds namespace and location pairs; only the last token is kept, so
        // with several pairs only the last location is used.
        while (tokenizer.hasMoreTokens()) {
            schemaLocation = tokenizer.nextToken();
        }

        try {
            // Resolve a relative schema path against documentBase
            if (!isAbsolute(schemaLocation) && (documentBase != null)) {
                // This is plain string concatenation: documentBase "data/" and "roads.xsd" give
                // "data/roads.xsd", so the base needs its trailing separator.
                schemaLocation = documentBase + schemaLocation;
            }
            setSchema(new InputSource(schemaLocation));
        } catch (Exception ex) {
            // Any failure is reported as a missing schema and leaves schemaGrammar null, so
            // startElement then skips the whole document.
            if (null != getErrorHandler())
                getErrorHandler().error(new SchemaNotSpecifiedException());
        }
    }

    private boolean isAbsolute(String path) {
        try {
            // A string that parses as a URL counts as absolute; otherwise the file system decides.
            new URL(path);
        } catch (MalformedURLException ex) {
            return (new File(path)).isAbsolute();
        }
        return true;
    }

    /*
     * Warning on unrecognized pieces of GML document
     */
    private void warning(String name) throws SAXException {
        if (getErrorHandler() != null) {
            if (!warnings.contains(name)) {
                // A handler that throws here stops the parse, since the SAXException is not
                // caught.
                getErrorHandler().warning(
                        new SAXParseException("unrecognized element <" + name + ">", null));
                warnings.add(name);
            }
        }
    }

} // GMLFilter
