/*
 * Tests Spline, which is evaluated per segment as fn(i, t) with t in [0, 1], together with its
 * first and second derivatives. It also tests TrackSpline, which scales its argument by a blow-up
 * factor. Inter3D_Geo and Inter3D_Geo_all insert interpolated PositionT points between the
 * positions of a track. Intcsv.main densifies the tracks it reads and writes them as a CSV to
 * wPath.
 */
package eltator.spline;

import static org.junit.jupiter.api.Assertions.*;

import eltator.track.PositionT;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.Instant;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SplineTest {

    /**
     * Six knots give five segments, numbered 0 to 4.
     */
    private static final double[] Y = {3, -1, 4, 1, 5, 9};

    @Test
    void splinePassesThroughKnotsWithNaturalEnds() {
        Spline s = new Spline(Y);
        for (int i = 0; i < Y.length - 1; i++) {
            assertEquals(Y[i], s.fn(i, 0), 1e-12);
            assertEquals(Y[i + 1], s.fn(i, 1), 1e-12);
            // First derivative is continuous across the knot.
            if (i > 0) assertEquals(s.fdiffn(i - 1, 1), s.fdiffn(i, 0), 1e-9);
        }
        assertEquals(0, s.fdiff2n(0, 0), 1e-12);
        // Natural ends mean a zero second derivative at the start of the first segment and at the
        // end of the last.
        assertEquals(0, s.fdiff2n(Y.length - 2, 1), 1e-12);
        // The last knot can also be reached as segment n - 1 at offset 0.
        assertEquals(9, s.fn(Y.length - 1, 0), 1e-12);
        // Straight data stays straight.
        Spline line = new Spline(new double[] {1, 3, 5, 7});
        // For the knots 1, 3, 5, 7, the middle of segment 1 is 4, and the slope is 2 per segment
        // everywhere.
        assertEquals(4, line.fn(1, 0.5), 1e-12);
        assertEquals(2, line.fdiffn(2, 0.3), 1e-12);
    }

    @Test
    void trackSplineScalesByBlowUpAndRejectsOutOfRange() {
        TrackSpline t1 = new TrackSpline(Y, 1);
        TrackSpline t2 = new TrackSpline(Y, 2);
        for (int i = 1; i < Y.length; i++) {
            assertEquals(Y[i], t1.f(i), 1e-12);
            // With a blow-up of 2, knot i is reached at 2i, so t1.f(2.5) and t2.f(5) name the same
            // point.
            assertEquals(Y[i], t2.f(2 * i), 1e-12);
        }
        assertEquals(t1.f(2.5), t2.f(5), 1e-12);
        // Arguments of 0 and 6.1 lie outside the accepted range.
        assertThrows(IllegalArgumentException.class, () -> t1.f(0));
        assertThrows(IllegalArgumentException.class, () -> t1.f(Y.length + 0.1));
    }

    private static List<PositionT> track(double... lats) {
        List<PositionT> t = new ArrayList<PositionT>();
        for (int i = 0; i < lats.length; i++) {
            // Positions run along longitude 7 and lie one minute apart. The values scale with i,
            // so interpolated points can be checked against the values at the segment ends, and
            // the cluster id is null.
            t.add(new PositionT(lats[i], 7.0, 1000 + 100 * i, new Instant(60000L * i), "T", i, 10 * i, -i, 1, null));
        }
        return t;
    }

    @Test
    void inter3DGeoAddsPointsOnLongSegmentsOnly() {
        // Segments of 0.1 degrees are long, the one of 0.01 degrees (< 0.0007 rad) is skipped.
        List<PositionT> raw = track(50.0, 50.1, 50.11, 50.21);
        // The two long segments each get 3 new points and the short one gets none, giving 4 + 6 =
        // 10. The raw points sit at indices 0, 4, 5 and 9.
        List<PositionT> out = new Inter3D_Geo().getInter3D(raw, 1, 4, 1);
        assertEquals(4 + 2 * 3, out.size());
        assertSame(raw.get(0), out.get(0));
        assertSame(raw.get(1), out.get(4));
        assertSame(raw.get(2), out.get(5));
        PositionT p = out.get(1);
        assertTrue(p.getLatitude().degrees > 50.0 && p.getLatitude().degrees < 50.1);
        // New points copy time and values of the segment start; a null cluster id becomes "0".
        assertEquals(raw.get(0).getTime(), p.getTime());
        assertEquals(raw.get(0).getGlyphShapeValue(), p.getGlyphShapeValue());
        assertEquals("0", p.getClusterId());
    }

    @Test
    void inter3DGeoAllSplinesTimeAndValues() {
        ArrayList<PositionT> raw = new ArrayList<PositionT>(track(50.0, 50.1, 50.2));
        List<PositionT> out = new Inter3D_Geo_all().getInter3D(raw, 1, 2, 1);
        // Three positions plus one new point in each of the two segments make 5.
        assertEquals(5, out.size());
        PositionT mid = out.get(1);
        // 30000 ms is halfway between 0 and 60000.
        assertEquals(30000L, mid.getTime().getMillis());
        // 5 is halfway between the start values 0 and 10, which shows the values are splined
        // rather than copied.
        assertEquals(5, mid.getGlyphShapeValue(), 1e-9);
        assertEquals(0, mid.getMarkedStatus());
        // The new point gets marked status 0, while the raw point keeps 1.
        assertEquals(1, out.get(2).getMarkedStatus());
    }

    @Test
    void intcsvDensifiesEveryTrackOfTheResource(@TempDir Path dir) throws Exception {
        Path out = dir.resolve("interp.csv");
        // Output goes to the temporary directory through the static wPath field.
        Intcsv.wPath = out.toString();
        Intcsv.main(new String[0]);
        List<String> lines = Files.readAllLines(out);
        assertEquals("\"trID\",\"X\",\"Y\",\"time\",\"SPEED_C\",\"ACCELERATION_C\",\"DIFFREL_ALTITUDE\",\"ALTITUDE\",\"sinuosityIsMoreThan5\"",
                lines.get(0));
        // 3 tracks of 8 points, 7 segments with 9 new points each, the last track included.
        assertEquals(1 + 3 * (8 + 7 * 9), lines.size());
        assertTrue(lines.get(1).startsWith("\"F1\",\"7.1\",\"50.7\",\"2012-05-01T10:00:00.000Z\""), lines.get(1));
        assertTrue(lines.get(lines.size() - 1).startsWith("\"F3\""));
    }
}
