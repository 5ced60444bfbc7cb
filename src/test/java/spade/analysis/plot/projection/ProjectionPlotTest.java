/*
 * Tests the 2D projection plot and its panel on six points that form two triangles, one near (0,0)
 * and one near (10,10). The plot() helper gives the plot a Sammon's mapping provider and runs
 * setup, and it must come first, because tessellation, colouring and dot positions all need object
 * coordinates. The tests cover four things: the projection tool run end to end through its
 * dialogs, one distinct non-null button set per method, cell classes and colours after
 * tessellation, and a click on a dot that selects its object through the supervisor's highlighter.
 * Tests that open windows are skipped when the display is headless.
 */
package spade.analysis.plot.projection;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import spade.analysis.system.Supervisor;
import spade.vis.action.Highlighter;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;

public class ProjectionPlotTest {
  /** two groups of 3 points in two numeric columns */
  static DataTable table() {
    // The entity set identifier "pts" is the key that clickInPlotSelectsObjects later uses to look
    // up the highlighter.
    DataTable t=new DataTable();
    t.setName("points");
    t.setEntitySetIdentifier("pts");
    t.addAttribute("x","x",AttributeTypes.real);
    t.addAttribute("y","y",AttributeTypes.real);
    // Rows 0 to 2 form a small triangle at the origin and rows 3 to 5 the same triangle shifted to
    // (10,10), so any sensible grouping puts p0, p1 and p2 together and p3, p4 and p5 together.
    double xy[][]={{0,0},{1,0},{0,1},{10,10},{11,10},{10,11}};
    for (int i=0; i<xy.length; i++) {
      DataRecord r=new DataRecord("p"+i);
      // Two empty values are added first so that the record has slots 0 and 1 before the numeric
      // values are written into them by index.
      r.addAttrValue(null); r.addAttrValue(null);
      r.setNumericAttrValue(xy[i][0],0);
      r.setNumericAttrValue(xy[i][1],1);
      t.addDataRecord(r);
    }
    return t;
  }

  static ProjectionPlot2D plot(Supervisor sup, DataTable t) throws Exception {
    ProjectionPlot2D plot=new ProjectionPlot2D(true,true,sup,sup);
    plot.setProjectionProvider(new SammonsMappingRunner());
    plot.setDataSource(t);
    // with two columns, Sammon's runner takes the (normalised) values as they are
    assertTrue(plot.setup(new int[]{0,1}));
    // Running an empty task and waiting for it means every event already queued on the event
    // thread, including any that setup posted, is processed before the coordinates are checked.
    SwingUtilities.invokeAndWait(()->{});
    assertNotNull(plot.getObjectCoordinates());
    return plot;
  }

