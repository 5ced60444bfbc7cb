/*
 * Tests three clustering paths: the TestPointsClustering demo, whose printed output is captured
 * and parsed, JOptics driven directly with a listener that records each object as it is emitted,
 * and KMedoids on two well separated groups of points. The first test swaps System.out for an
 * in-memory stream and always puts the old stream back, so later tests still print normally.
 */
package it.welbevex.di.sax.optics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.welbevex.di.sax.kmedoids.KMedoids;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class OpticsTest {

    @Test
    void testPointsClusteringPrintsTwoRunsOfSevenAndEightPoints() {
        // Keep the real stream so the finally block can restore it even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            TestPointsClustering.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // trim drops the trailing line break, so split does not produce an empty last element; \R
        // matches any line terminator.
        List<String> lines = Arrays.asList(buf.toString().trim().split("\\R"));
        assertEquals(15, lines.size());
        // The output holds two runs of 7 and 8 lines, and each run opens with an Infinity
        // reachability at index 0 or 7.
        assertEquals("Infinity - java.awt.Point[x=3,y=2]", lines.get(0));
        assertEquals("Infinity - java.awt.Point[x=8,y=6]", lines.get(7));
        // Every line that does not open a run must carry a reachability of at most 2.8, the number
        // before " - ".
        for (int i = 1; i < 15; i++)
            if (i != 7)
                assertTrue(Double.parseDouble(lines.get(i).split(" - ")[0]) <= 2.8, lines.get(i));
    }

    @Test
    void joptWithBinaryHeapVisitsInReachabilityOrder() {
        List<Point> pts = Arrays.asList(new Point(0, 0), new Point(3, 0), new Point(1, 0), new Point(0, 1));
        JOptics<Point> optics = new JOptics<Point>(new PointsDistanceMeter());
        List<String> order = new ArrayList<String>();
        // The listener sees objects in the order optics emits them and records each as
        // point@reachability.
        optics.addClusterListener(o -> order.add(o.getOriginalObject().toString() + "@" + o.getReachabilityDistance()));
        optics.optics(pts, 5, 2);
        // Trace: (0,0) starts with Infinity; (1,0) and (0,1) are each 1.0 away from it; (3,0) is
        // reached last at 2.0, its distance from (1,0).
        assertEquals(Arrays.asList("java.awt.Point[x=0,y=0]@Infinity", "java.awt.Point[x=1,y=0]@1.0",
                "java.awt.Point[x=0,y=1]@1.0", "java.awt.Point[x=3,y=0]@2.0"), order);
    }

    @Test
    void kMedoidsSplitsAroundTheMostCentralMembers() {
        ArrayList<Point> data = new ArrayList<Point>(Arrays.asList(new Point(0, 0), new Point(1, 0), new Point(2, 0),
                new Point(10, 0), new Point(11, 0), new Point(12, 0)));
        KMedoids<Point> km = new KMedoids<Point>(new PointsDistanceMeter());
        // The start medoids are (0,0) and (10,0); each group then moves to its middle member,
        // since from (1,0) the summed distance is 1+1=2, while from (0,0) it is 0+1+2=3.
        HashMap<Point, ArrayList<Point>> result = km.doClustering(data, new ArrayList<Point>(Arrays.asList(data.get(0), data.get(3))));
        assertEquals(2, result.size());
        // Point equality compares coordinates, so a new Point(1,0) finds the medoid key.
        assertEquals(Arrays.asList(data.get(0), data.get(1), data.get(2)), result.get(new Point(1, 0)));
        assertEquals(Arrays.asList(data.get(3), data.get(4), data.get(5)), result.get(new Point(11, 0)));
        // An empty list of start medoids gives null instead of a map.
        assertEquals(null, km.doClustering(data, new ArrayList<Point>()));
    }
}
