package spade.analysis.tools.table_processing.iterative;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Display results of embedding groups from iterative modelling
 * in one dimensional space, one axis per iteration
 */
public class RunTopicModellingIterativelyExt_VisFrame {
  //first displayed iteration
  protected int iterationMin,
  //last displayed iteration (inclusive)
  iterationMax;
  /// Word clouds in embedding tooltip: frequency-weighted words ("word counts")
  // and/or topic-weight-weighted. Menu items in Embedding1DPanel.
  public boolean wcByFrequency=true,wcByTopicWeights=true;
  // wcOrderMode — "labels" (default), "similarity" (1D embedding),
  // or "doc_count".
  public String wcOrderMode="labels";
  //flags to be updated by caller
  public boolean isTopicModelling=false,hasStopWordsRemoval=false;
  /// Axis visibility: true = visible, false = collapsed
  private boolean[] axisVisible;
  /// Expose internal data for obtaining the counts of the docs of an iteration.topic
  //set by caller
  public DocsTopicsAssignment dtAssignment;
  /// >= 0 to highlight, -1 = none
  protected int hoveredN=-1,hoveredTopic=-1;
  /// Hovered sankey connector for tooltip
  private SankeyConnector hoveredConnector=null;
  /// Click to highlight a group
  protected int clickedGroupN=-1,clickedGroupTopic=-1;
  /// frame and receiver of the menu actions
  private JFrame jf=null;
  private ActionListener parent=null;
  //
  //--------------- classes for embedded 1D visualisation ----------------
  //
  /// collection of visualised items
  protected class embeddingResult {
    String sEmbeddingLabel;
    HashMap<String, oneEmbeddingItem> results;
    public embeddingResult(String sEmbeddingLabel) {
      this.sEmbeddingLabel=sEmbeddingLabel;
      results=new HashMap<>();
    }
    public void put(int Iteration,int topicN,float x1,float x2,float y2) {
      // A later put for the same iteration and topic replaces the earlier item.
      results.put(getKey(Iteration,topicN),new oneEmbeddingItem(x1,x2,y2));
    }
    public oneEmbeddingItem get(int Iteration,int topicN) {
      // A missing item is logged and null is returned, so callers must handle null.
      if (results.get(getKey(Iteration,topicN))==null)
        System.out.println("* error getting embedding item, iteration = "+Iteration+", item = "+topicN);
      return results.get(getKey(Iteration,topicN));
    }
    //* @return the key into results for item topicN of the iteration
    protected String getKey(int Iteration,int topicN) {
      // The dash keeps pairs distinct, e.g. iteration 12 topic 3 gives "12-3" and iteration 1
      // topic 23 gives "1-23".
      return Iteration+"-"+topicN;
    }
  }