  @Test
  void toolProjectsTableIntoPlot() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
    core.Core core=new core.Core();
    core.makeOptionalComponents();
    DataTable t=table();
    core.getDataManager().addTable(t);
    // the user keeps the proposed table and method (Sammon's mapping) and selects all columns
    Thread presser=new Thread(()->{
      for (int n=0; n<200; n++) {
        for (java.awt.Window w:java.awt.Window.getWindows())
          if (w instanceof spade.lib.basicwin.OKDialog && w.isShowing())
            java.awt.EventQueue.invokeLater(()->{
              selectAll(w);
              ((spade.lib.basicwin.OKDialog)w).actionPerformed(new java.awt.event.ActionEvent(w,0,"OK"));
            });
        try { Thread.sleep(50); } catch (InterruptedException e) { return; }
      }
    });
    // As a daemon, the helper cannot keep the JVM alive if the tool returns early.
    presser.setDaemon(true);
    presser.start();
    new TableProjectionTool().run(core);
    // The interrupt ends the helper's sleep, and its loop then returns.
    presser.interrupt();
    ProjectionPlotPanel pan=null;
    // The plot window is recognised by a ProjectionPlotPanel as its first component; if several
    // match, the last one found wins.
    for (java.awt.Window w:java.awt.Window.getWindows())
      if (w.isShowing() && w instanceof java.awt.Container && ((java.awt.Container)w).getComponentCount()>0 &&
          ((java.awt.Container)w).getComponent(0) instanceof ProjectionPlotPanel)
        pan=(ProjectionPlotPanel)((java.awt.Container)w).getComponent(0);
    assertNotNull(pan);
    ProjectionPlotPanel p=pan;
    SwingUtilities.invokeAndWait(()->{});
    assertEquals(6,p.projPlot.getObjectCoordinates().length);
    assertEquals("Sammon",p.projPlot.getProjectionTypeName());
    // The panel is destroyed and its window disposed on the event thread, so no plot window stays
    // open for later tests.
    SwingUtilities.invokeAndWait(()->{ p.destroy(); java.awt.Window w=SwingUtilities.getWindowAncestor(p); if (w!=null) w.dispose(); });
  }

  @Test
  void panelHasAButtonSlotForEachButtonOfEachMethod() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
    Supervisor sup=new Supervisor();
    DataTable t=table();
    // Each index of the methods array gets its own provider through makeProvider, so every
    // method's button set is checked.
    for (int m=0; m<TableProjectionTool.methods.length; m++) {
      ProjectionPlot2D plot=new ProjectionPlot2D(true,true,sup,sup);
      plot.setProjectionProvider(TableProjectionTool.makeProvider(m));
      plot.setDataSource(t);
      // Setting colNs directly instead of calling setup builds the panel without running a
      // projection, which is enough to inspect its buttons.
      plot.colNs=new int[]{0,1};
      ProjectionPlotPanel pan=new ProjectionPlotPanel(plot);
      // Copying the buttons into a set exposes both a null slot and the same Button placed in two
      // slots, because the set then becomes smaller than the array.
      java.util.Set<java.awt.Button> buttons=new java.util.HashSet<>(java.util.Arrays.asList(pan.but));
      assertFalse(buttons.contains(null),TableProjectionTool.methods[m]);
      assertEquals(pan.but.length,buttons.size());
      assertTrue(buttons.stream().anyMatch(b->b.getLabel().equals("Re-run projection")),TableProjectionTool.methods[m]);
      pan.destroy();
    }
  }

  /**
   * Walks the component tree recursively and selects every item of every multiple-selection AWT
   * list; single-selection lists are left as they are, and any other container is searched
   * further.
   */
  static void selectAll(java.awt.Container c) {
    for (java.awt.Component comp:c.getComponents())
      if (comp instanceof java.awt.List && ((java.awt.List)comp).isMultipleMode())
        for (int i=0; i<((java.awt.List)comp).getItemCount(); i++)
          ((java.awt.List)comp).select(i);
      else if (comp instanceof java.awt.Container)
        selectAll((java.awt.Container)comp);
  }

  @Test
  void tessellationAndColours() throws Exception {
    Supervisor sup=new Supervisor();
    DataTable t=table();
    ProjectionPlot2D plot=plot(sup,t);
    // After tessellation the two triangles must land in different cells: p0, p1 and p2 share a
    // class, p3 and p5 share a class, and the two classes differ.
    plot.tessellate(30);
    assertTrue(plot.hasClasses());
    int cl[]=plot.getObjectClasses();
    assertEquals(cl[0],cl[1]);
    assertEquals(cl[0],cl[2]);
    assertEquals(cl[3],cl[5]);
    assertNotEquals(cl[0],cl[3]);
    // objects take the colours of their cells, which differ between the corners
    assertEquals(plot.getColorForCell(cl[4]),plot.getColorForObject("p4"));
    assertNotEquals(plot.getColorForObject("p0"),plot.getColorForObject("p3"));
    // flipping and mirroring turn the scale around: the former top right colour goes to the bottom left
    java.awt.Color c11=plot.getColorForPosition(11,11);
    plot.setFlipColors(true);
    plot.setMirrorColors(true);
    assertEquals(c11,plot.getColorForPosition(0,0));
    // With colour scale 0, objects get no colour at all and the colour lookup returns null.
    plot.setColorScale(0);
    assertNull(plot.getColorForObject("p0"));
    plot.removeTessellation();
    assertFalse(plot.hasClasses());
  }

  @Test
  void clickInPlotSelectsObjects() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
    Supervisor sup=new Supervisor();
    DataTable t=table();
    ProjectionPlot2D plot=plot(sup,t);
    // The frame is built and shown on the event thread, and the half-second sleep gives it time to
    // appear before painting.
    Frame f=new Frame();
    ProjectionPlotPanel[] pan=new ProjectionPlotPanel[1];
    SwingUtilities.invokeAndWait(()->{
      pan[0]=new ProjectionPlotPanel(plot);
      f.add(pan[0]);
      f.setSize(700,600);
      f.setVisible(true);
    });
    try {
      Thread.sleep(500);
      // Painting the canvas once makes the dot screen positions available, and getDotXY reads
      // them.
      SwingUtilities.invokeAndWait(()->pan[0].canvas.paint(pan[0].canvas.getGraphics()));
      int xy[]=plot.getDotXY(3);
      assertNotNull(xy);
      // A synthetic single left click at p3's dot position goes straight to the plot's mouse
      // handler on the event thread.
      SwingUtilities.invokeAndWait(()->plot.mouseClicked(new MouseEvent(pan[0].canvas,MouseEvent.MOUSE_CLICKED,
          System.currentTimeMillis(),0,xy[0],xy[1],1,false,MouseEvent.BUTTON1)));
      Highlighter hl=sup.getHighlighter("pts");
      assertTrue(hl.isObjectSelected("p3"));
      assertFalse(hl.isObjectSelected("p0"));
      // broadcasting colours makes the plot the object colorer
      sup.setObjectColorer(plot);
      assertNotNull(sup.getObjectColorer().getColorForObject("p3"));
    } finally {
      SwingUtilities.invokeAndWait(()->{ pan[0].destroy(); f.dispose(); });
    }
  }
}
