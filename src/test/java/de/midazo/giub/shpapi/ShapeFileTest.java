/*
 * Checks the shapefile reader against small test shapefiles on the class path: rectangle queries,
 * attribute queries, record-number reads that group parts and holes, dBase columns and rows, and a
 * shapefile that has no dBase file. Each test opens a ShapeFile from a base path that has no
 * extension.
 */
package de.midazo.giub.shpapi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSLinearPolygon;

class ShapeFileTest {
    /**
     * Finds the .shp resource and cuts off its four-character ".shp" suffix, so "pts" gives the
     * absolute base path that the ShapeFile constructor is given.
     */
    static String shape(String name) throws Exception {
        String shp = new File(ShapeFileTest.class.getResource(name + ".shp").toURI()).getPath();
        return shp.substring(0, shp.length() - 4);
    }

    static SHPEnvelope box(double west, double south, double east, double north) {
        SHPEnvelope e = new SHPEnvelope();
        e.west = west; e.south = south; e.east = east; e.north = north;
        return e;
    }

    @Test
    void queryByRectangle() throws Exception {
        ShapeFile sf = new ShapeFile(shape("pts"));
        // The box spans x 4 to 6 and y 5 to 7, and only one point of pts falls inside it.
        SHPGeometry[] hits = sf.getSHPByRectangle(box(4, 5, 6, 7));
        assertEquals(1, hits.length);
        assertEquals(6.0, ((SHPPoint) hits[0]).y);
        // A query that hits nothing gives null, not an empty array.
        assertNull(sf.getSHPByRectangle(box(100, 100, 101, 101)));
        // a polygon's box touching the query counts
        assertArrayEquals(new int[] {1}, new ShapeFile(shape("poly")).getGeoNumbersByRect(box(10, 10, 12, 12)));
    }

    @Test
    void queryByAttribute() throws Exception {
        ShapeFile sf = new ShapeFile(shape("pts"));
        // Both values are looked up in one call, and two records come back.
        WKSGeometry[] hits = sf.getWKSByAttribute("NAME", new String[] {"gamma", "beta"});
        assertEquals(2, hits.length);
        assertEquals(5.0, hits[0].point().x);
        assertEquals(9.0, hits[1].point().x);
        // When no record has any of the values, the exception message ends with the values joined
        // by " or ".
        SHPException e = assertThrows(SHPException.class, () -> sf.getWKBByAttribute("NAME", new String[] {"x", "y"}));
        assertTrue(e.getMessage().endsWith("x or y"));
    }

    @Test
    void queryByRecordNumberGroupsPartsAndHoles() throws Exception {
        ShapeFile line = new ShapeFile(shape("line"));
        // Record 1 has two parts, so it is read as a multi line string; record 2 has one part of
        // three points, so it is a plain line string.
        assertEquals(2, line.getWKSByRecNo(1).multi_line_string().length);
        assertEquals(3, line.getWKSByRecNo(2).line_string().length);

        ShapeFile poly = new ShapeFile(shape("poly"));
        // Record 1 is one outer ring of five points with one hole, so it becomes a single polygon
        // whose hole starts at x = 2.
        WKSLinearPolygon holed = poly.getWKSByRecNo(1).linear_polygon();
        assertEquals(5, holed.externalBoundary.length);
        assertEquals(1, holed.internalBoundaries.length);
        assertEquals(2.0, holed.internalBoundaries[0][0].x);
        // Record 2 has two outer rings and no holes, so it becomes a multi polygon of two
        // polygons.
        WKSLinearPolygon[] islands = poly.getWKSByRecNo(2).multi_linear_polygon();
        assertEquals(2, islands.length);
        assertEquals(0, islands[1].internalBoundaries.length);
        assertEquals(30.0, islands[1].externalBoundary[0].x);
    }

    @Test
    void dBaseColumnsAndRows() throws Exception {
        ShapeFile sf = new ShapeFile(shape("pts"));
        // The dBase type letters come in the same column order as the names on the next line.
        assertArrayEquals(new String[] {"C", "N", "L", "D"}, sf.getDataTypes());
        assertArrayEquals(new String[] {"NAME", "POP", "OK", "DAY"}, sf.getProperties());
        assertEquals(Arrays.asList("beta", "3", "F", "19991231"), sf.getRow(2));
        assertEquals(Arrays.asList("12.5"), sf.getRow(1, new String[] {"POP"}));
        // Finds the row whose POP field is "7" and returns it as a vector of field strings.
        assertEquals("gamma", sf.getRow("POP", "7").elementAt(0));
        // Record numbers start at 1, and a number past the last record throws.
        assertThrows(DBaseException.class, () -> sf.getRow(4));
        assertThrows(DBaseException.class, () -> sf.getDataTypes(new String[] {"NOPE"}));
    }

    @Test
    void shapefileWithoutDBaseFile() throws Exception {
        ShapeFile sf = new ShapeFile(shape("nodbf"));
        assertFalse(sf.hasDBaseFile());
        assertEquals(2.0, sf.getWKSByRecNo(1).point().y);
        assertThrows(HasNoDBaseFileException.class, sf::getProperties);
        // A base path with no files behind it fails in the constructor with an IOException.
        assertThrows(java.io.IOException.class, () -> new ShapeFile(shape("nodbf") + "-missing"));
    }
}
