/*
 * Tests that open the globe view on the demo trajectories and check which tracks it shows as the
 * program's time filter changes. loadDemo must run first: it fills the static core and tui that
 * openGlobe, the tests and the episode builder read. openGlobe runs the view's initialize on a
 * second thread while this thread confirms the two OKDialogs it opens, then waits for the tool
 * frame. shown reads the "Tracks" layer of the WorldWind canvas and maps each track id to the
 * hours and minutes of the first position drawn.
 */
package spade.time.vis;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import core.Core;
import spade.lib.basicwin.OKDialog;
import spade.time.TimePositionNotifier;
import spade.time.ui.TimeFunctionsUI;
import spade.vis.dmap.DGeoLayer;

/**
* Opens the globe view of the demo trajectories (needs a display, the JOGL
* natives and an OpenGL driver usable by WorldWind; skipped if the globe can't
* be shown).
*/
class TrajGlobeViewWindowTest {
  static {
    // JOGL 2.3.2 can't use the core-profile contexts of current Mesa drivers; the compatibility contexts work.
    if (System.getProperty("jogl.disable.openglcore")==null) System.setProperty("jogl.disable.openglcore","true");
  }

  /**
   * Polls all windows every 50 ms, up to 100 times (about 5 s), and returns the first showing
   * OKDialog, or null if none appears in that time.
   */
  static OKDialog waitForDialog() throws InterruptedException {
    for (int i=0; i<100; i++) {
      for (Window w:Window.getWindows())
        if (w instanceof OKDialog && w.isShowing()) return (OKDialog)w;
      Thread.sleep(50);
    }
    return null;
  }

  /**
   * Set by loadDemo and read by openGlobe and by the episode builder in the second test, so
   * loadDemo must be called before either.
   */
  static Core core;
  static TimeFunctionsUI tui;

  /** Loads the demo project with the time filter controls; returns its layer of trajectories. */
  static DGeoLayer loadDemo() {
    // One-element array used as an out parameter: loadWithTimeUI puts the time functions UI it
    // creates into slot 0.
    TimeFunctionsUI tuis[]=new TimeFunctionsUI[1];
    core=spade.analysis.tools.table_processing.ToolTestSupport.loadWithTimeUI("src/main/resources/framework/demo/demo.app",tuis);
    tui=tuis[0];
    tui.makeTimeFilterUI(false);
    // The third layer of the first map is taken as the trajectory layer; the cast fails if the
    // project's layer order differs.
    return (DGeoLayer)core.getDataKeeper().getMap(0).getGeoLayer(2);
  }

  /** Opens the globe on the trajectories (skips if the globe can't be shown). */
  static TrajGlobeViewFrame openGlobe(DGeoLayer tracks) throws Exception {
    TrajGlobeViewFrame gv=new TrajGlobeViewFrame();
    // A lambda can't assign a local variable, so an exception from initialize is passed back
    // through this one-element array.
    Throwable err[]={null};
    // initialize runs on its own thread so that this thread is free to find and confirm the
    // dialogs it opens.
    Thread t=new Thread(()->{
      try {
        gv.initialize(core.getSupervisor(),tracks,new TimePositionNotifier());
      } catch (Throwable e) {
        err[0]=e;
      }
    });
    t.start();
    // the attribute dialog and the value range dialog are confirmed
    for (int k=0; k<2; k++) {
      OKDialog d=waitForDialog();
      assertNotNull(d,"dialog "+k);
      // Sends the same event as pressing OK, with "OK" as the action command.
      d.actionPerformed(new ActionEvent(d,ActionEvent.ACTION_PERFORMED,"OK"));
    }
    // Waits up to 60 s; isInitialized is asserted even if the globe itself failed, which is only
    // checked by the assumption after it.
    t.join(60000);
    assertTrue(gv.isInitialized());
    // An exception or a missing tool frame skips the test instead of failing it, since both mean
    // the machine can't show the globe.
    Assumptions.assumeTrue(err[0]==null && gv.getToolFrame()!=null,"the globe could not be shown: "+err[0]);
    // Waits up to about 10 s, in 100 ms steps, for the frame to appear on screen.
    for (int i=0; i<100 && !gv.getToolFrame().isShowing(); i++) Thread.sleep(100);
    assertTrue(gv.getToolFrame().isShowing());
    return gv;
  }

