/*
 * Converts four sample shapefiles to GML with SHP2GML, passes each result through GML2GML, and
 * compares the coordinates read back with those from ShapeFile record by record. A second test
 * runs SHP2GML in its own JVM, so its exit status and missing output can be checked when the dBase
 * file is absent.
 */
package ru.jalnovo.gis.sfjava;

import static org.junit.jupiter.api.Assertions.*;

import de.midazo.giub.appbuilder.WKBBuilderTest;
import de.midazo.giub.shpapi.ShapeFile;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opengis.sfcorba.WKSGeometry;

class SHP2GMLTest {
    @TempDir
    Path dir;

    @Test
    void shapefileToGmlAndThroughGML2GML() throws Exception {
        // WKBBuilderTest.shape gives the path of the named sample shapefile.
        for (String name : new String[] {"pts", "mpt", "line", "poly"}) {
            String shape = WKBBuilderTest.shape(name);
            String gml = dir.resolve(name + ".gml").toString();
            SHP2GML.main(new String[] {shape, gml});
            String text = Files.readString(Path.of(gml));
            // The collection typeName is the shapefile's name.
            assertTrue(text.contains("<FeatureCollection typeName=\"" + name + "\">"), text);
            assertTrue(text.contains("<property typeName=\"POP\" type=\"real\">"), text);

            String copy = dir.resolve(name + "-copy.gml").toString();
            GML2GML.main(new String[] {gml, copy});
            WKSGeometry[] read = GML2GMLTest.geometries(copy);
            ShapeFile sf = new ShapeFile(shape);
            assertEquals(sf.getRecordNum(), read.length, name);
            for (int i = 0; i < read.length; i++)
                assertEquals(WKBBuilderTest.coords(sf.getWKSByRecNo(i + 1)), WKBBuilderTest.coords(read[i]), name + " " + i);
        }
        String pts = Files.readString(dir.resolve("pts.gml"));
        // The pts envelope runs from (1,1) to (9,6).
        assertTrue(pts.contains("1.0,1.0\n        9.0,6.0"), pts);
        assertTrue(pts.contains("type=\"string\">beta</property>"));
    }

    @Test
    void shapefileWithoutDBaseFileFailsWithoutOutput() throws Exception {
        String gml = dir.resolve("nodbf.gml").toString();
        // It starts the same java binary with the current classpath; the merged stderr ends up in
        // out for the failure message.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), SHP2GML.class.getName(), WKBBuilderTest.shape("nodbf"), gml)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // A shapefile without its dBase file must exit with status 1.
        assertEquals(1, p.waitFor(), out);
        assertFalse(Files.exists(Path.of(gml)), out);
    }
}
