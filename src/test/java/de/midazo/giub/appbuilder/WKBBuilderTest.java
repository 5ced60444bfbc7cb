/*
 * Converts each sample shapefile to a .wkb file with WKBBuilder.main, reads it back with WKBReader
 * and compares it record by record with the shapefile. The comparison uses a flattened coordinate
 * string. The shape and coords helpers are public because SFBuilderTest uses them too.
 */
package de.midazo.giub.appbuilder;

import static org.junit.jupiter.api.Assertions.*;

import de.midazo.giub.shpapi.ShapeFile;
import java.io.File;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSPoint;
import ru.jalnovo.gis.sfjava.WKBReader;

public class WKBBuilderTest {
    @TempDir
    Path dir;

    public static String shape(String name) throws Exception {
        // getResource returns null for a missing sample, so a wrong name ends in a
        // NullPointerException; going through toURI decodes escaped characters such as spaces.
        String shp = new File(WKBBuilderTest.class.getResource("/de/midazo/giub/shpapi/" + name + ".shp").toURI()).getPath();
        // Drops the four characters of .shp, because ShapeFile and the builders take the base
        // name.
        return shp.substring(0, shp.length() - 4);
    }

    /** all coordinates of a WKS geometry, flattened */
    public static String coords(WKSGeometry g) throws Exception {
        // The leading discriminator keeps two geometries of different kinds with the same points
        // from comparing equal.
        StringBuilder b = new StringBuilder(g.discriminator().value() + ":");
        switch (g.discriminator().value()) {
            case 0: return b.append(g.point().x).append(',').append(g.point().y).toString();
            case 1: return add(b, g.multi_point());
            case 2: return add(b, g.line_string());
            // The parts of a multi line string are joined with no separator between them.
            case 3: for (WKSPoint[] p : g.multi_line_string()) add(b, p); return b.toString();
            case 5: add(b, g.linear_polygon().externalBoundary);
                // Each inner ring is preceded by a bar, which separates it from the outer ring.
                for (WKSPoint[] p : g.linear_polygon().internalBoundaries) add(b.append('|'), p);
                return b.toString();
            // Each polygon's outer ring is preceded by a slash; inner rings of multi polygons are
            // not included.
            default: for (org.opengis.sfcorba.WKSLinearPolygon p : g.multi_linear_polygon()) add(b.append('/'), p.externalBoundary);
                return b.toString();
        }
    }

    /**
     * Writes each point as x,y followed by a space and returns the whole buffer so far; callers
     * inside loops ignore the return value.
     */
    static String add(StringBuilder b, WKSPoint[] p) {
        for (WKSPoint q : p) b.append(q.x).append(',').append(q.y).append(' ');
        return b.toString();
    }

    @Test
    void wkbFileReadsBackAsTheShapes() throws Exception {
        for (String name : new String[] {"pts", "mpt", "line", "poly"}) {
            String out = dir.resolve(name).toString();
            // The output is passed as a base name, and the result is read from that name plus
            // .wkb.
            WKBBuilder.main(new String[] {shape(name), out});
            WKBReader reader = new WKBReader();
            reader.read(out + ".wkb");
            WKSGeometry[] read = reader.getWKSGeometry();
            ShapeFile sf = new ShapeFile(shape(name));
            assertEquals(sf.getRecordNum(), read.length, name);
            // Shapefile records are numbered from 1, while the array read back starts at 0.
            for (int i = 0; i < read.length; i++)
                assertEquals(coords(sf.getWKSByRecNo(i + 1)), coords(read[i]), name + " " + i);
        }
    }

    @Test
    void usageWritesNoFile() {
        // A single argument gets no output name, and the assertion checks that no file named
        // null.wkb appears in the working directory.
        WKBBuilder.main(new String[] {"only-one"});
        assertFalse(new File("null.wkb").exists());
    }
}
