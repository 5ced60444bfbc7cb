package spade.analysis.tools.table_processing.iterative;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Holds the hover and click state that the nested panel reads and writes. The value -1 in
 * hoveredN, hoveredTopic or clickedGroupN means nothing is selected.
 */
public class RunTopicModellingIterativelyExt_VisFrame {

    protected perTopicMetrics topicMetrics=null;

    protected hdbscanResult hResult=null;

    public DocsTopicsAssignment dtAssignment;

        // ---- 2D embedding — hover / click state ----------------------------
    /**
     * N of iteration under cursor
     */
    protected int hoveredN = -1;
    /**
     * topic under cursor
     */
    protected int hoveredTopic = -1;
    private SankeyConnector hoveredConnector = null;
    /**
     * last clicked N of iteration
     */
    protected int clickedGroupN = -1;
    /**
     * last clicked N of topic
     */
    protected int clickedGroupTopic = -1;
    /**
     * blink phase for active item
     */
    protected boolean blinkOn = true;

        private JFrame jf=null;

        private JComboBox chFeatures=new JComboBox();
        private JCheckBox cbFeatures2D=new JCheckBox("in 2D", false);

        protected int iterationMin, iterationMax;

        private boolean[] axisVisible;

        /**
         * The embedding for one label, keyed by "iteration-topic". Each item carries data
         * coordinates and the screen coordinates from the last paint.
         */
        protected class embeddingResult {

            String sEmbeddingLabel;

            HashMap<String, oneEmbeddingItem> results;

            public embeddingResult(String sEmbeddingLabel) {
                this.sEmbeddingLabel = sEmbeddingLabel;
                results = new HashMap<>();
            }

            public void put(int Iteration, int topicN, float x1, float x2, float y2) {
                results.put(getKey(Iteration, topicN), new oneEmbeddingItem(x1, x2, y2));
            }

            public oneEmbeddingItem get(int Iteration, int topicN) {
                // A missing key only prints a message; callers still receive null and must check
                // for it.
                if (results.get(getKey(Iteration, topicN)) == null) {
                    System.out.println("* error getting embedding item, iteration = " + Iteration + ", item = " + topicN);
                }
                return results.get(getKey(Iteration, topicN));
            }

            protected String getKey(int Iteration, int topicN) {
                // Produces keys like "3-7". The hover and paint code split on "-" to recover the
                // two numbers.
                return "" + Iteration + "-" + topicN;
            }
        }

        /**
         * Only x2/y2 drive layout here. sx2/sy2 are rewritten on every paint and read by hover and
         * link drawing.
         */
        protected class oneEmbeddingItem {

            public float y1;
            public float x2;
            public float y2;

            public int sx1;
            public int sy1;
            public int sx2;
            public int sy2;

            public Rectangle rect = null;

            public oneEmbeddingItem(float y1, float x2, float y2) {
                this.y1 = y1;
                this.x2 = x2;
                this.y2 = y2;
            }
        }

        // =====================================================================
        // 2D embedding panel
        protected class Embedding2DPanel extends JPanel {

            private final embeddingResult er;

            /**
             * The empty tooltip text registers the panel with the tooltip manager from the start,
             * so hover text can appear.
             */
            public Embedding2DPanel(embeddingResult er) {
                this.er = er;
                setBackground(Color.WHITE);
                setToolTipText("");
                addMouseMotionListener(new MouseAdapter() {
                    @Override
                    public void mouseMoved(MouseEvent e) {
                        updateHover(e.getX(), e.getY());
                    }
                });
            }

