/*
 * Opens the time graph and the periodic view through TimeFunctionsUI on the demo project and on a
 * small project written by the tests. It checks values, focus ranges, mouse highlighting, colours
 * of qualitative values and the time filter of trajectory layers. Most checks map a value to a
 * pixel as the tests assume the graph does: a bottom margin of 15, a plot height of 220 for a
 * height of 250, and x 10 for the first step. Each test shuts its core down at the end.
 */
package spade.time.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import core.Core;
import spade.analysis.tools.table_processing.ToolTestSupport;
import spade.time.Date;
import spade.time.TimeMoment;
import spade.time.vis.PeriodicTSCanvas;
import spade.time.vis.TimeGraph;
import spade.time.vis.TimeGraphPanel;
import spade.vis.database.DataTable;

/** Time graph and periodic view of the demo project's time-dependent table (needs a display). */
class TimeViewsWindowTest {
  @Test
  void timeGraphAndPeriodicViewOfTimeDependentTable() throws Exception {
    TimeFunctionsUI tuis[]=new TimeFunctionsUI[1];
    // Loads the project and places its TimeFunctionsUI in the array.
    Core core=ToolTestSupport.loadWithTimeUI("src/main/resources/framework/demo/demo.app",tuis);
    TimeFunctionsUI tui=tuis[0];
    assertEquals(2,tui.getTimeDependentAttributeCount());
    DataTable visits=(DataTable)core.getDataKeeper().getTable("visits");
    TimeGraphPanel tgp=tui.openTimeGraph(visits,(spade.vis.database.Attribute)visits.getTopLevelAttributes().elementAt(0));
    // Opening the graph registers the panel as the first saveable tool.
    assertSame(tgp,core.getSupervisor().getSaveableTool(0));
    TimeGraph tg=tgp.getTimeGraphs()[0];
    assertEquals(95,tg.getValueAt(0,1),0);
    assertEquals(90,tg.getValueAt(2,2),0);
    assertArrayEquals(new double[]{40,130},tg.getValueRange(),0);
    assertArrayEquals(new int[]{0,2},tg.getFocusIndexRange());
    TimeMoment day2=(TimeMoment)visits.getTemporalParameter().getValue(1);
    // Moving the focus start to the second time value narrows the focus index range from 0..2 to
    // 1..2.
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
    // The canvas is sized to its preferred height so that every row is drawn.
    pc.setSize(300,pc.getPreferredHeight());
    BufferedImage img=new BufferedImage(300,pc.getPreferredHeight(),BufferedImage.TYPE_INT_RGB);
    pc.draw(img.getGraphics());
    pc.draw(img.getGraphics());
    int coloured=0;
    for (int x=0; x<300; x+=5)
      for (int y=0; y<img.getHeight(); y+=3) {
        java.awt.Color c=new java.awt.Color(img.getRGB(x,y));
        // Samples every 5th column and every 3rd row and counts pixels that are not grey, which
        // only value colours produce.
        if (c.getRed()!=c.getGreen() || c.getGreen()!=c.getBlue()) coloured++;
      }
    assertTrue(coloured>20,"coloured pixels: "+coloured);

    // the time filter of the time-referenced trajectories
    tui.makeTimeFilterUI(false);
    spade.time.FocusInterval fi=tui.getTimeFilterFocusInterval();
    TimeMoment t0=fi.getDataIntervalStart().getCopy();
    t0.add(3600);
    // The filter start moves 3600 units past the data start; the test expects track 0 inactive,
    // track 1 active and T1 filtered out of the tracks table.
    fi.setCurrInterval(t0,fi.getDataIntervalEnd());
    spade.vis.dmap.DGeoLayer tracks=(spade.vis.dmap.DGeoLayer)core.getDataKeeper().getMap(0).getGeoLayer(2);
    assertFalse(tracks.isObjectActive(0));
    assertTrue(tracks.isObjectActive(1));
    assertFalse(((DataTable)core.getDataKeeper().getTable("tracks")).getObjectFilter().isActive("T1"));
    core.shutdown();
  }

  /** A project of one table: P1 has 300, nothing, 200 visitors; mood busy/calm in a different order per place. */
  static Core loadOwnProject(java.nio.file.Path dir, TimeFunctionsUI tui[]) throws Exception {
    // P1 has no visitors on day 2, and the mood order differs between P1 and P2.
    java.nio.file.Files.writeString(dir.resolve("visits.csv"),"place,name,date,visitors,mood\n"+
        "P1,Station,2020-05-01,300,busy\nP1,Station,2020-05-02,,calm\nP1,Station,2020-05-03,200,busy\n"+
        "P2,Market,2020-05-01,60,calm\nP2,Market,2020-05-02,70,busy\nP2,Market,2020-05-03,90,calm\n");
    java.nio.file.Files.writeString(dir.resolve("my.app"),"<DataSource>\nID=\"visits\" SOURCE=\"visits.csv\" "+
        "ID_FIELD=\"place\" NAME_FIELD=\"name\"\nTIME_PARAM_FIELD=\"date\" TIME_SCHEME=\"yyyy-mm-dd\"\n</DataSource>\n");
    return ToolTestSupport.loadWithTimeUI(dir.resolve("my.app").toString(),tui);
  }

