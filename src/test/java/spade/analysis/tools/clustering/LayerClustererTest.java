/*
 * Drives the LayerClusterer through its dialogs on a point layer that the test writes as a CSV
 * file and an application file. The first run clusters the points, refines the clusters and builds
 * a classifier; the second run applies that classifier to the same layer. The tool runs on a
 * helper thread because its dialogs block, and the test answers each dialog in turn with ok(), so
 * the sequence of calls must match the order in which the tool asks. The col helper reads the
 * results by column name or id prefix.
 */
package spade.analysis.tools.clustering;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.List;
import java.awt.TextField;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import core.Core;
import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.lib.basicwin.OKDialog;
import spade.lib.basicwin.OKFrame;
import spade.vis.database.DataTable;

class LayerClustererTest {
  @TempDir
  Path dir;

  /**
   * After pressing OK it waits 200 ms, so the next dialog has time to appear before it is looked
   * up.
   */
  static void ok() throws Exception {
    ToolTestSupport.pressOK(ToolTestSupport.dialog());
    Thread.sleep(200);
  }

  static String col(DataTable t, String namePrefix, String id) {
    // The search starts from the last column, so when several columns share a prefix, the newest
    // one wins.
    for (int c = t.getAttrCount() - 1; c >= 0; c--)
      if (t.getAttributeName(c).startsWith(namePrefix) || t.getAttributeId(c).startsWith(namePrefix)) return t.getAttrValueAsString(c, t.indexOf(id));
    return null;
  }

  @Test
  void pointsAreClusteredRefinedAndClassified() throws Exception {
    StringBuilder csv = new StringBuilder("id,x,y\n");
    double[][] centres = {{0, 0}, {10, 0}, {0, 10}};
    // Each centre gets 5 points offset by 0, 0.3 or 0.6 in x and 0 or 0.3 in y; for example, p04
    // (i=4) lies at (0.3,0.3). The ids have the form p<cluster><index>.
    for (int c = 0; c < 3; c++)
      for (int i = 0; i < 5; i++)
        csv.append("p").append(c).append(i).append(",").append(centres[c][0] + 0.3 * (i % 3))
           .append(",").append(centres[c][1] + 0.3 * (i / 3)).append("\n");
    csv.append("far,30,30\n");
    Files.writeString(dir.resolve("pts.csv"), csv);
    Files.writeString(dir.resolve("p.app"), "<DataSource>\nID=\"pts\" NAME=\"Points\" SOURCE=\"pts.csv\"\n"
        + "ID_FIELD=\"id\" X_FIELD=\"x\" Y_FIELD=\"y\"\n</DataSource>\n");
    Core core = ToolTestSupport.startProgram(dir.resolve("p.app").toString());
    try {
      Thread th = new Thread(() -> new LayerClusterer().run(core));
      th.start();
      OKDialog dia = ToolTestSupport.dialog();
      // With threshold 1.5, points of one cluster are at most about 0.67 apart and clusters are 10
      // apart, so three clusters form and the isolated point at (30,30) stays as noise.
      ToolTestSupport.find(dia, TextField.class).get(0).setText("1.5"); // distance threshold
      ok();   // cluster the objects
      ok();   // refine and build a classifier?
      ok();   // maximum subcluster radius
      ok();   // name of the refined cluster column
      ok();   // name of the centroid column
      OKFrame fr = null;
      // Waits up to about 10 s for the result frame to show.
      for (int i = 0; i < 100 && fr == null; i++) {
        for (Window w : Window.getWindows())
          if (w instanceof OKFrame && w.isShowing()) fr = (OKFrame) w;
        Thread.sleep(100);
      }
      assertNotNull(fr);
      th.join(5000);
      OKFrame frame = fr;
      // Confirming the frame opens more dialogs, so it is confirmed on another thread while this
      // thread answers them.
      th = new Thread(() -> frame.actionPerformed(new java.awt.event.ActionEvent(frame, 0, "OK")));
      th.start();
      ok();   // name of the classifier
      ok();   // names of the class columns
      th.join(5000);
      DataTable t = (DataTable) core.getDataKeeper().getTable(0);
      assertEquals(col(t, "_opt_cluster_", "p00"), col(t, "_opt_cluster_", "p04"));
      assertNotEquals(col(t, "_opt_cluster_", "p00"), col(t, "_opt_cluster_", "p10"));
      assertEquals("noise", col(t, "_opt_cluster_", "far"));
      assertEquals(col(t, "_opt_cluster_", "p24"), col(t, "Class by", "p24"));
      // Exactly one ObjectsToClustersAssigner must be registered among the available processors.
      assertEquals(1, core.getAvailableProcessors().stream().filter(p -> p instanceof ObjectsToClustersAssigner).count());

      // the classifier assigns the objects of a layer to its classes
      th = new Thread(() -> new LayerClusterer().run(core));
      th.start();
      dia = ToolTestSupport.dialog();
      ToolTestSupport.find(dia, List.class).get(1).select(1);
      ok();
      th.join(5000);
      assertEquals(col(t, "_opt_cluster_", "p13"), col(t, "Class by Classifier", "p13"));
      assertEquals("noise", col(t, "Class by Classifier", "far"));
    } finally {
      // Every window is disposed, even when an assertion fails, so later tests start clean.
      for (Window w : Window.getWindows()) w.dispose();
    }
  }
}
