/*
 * Builds the navigation area as a vertical split, with the time indicator on top and the
 * stacked-bar container below, wrapped in a horizontally scrolling pane. updateData and updateView
 * pass refresh requests on to both children.
 */
package gui.navi;

import gui.canvas.CanvasPanel;

import java.awt.BorderLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

import main.Controller;

public class NaviPanel extends JPanel implements AdjustmentListener {

  private static final long serialVersionUID = 1031928841937588444L;

  private static final int HEIGHT = 100;

  private final Controller controller;
  private BarsContainer barsContainer;
  private final CanvasPanel canvas;

  private SelectedTimeIndicator timepanel;
  private JScrollPane sp = null;
  private JSplitPane s = null;

  public NaviPanel(CanvasPanel canvas, Controller c) {
    this.canvas = canvas;
    this.controller = c;
    this.setBackground(this.controller.getBackgroundColor());
    create();

  }

  private void create() {
    setLayout(new BorderLayout());

    barsContainer = new BarsContainer(controller);
    timepanel = new SelectedTimeIndicator(barsContainer, this.canvas.getBarsContainer(), controller);
    // The divider at 50 pixels gives the indicator its height above the bars.
    s = new JSplitPane(JSplitPane.VERTICAL_SPLIT, timepanel, barsContainer);
    s.setDividerLocation(50);
    sp = new JScrollPane();
    sp.setPreferredSize(s.getPreferredSize());

    // The indicator draws its lines relative to the visible rectangle, so every horizontal scroll
    // repaints it.
    sp.getHorizontalScrollBar().addAdjustmentListener(this);

    // No vertical scrollbar is ever shown; only the horizontal one scrolls through the stacks.
    sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    sp.setBorder(new EmptyBorder(0, 0, 0, 0));
    sp.getViewport().setView(s);
    add(sp, BorderLayout.CENTER);

  }

  public void updateData() {


    barsContainer.updateData();
    // Reloads the transition frequencies; the revalidate then lets the scroll pane pick up the
    // bars' new preferred width.
    timepanel.updatedata();
    sp.revalidate();
  }

  public void updateView() {
    barsContainer.updateView();
    timepanel.repaint();
  }

  public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
    timepanel.repaint();
  }
}
