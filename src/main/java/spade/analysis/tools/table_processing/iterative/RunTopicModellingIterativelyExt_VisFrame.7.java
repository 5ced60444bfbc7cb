package spade.analysis.tools.table_processing.iterative;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import javax.swing.JPanel;

public class RunTopicModellingIterativelyExt_VisFrame {
    protected perTopicMetrics topicMetrics = null;
    protected hdbscanResult hResult = null;
    public DocsTopicsAssignment dtAssignment;
    private SankeyConnector hoveredConnector = null;
    /**
     * While this is false, the hovered flow is drawn without its outline.
     */
    protected boolean blinkOn = true;

    protected class oneEmbeddingItem {
        public float y1;
        public float x2;
        public float y2;
        public int sx1;
        public int sy1;
        public int sx2;
        public int sy2;
        /**
         * The rect stays null until it is assigned, and flows skip items without it.
         */
        public Rectangle rect = null;

        public oneEmbeddingItem(float y1, float x2, float y2) {
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    protected class Embedding1DPanel extends JPanel {
        private final embeddingResult er;
        private List<SankeyConnector> sankeyConnectors = new ArrayList<>();
        private float globalViolinBandwidth = 0.05f;
        private float globalViolinMaxProbDensity = 0.0f;

        // Draws the flows between the topics of two neighbouring iterations
        private void renderSankeyTransitions(Graphics2D g2, int nL, int nR, int xL, int xR, int pad, int h) {
            if (dtAssignment == null) {
                return;
            }
            List<Integer> leftIndices = getSortedTopicIndices(nL);
            List<Integer> rightIndices = getSortedTopicIndices(nR);
            // vertical space already occupied by flows on each bar
            HashMap<Integer, Integer> leftFlowOffset = new HashMap<>();
            HashMap<Integer, Integer> rightFlowOffset = new HashMap<>();
            for (int tL : leftIndices) {
                oneEmbeddingItem itemL = er.get(nL, tL);
                if (itemL == null || itemL.rect == null)
                    continue;
                // Metrics are keyed "iteration-topic", and element 0 is the document count. Topics
                // with under one document are skipped, which also keeps the division in the flow
                // height away from zero.
                float[] metL = topicMetrics.getDataMetrics().get(nL + "-" + tL);
                float docsInGroupL = (metL != null) ? metL[0] : 0f;
                if (docsInGroupL < 1f)
                    continue;
                for (int tR : rightIndices) {
                    int commonCount = dtAssignment.getCommonDocsCount(nL, tL, nR, tR);
                    if (commonCount <= 0)
                        continue;
                    oneEmbeddingItem itemR = er.get(nR, tR);
                    if (itemR == null || itemR.rect == null)
                        continue;
                    float[] metR = topicMetrics.getDataMetrics().get(nR + "-" + tR);
                    float docsInGroupR = (metR != null) ? metR[0] : 0f;
                    if (docsInGroupR < 1f)
                        continue;
                    // Flow thickness is the share of the left topic's documents that also sit in
                    // the right topic, scaled to the bar height, and is at least 1 px. For
                    // example, 20 shared of 80 documents on a 40 px bar gives 10 px.
                    int flowHeightL = Math.max(1, (int) (commonCount / docsInGroupL * itemL.rect.height));
                    int flowHeightR = Math.max(1, (int) (commonCount / docsInGroupR * itemR.rect.height));
                    // The offsets stack successive flows down each bar in the order of the sorted
                    // indices, so flows touching the same bar do not overlap.
                    int startY = itemL.rect.y + leftFlowOffset.getOrDefault(tL, 0);
                    int endY = itemR.rect.y + rightFlowOffset.getOrDefault(tR, 0);
                    int leftEdgeX = itemL.rect.x + itemL.rect.width;
                    int rightEdgeX = itemR.rect.x;
                    oneClusterAssignmentItem cL = (hResult != null) ? hResult.get(nL, tL) : null;
                    // Yellow or cyan marks a flow end whose topic has no cluster assignment.
                    Color colorStart = (cL == null) ? Color.yellow : reduceAlpha(cL.getColor(), 60);
                    oneClusterAssignmentItem cR = (hResult != null) ? hResult.get(nR, tR) : null;
                    Color colorEnd = (cR == null) ? Color.CYAN : reduceAlpha(cR.getColor(), 60);
                    // A missing assignment is only reported on the console, and the flow is still
                    // drawn.
                    if (hResult != null && cL == null)
                        System.out.println(String.format("* Panic! oneClusterAssignmentItem==null for nL.tL=%d.%d", nL, tL));
                    if (hResult != null && cR == null)
                        System.out.println(String.format("* Panic! oneClusterAssignmentItem==null for nR.tR=%d.%d", nR, tR));
                    // The gradient varies only along x, from the left topic's colour to the right
                    // topic's.
                    LinearGradientPaint gradient = new LinearGradientPaint(new Point2D.Float(leftEdgeX, 0f),
                            new Point2D.Float(rightEdgeX, 0f), new float[]{0f, 1f},
                            new Color[]{colorStart, colorEnd});
                    g2.setPaint(gradient);
                    // Both control points sit at the horizontal midpoint, giving an S-shaped band.
                    float cp1x = leftEdgeX + (rightEdgeX - leftEdgeX) / 2f;
                    float cp2x = rightEdgeX - (rightEdgeX - leftEdgeX) / 2f;
                    Path2D.Float path = new Path2D.Float();
                    path.moveTo(leftEdgeX, startY);
                    path.curveTo(cp1x, startY, cp2x, endY, rightEdgeX, endY);
                    path.lineTo(rightEdgeX, endY + flowHeightR);
                    path.curveTo(cp2x, endY + flowHeightR, cp1x, startY + flowHeightL, leftEdgeX,
                            startY + flowHeightL);
                    path.closePath();
                    g2.fill(path);
                    // The filled shape is kept together with its iterations, topics and shared
                    // count.
                    sankeyConnectors.add(new SankeyConnector(nL, nR, tL, tR, commonCount, path));
                    // outline the hovered flow while blinking
                    if (hoveredConnector != null
                            && hoveredConnector.iterationLeft == nL
                            && hoveredConnector.iterationRight == nR
                            && hoveredConnector.topicLeft == tL
                            && hoveredConnector.topicRight == tR
                            && blinkOn) {
                        g2.setColor(Color.BLACK);
                        g2.setStroke(new BasicStroke(2f));
                        g2.draw(path);
                        g2.setStroke(new BasicStroke(1f));
                    }
                    leftFlowOffset.put(tL, leftFlowOffset.getOrDefault(tL, 0) + flowHeightL);
                    rightFlowOffset.put(tR, rightFlowOffset.getOrDefault(tR, 0) + flowHeightR);
                }
            }
        }

        // Draws a (half-)violin from a Gaussian kernel density estimate of the values
        private void drawViolinShape(Graphics2D g2, int centerX, int topY, int height, float[] values, Color fillColor,
                                     boolean drawLeft, boolean drawRight, int maxHalfWidth) {
            // Fewer than two values or under 6 px of height fall through to a plain bar.
            if (values != null && values.length >= 2 && height >= 6) {
                float[] sorted = values.clone();
                Arrays.sort(sorted);
                int n = sorted.length;
                // The quartiles are taken by index, clamped to the array. For example, n=5 gives
                // q1=sorted[1], median=sorted[2] and q3=sorted[3].
                float q1 = sorted[Math.max(0, n / 4)];
                float median = (n % 2 == 0) ? (sorted[n / 2 - 1] + sorted[n / 2]) / 2f : sorted[n / 2];
                float q3 = sorted[Math.min(n - 1, 3 * n / 4)];
                float bw = (globalViolinBandwidth > 0f) ? globalViolinBandwidth : 0.05f;
                // The bin count scales with height but stays within 16..50. For example, height 30
                // gives 16 and height 300 gives 50.
                int nBins = Math.max(16, Math.min(50, height / 3));
                float[] density = new float[nBins];
                float localMax = 0f;
                for (int b = 0; b < nBins; b++) {
                    // The bin centres span 0..1, so values are evaluated on that range. Bin 0 is
                    // drawn at the bottom.
                    float t = (b + 0.5f) / nBins;
                    for (float v : values) {
                        float diff = (t - v) / bw;
                        // The Gaussian kernel is unnormalised and averaged over n, so a bin's
                        // density never exceeds 1.
                        density[b] += (float) Math.exp(-0.5 * diff * diff);
                    }
                    density[b] /= (float) n;
                    if (density[b] > localMax)
                        localMax = density[b];
                }
                // A positive global maximum scales all violins alike. Otherwise each violin is
                // scaled to its own peak. Values are capped at 1 so no half exceeds maxHalfWidth.
                float normFactor = (globalViolinMaxProbDensity > 1e-9f) ? globalViolinMaxProbDensity : localMax;
                if (normFactor < 1e-9f) {
                    g2.setColor(fillColor);
                    g2.fillRect(centerX - 2, topY, 4, height);
                    return;
                }
                float[] normDensity = new float[nBins];
                for (int b = 0; b < nBins; b++) {
                    normDensity[b] = density[b] / normFactor;
                    if (normDensity[b] > 1f)
                        normDensity[b] = 1f;
                }
                float binH = (float) height / nBins;
                Path2D.Float path = new Path2D.Float();
                // The outline runs from the top centre down the right half, then up the left half.
                // A disabled half collapses onto the centre line.
                path.moveTo(centerX, topY);
                if (drawRight) {
                    for (int b = nBins - 1; b >= 0; b--) {
                        float w = normDensity[b] * maxHalfWidth;
                        float y = topY + height - (b + 0.5f) * binH;
                        path.lineTo(centerX + w, y);
                    }
                }
                path.lineTo(centerX, topY + height);
                if (drawLeft) {
                    for (int b = 0; b < nBins; b++) {
                        float w = normDensity[b] * maxHalfWidth;
                        float y = topY + height - (b + 0.5f) * binH;
                        path.lineTo(centerX - w, y);
                    }
                }
                path.closePath();
                g2.setColor(new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), 130));
                g2.fill(path);
                Stroke saved = g2.getStroke();
                g2.setColor(fillColor.darker());
                g2.setStroke(new BasicStroke(0.7f));
                g2.draw(path);
                drawStatLine(g2, centerX, topY, height, normDensity, nBins, maxHalfWidth, q1, drawLeft, drawRight,
                        new Color(0, 0, 0, 100), 0.8f, false);
                drawStatLine(g2, centerX, topY, height, normDensity, nBins, maxHalfWidth, median, drawLeft, drawRight,
                        new Color(0, 0, 0, 220), 1.8f, true);
                drawStatLine(g2, centerX, topY, height, normDensity, nBins, maxHalfWidth, q3, drawLeft, drawRight,
                        new Color(0, 0, 0, 100), 0.8f, false);
                // This restores the caller's stroke after the outline and stat lines.
                g2.setStroke(saved);
                return;
            }
            // too few values or too little space: draw a plain bar
            g2.setColor(fillColor);
            // A full violin falls back to a 4 px bar and a half violin to 2 px.
            int w = (drawLeft && drawRight) ? 4 : 2;
            g2.fillRect(centerX - w / 2, topY, w, height);
        }

