package ui.graph_view;

import edu.uci.ics.jung.algorithms.layout.AbstractLayout;
import edu.uci.ics.jung.graph.Graph;

import external.gunther_foidl.SammonsProjection;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Random;

import spade.lib.util.LinkObject;
import spade.lib.util.Topology;

/**
* Arranges the vertices on a 2D "plane" using a nonlinear projection from
* a multidimensional space. This is usually done in order to preserve
* the distances between the nodes. In our case, the distance between nodes
* is derived from the weight/count of relations between them.
*/
@SuppressWarnings("unchecked")
public class SammonsLayout <V,E> extends AbstractLayout<V,E>{
  /**
  * The original nodes with their attributes, links between the nodes
  * and the associated information
  */
  public Topology topology=null;
  /**
  * If there are weights of links, whether these weights can be used
  */
  public boolean useWeights=true;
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
  public SammonsLayout(Graph<V,E> graph){
    super(graph);
  }
  
  public void setTopology(Topology topology){
    this.topology=topology;
  }
  
  public void initialize() {
    Dimension size=getSize();
    if (size==null) return;
    Collection<V> vertices=getGraph().getVertices();
    if (vertices==null) return;
    // Fewer than three links leaves the vertex positions unchanged.
    if (topology==null || topology.links==null || topology.links.size()<3)
      return;
    // Local copy, so falling back to counts does not change the public useWeights setting.
    boolean useLinkWeights=useWeights;
    // Indexed by topology node index. The diagonal is 0 and NaN marks a pair with no known
    // distance yet.
    double distances[][]=new double[topology.nodes.size()][topology.nodes.size()];
    for (int i=0; i<distances.length; i++){
      distances[i][i]=0;
      for (int j=i+1; j<distances[i].length; j++)
        distances[i][j]=distances[j][i]=Double.NaN;
    }
    double maxDistance=100;
    double minDistance=1;
    // First check if the distance can be derived from the weights
    if (useLinkWeights) {
      double maxWeight=0;
      for (int i=0; i<topology.links.size(); i++) {
        LinkObject link=topology.links.elementAt(i);
        if (!Double.isNaN(link.weight))
          if (maxWeight<link.weight)
            maxWeight=link.weight;
      }
      if (maxWeight>0){
        // The weights can be used
        for (int i=0; i<topology.links.size(); i++){
          LinkObject link=topology.links.elementAt(i);
          if (!Double.isNaN(link.weight) && link.weight!=0){
            int oIdx=topology.getNodeIndex(link.startId);
            int dIdx=topology.getNodeIndex(link.endId);
            if (oIdx>=0 && dIdx>=0){
              // A stronger link gives a shorter distance. With maxWeight 10, weight 10 gives 1 and
              // weight 5 gives 1+100*5/10=51. Only the start-to-end entry is set here.
              distances[oIdx][dIdx]=minDistance+maxDistance*(maxWeight-link.weight)/maxWeight;
            }
          }
        }
      }
      else useLinkWeights=false;
    }
    // Counts are used when weights are disabled or no weight is positive.
    if (!useLinkWeights) {
      // check if the distances can be derived from the counts
      int maxCount=0;
      for (int i=0; i<topology.links.size(); i++) {
        LinkObject link=topology.links.elementAt(i);
        if (maxCount<link.count)
          maxCount=link.count;
      }
      if (maxCount==0)
        distances=null;
      else {
        for (int i=0; i<topology.links.size(); i++){
          LinkObject link=topology.links.elementAt(i);
          if (link.count>0){
            int oIdx=topology.getNodeIndex(link.startId);
            int dIdx=topology.getNodeIndex(link.endId);
            if (oIdx>=0 && dIdx>=0){
              // With maxCount 4, count 1 gives 1+100*3/4=76. The division is in double because
              // maxDistance is double.
              distances[oIdx][dIdx]=minDistance+maxDistance*(maxCount-link.count)/maxCount;
            }
          }
        }
      }
    }
    
    x=new double[topology.nodes.size()];
    y=new double[topology.nodes.size()];
    
    boolean ok=false;
    // Make the matrix symmetric. Unlinked pairs get 150, a one-way link is copied to the reverse
    // entry, and a two-way pair keeps the shorter (stronger) distance.
    if (distances!=null) { // suppose that the distances do not exceed maxDist*1.5
      for (int i=0; i<distances.length; i++)
        for (int j=i+1; j<distances[i].length; j++)
          if (Double.isNaN(distances[i][j]))
            if (Double.isNaN(distances[j][i]))
              distances[i][j]=distances[j][i]=maxDistance*1.5;
            else
              distances[i][j]=distances[j][i];
          else
            if (Double.isNaN(distances[j][i]))
              distances[j][i]=distances[i][j];
            else {
              double min=Math.min(distances[i][j],distances[j][i]);
              distances[i][j]=distances[j][i]=min;
            }
        SammonsProjection samPr=new SammonsProjection(distances,null,2,10000,true);
        samPr.CreateMapping();
        // Row i holds the x and y of topology node i.
        double positions[][]=samPr.getProjection();
        if (positions!=null) {
          ok=true;
          for (int i=0; i<positions.length; i++) {
            x[i]=positions[i][0];
            y[i]=positions[i][1];
          }
        }
    }
    
    // Used when there are no distances or the projection returned null. Coordinates fall in 0..99
    // and differ from run to run because of the time seed.
    if (!ok) {
      // assign x,y at random
      Random rnd=new Random(System.currentTimeMillis());
      for (int i=0; i<x.length; i++) {
        x[i]=rnd.nextInt(100);
        y[i]=rnd.nextInt(100);
      }
    }
    
    // Rescale the values of x and y to the size of the visual frame
    double minX=x[0], maxX=x[0], minY=y[0], maxY=y[0];
    // Bounding box of all coordinates, used to map them into the frame.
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
    // The drawing uses 70% of the frame and is centred. A width of 1000 gives w=700 and cx=150.
    int cx=(int)Math.round((size.width-w)/2);
    int cy=(int)Math.round(size.height-h)/2;
    
    int k=0;
    // The k-th vertex in the graph's iteration order receives the coordinates of topology node k.
    for(V v : vertices) {
      Point2D coord = super.apply(v);
      int px=cx+(int)Math.round(scaleX*(x[k]-minX));
      int py=cy+(int)Math.round(scaleY*(y[k]-minY));
      coord.setLocation(px, py);
      ++k;
    }
  }
    
  /**
   * Recomputes distances and positions from scratch.
   */
  public void reset(){
    initialize();
  }
  
}