            // find the item within 10 px of the cursor and update hover state and tooltip
            private void updateHover(int mx, int my) {
                // The connector highlight is dropped on every mouse move, so it lasts only until
                // the cursor moves again.
                hoveredConnector = null;
                boolean found = false;
                for (String key : er.results.keySet()) {
                    oneEmbeddingItem item = er.results.get(key);
                    // Keys are split on "-", so both numbers must be non-negative; a minus sign in
                    // either part would yield extra pieces and break the parse.
                    String[] pts = key.split("-");
                    int nt = Integer.parseInt(pts[0]);
                    int tN = Integer.parseInt(pts[1]);
                    // The hit test uses the screen positions from the most recent paint, so before
                    // the first paint every item sits at (0,0). When items overlap, the first one
                    // in HashMap order wins, which can differ between runs.
                    if (Math.sqrt(Math.pow(mx - item.sx2, 2) + Math.pow(my - item.sy2, 2)) < 10.0) {
                        hoveredN = nt;
                        hoveredTopic = tN;
                        setTooltip(nt, tN);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    hoveredN = -1;
                    hoveredTopic = -1;
                    setToolTipText(null);
                }
                // The whole frame is repainted so that other views sharing this hover state update
                // as well.
                jf.repaint();
            }

            private void setTooltip(int nt, int t) {
                oneClusterAssignmentItem c = (hResult != null) ? hResult.get(nt, t) : null;
                if (c == null) {
                    // An empty text keeps the panel registered with Swing's tooltip manager but
                    // shows nothing. Null, used when nothing is hovered, unregisters it.
                    setToolTipText("");
                    return;
                }
                String termsHtml=getTopTermsHtml(nt, t, 10);
                // Without top terms, the cluster item's own full tooltip is used instead of the
                // two-column layout.
                if(termsHtml.isEmpty()){
                    setToolTipText(c.getToolTipText(null));
                    return;
                }
                String rightContent=c.getToolTipContent(null);
                //side-by-side tooltip. Overrides the yellow background using inline CSS.
                setToolTipText("<html><body style='background-color: rgb(255,255,204)'>"
                        +"<table cellspacing='8'>"
                        +"<tr>"
                        +"<td valign='top'>" + termsHtml + "</td>"
                        +"<td valign='top'>" + rightContent + "</td>"
                        +"</tr>"
                        +"</table></body></html>");
            }

            // draw helpers
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                int w = getWidth(), h = getHeight(), pad = 40;

                // bounds of the embedding coordinates across all items
                float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
                float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
                for (oneEmbeddingItem item : er.results.values()) {
                    minX = Math.min(minX, item.x2);
                    maxX = Math.max(maxX, item.x2);
                    minY = Math.min(minY, item.y2);
                    maxY = Math.max(maxY, item.y2);
                }

                for (oneEmbeddingItem item : er.results.values()) {
                    // If all items share one coordinate, the range is zero, so they are centred at
                    // 0.5 instead of dividing by zero. An empty map leaves min/max at their
                    // sentinels and draws nothing.
                    double nX = (maxX == minX) ? 0.5 : (item.x2 - minX) / (maxX - minX);
                    double nY = (maxY == minY) ? 0.5 : (item.y2 - minY) / (maxY - minY);
                    // With pad 40 and a width of 500, nX = 0 maps to x = 40 and nX = 1 maps to x =
                    // 40 + 420 = 460.
                    item.sx2 = pad + (int) (nX * (w - 2 * pad));
                    // Screen y grows downward, so nY is flipped: nY = 1 lands at the top padding
                    // and nY = 0 at the bottom.
                    item.sy2 = h - pad - (int) (nY * (h - 2 * pad));
                }

                // First pass: hidden iterations (grey)
                for (String key : er.results.keySet()) {
                    oneEmbeddingItem item = er.results.get(key);
                    int nt = Integer.parseInt(key.split("-")[0]);
                    int iterIdx = nt - iterationMin;
                    if (iterIdx >= 0 && iterIdx < axisVisible.length && !axisVisible[iterIdx]) {
                        g2.setColor(new Color(200, 200, 200, 80));
                        g2.fillOval(item.sx2 - 2, item.sy2 - 2, 4, 4);
                    }
                }

                // Second pass: visible iterations (colored)
                for (String key : er.results.keySet()) {
                    oneEmbeddingItem item = er.results.get(key);
                    String[] parts = key.split("-");
                    int nt = Integer.parseInt(parts[0]);
                    int tN = Integer.parseInt(parts[1]);
                    int iterIdx = nt - iterationMin;
                    // Items whose iteration falls outside the range covered by axisVisible are
                    // never drawn, neither grey nor coloured.
                    if (iterIdx < 0 || iterIdx >= axisVisible.length || !axisVisible[iterIdx]) {
                        continue;
                    }
                    if (nt == hoveredN) {
                        // The hovered iteration is left out here so the third pass can draw it
                        // once, on top, with labels.
                        continue;
                    }
                    drawItem(g2, item, nt, tN, false);
                }

                // Third pass: hovered iteration only (labels + blink)
                if ((hoveredN >= iterationMin) && (hoveredN <= iterationMax)) {
                    for (String key : er.results.keySet()) {
                        oneEmbeddingItem item = er.results.get(key);
                        String[] parts = key.split("-");
                        int nt = Integer.parseInt(parts[0]);
                        int tN = Integer.parseInt(parts[1]);
                        if (nt != hoveredN) {
                            continue;
                        }
                        drawItem(g2, item, nt, tN, true);
                    }
                }

                // Drawn after all items, so the dashed link and rings sit above the dots.
                if (hoveredConnector != null) {
                    oneEmbeddingItem itemL = er.get(hoveredConnector.iterationLeft, hoveredConnector.topicLeft);
                    oneEmbeddingItem itemR = er.get(hoveredConnector.iterationRight, hoveredConnector.topicRight);
                    if (itemL != null && itemR != null) {
                        g2.setColor(Color.GRAY);
                        // Dashed line between the two linked items
                        g2.setStroke(new BasicStroke(
                                1.5f,
                                BasicStroke.CAP_BUTT,
                                BasicStroke.JOIN_MITER,
                                10.0f,
                                new float[]{4f, 4f},
                                0f));
                        g2.drawLine(itemL.sx2, itemL.sy2, itemR.sx2, itemR.sy2);
                        // Highlight both endpoint items with a ring
                        g2.setStroke(new BasicStroke(2f));
                        g2.setColor(Color.BLACK);
                        g2.drawOval(itemL.sx2 - 8, itemL.sy2 - 8, 16, 16);
                        g2.drawOval(itemR.sx2 - 8, itemR.sy2 - 8, 16, 16);
                        g2.setStroke(new BasicStroke(1f));
                        // Small label showing the two linked group names
                        g2.setFont(new Font("SansSerif", Font.BOLD, 10));
                        g2.setColor(Color.DARK_GRAY);
                        g2.drawString(hoveredConnector.iterationLeft + "." + hoveredConnector.topicLeft,
                                itemL.sx2 + 10, itemL.sy2 - 5);
                        g2.drawString(hoveredConnector.iterationRight + "." + hoveredConnector.topicRight,
                                itemR.sx2 + 10, itemR.sy2 - 5);
                    }
                }
                // draw clicked group connections on top
                if (clickedGroupN >= iterationMin && clickedGroupTopic >= 0 && dtAssignment != null) {
                    drawClickedGroupConnections(g2);
                }
            }

