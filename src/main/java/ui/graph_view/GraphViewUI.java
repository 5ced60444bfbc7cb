/*
 * Builds a window for a state-machine table. createUI aggregates the table onto its topology and
 * makes a directed JUNG graph of the topology's nodes and links. It lays the graph out at the
 * nodes' own coordinates if all nodes have them, otherwise by Sammon's mapping, and puts a
 * GraphViewPanel under a row of controls in a JFrame. Control events then change the panel's
 * layout or what it shows, and property changes of the table and the supervisor bring new
 * aggregates and class colours. smTable, topology, graph and gPanel are set only by createUI, and
 * closing the frame calls destroy, which unregisters the listeners.
 */
package ui.graph_view;

import edu.uci.ics.jung.algorithms.layout.CircleLayout;
import edu.uci.ics.jung.algorithms.layout.FRLayout;
import edu.uci.ics.jung.algorithms.layout.KKLayout;
import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.algorithms.layout.SpringLayout;
import edu.uci.ics.jung.algorithms.layout.StaticLayout;
import edu.uci.ics.jung.graph.AbstractGraph;
import edu.uci.ics.jung.graph.DirectedOrderedSparseMultigraph;
import edu.uci.ics.jung.graph.util.EdgeType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import spade.analysis.classification.Classifier;
import spade.analysis.classification.ObjectColorer;
import spade.analysis.system.ESDACore;
import spade.lib.util.LinkObject;
import spade.lib.util.StateMachine;
import spade.lib.util.StateMachineAggregates;
import spade.lib.util.Topology;
import spade.lib.util.WeightedObject;
import spade.vis.action.Highlighter;
import spade.vis.database.StateMachinesContainer;

/**
* Builds the graph of a state-machine table (nodes and links of its topology),
* lets the user choose the graph layout and what is shown, and puts the
* GraphViewPanel into a window.
*/
public class GraphViewUI implements ActionListener, PropertyChangeListener, StateMachineSelectionListener {
  /**
  * The available layouts; the indices are used by makeLayout
  */
  public static final String layoutNames[]={"Sammon's mapping","Spiral","Linear","Two-sided",
    "Node coordinates","Spring (JUNG)","Circle (JUNG)","Fruchterman-Reingold (JUNG)","Kamada-Kawai (JUNG)"};

  /**
   * May be null; then no highlighter or classifier is looked up, and the frame is made visible
   * directly.
   */
  protected ESDACore core=null;
  protected StateMachinesContainer smTable=null;
  protected Topology topology=null;
  /**
   * Built once in createUI and reused for every layout change.
   */
  protected AbstractGraph<WeightedObject,LinkObject> graph=null;
  /**
   * destroy sets this to null, and later events check it and do nothing.
   */
  protected GraphViewPanel gPanel=null;
  protected JFrame frame=null;
  /**
   * Indexes of chLayout match layoutNames; the two aggregate boxes index ShowInfo.aggrTypes.
   */
  protected JComboBox<String> chLayout=null, chNodeAggr=null, chLinkAggr=null;
  protected JCheckBox cbNetFlows=null, cbVarySize=null, cbClasses=null;
  /**
   * Enabled only while a reference state machine is set.
   */
  protected JButton bNoReference=null;

  /**
  * Makes a directed graph of the nodes and links of the topology. The vertices are
  * added in the order of the topology nodes, which the layouts rely on.
  */
  public static AbstractGraph<WeightedObject,LinkObject> makeGraph(Topology topology) {
    // A multigraph keeps parallel links between the same pair of nodes as separate edges.
    DirectedOrderedSparseMultigraph<WeightedObject,LinkObject> g=new DirectedOrderedSparseMultigraph<>();
    for (WeightedObject node:topology.nodes)
      g.addVertex(node);
    for (LinkObject link:topology.links) {
      // Links whose start or end id is not a topology node are left out of the graph.
      int i1=topology.getNodeIndex(link.startId), i2=topology.getNodeIndex(link.endId);
      if (i1>=0 && i2>=0)
        g.addEdge(link,topology.nodes.elementAt(i1),topology.nodes.elementAt(i2),EdgeType.DIRECTED);
    }
    return g;
  }

