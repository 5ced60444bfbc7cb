/*
 * Tests the graph view of state machines built on the JUNG library: turning a topology into a
 * graph, the five layouts, the transformers that turn link weights and counts into lengths, stroke
 * widths and node sizes, and the full tool window. All tests share a four-node ring A-B-C-D-A
 * whose links weigh 10, 5, 1 and 1. The window test builds a state machine table from three paths
 * and lets the tool open on it while a background thread presses OK in its dialog. It then checks
 * painting, picking, tooltips, link filtering, selection subgraphs and class display.
 */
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
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import spade.lib.util.LinkObject;
import spade.lib.util.StateMachine;
import spade.lib.util.Topology;
import spade.lib.util.WeightedObject;
import spade.vis.action.Highlighter;
import spade.vis.database.StateMachinesContainer;

public class GraphViewTest {
  /**
   * Links A-B, B-C, C-D, D-A sit in that order in t.links and nodes A to D in t.nodes, so the
   * tests address them by index.
   */
  static Topology ring() {
    Topology t=new Topology();
    for (String id:new String[]{"A","B","C","D"}) t.addNode(id);
    t.addLink("A","B",10); t.addLink("B","C",5); t.addLink("C","D",1); t.addLink("D","A",1);
    return t;
  }

  /**
   * Euclidean distance between the layout positions of nodes i and j.
   */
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
    // 80% of the 1000 width is 800, giving x = 160 and x = 640; A and B must also land in
    // different columns.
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
    // On 500 x 500 with a margin of 50 the usable span is 400: x = i maps to 50 + 400 i / 3 and y
    // is flipped, so y = 0 goes to 450 and y = 1 to 50; A lands at (50,450), B at (50 + 400/3,
    // 50).
    l=GraphViewUI.makeLayout(4,g,t,new Dimension(500,500));
    assertEquals(new Point2D.Double(50,450),l.apply(t.nodes.elementAt(0)));
    assertEquals(400/3.0+50,l.apply(t.nodes.elementAt(1)).getX(),1e-6);
    assertEquals(50,l.apply(t.nodes.elementAt(1)).getY(),1e-6);
    // nodes on one vertical line are placed at the margin, not at NaN
    for (int i=0; i<4; i++) t.nodes.elementAt(i).coords=new double[]{0,i};
    l=GraphViewUI.makeLayout(4,g,t,new Dimension(500,500));
    assertEquals(new Point2D.Double(50,50),l.apply(t.nodes.elementAt(3)));
  }

  @Test
  void linkLengthsFollowWeightsAndCounts() {
    Topology t=ring();
    FrequencyToLengthTransformer f=new FrequencyToLengthTransformer();
    // apply scales by the largest weight found here, so this must run first.
    f.findMaxWeight(t);
    // Length falls as weight rises here: weight 10 gives 10 and weight 5 gives 510.
    assertEquals(10,(int)f.apply(t.links.elementAt(0)));
    assertEquals(510,(int)f.apply(t.links.elementAt(1)));
    // With useWeights off, findMaxFrequency rescans the counts; B-C, set to count 3, then gets
    // length 10 and A-B gets 12.
    t.links.elementAt(1).count=3;
    f.useWeights=false;
    f.findMaxFrequency(t);
    assertEquals(10,(int)f.apply(t.links.elementAt(1)));
    assertEquals(12,(int)f.apply(t.links.elementAt(0)));
  }

  @Test
  void strokesAndShapesFollowTheValues() {
    Topology t=ring();
    // Adds the reverse link B-A as the fifth link, index 4, so A-B and B-A form an opposite pair
    // for net flows.
    t.addLink("B","A");
    StateMachine sm=new StateMachine();
    // Counts follow t.links order (A-B 10, B-C 5, C-D 1, D-A 1, B-A 4) and node order A to D.
    int linkCounts[]={10,5,1,1,4}, nodeCounts[]={8,4,2,1};
    sm.linkData=new Vector<>();
    for (int i=0; i<linkCounts.length; i++) {
      LinkObject l=new LinkObject();
      l.id=t.links.elementAt(i).id;
      l.count=linkCounts[i];
      sm.linkData.add(l);
    }
    sm.nodeData=new Vector<>();
    for (int i=0; i<nodeCounts.length; i++) {
      WeightedObject n=new WeightedObject();
      n.id=t.nodes.elementAt(i).id;
      n.count=nodeCounts[i];
      sm.nodeData.add(n);
    }
    MyEdgeStrokeTransformer st=new MyEdgeStrokeTransformer();
    // Widths scale with the largest count 10: A-B gets 7 and B-C, with half the count, 3.5.
    st.findMaxFrequency(t,sm,null);
    assertEquals(7,((java.awt.BasicStroke)st.apply(t.links.elementAt(0))).getLineWidth(),1e-6);
    assertEquals(3.5,((java.awt.BasicStroke)st.apply(t.links.elementAt(1))).getLineWidth(),1e-6);
    // net flows: A->B shows 10-4
    st.getShowInfo().showNetFlow=true;
    // findMaxFrequency runs again after the option changes; A-B with net 10 - 4 = 6 still gets
    // width 7.
    st.findMaxFrequency(t,sm,null);
    assertEquals(7,((java.awt.BasicStroke)st.apply(t.links.elementAt(0))).getLineWidth(),1e-6);
    assertNull(st.apply(t.links.elementAt(4)),"the weaker direction has no net flow");
    // links below the filter minimum are not drawn
    st.getShowInfo().setFilterRange(2,Double.NaN);
    assertNull(st.apply(t.links.elementAt(2)));
    MyVertexShapeTransformer vt=new MyVertexShapeTransformer();
    // Node sizes scale with the largest node count 8: A with 8 gets width 20 and C with 2 gets 5.
    vt.findMaxFrequency(t,sm,null);
    assertEquals(20,vt.apply(t.nodes.elementAt(0)).getBounds2D().getWidth(),1e-6);
    assertEquals(5,vt.apply(t.nodes.elementAt(2)).getBounds2D().getWidth(),1e-6);
  }

  static StateMachinesContainer makeTable() {
    Topology t=ring();
    StateMachinesContainer sm=new StateMachinesContainer();
    sm.setName("test machines");
    sm.setEntitySetIdentifier("sm");
    assertTrue(sm.setup(t,false,false,false,false,3));
    // Each path adds one state machine with its node occurrences and the links between neighbours;
    // A occurs once, twice and once, 4 times in all.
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
    // The background colour is sampled at x = 1, mid height, and every differing pixel counts as
    // drawn.
    int bg=img.getRGB(1,img.getHeight()/2), n=0;
    for (int x=0; x<img.getWidth(); x++)
      for (int y=0; y<img.getHeight(); y++)
        if (img.getRGB(x,y)!=bg) n++;
    return n;
  }

  /**
   * Depth-first search of the component tree; returns the first instance of cl, or null.
   */
  static <T> T find(Container c, Class<T> cl) {
    for (Component comp:c.getComponents()) {
      if (cl.isInstance(comp)) return cl.cast(comp);
      if (comp instanceof Container) {
        T t=find((Container)comp,cl);
        if (t!=null) return t;
      }
    }
    return null;
  }

  @Test
  void toolShowsGraphAndReactsToSelection() throws Exception {
    // The tool opens real windows, so the test is skipped without a display.
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
    StateMachinesContainer table=makeTable();
    core.Core core=new core.Core();
    core.makeOptionalComponents();
    core.getDataManager().addTable(table);
    table.setEntitySetIdentifier("sm");
    Highlighter hl=core.getHighlighterForSet("sm");
    // the tool asks for the table (the only one is proposed): OK is pressed
    Thread presser=new Thread(()->{
      for (int i=0; i<200; i++) {
        for (java.awt.Window w:java.awt.Window.getWindows())
          if (w instanceof spade.lib.basicwin.OKDialog && w.isShowing())
            java.awt.EventQueue.invokeLater(()->((spade.lib.basicwin.OKDialog)w).actionPerformed(
                new java.awt.event.ActionEvent(w,0,"OK")));
        try { Thread.sleep(50); } catch (InterruptedException e) { return; }
      }
    });
    presser.setDaemon(true);
    presser.start();
    new StateMachinesTool().run(core);
    // Stops the presser once run returns, so it does not answer later dialogs.
    presser.interrupt();
    javax.swing.JFrame frame=null;
    for (java.awt.Window w:java.awt.Window.getWindows())
      if (w instanceof javax.swing.JFrame && w.isShowing() && ((javax.swing.JFrame)w).getTitle().equals("State machines: test machines"))
        frame=(javax.swing.JFrame)w;
    assertNotNull(frame);
    // Effectively final copy for the disposing lambda; panel is a one-element array for the same
    // reason.
    javax.swing.JFrame fr=frame;
    GraphViewPanel[] panel={find(frame,GraphViewPanel.class)};
    assertNotNull(panel[0]);
    try {
      // Gives the layout and the first paint time to settle.
      Thread.sleep(500);
      VisualizationViewer vv=find(panel[0],VisualizationViewer.class);
      assertNotNull(vv);
      BufferedImage img=new BufferedImage(vv.getWidth(),vv.getHeight(),BufferedImage.TYPE_INT_RGB);
      // Paints on the event thread into an image the size of the viewer; more than 500 pixels off
      // the background counts as drawn.
      SwingUtilities.invokeAndWait(()->vv.paint(img.getGraphics()));
      assertTrue(countNonBackground(img)>500,"nodes and edges are drawn");
      // the aggregated counts reach the nodes: A occurs 4 times in the three machines
      StateMachine aggr=panel[0].getShownStateMachine(0);
      assertEquals(4,aggr.nodeData.elementAt(0).count);
      // a node is picked at its own position, and a click elsewhere finds none
      Layout layout=vv.getGraphLayout();
      WeightedObject a=table.getTopology().nodes.elementAt(0);
      // Layout positions are in graph space; the multi-layer transform turns them into the screen
      // point the pick support expects.
      Point2D p=vv.getRenderContext().getMultiLayerTransformer().transform((Point2D)layout.apply(a));
      assertSame(a,vv.getPickSupport().getVertex(layout,p.getX(),p.getY()));
      assertNull(vv.getPickSupport().getVertex(layout,-500,-500));
      // an edge is picked on its curve, and the pointed edge is highlighted
      LinkObject ab=table.getTopology().links.elementAt(0);
      Point2D p2=vv.getRenderContext().getMultiLayerTransformer().transform((Point2D)layout.apply(table.getTopology().nodes.elementAt(1)));
      // The edge is drawn as a quadratic curve from A to B with control point c, 0.8 along AB and
      // 0.3 of its length to the side, so its midpoint is 0.25 A + 0.5 c + 0.25 B; e.g. A = (0,0),
      // B = (100,0) give c = (80,30) and the point (65,15).
      double dx=p2.getX()-p.getX(), dy=p2.getY()-p.getY(),
             cx=p.getX()+0.8*dx-0.3*dy, cy=p.getY()+0.8*dy+0.3*dx;
      int mx=(int)Math.round(0.25*p.getX()+0.5*cx+0.25*p2.getX()), my=(int)Math.round(0.25*p.getY()+0.5*cy+0.25*p2.getY());
      assertSame(ab,vv.getPickSupport().getEdge(layout,mx,my));
      // Asking for the tooltip also moves the edge highlight to the edge under the pointer, as the
      // assertions below check.
      String tip=vv.getToolTipText(new java.awt.event.MouseEvent(vv,java.awt.event.MouseEvent.MOUSE_MOVED,0,0,mx,my,0,false));
      assertTrue(tip.contains(ab.id),tip);
      assertFalse(tip.contains("Net flow"),"A->B has no opposite link: "+tip);
      assertEquals(ab.id,panel[0].utilMain.edgeRenderer.highlightedID);
      // "Filter by <link>" opens a dynamic query on the link's frequency column
      SwingUtilities.invokeAndWait(()->panel[0].actionPerformed(
          new java.awt.event.ActionEvent(new javax.swing.JMenuItem(),0,ab.id)));
      spade.analysis.plot.DynamicQueryShell dq=null;
      for (java.awt.Window w:java.awt.Window.getWindows())
        if (w.isShowing() && find((Container)w,spade.analysis.plot.DynamicQueryShell.class)!=null)
          dq=find((Container)w,spade.analysis.plot.DynamicQueryShell.class);
      assertNotNull(dq);
      int col=table.getLinkFrequencyColumnIndex(ab.id);
      // Lower limit 1 with no upper limit on A-B's frequency column: the machine C, D, A never
      // passes A-B and must become inactive.
      dq.getDynamicQuery().setAttrLimits(table.getAttributeId(col),1,Double.NaN);
      // the third machine does not pass A->B
      assertTrue(table.getObjectFilter().isActive(table.getDataItemId(0)));
      assertFalse(table.getObjectFilter().isActive(table.getDataItemId(2)));
      dq.destroy();
      // A pointer at (2,2), away from every edge, must clear the highlight.
      vv.getToolTipText(new java.awt.event.MouseEvent(vv,java.awt.event.MouseEvent.MOUSE_MOVED,0,0,2,2,0,false));
      assertNull(panel[0].utilMain.edgeRenderer.highlightedID);
      // selecting objects makes the selection and remainder graphs
      Vector<String> sel=new Vector<>();
      sel.add(table.getDataItemId(0));
      SwingUtilities.invokeAndWait(()->hl.makeObjectsSelected(this,sel));
      // node A occurs once in the selected machine and three times in the others
      assertEquals(1,panel[0].getShownStateMachine(-100).nodeData.elementAt(0).count);
      assertEquals(3,panel[0].getShownStateMachine(-101).nodeData.elementAt(0).count);
      // classes: an empty class gets no label; the same classes are shown again
      StateMachine c0=new StateMachine(), c1=new StateMachine();
      c0.id="empty"; c0.color=Color.red; c1.id="all"; c1.color=Color.blue; c1.count=3;
      // Both classes share the aggregate's node and link data; showing them twice checks that the
      // same classes can be shown again.
      c0.nodeData=c1.nodeData=aggr.nodeData; c0.linkData=c1.linkData=aggr.linkData;
      Vector<StateMachine> cls=new Vector<>(java.util.List.of(c0,c1));
      for (int i=0; i<2; i++)
        SwingUtilities.invokeAndWait(()->panel[0].showClasses(cls,0));
      // a reordering of two classes is dropped when one class remains
      SwingUtilities.invokeAndWait(()->panel[0].setOrder(new StateMachine[]{c1}));
      cls.remove(c0);
      SwingUtilities.invokeAndWait(()->panel[0].showClasses(cls,0));
      assertEquals(1,panel[0].getNClasses());
    } finally {
      // Disposed on the event thread even when an assertion fails.
      SwingUtilities.invokeAndWait(()->fr.dispose());
    }
  }
}
