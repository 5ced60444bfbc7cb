/*
 * Builds feature collections from the test shapefiles through SFBuilder and checks the features,
 * their geometry and attributes. WKBBuilderTest.shape locates the input files, and
 * WKBBuilderTest.coords turns exported geometry into comparable strings. Other tests cover
 * copying, merging and removal in collections, next_n on arrays reused between calls, adding
 * points and lines to multi-geometries, and writing collections and feature types to disk with
 * SFUtils and reading them back.
 */
package de.midazo.giub.appbuilder;

import static org.junit.jupiter.api.Assertions.*;

import de.midazo.giub.sfjava.CFeatureCollection;
import de.midazo.giub.sfjava.CFeaturePropertySetIterator;
import de.midazo.giub.sfjava.CFeatureType;
import de.midazo.giub.sfjava.CGeometryCollection;
import de.midazo.giub.sfjava.CLineString;
import de.midazo.giub.sfjava.CMultiLineString;
import de.midazo.giub.sfjava.CMultiLineStringFactory;
import de.midazo.giub.sfjava.CMultiPoint;
import de.midazo.giub.sfjava.CMultiPointFactory;
import de.midazo.giub.sfjava.CPoint;
import de.midazo.giub.shpapi.SHPEnvelope;
import de.midazo.giub.shpapi.ShapeFile;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opengis.sfcorba.Feature;
import org.opengis.sfcorba.FeatureIterator;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.PropertyDef;
import org.opengis.sfcorba.PropertyDefIterator;
import org.opengis.sfcorba.WKSPoint;

class SFBuilderTest {
    /**
     * A fresh temporary directory for each test; the round-trip test writes its files there.
     */
    @TempDir
    Path dir;

    /**
     * Sets only the data source; each test adds a rectangle or an attribute filter, as a query
     * with neither throws.
     */
    static SFQuery query(String name) throws Exception {
        SFQuery q = new SFQuery();
        q.dataSource = WKBBuilderTest.shape(name);
        return q;
    }

    @Test
    void rectangleQueryBuildsFeaturesWithAttributes() throws Exception {
        SFQuery q = query("poly");
        // The file's own bounding rectangle selects every feature, two in the poly file.
        q.queryRectangle = new ShapeFile(q.dataSource).getFileMBR();
        CFeatureCollection fc = (CFeatureCollection) new SFBuilder().createFeatureCollection(q);
        assertEquals(2, fc.number_features());
        Feature f = (Feature) fc.features.elementAt(1);
        assertEquals("islands", f.get_property("NAME"));
        assertEquals(6, f.get_geometry(null).export().discriminator().value());
        assertEquals("Double", f.feature_type().get_property_def("POP").type);
        assertEquals("GIS-Pool", fc.get_property("Project"));

        // The test expects this rectangle to match no feature.
        SHPEnvelope none = new SHPEnvelope();
        none.west = 50; none.east = 60; none.south = 50; none.north = 60;
        q.queryRectangle = none;
        assertEquals(0, ((CFeatureCollection) new SFBuilder().createFeatureCollection(q)).number_features());
    }

    @Test
    void collectionCopyMergeAndRemoveKeepTheFeatures() throws Exception {
        SFQuery q = query("poly");
        q.queryRectangle = new ShapeFile(q.dataSource).getFileMBR();
        CFeatureCollection fc = (CFeatureCollection) new SFBuilder().createFeatureCollection(q);
        // The copy starts with fc's features, and merge appends them again: [a, b] becomes [a, b,
        // a, b].
        CFeatureCollection copy = new CFeatureCollection(fc.feature_type(), new NVPair[0], fc);
        copy.merge(fc);
        Object a = fc.features.get(0), b = fc.features.get(1);
        assertEquals(List.of(a, b, a, b), copy.features);
        FeatureIterator it = copy.create_iterator();
        it.advance();
        // After one advance the iterator is at index 1, so removing there leaves [a, a, b].
        copy.remove_element_at(it);
        assertEquals(List.of(a, a, b), copy.features);

        Feature[] two = new Feature[2];
        // next_n returns true when it fills the array.
        assertTrue(fc.create_iterator().next_n((short) 2, two));
        assertArrayEquals(new Feature[] {(Feature) a, (Feature) b}, two);
    }

    @Test
    void nextNClearsSlotsPastTheEndOfAReusedArray() throws Exception {
        SFQuery q = query("poly");
        q.queryRectangle = new ShapeFile(q.dataSource).getFileMBR();
        CFeatureCollection fc = (CFeatureCollection) new SFBuilder().createFeatureCollection(q);
        FeatureIterator it = fc.create_iterator();
        Feature[] two = new Feature[2];
        it.next_n((short) 2, two);
        it.reset();
        it.advance();
        // After reset and one advance only b is left. next_n still returns true, and slot 1 must
        // be cleared to null rather than keep the earlier b.
        assertTrue(it.next_n((short) 2, two));
        assertArrayEquals(new Feature[] {(Feature) fc.features.get(1), null}, two);

        // The same reused-array check for the property iterator.
        CFeaturePropertySetIterator pi = new CFeaturePropertySetIterator(new NVPair[] {new NVPair(), new NVPair()});
        NVPair[] pairs = new NVPair[2];
        pi.next_n(2, pairs);
        pi.reset();
        pi.next(new NVPair());
        pi.next_n(2, pairs);
        assertNull(pairs[1]);

        // And for the property definition iterator.
        PropertyDefIterator di = new CFeatureType("road", new PropertyDef[] {new PropertyDef("Lanes", "int", true), new PropertyDef("Kind", "String", false)}).get_property_def_iterator(2);
        PropertyDef[] defs = new PropertyDef[2];
        di.next_n(2, defs);
        di.reset();
        di.next(new PropertyDef());
        di.next_n(2, defs);
        assertNull(defs[1]);
    }

