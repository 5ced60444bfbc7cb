/*
 * Runs the distance statistics tool on places grouped by person and checks the per-person table it
 * creates. A's places lie at (0,0), (3,0) and (3,4), and B's at (0,0) and (0,1). The layer is
 * switched to area type before the tool starts. The tool runs on a thread while the test answers
 * three dialogs: the layer, the owner column with categories by kind, and the new table.
 */
package spade.analysis.tools.moves.semantics;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Checkbox;
import java.awt.List;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import core.Core;
import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.lib.basicwin.OKDialog;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;

/** Window test: run under xvfb-run. */
class DistanceStatsComputerTest {
  @TempDir
  Path dir;

  @Test
  void placesOfIndividualsGiveTheirSpanningTreeLengths() throws Exception {
    Files.writeString(dir.resolve("pl.csv"), "id,person,kind,x,y\n"
        + "a1,A,home,0,0\na2,A,work,3,0\na3,A,shop,3,4\nb1,B,home,0,0\nb2,B,work,0,1\n");
    Files.writeString(dir.resolve("p.app"), "<DataSource>\nID=\"pl\" NAME=\"Places\" SOURCE=\"pl.csv\"\n"
        + "ID_FIELD=\"id\" X_FIELD=\"x\" Y_FIELD=\"y\"\n</DataSource>\n");
    Core core = ToolTestSupport.startProgram(dir.resolve("p.app").toString());
    try {
      ((DGeoLayer) core.getDataKeeper().getMap(0).getGeoLayer(0)).setType('A'); // places as areas
      Thread run = new Thread(() -> new DistanceStatsComputer().run(core));
      run.start();
      ToolTestSupport.pressOK(ToolTestSupport.dialog()); // the layer
      // Each pause lets the next dialog appear before ToolTestSupport.dialog fetches it.
      Thread.sleep(200);
      OKDialog dia = ToolTestSupport.dialog();
      java.util.List<List> lists = ToolTestSupport.find(dia, List.class);
      // "person" is selected by its text, so the test does not depend on the column order in the
      // list.
      lists.get(0).select(java.util.Arrays.asList(lists.get(0).getItems()).indexOf("person"));
      ToolTestSupport.find(dia, Checkbox.class).get(0).setState(true); // categories by "kind"
      ToolTestSupport.pressOK(dia);
      Thread.sleep(200);
      ToolTestSupport.pressOK(ToolTestSupport.dialog()); // new table, 1st category "home"
      // The longer wait allows for the computation after the last dialog.
      run.join(20000);
      DataTable owners = (DataTable) core.getDataKeeper().getTable(1);
      int mst = owners.findAttrByName("Length of minimal spanning tree");
      // Column 0 for A must be 3, matching A's three places.
      assertEquals(3, owners.getNumericAttrValue(0, owners.indexOf("A")), 1e-9);
      // A's tree uses the edges of length 3 (a1 to a2) and 4 (a2 to a3), giving 7 and leaving out
      // a1 to a3 of length 5; B's single edge has length 1.
      assertEquals(7, owners.getNumericAttrValue(mst, owners.indexOf("A")), 1e-6);
      assertEquals(1, owners.getNumericAttrValue(mst, owners.indexOf("B")), 1e-6);
    } finally {
      for (Window w : Window.getWindows()) w.dispose();
    }
  }
}
