/*
 * Checks that ClusterBuilder groups timed point events into two spatio-temporal clusters and fills
 * the tables that describe them. The test writes a CSV of events and an .app data-source
 * description into a temporary folder and starts the program on it. It sets the builder's
 * thresholds, calls makeGrouper, then feeds every event of the loaded layer in one call. The
 * produced tables are found by name prefix, and event membership, trajectory rows, per-cluster
 * state counts and the state table size are cross-checked.
 */
package spade.analysis.tools.events;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import core.Core;
import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;

class RealTimeEventGrouperTest {
  @TempDir
  Path dir;

  @Test
  void eventsArrivingInTimeFormClusters() throws Exception {
    StringBuilder csv = new StringBuilder("id,x,y,when\n");
    // Each pass adds one event near (1,1), 0.1 apart in x and one day apart, and one near (20,20)
    // starting a day later, so five passes give five events per group.
    for (int i = 0; i < 5; i++) {
      // For i=2 this appends "a2,1.2,1,2020-01-03"; the one-digit day works only because 1+i and
      // 2+i stay below 10.
      csv.append("a").append(i).append(",").append(1 + 0.1 * i).append(",1,2020-01-0").append(1 + i).append("\n");
      csv.append("b").append(i).append(",20,").append(20 + 0.1 * i).append(",2020-01-0").append(2 + i).append("\n");
    }
    // The lone event lies far from both groups, so it should join neither cluster.
    csv.append("lone,10,30,2020-01-03\n");
    csv.append("a9,1.05,1,2020-01-03\n"); // a second event of cluster 0 at one moment
    Files.writeString(dir.resolve("ev.csv"), csv);
    Files.writeString(dir.resolve("ev.app"), "<DataSource>\nID=\"ev\" NAME=\"Events\" SOURCE=\"ev.csv\"\n"
        + "ID_FIELD=\"id\" X_FIELD=\"x\" Y_FIELD=\"y\" TIME_FIELD=\"when\" TIME_SCHEME=\"yyyy-mm-dd\"\n</DataSource>\n");
    Core core = ToolTestSupport.startProgram(dir.resolve("ev.app").toString());
    try {
      DGeoLayer layer = (DGeoLayer) core.getDataKeeper().getMap(0).getGeoLayer(0);
      ClusterBuilder cb = new ClusterBuilder();
      cb.minNEvents = 3;
      cb.maxTDist = 10;
      cb.makeGrouper(core, layer, 2, true);
      cb.feedEvents(ClusterBuilder.getEvents(layer), 0);

      // Tables are matched by name prefix, so their order in the data keeper does not matter.
      DataTable evTable = null, trTable = null, stTable = null;
      for (int i = 0; i < core.getDataKeeper().getTableCount(); i++) {
        DataTable t = (DataTable) core.getDataKeeper().getTable(i);
        if (t.getName().startsWith("Data about events")) evTable = t;
        if (t.getName().startsWith("Cluster trajectories")) trTable = t;
        if (t.getName().startsWith("Cluster states")) stTable = t;
      }
      assertNotNull(evTable);
      // 11 = five events near (1,1), plus a9, plus five events near (20,20).
      assertEquals(11, evTable.getObjectCount()); // the lone event belongs to no cluster
      Set<String> groups = new HashSet<>();
      // Column 1 holds each event's cluster index as text, and the distinct values must be exactly
      // "0" and "1".
      for (int i = 0; i < evTable.getObjectCount(); i++) groups.add(evTable.getAttrValueAsString(1, i));
      assertEquals(Set.of("0", "1"), groups);
      assertNotNull(trTable);
      assertEquals(2, trTable.getObjectCount());
      // The first trajectory row counts 6 events: a0 to a4 plus a9.
      assertEquals(6, trTable.getNumericAttrValue("n_events_total", 0), 1e-9);
      int nStates = 0; // every cluster has its start, end and all its states
      for (int i = 0; i < 2; i++) {
        assertNotNull(trTable.getAttrValue(1, i));
        assertNotNull(trTable.getAttrValue(2, i));
        // Column 4 of the trajectory table holds a cluster's state count, and the sum over both
        // clusters must equal the rows of the state table.
        nStates += (int) trTable.getNumericAttrValue(4, i);
      }
      assertTrue(nStates > 2);
      assertEquals(nStates, stTable.getObjectCount());
      assertEquals(2, cb.getAllClusters().stream().filter(g -> g.grIdx >= 0).count());
    } finally {
      // Disposal sits in finally so that a failed assertion leaves no windows open for later
      // tests.
      for (java.awt.Window w : java.awt.Window.getWindows()) w.dispose();
    }
  }
}
