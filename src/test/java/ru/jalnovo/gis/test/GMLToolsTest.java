/*
 * Checks GML tools against a roads schema that builds on the GML 2.1.2 base schemas. Before each
 * test, the base schemas and the roads schema are copied into a temporary folder, and user.dir is
 * pointed there. It is restored afterwards. The tests run the schema converter and read the URL it
 * prints. They run the GML filter, which writes a GML 1.0 copy next to the input with "1"
 * appended, and read that copy back with GMLReader to check property types and geometry. One test
 * reuses a single filter for two documents, and one checks how SAX2Writer escapes text.
 */
package ru.jalnovo.gis.test;

import static org.junit.jupiter.api.Assertions.*;

import de.midazo.giub.sfjava.CFeatureCollection;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.WKSLinearPolygon;
import ru.jalnovo.gis.gml.GMLFilter;
import ru.jalnovo.gis.sfjava.GMLReader;
import ru.jalnovo.gis.xml.SAX2Writer;
import ru.jalnovo.gis.xml.SAXUtils;

/** GML 2 schema conversion and GML 2 to GML 1.0 filtering, with the GML 2.1.2 base schemas in user.dir. */
class GMLToolsTest {
    @TempDir
    Path dir;
    /**
     * Holds the user.dir value from before each test, so that restore can put it back.
     */
    String userDir;
    Path schema;

    /**
     * SCHEMA is a placeholder, replaced either by an xsi:schemaLocation attribute or by nothing.
     * The single road carries an escaped ampersand, an integer, a real, a boolean and a year. Its
     * polygon has one hole.
     */
    static final String DOC = "<r:Roads xmlns:r='http://example.org/roads' xmlns:gml='http://www.opengis.net/gml'"
        + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' SCHEMA><gml:featureMember><r:Road>"
        + "<r:name>Main &amp; Street</r:name><r:lanes>2</r:lanes><r:width>7.5</r:width><r:paved>true</r:paved><r:opened>2001</r:opened>"
        + "<gml:polygonProperty><gml:Polygon>"
        + "<gml:outerBoundaryIs><gml:LinearRing><gml:coordinates>0,0 10,0 10,10 0,0</gml:coordinates></gml:LinearRing></gml:outerBoundaryIs>"
        + "<gml:innerBoundaryIs><gml:LinearRing><gml:coordinates>1,1 2,1 2,2 1,1</gml:coordinates></gml:LinearRing></gml:innerBoundaryIs>"
        + "</gml:Polygon></gml:polygonProperty></r:Road></gml:featureMember></r:Roads>";

