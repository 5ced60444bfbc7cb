/*
 * Runs the topic modelling tools on twelve short texts through their dialogs. The tests then check
 * the tables the tools add and the topic columns they write back into the text table. The
 * single-model tool must group texts with the same words under one main topic. The iterative tool
 * must give one model per topic count in a range. Both tests are skipped unless python3 can import
 * scikit-learn, and both dispose every window at the end.
 */
package spade.analysis.tools.table_processing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import spade.lib.basicwin.OKDialog;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;

/** Window test (xvfb-run); runs the generated script (python3 with scikit-learn). */
class RunTopicModellingTest {
  /**
   * The texts form four groups of three. Within a group, each text uses the same three words in
   * another order, so every group should end up with one shared topic.
   */
  static DataTable texts() {
    DataTable t = new DataTable();
    t.setName("texts");
    t.addAttribute("Text", "text", AttributeTypes.character);
    String[] docs = {"apple banana apple", "banana apple fruit", "apple fruit banana",
        "goal match team", "team goal match", "match team goal", "rain wind cloud", "cloud rain wind",
        "wind cloud rain", "song guitar drum", "drum song guitar", "guitar drum song"};
    for (int i = 0; i < docs.length; i++) {
      DataRecord r = new DataRecord("d" + i);
      r.setAttrValue(docs[i], 0);
      t.addDataRecord(r);
    }
    return t;
  }

  /**
   * When the python setting is not set, "python3" is run from the PATH. An exit code of 0 means
   * scikit-learn could be imported.
   */
  static boolean python() throws Exception {
    if (System.getProperty("python") == null && new File("/usr/bin/python3").exists())
      System.setProperty("python", "/usr/bin/python3");
    Process check = new ProcessBuilder(System.getProperty("python", "python3"), "-c", "import sklearn").start();
    return check.waitFor() == 0;
  }

  @Test
  void textsGetTheWeightsOfTopics(@TempDir Path dir) throws Exception {
    Assumptions.assumeTrue(python(), "python3 with scikit-learn is needed");
    DataTable t = texts();
    ToolTestSupport s = new ToolTestSupport();
    Thread run = new Thread(() -> new RunTopicModelling().run(s.core(t, dir.resolve("data.csv").toString())));
    run.start();
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // the column Text
    Thread.sleep(300);
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // NMF
    Thread.sleep(300);
    OKDialog dia = ToolTestSupport.dialog();
    ToolTestSupport.find(dia, TextField.class).get(0).setText("4"); // four topics (the script's t-SNE of the topics needs at least 4)
    ToolTestSupport.pressOK(dia);
    // Waits up to two minutes for both tables: the terms and the topics.
    for (int i = 0; i < 1200 && s.added.size() < 2; i++) Thread.sleep(100);
    assertEquals(2, s.added.size(), "no terms and topics tables");
    int w0 = -1;
    // The loop keeps the last column whose name ends in MainTopicW. The column just before it is
    // compared as the main topic. Since w0 > 0, w0 - 1 is always a valid index.
    for (int c = 0; c < t.getAttrCount(); c++)
      if (t.getAttributeName(c).endsWith("MainTopicW")) w0 = c;
    assertTrue(w0 > 0, "no topic columns");
    // the texts on fruit share their main topic, and those on football another one
    assertEquals(t.getAttrValueAsString(w0 - 1, 0), t.getAttrValueAsString(w0 - 1, 2));
    assertEquals(t.getAttrValueAsString(w0 - 1, 3), t.getAttrValueAsString(w0 - 1, 5));
    assertNotEquals(t.getAttrValueAsString(w0 - 1, 0), t.getAttrValueAsString(w0 - 1, 3));
    ToolTestSupport.awaitDeleted(dir, ".txt");
    // Leftover windows are disposed so that the next test's dialog() does not find them.
    for (Window w : Window.getWindows()) w.dispose();
  }

  @Test
  void textsGetTheMainTopicWeightsForEachNumberOfTopics(@TempDir Path dir) throws Exception {
    Assumptions.assumeTrue(python(), "python3 with scikit-learn is needed");
    DataTable t = texts();
    ToolTestSupport s = new ToolTestSupport();
    Thread run = new Thread(() -> new RunTopicModellingIteratively().run(s.core(t, dir.resolve("data.csv").toString())));
    run.start();
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // the column Text
    Thread.sleep(300);
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // NMF
    Thread.sleep(300);
    OKDialog dia = ToolTestSupport.dialog();
    java.util.List<TextField> tf = ToolTestSupport.find(dia, TextField.class);
    tf.get(0).setText("2"); // from 2 topics
    tf.get(1).setText("4"); // to 4
    ToolTestSupport.pressOK(dia);
    for (int i = 0; i < 1200 && s.added.isEmpty(); i++) Thread.sleep(100);
    assertEquals(1, s.added.size(), "no table of the topics");
    // One model each for 2, 3 and 4 topics gives 2+3+4 = 9 topic rows.
    assertEquals(2 + 3 + 4, s.added.get(0).getDataItemCount()); // the topics of the three models
    for (int k = 2; k <= 4; k++)
      assertTrue(t.findAttrByName("TM-" + k + "_topics-MainTopicW") > 0, "no column for " + k + " topics");
    ToolTestSupport.awaitDeleted(dir, ".txt");
    for (Window w : Window.getWindows()) w.dispose();
  }
}
