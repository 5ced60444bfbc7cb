package spade.time.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import core.Core;
import spade.lib.util.Parameters;
import spade.time.Date;
import spade.time.TimeMoment;
import spade.time.vis.PeriodicTSCanvas;
import spade.time.vis.TimeGraph;
import spade.time.vis.TimeGraphPanel;
import spade.vis.database.DataTable;

/** Time graph and periodic view of the demo project's time-dependent table (needs a display). */
class TimeViewsWindowTest {
  static Core load() {
    Core core=new Core();
    core.setSystemSettings(new Parameters());
    core.makeOptionalComponents();
    return core;
  }

  @Test
  void timeGraphAndPeriodicViewOfTimeDependentTable() throws Exception {
    Core core=load();
    TimeFunctionsUI tui=new TimeFunctionsUI(core);
    core.getDataManager().setTimeUI(tui);
    assertTrue(core.getDataManager().loadApplication("src/main/resources/framework/demo/demo.app"));
    assertEquals(2,tui.getTimeDependentAttributeCount());
    DataTable visits=(DataTable)core.getDataKeeper().getTable("visits");
    TimeGraphPanel tgp=tui.openTimeGraph(visits,(spade.vis.database.Attribute)visits.getTopLevelAttributes().elementAt(0));
    assertSame(tgp,core.getSupervisor().getSaveableTool(0));
    TimeGraph tg=tgp.getTimeGraphs()[0];
    assertEquals(95,tg.getValueAt(0,1),0);
    assertEquals(90,tg.getValueAt(2,2),0);
    assertArrayEquals(new double[]{40,130},tg.getValueRange(),0);
    assertArrayEquals(new int[]{0,2},tg.getFocusIndexRange());
    TimeMoment day2=(TimeMoment)visits.getTemporalParameter().getValue(1);
    tgp.getFocusInterval().setCurrInterval(day2,tgp.getFocusInterval().getDataIntervalEnd());
    assertArrayEquals(new int[]{1,2},tg.getFocusIndexRange());
    assertEquals(java.util.Arrays.asList("visits"),tgp.getIdentitySetIds());
    // mouse over the line of the Market at day 2 highlights it
    tg.setSize(500,250);
    int r[]=tg.getFocusIndexRange();
    tg.dispatchEvent(new MouseEvent(tg,MouseEvent.MOUSE_MOVED,0,0,10,
        250-15-(int)Math.round((80.0-40)/(130-40)*(250-30)),0,false));
    assertEquals(java.util.Arrays.asList("P2"),core.getHighlighterForSet("visits").getHighlightedObjects());

    PeriodicTSCanvas pc=tui.openPeriodicView(visits,(spade.vis.database.Attribute)visits.getTopLevelAttributes().elementAt(1));
    assertEquals(3,pc.getTSObjects().size());
    assertFalse(pc.getTSObjects().elementAt(0).isNumeric());
    assertTrue(pc.getTSObjects().elementAt(0).isQualitative());
    pc.setSize(300,pc.getPreferredHeight());
    BufferedImage img=new BufferedImage(300,pc.getPreferredHeight(),BufferedImage.TYPE_INT_RGB);
    pc.draw(img.getGraphics());
    pc.draw(img.getGraphics());
    int coloured=0;
    for (int x=0; x<300; x+=5)
      for (int y=0; y<img.getHeight(); y+=3) {
        java.awt.Color c=new java.awt.Color(img.getRGB(x,y));
        if (c.getRed()!=c.getGreen() || c.getGreen()!=c.getBlue()) coloured++;
      }
    assertTrue(coloured>20,"coloured pixels: "+coloured);

    // the time filter of the time-referenced trajectories
    tui.makeTimeFilterUI(false);
    spade.time.FocusInterval fi=tui.getTimeFilterFocusInterval();
    TimeMoment t0=fi.getDataIntervalStart().getCopy();
    t0.add(3600);
    fi.setCurrInterval(t0,fi.getDataIntervalEnd());
    spade.vis.dmap.DGeoLayer tracks=(spade.vis.dmap.DGeoLayer)core.getDataKeeper().getMap(0).getGeoLayer(2);
    assertFalse(tracks.isObjectActive(0));
    assertTrue(tracks.isObjectActive(1));
    assertFalse(((DataTable)core.getDataKeeper().getTable("tracks")).getObjectFilter().isActive("T1"));
    core.shutdown();
  }
}
