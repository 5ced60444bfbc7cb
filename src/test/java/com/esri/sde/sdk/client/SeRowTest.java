/*
 * Exercises the row class of the spatial database client with no server behind it. A row is filled
 * column by column, written to an in-memory row stream and read back into a second row built with
 * the same column definitions and extra slots. Further tests check that extra integers come before
 * the column values on the stream and that setters record pending values on the connection. They
 * also check that blob access fails depending on connection state, and that annotation copies keep
 * their own state.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import com.esri.sde.sdk.geom.GeometryFactory;
import com.esri.sde.sdk.geom.SeSDEShape;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

/** No ArcSDE server here: rows go through a stand-in connection and an in-memory row stream. */
class SeRowTest {
    /**
     * Seven columns in this order, with the second argument a type code: setters later report it
     * on the connection, 5 for NAME and 8 for GEOM. Only ID has a third argument of 1.
     */
    static final SeColumnDefinition[] COLUMNS = {
        new SeColumnDefinition("ID", 2, 1), new SeColumnDefinition("NAME", 5, 0), new SeColumnDefinition("H", 4, 0),
        new SeColumnDefinition("DAY", 7, 0), new SeColumnDefinition("S", 1, 0), new SeColumnDefinition("GEOM", 8, 0),
        new SeColumnDefinition("NOTE", 5, 0)};

    /**
     * Writer and reader rows are built the same way: definitions first, then initialize, then one
     * extra int slot per column. Reading the written bytes depends on both rows having this same
     * setup.
     */
    static SeRow row(SeConnection con) throws SeException {
        SeRow row = new SeRow(con);
        row.setColumnDefs(COLUMNS);
        row.initialize();
        row.allocateExtraInts(COLUMNS.length);
        return row;
    }

    /**
     * A line shape of two parts with 2 and 3 points, 5 points in all, whose bounding box runs from
     * (0,0) to (7,5). The 4 passed here reappears in the factory's init call below.
     */
    static SeShape line() {
        SeShape s = new SeShape();
        s.a(new SeSDEShape(4, new SDEPoint[][] {{new SDEPoint(0, 0), new SDEPoint(3, 4)}, {new SDEPoint(5, 5), new SDEPoint(6, 1), new SDEPoint(7, 2)}}));
        return s;
    }

