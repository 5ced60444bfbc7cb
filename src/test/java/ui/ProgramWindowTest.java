/*
 * Launches the demonstrator and the student start-up on the bundled demo project and checks,
 * through the live AWT frames, what they load and how the windows react. The static helpers are
 * shared with the broker test: config writes a small settings file, lastUI finds the UI of the
 * newest main window, and paint renders a component offscreen for pixel checks. The long
 * demonstrator test runs in order through loading, map colours, click selection, the table view
 * following the selection, property change events on panning, dragging, wheel zoom and closing.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.quadevo.vatk.main.VASADemonstrator;
import sollalia.RunStudentUI;
import spade.vis.dmap.MapCanvas;
import spade.vis.map.MapContext;

/** Starts the programs with the demo project (needs a display, e.g. xvfb-run). */
public class ProgramWindowTest {
  /**
   * Relative to the working directory, so the tests must run from the project root.
   */
  public static final String DEMO="src/main/resources/framework/demo/demo.app";

  @TempDir
  Path dir;

  /** The UI of the most recently opened main window. */
  public static DescartesUI lastUI() {
    // Keeps the last showing match in the order Frame.getFrames returns; null when no main window
    // is showing.
    DescartesUI ui=null;
    for (Frame f:Frame.getFrames())
      if (f instanceof MainWin && f.isShowing())
        for (Component c:f.getComponents()) if (c instanceof DescartesUI) ui=(DescartesUI)c;
    return ui;
  }

  /** A configuration for VASADemonstrator with the broker at the given port of this machine. */
  public static String config(Path dir, int mqPort) throws Exception {
    File f=dir.resolve("test.cnf").toFile();
    // The file is rewritten in the given folder on every call, so two starts in one test share one
    // config.
    Files.writeString(f.toPath(),"EXIT_ON_CLOSE=false\nMQ_HOST=127.0.0.1\nMQ_PORT="+mqPort+"\n");
    return f.getPath();
  }

  public static BufferedImage paint(Component c) {
    // The size comes from the component, so it must be laid out first; a zero width or height
    // makes the BufferedImage constructor throw.
    BufferedImage img=new BufferedImage(c.getWidth(),c.getHeight(),BufferedImage.TYPE_INT_RGB);
    c.paint(img.getGraphics());
    return img;
  }

