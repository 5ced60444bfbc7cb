package spade.analysis.tools.tableClustering;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import core.Core;
import spade.lib.util.Parameters;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import ui.DescartesUI;
import ui.MainWin;

/** Window test: run under xvfb-run. */
class ClusterColorerWithDistanceMatrixTest {
  @Test
  void medoidsOfClustersAreProjectedAndFollowChangesOfTheClusters() throws Exception {
    Core core = new Core();
    Parameters p = new Parameters();
    p.setParameter("EXIT_ON_CLOSE", "false");
    core.setSystemSettings(p);
    core.makeOptionalComponents();
    MainWin mw = new MainWin();
    DescartesUI ui = new DescartesUI(mw);
    mw.add(ui, "Center");
    ui.startWork(core, null);
    // objects on a line; the distance matrix holds |x1-x2|; "-1" is noise
    float x[] = {0, 1, 3, 10, 12, 5, 11};
    String cl[] = {"a", "a", "a", "b", "b", "-1", "b"};
    DataTable t = new DataTable();
    t.setName("objects");
    t.setEntitySetIdentifier("objects");
    t.addAttribute("Cluster", "cluster", AttributeTypes.character);
    float d[][] = new float[x.length][x.length];
    for (int i = 0; i < x.length; i++) {
      DataRecord r = new DataRecord("o" + i);
      r.setAttrValue(cl[i], 0);
      t.addDataRecord(r);
      for (int j = 0; j < x.length; j++) d[i][j] = Math.abs(x[i] - x[j]);
    }
    t.setDistanceMatrix(d);
    core.getDataLoader().addTable(t);
    ClusterColorerWithDistanceMatrix tool = new ClusterColorerWithDistanceMatrix();
    tool.setTable(t);
    tool.setClusterColumnIdx(0);
    tool.run(core);
    // medoids: x=1 of a (sum 3), x=11 of b (sum 2)
    assertEquals(2, tool.medTbl.getDataItemCount());
    assertEquals("a", tool.medTbl.getDataItemId(0));
    assertEquals(10f, tool.medTbl.getDistanceMatrix()[0][1], 1e-6);
    assertNotNull(tool.samPlot);
    for (int i = 0; i < 100 && tool.samPlot.getObjectCoordinates() == null; i++) Thread.sleep(100); // computed in the background
    assertNotNull(tool.samPlot.getObjectCoordinates());

    // the noise object becomes cluster c: the medoids and the plot are made again
    t.getDataRecord(5).setAttrValue("c", 0);
    Vector<String> changed = new Vector<>();
    changed.add("cluster");
    t.notifyPropertyChange("values", null, changed);
    assertEquals(3, tool.medTbl.getDataItemCount());
    float m[][] = tool.medTbl.getDistanceMatrix();
    assertEquals(2, tool.samPlot.findObjectByName("c"));
    assertEquals(4f, m[0][2], 1e-6);
    assertEquals(6f, m[1][2], 1e-6);
    assertEquals(3, tool.samPlot.getObjectCoordinates().length);
    for (Window w : Window.getWindows()) w.dispose();
  }
}