            private void drawItem(Graphics2D g2, oneEmbeddingItem item, int nt, int tN, boolean isHighlightedColumn) {
                // color from cluster assignment
                float factor = 1.0f;
                Color itemColor = new Color(200, 200, 200, 100);
                if (hResult != null) {
                    oneClusterAssignmentItem cItem = hResult.get(nt, tN);
                    if (cItem != null) {
                        itemColor = cItem.getColor();
                        if (cbFeatures2D.isSelected()) {
                            factor = cItem.clusterProb;
                            // Combo index 0, or no selection, keeps the cluster probability as the
                            // size factor. Index k >= 1 selects metric k-1, normalised to [0,1]
                            // over its min/max range.
                            if(chFeatures.getSelectedIndex()>0){
                                // Metrics use the same "iteration-topic" key format as the
                                // embedding map.
                                float[] metrics=(float[]) topicMetrics.getDataMetrics().get(nt+"-"+tN);
                                float[] minV=topicMetrics.getMinV();
                                float[] maxV=topicMetrics.getMaxV();
                                int idx= chFeatures.getSelectedIndex()-1;
                                // A NaN bound or an equal min and max gives a zero or undefined
                                // range, so the factor falls back to full size.
                                factor = (Float.isNaN(minV[idx]) || Float.isNaN(maxV[idx]) || (maxV[idx] == minV[idx]))?
                                        1: (metrics[idx]-minV[idx])/(maxV[idx]-minV[idx]);
                            }
                        }
                    }
                }

                // filled circle: base size 3px, grows to 10px as factor -> 1.0
                g2.setColor(itemColor);
                // Factor 0 gives 3 px, 1 gives 10 px, and 0.5 gives 3 + round(3.5) = 7 px.
                int size = 3 + Math.round(7 * factor);
                g2.fillOval(item.sx2 - size / 2, item.sy2 - size / 2, size, size);

                // label only for the highlighted iteration column
                if (isHighlightedColumn) {
                    g2.setColor(Color.BLACK);
                    g2.setFont(new Font("SansSerif", Font.PLAIN, 9));
                    g2.drawString(String.valueOf(tN), item.sx2 + 5, item.sy2);

                    // blink: two-frame pulse for active item
                    if (blinkOn) {
                        g2.setStroke(new BasicStroke(2));
                        // The item under the cursor gets a larger ring than the other items of its
                        // iteration.
                        if (tN == hoveredTopic) {
                            g2.drawOval(item.sx2 - 10, item.sy2 - 10, 20, 20);
                        } else {
                            g2.drawOval(item.sx2 - 6, item.sy2 - 6, 12, 12);
                        }
                        // The Graphics2D is shared across passes, so the stroke is reset to keep
                        // later dots and rings from inheriting the thick line.
                        g2.setStroke(new BasicStroke(1)); // reset
                    }
                }

                // persistent black square for clicked group
                if (clickedGroupN == nt && clickedGroupTopic == tN) {
                    g2.setColor(Color.BLACK);
                    g2.setStroke(new BasicStroke(2.5f));
                    g2.drawRect(item.sx2 - 9, item.sy2 - 9, 18, 18);
                    g2.setStroke(new BasicStroke(1)); // reset
                }
            }

