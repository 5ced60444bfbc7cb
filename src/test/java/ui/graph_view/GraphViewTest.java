package ui.graph_view;

import static org.junit.jupiter.api.Assertions.*;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.AbstractGraph;
import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import spade.analysis.system.ESDACore;
import spade.lib.util.LinkObject;
import spade.lib.util.StateMachine;
import spade.lib.util.Topology;
import spade.lib.util.WeightedObject;
import spade.vis.action.Highlighter;
import spade.vis.database.StateMachinesContainer;

public class GraphViewTest {
  static Topology ring() {
    Topology t=new Topology();
    for (String id:new String[]{"A","B","C","D"}) t.addNode(id);
    t.addLink("A","B",10); t.addLink("B","C",5); t.addLink("C","D",1); t.addLink("D","A",1);
    return t;
  }

  static double dist(Layout<WeightedObject,LinkObject> l, Topology t, int i, int j) {
    return l.apply(t.nodes.elementAt(i)).distance(l.apply(t.nodes.elementAt(j)));
  }

  @Test
  void layoutsArrangeNodes() {
    Topology t=ring();
    AbstractGraph<WeightedObject,LinkObject> g=GraphViewUI.makeGraph(t);
    assertEquals(4,g.getVertexCount());
    assertEquals(4,g.getEdgeCount());
    Dimension size=new Dimension(1000,500);
    // spiral: the first node in the centre, the second to the right of it
    Layout<WeightedObject,LinkObject> l=GraphViewUI.makeLayout(1,g,t,size);
    assertEquals(new Point2D.Double(500,250),l.apply(t.nodes.elementAt(0)));
    assertEquals(250,l.apply(t.nodes.elementAt(1)).getY(),0.5);
    assertTrue(l.apply(t.nodes.elementAt(1)).getX()>500);
    // linear (diagonal): equal steps
    l=GraphViewUI.makeLayout(2,g,t,size);
    assertEquals(dist(l,t,0,1),dist(l,t,1,2),1e-6);
    assertEquals(90,l.apply(t.nodes.elementAt(0)).getX(),1e-6);
    // two-sided: two columns at 20% and 80% of 80% of the width
    l=GraphViewUI.makeLayout(3,g,t,size);
    for (WeightedObject n:t.nodes) {
      double x=l.apply(n).getX();
      assertTrue(Math.abs(x-160)<1e-6 || Math.abs(x-640)<1e-6);
    }
    assertNotEquals(l.apply(t.nodes.elementAt(0)).getX(),l.apply(t.nodes.elementAt(1)).getX());
    // Sammon: the strongest link (A-B) is shorter than the weak ones
    l=GraphViewUI.makeLayout(0,g,t,size);
    assertTrue(dist(l,t,0,1)<dist(l,t,2,3));
    // node coordinates: the node with the largest y is on top
    for (int i=0; i<4; i++) t.nodes.elementAt(i).coords=new double[]{i,i%2};
    l=GraphViewUI.makeLayout(4,g,t,new Dimension(500,500));
    assertEquals(new Point2D.Double(50,450),l.apply(t.nodes.elementAt(0)));
    assertEquals(400/3.0+50,l.apply(t.nodes.elementAt(1)).getX(),1e-6);
    assertEquals(50,l.apply(t.nodes.elementAt(1)).getY(),1e-6);
  }

  @Test
  void linkLengthsFollowWeightsAndCounts() {
    Topology t=ring();
    FrequencyToLengthTransformer f=new FrequencyToLengthTransformer();
    f.findMaxWeight(t);
    assertEquals(10,(int)f.apply(t.links.elementAt(0)));
    assertEquals(510,(int)f.apply(t.links.elementAt(1)));
    t.links.elementAt(1).count=3;
    f.useWeights=false;
    f.findMaxFrequency(t);
    assertEquals(10,(int)f.apply(t.links.elementAt(1)));
    assertEquals(12,(int)f.apply(t.links.elementAt(0)));
  }

