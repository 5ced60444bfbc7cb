/*
 * Checks that MatrixCanvas takes its value range from the cells it is given, lays out a clickable
 * rectangle per cell when painted, and reports a released click as a property change whose new
 * value is the two indices of the cell.
 */
package spade.analysis.plot;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

public class MatrixCanvasTest {
  @Test
  void showsDistanceMatrixAndReportsClickedCell() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
    MatrixCanvas mc=new MatrixCanvas();
    String labels[]={"A","B","C"};
    mc.setup(3,3,labels,labels,"to","from");
    mc.setCellValues(new double[][]{{0,2,5},{2,0,3},{5,3,0}});
    assertEquals(0,mc.getMinCellValue());
    assertEquals(5,mc.getMaxCellValue());
    int sel[][]=new int[1][];
    // The one-element array lets the listener lambda store the reported cell.
    mc.addPropertyChangeListener(e->sel[0]=(int[])e.getNewValue());
    Frame f=new Frame();
    SwingUtilities.invokeAndWait(()->{
      f.add(mc);
      f.setSize(400,400);
      f.setVisible(true);
    });
    try {
      // Waits for the frame to lay out the canvas; the hotspots are read only after painting into
      // the image.
      Thread.sleep(300);
      BufferedImage img=new BufferedImage(mc.getWidth(),mc.getHeight(),BufferedImage.TYPE_INT_RGB);
      SwingUtilities.invokeAndWait(()->mc.paint(img.getGraphics()));
      // hotspots[2][1] is the cell with first index 2 and second index 1, so a release at its
      // centre must report {2,1}.
      Rectangle r=mc.hotspots[2][1];
      assertNotNull(r);
      SwingUtilities.invokeAndWait(()->mc.mouseReleased(new MouseEvent(mc,MouseEvent.MOUSE_RELEASED,
          System.currentTimeMillis(),0,r.x+r.width/2,r.y+r.height/2,1,false,MouseEvent.BUTTON1)));
      assertArrayEquals(new int[]{2,1},sel[0]);
    } finally {
      SwingUtilities.invokeAndWait(()->f.dispose());
    }
  }
}
