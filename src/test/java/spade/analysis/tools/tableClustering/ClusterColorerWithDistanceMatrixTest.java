/*
 * Tests the tool that colours clusters using a distance matrix, driven through the real program
 * and its tool menu. startFromMenu writes a project of seven objects on a line, with a cluster
 * column and a matrix of pairwise distances. It starts the program and runs the tool on its own
 * thread while the test thread fills in and confirms the tool's dialog. The first test checks the
 * table of cluster medoids, its Sammon projection plot, and their rebuilding after the cluster
 * values change. The second test checks grouping by distance when no cluster column is chosen. All
 * windows are disposed after each test.
 */
package spade.analysis.tools.tableClustering;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Choice;
import java.awt.TextField;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import javax.swing.SwingUtilities;

import core.Core;
import spade.analysis.plot.projection.SammonsMappingRunner;
import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.lib.basicwin.OKDialog;
import spade.vis.database.DataTable;

/** Window test: run under xvfb-run. */
class ClusterColorerWithDistanceMatrixTest {
  /**
   * JUnit injects a new temporary folder before each test, so the project files of the two tests
   * never mix.
   */
  @TempDir
  Path dir;
  /**
   * Set by startFromMenu, which must run before a test reads the loaded table through it.
   */
  Core core;

  /**
   * Loads a project with objects on a line (the distance matrix file holds |x1-x2|; "-1" is noise),
   * starts the tool menu's "Colour clusters by distance matrix" and chooses the column in its
   * dialog (by the name, or the last item: new groups of at least 2 by distance, with the given max distance).
   */
  ClusterColorerStarter startFromMenu(String column, String maxDist) throws Exception {
    // Cluster a holds x=0,1,3 and cluster b holds x=10,12,11; object o5 at x=5 is labelled "-1".
    float x[] = {0, 1, 3, 10, 12, 5, 11};
    String cl[] = {"a", "a", "a", "b", "b", "-1", "b"};
    StringBuilder csv = new StringBuilder("id,cluster\n"), dist = new StringBuilder();
    for (int i = 0; i < x.length; i++) {
      csv.append("o").append(i).append(",").append(cl[i]).append("\n");
      // Row i, column j holds |x_i - x_j| as a float, comma-separated with no header; for example,
      // row 0, column 3 is written as 10.0.
      for (int j = 0; j < x.length; j++) dist.append((j > 0) ? "," : "").append(Math.abs(x[i] - x[j]));
      dist.append("\n");
    }
    Files.writeString(dir.resolve("objects.csv"), csv);
    Files.writeString(dir.resolve("dist.csv"), dist);
    // The data source names the id column and points DIST_MATRIX at the matrix file beside the
    // table file.
    Files.writeString(dir.resolve("p.app"), "<DataSource>\nID=\"objects\" NAME=\"Objects\" SOURCE=\"objects.csv\"\n"
        + "ID_FIELD=\"id\" DIST_MATRIX=\"dist.csv\"\n</DataSource>\n");
    core = ToolTestSupport.startProgram(dir.resolve("p.app").toString());
    String cls = null;
    // Each tool entry pairs a menu label (t[0]) with a class name (t[1]); if the label is absent,
    // cls stays null.
    for (String t[] : core.getTools())
      if (t[0].equals("Colour clusters by distance matrix")) cls = t[1];
    String toolClass = cls;
    ClusterColorerStarter started[] = new ClusterColorerStarter[1];
    // runTool is started on its own thread so that this thread can find and fill in the dialog
    // that the tool shows.
    Thread th = new Thread(() -> started[0] = (ClusterColorerStarter) core.runTool(toolClass));
    th.start();
    OKDialog dia = ToolTestSupport.dialog();
    // The first Choice in the dialog lists the columns; selecting by name picks the cluster
    // column.
    Choice ch = ToolTestSupport.find(dia, Choice.class).get(0);
    if (column != null) ch.select(column);
    else {
      // The last item asks for new groups, which enables the two text fields for the maximum
      // distance and the minimum group size.
      ch.select(ch.getItemCount() - 1);
      ToolTestSupport.find(dia, TextField.class).get(0).setText(maxDist);
      ToolTestSupport.find(dia, TextField.class).get(1).setText("2"); // min group size
    }
    ToolTestSupport.pressOK(dia);
    // Waits at most 20 s for the tool to return its starter.
    th.join(20000);
    assertNotNull(started[0].colorer);
    return started[0];
  }

  @AfterEach
  void close() {
    // Also closes the main window opened by startProgram, so the next test's dialog() finds only
    // that test's windows.
    for (Window w : Window.getWindows()) w.dispose();
  }

