/*
 * Runs trajectory tools the way the program's tool menu does and checks the layers and tables they
 * make. start writes two five-point trajectories into a temporary folder and loads them. Each test
 * then starts a tool on its own thread, and answer polls for a dialog by title, lets a callback
 * fill it and sends OK or cancel, so dialogs must be answered in the order the tool shows them.
 * texts fills text fields by position and layer finds a map layer by name prefix. Windows are
 * disposed after every test.
 */
package spade.analysis.tools.moves;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import core.Core;
import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.lib.basicwin.OKDialog;
import spade.time.TimeCount;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DLayerManager;
import spade.vis.dmap.DMovingObject;

/** The trajectory tools of the tool menu, run as the program runs them. Window test: run under xvfb-run. */
class TrajectoryToolsTest {
  @TempDir
  Path dir;

  /** the system with the trajectories T1 (x=0..4, y=0) and T2 (x=0, y=0..4); times are the row numbers 0..9 */
  Core start() throws Exception {
    Files.writeString(dir.resolve("tracks.csv"), "traj,x,y\nT1,0,0\nT1,1,0\nT1,2,0\nT1,3,0\nT1,4,0\n"
        + "T2,0,0\nT2,0,1\nT2,0,2\nT2,0,3\nT2,0,4\n");
    Files.writeString(dir.resolve("t.app"), "<DataSource>\nID=\"tracks\" NAME=\"Tracks\" SOURCE=\"tracks.csv\" "
        + "MOVING=\"true\" TRAJ_FIELD=\"traj\" X_FIELD=\"x\" Y_FIELD=\"y\"\n</DataSource>\n");
    Core core = ToolTestSupport.startProgram(dir.resolve("t.app").toString());
    return core;
  }

  @AfterEach
  void close() {
    for (Window w : Window.getWindows()) w.dispose();
  }