  /**
  * Creates the layout with the given index in layoutNames for the graph and
  * arranges the nodes in an area of the given size
  */
  public static Layout<WeightedObject,LinkObject> makeLayout(int idx, AbstractGraph<WeightedObject,LinkObject> g,
                                                            Topology topology, Dimension size) {
    Layout<WeightedObject,LinkObject> layout=null;
    switch (idx) {
      case 0:
        SammonsLayout<WeightedObject,LinkObject> sl=new SammonsLayout<>(g);
        sl.setTopology(topology);
        layout=sl;
        break;
      case 1: layout=new SpiralLayout<>(g); break;
      case 2: layout=new LinearLayout<>(g); break;
      case 3: layout=new TwoSidedLayout<>(g); break;
      case 4:
        // The provider gets the layout size and the nodes' coordinate ranges before StaticLayout
        // takes positions from it.
        NodeCoordinatesProvider ncp=new NodeCoordinatesProvider();
        ncp.setLayoutSize(size);
        ncp.determineCoordinateRanges(topology.nodes);
        layout=new StaticLayout<>(g,ncp);
        break;
      case 5:
        // Spring edge lengths come from link frequencies and weights, and weights are used only
        // when the largest one exceeds 0.
        FrequencyToLengthTransformer flt=new FrequencyToLengthTransformer();
        flt.findMaxWeight(topology);
        flt.findMaxFrequency(topology);
        flt.useWeights=flt.maxWeight>0;
        layout=new SpringLayout<>(g,flt);
        break;
      case 6: layout=new CircleLayout<>(g); break;
      case 7: layout=new FRLayout<>(g); break;
      // Any index from 8 up, and any negative index, gives Kamada-Kawai.
      default: layout=new KKLayout<>(g);
    }
    // The size is set before initialize, so the initial positions are computed for that area.
    layout.setSize(size);
    layout.initialize();
    return layout;
  }

  /**
  * Tells whether the topology nodes have coordinates, so that they can be placed
  * at their own positions
  */
  public static boolean hasNodeCoordinates(Topology topology) {
    // Every node needs at least two coordinates. With three nodes of which one has none, the
    // result is false and createUI falls back to Sammon's mapping.
    for (WeightedObject node:topology.nodes)
      if (node.coords==null || node.coords.length<2)
        return false;
    // An empty topology counts as having no coordinates.
    return !topology.nodes.isEmpty();
  }