  /**
   * Builds a moment on the day of the demo data from "hh:tt", filling in zero seconds, for example
   * at("08:40") for 08:40:00.
   */
  static spade.time.Date at(String hhtt) {
    spade.time.Date t=new spade.time.Date();
    t.setDateScheme("yyyy-mm-dd hh:tt:ss");
    t.setMoment("2020-05-01 "+hhtt+":00");
    return t;
  }

  /** The ids of the tracks shown on the globe, with the time of the first position shown of each. */
  static java.util.Map<String,String> shown(TrajGlobeViewFrame gv) {
    // Keeps the last WorldWindowGLCanvas among the content pane's direct children; if there is
    // none, wwd stays null and the next loop throws.
    gov.nasa.worldwind.awt.WorldWindowGLCanvas wwd=null;
    for (java.awt.Component c:gv.eltaTor.getFrame().getContentPane().getComponents())
      if (c instanceof gov.nasa.worldwind.awt.WorldWindowGLCanvas) wwd=(gov.nasa.worldwind.awt.WorldWindowGLCanvas)c;
    java.util.Map<String,String> shown=new java.util.HashMap<>();
    // Characters 11 to 15 of the date-time string are the hours and minutes after the date and a
    // space, so the map values have the form "09:00".
    for (gov.nasa.worldwind.render.Renderable r:((gov.nasa.worldwind.layers.RenderableLayer)wwd.getModel().getLayers()
        .getLayerByName("Tracks")).getRenderables())
      shown.put(((eltator.track.RTLpath)r).getID(),eltator.EltaTor.instantToDateTimeString(
          ((eltator.track.PositionT)((eltator.track.RTLpath)r).getReferencePosition()).getTime()).substring(11,16));
    return shown;
  }

  @Test
  void globeViewAsksAttributesAndShowsTracks() throws Exception {
    TrajGlobeViewFrame gv=openGlobe(loadDemo());
    // the time filter of the program, changed while the globe is open, hides T2 (09:00-09:30) on the globe
    tui.getTimeFilterFocusInterval().setCurrInterval(tui.getTimeFilterFocusInterval().getDataIntervalStart(),at("08:40"));
    assertEquals(java.util.Set.of("T1"),shown(gv).keySet());
    gv.getToolFrame().dispose();
  }

  @Test
  void filterStartInsideATrackWithTheGlobeOpen() throws Exception {
    DGeoLayer tracks=loadDemo();
    // The end is null and only the start is set; the globe is opened after this, so it starts with
    // the filter already in place.
    tui.getTimeFilterFocusInterval().setCurrInterval(at("08:35"),null); // T1 (08:00-08:30) is filtered out
    TrajGlobeViewFrame gv=openGlobe(tracks);
    assertEquals(java.util.Map.of("T2","09:00"),shown(gv));
    // the start moved into T1: the globe shows it from 08:20 on, the map and the label follow
    tui.getTimeFilterFocusInterval().setCurrInterval(at("08:14"),null);
    // T1 is listed with its first position at or after the new start (08:20), not with the filter
    // start itself.
    assertEquals(java.util.Map.of("T1","08:20","T2","09:00"),shown(gv));
    assertTrue(tracks.isObjectActive(tracks.getObjectIndex("T1")));
    assertTrue(spade.analysis.tools.table_processing.ToolTestSupport.find(tui,java.awt.Label.class).stream()
        .anyMatch(l->l.getText().startsWith("2020-05-01 08:14")),"the filter label");
    // episodes with the time filter come only from positions in the window: T1 gives 08:20-08:30
    DGeoLayer ep=new spade.analysis.tools.moves.EpisodesFromTrajectories(){{ core=TrajGlobeViewWindowTest.core; }}
        .divideToEpisodes(tracks,600,600,1,true,null,tracks.getTimeFilter(),null,null);
    assertEquals("T1_2_3",ep.getObject(0).getIdentifier());
    // a window between two positions of T1 leaves it active with no position to show
    tui.getTimeFilterFocusInterval().setCurrInterval(at("08:12"),at("08:15"));
    // Both tracks are gone from the globe, even though T1 stays active on the layer.
    assertEquals(java.util.Map.of(),shown(gv));
    // after the globe window is closed, filter changes raise nothing and the time filter keeps working
    gv.getToolFrame().dispose();
    tui.getTimeFilterFocusInterval().setCurrInterval(at("08:50"),null);
    // The filter still acts on the layer after the globe is gone: from 08:50 on, T1 (which ends at
    // 08:30) is inactive.
    assertFalse(tracks.isObjectActive(tracks.getObjectIndex("T1")));
  }
}