    @Test
    void rowWrittenAndReadBack() throws Exception {
        SeConnection con = new SeConnection();
        SeRow out = row(con);
        // Index 3 is null in this array but is filled with a date; index 6 stays a real null.
        Object[] values = {Integer.valueOf(7), "Main", Double.valueOf(2.5), null, Short.valueOf((short) 3), line(), null};
        Date day = new Date(86400000L * 365);
        for (int i = 0; i < values.length; i++) {
            // Each value's indicator follows from whether it is null, except at index 3, which
            // holds the date. So only NOTE at index 6 ends up marked null.
            out.setIndicator(i, values[i] == null && i != 3 ? SeRow.SE_IS_NULL_VALUE : SeRow.SE_IS_NOT_NULL_VALUE);
            // The index check must come first, because values[3] is null and would otherwise be
            // written through addNull.
            if (i == 3) out.addValue(i, day);
            else if (values[i] instanceof SeShape) out.addValue(i, (SeShapeBase) values[i]);
            else if (values[i] == null) out.addNull(i);
            else if (values[i] instanceof Integer) out.addValue(i, (Integer) values[i]);
            else if (values[i] instanceof String) out.addValue(i, (String) values[i]);
            else if (values[i] instanceof Double) out.addValue(i, (Double) values[i]);
            else out.addValue(i, (Short) values[i]);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        assertEquals(0, out.write(new SeRowStream(bytes)));
        assertTrue(out.hasRowIdColumn());

        SeRow in = row(con);
        // The second row reads the bytes the first row wrote, and each value comes back by column
        // index with its original type.
        in.read(new SeRowStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(7, in.getInteger(0));
        assertEquals("Main", in.getString(1));
        assertEquals(2.5, in.getDouble(2));
        assertEquals(day, in.getDate(3));
        assertEquals((short) 3, in.getShort(4));
        assertEquals(SeRow.SE_IS_NULL_VALUE, in.getIndicator(6));
        assertNull(in.getString(6));
        // The two parts of line() have 2 and 3 points, which gives 5.
        assertEquals(5, in.getShape(5).getNumOfPoints());
        // A null shape column throws, unlike getString on the same column, which returns null.
        assertThrows(SeException.class, () -> in.getShape(6));

        // the geometry factory is fed the parts of the shape
        List<String> calls = new ArrayList<>();
        // Records every callback as a string, so the order in which getGeometry feeds the factory
        // can be compared as one list. getGeometry passes on the factory's own getGeometry result,
        // here the list itself.
        GeometryFactory factory = new GeometryFactory() {
            public void init(int t, int parts, int points) { calls.add("init " + t + " " + parts + " " + points); }
            public void partOffsets(int[] o) { calls.add("offsets " + o[0] + "," + o[1]); }
            public void envelope(double a, double b, double c, double d) { calls.add("env " + a + " " + b + " " + c + " " + d); }
            public void newPart(int n) { calls.add("part " + n); }
            public void newSubPart(int n) { calls.add("sub " + n); }
            public void newPoint(double x, double y) { calls.add(x + "," + y); }
            public void newPoint(double x, double y, double m) { calls.add("m"); }
            public void newPoint(double x, double y, double m, double z) { calls.add("z"); }
            public Object getGeometry() { return calls; }
        };
        assertSame(calls, in.getGeometry(factory, 5));
        // Expected order: init with the 4, 2 parts and 5 points, then part offsets 0 and 2, since
        // the second part starts at point 2. The envelope from 0,0 to 7,5 follows. Then comes each
        // part's marker, its subpart point count and its points.
        assertEquals(List.of("init 4 2 5", "offsets 0,2", "env 0.0 0.0 7.0 5.0", "part 1", "sub 2", "0.0,0.0", "3.0,4.0",
            "part 1", "sub 3", "5.0,5.0", "6.0,1.0", "7.0,2.0"), calls);
    }

    @Test
    void extrasAreReadBeforeTheValues() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SeRowStream s = new SeRowStream(bytes);
        s.a(new short[] {2, 1, 1, 1, 1, 1, 1});
        // 42 is written before 7. With one extra set on the reader, the first int becomes extra 0
        // and the second becomes column 0.
        s.c(42);
        s.c(7);
        SeRow in = row(new SeConnection());
        // The extra count must be set before read, because it decides how many leading ints are
        // taken as extras.
        in.setExtraCount((short) 1);
        in.read(new SeRowStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(42, in.getExtra(0));
        assertEquals(7, in.getInteger(0));
    }

    @Test
    void settersGoToTheConnectionAndBadTypesFail() throws Exception {
        SeConnection con = new SeConnection();
        SeRow row = row(con);
        row.setString(1, "x");
        // The setter leaves a pending pair on the connection, keyed by column index: the column's
        // type code, then the value.
        assertArrayEquals(new Object[] {5, "x"}, con.getPendingValue(1));
        row.setShape(5, line());
        assertEquals(8, con.getPendingValue(5)[0]);
        // a blob is read only while fetching, and only from a blob column
        assertEquals(-113, assertThrows(SeException.class, () -> row.getBlob(1)).getCode());
        con.setState(4);
        assertEquals(-114, assertThrows(SeException.class, () -> row.getBlob(1)).getCode());
    }

    @Test
    void annotationCopiesAreIndependent() throws Exception {
        SeShapeAnno anno = new SeShapeAnno();
        // A new annotation starts out justified lower left.
        assertEquals(SeShapeAnno.SE_ANNO_LOWER_LEFT, anno.getJustification());
        anno.setText("Main Street");
        anno.setPlacement(line());
        anno.setAlignment(SeShapeAnno.SE_ANNO_ALIGN_CENTER);
        // Text and alignment changed after duplicate stay unchanged in the copy, so the copy holds
        // its own values. The placement shape carries over with its 5 points, and the leader,
        // never set, stays null.
        SeShapeAnno copy = (SeShapeAnno) anno.duplicate();
        anno.setText("changed");
        anno.setAlignment(SeShapeAnno.SE_ANNO_ALIGN_LEFT);
        assertEquals("Main Street", copy.getText());
        assertEquals(SeShapeAnno.SE_ANNO_ALIGN_CENTER, copy.getAlignment());
        assertEquals(5, copy.getPlacement().getNumOfPoints());
        assertNull(copy.getLeader());
        // 9 is outside the accepted alignment values and fails with code -66.
        assertEquals(-66, assertThrows(SeException.class, () -> anno.setAlignment(9)).getCode());
    }
}