  @Test
  void medoidsOfClustersAreProjectedAndFollowChangesOfTheClusters() throws Exception {
    ClusterColorerWithDistanceMatrix tool = startFromMenu("cluster", null).colorer;
    DataTable t = (DataTable) core.getDataKeeper().getTable(0);
    assertEquals("dist.csv", t.getDistMatrixTitle());
    // medoids: x=1 of a (sum 3), x=11 of b (sum 2)
    assertEquals(2, tool.medTbl.getDataItemCount());
    // Row 0 of the medoid table is cluster a.
    assertEquals("a", tool.medTbl.getDataItemId(0));
    // The distance between the medoids is |1 - 11| = 10.
    assertEquals(10f, tool.medTbl.getDistanceMatrix()[0][1], 1e-6);
    assertNotNull(tool.samPlot);
    // Polls for at most about 10 s.
    for (int i = 0; i < 100 && tool.samPlot.getObjectCoordinates() == null; i++) Thread.sleep(100); // computed in the background
    assertNotNull(tool.samPlot.getObjectCoordinates());
    SammonsMappingRunner sammon = (SammonsMappingRunner) tool.samPlot.getProjectionProvider();
    // Waits until the mapping has stopped and the second dot has a screen position.
    for (int i = 0; i < 100 && (sammon.isRunning() || tool.samPlot.getDotXY(1) == null); i++) Thread.sleep(100);
    // The empty task returns only after the event queue has handled the events posted before it,
    // so the dots read next are the ones drawn.
    SwingUtilities.invokeAndWait(() -> {}); // the last projection has been taken and drawn
    // a projection taken without drawing moves the dots: here a and b change places
    int a[] = tool.samPlot.getDotXY(0), b[] = tool.samPlot.getDotXY(1);
    double pr[][] = tool.samPlot.getObjectCoordinates();
    // Swapping the two coordinate rows makes the provider offer a projection in which a and b
    // exchange places.
    sammon.setProjection(new double[][]{pr[1], pr[0]});
    tool.samPlot.takeProjection(false);
    assertArrayEquals(b, tool.samPlot.getDotXY(0));
    assertArrayEquals(a, tool.samPlot.getDotXY(1));

    // the noise object becomes cluster c: the medoids and the plot are made again
    int col = t.getAttrIndex("cluster");
    // Record 5 is the object at x=5; after its value is set, the "values" notification naming the
    // column makes the tool rebuild.
    t.getDataRecord(5).setAttrValue("c", col);
    Vector<String> changed = new Vector<>();
    changed.add("cluster");
    t.notifyPropertyChange("values", null, changed);
    assertEquals(3, tool.medTbl.getDataItemCount());
    float m[][] = tool.medTbl.getDistanceMatrix();
    assertEquals(2, tool.samPlot.findObjectByName("c"));
    // Cluster c has one member, so its medoid is x=5: |1-5| = 4 to a and |11-5| = 6 to b.
    assertEquals(4f, m[0][2], 1e-6);
    assertEquals(6f, m[1][2], 1e-6);
    assertEquals(3, tool.samPlot.getObjectCoordinates().length);
    // of the projections made again, the one that keeps a and b (nearly) where they were is taken
    assertTrue(Math.hypot(tool.samPlot.getDotXY(0)[0] - b[0], tool.samPlot.getDotXY(0)[1] - b[1]) < 30);
    assertTrue(Math.hypot(tool.samPlot.getDotXY(1)[0] - a[0], tool.samPlot.getDotXY(1)[1] - a[1]) < 30);
  }

  @Test
  void withoutAClusterColumnTheObjectsAreGroupedByDistance() throws Exception {
    // With a maximum distance of 2.5 and groups of at least 2, the points 0,1,3 and 10,11,12 can
    // form groups, while x=5 is more than 2.5 from every other point.
    ClusterColorerWithDistanceMatrix tool = startFromMenu(null, "2.5").colorer;
    DataTable t = (DataTable) core.getDataKeeper().getTable(0);
    assertEquals(4, t.getAttrCount()); // id, cluster, the groups and the distances to the medoids
    // The group column follows id and cluster at index 2.
    assertEquals(2, tool.clColIdx);
    HashSet<String> groups = new HashSet<>();
    for (int i = 0; i < t.getDataItemCount(); i++) {
      String g = t.getAttrValueAsString(2, i);
      // "-1" marks objects that are in no group, so they are not counted as a group.
      if (!g.equals("-1")) groups.add(g);
    }
    assertTrue(groups.size() >= 2);
    // The medoid table has one row per group other than "-1".
    assertEquals(groups.size(), tool.medTbl.getDataItemCount());
    assertEquals(t.getAttrValueAsString(2, 0), t.getAttrValueAsString(2, 1)); // x=0 and x=1
    assertEquals(t.getAttrValueAsString(2, 3), t.getAttrValueAsString(2, 6)); // x=10 and x=11
  }
}
