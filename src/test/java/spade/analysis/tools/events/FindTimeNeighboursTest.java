/*
 * Drives the FindTimeNeighbours tool through its AWT dialogs and then checks the columns it adds
 * to event tables. The tool runs on its own thread. This thread waits for each OKDialog in turn,
 * fills it in and presses OK, sleeping between steps so that the next dialog is showing. The
 * shared helper handles the last two dialogs of every run. Each test then checks the result: one
 * test counts events per type and step, one checks that a table without the needed column is left
 * untouched, and one checks two target tables that use the same category column name.
 */
package spade.analysis.tools.events;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Checkbox;
import java.awt.List;
import java.awt.TextField;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.Parameters;
import spade.time.TimeCount;
import spade.time.TimeReference;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.Parameter;

/** Window test: run under xvfb-run. */
class FindTimeNeighboursTest {
  @Test
  void eventsInTheTemporalNeighbourhoodAreIndicatedByStepAndType() throws Exception {
    // There are three events, each at a single instant, since start and end are the same
    // TimeCount: a at 10, b at 12 and a at 30.
    DataTable t = new DataTable();
    t.setName("events");
    t.addAttribute("type", "type", AttributeTypes.character);
    Object[][] ev = {{"a", 10}, {"b", 12}, {"a", 30}};
    for (int i = 0; i < ev.length; i++) {
      DataRecord r = new DataRecord("x" + i);
      r.setAttrValue(ev[i][0], 0);
      TimeCount tc = new TimeCount((Integer) ev[i][1]);
      r.setTimeReference(new TimeReference(tc, tc));
      t.addDataRecord(r);
    }
    ToolTestSupport s = new ToolTestSupport();
    // The tool runs apart from this thread, which stays free to find its dialogs and answer them.
    Thread run = new Thread(() -> new FindTimeNeighbours().run(s.core(t, null)));
    run.start();
    OKDialog dia = ToolTestSupport.dialog();
    java.util.List<List> lists = ToolTestSupport.find(dia, List.class);
    // Each of the two lists shows only this one table, so its first entry is picked in both.
    lists.get(0).select(0);
    lists.get(1).select(0);
    ToolTestSupport.find(dia, Checkbox.class).get(0).setState(false); // no sequences
    ToolTestSupport.pressOK(dia);
    // The sleep gives the next dialog time to show, so that dialog() does not return the one that
    // is just closing.
    Thread.sleep(200);
    dia = ToolTestSupport.dialog(); // the attribute with the event categories
    ToolTestSupport.find(dia, List.class).get(0).select(0);
    ToolTestSupport.pressOK(dia);
    neighbourhoodFromMinus3To3WithCategoricalColumns();
    // The timeout keeps the test from hanging if the tool waits on a dialog nobody answers.
    run.join(10000);
    // x0 (10): [7,9] [9,11] [11,13]: a at 10, b at 12; x1 (12): [9,11] [11,13] [13,15]; x2 (30): itself only
    int[][] expA = {{0, 1, 0}, {1, 0, 0}, {0, 1, 0}}, expB = {{0, 0, 1}, {0, 1, 0}, {0, 0, 0}};
    int n = 0;
    // Only the integer columns under an "Event presence" parent are counted. The character columns
    // from the categorical option are skipped here.
    for (int c = 0; c < t.getAttrCount(); c++) {
      Attribute at = t.getAttribute(c);
      if (at.getParent() == null || !at.getParent().getName().startsWith("Event presence")
          || at.getType() != AttributeTypes.integer) continue;
      String type = at.getParamValue("event type").toString();
      // The step parameter indexes the interval, 0 to 2, and is used as the column index into expA
      // or expB.
      int step = (int) ((TimeCount) at.getParamValue("step")).toLong();
      for (int r = 0; r < 3; r++)
        assertEquals((type.equals("a") ? expA : expB)[r][step], (int) t.getNumericAttrValue(c, r), type + step + " x" + r);
      n++;
    }
    // Two event types times three steps gives six presence columns.
    assertEquals(6, n);
  }

  @Test
  void eventsWithoutSequenceColumnAreRefused() throws Exception {
    DataTable t = new DataTable();
    t.setName("events");
    // The only column is a real value, so there is nothing to take sequences from.
    t.addAttribute("value", "value", AttributeTypes.real);
    DataRecord r = new DataRecord("x0");
    r.setNumericAttrValue(1.5, 0);
    r.setTimeReference(new TimeReference(new TimeCount(1), new TimeCount(1)));
    t.addDataRecord(r);
    ToolTestSupport s = new ToolTestSupport();
    Thread run = new Thread(() -> new FindTimeNeighbours().run(s.core(t, null)));
    run.start();
    OKDialog dia = ToolTestSupport.dialog();
    ToolTestSupport.find(dia, List.class).get(1).select(0);
    ToolTestSupport.pressOK(dia); // sequences by an attribute, but there is no such column
    run.join(5000);
    // The run must have ended within the wait and left the table with its single column.
    assertFalse(run.isAlive());
    assertEquals(1, t.getAttrCount());
  }