            // ------------------------------------------------------------------
            // Dark, semi-transparent colors for lines and arrowheads
            // ------------------------------------------------------------------
            private final Color COLOR_INCOMING = new Color(13, 71, 161, 180); // dark blue
            private final Color COLOR_OUTGOING = new Color(216, 67, 21, 180); // dark orange

            private final float[] DASH_INCOMING = {8f, 4f};           // regular dashes
            private final float[] DASH_OUTGOING = {10f, 3f, 3f, 3f};  // dash-dot pattern

            // ------------------------------------------------------------------
            // Main draw method
            // ------------------------------------------------------------------
            private void drawClickedGroupConnections(Graphics2D g2) {

                // The caller only guarantees clickedGroupN >= iterationMin. A group without an
                // embedding item draws nothing.
                oneEmbeddingItem clickedItem = er.get(clickedGroupN, clickedGroupTopic);
                if (clickedItem == null) {
                    return;
                }

                // ── Find visible neighbours ───────────────────────────────────────
                int clickedIdx = clickedGroupN - iterationMin;
                // A value of -1 means no visible neighbour on that side; the later checks compare
                // against iterationMin.
                int prevIter = -1;
                int nextIter = -1;

                // Hidden iterations are skipped, so the neighbours are the nearest visible columns
                // on each side. This can be several iterations away.
                for (int i = clickedIdx - 1; i >= 0; i--) {
                    if (axisVisible[i]) {
                        prevIter = iterationMin + i;
                        break;
                    }
                }
                for (int i = clickedIdx + 1; i < axisVisible.length; i++) {
                    if (axisVisible[i]) {
                        nextIter = iterationMin + i;
                        break;
                    }
                }

                // ── Global max of common_count for consistent line-width scaling ──
                int maxDocs = 1;
                if (prevIter >= iterationMin) {
                    for (int t = 0; t < getGroupCount(prevIter); t++) {
                        maxDocs = Math.max(maxDocs, dtAssignment.getCommonDocsCount(prevIter, t, clickedGroupN, clickedGroupTopic));
                    }
                }
                if (nextIter >= iterationMin) {
                    for (int t = 0; t < getGroupCount(nextIter); t++) {
                        maxDocs = Math.max(maxDocs, dtAssignment.getCommonDocsCount(clickedGroupN, clickedGroupTopic, nextIter, t));
                    }
                }

                // ── Incoming links  (dark blue, dashed, label = common docs count) ─
                if (prevIter >= iterationMin) {
                    for (int t = 0; t < getGroupCount(prevIter); t++) {
                        int count = dtAssignment.getCommonDocsCount(prevIter, t, clickedGroupN, clickedGroupTopic);
                        // Groups sharing no documents get no line.
                        if (count <= 0) {
                            continue;
                        }
                        oneEmbeddingItem src = er.get(prevIter, t);
                        if (src == null) {
                            continue;
                        }

                        // For example, with count 5 and maxDocs 20, lw = 1 + 3*5/20 = 1.75. The
                        // largest link gets 4. 3f makes the division floating-point.
                        float lw = 1f + 3f * count / maxDocs;

                        g2.setColor(COLOR_INCOMING);
                        g2.setStroke(new BasicStroke(lw, BasicStroke.CAP_ROUND,
                                BasicStroke.JOIN_ROUND, 10f, DASH_INCOMING, 0f));
                        g2.drawLine(src.sx2, src.sy2, clickedItem.sx2, clickedItem.sy2);
                        drawArrowHead(g2, src.sx2, src.sy2, clickedItem.sx2, clickedItem.sy2, 10);

                        // Source marker: dark blue outline ring
                        g2.setStroke(new BasicStroke(1.5f));
                        g2.drawOval(src.sx2 - 7, src.sy2 - 7, 14, 14);

                        // Label next to source marker
                        g2.setFont(new Font("SansSerif", Font.BOLD, 10));
                        // Clicked-group labels go through getDisplayLabel, while the connector
                        // labels above print the raw iteration number.
                        g2.drawString(getDisplayLabel(prevIter) + "." + t, src.sx2 + 10, src.sy2 - 5);
                        // common docs count at midpoint of the connection
                        g2.setFont(new Font("SansSerif", Font.PLAIN, 9));
                        // The count sits just right of and above the line's midpoint so it does
                        // not overlap the dash.
                        g2.drawString(String.valueOf(count),
                                (src.sx2 + clickedItem.sx2) / 2 + 4,
                                (src.sy2 + clickedItem.sy2) / 2 - 4);
                    }
                }

                // ── Outgoing links  (dark orange, dash-dot, label = common docs count)
                if (nextIter >= iterationMin) {
                    for (int t = 0; t < getGroupCount(nextIter); t++) {
                        int count=dtAssignment.getCommonDocsCount(clickedGroupN, clickedGroupTopic, nextIter, t);
                        
                        if (count <= 0) {
                            continue;
                        }
                        oneEmbeddingItem dst = er.get(nextIter, t);
                        if (dst == null) {
                            continue;
                        }

                        float lw = 1f + 3f * count / maxDocs;

                        g2.setColor(COLOR_OUTGOING);
                        g2.setStroke(new BasicStroke(lw, BasicStroke.CAP_ROUND,
                                BasicStroke.JOIN_ROUND, 10f, DASH_OUTGOING, 0f));
                        g2.drawLine(clickedItem.sx2, clickedItem.sy2, dst.sx2, dst.sy2);
                        drawArrowHead(g2, clickedItem.sx2, clickedItem.sy2, dst.sx2, dst.sy2, 10);

                        // Destination marker: dark orange outline ring
                        g2.setStroke(new BasicStroke(1.5f));
                        g2.drawOval(dst.sx2 - 7, dst.sy2 - 7, 14, 14);

                        // Label next to destination marker
                        g2.setFont(new Font("SansSerif", Font.BOLD, 10));
                        g2.drawString(getDisplayLabel(nextIter) + "." + t, dst.sx2 + 10, dst.sy2 - 5);

                        // Common docs count at midpoint of the connection
                        g2.setFont(new Font("SansSerif", Font.PLAIN, 9));
                        g2.drawString(String.valueOf(count),
                                (clickedItem.sx2 + dst.sx2) / 2 + 4,
                                (clickedItem.sy2 + dst.sy2) / 2 - 4);
                    }
                }

                // ── Clicked item marker — rendered on top of lines ─────────────────
                g2.setColor(Color.BLACK);
                g2.setStroke(new BasicStroke(3f));
                g2.drawOval(clickedItem.sx2 - 11, clickedItem.sy2 - 11, 22, 22);
                g2.setStroke(new BasicStroke(1f));
                g2.setFont(new Font("SansSerif", Font.BOLD, 11));
                g2.drawString(getDisplayLabel(clickedGroupN) + "." + clickedGroupTopic,
                        clickedItem.sx2 + 13, clickedItem.sy2 - 9);
            }

