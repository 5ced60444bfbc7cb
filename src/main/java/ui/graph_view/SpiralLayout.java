package ui.graph_view;

import edu.uci.ics.jung.algorithms.layout.AbstractLayout;
import edu.uci.ics.jung.graph.Graph;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.List;

/**
* A layout where vertices are arranged in a sequential spiral order
*/
@SuppressWarnings("unchecked")
public class SpiralLayout <V,E> extends AbstractLayout<V,E>{
  /**
  * An explicit order of vertices
  */
  private List<V> vertex_ordered_list=null;
  /**
  * Coordinates, x
  */
  private double x[]=null;
  /**
  * Coordinates, y
  */
  private double y[]=null;
  
  /**
  * Constructs the layout given the graph
  */
  public SpiralLayout(Graph<V,E> graph){
    super(graph);
  }
  /**
  * Assigns an order of vertices explicitly
  */
  public void setVertexOrder(List<V> vertex_list){
    vertex_ordered_list=vertex_list;
  }
  /**
  * Returns the number of vertices which are covered by this layout
  */
  public int getNVertices(){
    // An explicit order, when set, overrides the graph's vertex set.
    if (vertex_ordered_list!=null)
      return vertex_ordered_list.size();
    else if (getGraph()!=null) {
      Collection vertices=getGraph().getVertices();
      if (vertices!=null) return vertices.size();
    }
    return 0;
  }
  
  public void initialize() {
    
    Dimension size=getSize();
    if (size==null) return;
    Collection<V> vertices=
      (vertex_ordered_list!=null)?vertex_ordered_list:getGraph().getVertices();
    if (vertices==null) return;
    int nVrt=vertices.size();
    if (nVrt==0) return;
    // Positions are cached. They are recomputed only when the vertex count changes, so reordering
    // with the same count reuses them.
    if (x==null || y==null || x.length!=nVrt || y.length!=nVrt) {
      // (re)calculate the positions
      x=new double[nVrt];
      y=new double[nVrt];
      // the first two are at (0,0) and at (1,0)
      x[0]=y[0]=0;
      if (nVrt>1) {
        x[1]=1; y[1]=0;
      }
      // The radius-1 ring holds 10 slots, including vertex 1 at (1,0). Each later ring grows by
      // (max+1)/2: 10, 15, 23, 35...
      if (nVrt>2) { // the rest is organised in a spiral
        int rad=1, nOnCircle=1, maxOnCircle=10;
        double dAngle=2*Math.PI/(maxOnCircle);
        double angle=dAngle;
        for (int i=2; i<nVrt; i++) {
          x[i]=rad*Math.cos(angle);
          y[i]=rad*Math.sin(angle);
          ++nOnCircle;
          if (nOnCircle==maxOnCircle) {
            ++rad;
            maxOnCircle+=(maxOnCircle+1)/2;
            dAngle=2*Math.PI/(maxOnCircle);
            angle=0;
            nOnCircle=0;
          }
          else
            angle+=dAngle;
        }
      }
    }
    
    // Rescale the values of x and y to the size of the visual frame
    double minX=x[0], maxX=x[0], minY=y[0], maxY=y[0];
    for (int i=1; i<x.length; i++) {
      if (minX>x[i]) minX=x[i];
      if (maxX<x[i]) maxX=x[i];
      if (minY>y[i]) minY=y[i];
      if (maxY<y[i]) maxY=y[i];
    }
    
    double h = size.getHeight()*0.7;
    double w = size.getWidth()*0.7;
    
    double scaleX=w/(maxX-minX);
    double scaleY=h/(maxY-minY);
    // The origin maps to the frame centre. No min offset is applied because the spiral surrounds
    // (0,0).
    int cx=size.width/2, cy=size.height/2;
    
    int k=0;
    for(V v : vertices) {
      Point2D coord = super.apply(v);
      int px=cx+(int)Math.round(scaleX*x[k]);
      int py=cy+(int)Math.round(scaleY*y[k]);
      coord.setLocation(px, py);
      ++k;
    }
    
  }
    
  public void reset(){
    initialize();
  }
}