  @Test
  void vasaDemonstratorShowsProjectWithoutBroker() throws Exception {
    int closedPort;
    // Binding port 0 yields a free port, and closing it leaves a port with no broker behind it, so
    // the program must start without one.
    try (ServerSocket s=new ServerSocket(0)) { closedPort=s.getLocalPort(); }
    // Arguments are the config, the project, the matching .str snapshot and a further argument
    // that the settings expose as parameter %1.
    VASADemonstrator.main(new String[]{config(dir,closedPort),DEMO,DEMO.replace(".app",".str"),"extra"});
    DescartesUI ui=lastUI();
    assertNotNull(ui);
    assertEquals("extra",ui.core.getSystemSettings().getParameterAsString("%1"));
    // the snapshot has opened a time graph
    assertTrue(ui.core.getSupervisor().getSaveableTool(0) instanceof spade.time.vis.TimeGraphPanel);
    assertEquals(5,ui.core.getDataKeeper().getTableCount());
    assertTrue(Arrays.asList(ui.legend.getItems()).contains("Table: Visits by day (3 records)"));
    SimpleMapView mv=(SimpleMapView)ui.getCurrentMapViewer();
    assertEquals(4,mv.getLayerManager().getLayerCount());
    MapCanvas mc=mv.getMapCanvas();
    // Lets pending layout and paint events finish before the offscreen paint.
    EventQueue.invokeAndWait(()->{});
    BufferedImage img=paint(mc);
    MapContext ctx=mc.getMapContext();
    // Pixels are probed at map coordinates converted to screen positions by the map context, so
    // the check holds for any window size.
    Color end=new Color(img.getRGB(ctx.scrX(7.05f),ctx.scrY(50.45f))), area=new Color(img.getRGB(ctx.scrX(7.35f),ctx.scrY(50.42f)));
    assertEquals(Color.blue,end);
    assertEquals(new Color(200,200,200),area);
    // a click on the place P2 selects it (and the objects there) in the highlighters of their sets
    mc.dispatchEvent(new MouseEvent(mc,MouseEvent.MOUSE_CLICKED,System.currentTimeMillis(),0,
        ctx.scrX(7.30f),ctx.scrY(50.50f),1,false,MouseEvent.BUTTON1));
    assertEquals(Arrays.asList("P2"),ui.core.getHighlighterForSet("places").getSelectedObjects());
    assertEquals(Arrays.asList("A2"),ui.core.getHighlighterForSet("areas").getSelectedObjects());
    // a double click on the places table in the legend shows its records, P2 marked, and follows the selection
    int pt=0;
    while (!"places".equals(ui.core.getDataKeeper().getTable(pt).getEntitySetIdentifier())) pt++;
    // pt from the loop above is the index of the places table; an ACTION_PERFORMED event on the
    // legend opens its table view as a double click does.
    ui.legend.select(pt);
    ui.legend.dispatchEvent(new java.awt.event.ActionEvent(ui.legend,java.awt.event.ActionEvent.ACTION_PERFORMED,""));
    javax.swing.JTable tbl=null;
    // The table view is the first component of a showing frame; tbl stays null if none opened, and
    // the next assertion then fails with a NullPointerException.
    for (Frame f:Frame.getFrames())
      if (f.isShowing() && f.getComponentCount()>0 && f.getComponent(0) instanceof spade.vis.dataview.TableViewerNew)
        tbl=((spade.vis.dataview.TableViewerNew)f.getComponent(0)).getTable();
    assertEquals("Market",tbl.getValueAt(tbl.getSelectedRow(),0));
    assertEquals(1,tbl.getSelectedRowCount());
    Thread.sleep(500);
    // Replacing the selection from outside must move the marked row from Market to Station, still
    // with exactly one row selected.
    ui.core.getHighlighterForSet("places").replaceSelectedObjects(this,new java.util.Vector<>(Arrays.asList("P1")));
    assertEquals("Station",tbl.getValueAt(tbl.getSelectedRow(),0));
    // the map, made before the places layer was added, marks the selection at once
    spade.vis.dmap.DGeoLayer places=(spade.vis.dmap.DGeoLayer)mv.getLayerManager().getGeoLayer(mv.getLayerManager().getIndexOfLayer("places"));
    Thread.sleep(500);
    assertTrue(places.getObject(places.getObjectIndex("P1")).isSelected());
    assertEquals(1,tbl.getSelectedRowCount());
    // panning tells the listeners the new territory
    Object terr[]={null};
    // Records the new value of any property change; the check below reads it as the visible
    // territory.
    mc.addPropertyChangeListener(e->terr[0]=e.getNewValue());
    mc.showTerrExtent(7f,50.4f,7.2f,50.6f);
    EventQueue.invokeAndWait(()->{});
    assertEquals(7f,((spade.vis.geometry.RealRectangle)terr[0]).rx1,0.05f);
    // dragging moves the map, the wheel zooms out about the centre
    spade.vis.geometry.RealRectangle t0=ctx.getVisibleTerritory();
    // Map units per screen pixel before the drag.
    float pv=ctx.getPixelValue();
    // A drag of 50 pixels to the left at constant y must shift the territory by 50 pixels' worth
    // to the right, t0.rx1 + 50 * pv, and keep ry1.
    mc.dispatchEvent(new MouseEvent(mc,MouseEvent.MOUSE_PRESSED,0,0,100,100,1,false,MouseEvent.BUTTON1));
    mc.dispatchEvent(new MouseEvent(mc,MouseEvent.MOUSE_RELEASED,0,0,50,100,1,false,MouseEvent.BUTTON1));
    spade.vis.geometry.RealRectangle t1=ctx.getVisibleTerritory();
    assertEquals(t0.rx1+50*pv,t1.rx1,1e-4f);
    assertEquals(t0.ry1,t1.ry1,1e-4f);
    // One wheel unit zooms out by 1.25 about the centre: a width w becomes 1.25 w while the
    // vertical midpoint stays put.
    mc.dispatchEvent(new java.awt.event.MouseWheelEvent(mc,MouseEvent.MOUSE_WHEEL,0,0,100,100,0,false,
        java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL,1,1));
    spade.vis.geometry.RealRectangle t2=ctx.getVisibleTerritory();
    assertEquals(1.25f*(t1.rx2-t1.rx1),t2.rx2-t2.rx1,1e-4f);
    assertEquals((t1.ry1+t1.ry2)/2,(t2.ry1+t2.ry2)/2,1e-4f);
    ui.closeSystem();
    // closeSystem must dispose the main frame.
    assertFalse(ui.getMainFrame().isDisplayable());
  }

  @Test
  void studentUIReadsOptionsAndLoadsProject() throws Exception {
    // -a, -H and -n set the map API key, database host and database name parameters, as the
    // assertions below check.
    RunStudentUI.main(new String[]{"-a","KEY","-H","dbhost","-n","db1",DEMO});
    DescartesUI ui=lastUI();
    assertTrue(ui instanceof StudentUI);
    assertEquals("KEY",ui.core.getSystemSettings().getParameterAsString("osm-api-key"));
    assertEquals("dbhost",ui.core.getSystemSettings().getParameterAsString("db-host"));
    assertEquals("db1",ui.core.getSystemSettings().getParameterAsString("db-name"));
    assertEquals(5,ui.core.getDataKeeper().getTableCount());
    // the tool menu comes from menu.cnf, which this start does not read itself
    assertTrue(ui.core.getTools().stream().anyMatch(t->t[1].equals("ui.graph_view.StateMachinesTool")));
    assertNotNull(ui.getTimeUI());
    // Shut down and disposed directly, without closeSystem, so the frame no longer counts as
    // showing for later lastUI calls.
    ui.core.shutdown();
    ui.getMainFrame().dispose();
  }
}
