/*
 * Runs the route simulator on a small link table with travel times and checks its output table in
 * two modes. links builds A→B 10, B→C 5, A→C 20 and C→D 1. simulate starts the tool on a thread
 * against a core from ToolTestSupport, sets the mode, origin and time limit in its dialog, and
 * waits for the tool to add exactly one result table.
 */
package spade.analysis.tools.moves.simulation;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Choice;
import java.awt.TextField;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.lib.basicwin.OKDialog;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;

/** Window test: run under xvfb-run. */
class RouteSimulatorTest {
  static DataTable links() {
    DataTable t = new DataTable();
    t.setName("links");
    t.addAttribute("From", "from", AttributeTypes.character);
    t.addAttribute("To", "to", AttributeTypes.character);
    t.addAttribute("Time", "time", AttributeTypes.real);
    Object[][] l = {{"A", "B", 10.0}, {"B", "C", 5.0}, {"A", "C", 20.0}, {"C", "D", 1.0}};
    for (int i = 0; i < l.length; i++) {
      // Record ids are the row numbers as text.
      DataRecord r = new DataRecord("" + i);
      r.setAttrValue(l[i][0], 0);
      r.setAttrValue(l[i][1], 1);
      r.setNumericAttrValue((Double) l[i][2], 2);
      t.addDataRecord(r);
    }
    return t;
  }

  static DataTable simulate(int mode, String origin, String maxTime) throws Exception {
    ToolTestSupport s = new ToolTestSupport();
    Thread run = new Thread(() -> new RouteSimulator().run(s.core(links(), null)));
    run.start();
    OKDialog dia = ToolTestSupport.dialog();
    // The fifth choice picks the simulation mode by index.
    ToolTestSupport.find(dia, Choice.class).get(4).select(mode);
    java.util.List<TextField> tf = ToolTestSupport.find(dia, TextField.class);
    // The first text field takes the origin and the third the time limit; the second keeps its
    // default.
    tf.get(0).setText(origin);
    tf.get(2).setText(maxTime);
    ToolTestSupport.pressOK(dia);
    run.join(5000);
    // Waits up to about 5 s more for a table to be added, since the thread join may time out
    // first.
    for (int i = 0; i < 100 && s.added.isEmpty(); i++) Thread.sleep(50);
    assertEquals(1, s.added.size(), "no result table");
    return s.added.get(0);
  }

  @Test
  void routesFromAPlaceFollowTheLinks() throws Exception {
    DataTable r = simulate(0, "A", "60");
    Map<String, Double> routes = new HashMap<>();
    for (int i = 0; i < r.getDataItemCount(); i++)
      routes.put(r.getAttrValueAsString(2, i), r.getNumericAttrValue(4, i));
    // 16 = 10 + 5 + 1 along A→B→C→D; the direct A→C link of 20 makes a different route string.
    assertEquals(16.0, routes.get("A > B > C > D"), 1e-9);
    assertEquals(15.0, routes.get("A > B > C"), 1e-9);
    assertFalse(routes.keySet().stream().anyMatch(k -> k.endsWith("> A")), "no route back to the origin");
  }

  @Test
  void reachabilityWithinATimeLimit() throws Exception {
    // An empty origin covers all pairs, and the limit 15.5 lets A reach C in 15 but not D in 16.
    DataTable r = simulate(3, "", "15.5");
    Map<String, String> reach = new HashMap<>();
    for (int i = 0; i < r.getDataItemCount(); i++)
      reach.put(r.getAttrValueAsString(0, i) + r.getAttrValueAsString(1, i), r.getAttrValueAsString(2, i));
    assertEquals("1", reach.get("AC"));
    assertEquals("0", reach.get("AD"));
    assertEquals("0", reach.get("BA"));
  }
}
