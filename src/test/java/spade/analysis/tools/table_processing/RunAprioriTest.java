/*
 * Runs RunApriori on five item sequences and checks the result. The test fills in the tool's size
 * and support dialog, waits for the result table it adds through the core, and then checks the
 * first frequent item set.
 */
package spade.analysis.tools.table_processing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.TextField;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import spade.lib.basicwin.OKDialog;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;

/** Runs the Python script: needs python3 (or the setting python) and a display (xvfb-run). */
class RunAprioriTest {
  @Test
  void frequentItemSetsBecomeATable(@TempDir Path dir) throws Exception {
    // The python setting is only set when it is missing. The test is skipped if no interpreter can
    // be found.
    if (System.getProperty("python") == null && new File("/usr/bin/python3").exists())
      System.setProperty("python", "/usr/bin/python3");
    Assumptions.assumeTrue(new File("/usr/bin/python3").exists() || System.getProperty("python") != null);
    DataTable t = new DataTable();
    t.addAttribute("Sequence", "seq", AttributeTypes.character);
    // A and B each occur in 4 of 5 rows, and AB in 4, giving support 0.8. AC, BC and ABC each
    // occur in the two ABC rows, giving 0.4. Any set with D reaches only 0.2, below 0.3.
    String[] seqs = {"ABC", "ABD", "AB", "ABC", "CD"};
    for (int i = 0; i < seqs.length; i++) {
      DataRecord r = new DataRecord("" + i, "" + i);
      r.setAttrValue(seqs[i], 0);
      t.addDataRecord(r);
    }
    ToolTestSupport s = new ToolTestSupport();
    Thread run = new Thread(() -> new RunApriori().run(s.core(t, dir.resolve("data.csv").toString())));
    run.start();
    OKDialog dia = ToolTestSupport.dialog();
    java.util.List<TextField> tf = ToolTestSupport.find(dia, TextField.class);
    tf.get(0).setText("2"); // min size
    tf.get(1).setText("3"); // max size
    tf.get(2).setText("0.3"); // min support
    ToolTestSupport.pressOK(dia);
    // Polls for up to 1200 times 100 ms, two minutes, until the tool has added its table.
    for (int i = 0; i < 1200 && s.added.isEmpty(); i++) Thread.sleep(100);
    assertEquals(1, s.added.size(), "no result table");
    // Waits for the tool's .bat file to be deleted, so that the temporary folder can be removed.
    ToolTestSupport.awaitDeleted(dir, ".bat");
    DataTable res = s.added.get(0);
    assertEquals(4, res.getDataItemCount()); // AB, AC, BC, ABC
    assertEquals("AB", res.getAttrValueAsString(0, 0));
    assertEquals(4, (int) res.getNumericAttrValue(1, 0));
    // The support in column 2 is 4 of 5 rows, so 0.8.
    assertEquals(0.8, res.getNumericAttrValue(2, 0), 1e-9);
  }
}
