package ui.graph_view;

import edu.uci.ics.jung.algorithms.layout.AbstractLayout;
import edu.uci.ics.jung.graph.Graph;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.List;

/**
 * Accepts a list of graph vertices and places them in one line
 * either horizontally, or vertically, or diagonally
 */
public class LinearLayout<V,E> extends AbstractLayout<V,E> {
  /**
   * The possible values for the direction of the vertex placement
   * are 0 - diagonal, 1 - horizontal, 2 - vertical
   */
  public static final int Diagonal=0;
  public static final int Horizontal=1;
  public static final int Vertical=2;
  /**
   * The direction of the vertex placement. By default - diagonal
   */
  protected int direction=0;

  private List<V> vertex_ordered_list= null;

  public LinearLayout(Graph<V,E> graph) {
    super(graph);
  }

  public void setDirection(int direction) {
    this.direction=direction;
  }

  public int getDirection() { return direction; }

  public void setVertexOrder(List<V> vertex_list) { vertex_ordered_list= vertex_list; }

  public int getNVertices() {
    if (vertex_ordered_list!=null)
      return vertex_ordered_list.size();

    if (getGraph()!=null) {
      Collection<V> vertices = getGraph().getVertices();
      if (vertices != null)
        return vertices.size();
    }

    return 0;
  }

  @Override
  public void initialize() {
    Dimension size = getSize();
    if (size == null)
      return;

    // In case the order is not defined use the existing order
    Collection<V> vertices = vertex_ordered_list !=null ? vertex_ordered_list: getGraph().getVertices();
    if (vertices == null)
      return;

    // Only 90% of each dimension is used, leaving margins.
    double h= size.getHeight() *0.9;
    double w= size.getWidth() *0.9;
    // initialize the position
    int nVrt = vertices.size()-1;
    if (nVrt<1)
      nVrt=1;
    double stepX = (direction ==Vertical)?0:w/nVrt, stepY=(direction ==Horizontal)?0:h/nVrt,
            x= (direction == Vertical)?size.getWidth()/2:0.1*w,
            y = (direction == Horizontal)?size.getHeight()/2:0.05*h;
    for (V v : vertices) {
      // The layout's stored point for v is changed in place.
      Point2D coord = super.apply(v);
      coord.setLocation(x, y);
      x+= stepX;
      y+= stepY;
    }
  }

  @Override
  public void reset() {
    initialize();
  }
}
