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
  @Test
  void textsGetTheWeightsOfTwoTopics(@TempDir Path dir) throws Exception {
    if (System.getProperty("python") == null && new File("/usr/bin/python3").exists())
      System.setProperty("python", "/usr/bin/python3");
    Process check = new ProcessBuilder(System.getProperty("python", "python3"), "-c", "import sklearn").start();
    Assumptions.assumeTrue(check.waitFor() == 0, "python3 with scikit-learn is needed");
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
    Thread run = new Thread(() -> new RunTopicModelling().run(s.core(t, dir.resolve("data.csv").toString())));
    run.start();
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // the column Text
    Thread.sleep(300);
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // NMF
    Thread.sleep(300);
    OKDialog dia = ToolTestSupport.dialog();
    ToolTestSupport.find(dia, TextField.class).get(0).setText("2"); // two topics
    ToolTestSupport.pressOK(dia);
    for (int i = 0; i < 1200 && s.added.size() < 2; i++) Thread.sleep(100);
    assertEquals(2, s.added.size(), "no terms and topics tables");
    int w0 = -1;
    for (int c = 0; c < t.getAttrCount(); c++)
      if (t.getAttributeName(c).endsWith("MainTopicW")) w0 = c;
    assertTrue(w0 > 0, "no topic columns");
    // the fruit texts share their main topic, and the football texts the other one
    assertEquals(t.getAttrValueAsString(w0 - 1, 0), t.getAttrValueAsString(w0 - 1, 2));
    assertEquals(t.getAttrValueAsString(w0 - 1, 3), t.getAttrValueAsString(w0 - 1, 5));
    assertNotEquals(t.getAttrValueAsString(w0 - 1, 0), t.getAttrValueAsString(w0 - 1, 3));
    for (Window w : Window.getWindows()) w.dispose();
  }
}
