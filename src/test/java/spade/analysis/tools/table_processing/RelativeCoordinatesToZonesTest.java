/*
 * Tests the tool that turns x/y coordinates into direction zones. The tool runs on its own thread
 * while the test chooses the X and Y columns and a value of 1 in its dialog, and ticks the first
 * checkbox. It then checks the one column added with the expected zone for each point.
 */
package spade.analysis.tools.table_processing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Checkbox;
import java.awt.List;
import java.awt.TextField;

import org.junit.jupiter.api.Test;

import spade.lib.basicwin.OKDialog;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;

/** Window test: run under xvfb-run. */
class RelativeCoordinatesToZonesTest {
  @Test
  void pointsGetZonesAroundTheCentre() throws Exception {
    DataTable t = new DataTable();
    t.addAttribute("X", "x", AttributeTypes.real);
    t.addAttribute("Y", "y", AttributeTypes.real);
    // Expected zones: (0,5) N, (5,0.1) E, (0.3,0.2) centre at a distance of about 0.36, (-4,-4)
    // SW, (-3,3) NW.
    double[][] xy = {{0, 5}, {5, 0.1}, {0.3, 0.2}, {-4, -4}, {-3, 3}};
    for (int i = 0; i < xy.length; i++) {
      DataRecord r = new DataRecord("" + i, "" + i);
      r.setNumericAttrValue(xy[i][0], 0);
      r.setNumericAttrValue(xy[i][1], 1);
      t.addDataRecord(r);
    }
    ToolTestSupport s = new ToolTestSupport();
    // The tool's dialog blocks its thread, so it runs apart from the test thread, which drives the
    // dialog.
    Thread run = new Thread(() -> new RelativeCoordinatesToZones().run(s.core(t, null)));
    run.start();
    OKDialog dia = ToolTestSupport.dialog();
    java.util.List<List> lists = ToolTestSupport.find(dia, List.class);
    // The first list chooses X (column 0) and the second chooses Y (column 1).
    lists.get(0).select(0);
    lists.get(1).select(1);
    ToolTestSupport.find(dia, TextField.class).get(0).setText("1");
    ToolTestSupport.find(dia, Checkbox.class).get(0).setState(true); // N, NE, E, ...
    ToolTestSupport.pressOK(dia);
    run.join(5000);
    // X, Y and the added zone column.
    assertEquals(3, t.getAttrCount());
    String[] expected = {"N", "E", "centre", "SW", "NW"};
    for (int i = 0; i < expected.length; i++)
      assertEquals(expected[i], t.getAttrValueAsString(2, i), "record " + i);
  }
}
