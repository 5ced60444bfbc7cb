/*
 * Places graph vertices in two vertical columns so that linked vertices tend to sit on opposite
 * sides. arrangeVertices sorts the edges with QSortAlgorithm, splits vertices into two sets edge
 * by edge, orders each column by the first sorted edge naming each vertex, and adds unlinked
 * vertices to the shorter column. initialize arranges only while the columns are null, then spaces
 * each column evenly down the view.
 */
package ui.graph_view;

import edu.uci.ics.jung.algorithms.layout.AbstractLayout;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.Pair;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Vector;

import spade.lib.util.QSortAlgorithm;

/**
* Organizes a graph in two columns.
*/

@SuppressWarnings("unchecked")
public class TwoSidedLayout <V,E> extends AbstractLayout<V,E>{
  /**
   * Left and right columns in top-to-bottom order; null until arrangeVertices runs, and not
   * cleared afterwards, so reset reuses them.
   */
  private Vector<V> vList1=null, vList2=null;
  
  public TwoSidedLayout(Graph<V,E> graph){
    super(graph);
  }
  
  public void arrangeVertices() {
    Graph<V,E> graph=getGraph();
    if (graph==null) return;
    Collection<E> edges=graph.getEdges();
    if (edges==null || edges.isEmpty()) return;
    // Capacity is the ceiling of the square root of the edge count, e.g. 10 edges give 4.
    int cap=(int)Math.round(Math.ceil(Math.sqrt(edges.size())));
    Vector<V> vv1=new Vector<V>(cap,10), vv2=new Vector<V>(cap,10);
    Vector<E> links=new Vector<E>(edges.size(),10);
    for(E edge : edges)
      links.addElement(edge);
    // The sorted edge order decides which vertices are placed first and the vertical order within
    // each column.
    QSortAlgorithm.sort(links);
    for (int i=0; i<links.size(); i++) {
      Pair<V> pair=graph.getEndpoints(links.elementAt(i));
      V v1=pair.getFirst(), v2=pair.getSecond();
      // Self-loops cannot split two vertices, so they are skipped here and in both later passes.
      if (v1.equals(v2)) continue;
      // If one endpoint is already placed, the other goes to the opposite set; if both are placed,
      // the edge changes nothing.
      if (vv1.contains(v1) || vv2.contains(v1) || vv1.contains(v2) || vv2.contains(v2))
        if (vv1.contains(v1) || vv2.contains(v1)) {
          if (vv1.contains(v2) || vv2.contains(v2)) continue;
          if (vv1.contains(v1))
            vv2.addElement(v2);
          else
            vv1.addElement(v2);
        }
        else { // only v2 is already placed
          if (vv1.contains(v2))
            vv2.addElement(v1);
          else
            vv1.addElement(v1);
        }
      else {
        // A fresh pair starts a new group; the remaining edges are then swept once, and for each
        // only the first matching check adds a vertex opposite its placed partner.
        vv1.addElement(v1); vv2.addElement(v2);
        for (int j=i+1; j<links.size(); j++) {
          pair=graph.getEndpoints(links.elementAt(j));
          if (pair.getFirst().equals(pair.getSecond())) continue;
          if (vv1.contains(pair.getFirst()) && !vv2.contains(pair.getSecond()))
            vv2.addElement(pair.getSecond());
          else
            if (vv2.contains(pair.getFirst()) && !vv1.contains(pair.getSecond()))
              vv1.addElement(pair.getSecond());
            else
              if (vv1.contains(pair.getSecond()) && !vv2.contains(pair.getFirst()))
                vv2.addElement(pair.getFirst());
              else
                if (vv2.contains(pair.getSecond()) && !vv1.contains(pair.getFirst()))
                  vv1.addElement(pair.getFirst());
        }
      }
    }
    //order the vertices in each column following the order of the sorted links
    vList1=new Vector<V>(vv1.size(),10);
    vList2=new Vector<V>(vv2.size(),10);
    // Stops early once both sets are emptied; the first endpoint is handled before the second.
    for (int i=0; i<links.size() && (!vv1.isEmpty() || !vv2.isEmpty()); i++) {
      Pair<V> pair=graph.getEndpoints(links.elementAt(i));
      V v1=pair.getFirst(), v2=pair.getSecond();
      if (v1.equals(v2)) continue;
      if (vv1.contains(v1) && !vList1.contains(v1)) {
        vList1.addElement(v1); vv1.remove(v1);
      }
      else
        if (vv2.contains(v1) && !vList2.contains(v1)) {
          vList2.addElement(v1); vv2.remove(v1);
        }
      if (vv1.contains(v2) && !vList1.contains(v2)) {
        vList1.addElement(v2); vv1.remove(v2);
      }
      else
        if (vv2.contains(v2) && !vList2.contains(v2)) {
          vList2.addElement(v2); vv2.remove(v2);
        }
    }
    //Place the vertices without links in any of the lists
    Collection<V> vertices=graph.getVertices();
    // On ties the vertex goes to the right column.
    for (V v : vertices)
      if (!vList1.contains(v) && !vList2.contains(v))
        if (vList1.size()<vList2.size())
          vList1.addElement(v);
        else
          vList2.addElement(v);
  }

  public void initialize() {
    if (vList1==null || vList2==null)
      arrangeVertices();
    // Nothing is placed when a column is empty, e.g. when the graph has no edges.
    if (vList1==null || vList2==null || vList1.isEmpty() || vList2.isEmpty())
      return;
    double h = getSize().getHeight()*0.9;
    double w = getSize().getWidth()*0.8;
    
    // The step divides the height by the longer column minus one: with 5 and 3 vertices and h=450,
    // steps are 112.5 and the longer column runs from 4.5 to 454.5.
    int nVrt=Math.max(vList1.size(),vList2.size())-1;
    if (nVrt<1) nVrt=1;
    // Columns sit at 20% and 80% of w, so a 1000-wide view puts them at x=160 and x=640.
    double stepY=h/nVrt, x1=w*0.2, x2=w*0.8, y=h*0.01;
    
    for (int i=0; i<vList1.size(); i++) {
      Point2D coord=super.apply(vList1.elementAt(i));
      coord.setLocation(x1,y);
      y+=stepY;
    }
    y=h*0.01;
    for (int i=0; i<vList2.size(); i++) {
      Point2D coord=super.apply(vList2.elementAt(i));
      coord.setLocation(x2,y);
      y+=stepY;
    }
    
  }
  
  public void reset(){
    initialize();
  }
}
