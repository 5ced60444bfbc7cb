/*
 * Starts the demonstrator against a message broker on the local default port and drives it from a
 * second connection acting as a peer. Selection, time frame and viewport commands from the peer
 * must change the highlighter, the time graph focus and the map, while panning the map must be
 * published back to the peer's handler. The second test starts two copies on one broker and checks
 * that pan and zoom in either window bring the other to the same centre and about the same scale,
 * for wide and tall windows. A socket probe before each test aborts it when nothing listens.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;

import java.net.Socket;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.fendedor.igd.iva.vasamq.connection.VasaConnection;
import de.fendedor.igd.iva.vasamq.connection.VasaConnectionFactory;
import de.fendedor.igd.iva.vasamq.handler.VasaHandlerAdapter;
import net.quadevo.vatk.main.VASADemonstrator;
import spade.time.vis.TimeGraphPanel;
import spade.vis.database.Attribute;
import spade.vis.database.DataTable;
import spade.vis.dmap.MapCanvas;
import spade.vis.geometry.RealRectangle;

/**
* Synchronisation of VASADemonstrator through a RabbitMQ broker on this
* machine (port 5672); skipped when there is none. Needs a display.
*/
class BrokerSyncWindowTest {
  @TempDir
  Path dir;

  /**
   * Polls up to 100 times at 50 ms, about five seconds, then asserts the condition once more so a
   * timeout fails with the given label.
   */
  static void waitFor(BooleanSupplier cond, String what) throws InterruptedException {
    for (int i=0; i<100 && !cond.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(cond.getAsBoolean(),what);
  }

  /**
   * Noon of day d in one fixed month; day(2) and day(3) fall on focus indices 1 and 2 of the
   * visits time graph below.
   */
  static java.util.Date day(int d) {
    return new java.util.GregorianCalendar(2020,4,d,12,0).getTime();
  }

  @BeforeEach
  void brokerRunning() {
    // Opening and closing a socket is only a reachability probe; Assumptions.abort marks the test
    // skipped, not failed.
    try (Socket s=new Socket("127.0.0.1",5672)) {
    } catch (Exception e) {
      Assumptions.abort("no RabbitMQ broker on 127.0.0.1:5672");
    }
  }

  @Test
  void commandsChangeTheProgramAndPanningIsPublished() throws Exception {
    // main returns once the window is open, and the test then finds that window's UI through the
    // frame list.
    VASADemonstrator.main(new String[]{ProgramWindowTest.config(dir,5672),ProgramWindowTest.DEMO});
    DescartesUI ui=ProgramWindowTest.lastUI();
    DataTable visits=(DataTable)ui.core.getDataKeeper().getTable("visits");
    TimeGraphPanel tgp=((spade.time.ui.TimeFunctionsUI)ui.getTimeUI()).openTimeGraph(visits,
        (Attribute)visits.getTopLevelAttributes().elementAt(0));
    MapCanvas mc=((SimpleMapView)ui.getCurrentMapViewer()).getMapCanvas();
    // Written by the peer's handler on the connection's thread and read by waitFor; zero means
    // nothing published yet, which is why the check polls for viewport[0] != 0.
    double viewport[]=new double[3];
    VasaConnection peer=VasaConnectionFactory.createConnection("127.0.0.1",5672);
    peer.registerHandler(new VasaHandlerAdapter() {
      public void onSetViewport(double lat, double lon, int zoomLevel) {
        viewport[0]=lat; viewport[1]=lon; viewport[2]=zoomLevel;
      }
    });
    try {
      // Commands arrive asynchronously, hence the polling; the list comparison also requires the
      // order P1, P3.
      peer.setSelection(new String[]{"P1","P3"});
      waitFor(()->Arrays.asList("P1","P3").equals(ui.core.getHighlighterForSet("visits").getSelectedObjects()),"selection");

      peer.setTimeFrame(day(2),day(3));
      waitFor(()->tgp.getTimeGraphs()[0].getFocusIndexRange()[0]==1,"time frame");
      assertEquals(2,tgp.getTimeGraphs()[0].getFocusIndexRange()[1]);
      // a start after the end sets the interval from the data start to the end
      peer.setTimeFrame(day(3),day(2));
      waitFor(()->tgp.getTimeGraphs()[0].getFocusIndexRange()[0]==0,"current moment");

      // Only the centre is compared: the midpoints of the visible territory must match latitude
      // 50.5 (y) and longitude 7.2 (x) within 0.01.
      peer.setViewport(50.5,7.2,5);
      waitFor(()->{
        RealRectangle r=mc.getMapContext().getVisibleTerritory();
        return r!=null && Math.abs((r.ry1+r.ry2)/2-50.5)<0.01 && Math.abs((r.rx1+r.rx2)/2-7.2)<0.01;
      },"viewport");

      // The extent 7.0 to 7.4 by 50.4 to 50.8 has its centre at latitude 50.6 and longitude 7.2,
      // which the peer must receive.
      mc.showTerrExtent(7.0f,50.4f,7.4f,50.8f);
      waitFor(()->viewport[0]!=0,"published viewport");
      assertEquals(50.6,viewport[0],0.01);
      assertEquals(7.2,viewport[1],0.01);

      // After closeSystem the selection must stay P1, P3; the half-second sleep gives a late
      // delivery time to show up.
      ui.closeSystem();
      // the handler has been shut down: commands no longer reach the program
      peer.setSelection(new String[]{"P2"});
      Thread.sleep(500);
      assertEquals(Arrays.asList("P1","P3"),ui.core.getHighlighterForSet("visits").getSelectedObjects());
    } finally {
      peer.close();
    }
  }

  @Test
  void panAndZoomInOneCopyShowsTheSameTerritoryInTheOther() throws Exception {
    // Two copies in one JVM on the same broker; calling lastUI right after each start picks the
    // window that start opened.
    VASADemonstrator.main(new String[]{ProgramWindowTest.config(dir,5672),ProgramWindowTest.DEMO});
    DescartesUI a=ProgramWindowTest.lastUI();
    VASADemonstrator.main(new String[]{ProgramWindowTest.config(dir,5672),ProgramWindowTest.DEMO});
    DescartesUI b=ProgramWindowTest.lastUI();
    try {
      MapCanvas ma=((SimpleMapView)a.getCurrentMapViewer()).getMapCanvas(), mb=((SimpleMapView)b.getCurrentMapViewer()).getMapCanvas();
      // the default wide windows, then both windows taller than wide
      for (java.awt.Dimension size:new java.awt.Dimension[]{null,new java.awt.Dimension(450,950)}) {
        // The null pass keeps the default size, the second resizes both frames; the empty
        // invokeAndWait lets the resize events be handled before panning.
        for (DescartesUI u:(size==null)?new DescartesUI[0]:new DescartesUI[]{a,b}) u.getMainFrame().setSize(size);
        java.awt.EventQueue.invokeAndWait(()->{});
        // Each pair pans the first canvas and checks the second, so both directions are covered,
        // first with a wide and then with a narrow extent.
        for (MapCanvas[] m:new MapCanvas[][]{{ma,mb},{mb,ma}})
          for (float w:new float[]{0.4f,0.1f}) {
            // Each direction uses its own x so every pan moves the territory; y shifts with w,
            // e.g. w = 0.4 in ma asks for 6.9 to 7.3 by 50.4 to 50.8, centred at 50.6.
            float x=(m[0]==ma)?7.1f:7.3f, y=50.5f+w/4;
            m[0].showTerrExtent(x-w/2,y-w/2,x+w/2,y+w/2);
            // Read after the call, so the comparison uses the territory the source canvas shows
            // rather than the one requested.
            RealRectangle shown=m[0].getMapContext().getVisibleTerritory();
            waitFor(()->{
              RealRectangle r=m[1].getMapContext().getVisibleTerritory();
              // Centres must agree within 0.001 and heights within a factor 1.5 either way; the
              // absolute log of the ratio treats larger and smaller alike, e.g. ratio 0.7 gives
              // 0.36, below log 1.5 = 0.41.
              return Math.abs((r.rx1+r.rx2)/2-(shown.rx1+shown.rx2)/2)<0.001 && Math.abs((r.ry1+r.ry2)/2-(shown.ry1+shown.ry2)/2)<0.001
                  && Math.abs(Math.log((r.ry2-r.ry1)/(shown.ry2-shown.ry1)))<Math.log(1.5);
            },"the other copy shows the territory of "+w);
          }
      }
    } finally {
      // Both copies are closed even when an assertion fails.
      a.closeSystem();
      b.closeSystem();
    }
  }
}