            // ------------------------------------------------------------------
            // Arrow head — filled with the current color of the line it belongs to
            // ------------------------------------------------------------------
            private void drawArrowHead(Graphics2D g2, int x1, int y1, int x2, int y2, int size) {
                double angle = Math.atan2(y2 - y1, x2 - x1);
                // The two base corners lie size px back from the tip, at +/-30 degrees from the
                // line. For a left-to-right horizontal line and size 10, they are (x2-8, y2+5) and
                // (x2-8, y2-5), because int truncates 8.66 to 8.
                int ax = x2 - (int) (size * Math.cos(angle - Math.PI / 6));
                int ay = y2 - (int) (size * Math.sin(angle - Math.PI / 6));
                int bx = x2 - (int) (size * Math.cos(angle + Math.PI / 6));
                int by = y2 - (int) (size * Math.sin(angle + Math.PI / 6));
                Stroke savedStroke = g2.getStroke();
                g2.setStroke(new BasicStroke(1f));
                // The fill uses the caller's current colour, so the arrow matches the line drawn
                // just before.
                g2.fillPolygon(new int[]{x2, ax, bx}, new int[]{y2, ay, by}, 3);
                // The caller's stroke is restored, so the marker ring drawn next can set its own
                // stroke.
                g2.setStroke(savedStroke);
            }

        }

    }
