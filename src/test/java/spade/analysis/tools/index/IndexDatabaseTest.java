/*
 * Runs Weka's DBSCAN with the project's own index database and distance classes, which are plugged
 * in by class name, to check spatial and temporal clustering. The spatial case builds lon/lat
 * instances, one of them duplicated, asks DBSCAN for each instance's cluster and records noise as
 * -1. The temporal case keeps all coordinates equal and stores the times as a nominal attribute,
 * whose value index goes into each instance.
 */
package spade.analysis.tools.index;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import weka.clusterers.DBSCAN;
import weka.core.Attribute;
import weka.core.FastVector;
import weka.core.Instance;
import weka.core.Instances;

class IndexDatabaseTest {

    @Test
    void dbscanClustersEventsThroughTheSpatialIndex() throws Exception {
        FastVector atts = new FastVector();
        atts.addElement(new Attribute("lon"));
        atts.addElement(new Attribute("lat"));
        Instances data = new Instances("events", atts, 0);
        // Points 0 to 3 lie around lon 10 and points 4 to 6 around lon 11, while the last lies
        // apart from both; the first two are identical.
        double[][] pts = {{10, 50}, {10, 50}, {10.001, 50}, {10.002, 50}, {11, 50}, {11.0005, 50}, {11.001, 50}, {12, 51}};
        for (double[] p : pts)
            data.add(new Instance(1, p));
        DBSCAN dbscan = new DBSCAN();
        dbscan.setDatabase_Type("spade.analysis.tools.index.SpatialListIndexDatabase");
        dbscan.setDatabase_distanceType("spade.analysis.tools.index.Event");
        dbscan.setEpsilon(100); // metres: neighbouring points are 36-72 m apart, the groups about 71 km
        dbscan.setMinPoints(2);
        dbscan.buildClusterer(data);
        assertEquals(2, dbscan.numberOfClusters());
        int[] labels = new int[pts.length];
        for (int i = 0; i < pts.length; i++) {
            try {
                labels[i] = dbscan.clusterInstance(data.instance(i)); // DBSCAN answers in insertion order
            } catch (Exception noise) {
                labels[i] = -1;
            }
        }
        // the events at one place share their EventList's label
        assertArrayEquals(new int[]{labels[0], labels[0], labels[0], labels[0], labels[4], labels[4], labels[4], -1}, labels);
        // The two groups must get different labels, not just consistent ones.
        assertNotEquals(labels[0], labels[4]);
    }

    @Test
    void eventsAroundNoonFormOneTemporalCluster() throws Exception {
        // The times straddle noon with gaps of 30, 20 and 30 s, so one cluster has to join events
        // on both sides of the hour change.
        String[] times = {"03/07/2014 11:59:20", "03/07/2014 11:59:50", "03/07/2014 12:00:10", "03/07/2014 12:00:40"};
        FastVector values = new FastVector();
        for (String t : times)
            values.addElement(t);
        FastVector atts = new FastVector();
        atts.addElement(new Attribute("lon"));
        atts.addElement(new Attribute("lat"));
        atts.addElement(new Attribute("time", values));
        Instances data = new Instances("events", atts, 0);
        for (int i = 0; i < times.length; i++)
            data.add(new Instance(1, new double[]{10, 50, i}));
        DBSCAN dbscan = new DBSCAN();
        dbscan.setDatabase_Type("spade.analysis.tools.index.TemporalIndexDatabase");
        dbscan.setDatabase_distanceType("spade.analysis.tools.index.TemporalDataObject");
        dbscan.setEpsilon(40); // seconds: the events are 20-30 s apart
        dbscan.setMinPoints(2);
        dbscan.buildClusterer(data);
        // With epsilon 40 s and two points needed, every event has a neighbour, so all four form a
        // single cluster.
        assertEquals(1, dbscan.numberOfClusters());
    }
}