        private Color reduceAlpha(Color base, int alpha) {
            return new Color(base.getRed(), base.getGreen(), base.getBlue(), alpha);
        }

        // Topics of the iteration that have an embedding, ordered by descending y1
        private List<Integer> getSortedTopicIndices(int nt) {
            List<Integer> indices = new ArrayList<>();
            int maxIdx = getGroupCount(nt);
            for (int t = 0; t < maxIdx; t++) {
                if (er.get(nt, t) != null)
                    indices.add(t);
            }
            if (!indices.isEmpty())
                indices.sort((a, b) -> Float.compare(er.get(nt, b).y1, er.get(nt, a).y1));
            return indices;
        }

        private class SankeyBarLayout {
            int[] topicOrder;
            int[] barY;
            int[] barH;
            int sep;
        }

        // Bar heights proportional to document counts, separated by small gaps
        private SankeyBarLayout computeBarLayout(int iteration, int padding, int targetHeight) {
            int N = getGroupCount(iteration);
            SankeyBarLayout layout = new SankeyBarLayout();
            layout.topicOrder = new int[N];
            layout.barY = new int[N];
            layout.barH = new int[N];
            List<Integer> sorted = getSortedTopicIndices(iteration);
            for (int t = 0; t < N; t++) {
                // Topics without an embedding are appended after the sorted ones, so every index
                // 0..N-1 gets a slot.
                if (!sorted.contains(t))
                    sorted.add(t);
            }
            float totalDocs = 0f;
            float[] docCounts = new float[N];
            for (int i = 0; i < N; i++) {
                int tIdx = sorted.get(i);
                layout.topicOrder[i] = tIdx;
                float[] met = topicMetrics.getDataMetrics().get(iteration + "-" + tIdx);
                docCounts[i] = (met != null) ? met[0] : 0f;
                totalDocs += docCounts[i];
            }
            // This guards the division below. If no topic has documents, every bar gets the 1 px
            // minimum.
            if (totalDocs < 1f)
                totalDocs = 1f;
            // The gap is at most 3 px and shrinks when bars are crowded. For example, targetHeight
            // 100 and N=10 gives a gap of min(3, 9)=3, 27 px of gaps and 73 px for bars.
            layout.sep = (N <= 1) ? 0 : Math.max(0, Math.min(3, targetHeight / N - 1));
            int gapTotal = layout.sep * Math.max(0, N - 1);
            int availH = targetHeight - gapTotal;
            // This reserves at least 1 px per bar, even when the gaps leave less room.
            if (availH < N)
                availH = N;
            int usedH = 0;
            int maxBarIdx = 0;
            float maxDocs = 0f;
            for (int i = 0; i < N; i++) {
                layout.barH[i] = Math.max(1, (int) (docCounts[i] / totalDocs * availH));
                usedH += layout.barH[i];
                if (docCounts[i] > maxDocs) {
                    maxDocs = docCounts[i];
                    maxBarIdx = i;
                }
            }
            // spread the rounding residual over the largest bars
            int residual = availH - usedH;
            if (residual != 0) {
                Integer[] bySize = new Integer[N];
                for (int i = 0; i < N; i++)
                    bySize[i] = i;
                Arrays.sort(bySize, (a, b) -> layout.barH[b] - layout.barH[a]);
                int sign = (residual > 0) ? 1 : -1;
                int absRes = Math.abs(residual);
                for (int r = 0; r < absRes && r < N; r++) {
                    int idx = bySize[r % N];
                    layout.barH[idx] += sign;
                    if (layout.barH[idx] < 1)
                        layout.barH[idx] = 1;
                }
            }
            int curY = padding;
            // Bars are stacked from the padding downwards, separated by the gap.
            for (int i = 0; i < N; i++) {
                layout.barY[i] = curY;
                curY += layout.barH[i] + layout.sep;
            }
            return layout;
        }
    }
}
