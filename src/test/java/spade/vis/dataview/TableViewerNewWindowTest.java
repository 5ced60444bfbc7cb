/*
 * Checks on the demo project that the table viewer of the tracks shares its row selection with the
 * tracks' highlighter, and that its rows follow the program's time filter while that selection is
 * kept. The viewer is placed in a Frame and packed, so it needs a display. The frame and the core
 * are always released, even when an assertion fails.
 */
package spade.vis.dataview;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import core.Core;
import spade.time.Date;
import spade.time.ui.TimeFunctionsUI;

/** The table viewer of the demo trajectories (needs a display). */
class TableViewerNewWindowTest {
  @Test
  void rowSelectionIsSharedAndTheTimeFilterIsFollowed() throws Exception {
    TimeFunctionsUI tuis[]=new TimeFunctionsUI[1];
    Core core=spade.analysis.tools.table_processing.ToolTestSupport.loadWithTimeUI("src/main/resources/framework/demo/demo.app",tuis);
    TimeFunctionsUI tui=tuis[0];
    TableViewerNew tv=new TableViewerNew(core.getDataKeeper().getTable("tracks"),core.getSupervisor(),null);
    Frame f=new Frame();
    f.add(tv);
    f.pack();
    try {
      assertEquals(2,tv.getTable().getRowCount());
      // a click on the row of T2 selects T2 for the map and the other views
      tv.getTable().setRowSelectionInterval(1,1);
      assertEquals(Arrays.asList("T2"),core.getHighlighterForSet("tracks").getSelectedObjects());
      // the time filter from 08:40 hides T1 (08:00-08:30)
      tui.makeTimeFilterUI(false);
      Date from=new Date();
      from.setDateScheme("yyyy-mm-dd hh:tt:ss");
      from.setMoment("2020-05-01 08:40:00");
      // The filter window runs from 08:40 to the end of the data.
      tui.getTimeFilterFocusInterval().setCurrInterval(from,tui.getTimeFilterFocusInterval().getDataIntervalEnd());
      assertEquals(1,tv.getTable().getRowCount());
      assertEquals("T2",tv.getTable().getValueAt(0,0));
      // T2 stays selected after T1's row is hidden.
      assertEquals(Arrays.asList("T2"),core.getHighlighterForSet("tracks").getSelectedObjects());
    } finally {
      f.dispose();
      core.shutdown();
    }
  }
}
