/*
 * Tests iterative DBSCAN over a range of eps. The test chooses the x and y columns, sets eps from
 * 1 to 2 in steps of 1 with min_samples 2, and turns normalisation off. After the results window
 * appears, it saves iteration 2 and checks that the two groups and the far point come out as
 * expected. The test is skipped unless Python can import scikit-learn and scipy.
 */
package spade.analysis.tools.table_processing.iterative;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.lib.basicwin.OKDialog;
import spade.vis.database.DataTable;

/** Window test (xvfb-run); runs the DBSCAN script (python3 with scikit-learn and scipy). */
class RunDensityClusteringIterativelyTest {
  @Test
  void dbscanOverARangeOfEpsSeparatesGroupsFromNoise(@TempDir Path dir) throws Exception {
    if (System.getProperty("python") == null && new File("/usr/bin/python3").exists())
      System.setProperty("python", "/usr/bin/python3");
    Process check = new ProcessBuilder(System.getProperty("python", "python3"), "-c", "import sklearn, scipy").start();
    Assumptions.assumeTrue(check.waitFor() == 0, "python3 with scikit-learn and scipy is needed");
    // two groups of three and one far point
    double[][] pts = {{0, 0}, {0.2, 0.1}, {0.1, 0.3}, {9, 9}, {9.2, 8.9}, {8.8, 9.1}, {30, 0}};
    DataTable t = ToolTestSupport.xyTable(pts);
    ToolTestSupport s = new ToolTestSupport();
    RunDensityClusteringIteratively tool = new RunDensityClusteringIteratively();
    Thread run = new Thread(() -> tool.run(s.core(t, dir.resolve("data.csv").toString())));
    run.start();
    OKDialog attrs = ToolTestSupport.dialog(); // the columns to cluster
    java.awt.List list = ToolTestSupport.find(attrs, java.awt.List.class).get(0);
    list.select(0);
    list.select(1);
    ToolTestSupport.pressOK(attrs);
    JDialog dlg = ToolTestSupport.window(JDialog.class); // the parameter dialog
    java.util.List<JTextField> tf = ToolTestSupport.find(dlg.getContentPane(), JTextField.class);
    tf.get(0).setText("1"); // eps from 1
    tf.get(1).setText("2"); // to 2
    // From 1 to 2 in steps of 1 gives two iterations, eps=1 and eps=2.
    tf.get(2).setText("1"); // step 1
    tf.get(3).setText("2"); // min_samples 2
    tf.get(4).setText("2");
    JButton ok = null;
    // With normalisation off, eps is measured in the units of x and y.
    for (JCheckBox cb : ToolTestSupport.find(dlg.getContentPane(), JCheckBox.class))
      if (cb.getText().startsWith("Normalize")) cb.setSelected(false);
    for (JButton b : ToolTestSupport.find(dlg.getContentPane(), JButton.class))
      if ("OK".equals(b.getText())) ok = b;
    JButton fok = ok;
    SwingUtilities.invokeAndWait(fok::doClick);
    // run can return before the results window exists, so vis is polled below for at most 120 s.
    run.join(10000);
    for (int i = 0; i < 1200 && tool.vis == null; i++) Thread.sleep(100);
    assertNotNull(tool.vis, "the results are not shown");
    assertEquals("2", tool.vis.getDisplayLabel(2)); // iteration 2 is eps=2
    SwingUtilities.invokeAndWait(() -> tool.actionPerformed(new ActionEvent(tool, 2, "Save")));
    // The saved column follows x and y.
    int c = 2;
    assertEquals("DCL-2", t.getAttributeName(c));
    // Groups 0 and 1 hold the two tight triples, and value 2 is the noise, which is listed last.
    assertEquals(2, t.getNumericAttrValue(c, 6)); // the far point is in the last group, the noise
    assertEquals("noise", t.getAttribute(c).getValueList()[2]);
    assertNotEquals(t.getAttrValueAsString(c, 0), t.getAttrValueAsString(c, 3));
    for (int i = 1; i < 3; i++) {
      assertEquals(t.getAttrValueAsString(c, 0), t.getAttrValueAsString(c, i));
      assertEquals(t.getAttrValueAsString(c, 3), t.getAttrValueAsString(c, 3 + i));
    }
    // the window's own scripts (HDBSCAN, embeddings) finish before the folder is removed
    for (int i = 0; i < 1200 && (tool.vis.vEmbeddingResults.isEmpty() || tool.vis.hResult == null); i++) Thread.sleep(100);
    for (Window w : Window.getWindows()) w.dispose();
  }
}
