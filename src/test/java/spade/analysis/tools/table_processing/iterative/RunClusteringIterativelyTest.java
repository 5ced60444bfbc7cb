/*
 * Tests iterative k-means over a range of K. The test chooses the x and y columns in the tool's
 * first dialog and sets K from 2 to 3 in its Swing parameter dialog. It waits for the results
 * window, checks the labels and group counts of the iterations, then saves one iteration into the
 * table and checks the column written. The test is skipped unless Python can import scikit-learn
 * and scipy.
 */
package spade.analysis.tools.table_processing.iterative;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.lib.basicwin.OKDialog;
import spade.vis.database.DataTable;

/** Window test (xvfb-run); runs the k-means script (python3 with scikit-learn and scipy). */
class RunClusteringIterativelyTest {
  @Test
  void kMeansOverARangeOfKWritesTheChosenIterationIntoTheTable(@TempDir Path dir) throws Exception {
    if (System.getProperty("python") == null && new File("/usr/bin/python3").exists())
      System.setProperty("python", "/usr/bin/python3");
    // The check uses the "python" property set just above, or "python3" from the path.
    Process check = new ProcessBuilder(System.getProperty("python", "python3"), "-c", "import sklearn, scipy").start();
    Assumptions.assumeTrue(check.waitFor() == 0, "python3 with scikit-learn and scipy is needed");
    // Two tight groups of three points, near (0,0) and near (9,9).
    double[][] pts = {{0, 0}, {0.2, 0.1}, {0.1, 0.3}, {9, 9}, {9.2, 8.9}, {8.8, 9.1}};
    DataTable t = ToolTestSupport.xyTable(pts);
    ToolTestSupport s = new ToolTestSupport();
    RunClusteringIteratively tool = new RunClusteringIteratively();
    Thread run = new Thread(() -> tool.run(s.core(t, dir.resolve("data.csv").toString())));
    run.start();
    OKDialog attrs = ToolTestSupport.dialog(); // the columns to cluster
    java.awt.List list = ToolTestSupport.find(attrs, java.awt.List.class).get(0);
    list.select(0);
    list.select(1);
    ToolTestSupport.pressOK(attrs);
    JDialog dlg = ToolTestSupport.window(JDialog.class); // the parameter dialog
    // Text fields are addressed by their position in the content pane.
    java.util.List<JTextField> tf = ToolTestSupport.find(dlg.getContentPane(), JTextField.class);
    tf.get(0).setText("2"); // K from 2
    tf.get(1).setText("3"); // to 3
    JButton ok = null;
    for (JButton b : ToolTestSupport.find(dlg.getContentPane(), JButton.class))
      if ("OK".equals(b.getText())) ok = b;
    JButton fok = ok;
    // The click runs on the event dispatch thread, and this thread waits for it.
    SwingUtilities.invokeAndWait(fok::doClick);
    // run can return before the results window exists, so vis is polled below for at most 120 s.
    run.join(10000);
    for (int i = 0; i < 1200 && tool.vis == null; i++) Thread.sleep(100);
    assertNotNull(tool.vis, "the results are not shown");
    // Iterations are counted from 1, so iteration 1 is K=2 and iteration 2 (K=3) has 3 groups.
    assertEquals("2", tool.vis.getDisplayLabel(1)); // iteration 1 is K=2
    assertEquals(3, tool.vis.getGroupCount(2));
    SwingUtilities.invokeAndWait(() -> tool.actionPerformed(new ActionEvent(tool, 1, "Save")));
    // The saved column is the first one after x and y, at index 2.
    int c = t.getAttrIndex(t.getAttributeId(2));
    assertEquals("CL-1", t.getAttributeName(c));
    // Points 0 to 2 share a value, and points 3 to 5 share another.
    for (int i = 1; i < 3; i++) {
      assertEquals(t.getAttrValueAsString(c, 0), t.getAttrValueAsString(c, i));
      assertEquals(t.getAttrValueAsString(c, 3), t.getAttrValueAsString(c, 3 + i));
    }
    assertNotEquals(t.getAttrValueAsString(c, 0), t.getAttrValueAsString(c, 3));
    // the window's own scripts (HDBSCAN, embeddings) finish before the folder is removed
    for (int i = 0; i < 1200 && (tool.vis.vEmbeddingResults.isEmpty() || tool.vis.hResult == null); i++) Thread.sleep(100);
    for (Window w : Window.getWindows()) w.dispose();
  }
}
