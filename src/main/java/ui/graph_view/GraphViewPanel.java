package ui.graph_view;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.AbstractGraph;
import edu.uci.ics.jung.visualization.MultiLayerTransformer;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.control.DefaultModalGraphMouse;
import edu.uci.ics.jung.visualization.control.ModalGraphMouse;
import edu.uci.ics.jung.visualization.layout.ObservableCachingLayout;
import edu.uci.ics.jung.visualization.renderers.Renderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.OverlayLayout;
import javax.swing.border.Border;

import spade.analysis.system.ESDACore;
import spade.lib.basicwin.CManager;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.ComponentReorderer;
import spade.lib.basicwin.OKDialog;
import spade.lib.basicwin.RowLayout;
import spade.lib.basicwin.TextCanvas;
import spade.lib.color.CS;
import spade.lib.util.LinkObject;
import spade.lib.util.StateMachine;
import spade.lib.util.StateMachineAggregates;
import spade.lib.util.StringUtil;
import spade.lib.util.Topology;
import spade.lib.util.WeightedObject;
import spade.vis.action.HighlightListener;
import spade.vis.action.Highlighter;
import spade.vis.database.StateMachinesContainer;

/**
 * Shows one or more state transition graphs.
 */

public class GraphViewPanel extends JPanel
  implements ActionListener, ComponentListener, MouseListener, MouseMotionListener,
             GraphElementDataSupplier, PickFailListener, HighlightListener  {

  /**
   * The application core
   */
  protected ESDACore core=null;
  /**
   * State machine topology to be shown
   */
  protected Topology topology=null;
  /**
   * Aggregated state machine data, i.e., individual frequencies, shares, weights
   * of transitions and movement directions characterizing properties of nodes,
   * possibly for the whole data set and its classes
   */
  protected StateMachineAggregates smData=null;
  /**
   * All original (unaggregated) state machines are accessible via smTable
   */
  protected StateMachinesContainer smTable=null;
  /**
   * State machines currently shown in the graphs, in the same order
   * as the corresponding visualizers, with the overall summary machine
   * data going first
   */
  protected Vector<StateMachine> smShown=null;
  /**
   * The state machine shown in the graph as the reference, from which differences
   * are computed and highlighted by colours
   */
  protected StateMachine referenceSM=null;
  /**
   * A reference to the viewer used for showing referenceSM, or null if no state machine
   * is shown in any of the graphs.
   */
  protected Component referenceView =null;
  /**
   * The reference state machines used when different graphs are compared
   * with different references
   */
  protected Vector<StateMachine> multiRefSMs=null;
  /**
   * One reference state machine for each of the graphs (used when different reference
   * state machines are used for different graphs). The array is parallel to smShown;
   * an element is null if the corresponding graph has no reference.
   */
  protected StateMachine soleRefSM[]=null;
  /**
   * Listeners to be notified about selection of an aggregate state machine
   * (usually with a click on a graph)
   */
  protected Vector<StateMachineSelectionListener> smSelListeners=null;

  /**
   * The structure of the graph showing the overall summary data
   */
  protected AbstractGraph<WeightedObject,LinkObject> graph=null;
  /**
   * The layout of the graph
   */
  protected Layout<WeightedObject,LinkObject > graphLayout=null;
  /**
   * Whether to show as the basis and what relative frequency values
   * to use for node filtering - number of objects, number of transitions,
   * or computed weight
   */
  protected int shownAggregateNodes=ShowInfo.weight;
  /**
   * Whether to show as the basis and what relative frequency values
   * to use for edge filtering - number of objects, number of transitions,
   * or computed weight
   */
  protected int shownAggregateLinks=ShowInfo.weight;
  /**
   * Fields for showing and setting the filter values for graph elements
   */
  protected JTextField tfDataMinNodeFreq=null, tfDataMaxNodeFreq=null,
                       tfShowMinNodeFreq=null, tfShowMaxNodeFreq=null,
                       tfDataMinLinkFreq=null, tfDataMaxLinkFreq=null,
                       tfShowMinLinkFreq=null, tfShowMaxLinkFreq=null;
  /**
   * The panel where the graph is shown
   */
  protected JPanel graphPanel=null;
  /**
   * Shows the description of the filter applied to the data
   */
  protected TextCanvas canvasFilterDescr=null;
  /**
   * The visualizer for the overall summary graph
   */
  protected VisualizationViewer<WeightedObject,LinkObject> gViewMain =null;
  /**
   * Utilities for the visualizer gViewMain
   */
  protected GraphViewUtilities utilMain=null;
  /**
   * The visualizers for the summary graphs corresponding to the classes
   */
  protected VisualizationViewer<WeightedObject,LinkObject > gViewClasses[]=null;
  /**
   * Utilities for the visualizers gViewClasses
   */
  protected GraphViewUtilities utilClasses[]=null;
  /**
   * The aggregate state machine representing a chosen subset of trajectories
   */
  protected StateMachine smSelected=null;
  /**
   * The aggregate state machine representing the remainder (all other trajectories,
   * which have not been selected)
   */
  protected StateMachine smRemainder=null;

  /**
   * The visualizers for the aggregate state machines representing the selected
   * subset of trajectories and its remainder
   */
  protected VisualizationViewer<WeightedObject,LinkObject > gViewSelection[]=null;
  /**
   * Utilities for the visualizers gViewSelection
   */
  protected GraphViewUtilities utilSelection[]=null;
  /**
   * Labels of the visualization windows gViewSelection
   */
  protected JLabel selLabels[]=null;
  /**
   * The super_panel to which the visualizers from gViewSelection belong
   */
  protected JPanel selPanel=null;
  /**
   * The window to which the visualization panel with Selection is added
   */
  protected JFrame selectionShowFrame =null;
  /**
   * If not null, the identifier of a link highlighted in gViewMain
   */
  protected String highlightedEdgeID=null;
  /**
   * If not null, the identifier of a node highlighted in gViewMain
   */
  protected String highlightedVertexID=null;
  /**
   * The views have not been drawn yet (first appearance?)
   */
  protected boolean neverDrawn=true;
  /**
   * Flags indicating which graphs are to be shown
   */
  protected boolean graphVisible[]=null;
  /**
   * the preferred number of columns in the visualization panel,
   * 0 means undefined, i.e. should be computed automatically
   */
  protected int prefNColumns=0;
  /**
   * if not null, the graph views should appear in the given order;
   * the elements of order are graph indices in the original order;
   * index 0 corresponds to the overall summary,
   * indices of graphs counted from 1 (1st class, 2nd class, etc.)
   */
  protected int order[]=null;

  /**
   * Builds the main viewer, the filter fields and the description area. The overall summary is
   * always element 0 of smShown; class graphs follow from index 1.
   */
  public GraphViewPanel(Topology topology, AbstractGraph graph, Layout graphLayout,
                        StateMachineAggregates smData) {
    // If any input is missing, the constructor returns with an empty panel and null fields.
    if (topology==null || graph==null || graphLayout==null || smData==null ||
      smData.aggrActive==null)
      return;
    this.topology=topology;
    this.graph=graph;
    this.graphLayout=graphLayout;
    // Provisional size. The first resize to at least 200x200 installs a LayoutWrapper sized to the
    // panel.
    graphLayout.setSize(new Dimension(680,680)); // the layout dimensions are reset later
    // The panel keeps a copy, but the machine shown is the argument's aggrActive.
    this.smData=smData.getCopy();
    StateMachine smToShow=smData.aggrActive;
    smShown=new Vector<StateMachine>(20,10);
    smShown.addElement(smToShow);

    gViewMain =new VisualizationViewer<WeightedObject, LinkObject>(graphLayout);
    gViewMain .setPreferredSize(new Dimension(700,700));
    gViewMain.setOpaque(false);
    utilMain =new GraphViewUtilities();
    utilMain.initialize(topology,smToShow,gViewMain ,graphLayout);
    // Picking uses the same edge shapes the renderer draws; misses go to nodeNotFound and
    // linkNotFound.
    MyShapePickSupport<WeightedObject,LinkObject> pickSupport=
        new MyShapePickSupport<WeightedObject,LinkObject>(gViewMain);
    pickSupport.setEdgeShapeCreator(utilMain.edgeRenderer.getEdgeShapeCreator());
    pickSupport.setPickFailListener(this);
    gViewMain.setPickSupport(pickSupport);
    // The aggregate fields are taken from the ShowInfo prepared by GraphViewUtilities, so they
    // agree with the renderers.
    ShowInfo nodeShowInfo=utilMain.vertexFillTransformer.getShowInfo();
    shownAggregateNodes=nodeShowInfo.shownAggregate;
    ShowInfo linkShowInfo=utilMain.edgeStrokeTransformer.getShowInfo();
    shownAggregateLinks=linkShowInfo.shownAggregate;

    //JUNG2: Set the initial transformation mode
    DefaultModalGraphMouse gm = new DefaultModalGraphMouse<String,String>();
    // In TRANSFORMING mode dragging pans and the wheel zooms instead of picking.
    gm.setMode(ModalGraphMouse.Mode.TRANSFORMING);
    gViewMain.setGraphMouse(gm);
    graphPanel=new JPanel(new BorderLayout());
    graphPanel.add(gViewMain,BorderLayout.CENTER);
    setLayout(new BorderLayout());
    add(graphPanel,BorderLayout.CENTER);
    JPanel pp;
    JLabel l=null;
    pp=new JPanel(new RowLayout(5,1));
    pp.add(l=new JLabel ("Node value: from "));
    // Labels also send clicks here, so a double click on them opens the graph chooser;
    // mousePressed ignores them.
    l.addMouseListener(this);

    // Data fields are read-only. The show fields start equal to them, i.e. with no filtering, and
    // apply on Enter through actionPerformed.
    tfDataMinNodeFreq =new JTextField(
        StringUtil.doubleToStr(nodeShowInfo.minValue,2),6);
    tfDataMinNodeFreq.setEditable(false);
    pp.add(tfDataMinNodeFreq);
    pp.add(l=new JLabel (" to "));
    l.addMouseListener(this);

    tfDataMaxNodeFreq =new JTextField(
        StringUtil.doubleToStr(nodeShowInfo.maxValue,2),6);
    tfDataMaxNodeFreq.setEditable(false);
    pp.add(tfDataMaxNodeFreq);
    pp.add(l=new JLabel("; show from "));
    l.addMouseListener(this);

    tfShowMinNodeFreq=new JTextField(tfDataMinNodeFreq.getText(),6);
    pp.add(tfShowMinNodeFreq);
    pp.add(l=new JLabel(" to "));
    l.addMouseListener(this);

    tfShowMaxNodeFreq=new JTextField(tfDataMaxNodeFreq.getText(),6);
    pp.add(tfShowMaxNodeFreq);
    tfShowMinNodeFreq.addActionListener(this);
    tfShowMaxNodeFreq.addActionListener(this);
    JPanel gp=new JPanel(new ColumnLayout());
    gp.add(pp);
    add(gp,BorderLayout.SOUTH);

    pp=new JPanel(new RowLayout(5,1));
    pp.add(l=new JLabel ("Link value: from "));
    l.addMouseListener(this);

    tfDataMinLinkFreq =new JTextField(
        StringUtil.doubleToStr(linkShowInfo.minValue,2),6);
    tfDataMinLinkFreq.setEditable(false);
    pp.add(tfDataMinLinkFreq);
    pp.add(l=new JLabel (" to "));
    l.addMouseListener(this);

    tfDataMaxLinkFreq =new JTextField(
        StringUtil.doubleToStr(linkShowInfo.maxValue,2),6);
    tfDataMaxLinkFreq.setEditable(false);
    pp.add(tfDataMaxLinkFreq);
    pp.add(l=new JLabel("; show from "));
    l.addMouseListener(this);

    tfShowMinLinkFreq=new JTextField(tfDataMinLinkFreq.getText(),6);
    pp.add(tfShowMinLinkFreq);
    pp.add(l=new JLabel(" to "));
    l.addMouseListener(this);

    tfShowMaxLinkFreq=new JTextField(tfDataMaxLinkFreq.getText(),6);
    pp.add(tfShowMaxLinkFreq);
    gp.add(pp);
    tfShowMinLinkFreq.addActionListener(this);
    tfShowMaxLinkFreq.addActionListener(this);

    canvasFilterDescr=new TextCanvas();
    JScrollPane scp=new JScrollPane(canvasFilterDescr,
                                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    gp.add(scp);
    String filterDescr=smData.getFilterDescription();
    canvasFilterDescr.setText(filterDescr);
    canvasFilterDescr.addTextLine("Number of active objects: "+smData.numActive);

    addComponentListener(this);
    gViewMain .addMouseListener(this);
    gViewMain .addMouseMotionListener(this);
    
    //JUNG2: Show the tooltips for the GraphViewer
    MyVertexTooltipTransformer mvtt=new MyVertexTooltipTransformer();
    mvtt.setVisViewer(gViewMain);
    mvtt.setDataSupplier(this);
    gViewMain.setVertexToolTipTransformer(mvtt);
    
    MyEdgeTooltipTransformer mett=new MyEdgeTooltipTransformer();
    mett.setVisViewer(gViewMain);
    mett.setDataSupplier(this);
    gViewMain.setEdgeToolTipTransformer(mett);
  }

  /**
   * Keeps the ESDA core
   */
  public void setCore(ESDACore core) {
    this.core=core;
  }

  /**
   * Keeps the table containing the original state machines from which
   * the graphs are built
   */
  public void setStateMachinesTable(StateMachinesContainer smTable) {
    this.smTable=smTable;
  }
  /**
   * Keeps the identifier of a link to be highlighted in the main visualizer
   * and passes it to the edge renderer. The ID can be null if no link is
   * currently highlighted.
   */
  public void setHighlightedEdgeID(String ID) {
    // A repeated non-null ID is ignored to avoid repaints. A null ID clears both stored IDs but
    // leaves the renderer and views as they are; linkNotFound clears the renderer.
    if (ID!=null && ID.equals(highlightedEdgeID)) return;
    highlightedEdgeID=ID;
    // A link and a node are never highlighted together; mousePressed builds its menu from
    // whichever is set.
    highlightedVertexID=null;
    if (highlightedEdgeID!=null) {
      // The edge renderer is shared by all views, so all of them are repainted.
      utilMain.edgeRenderer.setHighlightedID(highlightedEdgeID);
      gViewMain .repaint();
      if (gViewClasses!=null)
        for (int i=0; i<gViewClasses.length; i++)
          if (gViewClasses[i]!=null)
            gViewClasses[i].repaint();
      if (gViewSelection!=null)
        for (int i=0; i<gViewSelection.length; i++)
          if (gViewSelection[i].isShowing())
            gViewSelection[i].repaint();
    }
  }
  /**
   * Keeps the identifier of a node to be highlighted in the main visualizer
   * and removes the link highlighting from the edge renderer
   */
  public void setHighlightedVertexID(String ID) {
    if (ID!=null && ID.equals(highlightedVertexID)) return;
    highlightedVertexID=ID;
    highlightedEdgeID=null;
    if (highlightedVertexID!=null) {
      // Within this class the node ID only drives the popup menu and the query in actionPerformed.
      // The link highlight is removed from the shared renderer.
      utilMain.edgeRenderer.setHighlightedID(null);
      gViewMain .repaint();
      if (gViewClasses!=null)
        for (int i=0; i<gViewClasses.length; i++)
          if (gViewClasses[i]!=null)
            gViewClasses[i].repaint();
      if (gViewSelection!=null)
        for (int i=0; i<gViewSelection.length; i++)
          if (gViewSelection[i].isShowing())
            gViewSelection[i].repaint();
    }
  }
  /**
   * Intercepts the fact that no node was found near to the position
   * where the user has clicked the mouse button - does nothing
   */
  public void nodeNotFound() {
  }
  /**
   * Intercepts the fact that no link was found near to the position
   * where the user has clicked the mouse button
   */
  public void linkNotFound() {
    // No-op when nothing is highlighted, so repeated misses cause no repaints.
    if (highlightedEdgeID==null) return;
    highlightedEdgeID=null;
    utilMain.edgeRenderer.setHighlightedID(null);
    gViewMain .repaint();
    if (gViewClasses!=null)
      for (int i=0; i<gViewClasses.length; i++)
        if (gViewClasses[i]!=null)
          gViewClasses[i].repaint();
    if (gViewSelection!=null)
      for (int i=0; i<gViewSelection.length; i++)
        if (gViewSelection[i].isShowing())
          gViewSelection[i].repaint();
  }

  /**
   * Returns the state machine data shown in the panel
   */
  public StateMachineAggregates getStateMachineData() {
    return smData;
  }

  /**
   * Changes the aggregated state machine data shown in the panel
   */
  public void setStateMachineData(StateMachineAggregates smData) {
    // With null only the data reference is cleared; the views keep what they show.
    if (smData==null)
      this.smData=null;
    else {
      this.smData=smData.getCopy();
      // Element 0 is replaced by the argument's aggrActive, not the copy's.
      smShown.setElementAt(smData.aggrActive,0);
      updateViewAdaptFocusers(false,false);
      String filterDescr=smData.getFilterDescription();
      canvasFilterDescr.setText(filterDescr);
      canvasFilterDescr.addTextLine("Number of active objects: "+smData.numActive);
      // The selection is re-aggregated and its window refreshed.
      showObjectSelection();
    }
  }

  /**
   * Implements GraphElementDataSupplier. Returns the data of graph element e
   * of the graph shown in the visualizer vv. The first WeightedObject contains
   * the data for the state machine shown in this graph, whereas the second WeightedObject
   * contains the data for the reference state machine (null if no reference is used).
   * Returns null if no data can be found.
   */
  public WeightedObject[] getElementWithData(WeightedObject e, VisualizationViewer vv) {
    if (e==null || vv==null || smShown==null)
      return null;
    StateMachine sm=null, smSoleRef=null;
    // Main viewer maps to element 0 of smShown, class viewer i to element i+1, selection viewers 0
    // and 1 to smSelected and smRemainder.
    if (vv.equals(gViewMain )) {
      sm=smShown.elementAt(0);
      if (soleRefSM!=null) smSoleRef=soleRefSM[0];
    }
    else
      if (gViewClasses!=null)
        for (int i=0; i<gViewClasses.length && sm==null; i++)
          if (vv.equals(gViewClasses[i])) {
            sm=smShown.elementAt(i+1);
            if (soleRefSM!=null) smSoleRef=soleRefSM[i+1];
          }
    if (sm==null && gViewSelection!=null)
      for (int i=0; i<gViewSelection.length && sm==null; i++)
        if (vv.equals(gViewSelection[i]))
          sm=(i==0)?smSelected:smRemainder;
    if (sm==null) return null;
    // In multi-reference mode smSoleRef stays null for the selection viewers, so they get no
    // reference data. Otherwise every viewer, including the reference view, gets referenceSM.
    StateMachine smRef=(soleRefSM!=null)?smSoleRef:referenceSM;
    if (e instanceof LinkObject) {
      int idx=topology.getLinkIndex(e.id);
      // Node and link data are indexed like the topology's nodes and links.
      if (idx<0 || idx>=sm.linkData.size())
        return null;
      WeightedObject result[]={sm.linkData.elementAt(idx), (smRef==null)?null:smRef.linkData.elementAt(idx)};
      return result;
    }
    int idx=topology.getNodeIndex(e.id);
    if (idx<0 || idx>=sm.nodeData.size())
      return null;
    else {
      WeightedObject result[]={sm.nodeData.elementAt(idx), (smRef==null)?null:smRef.nodeData.elementAt(idx)};
      return result;
    }
  }

  /**
   * Implements GraphElementDataSupplier. If e is a link, returns the data of the
   * opposite link of the graph shown in the visualizer vv. The first WeightedObject
   * contains the data for the opposite link of the state machine shown in this graph,
   * whereas the second WeightedObject contains the data for the reference state machine
   * (null if no reference is used).
   * If e is not a link or no opposite link can be found, returns null.
   */
  public WeightedObject[] getOppositeElementData(WeightedObject e, VisualizationViewer vv) {
    if (e==null || !(e instanceof LinkObject) || vv==null || smShown==null)
      return null;
    StateMachine sm=null, smSoleRef=null;
    if (vv.equals(gViewMain )) {
      sm=smShown.elementAt(0);
      if (soleRefSM!=null) smSoleRef=soleRefSM[0];
    }
    else
      if (gViewClasses!=null)
        for (int i=0; i<gViewClasses.length && sm==null; i++)
          if (vv.equals(gViewClasses[i])) {
            sm=smShown.elementAt(i+1);
            if (soleRefSM!=null) smSoleRef=soleRefSM[i+1];
          }
    if (sm==null && gViewSelection!=null)
      for (int i=0; i<gViewSelection.length && sm==null; i++)
        if (vv.equals(gViewSelection[i]))
          sm=(i==0)?smSelected:smRemainder;
    if (sm==null) return null;
    StateMachine smRef=(soleRefSM!=null)?smSoleRef:referenceSM;
    LinkObject link=(LinkObject)e;
    // The opposite link has swapped end points; for a self-loop this is the same pair.
    int idx=topology.getLinkIndex(link.endId,link.startId);
    if (idx<0 || idx>=sm.linkData.size())
      return null;
    WeightedObject result[]={sm.linkData.elementAt(idx), (smRef==null)?null:smRef.linkData.elementAt(idx)};
    return result;
  }

  /**
   * Returns the minimum size of the superclass or, if there is none, 300x300
   */
  public Dimension getMinimumSize () {
    Dimension size=super.getMinimumSize();
    if (size!=null) return size;
    return new Dimension(300,300);
  }

  /**
   * The layout of the graph
   */
  public Layout getGraphLayout() { return graphLayout; }

  /**
   * The size of the panel where the graph is shown
   */
  public Dimension getGraphPanelSize() {
    return graphPanel.getSize();
  }

  /**
   * The size of the graph layout
   */
  public Dimension getGraphLayoutSize() {
    // The parent is graphPanel without classes and the bordered panel of gViewMain with classes. A
    // 20-pixel margin is left, e.g. a 700x700 parent gives 680x680.
    Dimension sz=gViewMain.getParent().getSize();
    if (sz==null)
      return new Dimension(500,500);
    return new Dimension(sz.width-20,sz.height-20);
  }

  /**
   * Tells the graph layout to use
   * @param graphLayout - the layout
   */
  public void setGraphLayout(Layout<WeightedObject,LinkObject> graphLayout) {
    this.graphLayout=graphLayout;
    // Every wrapper is sized to this whole panel, not to one grid cell, and each viewer gets its
    // own wrapper around the same layout.
    Dimension preferredSize=getSize();
    gViewMain .setGraphLayout(new LayoutWrapper<WeightedObject,LinkObject>(graphLayout,gViewMain ,preferredSize));
    utilMain.nodeLabelPositioner.setLayout(graphLayout);
    gViewMain .getRenderer().getVertexLabelRenderer().setPositioner(utilMain.nodeLabelPositioner);
    if (gViewClasses!=null)
      for (int i=0; i<gViewClasses.length; i++)
        gViewClasses[i].setGraphLayout(new LayoutWrapper<WeightedObject,LinkObject>(graphLayout,gViewClasses[i],preferredSize));
    if (gViewSelection!=null)
      for (int i=0; i<gViewSelection.length; i++)
        gViewSelection[i].setGraphLayout(new LayoutWrapper<WeightedObject,LinkObject>(graphLayout,gViewSelection[i],preferredSize));
  }

  /**
   * Returns the shown (represented) aggregate for the given type of elements
   * (0 for nodes, otherwise links)
   */
  public int getShownAggregate(int elementType) {
    return (elementType==ShowInfo.NODE)?shownAggregateNodes:shownAggregateLinks;
  }

  /**
   * Changes the shown (represented) aggregate for the given type of elements
   * (0 for nodes, 1 for links)
   */
  public void setShownAggregate(int elementType, int shownAggregate) {
    // Only 0 and 1 are accepted here, whereas getShownAggregate treats every non-zero type as
    // links.
    if (elementType!=ShowInfo.NODE && elementType!=ShowInfo.LINK) return;
    if (shownAggregate==getShownAggregate(elementType)) return;
    if (elementType==ShowInfo.NODE) {
      shownAggregateNodes=shownAggregate;
      // The remembered user minimum refers to the old aggregate and is dropped.
      userMinNodeFreq=Double.NaN;
    }
    else {
      shownAggregateLinks=shownAggregate;
      userMinLinkFreq=Double.NaN;
    }
    // When not showing, the new aggregate takes effect at the next range update. Passing true
    // resets the minimum to the data minimum.
    if (isShowing()) {
      updateViewAdaptFocusers(elementType==ShowInfo.NODE,
                              elementType==ShowInfo.LINK);
    }
  }

  /**
   * Gets the current selection from the linked StatesMachineTable and, if it is not
   * empty, aggregates the selected objects by creating an aggregate state machine.
   * Also creates an aggregate state machine corresponding to the remainder
   * of the data set (all objects from the original set, which do not belong
   * to the selection).
   */
  public void showObjectSelection() {
    if (smTable==null) return;
    // core is used without a check, so setCore must have been called before a table is set.
    Highlighter hl= core.getHighlighterForSet(smTable.getEntitySetIdentifier());
    if (hl==null) return;
    Vector selIds=hl.getSelectedObjects();
    // Yields the selected and the remainder machine, or null. On null the selection window is
    // hidden but its viewers are kept for reuse.
    StateMachine sm[]=smTable.aggregateSelected(selIds);
    if (sm==null) {
      smSelected=null;
      smRemainder=null;
      if (selectionShowFrame!=null)
        selectionShowFrame.setVisible(false);
      return;
    }
    smSelected=sm[0];
    smRemainder=sm[1];
    // The two viewers, their panel and the window are built once and reused for later selections.
    if (gViewSelection==null) {
      gViewSelection=new VisualizationViewer[2];
      utilSelection=new GraphViewUtilities[2];
      Layout layout=gViewMain.getGraphLayout();
      LayoutWrapper layoutWrapper=null;
      // The main viewer's layout may be wrapped in an ObservableCachingLayout and a LayoutWrapper.
      // Both are peeled off so the new wrappers wrap the plain layout.
      if (layout instanceof ObservableCachingLayout) {
        ObservableCachingLayout ocl=(ObservableCachingLayout)layout;
        layout=ocl.getDelegate();
      }
      if (layout instanceof LayoutWrapper) {
        layoutWrapper=(LayoutWrapper)layout;
        layout=layoutWrapper.getWrappedGraphLayout();
      }
      // The sub-views are initialized with the main view's link and node ShowInfo and its
      // multi-layer transformer.
      ShowInfo nodeShowInfo=utilMain.vertexColorTransformer.getShowInfo();
      ShowInfo linkShowInfo=utilMain.edgeStrokeTransformer.getShowInfo();
      RenderContext rc=gViewMain.getRenderContext();
      MultiLayerTransformer trans=rc.getMultiLayerTransformer();
      selLabels=new JLabel[2];
      selPanel=new JPanel(new GridLayout(1,2));
      for (int i=0; i<2; i++) {
        // Index 0 shows the selection, index 1 the remainder; getComponentIndex maps them to -100
        // and -101.
        gViewSelection[i]=new VisualizationViewer(layout);
        gViewSelection[i].setPreferredSize(gViewMain.getPreferredSize());
        utilSelection[i]=new GraphViewUtilities();
        utilSelection[i].initializeForSubView(topology,sm[i],referenceSM, gViewSelection[i],
            linkShowInfo,nodeShowInfo,trans);

        RenderContext renderContext=gViewSelection[i].getRenderContext();
        renderContext.setVertexLabelTransformer(gViewMain.getRenderContext().getVertexLabelTransformer());
        Renderer renderer=gViewSelection[i].getRenderer();
        // The main view's edge renderer is shared, so a highlighted link appears in every view.
        renderer.setEdgeRenderer(utilMain.edgeRenderer);
        renderer.getVertexLabelRenderer().setPositioner(utilMain.nodeLabelPositioner);

        MyShapePickSupport<WeightedObject,LinkObject> pickSupport=
          new MyShapePickSupport<WeightedObject,LinkObject>(gViewSelection[i]);

        pickSupport.setEdgeShapeCreator(utilMain.edgeRenderer.getEdgeShapeCreator());
        pickSupport.setPickFailListener(this);
        gViewSelection[i].setPickSupport(pickSupport);

        // Replaces the positioner set a few lines above with the one now installed in the main
        // view. AUTO makes the label renderer consult it.
        renderer.getVertexLabelRenderer().setPositioner(gViewMain.getRenderer().getVertexLabelRenderer().getPositioner());
        renderer.getVertexLabelRenderer().setPosition(Renderer.VertexLabel.Position.AUTO);

        DefaultModalGraphMouse gm = new DefaultModalGraphMouse<String,String>();

        gm.setMode(ModalGraphMouse.Mode.TRANSFORMING);
        gViewSelection[i].setGraphMouse(gm);

        Border border=BorderFactory.createEmptyBorder(5,5,5,5);
        JPanel p=new JPanel(new BorderLayout());
        p.setBorder(border);
        // The black 5-pixel frame marks the selection; the remainder keeps the default background.
        if (i==0)
          p.setBackground(Color.black);
        JPanel pp=new JPanel();
        OverlayLayout overlayLayout=new OverlayLayout(pp);
        pp.setLayout(overlayLayout);
        p.add(pp,BorderLayout.CENTER);
        JPanel lp=new JPanel(new BorderLayout());
        lp.setBorder(border);
        lp.setOpaque(false);
        selLabels[i]=new JLabel(((i==0)?"Selection: ":"Remainder: ")+sm[i].count+" items",JLabel.RIGHT);
        selLabels[i].setOpaque(false);
        lp.add(selLabels[i],BorderLayout.SOUTH);
        pp.add(lp);
        selPanel.add(p);
        gViewSelection[i].setOpaque(false);
        pp.add(gViewSelection[i]);
        gViewSelection[i].addMouseListener(this);
        gViewSelection[i].addMouseMotionListener(this);
        //JUNG2: Show the tooltips for the GraphViewer
        MyVertexTooltipTransformer mvtt=new MyVertexTooltipTransformer();
        mvtt.setVisViewer(gViewSelection[i]);
        mvtt.setDataSupplier(this);
        gViewSelection[i].setVertexToolTipTransformer(mvtt);

        MyEdgeTooltipTransformer mett=new MyEdgeTooltipTransformer();
        mett.setVisViewer(gViewSelection[i]);
        mett.setDataSupplier(this);
        gViewSelection[i].setEdgeToolTipTransformer(mett);
      }
      for (int i=0; i<gViewSelection.length; i++) {
        // Each viewer gets its own wrapper sized 350x350, about half of the 800x450 window.
        gViewSelection[i].setGraphLayout(
            new LayoutWrapper<WeightedObject,LinkObject>(layout,gViewSelection[i],
              new Dimension(350,350)));
      }
    }
    else {
      for (int i=0; i<gViewSelection.length; i++) {
        utilSelection[i].setStateMachineToShow(sm[i]);
        // Selection views compare with referenceSM, never with a per-graph reference.
        if (!gViewSelection[i].equals(referenceView))
          utilSelection[i].setStateMachineReference(referenceSM);
        else
          utilSelection[i].setStateMachineReference(null);
        if (gViewSelection[i].isShowing())
          gViewSelection[i].repaint();
        selLabels[i].setText(((i==0)?"Selection: ":"Remainder: ")+sm[i].count+" items");
        if (selLabels[i].isShowing())
          selLabels[i].repaint();
      }
    }
    if (selectionShowFrame ==null) {
      selectionShowFrame =new JFrame("Selection");
      selectionShowFrame.getContentPane().add(selPanel);
      Dimension ss = Toolkit.getDefaultToolkit().getScreenSize();
      // Places the window at the top right corner: on a screen 1920 pixels wide it starts at
      // x=1120.
      selectionShowFrame.setBounds(ss.width-800, 0, 800, 450);
      // Resizing this window repaints the selection views in componentResized.
      selectionShowFrame.addComponentListener(this);
    }
    // The ranges include the selection and remainder values, so they are recomputed before the
    // window appears.
    updateViewAdaptFocusers(false,false);
    selectionShowFrame.setVisible(true);
  }

  /**
   * Tells whether the view contains visualizers for the classes of state machines
   */
  public boolean isShowingClasses() {
    return gViewClasses!=null;
  }

  /**
   * Returns the number of visualizers (if any) for the classes of state machines
   */
  public int getNClasses() {
    if (gViewClasses!=null)
      return gViewClasses.length;
    return 0;
  }

  /**
   * all panels, one per each graph shown (containing the graph
   * and adornments like the title).
   * They are in the same order as gViewClasses, i.e. the i-th panel
   * contains gViewClasses[i] (the graph for class i)
   */
  private Vector<JPanel> classPanels=null;
  /**
   * all labels contained in the panels classPanels;
   * they are in the same order as gViewClasses, i.e. the i-th label
   * is contained in the panel classPanels[i].
   */
  private Vector<JLabel> classLabels=null;

  /**
   * Tells whenther the panel contains visualizations of state machines for
   * classes of trajectories
   */
  public boolean hasClasses() {
    return gViewClasses!=null;
  }

  /**
   * Re-creates the graph visualizations for the given classes of state machines
   */
  public void showClasses(Vector<StateMachine> aggrClasses, long time) {
    // Multi-reference mode is stopped first because soleRefSM is parallel to smShown, whose length
    // changes below.
    stopMultiComparison();
    // The vector is cloned shallowly, so later changes to the caller's vector do not alter the
    // list of classes; the machines themselves are shared.
    smData.aggrClasses=(aggrClasses==null)?null:(Vector)aggrClasses.clone();
    smData.time=time;
    aggrClasses=smData.aggrClasses;
    int nClasses=(aggrClasses==null)?0:aggrClasses.size();
    // graphVisible and order describe the previous set of graphs. They are dropped when the number
    // of classes changes or no classes remain.
    if (graphVisible!=null && (nClasses==0 || graphVisible.length!=nClasses+1)) {
      graphVisible=null; order=null;
    }
    if (order!=null && order.length!=nClasses)
      order=null;
    // Trims smShown to the summary plus nClasses entries; index 0 is never removed.
    for (int i=smShown.size()-1; i>nClasses; i--)
      smShown.removeElementAt(i);
    for (int i=0; i<nClasses; i++)
      if (i+1<smShown.size())
        smShown.setElementAt(aggrClasses.elementAt(i),i+1);
      else
        smShown.addElement(aggrClasses.elementAt(i));
    ShowInfo nodeShowInfo=utilMain.vertexColorTransformer.getShowInfo();
    ShowInfo linkShowInfo=utilMain.edgeStrokeTransformer.getShowInfo();
    if (nClasses==0) { //no classes to show - need to stop correspondingly
      if (classPanels!=null)
        classPanels.removeAllElements();
      if (classLabels!=null)
        classLabels.removeAllElements();
      // Without class views the panel already shows gViewMain alone, so nothing is rebuilt and the
      // ranges are not recomputed.
      if (gViewClasses==null) return; //no views corresponding to classes currently shown
      gViewClasses=null;
      utilClasses=null;
      //recreate the panel with gViewMain only
      Container parent=graphPanel.getParent();
      parent.remove(graphPanel);
      graphPanel=new JPanel(new BorderLayout());
      parent.add(graphPanel,BorderLayout.CENTER);
      graphPanel.add(gViewMain,BorderLayout.CENTER);
      graphPanel.invalidate();
      validate();
      updateViewAdaptFocusers(false,false);
      return;
    }
    // With the same number of classes and a label for each of them, the existing viewers, panels
    // and labels are reused by index. Only their machines, colours, references and texts change.
    if (gViewClasses!=null && gViewClasses.length==nClasses && classLabels.size()==nClasses) {
    //the number of classes has not changed, so the existing visualizers are reused
      for (int i=0; i<gViewClasses.length; i++) {
        classPanels.elementAt(i).setBackground(aggrClasses.elementAt(i).color);
        utilClasses[i].setStateMachineToShow(aggrClasses.elementAt(i));
        // The viewer that shows the reference is not compared with itself.
        if (!gViewClasses[i].equals(referenceView))
          utilClasses[i].setStateMachineReference((soleRefSM!=null)?soleRefSM[i+1]:referenceSM);
        else
          utilClasses[i].setStateMachineReference(null);
        if (gViewClasses[i].isShowing())
          gViewClasses[i].repaint();
        String labelText=aggrClasses.elementAt(i).id;
        if (aggrClasses.elementAt(i).count>1)
          labelText+=": "+aggrClasses.elementAt(i).count+" items";
        classLabels.elementAt(i).setText(labelText);
        classLabels.elementAt(i).setToolTipText("<html>"+
          "<p bgcolor=#ffffff>Class "+aggrClasses.elementAt(i).id+"<br>"+
          aggrClasses.elementAt(i).count+" items</p></html>");
        if (classLabels.elementAt(i).isShowing())
          classLabels.elementAt(i).repaint();
      }
    }
    else {
      //the number of classes has changed, so we are to create completely new
      //visualizers
      //check whether the visualizer corresponding to the reference state machine is among the class views
      if (gViewClasses!=null && referenceView !=null) {
        boolean found=false;
        for (int i=0; i<gViewClasses.length && !found; i++)
          found=referenceView.equals(gViewClasses[i]);
        if (found) {
          notifyStateMachineSelection(null,null);
          referenceView=null; referenceSM=null;
        }
      }
      // Grid for the visible graphs. Without a preferred column count, rows are the rounded square
      // root and columns as many as needed: 5 graphs give 2 rows by 3 columns, 7 give 3 by 3. With
      // 4 preferred columns, 7 graphs give 2 rows. mouseClicked never lets all graphs be hidden,
      // so nComponents is at least 1.
      int nComponents=nClasses+1;
      if (graphVisible!=null)
        for (int i=0; i<graphVisible.length; i++)
          if (!graphVisible[i])
            --nComponents;
      int nRows=1, nColumns=1;
      if (prefNColumns<1) {
        nRows=(int)Math.round(Math.sqrt(1.0*nComponents));
        for (nColumns=(int)Math.ceil(1.0*nComponents/nRows); nRows*nColumns<nComponents; nColumns++);
      }
      else {
        nColumns=prefNColumns;
        for (nRows=(int)Math.ceil(1.0*nComponents/nColumns); nRows*nColumns<nComponents; nRows++);
      }
      RenderContext rc=gViewMain.getRenderContext();
      MultiLayerTransformer trans=rc.getMultiLayerTransformer();
      Container parent=graphPanel.getParent();
      parent.remove(graphPanel);
      graphPanel=new JPanel(new GridLayout(nRows,nColumns));
      parent.add(graphPanel,BorderLayout.CENTER);
      // gViewMain goes into its own bordered panel, which is always the first grid cell.
      JPanel p=new JPanel(new BorderLayout(5,5));
      p.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
      p.add(gViewMain,BorderLayout.CENTER);
      if (graphVisible==null || graphVisible[0])
        graphPanel.add(p);
      gViewClasses=new VisualizationViewer[nClasses];
      utilClasses=new GraphViewUtilities[nClasses];
      Layout layout=gViewMain.getGraphLayout();
      if (classPanels==null)
        classPanels=new Vector<JPanel>(20,10);
      else
        classPanels.removeAllElements();
      if (classLabels==null)
        classLabels=new Vector<JLabel>(20,10);
      else
        classLabels.removeAllElements();
      for (int i=0; i<nClasses; i++) {
        gViewClasses[i]=new VisualizationViewer(layout);
        gViewClasses[i].setPreferredSize(gViewMain.getPreferredSize());
        utilClasses[i]=new GraphViewUtilities();
        utilClasses[i].initializeForSubView(topology,aggrClasses.elementAt(i),
            (soleRefSM!=null)?soleRefSM[i+1]:referenceSM,gViewClasses[i],
            linkShowInfo,nodeShowInfo,trans);
        Renderer renderer=gViewClasses[i].getRenderer();
        renderer.setEdgeRenderer(utilMain.edgeRenderer);
        renderer.getVertexLabelRenderer().setPositioner(utilMain.nodeLabelPositioner);

        MyShapePickSupport<WeightedObject,LinkObject> pickSupport=
            new MyShapePickSupport<WeightedObject,LinkObject>(gViewClasses[i]);
        
        pickSupport.setEdgeShapeCreator(utilMain.edgeRenderer.getEdgeShapeCreator());
        pickSupport.setPickFailListener(this);
        gViewClasses[i].setPickSupport(pickSupport);

        renderer.getVertexLabelRenderer().setPositioner(gViewMain.getRenderer().getVertexLabelRenderer().getPositioner());
        renderer.getVertexLabelRenderer().setPosition(Renderer.VertexLabel.Position.AUTO);
        DefaultModalGraphMouse gm = new DefaultModalGraphMouse<String,String>();
        
        gm.setMode(ModalGraphMouse.Mode.TRANSFORMING);
        gViewClasses[i].setGraphMouse(gm);

        Border border=BorderFactory.createEmptyBorder(5,5,5,5);
        p=new JPanel(new BorderLayout());
        p.setBorder(border);
        // The empty border leaves a 5-pixel frame of the class colour around the graph.
        p.setBackground(aggrClasses.elementAt(i).color);
        classPanels.addElement(p);
        // OverlayLayout stacks the label over the viewer. The label panel is added first, and
        // Swing paints lower-index children last, so it lies on top; both are non-opaque.
        JPanel pp=new JPanel();
        OverlayLayout overlayLayout=new OverlayLayout(pp);
        pp.setLayout(overlayLayout);
        p.add(pp,BorderLayout.CENTER);
        int count=aggrClasses.elementAt(i).count;
        // Only non-empty classes get a label, so classLabels can be shorter than gViewClasses.
        if (count>0) {
          JPanel lp=new JPanel(new BorderLayout());
          lp.setBorder(border);
          lp.setOpaque(false);
          String labelText=aggrClasses.elementAt(i).id;
          if (count>1)
            labelText+=": "+count+" items";
          JLabel l=new JLabel(labelText,JLabel.RIGHT);
          l.setToolTipText("<html>"+
            "<p bgcolor=#ffffff>Class "+aggrClasses.elementAt(i).id+"<br>"+
            count+" items</p></html>");
          l.setOpaque(false);
          classLabels.addElement(l);
          lp.add(l,BorderLayout.SOUTH);
          pp.add(lp);
        }
        gViewClasses[i].setOpaque(false);
        pp.add(gViewClasses[i]);
        // With an order set, panels are added after the loop in that order instead.
        if (order==null && (graphVisible==null || graphVisible[i+1]))
          graphPanel.add(p);
        gViewClasses[i].addMouseListener(this);
        gViewClasses[i].addMouseMotionListener(this);
        //JUNG2: Show the tooltips for the GraphViewer
        MyVertexTooltipTransformer mvtt=new MyVertexTooltipTransformer();
        mvtt.setVisViewer(gViewClasses[i]);
        mvtt.setDataSupplier(this);
        gViewClasses[i].setVertexToolTipTransformer(mvtt);
        
        MyEdgeTooltipTransformer mett=new MyEdgeTooltipTransformer();
        mett.setVisViewer(gViewClasses[i]);
        mett.setDataSupplier(this);
        gViewClasses[i].setEdgeToolTipTransformer(mett);
      }
      if (order!=null) //reordering or subset selection was used
        addGraphViewersToGraphPanel();
      graphPanel.invalidate();
      validate();
    }
    updateViewAdaptFocusers(false,false);
  }

  /**
   * Adds the component c to the panel graphPanel. If c was embedded in another
   * container (its topmost container), the container is added to graphPanel.
   * This is done because we may use more or less complex panels containing the
   * components inside them.
   */
  protected void addComponentToGraphPanel(Component c) {
    if (c==null) return;
    // Climbs to the topmost ancestor, which must be the viewer's own panel. Call this only on an
    // emptied or fresh graphPanel; otherwise the climb passes graphPanel.
    while (c.getParent()!=null)
      c=c.getParent();
    graphPanel.add(c);
  }
  /**
   * Adds to the main graph panel the visible visualizers for the classes,
   * in the given order if there is one.
   */
  protected void addGraphViewersToGraphPanel() {
    if (order!=null)
      for (int i=0; i<order.length; i++) {
        // order holds class indices counted from 0, while graphVisible is shifted by one because
        // its slot 0 is the overall summary.
        int j=order[i];
        if (graphVisible==null || graphVisible[j+1])
          addComponentToGraphPanel(gViewClasses[j]);
      }
    else
      for (int i=0; i<gViewClasses.length; i++)
        if (graphVisible==null || graphVisible[i+1])
          addComponentToGraphPanel(gViewClasses[i]);
  }

  /**
   * Re-applies colours of the classes to the visualizations
   */
  public void updateClassColors() {
    if (smData==null || smData.aggrClasses==null || gViewClasses==null) return;
    // classPanels is parallel to gViewClasses.
    for (int i=0; i<gViewClasses.length; i++)
      classPanels.elementAt(i).setBackground(smData.aggrClasses.elementAt(i).color);
  }

  /**
   * Returns the currently used visualizer for a state machine serving as the reference;
   * null if no state machine serves as the reference.
   */
  public Component getReferenceView() {
    return referenceView;
  }

  /**
   * Returns the index of the state machine shown in the given component.
   * 0 for the overall summary state machine, 1, 2, 3, ... for respectively
   * the 1st, 2nd, 3rd, ... state machine from smShown.
   * Negative values mean that the component is not among the current graphs
   * or no graphs are currently shown.
   * -100 means that the chosen subset was shown
   * -101 means that the remainder of the whole set is shown.
   */
  public int getComponentIndex(Component component) {
    if (component==null) return -1;
    if (component.equals(gViewMain ))
      return 0;
    if (gViewClasses!=null)
      for (int i=0; i<gViewClasses.length; i++)
        if (component.equals(gViewClasses[i]))
          return i+1;
    // Selection viewer i maps to -100-i: -100 for the selection, -101 for the remainder, matching
    // getShownStateMachine.
    if (gViewSelection!=null)
      for (int i=0; i<gViewSelection.length; i++)
        if (component.equals(gViewSelection[i]))
          return -100-i;
    return -1;
  }

  /**
   * If idx=0, returns the overall summary state machine among the shown;
   * if idx>0, returns the aggregate representing the corresponding class.
   * -100 means get smSelected
   * -101 means get smRemainder.
   */
  public StateMachine getShownStateMachine(int idx) {
    if (idx==-100) return smSelected;
    if (idx==-101) return smRemainder;
    if (idx<0) return null;
    if (smShown==null || idx>=smShown.size()) return null;
    return smShown.elementAt(idx);
  }

  /**
   * Shows the differences of all currently shown state machines from the given
   * reference state machine.
   * If referenceSM==null, the reference is nullified, i. e., no longer used.
   */
  public void showDifferences(StateMachine referenceSM, Component referenceView) {
    // Nothing to do when there was and is no single reference.
    if (this.referenceSM==null && referenceSM==null) return;
    // A single reference ends multi-reference mode, so referenceSM and multiRefSMs are never set
    // together.
    if (referenceSM!=null)
      stopMultiComparison();
    this.referenceSM=referenceSM;
    this.referenceView =referenceView;
    // The view showing the reference is not compared with itself.
    if (!gViewMain .equals(referenceView))
      utilMain.setStateMachineReference(referenceSM);
    else
      utilMain.setStateMachineReference(null);
    if (gViewClasses!=null)
      for (int i=0; i<gViewClasses.length; i++)
        if (!gViewClasses[i].equals(referenceView))
          utilClasses[i].setStateMachineReference(referenceSM);
        else
          utilClasses[i].setStateMachineReference(null);
    if (gViewSelection!=null)
      for (int i=0; i<gViewSelection.length; i++)
        if (!gViewSelection[i].equals(referenceView))
          utilSelection[i].setStateMachineReference(referenceSM);
        else
          utilSelection[i].setStateMachineReference(null);
    updateViewAdaptFocusers(false,false);
  }

  /**
   * If multiRefSMs is not null, stops the "multiple reference" mode, i.e., makes it null
   * and deletes all references in the graphs. 
   */
  public void stopMultiComparison() {
    if (multiRefSMs==null) return;
    multiRefSMs=null;
    soleRefSM=null;
    // Selection views are not touched here, since they never get per-graph references. Callers
    // recompute the ranges themselves.
    utilMain.setStateMachineReference(null);
    if (utilClasses!=null)
      for (int i=0; i<utilClasses.length; i++)
        utilClasses[i].setStateMachineReference(null);
  }
  /**
   * Shows the differences of the currently shown state machines from the
   * state machines contained in the given vector refSMs. The reference state
   * machines are assigned one by one to the visible graphs: first to the overall
   * summary (if visible), then to the visible class graphs in their current order.
   * If refSMs is null or empty, stops the "multiple reference" mode.
   */
  public void showDifferences(Vector<StateMachine> refSMs) {
    if (refSMs==null || refSMs.isEmpty()) {
      stopMultiComparison();
    }
    else {
      // The single reference is dropped; referenceSM stays null throughout this mode.
      referenceSM=null; referenceView =null;
      multiRefSMs=refSMs;
      // soleRefSM is kept parallel to smShown.
      if (soleRefSM==null || soleRefSM.length!=smShown.size())
        soleRefSM=new StateMachine[smShown.size()];
      for (int i=0; i<soleRefSM.length; i++)
        soleRefSM[i]=null;
      // References are dealt out to the visible graphs in display order. Hidden graphs get none,
      // surplus references are ignored, and graphs left over get none. Example: overall hidden,
      // order {2,0,1}, two references: class index 2 gets the first, class 0 the second, class 1
      // none.
      int kRef=0;
      if (graphVisible==null || graphVisible[0])
        soleRefSM[0]=refSMs.elementAt(kRef++); //overall
      // Also runs when soleRefSM[0] is null, which clears the main view's reference.
      utilMain.setStateMachineReference(soleRefSM[0]);
      if (utilClasses!=null) {
        if (order!=null) {
          for (int i=0; i<order.length && kRef<refSMs.size(); i++) {
            int j=order[i];
            if (graphVisible==null || graphVisible[j+1])
              soleRefSM[j+1]=refSMs.elementAt(kRef++); //class
          }
        }
        else
          for (int i=0; i<utilClasses.length && kRef<refSMs.size(); i++)
            if (graphVisible==null || graphVisible[i+1])
              soleRefSM[i+1]=refSMs.elementAt(kRef++); //class
        for (int i=0; i<utilClasses.length; i++)
          utilClasses[i].setStateMachineReference(soleRefSM[i+1]);
      }
    }
    updateViewAdaptFocusers(false,false);
  }

  /**
   * Returns an ordered list of currently visible graphs.
   * If includeOverview==false, consists only of the summaries for the
   * classes of state machines.
   * If includeOverview==true, also includes the overall state machine in the beginning
   * of the list (if no classes are used, the list will consist of one element only).
   * Returns null if no graphs are shown.
   */
  public Vector<StateMachine> getShownOrderedStateMachines(boolean includeOverview) {
    if (smShown==null || smShown.isEmpty()) return null;
    Vector<StateMachine> smVisible=new Vector<StateMachine>(smShown.size(),10);
    if (includeOverview && (graphVisible==null || graphVisible[0]))
      smVisible.addElement(smShown.elementAt(0)); //the overall summary
    // Follows the same order and visibility as the grid.
    if (order!=null)
      for (int i=0; i<order.length; i++) {
        int j=order[i];
        if (graphVisible==null || graphVisible[j+1])
          smVisible.addElement(smShown.elementAt(j+1));
      }
    else
      if (gViewClasses!=null)
        for (int i=0; i<gViewClasses.length; i++)
          if (graphVisible==null || graphVisible[i+1])
            smVisible.addElement(smShown.elementAt(i+1));
    if (smVisible.isEmpty())
      return null;
    return smVisible;
  }

  /**
   * If N is the number of state machines shown in the graphs, N>=2, orderedSM is an array
   * with K>=2 elements, then these elements are used for reordering the
   * corresponding graph visualizers in the following way: elements of orderedSM
   * are sequentially compared with the machines used for visualization. Whenever
   * a match is found, the corresponding graph visualizer is put in the corresponding
   * position. After that, the remaining graph visualizers are put in the previous
   * order, if any, and then in the initial order. If K is greater than N, the extra
   * elements of orderedSM are ignored.
   */
  public void setOrder(StateMachine orderedSM[]) {
    // Needs at least two classes besides the summary.
    if (smShown==null || smShown.size()<3) return;
    int orderNew[]=new int[smShown.size()-1];
    boolean chosen[]=new boolean[orderNew.length];
    for (int i=0; i<chosen.length; i++)
      chosen[i]=false;
    int k=0;
    for (int i=0; i<orderedSM.length; i++) {
      int idx=-1;
      // Matching starts at 1, so the overall summary in orderedSM is skipped; the class index is
      // j-1.
      for (int j=1; j<smShown.size() && idx<0; j++)
        if (orderedSM[i].equals(smShown.elementAt(j)))
          idx=j-1;
      if (idx>=0) {
        orderNew[k++]=idx;
        chosen[idx]=true;
      }
    }
    // Then come the classes in the previous order, then any left over in index order. Example: 4
    // classes, orderedSM holds classes with indices 2 and 0, previous order {1,0,2,3}: result
    // {2,0,1,3}.
    if (k<orderNew.length && order!=null) {
      for (int i=0; i<order.length; i++) {
        int j=order[i];
        if (!chosen[j]) {
          orderNew[k++]=j;
          chosen[j]=true;
        }
      }
    }
    for (int i=0; i<chosen.length && k<orderNew.length; i++)
      if (!chosen[i])
        orderNew[k++]=i;
    
    order=orderNew;
    
    // removeAll comes first so that addComponentToGraphPanel stops at each viewer's own panel.
    graphPanel.removeAll();
    if (graphVisible==null || graphVisible[0])
      addComponentToGraphPanel(gViewMain);
    addGraphViewersToGraphPanel();
    graphPanel.invalidate();
    graphPanel.validate();
    updateViewAdaptFocusers(false,false);
  }

  /**
   * Removes the reordering of the visualizers, returns to the default order
   */
  public void resetOrder() {
    if (order==null) return;
    order=null;
    graphPanel.removeAll();
    if (graphVisible==null || graphVisible[0])
      addComponentToGraphPanel(gViewMain);
    addGraphViewersToGraphPanel();
    graphPanel.invalidate();
    graphPanel.validate();
    updateViewAdaptFocusers(false,false);
  }

  /**
   * Returns the value of the given node in the given state machine
   * according to the currently shown aggregate
   */
  protected double getNodeValue(StateMachine stm, int nodeIdx) {
    if (stm==null || nodeIdx<0) return Double.NaN;
    WeightedObject node=stm.nodeData.elementAt(nodeIdx);
    if (node==null) return Double.NaN;
    return (shownAggregateNodes==ShowInfo.relative_frequency)?node.frequency:
           (shownAggregateNodes==ShowInfo.weight)?node.weight:node.count;
  }
  /**
   * Returns minimum and maximum frequency values of all nodes for the corresponding
   * state machines - either the one chosen for the whole graph or the subsets
   * related to the data classes; also min and max of the absolute values of
   * the delta relative to the reference
   */
  protected double[] getNodeValueRange() {
    if (topology==null) return null;
    StateMachine smAll=smShown.elementAt(0);
    if (smAll==null) return null;
    Vector<StateMachine> smClasses=smData.aggrClasses;
    // Entries 0..1 hold the range of shown values, which are differences where a reference
    // applies; entries 2..3 hold the range of their absolute values. Example: a value 0.30 against
    // a reference 0.45 adds -0.15 to the first pair and 0.15 to the second.
    double minmax[]={
        Double.NaN,Double.NaN, //full range of the original values
        Double.NaN,Double.NaN  //full range of the absolute values of the delta
    };
    for (int i=0; i<topology.nodes.size(); i++) {
      // Only visible graphs contribute, so hidden graphs do not widen the range.
      if (graphVisible==null || graphVisible[0]) {
        double f=getNodeValue(smAll,i);
        // This continue belongs to the loop over nodes, so a node with no value in the overall
        // summary is skipped for the classes and the selection too.
        if (Double.isNaN(f)) continue;
        // In multi-reference mode each graph uses its own entry of soleRefSM, otherwise the shared
        // referenceSM.
        StateMachine refSM=(soleRefSM!=null)?soleRefSM[0]:referenceSM;
        double rf=(refSM!=null)?getNodeValue(refSM,i):Double.NaN;
        // The view that shows the reference itself contributes its plain values.
        if (!Double.isNaN(rf) && !gViewMain .equals(referenceView)) {
            f-=rf;
        }
        if (Double.isNaN(minmax[0]) || minmax[0]>f)
          minmax[0]=f;
        if (Double.isNaN(minmax[1]) || minmax[1]<f)
          minmax[1]=f;
        f=Math.abs(f);
        if (Double.isNaN(minmax[2]) || minmax[2]>f)
          minmax[2]=f;
        if (Double.isNaN(minmax[3]) || minmax[3]<f)
          minmax[3]=f;

      }
      if (smClasses!=null && gViewClasses!=null)
        for (int j=0; j<smClasses.size() && j<gViewClasses.length; j++) {
          if (graphVisible==null || graphVisible[1+j]) {
            double f=getNodeValue(smClasses.elementAt(j),i);
            if (Double.isNaN(f)) continue;
            StateMachine refSM=(soleRefSM!=null)?soleRefSM[1+j]:referenceSM;
            double rf=(refSM!=null)?getNodeValue(refSM,i):Double.NaN;
            if (!Double.isNaN(rf) && !gViewClasses[j].equals(referenceView)) {
                f-=rf;
            }
            if (Double.isNaN(minmax[0]) || minmax[0]>f)
              minmax[0]=f;
            if (Double.isNaN(minmax[1]) || minmax[1]<f)
              minmax[1]=f;
            f=Math.abs(f);
            if (Double.isNaN(minmax[2]) || minmax[2]>f)
              minmax[2]=f;
            if (Double.isNaN(minmax[3]) || minmax[3]<f)
              minmax[3]=f;
          }
        }
      // Selection and remainder are included only while a selection exists.
      if (smSelected==null) continue;
      for (int j=0; j<2; j++) {
        StateMachine sm=(j==0)?smSelected:smRemainder;
        double f=getNodeValue(sm,i);
        if (Double.isNaN(f)) continue;
        // The selection views always use referenceSM. In multi-reference mode referenceSM is null,
        // so they contribute plain values.
        double rf=(referenceSM!=null)?getNodeValue(referenceSM,i):Double.NaN;
        if (!Double.isNaN(rf) && !gViewSelection[j].equals(referenceView)) {
            f-=rf;
        }
        if (Double.isNaN(minmax[0]) || minmax[0]>f)
          minmax[0]=f;
        if (Double.isNaN(minmax[1]) || minmax[1]<f)
          minmax[1]=f;
        f=Math.abs(f);
        if (Double.isNaN(minmax[2]) || minmax[2]>f)
          minmax[2]=f;
        if (Double.isNaN(minmax[3]) || minmax[3]<f)
          minmax[3]=f;
      }
    }
    // Only the minimum gets a default; the other entries stay NaN when no visible graph has a
    // value.
    if (Double.isNaN(minmax[0])) minmax[0]=0;
    return minmax;
  }
  /**
   * Returns the value of the given link in the given state machine
   * according to the currently shown aggregate
   */
  protected double getLinkValue(StateMachine stm, int linkIdx) {
    if (stm==null || linkIdx<0) return Double.NaN;
    WeightedObject link=stm.linkData.elementAt(linkIdx);
    if (link==null) return Double.NaN;
    return (shownAggregateLinks==ShowInfo.relative_frequency)?link.frequency:
           (shownAggregateLinks==ShowInfo.weight)?link.weight:link.count;
  }
  /**
   * Returns the index of the link going in the opposite direction,
   * the same index for a self-loop, or -1 if there is none
   */
  protected int getOppositeLinkIndex(int linkIdx) {
    if (linkIdx<0) return -1;
    LinkObject l=topology.links.elementAt(linkIdx);
    if (l==null) return -1;
    if (l.startId.equals(l.endId)) return linkIdx; //self-loop
    return topology.getLinkIndex(l.endId,l.startId);
  }
  /**
   * Sets whether the node size varies with the node value
   */
  public void setVaryNodeSize(boolean toVary) {
    ShowInfo showInfo=utilMain.vertexShapeTransformer.getShowInfo();
    if (showInfo.varyNodeSize==toVary) return;
    showInfo.varyNodeSize=toVary;
    if (isShowing()) {
      gViewMain .repaint();
      if (gViewClasses!=null)
        for (int i=0; i<gViewClasses.length; i++)
          gViewClasses[i].repaint();
      if (gViewSelection!=null)
        for (int i=0; i<gViewSelection.length; i++)
          gViewSelection[i].repaint();
    }
  }
  /**
   * Sets whether net flows (differences between opposite links) are shown
   */
  public void setShowNetFlows(boolean net) {
    ShowInfo showInfo=utilMain.edgeStrokeTransformer.getShowInfo();
    if (showInfo.showNetFlow==net) return;
    showInfo.showNetFlow=net;
    // Link ranges depend on net flow, so they are recomputed.
    if (isShowing())
      updateViewAdaptFocusers(false,false);
  }

  /**
   * Returns minimum and maximum values of all links for the shown state machines,
   * also min and max of the absolute values of the delta relative to the reference
   */
  protected double[] getLinkValueRange() {
    if (topology==null) return null;
    StateMachine smAll=smShown.elementAt(0);
    if (smAll==null) return null;
    Vector<StateMachine> smClasses=smData.aggrClasses;
    ShowInfo showInfo=utilMain.edgeStrokeTransformer.getShowInfo();
    double minmax[]={
        Double.NaN,Double.NaN, //full range of the original values
        Double.NaN,Double.NaN  //full range of the absolute values of the delta
    };
    for (int i=0; i<topology.links.size(); i++) {
      // In net-flow mode each link is compared with the link in the opposite direction. oIdx is -1
      // when there is none and equals i for a self-loop.
      int oIdx=(showInfo.showNetFlow)?getOppositeLinkIndex(i):-1;
      if (graphVisible==null || graphVisible[0]) {
        double f=getLinkValue(smAll,i);
        // As for nodes, this continue skips the link for the classes and the selection as well.
        if (Double.isNaN(f)) continue;
        // Net flow keeps only the surplus over the opposite link and is never negative. Example:
        // A→B 0.30 and B→A 0.10 give 0.20 for A→B and 0 for B→A; a self-loop always gives 0.
        if (oIdx>=0) {
          double of=getLinkValue(smAll,oIdx);
          if (!Double.isNaN(of))
            f=(f>of)?f-of:0;
        }
        // For the overall summary the reference value is reduced to its net flow in the same way
        // before it is subtracted.
        StateMachine refSM=(soleRefSM!=null)?soleRefSM[0]:referenceSM;
        double rf=(refSM!=null)?getLinkValue(refSM,i):Double.NaN;
        if (!Double.isNaN(rf)) {
          if (oIdx>=0) {
            double orf=getLinkValue(refSM,oIdx);
            if (!Double.isNaN(orf))
              rf=(rf>orf)?rf-orf:0;
          }
          if (!gViewMain .equals(referenceView)) {
              f-=rf;
          }
        }
        if (Double.isNaN(minmax[0]) || minmax[0]>f)
          minmax[0]=f;
        if (Double.isNaN(minmax[1]) || minmax[1]<f)
          minmax[1]=f;
        f=Math.abs(f);
        if (Double.isNaN(minmax[2]) || minmax[2]>f)
          minmax[2]=f;
        if (Double.isNaN(minmax[3]) || minmax[3]<f)
          minmax[3]=f;
      }
      if (smClasses!=null && gViewClasses!=null)
        for (int j=0; j<smClasses.size() && j<gViewClasses.length; j++) {
          if (graphVisible==null || graphVisible[1+j]) {
            double f=getLinkValue(smClasses.elementAt(j),i);
            if (Double.isNaN(f)) continue;
            if (oIdx>=0) {
              double of=getLinkValue(smClasses.elementAt(j),oIdx);
              if (!Double.isNaN(of))
                f=(f>of)?f-of:0;
            }
            StateMachine refSM=(soleRefSM!=null)?soleRefSM[1+j]:referenceSM;
            double rf=(refSM!=null)?getLinkValue(refSM,i):Double.NaN;
            if (!Double.isNaN(rf) && !gViewClasses[j].equals(referenceView)) {
                f-=rf;
            }
            if (Double.isNaN(minmax[0]) || minmax[0]>f)
              minmax[0]=f;
            if (Double.isNaN(minmax[1]) || minmax[1]<f)
              minmax[1]=f;
            f=Math.abs(f);
            if (Double.isNaN(minmax[2]) || minmax[2]>f)
              minmax[2]=f;
            if (Double.isNaN(minmax[3]) || minmax[3]<f)
              minmax[3]=f;
          }
        }
      if (smSelected==null) continue;
      for (int j=0; j<2; j++) {
        StateMachine sm=(j==0)?smSelected:smRemainder;
        double f=getLinkValue(sm,i);
        if (Double.isNaN(f)) continue;
        if (oIdx>=0) {
          double of=getLinkValue(sm,oIdx);
          if (!Double.isNaN(of))
            f=(f>of)?f-of:0;
        }
        double rf=(referenceSM!=null)?getLinkValue(referenceSM,i):Double.NaN;
        if (!Double.isNaN(rf) && !gViewSelection[j].equals(referenceView)) {
            f-=rf;
        }
        if (Double.isNaN(minmax[0]) || minmax[0]>f)
          minmax[0]=f;
        if (Double.isNaN(minmax[1]) || minmax[1]<f)
          minmax[1]=f;
        f=Math.abs(f);
        if (Double.isNaN(minmax[2]) || minmax[2]>f)
          minmax[2]=f;
        if (Double.isNaN(minmax[3]) || minmax[3]<f)
          minmax[3]=f;
        if (Double.isNaN(minmax[3]) || minmax[3]<f)
          minmax[3]=f;
      }
    }
    // As for nodes, only the minimum gets a default.
    if (Double.isNaN(minmax[0])) minmax[0]=0;
    return minmax;
  }

  /**
   * current filter ranges for the node and link data, as computed over all
   * shown graphs, and the minimum values chosen by the user
   */
  protected double minNodeFreq=Double.NaN, maxNodeFreq=Double.NaN,
      minLinkFreq=Double.NaN, maxLinkFreq=Double.NaN,
      userMinNodeFreq=Double.NaN, userMinLinkFreq=Double.NaN;
  /**
   * Sets the focus range of values adaptively to the currently shown
   * nodes and links data
   */
  protected void updateViewAdaptFocusers(boolean nodeAggregateChanged,
                                         boolean linkAggregateChanged) {
    ShowInfo nodeShowInfo=utilMain.vertexFillTransformer.getShowInfo();
    ShowInfo linkShowInfo=utilMain.edgeStrokeTransformer.getShowInfo();
    // On the first call the previous bounds are still NaN and are taken from the ShowInfo.
    if (Double.isNaN(minNodeFreq))
      minNodeFreq=nodeShowInfo.minAbsValue;
    if (Double.isNaN(maxNodeFreq))
      maxNodeFreq=nodeShowInfo.maxAbsValue;

    if (Double.isNaN(minLinkFreq))
      minLinkFreq=linkShowInfo.minAbsValue;
    if (Double.isNaN(maxLinkFreq))
      maxLinkFreq=linkShowInfo.maxAbsValue;

    utilMain.setStateMachineToShow(smShown.elementAt(0));
    linkShowInfo.shownAggregate=shownAggregateLinks;
    nodeShowInfo.shownAggregate=shownAggregateNodes;
    double nodeFreqRange[]=getNodeValueRange(),
           linkFreqRange[]=getLinkValueRange(),
           nodeMin,nodeMax,linkMin,linkMax;
    // Entries 0..1 are the signed range of values or differences, 2..3 the range of their absolute
    // values. The focus logic below works on the absolute range.
    if (nodeFreqRange!=null) {
      nodeShowInfo.setValueRange(nodeFreqRange[0],nodeFreqRange[1]);
      nodeShowInfo.setAbsValueRange(nodeFreqRange[2],nodeFreqRange[3]);
    }
    if (linkFreqRange!=null) {
      linkShowInfo.setValueRange(linkFreqRange[0],linkFreqRange[1]);
      linkShowInfo.setAbsValueRange(linkFreqRange[2],linkFreqRange[3]);
    }
    if (gViewClasses!=null) {
      Vector<StateMachine> aggrClasses=smData.aggrClasses;
      if (aggrClasses!=null && aggrClasses.size()==gViewClasses.length) {
        for (int i=0; i<gViewClasses.length; i++) {
          utilClasses[i].setStateMachineToShow(aggrClasses.elementAt(i));
        }
      }
    }
    // Unless the values span a positive range, the filter and the text fields are left untouched.
    if (nodeShowInfo.maxValue>nodeShowInfo.minValue) {
      // The fields are parsed against the bounds from the previous update, not the new ones. A
      // value typed within the old range is therefore kept for the rules below to adapt.
      nodeMin= getNumFromField(tfShowMinNodeFreq,minNodeFreq,maxNodeFreq,true);
      nodeMax= getNumFromField(tfShowMaxNodeFreq,minNodeFreq,maxNodeFreq,false);
      // A minimum the user typed (userMinNodeFreq) wins over the field while it stays below the
      // new maximum. It is raised to the new data minimum if that is higher. Example: typed 0.05
      // with a new range 0.10..0.80 gives 0.10; with a new maximum of 0.04 the typed value is
      // ignored.
      if (!Double.isNaN(userMinNodeFreq) && !(userMinNodeFreq>=nodeShowInfo.maxAbsValue))
        nodeMin=Math.max(userMinNodeFreq,nodeShowInfo.minAbsValue);
      else {
        // Read as a || (b && c). The minimum goes back to the data minimum when the shown
        // aggregate changed, or when the data minimum moved and the current minimum lies outside
        // the new range.
        boolean changeFocusMin=nodeAggregateChanged ||
                               nodeShowInfo.minAbsValue!=minNodeFreq &&
                               (nodeMin<nodeShowInfo.minAbsValue || nodeMin>=nodeShowInfo.maxAbsValue);
        if (changeFocusMin) //user did not change -> simply show all data
          nodeMin=nodeShowInfo.minAbsValue;
      }
      // Compares the new signed maximum with the previous upper bound. If they match, the maximum
      // read from the field is kept. Otherwise it is reset to the new data maximum when the field
      // sat at the old bound or the data maximum has risen. A typed maximum above the new data
      // maximum is rescaled to keep its relative distance from the top. Example: old range 0..1.0,
      // typed 0.8 (20% of the width below the top), new range 0..0.5 gives 0.5-0.2*0.5=0.4.
      if (nodeShowInfo.maxValue==maxNodeFreq)
        ; //user did not change the focus -> preserve his/her choice!
      else
        if (nodeMax>=maxNodeFreq || maxNodeFreq<nodeShowInfo.maxAbsValue)
          nodeMax=nodeShowInfo.maxAbsValue; //not changed by user or max has risen -> set to max
        else
          if (nodeMax>nodeShowInfo.maxAbsValue) { //user choice outside the data range
            double diffNodeMax=maxNodeFreq-nodeMax,
                nodeDiff=maxNodeFreq-minNodeFreq, ratioNodeMax=diffNodeMax/nodeDiff;
            nodeDiff=nodeShowInfo.maxAbsValue-nodeShowInfo.minAbsValue;
            nodeMax=nodeShowInfo.maxAbsValue-ratioNodeMax*nodeDiff;
          }
      // These become the previous bounds that the next update compares against.
      minNodeFreq=nodeShowInfo.minAbsValue;
      maxNodeFreq=nodeShowInfo.maxAbsValue;
      nodeShowInfo.setFilterRange(nodeMin,nodeMax);

      // Counts (aggregate 0) are shown without decimals, frequencies and weights with two.
      boolean relative=shownAggregateNodes!=ShowInfo.absolute_count;
      tfDataMinNodeFreq.setText(
          StringUtil.doubleToStr(nodeShowInfo.minValue,relative?2:0));
      tfDataMaxNodeFreq.setText(
          StringUtil.doubleToStr(nodeShowInfo.maxValue,relative?2:0));
      tfShowMinNodeFreq.setText(
          StringUtil.doubleToStr(nodeMin,relative?2:0));
      tfShowMaxNodeFreq.setText(
          StringUtil.doubleToStr(nodeMax,relative?2:0));
    }
    // Same rules as for nodes, applied to the link fields and userMinLinkFreq.
    if (linkShowInfo.maxValue>linkShowInfo.minValue) {
      linkMin= getNumFromField(tfShowMinLinkFreq,minLinkFreq,maxLinkFreq,true);
      linkMax= getNumFromField(tfShowMaxLinkFreq,minLinkFreq,maxLinkFreq,false);
      if (!Double.isNaN(userMinLinkFreq) && !(userMinLinkFreq>=linkShowInfo.maxAbsValue))
        linkMin=Math.max(userMinLinkFreq,linkShowInfo.minAbsValue);
      else {
        boolean changeFocusMin=linkAggregateChanged ||
                               linkShowInfo.minAbsValue!=minLinkFreq &&
                               (linkMin<linkShowInfo.minAbsValue || linkMin>=linkShowInfo.maxAbsValue);
        if (changeFocusMin) //user did not change -> simply show all data
          linkMin=linkShowInfo.minAbsValue;
      }
      if (linkShowInfo.maxValue==maxLinkFreq)
        ; //user did not change the focus -> preserve his/her choice!
      else
        if (linkMax>=maxLinkFreq || maxLinkFreq<linkShowInfo.maxAbsValue)
          linkMax=linkShowInfo.maxAbsValue; //not changed by user or max has risen -> set to max
        else
          if (linkMax>linkShowInfo.maxAbsValue) { //user choice outside the data range
            double diffLinkMax=maxLinkFreq-linkMax,
                linkDiff=maxLinkFreq-minLinkFreq, ratioLinkMax=diffLinkMax/linkDiff;
            linkDiff=linkShowInfo.maxAbsValue-linkShowInfo.minAbsValue;
            linkMax=linkShowInfo.maxAbsValue-ratioLinkMax*linkDiff;
          }
      minLinkFreq=linkShowInfo.minAbsValue;
      maxLinkFreq=linkShowInfo.maxAbsValue;
      linkShowInfo.setFilterRange(linkMin,linkMax);

      boolean relative=shownAggregateLinks!=ShowInfo.absolute_count;
      tfDataMinLinkFreq.setText(
          StringUtil.doubleToStr(linkShowInfo.minValue,relative?2:0));
      tfDataMaxLinkFreq.setText(
          StringUtil.doubleToStr(linkShowInfo.maxValue,relative?2:0));
      tfShowMinLinkFreq.setText(
          StringUtil.doubleToStr(linkMin,relative?2:0));
      tfShowMaxLinkFreq.setText(
          StringUtil.doubleToStr(linkMax,relative?2:0));
    }
    gViewMain .repaint();
    if (gViewClasses!=null)
      for (int i=0; i<gViewClasses.length; i++)
        gViewClasses[i].repaint();
    if (gViewSelection!=null)
      for (int i=0; i<gViewSelection.length; i++)
        gViewSelection[i].repaint();
  }
  /**
   * Attempts to find a float number in the text field; if failed or the num
   * is out of range, returns the boundary value (lowBound or highBound) depending
   * on mustBeMin
   */
  protected double getNumFromField(JTextField tf, double lowBound,
                                    double highBound, boolean mustBeMin) {
    if (tf==null) return (mustBeMin)?lowBound:highBound;
    try {
      double num=Double.parseDouble(tf.getText());
      if (num>=lowBound && num<=highBound) {
        // A minimum less than 0.01 above lowBound becomes lowBound, and a maximum less than 0.01
        // below highBound becomes highBound; the field is rewritten. Example with bounds 0..1: min
        // "0.005" returns 0 and shows "0.00"; max "0.995" returns 1 and shows "1.00".
        if (mustBeMin && num-lowBound<0.01) { //too close to the lowest value => set to min
          tf.setText(StringUtil.doubleToStr(lowBound,2));
          return lowBound;
        }
        else
          if (mustBeMin || !(highBound-num<0.01))
            return num;
        tf.setText(StringUtil.doubleToStr(highBound,2));
        return highBound;
      }
    } catch (Exception e) {}
    // The field is rewritten with two decimals here, even when counts are shown.
    if (mustBeMin)
      tf.setText(StringUtil.doubleToStr(lowBound,2));
    else
      tf.setText(StringUtil.doubleToStr(highBound,2));
    return (mustBeMin)?lowBound:highBound;
  }
  /**
   * Returns filtering values for node frequencies (min, max) and
   * link frequencies (min, max)
   */
  public double[] getFocusRangesNodesLinks() {
    ShowInfo nodeShowInfo=utilMain.vertexFillTransformer.getShowInfo();
    ShowInfo linkShowInfo=utilMain.edgeStrokeTransformer.getShowInfo();

    // Reading may rewrite fields that hold out-of-range or unparsable values.
    double range[]={
      getNumFromField(tfShowMinNodeFreq,nodeShowInfo.minAbsValue,nodeShowInfo.maxAbsValue,true),
      getNumFromField(tfShowMaxNodeFreq,nodeShowInfo.minAbsValue,nodeShowInfo.maxAbsValue,false),
      getNumFromField(tfShowMinLinkFreq,linkShowInfo.minAbsValue,linkShowInfo.maxAbsValue,true),
      getNumFromField(tfShowMaxLinkFreq,linkShowInfo.minAbsValue,linkShowInfo.maxAbsValue,false)
    };
    return range;
  }
  /**
   * Sets filtering values for node frequencies (min, max) and
   * link frequencies (min, max)
   */
  public void setFocusRangesNodesLinks(double range[]) {
    if (range==null) return;
    
    ShowInfo nodeShowInfo=utilMain.vertexFillTransformer.getShowInfo();
    ShowInfo linkShowInfo=utilMain.edgeStrokeTransformer.getShowInfo();
    // range needs four values: node min, node max, link min, link max. The text fields and views
    // are not updated here.
    nodeShowInfo.setFilterRange(range[0],range[1]);
    linkShowInfo.setFilterRange(range[2],range[3]);
  }
  /**
   * Returns the filtering focus texts for node frequencies (min, max) and
   * link frequencies (min, max)
   */
  public String[] getFocusRangeTexts() {
    String str[]={
        tfShowMinNodeFreq.getText(),
        tfShowMaxNodeFreq.getText(),
        tfShowMinLinkFreq.getText(),
        tfShowMaxLinkFreq.getText()
    };
    return str;
  }
  /**
   * Sets the focus texts for node frequencies (min, max) and link frequencies (min, max)
   */
  public void setFocusRangeTexts(String txt[]) {
    if (txt==null) return;

    // txt needs four entries in the same order. Only the texts change; they are parsed at the next
    // range update or Enter.
    tfShowMinNodeFreq.setText(txt[0]);
    tfShowMaxNodeFreq.setText(txt[1]);
    tfShowMinLinkFreq.setText(txt[2]);
    tfShowMaxLinkFreq.setText(txt[3]);
    if (isShowing()) {
      gViewMain .repaint();
      if (gViewClasses!=null)
        for (int i=0; i<gViewClasses.length; i++)
          gViewClasses[i].repaint();
    }
  }
  /**
   * Undoes any possible zooms and pannings
   */
  public void resetLayoutAppearance() {
    RenderContext rc=gViewMain.getRenderContext();
    MultiLayerTransformer trans=rc.getMultiLayerTransformer();
    // Identity means no zoom or pan; only the main viewer's transformer is reset here.
    trans.setToIdentity();
  }

/**
   * implements HighlightListener - does nothing
   */
  public void highlightSetChanged(Object source, String setId, Vector highlighted) {}
  /**
   * implements HighlightListener - updates views where the selection is shown
   */
  public void selectSetChanged(Object source, String setId, Vector selected) {
    showObjectSelection();
  }

  /**
   * Closes the selection window and detaches this panel from the highlighter of the table's entity
   * set.
   */
  public void destroy() {
    if (selectionShowFrame!=null) {
      selectionShowFrame.dispose();
      selectionShowFrame=null;
    }
    if (smTable != null &&
                core != null &&
                core.getHighlighterForSet(smTable.getEntitySetIdentifier())!=null) {
                  core.getHighlighterForSet(smTable.getEntitySetIdentifier()).removeHighlightListener(this);
    }
  }
  
  /**
   * Reacts to changes of the focus fields and to choices in the popup menu
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() instanceof JTextField) {
        if (e.getSource().equals(tfShowMinNodeFreq) ||
            e.getSource().equals(tfShowMaxNodeFreq)) {
          boolean changed=false;
          ShowInfo nodeShowInfo=utilMain.vertexFillTransformer.getShowInfo();
          // Enter in either field re-reads both, clamped to the current absolute range.
          double nodeMin= getNumFromField(tfShowMinNodeFreq,nodeShowInfo.minAbsValue,nodeShowInfo.maxAbsValue,true),
              nodeMax= getNumFromField(tfShowMaxNodeFreq,nodeShowInfo.minAbsValue,nodeShowInfo.maxAbsValue,false);
          changed=nodeMin!=nodeShowInfo.filterMin || nodeMax!=nodeShowInfo.filterMax;
          if (changed) {
            // Only a typed minimum is remembered across data changes; the maximum follows the
            // rules in updateViewAdaptFocusers.
            if (e.getSource().equals(tfShowMinNodeFreq))
              //user choice becomes dominating
              userMinNodeFreq=nodeMin;
            nodeShowInfo.setFilterRange(nodeMin,nodeMax);
          }
          if (changed) {
            if (gViewMain.isShowing())
              gViewMain.repaint();
            if (gViewClasses!=null)
              for (int i=0; i<gViewClasses.length; i++)
                if (gViewClasses[i].isShowing())
                  gViewClasses[i].repaint();
            if (gViewSelection!=null)
              for (int i=0; i<gViewSelection.length; i++)
                if (gViewSelection[i].isShowing())
                  gViewSelection[i].repaint();
          }
        }
        else if (e.getSource().equals(tfShowMinLinkFreq) ||
            e.getSource().equals(tfShowMaxLinkFreq)) {
          boolean changed=false;
          ShowInfo linkShowInfo=utilMain.edgeStrokeTransformer.getShowInfo();
          double linkMin= getNumFromField(tfShowMinLinkFreq,linkShowInfo.minAbsValue,linkShowInfo.maxAbsValue,true),
              linkMax= getNumFromField(tfShowMaxLinkFreq,linkShowInfo.minAbsValue,linkShowInfo.maxAbsValue,false);
          changed=linkMin!=linkShowInfo.filterMin || linkMax!=linkShowInfo.filterMax;
          if (changed) {
            if (e.getSource().equals(tfShowMinLinkFreq))
              //user choice becomes dominating
              userMinLinkFreq=linkMin;
            linkShowInfo.setFilterRange(linkMin,linkMax);
          }
          if (changed) {
            if (gViewMain.isShowing())
              gViewMain.repaint();
            if (gViewClasses!=null)
              for (int i=0; i<gViewClasses.length; i++)
                if (gViewClasses[i].isShowing())
                  gViewClasses[i].repaint();
            if (gViewSelection!=null)
              for (int i=0; i<gViewSelection.length; i++)
                if (gViewSelection[i].isShowing())
                  gViewSelection[i].repaint();
          }
        }
    }
    else if (e.getSource() instanceof JMenuItem) {
      // Menu items carry the element ID as action command. With a link highlighted it is looked up
      // among link frequency columns, otherwise among node columns.
      if (highlightedEdgeID!=null) {
        int idx=smTable.getLinkFrequencyColumnIndex(e.getActionCommand());
        if (idx>=0) {
          Vector attrIds=new Vector(1,1);
          attrIds.add(smTable.getAttributeId(idx));
          // Opens a dynamic query tool on the table for that single attribute.
          core.getDisplayProducer().makeQueryOrSearchTool("dynamic_query",smTable,attrIds);
        }
      }
      else {
        int idx=smTable.getNodeFrequencyColumnIndex(e.getActionCommand());
        if (idx>=0) {
          Vector attrIds=new Vector(1,1);
          attrIds.add(smTable.getAttributeId(idx));
          core.getDisplayProducer().makeQueryOrSearchTool("dynamic_query",smTable,attrIds);
        }
      }
    }
  }
  
  public void componentResized(ComponentEvent e) {
    if (e.getSource().equals(this)) {
      Dimension size=getSize();
      // Sizes below 200 pixels in either direction are ignored.
      if (size.width<200 || size.height<200)
        return;
      // The wrapper is installed only once, at the first large enough resize, replacing the
      // provisional 680x680.
      if (neverDrawn) {
        setGraphLayout(graphLayout);
        neverDrawn =false;
      }
      if (gViewMain .isShowing())
        gViewMain .repaint();
      if (gViewClasses!=null)
        for (int i=0; i<gViewClasses.length; i++)
          if (gViewClasses[i].isShowing())
            gViewClasses[i].repaint();
    }
    else
      if (e.getSource().equals(selectionShowFrame) && selectionShowFrame.isShowing() && gViewSelection!=null)
        for (int i=0; i<gViewSelection.length; i++)
          gViewSelection[i].repaint();
  }
  
  /**
   * Adds a listener to be notified about selection of an aggregate
   * state machine by means of a mouse click
   */
  public void addStateMachineSelectionListener(StateMachineSelectionListener listener) {
    if (listener==null) return;
    if (smSelListeners==null)
      smSelListeners=new Vector<StateMachineSelectionListener>(10,10);
    if (!smSelListeners.contains(listener))
      smSelListeners.addElement(listener);
  }

  /**
   * Removes the given listener of state machine selection
   */
  public void removeStateMachineSelectionListener(StateMachineSelectionListener listener) {
    if (listener==null || smSelListeners==null) return;
    smSelListeners.remove(listener);
    // The vector is set to null when empty; notifyStateMachineSelection checks for that.
    if (smSelListeners.isEmpty())
      smSelListeners=null;
  }

  /**
   * Notifies all registered listeners of state machine selection abut the
   * selected stm
   */
  public void notifyStateMachineSelection(StateMachine stm, Component viewer) {
    if (smSelListeners==null) return;
    for (int i=0; i<smSelListeners.size(); i++)
      smSelListeners.elementAt(i).stateMachineSelected(stm,viewer);
  }

  /**
   * Implements ComponentListener - does nothing
   */
  public void componentMoved(ComponentEvent e) {}
  /**
   * Implements ComponentListener - does nothing
   */
  public void componentShown(ComponentEvent e) {}
  /**
   * Implements ComponentListener - does nothing
   */
  public void componentHidden(ComponentEvent e) {}

  /**
   * detects whether mousePressed also corresponds to pressing the right
   * mouse button or some called-context key
   */
  protected boolean checkRightButtonPressed(MouseEvent e) {
    if (e==null) return false;
    int modif=e.getModifiers();
    // With getModifiers, ALT_MASK shares its bit with BUTTON2_MASK and BUTTON3_MASK with
    // META_MASK, so a middle-button press or the Meta key also counts.
    if ((modif&InputEvent.ALT_MASK)==InputEvent.ALT_MASK)
      return true;
    if ((modif&InputEvent.BUTTON3_MASK)==InputEvent.BUTTON3_MASK)
      return true;
    return false;
  }

  /**
   * The popup menu offering filtering by the highlighted link or node
   */
  protected JPopupMenu menu = null;
  
  /**
   * implements MouseListener - with the right button, notifies about the
   * selected state machine; otherwise shows the filtering menu
   * for the highlighted link or node
   */
  public void mousePressed(MouseEvent e) {
    if (e.getSource() instanceof VisualizationViewer) {
      // A right press reports the clicked viewer's machine to the listeners; other presses open a
      // filter menu for the highlighted link or node.
      if (checkRightButtonPressed(e)) {
        VisualizationViewer v=(VisualizationViewer)e.getSource();
        if (v.equals(gViewMain))
          notifyStateMachineSelection(smShown.elementAt(0),v);
        else {
          boolean found=false;
          if (gViewClasses!=null)
            for (int i=0; i<gViewClasses.length && !found; i++)
              if (v.equals(gViewClasses[i])) {
                found=true;
                notifyStateMachineSelection(smShown.elementAt(i+1),v);
              }
          if (!found && gViewSelection!=null)
            for (int i=0; i<gViewSelection.length && !found; i++)
              if (v.equals(gViewSelection[i])) {
                found=true;
                notifyStateMachineSelection((i==0)?smSelected:smRemainder,v);
              }
        }
      }
      else 
        if (highlightedEdgeID!=null) {
          menu=new JPopupMenu();
          JMenuItem mi=new JMenuItem("Filter by "+highlightedEdgeID);
          mi.setActionCommand(highlightedEdgeID);
          mi.addActionListener(this);
          menu.add(mi);
          int idx1=topology.getLinkIndex(highlightedEdgeID),
              idx2=getOppositeLinkIndex(idx1);
          // The opposite link is offered too, unless there is none or the link is a self-loop.
          if (idx2>=0 && idx2!=idx1) {
            menu.addSeparator();
            mi=new JMenuItem("Filter by "+topology.links.elementAt(idx2).id);
            mi.setActionCommand(topology.links.elementAt(idx2).id);
            mi.addActionListener(this);
            menu.add(mi);
          }
          menu.show(e.getComponent(),e.getX(),e.getY());
        }
        else 
          if (highlightedVertexID!=null) {
            menu=new JPopupMenu();
            JMenuItem mi=new JMenuItem("Filter by "+highlightedVertexID);
            mi.setActionCommand(highlightedVertexID);
            mi.addActionListener(this);
            menu.add(mi);
            menu.addSeparator();
            menu.show(e.getComponent(),e.getX(),e.getY());
          }
    }
  }
  
  /**
   * On a double click, lets the user choose which graphs to show, in what order
   * and in how many columns
   */
  public void mouseClicked(MouseEvent e) {
    // Works only with class views, when graphPanel has a GridLayout.
    if (e.getClickCount()==2 && gViewClasses!=null && gViewClasses.length>0) {
      JCheckBox cb[]=new JCheckBox[1+gViewClasses.length];
      // Check boxes start from what is showing now.
      cb[0]=new JCheckBox("Overall summary",gViewMain.isShowing());
      JPanel pp=new JPanel(new BorderLayout());
      pp.add(cb[0],BorderLayout.NORTH);
      JPanel p=new JPanel(new GridLayout(gViewClasses.length,1));
      pp.add(p,BorderLayout.CENTER);
      for (int i=0; i<gViewClasses.length; i++) {
        cb[1+i]=new JCheckBox(smData.aggrClasses.elementAt(i).id,gViewClasses[i].isShowing());
        cb[i+1].setBackground(smData.aggrClasses.elementAt(i).color);
        if (CS.getLuminance(smData.aggrClasses.elementAt(i).color)<=0.5f)
          cb[i+1].setForeground(Color.white);
        // With an order set, boxes are added in display order so the reorderer starts from it.
        if (order==null)
          p.add(cb[i+1]);
      }
      if (order!=null)
        for (int i=0; i<order.length; i++)
          p.add(cb[1+order[i]]);
      ComponentReorderer reorderer=new ComponentReorderer(p);
      JPanel mainP=new JPanel(new BorderLayout());
      mainP.add(new JLabel("Which graphs to show?"),BorderLayout.NORTH);
      mainP.add(pp,BorderLayout.CENTER);
      p=new JPanel(new FlowLayout(FlowLayout.CENTER,20,3));
      JButton b=new JButton("Deselect all");
      b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          for (int i=0; i<cb.length; i++)
            cb[i].setSelected(false);
        }
      });
      p.add(b);
      b=new JButton("Select all");
      b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          for (int i=0; i<cb.length; i++)
            cb[i].setSelected(true);
        }
      });
      p.add(b);
      pp=new JPanel(new GridLayout(2,1));
      pp.add(p);
      p=new JPanel(new RowLayout(5,0));
      p.add(new JLabel("Number of columns?"));
      GridLayout grl=(GridLayout)graphPanel.getLayout();
      JTextField tf=new JTextField(Integer.toString(grl.getColumns()),2);
      p.add(tf);
      JCheckBox cbAuto=new JCheckBox("determine automatically",prefNColumns==0);
      p.add(cbAuto);
      pp.add(p);
      mainP.add(pp,BorderLayout.SOUTH);
      OKDialog dia=new OKDialog(CManager.getFrame(this),"Graphs to show",true);
      dia.addContent(mainP);
      dia.show();
      if (dia.wasCancelled()) return;
      int nOn=0;
      for (int i=0; i<cb.length; i++)
        if (cb[i].isSelected()) ++nOn;
      // At least one graph must stay visible; the grid code relies on it.
      if (nOn<1) {
        core.getUI().showMessage("Nothing is selected!",true);
        return;
      }
      if (graphVisible==null || graphVisible.length!=cb.length)
        graphVisible=new boolean[cb.length];
      boolean changed=reorderer.isOrderChanged();
      for (int i=0; i<cb.length; i++) {
        graphVisible[i]=cb[i].isSelected();
        changed=changed || graphVisible[i]!=((i==0)?gViewMain.isShowing():
                                                    gViewClasses[i-1].isShowing());
      }
      // Maps the boxes' new positions back to class indices. cb[0] is not in the reordered panel,
      // so j starts at 1.
      if (reorderer.isOrderChanged()) { // remember the order
        Component c[]=reorderer.getContainer().getComponents();
        if (order==null || order.length!=c.length)
          order=new int[c.length];
        for (int i=0; i<c.length; i++) {
          order[i]=-1;
          for (int j=1; j<cb.length && order[i]<0; j++)
            if (cb[j].equals(c[i]))
              order[i]=j-1;
        }
      }
      // The grid is rebuilt when something changed or the automatic-columns choice was toggled.
      if (changed || cbAuto.isSelected()!=(prefNColumns==0)) {
        int nc=0;
        if (!cbAuto.isSelected()) {
          try { nc=Integer.parseInt(tf.getText()); } catch (Exception ex) {}
          // An invalid column count cancels a mere column change; otherwise it falls back to
          // automatic columns.
          if (nc<1) {
            if (!changed) return;
            nc=0;
          }
        }
        int nRows=1, nColumns=1;
        if (nc<1) {
          prefNColumns=0;
          // Example: 3 graphs give round(1.73)=2 rows and 2 columns.
          nRows=(int)Math.round(Math.sqrt(1.0*nOn));
          for (nColumns=(int)Math.ceil(1.0*nOn/nRows); nRows*nColumns<nOn; nColumns++);
        }
        else {
          prefNColumns=nc;
          nColumns=nc;
          for (nRows=(int)Math.ceil(1.0*nOn/nColumns); nRows*nColumns<nOn; nRows++);
        }
        // removeAll before re-adding so addComponentToGraphPanel stops at each viewer's panel.
        graphPanel.removeAll();
        graphPanel.setLayout(new GridLayout(nRows,nColumns));
        if (graphVisible[0])
          addComponentToGraphPanel(gViewMain);
        addGraphViewersToGraphPanel();
        graphPanel.invalidate();
        graphPanel.validate();
        updateViewAdaptFocusers(false,false);
      }
    }
  }
  public void mouseReleased(MouseEvent e) {
  }
  public void mouseEntered(MouseEvent e) {
  }
  public void mouseExited(MouseEvent e) {
  }
  /**
   * Hides the popup menu, if it is visible, when the mouse is dragged
   */
  public void mouseDragged(MouseEvent e) {
    // Dragging pans the graph, so an open popup is hidden.
    if(menu!=null && menu.isVisible()){
      menu.setVisible(false);
    }
  }
  public void mouseMoved(MouseEvent e) {
  }
}
