package spade.analysis.tools.table_processing.iterative;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class RunTopicModellingIterativelyExt_VisFrame {
  protected int iterationMin;
  protected int iterationMax;
  protected boolean isDensityBased = false;

  /**
   * Visibility flag for each iteration axis.
   */
  private boolean[] axisVisible;
  /**
   * Per-topic metrics.
   */
  protected perTopicMetrics topicMetrics = null;
  /**
   * Clustering result.
   */
  protected hdbscanResult hResult = null;
  /**
   * Current docs-topics assignment.
   */
  public DocsTopicsAssignment dtAssignment;
  /**
   * Hovered group: iteration and topic index.
   */
  protected int hoveredN = -1;
  protected int hoveredTopic = -1;
  /**
   * Click selection: iteration and topic index.
   */
  protected int clickedGroupN = -1;
  protected int clickedGroupTopic = -1;
  /**
   * Blink state for hover highlight.
   */
  protected boolean blinkOn = true;

  /**
   * Sankey/violin mode: 0 = bars, 1 = membership, 2 = outlier, 3 = both split.
   */
  private JComboBox<String> chViolinMode = new JComboBox<String>(
      new String[]{"Bars", "Membership", "Outlier", "Both (split)"});

  private JCheckBox cbSankey = new JCheckBox("Sankey", false);

  private JComboBox chFeatures = new JComboBox();
  private JCheckBox cbFeatures1D = new JCheckBox("in 1D", true);

  /**
   * One 1D embedding item
   */
  protected class oneEmbeddingItem {
    public float y1, x2, y2;
    public int sx1, sy1, sx2, sy2;

    /**
     * Screen-space bounds used for hit testing.
     * Set during paintComponent by renderSankeyColumn().
     */
    public Rectangle rect = null;

    public oneEmbeddingItem(float _y1, float _x2, float _y2) {
      y1 = _y1;
      x2 = _x2;
      y2 = _y2;
    }
  }

  /**
   * Embedding_panel_1D: 1D embedding visualisation (y-values only).
   * Each iteration is drawn as a label on a shared X axis;
   * embeddings y1 values are plotted on the Y axis.
   */
  protected class Embedding1DPanel extends JPanel {

    private final embeddingResult er;
    /**
     * Connectors of the Sankey view; cleared on each paint.
     */
    private List<SankeyConnector> sankeyConnectors = new ArrayList<SankeyConnector>();

    private final Color COLOR_VIOLIN_MEMBERSHIP = new Color(70, 130, 180); // steel blue
    private final Color COLOR_VIOLIN_OUTLIER = new Color(200, 90, 80); // salmon red

    private class SankeyBarLayout {
      int[] topicOrder;
      int[] barY;
      int[] barH;
      int sep; // separator height
    }

    //========================================================================
    //
    // Paint methods

    @Override
    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);

      int padding = 10;
      int labelOffset = 20;
      int width = getWidth() - 2 * padding;
      // labelOffset is taken off the plot height to leave room for the iteration labels.
      int height = getHeight() - 2 * padding - labelOffset;

      int numIterations = iterationMax - iterationMin + 1;
      // With a single iteration xStep is 0, so every column and label sits at x = padding.
      // Example: width 600 and 4 iterations give xStep 200 and columns at 10, 210, 410, 610.
      double xStep = numIterations > 1 ? (double) width / (numIterations - 1) : 0;

      // Find global min/max Y for 1D values for consistent scaling
      float min1D = Float.MAX_VALUE, max1D = -Float.MAX_VALUE;
      for (oneEmbeddingItem item : er.results.values()) {
        min1D = Math.min(min1D, item.y1);
        max1D = Math.max(max1D, item.y1);
      }

      // Pre-compute global violin scale (max prob/outlier across all groups).
      precomputeGlobalViolinScale();

      // Clear connectors from previous frame.
      sankeyConnectors.clear();

      // Pass 1: pre-compute bar positions for all visible axes.
      if (cbSankey.isSelected()) {
        for (int i = 0; i < numIterations; i++) {
          // axisVisible is indexed from iterationMin, so it must hold at least numIterations
          // entries.
          if (!axisVisible[i]) continue;
          int nt = iterationMin + i;
          int x = padding + (int) (i * xStep);
          precomputeBarPositions(nt, x, padding, height);
        }
      }

      // Pass 2: Render Sankey transitions between visible axes.
      if (cbSankey.isSelected()) {
        // The last axis has no right neighbour. Hidden axes are bridged by linking each visible
        // axis to the next visible one.
        for (int i = 0; i < numIterations - 1; i++) {
          if (!axisVisible[i]) continue;
          int nextVisible = findNextVisibleAxis(i);
          if (nextVisible == -1) continue;
          int nLeft = iterationMin + i;
          int nRight = iterationMin + nextVisible;
          int xLeft = padding + (int) (i * xStep);
          int xRight = padding + (int) (nextVisible * xStep);
          renderSankeyTransitions(g2, nLeft, nRight, xLeft, xRight, padding, height);
        }
      }

      // Pass 3: Draw axes and bars (on top of connectors).
      for (int i = 0; i < numIterations; i++) {
        int nt = iterationMin + i;
        int x = padding + (int) (i * xStep);

        // The axis is drawn dark only when the count of clusters present at this iteration equals
        // maxClusterN + 1.
        boolean bAllClustersPresent = (hResult == null) ? false :
            (hResult.getNclustersPresent(nt) == 1 + hResult.maxClusterN);

        if (!axisVisible[i]) {
          g2.setColor(new Color(250, 240, 240));
          g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{2f}, 0f));
        } else if (bAllClustersPresent) {
          g2.setColor(Color.darkGray);
        } else {
          g2.setColor(new Color(245, 245, 245));
        }
        g2.drawLine(x, padding, x, padding + height);
        // Hidden axes keep their faint dashed line but get no bars or markers.
        if (!axisVisible[i]) continue;

        if (cbSankey.isSelected()) {
          // Sankey mode: bars only (connectors drawn above).
          renderSankeyColumn(g2, nt, x, padding, height);
        } else {
          // Standard mode: clear any stale rects, then draw Y-value markers.
          for (String key : er.results.keySet()) er.results.get(key).rect = null;
          renderStandardColumn(g2, nt, x, padding, height, min1D, max1D);
        }
      }

      // Draw Y axis line (1D values).
      g2.setColor(Color.LIGHT_GRAY);
      g2.drawLine(padding, padding, padding, padding + height);

      // Draw X-axis line.
      g2.setColor(Color.BLACK);
      g2.drawLine(padding, padding + height, padding + width, padding + height);

      // Draw iteration labels on the bottom axis.
      for (int i = 0; i < numIterations; i++) {
        int lx = padding + (int) (i * xStep);
        String label = getDisplayLabel(iterationMin + i);
        if (!axisVisible[i]) {
          g2.setColor(Color.LIGHT_GRAY);
          label = "(" + label + ")";
        } else {
          g2.setColor(Color.BLACK);
        }
        // The label is centred on the axis and placed 15 px below it, inside the labelOffset
        // reserved under the plot.
        g2.drawString(label, lx - g2.getFontMetrics().stringWidth(label) / 2, padding + height + 15);
      }

      // Violin mode legend (top-left corner, only when Sankey + violin active).
      if (cbSankey.isSelected()
          && chViolinMode.getSelectedIndex() > 0
          && dtAssignment != null && dtAssignment.hasMembership()) {
        // The legend uses the same condition as showViolin in renderSankeyColumn, so it appears
        // only when violins are actually drawn.
        int vm = chViolinMode.getSelectedIndex();
        int lx = padding + 5;
        int ly = padding + 12;
        g2.setFont(new Font("SansSerif", Font.BOLD, 10));
        if (vm == 1) {
          g2.setColor(Color.DARK_GRAY);
          g2.drawString("Violin: Membership prob. [0\u20261]", lx, ly);
        } else if (vm == 2) {
          g2.setColor(Color.DARK_GRAY);
          g2.drawString("Violin: Outlier score [0\u20261]", lx, ly);
        } else if (vm == 3) {
          g2.setColor(COLOR_VIOLIN_MEMBERSHIP.darker());
          g2.drawString("\u25C0 Membership", lx, ly);
          g2.setColor(COLOR_VIOLIN_OUTLIER.darker());
          g2.drawString("Outlier \u25B6", lx + 90, ly);
        }
      }
    }

    /**
     * Render one iteration column in Sankey bar mode.
     * Each group is drawn as a filled rectangle or as violin shapes.
     * Rect coordinates (screen space) are stored in oneEmbeddingItem for click detection.
     */
    private void renderSankeyColumn(Graphics2D g2, int iteration, int x, int padding, int height) {
      SankeyBarLayout layout = computeBarLayout(iteration, padding, height);
      int N = layout.topicOrder.length;

      int violinMode = chViolinMode.getSelectedIndex();
      boolean hasUnc = (dtAssignment != null && dtAssignment.hasMembership());
      boolean showViolin = (violinMode > 0 && hasUnc);

      // Max violin half-width, bounded by the axis spacing (avoids inter-column overlap).
      int numIter = iterationMax - iterationMin + 1;
      int panelW = getWidth() - 2 * padding;
      // Unlike paintComponent, a single iteration falls back to the full panel width here, so the
      // violin width never collapses to zero.
      double xStepLocal = numIter > 1 ? (double) panelW / (numIter - 1) : panelW;
      // The violin half-width is 35% of the axis spacing, clamped to 14..45 px. Example: spacing
      // 100 gives 35; spacing 20 gives 14; spacing 200 gives 45.
      int maxHW = showViolin ? Math.max(14, Math.min(45, (int) (xStepLocal * 0.35))) : 5;

      int rectW = 10; // fixed bar width in Bars mode

      if (!showViolin) {
        // Bars-only mode: rects used for click detection.
        for (int i = 0; i < N; i++) {
          int t = layout.topicOrder[i];
          int y = layout.barY[i], h = layout.barH[i];
          oneClusterAssignmentItem cItem = (hResult != null) ? hResult.get(iteration, t) : null;
          Color groupCol = (cItem == null) ? new Color(200, 200, 200, 180) : cItem.getColor();
          oneEmbeddingItem item = er.get(iteration, t);
          if (item != null) {
            // The stored rect matches the painted bar exactly, 5 px each side of the axis, so
            // clicks hit what is drawn.
            item.rect = new Rectangle(x - rectW / 2, y, rectW, h);
            g2.setColor(groupCol);
            g2.fillRect(x - rectW / 2, y, rectW, h);
            g2.setColor(groupCol.darker());
            g2.drawRect(x - rectW / 2, y, rectW, h);
            drawGroupHighlight(g2, item, iteration, t);
          }
        }
      } else {
        // Violin modes: rect used for click detection.
        for (int i = 0; i < N; i++) {
          int t = layout.topicOrder[i];
          int y = layout.barY[i], h = layout.barH[i];
          oneClusterAssignmentItem cItem = (hResult != null) ? hResult.get(iteration, t) : null;
          Color groupCol = (cItem == null) ? new Color(200, 200, 200, 180) : cItem.getColor();
          oneEmbeddingItem item = er.get(iteration, t);
          if (item != null) {
            // Treat the noise group like an outlier: draw a compact neutral rect only.
            boolean isNoise = isDensityBased && (t == getGroupCount(iteration) - 1);
            if (isNoise) {
              int noiseW = 10;
              item.rect = new Rectangle(x - noiseW / 2, y, noiseW, h);
              g2.setColor(new Color(200, 200, 200, 180));
              g2.fillRect(x - noiseW / 2, y, noiseW, h);
              g2.setColor(new Color(160, 160, 160));
              g2.drawRect(x - noiseW / 2, y, noiseW, h);
            } else {
              // The hit rect spans the full possible violin width (2 * maxHW), whatever the
              // shape's actual extent.
              item.rect = new Rectangle(x - maxHW, y, maxHW * 2, h);
              switch (violinMode) {
                case 1: { // Membership only
                  float[] mv = getGroupIndicatorValues(iteration, t, true);
                  drawViolinShape(g2, x, y, h, mv, groupCol, true, true, maxHW);
                  break;
                }
                case 2: { // Outlier only
                  float[] ov = getGroupIndicatorValues(iteration, t, false);
                  drawViolinShape(g2, x, y, h, ov, groupCol, true, true, maxHW);
                  break;
                }
                case 3: { // Both: membership on left, outlier on right, solid bar at center.
                  float[] mv = getGroupIndicatorValues(iteration, t, true);
                  float[] ov = getGroupIndicatorValues(iteration, t, false);
                  // The centre bar is 4 px wide. The two half-violins start at its edges,
                  // membership growing left and outlier growing right.
                  int barW = 4, halfBar = barW / 2;
                  drawViolinShape(g2, x - halfBar, y, h, mv, COLOR_VIOLIN_MEMBERSHIP, true, false, maxHW);
                  drawViolinShape(g2, x + halfBar, y, h, ov, COLOR_VIOLIN_OUTLIER, false, true, maxHW);
                  g2.setColor(groupCol);
                  g2.fillRect(x - halfBar, y, barW, h);
                  g2.setColor(groupCol.darker());
                  g2.drawRect(x - halfBar, y, barW, h);
                  break;
                }
              }
            }
            drawGroupHighlight(g2, item, iteration, t);
          }
        }
      }
    }

    /**
     * Draw hover blink rect and click selection for a bar/marker at rect item.rect.
     */
    private void drawGroupHighlight(Graphics2D g2, oneEmbeddingItem item,
                                    int iteration, int t) {
      // Items never laid out in this paint have no rect and get no highlight.
      if (item == null || item.rect == null) return;
      // The hover box blinks with blinkOn. The click box is steady, thicker and 1 px further out,
      // so both can show at once.
      if (hoveredN == iteration && hoveredTopic == t && blinkOn) {
        g2.setColor(Color.BLACK);
        g2.drawRect(item.rect.x - 2, item.rect.y - 2, item.rect.width + 4, item.rect.height + 4);
      }
      if (clickedGroupN == iteration && clickedGroupTopic == t) {
        g2.setColor(Color.BLACK);
        // The stroke is saved and restored so the 2.5 px width does not leak into later drawing.
        Stroke sv = g2.getStroke();
        g2.setStroke(new BasicStroke(2.5f));
        g2.drawRect(item.rect.x - 3, item.rect.y - 3, item.rect.width + 6, item.rect.height + 6);
        g2.setStroke(sv);
      }
    }

    /**
     * Render one iteration column in standard Y-value marker mode.
     */
    private void renderStandardColumn(Graphics2D g2, int iteration, int x, int padding,
                                      int height, float min1D, float max1D) {
      int N = getGroupCount(iteration);
      for (int t = 0; t < N; t++) {
        oneEmbeddingItem item = er.get(iteration, t);
        if (item == null) continue;

        // rect==null  → position from the normalised 1D value.
        // rect!=null  → rect from a previous Sankey render: use its vertical centre.
        int y;
        if (item.rect == null) {
          // Values are normalised to 0..1 across all iterations, and equal min and max puts every
          // marker mid-height. Example: min 0, max 2, y1 0.5 gives 0.25, so with height 400 y =
          // padding + 300.
          float normY = max1D == min1D ? 0.5f : (item.y1 - min1D) / (max1D - min1D);
          y = padding + height - (int) (normY * height);
          // The screen position is recorded on the item for later use.
          item.sx1 = x;
          item.sy1 = y;
        } else {
          y = item.rect.y + item.rect.height / 2;
        }

        oneClusterAssignmentItem cItem = (hResult != null) ? hResult.get(iteration, t) : null;
        int clusterID = (cItem != null) ? cItem.clusterN : -1;

        float factor = 1f;
        if (cbFeatures1D.isSelected()) {
          // The marker size follows the cluster probability by default. A feature choice beyond
          // index 0 overrides it with that metric's normalised value, with the combo index shifted
          // by one.
          factor = (cItem != null) ? cItem.clusterProb : 1f;
          if (chFeatures.getSelectedIndex() > 0) {
            // Metrics are keyed as "iteration-topic".
            float[] metrics = topicMetrics.getDataMetrics().get(iteration + "-" + t);
            float[] minV = topicMetrics.getMinV();
            float[] maxV = topicMetrics.getMaxV();
            int idx = chFeatures.getSelectedIndex() - 1;
            // A NaN bound or a zero range falls back to full size instead of dividing by zero.
            factor = (Float.isNaN(minV[idx]) || Float.isNaN(maxV[idx]) || maxV[idx] == minV[idx])
                ? 1f : (metrics[idx] - minV[idx]) / (maxV[idx] - minV[idx]);
          }
        }

        g2.setColor((cItem == null) ? new Color(200, 200, 200, 180) : cItem.getColor());
        // The size runs from 3 px at factor 0 to 10 px at factor 1. Example: factor 0.5 gives 3 +
        // 3 = 6.
        int size = 3 + (int) (factor * 7f);

        boolean violinActive = cbSankey.isSelected()
            && chViolinMode.getSelectedIndex() > 0
            && dtAssignment != null && dtAssignment.hasMembership();
        // Markers without a rect are filled. Markers with a rect are outlined, or left undrawn
        // when violins are active.
        if (item.rect == null) {
          g2.fillOval(x - size / 2, y - size / 2, size, size);
        } else if (!violinActive) {
          // Stroke-only circle (Bars mode, post-Sankey).
          // In violin mode the violin polygon IS the visual representation; skip the oval.
          g2.drawOval(x - size / 2, y - size / 2, size, size);
        }

        // Hover draws a tick across every marker of the hovered iteration, and the hovered topic's
        // tick is thicker.
        if (hoveredN == iteration && blinkOn) {
          g2.setColor(Color.BLACK);
          if (hoveredTopic == t) g2.setStroke(new BasicStroke(2f));
          g2.drawLine(x - (size + 2), y, x + (size + 2), y);
        }
        g2.setStroke(new BasicStroke(1f)); // restore stroke

        // Click selection: outline marker and flank it with membership/outlier arrows.
        if (clickedGroupN == iteration && clickedGroupTopic == t) {
          g2.setColor(Color.BLACK);
          g2.setStroke(new BasicStroke(2.5f));
          // The selection square is 3 px larger than the marker on each side.
          int r = size + 6;
          g2.drawRect(x - r / 2, y - r / 2, r, r);
          g2.setStroke(new BasicStroke(1f));
          // Compact membership/outlier indicators flanking the marker (not full-height violin).
          g2.setFont(new Font("SansSerif", Font.BOLD, 9));
          g2.setColor(new Color(13, 71, 161));
          // The arrows flank the marker, left for membership and right for outlier, offset by the
          // marker size.
          g2.drawString("\u25C0", x - size - 14, y + 4);
          g2.setColor(new Color(216, 67, 21));
          g2.drawString("\u25B6", x + size + 4, y + 4);
        }

      }
    }
  }
}
