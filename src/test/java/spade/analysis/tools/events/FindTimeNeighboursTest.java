/*
 * Runs FindTimeNeighbours through its dialogs on small event tables. The first test uses three
 * events of types a and b at times 10, 12 and 30, with no sequences and a neighbourhood of three
 * steps of length 3. It checks every integer column under an "Event presence" parent by its event
 * type and step parameters. The second test asks for sequences on a table with no suitable column,
 * and checks that the tool ends without adding columns.
 */
package spade.analysis.tools.events;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Checkbox;
import java.awt.List;
import java.awt.TextField;

import org.junit.jupiter.api.Test;

import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.lib.basicwin.OKDialog;
import spade.time.TimeCount;
import spade.time.TimeReference;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;

/** Window test: run under xvfb-run. */
class FindTimeNeighboursTest {
  @Test
  void eventsInTheTemporalNeighbourhoodAreIndicatedByStepAndType() throws Exception {
    DataTable t = new DataTable();
    t.setName("events");
    t.addAttribute("type", "type", AttributeTypes.character);
    // Each row gives an event type and a time; the records become x0, x1 and x2.
    Object[][] ev = {{"a", 10}, {"b", 12}, {"a", 30}};
    for (int i = 0; i < ev.length; i++) {
      DataRecord r = new DataRecord("x" + i);
      r.setAttrValue(ev[i][0], 0);
      TimeCount tc = new TimeCount((Integer) ev[i][1]);
      r.setTimeReference(new TimeReference(tc, tc));
      t.addDataRecord(r);
    }
    ToolTestSupport s = new ToolTestSupport();
    Thread run = new Thread(() -> new FindTimeNeighbours().run(s.core(t, null)));
    run.start();
    OKDialog dia = ToolTestSupport.dialog();
    java.util.List<List> lists = ToolTestSupport.find(dia, List.class);
    // The first item of each of the two lists is chosen.
    lists.get(0).select(0);
    lists.get(1).select(0);
    ToolTestSupport.find(dia, Checkbox.class).get(0).setState(false); // no sequences
    ToolTestSupport.pressOK(dia);
    Thread.sleep(200);
    dia = ToolTestSupport.dialog(); // the attribute with the event categories
    ToolTestSupport.find(dia, List.class).get(0).select(0);
    ToolTestSupport.pressOK(dia);
    Thread.sleep(200);
    dia = ToolTestSupport.dialog(); // the neighbourhood: from -3 to +3 in 3 steps
    java.util.List<TextField> tfs = ToolTestSupport.find(dia, TextField.class);
    tfs.get(0).setText("3");
    tfs.get(1).setText("3");
    tfs.get(2).setText("3");
    ToolTestSupport.pressOK(dia);
    Thread.sleep(200);
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // also categorical columns
    run.join(10000);
    // x0 (10): [7,9] [9,11] [11,13]: a at 10, b at 12; x1 (12): [9,11] [11,13] [13,15]; x2 (30): itself only
    int[][] expA = {{0, 1, 0}, {1, 0, 0}, {0, 1, 0}}, expB = {{0, 0, 1}, {0, 1, 0}, {0, 0, 0}};
    int n = 0;
    for (int c = 0; c < t.getAttrCount(); c++) {
      Attribute at = t.getAttribute(c);
      // Only integer columns whose parent is an "Event presence" attribute are checked; all other
      // columns are skipped.
      if (at.getParent() == null || !at.getParent().getName().startsWith("Event presence")
          || at.getType() != AttributeTypes.integer) continue;
      String type = at.getParamValue("event type").toString();
      int step = (int) ((TimeCount) at.getParamValue("step")).toLong();
      for (int r = 0; r < 3; r++)
        assertEquals((type.equals("a") ? expA : expB)[r][step], (int) t.getNumericAttrValue(c, r), type + step + " x" + r);
      n++;
    }
    // Two event types times three steps gives six columns.
    assertEquals(6, n);
  }

  @Test
  void eventsWithoutSequenceColumnAreRefused() throws Exception {
    DataTable t = new DataTable();
    t.setName("events");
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
    // The tool's thread must have ended instead of waiting on a further dialog.
    assertFalse(run.isAlive());
    // Only the original value column remains.
    assertEquals(1, t.getAttrCount());
  }
}
