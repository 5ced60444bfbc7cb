/*
 * Rewrites a GML 2 application schema while copying it through SAX. An import or include whose
 * schemaLocation names one of the GML_SCHEMAS files is pointed at the local copy from
 * IOUtils.pathFromUserDir. Any other referenced schema is converted recursively by a fresh
 * converter into a temp file. Attributes typed with a deprecated GML type are retyped to string.
 * loadSchema puts a reader below the filter and a SAX2Writer above it, so the rewritten schema
 * lands in a temp file whose URL is returned.
 */
package ru.jalnovo.gis.gml;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

import ru.jalnovo.gis.util.IOUtils;
import ru.jalnovo.gis.xml.SAX2Writer;
import ru.jalnovo.gis.xml.SAXUtils;

/**
 * GML schema 2 converter.
 * References to schemes converts to local files.
 *
 */
public class GML2Converter extends XMLFilterImpl implements GMLConstants {

    /**
     * Null until parse(String) runs; while it is null, loadSchema resolves a location on its own,
     * and afterwards relative schemaLocation values resolve against it.
     */
    private URL baseURL;

    public GML2Converter() {
    }

    public void parse(String systemId) throws SAXException, IOException {
        // Must come before super.parse: loadSchema calls parse on a child converter, so each
        // nested schema gets its own base URL before its imports are read.
        baseURL = IOUtils.toURL(systemId);
        super.parse(systemId);
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    public void startDocument() throws SAXException {
        // The declaration goes downstream as character data, and the downstream startDocument is
        // not called, so the writer receives it as the first text of the file.
        String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        getContentHandler().characters(content.toCharArray(), 0, content.length());
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#startElement(String, String, String, Attributes)
     */
    public void startElement(String uri, String localName, String name,
            Attributes atts) throws SAXException
    {
        AttributesImpl atts2 = null;
        int idx;
        if ((idx = schemaLocationIndex(uri, name, atts)) != -1) {
            atts2 = new AttributesImpl();
            SAXUtils.copyAttributes(atts, atts2);

            // idx points into atts2, which holds the same attributes in the same order, so the
            // index is still valid there.
            String schemaPath = atts2.getValue(idx);
            int p = -1;
            // Arrays.binarySearch needs GML_SCHEMAS to stay sorted, and only the file name is
            // compared, so any path ending in geometry.xsd maps to the local geometry.xsd.
            if ((p = Arrays.binarySearch(GML_SCHEMAS, IOUtils.fileName(schemaPath))) >= 0) {
                atts2.setValue(idx, IOUtils.toURLString(IOUtils.pathFromUserDir(GML_SCHEMAS[p])));
            } else {
                // A new converter handles the schema so that its own imports are rewritten too;
                // the attribute then holds the URL of the resulting temp file.
                atts2.setValue(idx, loadSchema(new GML2Converter(), schemaPath));
            }
        } else if ("attribute".equals(name)) {
            atts2 = new AttributesImpl();
            SAXUtils.copyAttributes(atts, atts2, new String[] {
                    "use", "value"
            });
        } else {
            int typeIdx = atts.getIndex("type");
            if (typeIdx != -1) {
                String type = atts.getValue(typeIdx);
                // The type value is compared exactly as written, prefix included, against a table
                // that must stay sorted for binarySearch.
                if (Arrays.binarySearch(GML_DEPRECATED_TYPES, type) >= 0) {
                    atts2 = new AttributesImpl();
                    SAXUtils.copyAttributes(atts, atts2);
                    atts2.setValue(typeIdx, "string");
                }
            }
        }

        getContentHandler().startElement(uri, localName, name, atts2 != null? atts2: atts);
    }

    private int schemaLocationIndex(String uri, String localName, Attributes atts) {
        // startElement passes the qualified name here, so the check is on the name exactly as it
        // appears in the schema.
        if (!localName.equals("import") && !localName.equals("include")) return -1;
        return atts.getIndex("schemaLocation");
    }

    public String loadSchema(String schema) throws SAXException {
        // Uses this instance as the filter, so its own parse sets this.baseURL to the loaded
        // schema.
        return loadSchema(this, schema);
    }

    private String loadSchema(XMLFilter filter, String schema) throws SAXException {
        try {
            URL url = baseURL != null? new URL(baseURL, schema): IOUtils.toURL(schema);
            File d = new File(IOUtils.pathFromUserDir("tmp/"));
            if (!d.exists()) d.mkdir();
            // The temp file's name ends with the source file name, and deleteOnExit removes it
            // when the JVM exits, so the returned URL is valid only for this run.
            File f = File.createTempFile("tmp-", "-" + IOUtils.fileName(url.toString()), d);
            f.deleteOnExit();

            // The error handler, parent reader and writer must all be set before parse, because
            // parse drives the whole copy.
            filter.setErrorHandler(getErrorHandler());
            filter.setParent(SAXUtils.createXMLReader(false, false));
            filter.setContentHandler(new SAX2Writer(f.toString()));
            filter.parse(url.toString());
            return IOUtils.toURL(f.toString()).toString();
        } catch (Exception ex) {
            // Any failure, including I/O errors and malformed URLs, is rethrown as a SAXException
            // that keeps the cause.
            throw new SAXException(ex.getMessage(), ex);
        }
    }
}