  @Test
  void targetTablesWithSameCategoryColumnNameGetDistinctEventSets() throws Exception {
    DataTable[] ts = new DataTable[2];
    // Both tables name their category column "type". Event sets that differed only by that name
    // would collide.
    Object[][][] ev = {{{"a", 10}, {"b", 20}}, {{"a", 21}, {"c", 11}}};
    for (int k = 0; k < 2; k++) {
      ts[k] = new DataTable();
      ts[k].setName("events" + k);
      ts[k].addAttribute("type", "type", AttributeTypes.character);
      for (int i = 0; i < ev[k].length; i++) {
        DataRecord r = new DataRecord("x" + k + i);
        r.setAttrValue(ev[k][i][0], 0);
        TimeCount tc = new TimeCount((Integer) ev[k][i][1]);
        r.setTimeReference(new TimeReference(tc, tc));
        ts[k].addDataRecord(r);
      }
    }
    // This DataKeeper proxy serves the two tables. Every other method returns null.
    Object dk = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{DataKeeper.class},
        (p, m, a) -> m.getName().equals("getTableCount") ? 2 : m.getName().equals("getTable") ? ts[(Integer) a[0]] : null);
    ESDACore core = (ESDACore) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ESDACore.class},
        (p, m, a) -> m.getName().equals("getDataKeeper") ? dk : m.getName().equals("getSystemSettings") ? new Parameters() : null);
    Thread run = new Thread(() -> new FindTimeNeighbours().run(core));
    run.start();
    OKDialog dia = ToolTestSupport.dialog();
    java.util.List<List> lists = ToolTestSupport.find(dia, List.class);
    lists.get(0).select(0);
    lists.get(1).select(0);
    lists.get(1).select(1); // both tables hold target events
    ToolTestSupport.find(dia, Checkbox.class).get(0).setState(false); // no sequences
    ToolTestSupport.pressOK(dia);
    // The tool asks for the category column once for each target table, so the loop runs twice.
    for (int k = 0; k < 2; k++) { // the attribute with the event categories, for each target table
      Thread.sleep(200);
      dia = ToolTestSupport.dialog();
      ToolTestSupport.find(dia, List.class).get(0).select(0);
      ToolTestSupport.pressOK(dia);
    }
    neighbourhoodFromMinus3To3WithCategoricalColumns();
    Thread.sleep(200);
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // the proposed names of the event sets
    run.join(10000);
    DataTable t = ts[0];
    Parameter pSet = null;
    for (int i = 0; i < t.getParamCount(); i++)
      if (t.getParameter(i).getName().equals("Event set")) pSet = t.getParameter(i);
    // There is one "Event set" value per target table, so there must be two.
    assertNotNull(pSet);
    assertEquals(2, pSet.getValueCount());
    // x01 (20): b at 20 in the first set, a at 21 in the second set, each at step 1 ([19,21])
    int n = 0;
    for (int c = 0; c < t.getAttrCount(); c++) {
      Attribute at = t.getAttribute(c);
      // A parent and the character type mark the categorical columns the tool adds.
      if (at.getParent() == null || at.getType() != AttributeTypes.character) continue;
      int set = pSet.getValueIndex(at.getParamValue("Event set"));
      int step = (int) ((TimeCount) at.getParamValue("step")).toLong();
      // Record 1 is x01 at time 20, and step 1 is the interval [19,21]. In it, events0 has b at 20
      // and events1 has a at 21.
      if (step == 1) assertEquals(set == 0 ? "b" : set == 1 ? "a" : null, t.getAttrValueAsString(c, 1), at.getName());
      n++;
    }
    // Two event sets times three steps gives six categorical columns.
    assertEquals(6, n);
  }

  /**
   * The three text fields set the neighbourhood from minus 3 to plus 3 in 3 steps. The dialog
   * after that is confirmed as proposed.
   */
  private static void neighbourhoodFromMinus3To3WithCategoricalColumns() throws InterruptedException {
    Thread.sleep(200);
    OKDialog dia = ToolTestSupport.dialog(); // the neighbourhood: from -3 to +3 in 3 steps
    java.util.List<TextField> tfs = ToolTestSupport.find(dia, TextField.class);
    tfs.get(0).setText("3");
    tfs.get(1).setText("3");
    tfs.get(2).setText("3");
    ToolTestSupport.pressOK(dia);
    Thread.sleep(200);
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // also categorical columns
  }
}