    @Test
    void addedPointsAndLinesReachExportAndCopy() throws Exception {
        CMultiPoint mp = new CMultiPoint();
        assertTrue(mp.is_empty());
        // An empty multipoint has no envelope, so range_envelope returns null.
        assertNull(mp.range_envelope());
        mp.add_element(new CPoint(null, new WKSPoint(1, 2)));
        mp.add_element(new CPoint(null, new WKSPoint(3, 0)));
        assertEquals("1:1.0,2.0 3.0,0.0 ", WKBBuilderTest.coords(mp.copy().export()));
        assertEquals(3.0, mp.range_envelope().maxm.x);
        // 51 bytes follow standard WKB for two points: 9 header bytes plus 21 per point.
        assertEquals(51, mp.export_WKBGeometry().length);
        CMultiPoint made = (CMultiPoint) new CMultiPointFactory().create_from_WKSMultiPoint(null, new WKSPoint[] {new WKSPoint(5, 6)});
        assertEquals("1:5.0,6.0 ", WKBBuilderTest.coords(made.export()));
        assertEquals(1, made.number_elements());

        WKSPoint[] l1 = {new WKSPoint(0, 0), new WKSPoint(1, 1)}, l2 = {new WKSPoint(2, 2), new WKSPoint(3, 3)};
        CMultiLineString ml = (CMultiLineString) new CMultiLineStringFactory().create_from_WKSMultiLineString(null, new WKSPoint[][] {l1});
        assertEquals(1, ml.number_elements());
        // merge appends l2's line, so the copy exports all four points.
        ml.merge(new CMultiLineString(null, new WKSPoint[][] {l2}));
        CMultiLineString empty = new CMultiLineString();
        // Adding to a multiline built with no lines yields just that one line.
        empty.add_element(new CLineString(null, l1));
        assertEquals("3:0.0,0.0 1.0,1.0 2.0,2.0 3.0,3.0 ", WKBBuilderTest.coords(ml.copy().export()));
        assertEquals("3:0.0,0.0 1.0,1.0 ", WKBBuilderTest.coords(empty.export()));
    }

    @Test
    void collectionIsEmptyOnlyWithoutElements() throws Exception {
        CGeometryCollection c = new CGeometryCollection();
        assertTrue(c.is_empty());
        c.add_element(new CPoint(null, new WKSPoint(1, 2)));
        assertFalse(c.is_empty());
        // Removing the only element makes the collection empty again.
        c.remove_element_at(0);
        assertTrue(c.is_empty());
    }

    @Test
    void attributeQuerySetsOnlyTheGeometry() throws Exception {
        SFQuery q = query("line");
        // Attribute filter: NAME equal to "one" matches one line.
        q.queryAttributes = new String[] {"NAME"};
        q.queryValues = new String[] {"one"};
        CFeatureCollection fc = (CFeatureCollection) new SFBuilder().createFeatureCollection(q);
        assertEquals(1, fc.number_features());
        Feature f = (Feature) fc.features.elementAt(0);
        assertEquals(2, f.get_geometry(null).export().discriminator().value());
        // Features from an attribute query carry geometry but no properties.
        assertFalse(f.property_exists("NAME"));
    }

    @Test
    void missingQueryIsAnError() throws Exception {
        // The pts query has neither rectangle nor attributes.
        assertThrows(SFQueryException.class, () -> new SFBuilder().createFeatureCollection(query("pts")));
    }

    @Test
    void featureCollectionAndTypeRoundTripOnDisk() throws Exception {
        for (String name : new String[] {"pts", "mpt", "line", "poly"}) {
            SFQuery q = query(name);
            q.queryRectangle = new ShapeFile(q.dataSource).getFileMBR();
            CFeatureCollection fc = (CFeatureCollection) new SFBuilder().createFeatureCollection(q);
            // Each collection is written to and read from a file in the temp directory; counts,
            // exported coordinates and NAME must match feature by feature.
            String file = dir.resolve(name).toString();
            SFUtils.writeFeatureCollection(file, fc);
            CFeatureCollection back = SFUtils.readFeatureCollection(file);
            assertNotNull(back, name);
            assertEquals(fc.number_features(), back.number_features());
            for (int i = 0; i < fc.number_features(); i++) {
                Feature a = (Feature) fc.features.elementAt(i), b = (Feature) back.features.elementAt(i);
                assertEquals(WKBBuilderTest.coords(a.get_geometry(null).export()), WKBBuilderTest.coords(b.get_geometry(null).export()));
                assertEquals(a.get_property("NAME"), b.get_property("NAME"));
            }
        }
        // The feature type's name and the required flag of its property must survive the round
        // trip.
        CFeatureType type = new CFeatureType("road", new PropertyDef[] {new PropertyDef("Lanes", "int", true)});
        SFUtils.writeFeatureType(dir.resolve("road").toString(), type);
        CFeatureType t = SFUtils.readFeatureType(dir.resolve("road").toString());
        assertEquals("road", t.name());
        assertTrue(t.get_property_def("Lanes").required);
    }
}