  /**
  * Builds the graph view of the state machines of the table and shows it in a window
  * @return the panel with the graphs or null if it cannot be made
  */
  public GraphViewPanel createUI(StateMachinesContainer smTable, ESDACore core) {
    // Without a topology nothing is built and no window appears.
    if (smTable==null || !smTable.hasTopology()) return null;
    this.smTable=smTable;
    this.core=core;
    topology=smTable.getTopology();
    // Both aggregations must run before getLastAggregates reads their result.
    smTable.aggregateToTopology();
    smTable.aggregateActive(false);
    StateMachineAggregates aggr=smTable.getLastAggregates();
    // The fields set above stay set when this returns null.
    if (aggr==null || aggr.aggrActive==null) return null;
    graph=makeGraph(topology);
    // In layoutNames, index 4 is Node coordinates and index 0 is Sammon's mapping.
    int layoutIdx=(hasNodeCoordinates(topology))?4:0;
    Layout<WeightedObject,LinkObject> layout=makeLayout(layoutIdx,graph,topology,new Dimension(680,680));
    gPanel=new GraphViewPanel(topology,graph,layout,aggr);
    gPanel.setCore(core);
    gPanel.setStateMachinesTable(smTable);
    gPanel.addStateMachineSelectionListener(this);
    // When the core supplies a highlighter for the table's entity set, the panel follows its
    // highlighting.
    Highlighter hl=(core==null)?null:core.getHighlighterForSet(smTable.getEntitySetIdentifier());
    if (hl!=null)
      hl.addHighlightListener(gPanel);
    // destroy undoes both of these registrations.
    smTable.addPropertyChangeListener(this);
    if (core!=null && core.getSupervisor()!=null)
      core.getSupervisor().addPropertyChangeListener(this);

    JPanel controls=new JPanel(new FlowLayout(FlowLayout.LEFT,5,2));
    controls.add(new JLabel("Layout:"));
    chLayout=new JComboBox<>(layoutNames);
    // The index is selected before the listener is added, so the initial selection does not
    // trigger actionPerformed.
    chLayout.setSelectedIndex(layoutIdx);
    chLayout.addActionListener(this);
    controls.add(chLayout);
    controls.add(new JLabel("Nodes:"));
    chNodeAggr=new JComboBox<>(ShowInfo.aggrTypes);
    // Starts at the aggregate the panel already shows, and is set before the listener for the same
    // reason.
    chNodeAggr.setSelectedIndex(gPanel.getShownAggregate(ShowInfo.NODE));
    chNodeAggr.addActionListener(this);
    controls.add(chNodeAggr);
    controls.add(new JLabel("Links:"));
    chLinkAggr=new JComboBox<>(ShowInfo.aggrTypes);
    chLinkAggr.setSelectedIndex(gPanel.getShownAggregate(ShowInfo.LINK));
    chLinkAggr.addActionListener(this);
    controls.add(chLinkAggr);
    cbVarySize=new JCheckBox("vary node size",true);
    cbVarySize.addActionListener(this);
    controls.add(cbVarySize);
    cbNetFlows=new JCheckBox("net flows",false);
    cbNetFlows.addActionListener(this);
    controls.add(cbNetFlows);
    cbClasses=new JCheckBox("classes",false);
    // Enabled only while the supervisor's colorer classifies this table's entity set.
    cbClasses.setEnabled(getClassifier()!=null);
    cbClasses.addActionListener(this);
    controls.add(cbClasses);
    bNoReference=new JButton("No reference");
    bNoReference.setToolTipText("Right-click a graph to compare the others with it");
    bNoReference.setEnabled(false);
    bNoReference.addActionListener(this);
    controls.add(bNoReference);
    JButton b=new JButton("Reset zoom");
    // The reset button is not kept in a field, so actionPerformed recognises it by this command.
    b.setActionCommand("reset");
    b.addActionListener(this);
    controls.add(b);

    JPanel mainP=new JPanel(new BorderLayout());
    mainP.add(controls,BorderLayout.NORTH);
    mainP.add(gPanel,BorderLayout.CENTER);
    frame=new JFrame("State machines: "+smTable.getName());
    frame.getContentPane().add(mainP);
    // DISPOSE_ON_CLOSE makes windowClosed fire, and that runs destroy; the same happens when
    // propertyChange disposes the frame.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        destroy();
      }
    });
    frame.pack();
    // The display producer registers and shows the window when it is available; otherwise the
    // frame is just made visible.
    if (core!=null && core.getDisplayProducer()!=null)
      core.getDisplayProducer().addAndShowWindow(frame);
    else
      frame.setVisible(true);
    return gPanel;
  }

  public JFrame getFrame() {
    return frame;
  }

  /**
  * The classifier of the table objects currently used for colouring, if any
  */
  protected Classifier getClassifier() {
    if (core==null || core.getSupervisor()==null) return null;
    // The colorer is used only if it is a Classifier for the same entity set as the table, and a
    // table with a null set id never matches.
    ObjectColorer colorer=core.getSupervisor().getObjectColorer();
    if (colorer instanceof Classifier &&
        smTable.getEntitySetIdentifier()!=null &&
        smTable.getEntitySetIdentifier().equals(colorer.getEntitySetIdentifier()))
      return (Classifier)colorer;
    return null;
  }

  protected void showClasses() {
    // An unchecked box is handled like a missing classifier.
    Classifier cl=(cbClasses.isSelected())?getClassifier():null;
    if (cl==null) {
      // Classes are cleared only if the panel shows some, with the current time passed as the time
      // stamp.
      if (gPanel.hasClasses())
        gPanel.showClasses(null,System.currentTimeMillis());
      return;
    }
    gPanel.showClasses(smTable.aggregateByClasses(cl),smTable.getLastAggregationTime());
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object src=e.getSource();
    if (src==chLayout) {
      // The panel's current layout size is kept unless either side is under 100, as before the
      // panel is laid out; a 60 by 400 area becomes 680 by 680.
      Dimension size=gPanel.getGraphLayoutSize();
      if (size.width<100 || size.height<100)
        size=new Dimension(680,680);
      gPanel.setGraphLayout(makeLayout(chLayout.getSelectedIndex(),graph,topology,size));
      gPanel.repaint();
    }
    else if (src==chNodeAggr)
      gPanel.setShownAggregate(ShowInfo.NODE,chNodeAggr.getSelectedIndex());
    else if (src==chLinkAggr)
      gPanel.setShownAggregate(ShowInfo.LINK,chLinkAggr.getSelectedIndex());
    else if (src==cbVarySize)
      gPanel.setVaryNodeSize(cbVarySize.isSelected());
    else if (src==cbNetFlows)
      gPanel.setShowNetFlows(cbNetFlows.isSelected());
    else if (src==cbClasses)
      showClasses();
    else if (src==bNoReference) {
      // Passing nulls clears the reference state machine.
      gPanel.showDifferences(null,null);
      bNoReference.setEnabled(false);
    }
    else if ("reset".equals(e.getActionCommand())) {
      gPanel.resetLayoutAppearance();
      gPanel.repaint();
    }
  }

  /**
  * A state machine chosen by a right click on its graph becomes the reference
  * for the other graphs
  */
  @Override
  public void stateMachineSelected(StateMachine sm, Component comp) {
    // A null selection is ignored, so any existing reference stays.
    if (sm==null) return;
    gPanel.showDifferences(sm,comp);
    bNoReference.setEnabled(true);
  }

  /**
  * Reacts to new aggregates of the table (after filtering) and to changes of
  * object classes (colours)
  */
  @Override
  public void propertyChange(PropertyChangeEvent e) {
    // After destroy the panel is gone, so events are ignored.
    if (gPanel==null) return;
    // Events from the table itself; destroyed disposes the frame, which in turn runs destroy
    // through windowClosed.
    if (e.getSource()==smTable) {
      // New aggregates arrive after filtering, and shown classes are re-aggregated so they match
      // the filtered data.
      if (e.getPropertyName().equals("aggregation")) {
        gPanel.setStateMachineData(smTable.getLastAggregates());
        if (gPanel.hasClasses())
          showClasses();
      }
      else if (e.getPropertyName().equals("destroyed") && frame!=null)
        frame.dispose();
    }
    else if (e.getPropertyName().equals("object_colors")) {
      // The classes box follows whether a classifier for this table exists after the colour
      // change.
      boolean has=getClassifier()!=null;
      cbClasses.setEnabled(has);
      // Unchecked when the classifier disappears, so the showClasses call below then clears the
      // panel's classes.
      if (!has && cbClasses.isSelected())
        cbClasses.setSelected(false);
      if (cbClasses.isSelected() || gPanel.hasClasses())
        showClasses();
    }
  }

  public void destroy() {
    // A second call returns here, because gPanel is already null.
    if (gPanel==null) return;
    smTable.removePropertyChangeListener(this);
    if (core!=null && core.getSupervisor()!=null)
      core.getSupervisor().removePropertyChangeListener(this);
    gPanel.destroy();
    gPanel=null;
  }
}
