/*
 * Picks the side on which a vertex label is drawn, based on the vertex's screen position and the
 * current layout. With a LinearLayout whose direction is zero or more, and with a TwoSidedLayout,
 * the layout decides. In every other case the canvas is split into a 3x3 grid and labels point
 * away from the centre.
 */
package ui.graph_view;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.visualization.renderers.Renderer;

import java.awt.Dimension;

/**
* To position vertex labels on proper sides from the vertex.
*/
public class MyNodeLabelPositioner implements Renderer.VertexLabel.Positioner {
  protected Layout layout=null;
  public void setLayout(Layout layout) {
    this.layout=layout;
  }
  /**
  * @param x The horizontal coordinate of the vertex
  * @param y The vertical coordinate of the vertex
  * @param bounds The size of the canvas for image rendering
  */
  public Renderer.VertexLabel.Position getPosition(float x, float y, Dimension bounds) {
    if (layout!=null && layout instanceof LinearLayout) {
      LinearLayout linearLayout=(LinearLayout)layout;
      int dir=linearLayout.getDirection();
      // A negative direction falls through to the checks below.
      if (dir>=0) {
        if (dir==0 || dir==2)
          return (y<bounds.height/2)?Renderer.VertexLabel.Position.E:Renderer.VertexLabel.Position.W;
        // nv is the number of gaps between vertices. With fewer than two gaps there is nothing to
        // alternate, so SE is used.
        int nv=linearLayout.getNVertices()-1;
        if (nv<2)
          return Renderer.VertexLabel.Position.SE;
        // Vertices are taken to be spread over 80% of the width, and labels alternate N and S by
        // the slot index. For example, width 500 and 5 vertices give w=400 and stepX=100, and
        // x=250 gives round(2.1)=2, which is even, so N.
        double w=bounds.getWidth()*0.8;
        double stepX=w/nv;
        int n=(int)Math.round((x-w*0.1)/stepX);
        return (n%2==0)?Renderer.VertexLabel.Position.N:Renderer.VertexLabel.Position.S;
      }
    }
    if (layout!=null && layout instanceof TwoSidedLayout) {
      return (x<bounds.width/2)?Renderer.VertexLabel.Position.W:Renderer.VertexLabel.Position.E;
    }
    // In the grid, the left third points W-ward (NW, W, SW by row) and the right third E-ward. The
    // middle column uses N or S by the vertical half.
    int w3=bounds.width/3;
    if (x<=w3) {
      int h3=bounds.height/3;
      if (y<=h3)
        return Renderer.VertexLabel.Position.NW;
      else if (y<=h3*2)
        return Renderer.VertexLabel.Position.W;
      else
        return Renderer.VertexLabel.Position.SW;
    }
    if (x<=w3*2)
      return (y<bounds.height/2)?Renderer.VertexLabel.Position.N:Renderer.VertexLabel.Position.S;
    
    int h3=bounds.height/3;
    if (y<=h3)
      return Renderer.VertexLabel.Position.NE;
    if (y<=h3*2)
      return Renderer.VertexLabel.Position.E;
    return Renderer.VertexLabel.Position.SE;
  }
}
