/*
 * Builds the JUNG render transformers and renderers for a graph view, installs them in a viewer's
 * render context and renderer, and keeps them so the shown and reference state machines can be
 * swapped later. initialize computes maxima itself: the edge stroke and vertex fill transformers
 * run findMaxFrequency, and their ShowInfo objects are handed to the other edge and vertex
 * transformers, so each group reads one shared ShowInfo. initializeForSubView instead takes both
 * ShowInfo objects from the caller and computes nothing. Either initializer must run before the
 * two setters, which dereference the fields without null checks.
 */
package ui.graph_view;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.visualization.MultiLayerTransformer;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.renderers.DefaultVertexLabelRenderer;
import edu.uci.ics.jung.visualization.renderers.Renderer;

import java.awt.Color;

import spade.lib.util.LinkObject;
import spade.lib.util.StateMachine;
import spade.lib.util.Topology;
import spade.lib.util.WeightedObject;

/**
* Finds the maximum frequencies or maximum weight of links and generates
* various transformers for graph visualization (widths, sizes, colors,
* labels).
* Keeps the transformers for later on-demand changing.
*/
public class GraphViewUtilities {
/**
* Generate proper transformers of widths and colors for edges
*/
  public MyEdgeStrokeTransformer edgeStrokeTransformer=null;
  /**
   * Installed as the edge draw paint; after initialize it reads the ShowInfo returned by the
   * stroke transformer.
   */
  public MyEdgeColorTransformer edgeColorTransformer=null;
/**
* Generate proper transformers of fill colors, draw colors, sizes, and labels for nodes
*/
  public MyVertexColorTransformer vertexFillTransformer=null;
  /**
   * A second instance of the fill class with fill cleared, installed as the vertex draw paint.
   */
  public MyVertexColorTransformer vertexColorTransformer=null;
  public MyVertexShapeTransformer vertexShapeTransformer=null;
  public MyVertexLabelTransformer vertexLabelTransformer=null;
  
  /**
   * Replaces the viewer renderer's edge renderer in initialize; initializeForSubView leaves this
   * field and nodeLabelPositioner untouched.
   */
  public MyEdgeRenderer edgeRenderer=null;
  
  public MyNodeLabelPositioner nodeLabelPositioner=null;

  /**
  * Initializes the Transformers for proper visualization of the graph:
  * edge and node sizes depending on the aggregates, draw and fill colors for
  * nodes, labels, and edges depending on the animation states
   * @param graphLayout - needed for initializing nodeLabelPositioner
  */
  public void initialize(Topology topology,
                          StateMachine smToShow,
                          VisualizationViewer<WeightedObject,LinkObject> visViewer,
                          Layout graphLayout)
  {
    edgeStrokeTransformer=new MyEdgeStrokeTransformer();
    // The reference machine is null here, so the maxima computed now take no reference machine
    // into account.
    edgeStrokeTransformer.findMaxFrequency(topology, smToShow, null);
    edgeColorTransformer=new MyEdgeColorTransformer();
    edgeColorTransformer.setTopology(topology);
    edgeColorTransformer.setStateMachineToShow(smToShow);
    // The color transformer stores whatever ShowInfo the stroke transformer returns, so edge
    // colors read the same ShowInfo object as edge widths.
    edgeColorTransformer.setShowInfo(edgeStrokeTransformer.getShowInfo());
    RenderContext renderContext=visViewer.getRenderContext();
    renderContext.setEdgeStrokeTransformer(edgeStrokeTransformer);
    renderContext.setEdgeDrawPaintTransformer(edgeColorTransformer);
    Renderer renderer=visViewer.getRenderer();
    edgeRenderer=new MyEdgeRenderer();
    renderer.setEdgeRenderer(edgeRenderer);
    vertexFillTransformer=new MyVertexColorTransformer();
    // A separate findMaxFrequency call on the fill transformer; its ShowInfo is then shared by the
    // draw paint, label and shape transformers below.
    vertexFillTransformer.findMaxFrequency(topology, smToShow, null);
    renderContext.setVertexFillPaintTransformer(vertexFillTransformer);
    vertexColorTransformer = new MyVertexColorTransformer();
    vertexColorTransformer.setTopology(topology);
    vertexColorTransformer.setStateMachineToShow(smToShow);
    vertexColorTransformer.setShowInfo(vertexFillTransformer.getShowInfo());
    vertexColorTransformer.fill=false;
    renderContext.setVertexDrawPaintTransformer(vertexColorTransformer);
    vertexLabelTransformer=new MyVertexLabelTransformer();
    vertexLabelTransformer.setTopology(topology);
    vertexLabelTransformer.setStateMachineToShow(smToShow);
    vertexLabelTransformer.setShowInfo(vertexFillTransformer.getShowInfo());
    renderContext.setVertexLabelTransformer(vertexLabelTransformer);
    vertexShapeTransformer=new MyVertexShapeTransformer();
    vertexShapeTransformer.setTopology(topology);
    vertexShapeTransformer.setStateMachineToShow(smToShow);
    vertexShapeTransformer.setShowInfo(vertexFillTransformer.getShowInfo());
    renderContext.setVertexShapeTransformer(vertexShapeTransformer);
    // Labels are drawn in a darker red; setOpaque(false) keeps the label component from painting
    // its background over the graph.
    DefaultVertexLabelRenderer vlr=new DefaultVertexLabelRenderer(Color.red.darker());
    vlr.setOpaque(false);
    renderContext.setVertexLabelRenderer(vlr);
    nodeLabelPositioner=new MyNodeLabelPositioner();
    // The positioner needs the graph layout, which is the only use of graphLayout here.
    nodeLabelPositioner.setLayout(graphLayout);
    renderer.getVertexLabelRenderer().setPositioner(nodeLabelPositioner);
    // AUTO lets the positioner installed just above choose each label's placement.
    renderer.getVertexLabelRenderer().setPosition(Renderer.VertexLabel.Position.AUTO);
  }
  
