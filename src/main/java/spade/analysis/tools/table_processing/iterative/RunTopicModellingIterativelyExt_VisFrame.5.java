package spade.analysis.tools.table_processing.iterative;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class RunTopicModellingIterativelyExt_VisFrame {
  protected int iterationMin,iterationMax;
  protected boolean isDensityBased = false;

  /**
   * Visibility flag for each iteration axis.
   */
  private boolean[] axisVisible;  // length = iterationMax - iterationMin + 1

  protected hdbscanResult hResult = null;

  protected class oneEmbeddingItem{
    public float y1, x2, y2;  // embedding values
    public int sx1,sy1,sx2,sy2; // drawing positions
    public Rectangle rect=null;
    public oneEmbeddingItem(float y1, float x2, float y2) {
      this.y1 = y1; this.x2 = x2; this.y2 = y2;
    }
  }

  /**
   * Which embedding panel item is under the mouse.
   */
  protected int hoveredN=-1;
  protected int hoveredTopic=-1;
  /** Sankey connector under the mouse. */
  private SankeyConnector hoveredConnector = null;

  private JFrame jf = null;
  /**
   * The selected index is used as a mode code: 0 bars, 1 membership, 2 outlier, 3 both.
   */
  private JComboBox<String> chViolinMode = new JComboBox<>(new String[]{"Bars", "Membership", "Outlier",
      "Both (split)"});
  private JCheckBox cbSankey = new JCheckBox("Sankey", false);

  public DocsTopicsAssignment dtAssignment;

  /**
   * Panel showing the groups of each iteration along parallel axes
   */
  protected class Embedding1DPanel extends JPanel {

    /**
     * The arrays are parallel and indexed by drawing position. topicOrder maps each position to
     * its group index.
     */
    private class SankeyBarLayout {
      int[] topicOrder;
      int[] barY;
      int[] barH;
      int sep;
    }

    private final embeddingResult er;
    /** Sankey connections, used for hover detection. */
    private java.util.List<SankeyConnector> sankeyConnectors = new java.util.ArrayList<SankeyConnector>();

    /** Find next visible axis index after fromIdx (exclusive), or -1 if none. */
    private int findNextVisibleAxis(int fromIdx){
      for (int i = fromIdx+1; i < (iterationMax-iterationMin+1); i++)
        if (axisVisible[i]) return i;
      return -1;
    }

    /** Find previous visible axis index before fromIdx (exclusive), or -1 if none. */
    private int findPrevVisibleAxis(int fromIdx){
      for (int i = fromIdx-1; i >= 0; i--)
        if (axisVisible[i]) return i;
      return -1;
    }

    private void updateHover(int mx, int my){
      int padding = 10; int labelOffset = 20;
      int width = getWidth() - 2 * padding;
      int height = getHeight() - 2 * padding - labelOffset;
      int nIterations = iterationMax - iterationMin + 1;
      // With a single iteration the step is 0 and the axis sits at the left padding. The hover
      // bounds below use the full width instead.
      double xStep = nIterations > 1 ? (double) width / (nIterations - 1) : 0;
      float min1D = Float.MAX_VALUE, max1D = -Float.MAX_VALUE;
      for (oneEmbeddingItem item : er.results.values()) {
        min1D = java.lang.Math.min(min1D, item.y1);
        max1D = java.lang.Math.max(max1D, item.y1);
      }

      // Check sankey connectors first
      hoveredConnector = null;
      // Sankey connectors take priority over bars. A hit clears the bar hover and ends the search.
      if (cbSankey.isSelected())
        for (SankeyConnector conn : sankeyConnectors)
          if (conn.path != null && conn.path.contains(mx, my)) {
            hoveredConnector = conn;
            setToolTipText(conn.getToolTipText());
            hoveredN = -1; hoveredTopic = -1;
            jf.repaint();
            return;
          }

      boolean found = false;
      for (int iteration = 0; iteration < nIterations; iteration++) {
        if (!axisVisible[iteration]) continue;
        int N = getGroupCount(iterationMin + iteration);
        int x = padding + (int) (iteration * xStep);
        // The wide tolerance matches the largest violin half-width of 45 px, so the whole violin
        // area reacts to the mouse.
        int hoverTol = cbSankey.isSelected() && chViolinMode.getSelectedIndex() > 0 ? 45 : 10;
        if (java.lang.Math.abs(mx - x) <= hoverTol) {
          for (int t = 0; t < N; t++) {
            oneEmbeddingItem item = er.get(iterationMin + iteration, t);
            if (item == null) continue;
            // Items without a bounds rectangle are matched by vertical distance under 8 px from
            // their drawn position.
            if (item.rect == null) {
              if (java.lang.Math.abs(my - item.sy1) < 8) {
                hoveredN = iterationMin + iteration;
                hoveredTopic = t;
                setTooltip(iterationMin + iteration, t);
                found = true; break;
              }
            } else if (item.rect.contains(mx, my)) {
              hoveredN = iterationMin + iteration;
              hoveredTopic = t;
              setTooltip(iterationMin + iteration, t);
              found = true; break;
            }
          }
          if (found) break;
        }
      }
      if (!found) {
        hoveredN = -1; hoveredTopic = -1;
        setToolTipText(null);
      }
      jf.repaint();
    }

    /** Set tooltip on this component for bar chart hover. */
    private void setTooltip(int iteration, int t){
      oneClusterAssignmentItem c = hResult != null ? hResult.get(iteration, t) : null;
      // Without cluster information the tooltip is empty.
      if (c == null) { setToolTipText(""); return; }
      // Noise
      if (isDensityBased && t == getGroupCount(iteration) - 1) {
        setToolTipText(c.getToolTipText(null)); return;
      }
      StringBuilder sb = new StringBuilder();
      // Violin distribution statistics table
      float[] memVals = getGroupIndicatorValues(iteration, t, true);
      float[] outVals = getGroupIndicatorValues(iteration, t, false);
      float[] memStats = describeDistribution(memVals);
      float[] outStats = describeDistribution(outVals);
      if (memStats != null || outStats != null) {
        sb.append("<br><table width=100% cellspacing='0' cellpadding='2' style='font-size:10px; margin-top:3px'>");
        sb.append("<tr><td></td><td><i>min</i></td><td><i>Q1</i></td><td><i>med</i></td><td><i>Q3</i></td><td><i>max</i></td><td><i>mean</i></td></tr>");
        if (memStats != null) sb.append(formatDistRow("Membership", memStats, "#46829B"));
        if (outStats != null) sb.append(formatDistRow("Outlier", outStats, "#C85A50"));
        sb.append("</table>");
      }
      // Top terms
      String termsHtml = getTopTermsHtml(iteration, t, 10);
      // When top terms exist, they form a left column beside the cluster details.
      if (!termsHtml.isEmpty()) {
        String rightContent = c.getToolTipContent(sb.toString());
        String html = "<html><body style='background-color: rgb(255,255,204)'><table cellspacing='8'><tr><td valign='top'>"
            + termsHtml + "</td><td valign='top'>" + rightContent + "</td></tr></table></body></html>";
        setToolTipText(html);
      } else {
        setToolTipText(c.getToolTipText(sb.toString()));
      }
    }

    /** Per-group indicator values cache: key = "iteration-groupIdx-m" (membership) or "iteration-groupIdx-o" (outlier). */
    private HashMap<String,float[]> violinValueCache = new HashMap<String,float[]>();
    /** Get (or compute cached) indicator values for a group. */
    private float[] getGroupIndicatorValues(int iteration, int groupIdx, boolean membership){
      // Key example: iteration 3, group 2, membership gives "3-2-m".
      String ck = iteration + "-" + groupIdx + "-" + (membership ? "m" : "o");
      // Missing groups are cached as null, so containsKey is needed to tell "known empty" apart
      // from "not yet computed".
      if (violinValueCache.containsKey(ck)) return violinValueCache.get(ck);
      if (dtAssignment==null || !dtAssignment.hasMembership()) { violinValueCache.put(ck,null); return null; }
      HashMap<Integer,Integer> asgn = dtAssignment.getDominantAssignments(iteration);
      HashMap<Integer,Float> ind = membership ? dtAssignment.getMembership(iteration) : dtAssignment.getOutlierScores(iteration);
      if (asgn==null || ind==null) { violinValueCache.put(ck,null); return null; }
      java.util.List<Float> vals = new java.util.ArrayList<Float>();
      for (Map.Entry<Integer,Integer> e : asgn.entrySet())
        if (e.getValue()==groupIdx) { Float v = ind.get(e.getKey()); if (v!=null) vals.add(v); }
      if (vals.isEmpty()) { violinValueCache.put(ck,null); return null; }
      float[] r = new float[vals.size()]; for (int i2=0;i2<vals.size();i2++) r[i2]=vals.get(i2);
      violinValueCache.put(ck,r); return r;
    }

    /** Describe a distribution as [min, q1, median, q3, max, mean]. */
    private float[] describeDistribution(float[] values){
      if (values==null || values.length==0) return null;
      float[] sorted = values.clone();
      java.util.Arrays.sort(sorted);
      int n = sorted.length;
      float min = sorted[0], max = sorted[n-1];
      float q1 = sorted[java.lang.Math.max(0, n/4)];
      // For even n the two middle values are averaged, e.g. n=4 gives (s[1]+s[2])/2. The quartiles
      // are plain index picks, e.g. n=5 gives Q1=s[1] and Q3=s[3].
      float med = n % 2 == 0 ? (sorted[n/2-1] + sorted[n/2]) / 2f : sorted[n/2];
      float q3 = sorted[java.lang.Math.min(n-1, 3*n/4)];
      float sum = 0; for (float v : sorted) sum += v;
      float mean = sum / n;
      return new float[]{min, q1, med, q3, max, mean};
    }

    /** Format one distribution statistics row. */
    private String formatDistRow(String label, float[] stats, String color){
      if (stats == null) return "";
      return String.format("<tr style='color:%s'><td><b>%s</b></td><td>%.3f</td><td>%.3f</td><td><b>%.3f</b></td><td>%.3f</td><td>%.3f</td><td>%.3f</td></tr>",
          color, label, stats[0], stats[1], stats[2], stats[3], stats[4], stats[5]);
    }

    /** Global KDE bandwidth for violins: uses Silverman's rule based on robust spread. */
    private float globalViolinBandwidth = 0.05f;
    /** Cached max probability density for consistent violin width scaling. */
    private float globalViolinMaxProbDensity = 0f;
    /** Hash of axisVisible + selectedIndex at last scale computation, for change detection. */
    private int lastViolinScaleHash = 0;

    /** Precompute global bandwidth and max density for consistent violin width scaling. */
    private void precomputeGlobalViolinScale(){
      int vm = chViolinMode.getSelectedIndex();
      boolean hasUnc = dtAssignment!=null && dtAssignment.hasMembership();
      // A maximum density of 0 means no violin scaling applies, for the Bars mode or when there
      // are no membership values.
      if (vm<=0 || !hasUnc) { globalViolinMaxProbDensity=0; return; }
      // Check if recomputation is needed (only when axisVisible or mode changes)
      int hash = vm*31 + Arrays.hashCode(axisVisible);
      // Recompute only when the mode or axis visibility changes. A zero maximum always forces
      // recomputation, so an empty earlier result is not reused.
      if (hash==lastViolinScaleHash && globalViolinMaxProbDensity>0) return;
      lastViolinScaleHash = hash;
      int na = iterationMax-iterationMin+1;
      // Collect the values of all groups on visible axes, noise group excluded
      java.util.List<Float> allVals = new java.util.ArrayList<Float>();
      for (int i=0;i<na;i++) {
        if (!axisVisible[i]) continue;
        int iter = iterationMin+i;
        int N = getGroupCount(iter);
        for (int t=0;t<N;t++){
          // In density-based results the last group index is the noise group. It is never shown as
          // a violin.
          if (isDensityBased && t==N-1) continue;
          if (vm==1 || vm==3){ // Membership or Both
            float[] v = getGroupIndicatorValues(iter,t,true);
            if (v!=null) for (float f : v) allVals.add(f);
          }
          if (vm==2 || vm==3){ // Outlier or Both
            float[] v = getGroupIndicatorValues(iter,t,false);
            if (v!=null) for (float f : v) allVals.add(f);
          }
        }
      }
      // At least 3 values are needed for quartiles and spread to mean anything. This also keeps
      // the indices below in range.
      if (allVals.size()<3) { globalViolinMaxProbDensity=0; return; }
      float[] all = new float[allVals.size()];
      for (int i=0;i<all.length;i++) all[i]=allVals.get(i);
      java.util.Arrays.sort(all);
      int na2 = all.length;
      float q1a = all[na2/4], q3a = all[java.lang.Math.min(na2-1,3*na2/4)];
      float meana=0; for (float v:all) meana+=v; meana/=na2;
      float vara=0; for (float v:all) vara+=(v-meana)*(v-meana); float stda=(float)java.lang.Math.sqrt(vara/na2);
      // The robust spread is the smaller of the standard deviation and IQR/1.34, so a few extreme
      // scores do not widen every violin.
      float spread = java.lang.Math.min(stda, (q3a-q1a)/1.34f);
      // When most values coincide the IQR can be 0. The standard deviation, floored at 0.02, is
      // then used so the bandwidth never collapses.
      if (spread < 0.01f) spread = java.lang.Math.max(stda, 0.02f);
      // Silverman-style bandwidth 0.9·spread·n^(-1/5). For example, spread 0.1 with n=32 gives
      // 0.9·0.1·0.5 = 0.045; with n=100000 it gives 0.009, which the next line raises to 0.02.
      globalViolinBandwidth = (float)(0.9*spread*java.lang.Math.pow(na2,-0.2));
      globalViolinBandwidth = java.lang.Math.max(0.02f, java.lang.Math.min(globalViolinBandwidth, 0.12f));
      // Compute global max prob density using fixed grid of 30 bins
      globalViolinMaxProbDensity = 0;
      int nBins=30;
      for (int i=0;i<na;i++) {
        if (!axisVisible[i]) continue;
        int iter = iterationMin+i;
        int N = getGroupCount(iter);
        for (int t=0;t<N;t++){
          if (isDensityBased && t==N-1) continue;
          // In Both mode, membership and outlier densities are scanned separately, and the maximum
          // is taken over both.
          boolean[] memFlags = vm==3 ? new boolean[]{true,false} : vm==1 ? new boolean[]{true} : new boolean[]{false};
          for (boolean mem : memFlags){
            float[] vals = getGroupIndicatorValues(iter,t,mem);
            // A single value gives no distribution, so groups with fewer than 2 values are left
            // out of the scale.
            if (vals!=null && vals.length>=2) {
              int n=vals.length;
              for (int b=0;b<nBins;b++){
                // Bin centres lie at (b+0.5)/30 on [0,1], so scores are expected in that range.
                // The kernel is an unnormalised Gaussian averaged over n, so each density is at
                // most 1.
                float binVal=(b+0.5f)/nBins; float d=0;
                for (float v:vals){
                  float diff=(binVal-v)/globalViolinBandwidth; d+=(float)java.lang.Math.exp(-0.5*diff*diff);
                }
                d/=n; if (d>globalViolinMaxProbDensity) globalViolinMaxProbDensity=d;
              }
            }
          }
        }
      }
    }

    /** Draw a horizontal statistic line at the given value, as wide as the violin at that value. */
    private void drawStatLine(Graphics2D g2, int centerX, int topY, int violinHeight,
                               float[] normDensity, int nBins, int maxHalfWidth,
                               float value, boolean drawLeft, boolean drawRight,
                               java.awt.Color color, float strokeWidth, boolean isBold){
      // Value 1 maps to the top and 0 to the bottom. For example, topY 100, height 200, value 0.25
      // gives y 250.
      int yPx = topY + (int)((1f - value) * violinHeight);
      yPx = java.lang.Math.max(topY, java.lang.Math.min(topY + violinHeight, yPx));
      // A value of 1.0 would give bin 30, so it is clamped to the last bin.
      int binIdx = (int)(value * nBins);
      binIdx = java.lang.Math.max(0, java.lang.Math.min(nBins-1, binIdx));
      float dAtVal = normDensity[binIdx];
      // The width is at least 2 px, so the line stays visible where the density is near zero.
      int halfW = java.lang.Math.max(2, (int)(dAtVal * maxHalfWidth));
      g2.setColor(color);
      g2.setStroke(new java.awt.BasicStroke(strokeWidth));
      // One-sided drawing serves the split mode. With neither side selected, only the bold dot
      // appears.
      if (drawLeft && drawRight)
        g2.drawLine(centerX-halfW, yPx, centerX+halfW, yPx);
      else if (drawRight)
        g2.drawLine(centerX, yPx, centerX+halfW, yPx);
      else if (drawLeft)
        g2.drawLine(centerX-halfW, yPx, centerX, yPx);
      if (isBold) {
        g2.fillOval(centerX-2, yPx-2, 4, 4);
      }
    }

    private float medianOf(float[] arr){
      float[] s = arr.clone(); java.util.Arrays.sort(s);
      int n = s.length;
      return n%2==0 ? (s[n/2-1]+s[n/2])/2f : s[n/2];
    }

    /** Compute the hover bounds of each bar (or violin) on an axis. */
    private void precomputeBarPositions(int iteration, int x, int padding, int height){
      SankeyBarLayout layout = computeBarLayout(iteration, padding, height);
      int N = layout.topicOrder.length;
      int violinMode = chViolinMode.getSelectedIndex(); // 0=Bars,1=Membership,2=Outlier,3=Both
      boolean hasUnc = dtAssignment!=null && dtAssignment.hasMembership();
      boolean showViolin = violinMode > 0 && hasUnc;
      int na = iterationMax-iterationMin+1;
      int panelW = getWidth() - 2*padding;
      double xStepLocal = na>1 ? (double)panelW/(na-1) : panelW;
      // Violin half-width proportional to the distance between axes
      int maxHW = showViolin ? java.lang.Math.max(14, java.lang.Math.min(45, (int)(xStepLocal*0.35))) : 5;
      int rectW = 10;  // rect width when no violin is drawn
      for (int i=0; i<N; i++){
        int tIdx = layout.topicOrder[i];
        oneEmbeddingItem item = er.get(iteration,tIdx);
        if (item==null) continue;
        boolean isNoise = isDensityBased && tIdx==getGroupCount(iteration)-1;
        // Noise groups and bars of 5 px or less keep the narrow 10 px rectangle even in violin
        // modes.
        if (showViolin && !isNoise && layout.barH[i]>5){
          item.rect = new Rectangle(x-maxHW, layout.barY[i], maxHW*2, layout.barH[i]);
        } else {
          item.rect = new Rectangle(x-rectW/2, layout.barY[i], rectW, layout.barH[i]);
        }
      }
    }


  }



}
