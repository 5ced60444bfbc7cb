/*
 * Drives the iterative NMF topic-modelling tool end to end through its Swing dialogs. The tool
 * runs on a background thread and blocks on each dialog, while the test thread finds the dialog by
 * title, fills it in and presses OK. Once the result window exists, the test checks the topic
 * counts of both iterations and saves the two-topic model. It then checks that the new main-topic
 * column separates the fruit texts from the football texts. Finally it waits for the window's own
 * scripts and disposes every window.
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
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;

/** Window test (xvfb-run); runs the NMF script (python3 with scikit-learn and scipy). */
class RunTopicModellingIterativelyExtTest {
  /** presses OK in the next shown Swing dialog with the given title, after the setup */
  static void ok(String title, java.util.function.Consumer<JDialog> setup) throws Exception {
    // Polls up to 100 times at 100 ms, about ten seconds in all, because the other thread may not
    // have shown the dialog yet; if several showing dialogs match, the last one found is used.
    JDialog dlg = null;
    for (int i = 0; i < 100 && dlg == null; i++) {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) dlg = (JDialog) w;
      Thread.sleep(100);
    }
    assertNotNull(dlg, "no dialog " + title);
    // The setup runs on the test thread and finishes before any button is clicked, so the fields
    // are filled when OK reads them.
    if (setup != null) setup.accept(dlg);
    // invokeAndWait runs the click on the event thread and returns only after the OK handling has
    // run; if no button reads "OK", nothing is clicked.
    for (JButton b : ToolTestSupport.find(dlg.getContentPane(), JButton.class))
      if ("OK".equals(b.getText())) SwingUtilities.invokeAndWait(b::doClick);
  }

  @Test
  void nmfOverARangeOfTopicsWritesTheChosenModelIntoTables(@TempDir Path dir) throws Exception {
    // The property is set only when it is unset and the standard interpreter exists, so an
    // explicit choice is kept; the check below uses the same property.
    if (System.getProperty("python") == null && new File("/usr/bin/python3").exists())
      System.setProperty("python", "/usr/bin/python3");
    Process check = new ProcessBuilder(System.getProperty("python", "python3"), "-c", "import sklearn, scipy").start();
    // A failed import skips the test instead of failing it.
    Assumptions.assumeTrue(check.waitFor() == 0, "python3 with scikit-learn and scipy is needed");
    DataTable t = new DataTable();
    t.setName("texts");
    t.addAttribute("Text", "text", AttributeTypes.character);
    String[] docs = {"apple banana apple", "banana apple fruit", "apple fruit banana",
        "goal match team", "team goal match", "match team goal"};
    for (int i = 0; i < docs.length; i++) {
      DataRecord r = new DataRecord("d" + i);
      r.setAttrValue(docs[i], 0);
      t.addDataRecord(r);
    }
    ToolTestSupport s = new ToolTestSupport();
    RunTopicModellingIterativelyExt tool = new RunTopicModellingIterativelyExt();
    // The tool blocks on its modal dialogs, so it needs its own thread while this thread answers
    // them.
    Thread run = new Thread(() -> tool.run(s.core(t, dir.resolve("data.csv").toString())));
    run.start();
    ok("Topic Modelling \u2014 Column Selection", null); // the column Text
    ok("Topic Modelling Parameters", d -> {
      java.util.List<JTextField> tf = ToolTestSupport.find(d.getContentPane(), JTextField.class);
      tf.get(0).setText("2"); // from 2 topics
      tf.get(1).setText("3"); // to 3
    });
    // The join times out after ten seconds and the test continues either way; the loop below then
    // polls up to 1200 times at 100 ms, about two minutes, for the result window.
    run.join(10000);
    for (int i = 0; i < 1200 && tool.vis == null; i++) Thread.sleep(100);
    assertNotNull(tool.vis, "the results are not shown");
    assertEquals(2, tool.vis.getGroupCount(1)); // iteration 1: 2 topics
    assertEquals(3, tool.vis.getGroupCount(2));
    // Save is sent on the event thread as an ActionEvent with the command "Save", the same path a
    // button press would take.
    SwingUtilities.invokeAndWait(() -> tool.actionPerformed(new ActionEvent(tool, 1, "Save")));
    assertEquals(2, s.added.size()); // the terms and the topics of the model with 2 topics
    int c = t.findAttrByName("TM-2topics-MainTopicN");
    // Column 0 holds Text, so a found result column must have an index above 0.
    assertTrue(c > 0, "no main topic column");
    // the fruit texts share their main topic, and the football texts the other one
    assertEquals(t.getAttrValueAsString(c, 0), t.getAttrValueAsString(c, 2));
    assertEquals(t.getAttrValueAsString(c, 3), t.getAttrValueAsString(c, 5));
    assertNotEquals(t.getAttrValueAsString(c, 0), t.getAttrValueAsString(c, 3));
    // the window's own scripts (HDBSCAN, embeddings) finish before the folder is removed
    for (int i = 0; i < 1200 && (tool.vis.vEmbeddingResults.isEmpty() || tool.vis.hResult == null); i++) Thread.sleep(100);
    // Leftover windows would be found by the window searches of later tests, so all of them are
    // disposed.
    for (Window w : Window.getWindows()) w.dispose();
  }
}
