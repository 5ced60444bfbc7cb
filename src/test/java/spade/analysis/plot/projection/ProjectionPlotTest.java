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
    DataTable t=new DataTable();
    t.setName("points");
    t.setEntitySetIdentifier("pts");
    t.addAttribute("x","x",AttributeTypes.real);
    t.addAttribute("y","y",AttributeTypes.real);
    double xy[][]={{0,0},{1,0},{0,1},{10,10},{11,10},{10,11}};
    for (int i=0; i<xy.length; i++) {
      DataRecord r=new DataRecord("p"+i);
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
    SwingUtilities.invokeAndWait(()->{});
    assertNotNull(plot.getObjectCoordinates());
    return plot;
  }

  @Test
  void tessellationAndColours() throws Exception {
    Supervisor sup=new Supervisor();
    DataTable t=table();
    ProjectionPlot2D plot=plot(sup,t);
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
    java.awt.Color c11=plot.getColorForPosition(1,1);
    plot.setFlipColors(true);
    plot.setMirrorColors(true);
    assertEquals(c11,plot.getColorForPosition(0,0));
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
      SwingUtilities.invokeAndWait(()->pan[0].canvas.paint(pan[0].canvas.getGraphics()));
      int xy[]=plot.getDotXY(3);
      assertNotNull(xy);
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
