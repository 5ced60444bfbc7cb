/*
 * Round-trips GML through GML2GML and reads it back with GMLReader, comparing the exported
 * WKSGeometry of each feature and the written text. It also checks that property values that
 * cannot be read are left unset, and that malformed XML raises SFReaderException. The static
 * geometries helper is reused by SHP2GMLTest.
 */
package ru.jalnovo.gis.sfjava;

import static org.junit.jupiter.api.Assertions.*;

import de.midazo.giub.sfjava.CFeatureCollection;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.WKSGeometry;

class GML2GMLTest {
    @TempDir
    Path dir;

    /**
     * Reads a GML file and exports each feature's geometry, in feature order, to its WKSGeometry
     * union.
     */
    static WKSGeometry[] geometries(String file) throws Exception {
        GMLReader reader = new GMLReader();
        reader.read(file);
        CFeatureCollection fc = (CFeatureCollection) reader.getFeatureCollection();
        WKSGeometry[] g = new WKSGeometry[fc.features.size()];
        for (int i = 0; i < g.length; i++)
            g[i] = ((Feature) fc.features.elementAt(i)).get_geometry(null).export();
        return g;
    }

    @Test
    void roundTripKeepsEveryGeometryKindAndProperty() throws Exception {
        // all.gml is a test resource in this class's package.
        String in = new File(getClass().getResource("all.gml").toURI()).getPath();
        String out = dir.resolve("out.gml").toString();
        GML2GML.main(new String[] {in, out});

        WKSGeometry[] g = geometries(out);
        int[] kinds = new int[g.length];
        for (int i = 0; i < g.length; i++) kinds[i] = g[i].discriminator().value();
        // The union discriminators must follow the order of the geometry kinds in all.gml.
        assertArrayEquals(new int[] {0, 2, 5, 1, 3, 6, 7}, kinds);
        assertEquals(2.0, g[0].point().y);
        assertEquals(1, g[2].linear_polygon().internalBoundaries.length);
        // The third point of the polygon's single hole has x 4.0.
        assertEquals(4.0, g[2].linear_polygon().internalBoundaries[0][2].x);
        assertEquals(6.0, g[4].multi_line_string()[1][1].y);
        assertEquals(2, g[6].collection().length);

        String text = Files.readString(Path.of(out));
        // Special characters in string properties are written as &amp;, &lt; and &gt;.
        assertTrue(text.contains("type=\"string\">a &amp; b &lt;c&gt;</property>"), text);
        assertTrue(text.contains("type=\"integer\">3</property>"));
        // boundedBy is the envelope of all geometries
        assertTrue(text.contains("<coordinates>\n        0.0,0.0\n        10.0,10.0\n"), text);

        // written output reads back to the same document
        String again = dir.resolve("again.gml").toString();
        GML2GML.main(new String[] {out, again});
        // The collection typeName comes from the input file's base name, so that is the only
        // difference between the two outputs.
        assertEquals(text.replace("typeName=\"all", "typeName=\"out"), Files.readString(Path.of(again)));
    }

    @Test
    void unreadableValueLeavesPropertyUnset() throws Exception {
        Path gml = dir.resolve("blank.gml");
        // w is a real property with no text and n is an integer property holding x; neither can be
        // parsed.
        Files.writeString(gml, "<FeatureCollection><featureMember><Feature>"
            + "<property typeName='w' type='real'></property><property typeName='n' type='integer'>x</property>"
            + "<property typeName='s' type='string'>a</property>"
            + "<geometricProperty><Point><coordinates>1,2</coordinates></Point></geometricProperty>"
            + "</Feature></featureMember></FeatureCollection>");
        GMLReader reader = new GMLReader();
        reader.read(gml.toString());
        CFeatureCollection fc = (CFeatureCollection) reader.getFeatureCollection();
        assertEquals(1, fc.number_features());
        Feature f = (Feature) fc.features.elementAt(0);
        assertFalse(f.property_exists("w"));
        assertFalse(f.property_exists("n"));
        // A string property keeps its text.
        assertEquals("a", f.get_property("s"));
    }

    @Test
    void malformedGmlGivesReaderError() throws Exception {
        Path bad = dir.resolve("bad.gml");
        // featureMember is never closed, so the XML is not well-formed.
        Files.writeString(bad, "<FeatureCollection><featureMember></FeatureCollection>");
        SFReaderException e = assertThrows(SFReaderException.class, () -> new GMLReader().read(bad.toString()));
        // The reader's message names the element where parsing failed.
        assertTrue(e.getMessage().contains("featureMember"), e.getMessage());
    }
}