    void copy(String resource, String name) throws Exception {
        // "roads.xsd" has no leading slash, so it is looked up next to this class's package. The
        // base schemas are looked up from the classpath root.
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            String s = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The xlink import path is relative and points two folders up, so it is rewritten to
            // match the flat layout of the temporary folder.
            Files.writeString(dir.resolve(name), s.replace("../../xlink/1.0.0/xlinks.xsd", "xlinks.xsd"));
        }
    }

    @BeforeEach
    void baseSchemas() throws Exception {
        copy("/gml/2.1.2/feature.xsd", "feature.xsd");
        copy("/gml/2.1.2/geometry.xsd", "geometry.xsd");
        copy("/xlink/1.0.0/xlinks.xsd", "xlinks.xsd");
        copy("roads.xsd", "roads.xsd");
        schema = dir.resolve("roads.xsd");
        userDir = System.getProperty("user.dir");
        // The GML tools are checked with the base schemas found through user.dir, so user.dir must
        // name the folder that holds the copies.
        System.setProperty("user.dir", dir.toString());
    }

    @AfterEach
    void restore() {
        System.setProperty("user.dir", userDir);
    }

    /**
     * The finally block puts back the real System.out even when main throws. The bytes are then
     * turned into text with the platform charset.
     */
    static String out(Runnable main) {
        PrintStream old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try { main.run(); } finally { System.setOut(old); }
        return b.toString();
    }

    @Test
    void converterRewritesGml2Schema() throws Exception {
        String printed = out(() -> GML2ConverterTest.main(new String[] {schema.toString()}));
        // The converter reports where it wrote its output after the text "-> ". The rest of that
        // line is taken as the file URL.
        String url = printed.substring(printed.indexOf("-> ") + 3).trim();
        String converted = Files.readString(Path.of(new java.net.URL(url).toURI()));
        assertTrue(converted.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"), converted);
        // The converted schema must refer to feature.xsd by its absolute path in the temporary
        // folder.
        assertTrue(converted.contains(dir.resolve("feature.xsd").toUri().getPath()), converted);
        assertTrue(converted.contains("<element name=\"opened\" type=\"string\">"), converted);
        assertTrue(converted.contains("<attribute name=\"code\" type=\"string\">"), converted);
    }

    @Test
    void filterGivesGml10ThatGMLReaderReads() throws Exception {
        Path doc = dir.resolve("roads.xml");
        Files.writeString(doc, DOC.replace("SCHEMA", "xsi:schemaLocation='http://example.org/roads " + schema.toUri() + "'"));
        // The filter writes its GML 1.0 output to the input path with "1" appended, and read opens
        // that output.
        GMLFilterTest.main(new String[] {doc.toString()});
        Feature f = read(doc + "1");
        assertEquals("Main & Street", f.get_property("name"));
        // Each property must come back typed by the schema. Lanes is an Integer, width a Double
        // and paved a Boolean, while opened stays a string.
        assertEquals(2, f.get_property("lanes"));
        assertEquals(7.5, f.get_property("width"));
        assertEquals(Boolean.TRUE, f.get_property("paved"));
        assertEquals("2001", f.get_property("opened"));
        // Point 1 of the outer ring is (10,0), and point 1 of the single hole is (2,1).
        WKSLinearPolygon p = f.get_geometry(null).export().linear_polygon();
        assertEquals(10.0, p.externalBoundary[1].x);
        assertEquals(1, p.internalBoundaries.length);
        assertEquals(2.0, p.internalBoundaries[0][1].x);
    }

    @Test
    void schemaFromSecondArgumentWhenDocumentNamesNone() throws Exception {
        Path doc = dir.resolve("plain.xml");
        Files.writeString(doc, DOC.replace("SCHEMA", ""));
        // With no schemaLocation and no second argument, the filter only prints a notice.
        assertTrue(out(() -> GMLFilterTest.main(new String[] {doc.toString()})).contains("Schema not specified"));
        // The schema passed as the second argument stands in for the one the document does not
        // name.
        GMLFilterTest.main(new String[] {doc.toString(), schema.toUri().toString()});
        assertEquals("Main & Street", read(doc + "1").get_property("name"));
    }

    @Test
    void filterReusedAfterDocumentWithoutSchema() throws Exception {
        Path plain = dir.resolve("plain.xml"), doc = dir.resolve("roads.xml");
        Files.writeString(plain, DOC.replace("SCHEMA", ""));
        Files.writeString(doc, DOC.replace("SCHEMA", "xsi:schemaLocation='http://example.org/roads " + schema.toUri() + "'"));
        // One filter instance serves both parses. The first parse has no content handler and no
        // schema, and it must not spoil the second parse, which has both.
        GMLFilter filter = new GMLFilter();
        filter.setParent(SAXUtils.createXMLReader());
        filter.parse(plain.toString());
        filter.setContentHandler(new SAX2Writer(doc + "1"));
        filter.parse(doc.toString());
        assertEquals("Main & Street", read(doc + "1").get_property("name"));
    }

    @Test
    void writerEscapesTextThatLooksLikeMarkup() throws Exception {
        java.io.StringWriter w = new java.io.StringWriter();
        SAX2Writer sw = new SAX2Writer(w);
        String decl = "<?xml version=\"1.0\"?>", text = "<?x?> & <b/>";
        // Text sent before any element is written unchanged, so the XML declaration survives.
        sw.characters(decl.toCharArray(), 0, decl.length());
        sw.startElement("", "a", "a", null);
        sw.characters(text.toCharArray(), 0, text.length());
        sw.endElement("", "a", "a");
        sw.endDocument();
        // Inside the element, "<" becomes &lt; and "&" becomes &amp;, while ">" is left as it is.
        assertEquals("<?xml version=\"1.0\"?><a>&lt;?x?> &amp; &lt;b/></a>", w.toString());
    }

    /**
     * Fails unless the file holds exactly one feature, and returns that feature.
     */
    static Feature read(String file) {
        GMLReader reader = new GMLReader();
        reader.read(file);
        CFeatureCollection fc = (CFeatureCollection) reader.getFeatureCollection();
        assertEquals(1, fc.number_features());
        return (Feature) fc.features.elementAt(0);
    }
}
