/*
 * Computes centrality measures of places from a table of moves between them and checks the values
 * written back into the place table. The test writes a four-place layer and a moves table whose
 * start and end fields refer to it, so the moves form a star a→h→{b,c}. The tool runs on a
 * separate thread while the test answers its two dialogs, selecting column n as the link weight.
 */
package spade.analysis.tools.moves;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import core.Core;
import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.vis.database.DataTable;

/** Window test: run under xvfb-run. */
class PlaceCentralityComputerTest {
  @TempDir
  Path dir;

  /**
   * Picks the first column whose name begins with the measure followed by " (", and reads the row
   * of the given place. It returns NaN when no column matches, so the assertion fails instead of
   * throwing.
   */
  static double value(DataTable t, String measure, String id) {
    for (int c = 0; c < t.getAttrCount(); c++)
      if (t.getAttributeName(c).startsWith(measure + " (")) return t.getNumericAttrValue(c, t.indexOf(id));
    return Double.NaN;
  }

  @AfterEach
  void close() {
    // Windows are disposed after every test so that dialogs left by one test cannot be found by
    // the next.
    for (java.awt.Window w : java.awt.Window.getWindows()) w.dispose();
  }

  @Test
  void centralityOfPlacesInTheGraphOfMoves() throws Exception {
    Files.writeString(dir.resolve("pl.csv"), "id,x,y\na,0,0\nh,1,0\nb,2,0\nc,1,1\n");
    Files.writeString(dir.resolve("mv.csv"), "id,Start place,End place,n\nl0,a,h,1\nl1,h,b,2\nl2,h,c,3\n");
    Files.writeString(dir.resolve("p.app"), "<DataSource>\nID=\"pl\" NAME=\"Places\" SOURCE=\"pl.csv\"\n"
        + "ID_FIELD=\"id\" X_FIELD=\"x\" Y_FIELD=\"y\"\n</DataSource>\n<DataSource>\nID=\"mv\" NAME=\"Moves\" "
        + "SOURCE=\"mv.csv\" ID_FIELD=\"id\" PLACE_LAYER=\"pl\" START_FIELD=\"Start place\" END_FIELD=\"End place\"\n"
        + "</DataSource>\n");
    Core core = ToolTestSupport.startProgram(dir.resolve("p.app").toString());
    Thread run = new Thread(() -> core.runTool(PlaceCentralityComputer.class.getName()));
    run.start();
    TrajectoryToolsTest.answer("Compute Centrality", null, true); // Moves and Places, directed
    TrajectoryToolsTest.answer("Select attributes", d -> {
      java.awt.List l = spade.analysis.tools.table_processing.ToolTestSupport.find(d, java.awt.List.class).get(0);
      for (int i = 0; i < l.getItemCount(); i++) if (l.getItem(i).equals("n")) l.select(i);
    }, true); // the weights n
    run.join(10000);
    DataTable placeTable = (DataTable) core.getDataManager().getTable(0);
    assertEquals(1, value(placeTable, "in-degree", "h"), 1e-9);
    assertEquals(2, value(placeTable, "out-degree", "h"), 1e-9);
    // 5 = weight 2 of h→b plus weight 3 of h→c.
    assertEquals(5, value(placeTable, "weighted out-degree", "h"), 1e-9);
    assertEquals(2, value(placeTable, "betweenness", "h"), 1e-9); // a->b and a->c go through h
    // a starts paths but lies inside no shortest path between two other places.
    assertEquals(0, value(placeTable, "betweenness", "a"), 1e-9);
  }
}