  /** answers the next dialog with the given title: sets it up, then OK or Cancel */
  static void answer(String title, Consumer<OKDialog> setup, boolean ok) throws Exception {
    // Polls up to 100 times with 100 ms pauses, about 10 s, before failing.
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows())
        if (w instanceof OKDialog && w.isShowing() && title.equals(((OKDialog) w).getTitle())) {
          OKDialog dia = (OKDialog) w;
          if (setup != null) setup.accept(dia);
          // The action command goes straight to the dialog's handler instead of clicking a button;
          // "OK" confirms and "cancel" dismisses.
          dia.actionPerformed(new ActionEvent(dia, 0, ok ? "OK" : "cancel"));
          // The pause gives the tool time to act on the answer before the next dialog is looked
          // up.
          Thread.sleep(100);
          return;
        }
      Thread.sleep(100);
    }
    fail("no dialog " + title);
  }

  static void texts(OKDialog dia, String... values) {
    java.util.List<TextField> tf = ToolTestSupport.find(dia, TextField.class);
    // Values go to the text fields in the order find returns them, and fields beyond the given
    // values keep their text.
    for (int i = 0; i < values.length; i++) tf.get(i).setText(values[i]);
  }

  static DGeoLayer layer(Core core, String name) {
    DLayerManager lm = core.getDataManager().getMap(0);
    for (int i = 0; i < lm.getLayerCount(); i++)
      if (lm.getGeoLayer(i).getName().startsWith(name)) return (DGeoLayer) lm.getGeoLayer(i);
    // Returns null when no layer name starts with the prefix.
    return null;
  }

  @Test
  void episodesFromASlidingWindow() throws Exception {
    Core core = start();
    Thread run = new Thread(() -> core.runTool(EpisodesFromTrajectories.class.getName()));
    run.start();
    answer("Make episodes from trajectories", null, true); // the layer Tracks, dividing into fragments
    answer("Make episodes from trajectories", d -> texts(d, "2", "1", "2"), true); // window 2, shift 1, >=2 points
    answer("Select attributes", null, false); // no position attributes into the episodes
    run.join(10000);
    DGeoLayer ep = layer(core, "Episodes of length 2");
    assertNotNull(ep);
    assertEquals(8, ep.getObjectCount()); // windows at times 0,1,2,3 of each trajectory (the last has 2 points)
    // The episode with id T2_1_3 must hold three positions of T2, its last at y=3.
    DMovingObject e = (DMovingObject) ep.getObject(ep.getObjectIndex("T2_1_3"));
    assertEquals(3, e.getPositionCount());
    assertEquals(3f, e.getPositionAsPoint(2).y, 1e-6);
    assertEquals(8, ep.getThematicData().getDataItemCount());
  }

  @Test
  void specialPointsMakePseudoTrajectories() throws Exception {
    Core core = start();
    Thread run = new Thread(() -> core.runTool(ShowSpecialPoints.class.getName()));
    run.start();
    answer("Special points from trajectories", null, true);
    run.join(10000);
    ShowSpecialPoints tool = null;
    Frame win = null;
    for (Window w : Window.getWindows())
      if (w instanceof Frame && "Show special points of trajectories".equals(((Frame) w).getTitle())) win = (Frame) w;
    assertNotNull(win);
    assertEquals(win.getPreferredSize(), win.getSize()); // opens at its content's size
    Checkbox op = null, pseudo = null;
    for (Checkbox cb : ToolTestSupport.find(win, Checkbox.class))
      if (cb.getLabel().startsWith("Operation")) op = cb;
      else if (cb.getLabel().startsWith("Construct pseudo")) pseudo = cb;
    Button store = null;
    for (Button b : ToolTestSupport.find(win, Button.class))
      if ("store".equals(b.getActionCommand())) store = b;
    // The store button's first listener is the tool itself, so the test calls its handlers
    // directly.
    tool = (ShowSpecialPoints) store.getActionListeners()[0];
    op.setState(true); // (mean_x,mean_y)
    // AWT's setState does not notify listeners, so the item event is fired by hand.
    tool.itemStateChanged(new ItemEvent(op, ItemEvent.ITEM_STATE_CHANGED, op, ItemEvent.SELECTED));
    DGeoLayer tracks = layer(core, "Tracks");
    // The first store summarises the positions in times 0 to 2, and the second those in 2 to 4,
    // once pseudo trajectories are switched on.
    tracks.getTimeFilter().setFilterPeriod(new TimeCount(0), new TimeCount(2));
    tool.actionPerformed(new ActionEvent(store, 0, "store"));
    // The pseudo-trajectory option must be enabled once a first summary has been stored.
    assertTrue(pseudo.isEnabled());
    pseudo.setState(true);
    tracks.getTimeFilter().setFilterPeriod(new TimeCount(2), new TimeCount(4));
    tool.actionPerformed(new ActionEvent(store, 0, "store"));
    DGeoLayer ps = layer(core, "Trajectories of summarized positions");
    assertNotNull(ps);
    DMovingObject t1 = (DMovingObject) ps.getObject(ps.getObjectIndex("T1"));
    assertEquals(2, t1.getPositionCount());
    assertEquals(1f, t1.getPositionAsPoint(0).x, 1e-6); // mean of x=0,1,2
    assertEquals(3f, t1.getPositionAsPoint(1).x, 1e-6); // mean of x=2,3,4
  }

  @Test
  void placeSequencesBecomeStateMachines() throws Exception {
    Core core = start();
    DataTable visits = new DataTable();
    visits.setName("Visits");
    visits.addAttribute("trip", "trip", AttributeTypes.character);
    visits.addAttribute("place", "place", AttributeTypes.character);
    visits.addAttribute("start", "start", AttributeTypes.time);
    // Trip A's rows are out of time order, so the expected sequence can only come from sorting by
    // start time.
    Object[][] rows = {{"A", "Work", 1}, {"A", "Home", 0}, {"A", "Shop", 2}, {"A", "Home", 3},
        {"B", "Home", 10}, {"B", "Work", 11}, {"B", "Home", 12}};
    for (int i = 0; i < rows.length; i++) {
      DataRecord r = new DataRecord("v" + i);
      r.setAttrValue(rows[i][0], 0);
      r.setAttrValue(rows[i][1], 1);
      r.setAttrValue(new TimeCount((Integer) rows[i][2]), 2);
      visits.addDataRecord(r);
    }
    core.getDataLoader().addTable(visits);
    // The table count before the run gives the index at which the tool's new table must appear.
    int n0 = core.getDataManager().getTableCount();
    Thread run = new Thread(() -> core.runTool(TransformToStateMachines.class.getName()));
    run.start();
    answer("Table with input sequences?", null, true); // the last table, Visits
    answer("Specify meanings of table columns", d -> {
      java.util.List<java.awt.Choice> ch = ToolTestSupport.find(d, java.awt.Choice.class);
      // The fourth choice is set to the start column so that visits get their times.
      ch.get(3).select("start"); // start times of the visits
    }, true);
    answer("Transformation mode?", null, true); // individual behaviours
    answer("Ignore some states and/or transitions?", null, true);
    answer("State sequences as strings?", null, true);
    answer("Construct re-aggregation tool?", null, false);
    run.join(10000);
    assertEquals(n0 + 1, core.getDataManager().getTableCount());
    DataTable sm = (DataTable) core.getDataManager().getTable(n0);
    int a = sm.indexOf("A"), b = sm.indexOf("B");
    // A has 4 visits and B has 3, and A's 4 visits give 3 transitions.
    assertEquals(4, sm.getNumericAttrValue(sm.getAttrIndex("sum_state_occur"), a));
    assertEquals(3, sm.getNumericAttrValue(sm.getAttrIndex("sum_state_occur"), b));
    assertEquals(3, sm.getNumericAttrValue(sm.getAttrIndex("sum_link_occur"), a));
    String seq = null;
    // The sequence column is found as the one whose value for A contains a semicolon.
    for (int c = 0; c < sm.getAttrCount(); c++)
      if (sm.getAttrValueAsString(c, a) != null && sm.getAttrValueAsString(c, a).contains(";"))
        seq = sm.getAttrValueAsString(c, a);
    assertEquals("Home;Work;Shop;Home", seq); // ordered by the start times
  }
}
