package spade.time.vis;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import core.Core;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.Parameters;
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

  static OKDialog waitForDialog() throws InterruptedException {
    for (int i=0; i<100; i++) {
      for (Window w:Window.getWindows())
        if (w instanceof OKDialog && w.isShowing()) return (OKDialog)w;
      Thread.sleep(50);
    }
    return null;
  }

  @Test
  void globeViewAsksAttributesAndShowsTracks() throws Exception {
    Core core=new Core();
    core.setSystemSettings(new Parameters());
    core.makeOptionalComponents();
    TimeFunctionsUI tui=new TimeFunctionsUI(core);
    core.getDataManager().setTimeUI(tui);
    assertTrue(core.getDataManager().loadApplication("src/main/resources/framework/demo/demo.app"));
    DGeoLayer tracks=(DGeoLayer)core.getDataKeeper().getMap(0).getGeoLayer(2);
    TrajGlobeViewFrame gv=new TrajGlobeViewFrame();
    Throwable err[]={null};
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
      d.actionPerformed(new ActionEvent(d,ActionEvent.ACTION_PERFORMED,"OK"));
    }
    t.join(60000);
    assertTrue(gv.isInitialized());
    Assumptions.assumeTrue(err[0]==null && gv.getToolFrame()!=null,"the globe could not be shown: "+err[0]);
    for (int i=0; i<100 && !gv.getToolFrame().isShowing(); i++) Thread.sleep(100);
    assertTrue(gv.getToolFrame().isShowing());
    // the time filter of the program, changed while the globe is open, hides T2 (09:00-09:30) on the globe
    tui.makeTimeFilterUI(false);
    spade.time.Date until=new spade.time.Date();
    until.setDateScheme("yyyy-mm-dd hh:tt:ss");
    until.setMoment("2020-05-01 08:40:00");
    tui.getTimeFilterFocusInterval().setCurrInterval(tui.getTimeFilterFocusInterval().getDataIntervalStart(),until);
    gov.nasa.worldwind.awt.WorldWindowGLCanvas wwd=null;
    for (java.awt.Component c:gv.eltaTor.getFrame().getContentPane().getComponents())
      if (c instanceof gov.nasa.worldwind.awt.WorldWindowGLCanvas) wwd=(gov.nasa.worldwind.awt.WorldWindowGLCanvas)c;
    java.util.Set<String> shown=new java.util.HashSet<>();
    for (gov.nasa.worldwind.render.Renderable r:((gov.nasa.worldwind.layers.RenderableLayer)wwd.getModel().getLayers()
        .getLayerByName("Tracks")).getRenderables())
      shown.add(((eltator.track.RTLpath)r).getID());
    assertEquals(java.util.Set.of("T1"),shown);
    gv.getToolFrame().dispose();
  }
}