  static StateMachinesContainer makeTable() {
    Topology t=ring();
    StateMachinesContainer sm=new StateMachinesContainer();
    sm.setName("test machines");
    sm.setEntitySetIdentifier("sm");
    assertTrue(sm.setup(t,false,false,false,false,3));
    String paths[][]={{"A","B","C"},{"A","B","A"},{"C","D","A"}};
    for (String p[]:paths) {
      StateMachine m=new StateMachine();
      for (int i=0; i<p.length; i++) {
        m.addNodeOccurrence(p[i]);
        if (i>0) m.addLinkOccurrence(LinkObject.makeLinkId(p[i-1],p[i]));
      }
      sm.addStateMachine(m);
    }
    return sm;
  }

  static int countNonBackground(BufferedImage img) {
    int bg=img.getRGB(1,img.getHeight()/2), n=0;
    for (int x=0; x<img.getWidth(); x++)
      for (int y=0; y<img.getHeight(); y++)
        if (img.getRGB(x,y)!=bg) n++;
    return n;
  }

  static VisualizationViewer findViewer(Container c) {
    for (Component comp:c.getComponents()) {
      if (comp instanceof VisualizationViewer) return (VisualizationViewer)comp;
      if (comp instanceof Container) {
        VisualizationViewer v=findViewer((Container)comp);
        if (v!=null) return v;
      }
    }
    return null;
  }

  @Test
  void viewShowsGraphAndReactsToSelection() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
    StateMachinesContainer table=makeTable();
    Highlighter hl=new Highlighter();
    hl.setEntitySetIdentifier("sm");
    ESDACore core=(ESDACore)Proxy.newProxyInstance(getClass().getClassLoader(),new Class[]{ESDACore.class},
        (proxy,m,args)->m.getName().equals("getHighlighterForSet")?hl:null);
    GraphViewUI ui=new GraphViewUI();
    GraphViewPanel[] panel=new GraphViewPanel[1];
    SwingUtilities.invokeAndWait(()->panel[0]=ui.createUI(table,core));
    assertNotNull(panel[0]);
    try {
      Thread.sleep(500);
      VisualizationViewer vv=findViewer(panel[0]);
      assertNotNull(vv);
      BufferedImage img=new BufferedImage(vv.getWidth(),vv.getHeight(),BufferedImage.TYPE_INT_RGB);
      SwingUtilities.invokeAndWait(()->vv.paint(img.getGraphics()));
      assertTrue(countNonBackground(img)>500,"nodes and edges are drawn");
      // the aggregated counts reach the nodes: A occurs 4 times in the three machines
      StateMachine aggr=panel[0].getShownStateMachine(0);
      assertEquals(4,aggr.nodeData.elementAt(0).count);
      // a node is picked at its own position, and a click elsewhere finds none
      Layout layout=vv.getGraphLayout();
      WeightedObject a=table.getTopology().nodes.elementAt(0);
      Point2D p=vv.getRenderContext().getMultiLayerTransformer().transform((Point2D)layout.apply(a));
      assertSame(a,vv.getPickSupport().getVertex(layout,p.getX(),p.getY()));
      assertNull(vv.getPickSupport().getVertex(layout,-500,-500));
      // selecting objects makes the selection and remainder graphs
      Vector<String> sel=new Vector<>();
      sel.add(table.getDataItemId(0));
      SwingUtilities.invokeAndWait(()->hl.makeObjectsSelected(this,sel));
      // node A occurs once in the selected machine and three times in the others
      assertEquals(1,panel[0].getShownStateMachine(-100).nodeData.elementAt(0).count);
      assertEquals(3,panel[0].getShownStateMachine(-101).nodeData.elementAt(0).count);
    } finally {
      SwingUtilities.invokeAndWait(()->ui.getFrame().dispose());
    }
  }
}
