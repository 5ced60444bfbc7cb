/*
 * Drives the graph-building tool through its dialogs to turn a node table and a link table into a
 * state-machine graph. A helper builds DataTables from row arrays. The tool runs on its own thread
 * while the test thread answers two dialogs, choosing the from/to columns, the weight column and
 * the checkboxes that take weights, labels and counts from the tables. The resulting container is
 * read back, and its links, nodes, counts and totals are compared with sums worked from the input
 * rows.
 */
package spade.analysis.tools.moves;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import core.Core;
import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.LinkObject;
import spade.lib.util.WeightedObject;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.StateMachinesContainer;

/** Window test: run under xvfb-run. */
class GraphsFromTablesTest {
  /**
   * Row element 0 is the record id and element c goes to attribute c-1. Integers are stored as
   * numeric values with their text, and anything else as a plain value, so {"p1","Home",5} gives
   * record p1 with name Home and visits 5.
   */
  static DataTable table(String name, String[] cols, char[] types, Object[][] rows) {
    DataTable t = new DataTable();
    t.setName(name);
    t.setContainerIdentifier(name);
    for (int c = 0; c < cols.length; c++) t.addAttribute(cols[c], cols[c], types[c]);
    for (Object[] row : rows) {
      DataRecord r = new DataRecord((String) row[0]);
      for (int c = 1; c < row.length; c++)
        if (row[c] instanceof Integer) r.setNumericAttrValue((Integer) row[c], row[c].toString(), c - 1);
        else r.setAttrValue(row[c], c - 1);
      t.addDataRecord(r);
    }
    return t;
  }

  @Test
  void nodeAndLinkTablesBecomeAGraph() throws Exception {
    Core core = ToolTestSupport.startProgram(null);
    core.getDataLoader().addTable(table("places", new String[]{"name", "visits"},
        new char[]{AttributeTypes.character, AttributeTypes.integer},
        new Object[][]{{"p1", "Home", 5}, {"p2", "Work", 4}, {"p3", "Shop", 1}}));
    core.getDataLoader().addTable(table("links", new String[]{"from", "to", "moves"},
        new char[]{AttributeTypes.character, AttributeTypes.character, AttributeTypes.integer},
        new Object[][]{{"l1", "p1", "p2", 3}, {"l2", "p2", "p1", 2}, {"l3", "p1", "p3", 1}, {"l4", "p1", "p2", 1}}));
    // The tool waits on modal dialogs, so it runs on a separate thread while this thread finds and
    // presses them.
    Thread run = new Thread(() -> new GraphsFromTablesWithNodesAndLinks().run(core));
    run.start();
    ToolTestSupport.pressOK(ToolTestSupport.dialog()); // "places" and "links" are found by their names
    // The pause lets the second dialog appear before it is fetched.
    Thread.sleep(200);
    OKDialog dia = ToolTestSupport.dialog();
    java.util.List<Choice> ch = ToolTestSupport.find(dia, Choice.class);
    ch.get(0).select("from");
    ch.get(1).select("to");
    // Only the four checkboxes with these label prefixes end up ticked, and every other checkbox
    // is cleared.
    for (Checkbox cb : ToolTestSupport.find(dia, Checkbox.class)) {
      String l = cb.getLabel();
      cb.setState(l.startsWith("Take link weights") || l.startsWith("Take absolute counts of transitions")
          || l.startsWith("Take node labels") || l.startsWith("Take absolute counts of node"));
    }
    ch.get(2).select("moves"); // link weights
    ToolTestSupport.pressOK(dia);
    run.join(10000);
    // Index 2 is the first table after the two loaded ones.
    StateMachinesContainer sm = (StateMachinesContainer) core.getDataKeeper().getTable(2);
    Map<String, Double> weights = new HashMap<>();
    // Keys join the start and end node ids, for example "Home>Work", so l1 and l4 fall on one key.
    for (LinkObject l : sm.getTopology().links) weights.put(l.startId + ">" + l.endId, l.weight);
    // Home>Work weighs 4 because l1's 3 moves and l4's 1 move merge into one link.
    assertEquals(Map.of("Home>Work", 4.0, "Work>Home", 2.0, "Home>Shop", 1.0), weights);
    java.util.Set<String> nodes = new java.util.HashSet<>();
    for (WeightedObject n : sm.getTopology().nodes) nodes.add(n.id);
    assertEquals(java.util.Set.of("Home", "Work", "Shop"), nodes); // labelled by the names
    Map<String, Integer> counts = new HashMap<>();
    for (WeightedObject n : sm.getTopology().nodes) counts.put(n.id, n.count);
    for (LinkObject l : sm.getTopology().links) counts.put(l.startId + ">" + l.endId, l.count);
    // node counts from "visits", link counts from "moves" (l1 and l4 merge): no extra occurrence on top
    assertEquals(Map.of("Home", 5, "Work", 4, "Shop", 1, "Home>Work", 4, "Work>Home", 2, "Home>Shop", 1), counts);
    // 10 = 5 + 4 + 1 visits of Home, Work and Shop.
    assertEquals(10, sm.getNumericAttrValue(sm.getAttrIndex("sum_state_occur"), 0));
    // 7 = 4 + 2 + 1 moves on the three merged links.
    assertEquals(7, sm.getNumericAttrValue(sm.getAttrIndex("sum_link_occur"), 0));
    for (java.awt.Window w : java.awt.Window.getWindows()) w.dispose();
  }
}