  @org.junit.jupiter.api.io.TempDir
  java.nio.file.Path dir;

  @Test
  void periodicViewGivesAValueOneColourInAllRows() throws Exception {
    TimeFunctionsUI tui[]={null};
    Core core=loadOwnProject(dir,tui);
    DataTable visits=(DataTable)core.getDataKeeper().getTable("visits");
    PeriodicTSCanvas pc=tui[0].openPeriodicView(visits,(spade.vis.database.Attribute)visits.getTopLevelAttributes().elementAt(1));
    pc.setSize(300,pc.getPreferredHeight());
    for (int k=0; k<2; k++) pc.draw(new BufferedImage(300,pc.getPreferredHeight(),BufferedImage.TYPE_INT_RGB).getGraphics());
    spade.time.data.QualitativeTimeSeries p1=(spade.time.data.QualitativeTimeSeries)pc.getTSObjects().elementAt(0).data,
        p2=(spade.time.data.QualitativeTimeSeries)pc.getTSObjects().elementAt(1).data;
    // The same value has the same colour in every row, and different values have different
    // colours.
    assertEquals(p1.getValueColor("busy"),p2.getValueColor("busy"));
    assertEquals(p1.getValueColor("calm"),p2.getValueColor("calm"));
    assertNotEquals(p1.getValueColor("busy"),p1.getValueColor("calm"));
    core.shutdown();
  }

  /** the number of pixels of the image in the rectangle that are not white */
  static int drawn(BufferedImage img, int x1, int y1, int x2, int y2) {
    // Clamps the rectangle to the image; the 0xffffff mask ignores the alpha byte, so only the RGB
    // is compared with white.
    int n=0;
    for (int x=Math.max(0,x1); x<=Math.min(img.getWidth()-1,x2); x++)
      for (int y=Math.max(0,y1); y<=Math.min(img.getHeight()-1,y2); y++)
        if ((img.getRGB(x,y)&0xffffff)!=0xffffff) n++;
    return n;
  }

  @Test
  void valuesWithoutNeighboursAreShown() throws Exception {
    TimeFunctionsUI tui[]={null};
    Core core=loadOwnProject(dir,tui);
    DataTable visits=(DataTable)core.getDataKeeper().getTable("visits");
    spade.vis.database.Attribute visitors=(spade.vis.database.Attribute)visits.getTopLevelAttributes().elementAt(0);
    TimeGraph tg=tui[0].openTimeGraph(visits,visitors).getTimeGraphs()[0];
    tg.setSize(500,250);
    BufferedImage img=new BufferedImage(500,250,BufferedImage.TYPE_INT_RGB);
    tg.paint(img.getGraphics());
    // P1's 300 (the maximum) at day 1, 200 at day 3
    int y300=250-15-220, y200=250-15-(int)Math.round((200.0-60)/(300-60)*220);
    // x 10 is day 1 and x 490 is day 3; each check looks at a 3x3 box around the point.
    assertTrue(drawn(img,9,y300-1,11,y300+1)>0,"300 at day 1");
    assertTrue(drawn(img,489,y200-1,491,y200+1)>0,"200 at day 3");

    PeriodicTSCanvas pc=tui[0].openPeriodicView(visits,visitors);
    pc.setSize(300,pc.getPreferredHeight());
    img=new BufferedImage(300,pc.getPreferredHeight(),BufferedImage.TYPE_INT_RGB);
    pc.draw(img.getGraphics());
    pc.draw(img.getGraphics());
    // Counts pure blue pixels within P1's row, which is the first row.
    int blue=0, row=pc.getTSObjects().elementAt(0).getTotalHeight();
    for (int x=0; x<300; x++)
      for (int y=0; y<row; y++)
        if (new java.awt.Color(img.getRGB(x,y)).equals(java.awt.Color.blue)) blue++;
    // At least four blue pixels are expected, even though the missing day 2 leaves P1's values
    // without neighbours.
    assertTrue(blue>=4,"P1's values in its row: "+blue);
    core.shutdown();
  }

  @Test
  void filteredOutLineIsNotHighlighted() throws Exception {
    TimeFunctionsUI tui[]={null};
    Core core=loadOwnProject(dir,tui);
    DataTable visits=(DataTable)core.getDataKeeper().getTable("visits");
    TimeGraph tg=tui[0].openTimeGraph(visits,(spade.vis.database.Attribute)visits.getTopLevelAttributes().elementAt(0)).getTimeGraphs()[0];
    tg.setSize(500,250);
    spade.vis.database.ObjectFilterBySelection sel=new spade.vis.database.ObjectFilterBySelection();
    visits.getFilterManager().addFilter(visits.getEntitySetIdentifier(),sel);
    // Only P1 stays active, so P2 is filtered out.
    sel.setActiveObjects(java.util.Arrays.asList("P1"));
    // the mouse over P2's 60 (the minimum) at day 1
    tg.dispatchEvent(new MouseEvent(tg,MouseEvent.MOUSE_MOVED,0,0,10,250-15,0,false));
    // The filtered-out P2 is not highlighted, and nothing else is.
    assertNull(core.getHighlighterForSet("visits").getHighlightedObjects());
    core.shutdown();
  }
}