  /**
   * Panel drawing one vertical axis per iteration. It handles axis toggling in the label strip,
   * group highlighting in the plot area and a position-dependent context menu.
   */
  protected class Embedding1DPanel extends JPanel {
    //* embedding results shown
    private final embeddingResult er;
    private JPopupMenu contextMenu;
    private JMenuItem itemSaveIteration, itemTopicAction_selectionAdd, itemTopicAction_selectionReplace,
        itemConnectorSharedDocs_selectionAdd, itemConnectorSharedDocs_selectionReplace,
        itemShowTransitions;
    private JMenuItem itemIterationBroadcastColor,itemToTopicBroadcastColor,itemFromTopicBroadcastColor;
    private int clickedN=-1, clickedTopic=-1;
    public Embedding1DPanel(embeddingResult er) {
      this.er=er;
      setBackground(Color.WHITE);
      // Build context menu for right-click
      contextMenu=new JPopupMenu();
      itemSaveIteration=new JMenuItem();
      itemIterationBroadcastColor=new JMenuItem();
      itemToTopicBroadcastColor=new JMenuItem();
      itemFromTopicBroadcastColor=new JMenuItem();
      itemTopicAction_selectionAdd=new JMenuItem();
      itemTopicAction_selectionReplace=new JMenuItem();
      itemConnectorSharedDocs_selectionAdd=new JMenuItem();
      itemConnectorSharedDocs_selectionReplace=new JMenuItem();
      itemSaveIteration.addActionListener(e -> {
        if (parent!=null && clickedN!=-1) {
          // The event id carries the iteration number, not an event type. The receiver tells
          // actions apart by the command string.
          parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, clickedN, "Save"));
        }
      });
      itemIterationBroadcastColor.addActionListener(e -> {
        if (parent!=null && clickedN!=-1) {
          parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, clickedN, "Color"));
        }
      });
      itemFromTopicBroadcastColor.addActionListener(e -> {
        if (parent!=null && clickedN!=-1 && clickedN<iterationMax) {
          // The target iteration is the next visible axis, not simply clickedN+1.
          // findNextVisibleAxis works on indices relative to iterationMin, so the result is
          // shifted back by iterationMin.
          parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, clickedN,
                                                                String.format("ColorFrom_%d_toIteration_%d",clickedTopic,iterationMin+findNextVisibleAxis(clickedN-iterationMin))));
        }
      });
      itemToTopicBroadcastColor.addActionListener(e -> {
        if (parent!=null && clickedN>iterationMin) {
          // As for the next axis, this uses the previous visible axis, so hidden axes are skipped.
          parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, clickedN,
                                                                String.format("ColorTo_%d_fromIteration_%d",clickedTopic,iterationMin+findPrevVisibleAxis(clickedN-iterationMin))));
        }
      });
      itemTopicAction_selectionAdd.addActionListener(e -> {
        if (parent!=null && clickedN!=-1 && clickedTopic!=-1) {
          parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, clickedN, "SelectAdd_"+clickedTopic));
        }
      });
      itemTopicAction_selectionReplace.addActionListener(e -> {
        if (parent!=null && clickedN!=-1 && clickedTopic!=-1) {
          parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, clickedN, "SelectReplace_"+clickedTopic));
        }
      });
      itemConnectorSharedDocs_selectionAdd.addActionListener(e -> {
        if (parent!=null && hoveredConnector!=null) {
          // Encodes both connector ends, e.g. "SharedDocsSelectAdd_2_5_3_1" for iteration 2 group
          // 5 to iteration 3 group 1.
          parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, hoveredConnector.iterationLeft, "SharedDocsSelectAdd_"+hoveredConnector.iterationLeft+"_"+hoveredConnector.topicLeft+"_"+hoveredConnector.iterationRight+"_"+hoveredConnector.topicRight));
        }
      });
      itemConnectorSharedDocs_selectionReplace.addActionListener(e -> {
        if (parent!=null && hoveredConnector!=null) {
          parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, hoveredConnector.iterationLeft, "SharedDocsSelectReplace_"+hoveredConnector.iterationLeft+"_"+hoveredConnector.topicLeft+"_"+hoveredConnector.iterationRight+"_"+hoveredConnector.topicRight));
        }
      });
      itemShowTransitions=new JMenuItem();
      itemShowTransitions.addActionListener(e -> {
        if (parent!=null && hoveredConnector!=null) {
          parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, hoveredConnector.iterationLeft, "ColorShowTransitions_"+hoveredConnector.iterationLeft+"_"+hoveredConnector.topicLeft+"_"+hoveredConnector.iterationRight+"_"+hoveredConnector.topicRight));
        }
      });
      // Word-cloud settings in the context menu.
      javax.swing.JCheckBoxMenuItem miWcFreq=new javax.swing.JCheckBoxMenuItem("Word clouds weighted by frequency",wcByFrequency);
      // Writes straight to the outer flag, so later tooltips use the new setting.
      miWcFreq.addActionListener(ae->wcByFrequency=miWcFreq.isSelected());
      javax.swing.JCheckBoxMenuItem miWcTW=new javax.swing.JCheckBoxMenuItem("Word clouds weighted by topic weights",wcByTopicWeights);
      miWcTW.addActionListener(ae->wcByTopicWeights=miWcTW.isSelected());
      javax.swing.JRadioButtonMenuItem rbOrderLabels=new javax.swing.JRadioButtonMenuItem("Order WC by labels","labels".equals(wcOrderMode));
      javax.swing.JRadioButtonMenuItem rbOrderSimilarity=new javax.swing.JRadioButtonMenuItem("Order WC by similarity (1D embedding)","similarity".equals(wcOrderMode));
      javax.swing.JRadioButtonMenuItem rbOrderDocCount=new javax.swing.JRadioButtonMenuItem("Order WC by document count","doc_count".equals(wcOrderMode));
      // The button group keeps the three order modes exclusive. The initial selection reflects
      // wcOrderMode when the panel is built.
      javax.swing.ButtonGroup bgWcOrder=new javax.swing.ButtonGroup();
      bgWcOrder.add(rbOrderLabels); bgWcOrder.add(rbOrderSimilarity); bgWcOrder.add(rbOrderDocCount);
      rbOrderLabels.addActionListener(ae->wcOrderMode="labels");
      rbOrderSimilarity.addActionListener(ae->wcOrderMode="similarity");
      rbOrderDocCount.addActionListener(ae->wcOrderMode="doc_count");
      // Mouse listeners
      addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          final int padding=10,labelOffset=20;
          final int width=getWidth()-2*padding;
          final int height=getHeight()-2*padding-labelOffset;
          // iterationMax is inclusive, so iterations 3..7 give 5 axes.
          int nIterations=iterationMax-iterationMin+1;
          // With one iteration every axis is drawn at x=padding.
          double xStep=(nIterations>1)?(double)width/(nIterations-1):0;
          // label area top edge (axes are toggled only below this)
          final int labelAreaTop=padding+height;
          // ignore clicks above the label area
          if (e.getY()<labelAreaTop) return;

          // Double-click to toggle ALL (from anywhere in the label area)
          if (e.getClickCount()==2) {
            // check if any visible to decide action
            boolean anyVisible=false;
            // Only the middle axes (1..nIterations-2) are checked and flipped. If any of them is
            // visible, all are hidden; otherwise all are shown.
            for (int i=1;i<nIterations-1;i++) if (axisVisible[i]) {anyVisible=true; break;}
            // toggle all
            for (int i=1;i<nIterations-1;i++) axisVisible[i]=!anyVisible;
            repaint();
            return;
          }
          // single-click: find clicked axis (only in the label area)
          // tolerance: at least 15px, or 1/3 of xStep if larger
          int clickedAxisIdx=-1;
          // For example, an xStep of 90 gives a tolerance of max(15,30)=30 px. The scan stops at
          // the first axis in range, so when axes are closer than the tolerance the leftmost one
          // wins.
          int tolerance=(int)Math.max(15,xStep/3);
          for (int i=0;i<nIterations;i++) {
            int axisX=padding+(int)(i*xStep);
            if (Math.abs(e.getX()-axisX)<tolerance) {clickedAxisIdx=i; break;}
          }
          // only toggle middle axes (not first or last, they must always be visible)
          if (clickedAxisIdx>0 && clickedAxisIdx<nIterations-1) {
            axisVisible[clickedAxisIdx]=!axisVisible[clickedAxisIdx];
            repaint();
          }
        }

        @Override
        public void mousePressed(MouseEvent e) {
          // update hover
          if (SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger()) {
            updateHover(e.getX(),e.getY());
            // plot area bottom = padding + plot height
            final int padding2=10,labelOffset2=20;
            // This works out to getHeight()-30, the same edge as labelAreaTop in mouseClicked.
            // Presses above it select groups and clicks below it toggle axes, so both layout
            // constants must stay in step.
            final int plotBottom=getHeight()-2*padding2-labelOffset2+padding2;
            if (e.getY()<plotBottom) {
              if (hoveredN>=iterationMin && hoveredTopic>=0) {
                // Pressing the already highlighted group clears the highlight; pressing another
                // group moves it.
                if (clickedGroupN==hoveredN && clickedGroupTopic==hoveredTopic) {
                  // Click same group: reset
                  clickedGroupN=-1; clickedGroupTopic=-1;
                } else {
                  clickedGroupN=hoveredN; clickedGroupTopic=hoveredTopic;
                }
              } else {
                // Click empty space: reset
                clickedGroupN=-1; clickedGroupTopic=-1;
              }
              // Repaints the whole frame, so jf must be set before the panel receives presses.
              jf.repaint();
            }
          }
          // The popup trigger comes on press on some platforms and on release on others, so both
          // handlers check it.
          checkForPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) { checkForPopup(e); }

        private void checkForPopup(MouseEvent e) {
          if (e.isPopupTrigger()) {
            // update hover to what is under the cursor
            updateHover(e.getX(),e.getY());
            // show context menu for this position (iteration, group, or connector)
            final int padding=10;
            final int width=getWidth()-2*padding;
            int nIterations=iterationMax-iterationMin+1;
            double xStep=(nIterations>1)?(double)width/(nIterations-1):0;
            // Snaps the click to the nearest axis. For example, a width of 400 with 5 iterations
            // gives an xStep of 100, so x=165 gives round(1.55)=2, which is iteration
            // iterationMin+2. With a single iteration xStep is 0 and this division is not by a
            // real step.
            int iterationIdx=(int)Math.round((e.getX()-padding)/xStep);
            // The menu is rebuilt on every trigger. The items are reused, with their text reset
            // for the current position.
            contextMenu.removeAll();
            // iteration/group actions (only when the nearest axis is a valid iteration)
            if (iterationIdx>=0 && iterationIdx<nIterations) {
              // clickedTopic is -1 when no group is under the cursor, and then only the save item
              // is offered.
              clickedN=iterationIdx+iterationMin; clickedTopic=hoveredTopic;
              itemSaveIteration.setText("Save results of iteration "+getDisplayLabel(clickedN));
              contextMenu.add(itemSaveIteration);
              // Group actions appear only when the hovered group lies on the same axis the click
              // snapped to.
              if (hoveredN==clickedN && clickedTopic!=-1) {
                contextMenu.addSeparator();
                itemIterationBroadcastColor.setText("Share colors of iteration "+getDisplayLabel(clickedN));
                contextMenu.add(itemIterationBroadcastColor);
                if (clickedN>iterationMin) {
                  int prevVisIdx=findPrevVisibleAxis(clickedN-iterationMin);
                  itemToTopicBroadcastColor.setText(String.format("For group %d show transitions from the previous (%s) iteration",clickedTopic,getDisplayLabel(iterationMin+prevVisIdx)));
                  contextMenu.add(itemToTopicBroadcastColor);
                }
                if (clickedN<iterationMax) {
                  int nextVisIdx=findNextVisibleAxis(clickedN-iterationMin);
                  itemFromTopicBroadcastColor.setText(String.format("For group %d show transitions to the next (%s) iteration",clickedTopic,getDisplayLabel(iterationMin+nextVisIdx)));
                  contextMenu.add(itemFromTopicBroadcastColor);
                }
                contextMenu.addSeparator();
                String dispN=getDisplayLabel(clickedN);
                // dtAssignment must be set by the caller before group menus are opened.
                itemTopicAction_selectionAdd.setText("Group "+clickedTopic+" of "+dispN+": add to selection "+dtAssignment.getAssignmentCount(clickedN,clickedTopic)+" items");
                itemTopicAction_selectionReplace.setText("Group "+clickedTopic+" of "+dispN+": replace selection by "+dtAssignment.getAssignmentCount(clickedN,clickedTopic)+" items");
                contextMenu.add(itemTopicAction_selectionAdd);
                contextMenu.add(itemTopicAction_selectionReplace);
              }
            }
            // connector actions (below the items menu)
            if (hoveredConnector!=null) {
              contextMenu.addSeparator();
              itemShowTransitions.setText(String.format("Show transitions: iteration %d group %d → iteration %d group %d (%d docs)",hoveredConnector.iterationLeft,hoveredConnector.topicLeft,hoveredConnector.iterationRight,hoveredConnector.topicRight, hoveredConnector.commonDocs));
              contextMenu.add(itemShowTransitions);
              contextMenu.addSeparator();
              itemConnectorSharedDocs_selectionAdd.setText(hoveredConnector.commonDocs+" shared documents: add to selection");
              contextMenu.add(itemConnectorSharedDocs_selectionAdd);
              itemConnectorSharedDocs_selectionReplace.setText(hoveredConnector.commonDocs+" shared documents: replace selection");
              contextMenu.add(itemConnectorSharedDocs_selectionReplace);
            }
            // word-cloud settings (only relevant with word clouds in the tooltip)
            if (isTopicModelling && hasStopWordsRemoval) {
              contextMenu.addSeparator();
              contextMenu.add(miWcFreq);
              contextMenu.add(miWcTW);
              contextMenu.addSeparator();
              contextMenu.add(rbOrderLabels);
              contextMenu.add(rbOrderSimilarity);
              contextMenu.add(rbOrderDocCount);
            }
            // The menu is shown only if at least one item was added.
            if (contextMenu.getComponentCount()>0)
              contextMenu.show(e.getComponent(),e.getX(),e.getY());
          }
        }
      });
      // enable tooltips
      setToolTipText("");
      // mouse motion for hover
      addMouseMotionListener(new MouseAdapter() {
        @Override
        public void mouseMoved(MouseEvent e) {
          updateHover(e.getX(),e.getY());
        }
      });
    }
  }
}