  public void setStateMachineToShow (StateMachine sm) {
    // Each of the six transformers must exist, so an initializer must have run; otherwise the
    // first call throws NullPointerException.
    vertexFillTransformer.setStateMachineToShow(sm);
    vertexColorTransformer.setStateMachineToShow(sm);
    vertexLabelTransformer.setStateMachineToShow(sm);
    vertexShapeTransformer.setStateMachineToShow(sm);
    edgeStrokeTransformer.setStateMachineToShow(sm);
    edgeColorTransformer.setStateMachineToShow(sm);
  }

  public void setStateMachineReference(StateMachine referenceSM) {
    // Swaps the reference machine in all six transformers; MyEdgeColorTransformer switches from
    // black edges to red and blue by sign once a reference is set.
    vertexFillTransformer.setStateMachineReference(referenceSM);
    vertexColorTransformer.setStateMachineReference(referenceSM);
    vertexLabelTransformer.setStateMachineReference(referenceSM);
    vertexShapeTransformer.setStateMachineReference(referenceSM);
    edgeStrokeTransformer.setStateMachineReference(referenceSM);
    edgeColorTransformer.setStateMachineReference(referenceSM);
  }

  /**
  * Initializes the Transformers for proper visualization of a (link or node) subview
  * of the graph within a flow map: edge and node sizes depending on the aggregates
  */
  public void initializeForSubView(Topology topology,
                                   StateMachine smToShow,
                                   StateMachine referenceSM,
                                   VisualizationViewer<WeightedObject, LinkObject> visViewer,
                                   ShowInfo linkShowInfo,
                                   ShowInfo nodeShowInfo,
                                   MultiLayerTransformer trans)
  {
    // Unlike initialize, no maxima are computed: the caller's linkShowInfo and nodeShowInfo are
    // used as given, and the reference machine is set from the start.
    edgeStrokeTransformer=new MyEdgeStrokeTransformer();
    edgeStrokeTransformer.setTopology(topology);
    edgeStrokeTransformer.setStateMachineToShow(smToShow);
    edgeStrokeTransformer.setStateMachineReference(referenceSM);
    edgeStrokeTransformer.setShowInfo(linkShowInfo);
    RenderContext renderContext=visViewer.getRenderContext();
    renderContext.setEdgeStrokeTransformer(edgeStrokeTransformer);
    // Installs the caller's MultiLayerTransformer so the subview uses the coordinate transforms
    // that trans carries.
    renderContext.setMultiLayerTransformer(trans);
    edgeColorTransformer=new MyEdgeColorTransformer();
    edgeColorTransformer.setTopology(topology);
    edgeColorTransformer.setStateMachineToShow(smToShow);
    edgeColorTransformer.setStateMachineReference(referenceSM);
    edgeColorTransformer.setShowInfo(linkShowInfo);
    renderContext.setEdgeDrawPaintTransformer(edgeColorTransformer);
    vertexFillTransformer=new MyVertexColorTransformer();
    vertexFillTransformer.setTopology(topology);
    vertexFillTransformer.setStateMachineToShow(smToShow);
    vertexFillTransformer.setStateMachineReference(referenceSM);
    vertexFillTransformer.setShowInfo(nodeShowInfo);
    renderContext.setVertexFillPaintTransformer(vertexFillTransformer);
    vertexLabelTransformer=new MyVertexLabelTransformer();
    vertexLabelTransformer.setTopology(topology);
    vertexLabelTransformer.setStateMachineToShow(smToShow);
    vertexLabelTransformer.setStateMachineReference(referenceSM);
    vertexLabelTransformer.setShowInfo(nodeShowInfo);
    renderContext.setVertexLabelTransformer(vertexLabelTransformer);
    vertexColorTransformer = new MyVertexColorTransformer();
    // Set before the other setters here, but the outcome matches initialize, where fill is cleared
    // last.
    vertexColorTransformer.fill=false;
    vertexColorTransformer.setTopology(topology);
    vertexColorTransformer.setStateMachineToShow(smToShow);
    vertexColorTransformer.setStateMachineReference(referenceSM);
    vertexColorTransformer.setShowInfo(nodeShowInfo);
    renderContext.setVertexDrawPaintTransformer(vertexColorTransformer);
    vertexShapeTransformer=new MyVertexShapeTransformer();
    vertexShapeTransformer.setTopology(topology);
    vertexShapeTransformer.setStateMachineToShow(smToShow);
    vertexShapeTransformer.setStateMachineReference(referenceSM);
    vertexShapeTransformer.setShowInfo(nodeShowInfo);
    renderContext.setVertexShapeTransformer(vertexShapeTransformer);
    // Same label renderer as in initialize; no edge renderer or label positioner is installed for
    // a subview.
    DefaultVertexLabelRenderer vlr=new DefaultVertexLabelRenderer(Color.red.darker());
    vlr.setOpaque(false);
    renderContext.setVertexLabelRenderer(vlr);
  }
}
