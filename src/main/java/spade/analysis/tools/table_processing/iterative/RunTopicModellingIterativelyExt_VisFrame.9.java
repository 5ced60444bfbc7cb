package spade.analysis.tools.table_processing.iterative;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class RunTopicModellingIterativelyExt_VisFrame {
    public boolean isTopicModelling = false;
    protected perTopicMetrics topicMetrics = null;
    protected perTopicMetrics topicTerms = null;
    protected hdbscanResult hResult = null;
    private JComboBox chFeatures = new JComboBox();
    private JCheckBox cbClColorsByMDS = new JCheckBox("colors by clusters", true);

    // --- Helpful tooltip builders for term weights and connectors ---
    private String buildTopTermsTable(int iteration, int topic, int topN, String title) {
        // An empty string is returned whenever term data is unavailable, so tooltips simply leave
        // out the tables.
        if (!isTopicModelling || topicTerms == null || topicTerms.getDataMetrics() == null || topicTerms.getHeader() == null) return "";
        float[] weights = topicTerms.getDataMetrics().get(iteration + "-" + topic);
        if (weights == null) return "";
        String[] terms = topicTerms.getHeader();
        // Only positions present in both the weight row and the header are used, so a row longer
        // or shorter than the header can't index past either array.
        int n = Math.min(weights.length, terms.length);
        if (n == 0) return "";
        // Build index array sorted by weight desc
        Integer[] indices = new Integer[n];
        for (int i = 0; i < n; i++) indices[i] = i;
        // NaN weights are compared as 0 because Float.compare ranks NaN above every number. Left
        // as NaN, those terms would sort first in descending order and then stop the loop below on
        // their first row.
        Arrays.sort(indices, (a, b) -> {
            float wa = Float.isNaN(weights[a]) ? 0f : weights[a];
            float wb = Float.isNaN(weights[b]) ? 0f : weights[b];
            return Float.compare(wb, wa); // desc
        });
        StringBuilder sb = new StringBuilder();
        sb.append("<table border='1' cellpadding='2'>");
        sb.append("<tr bgcolor='#FFFFCC'><th colspan='2'>").append(title).append("</th></tr>");
        sb.append("<tr bgcolor='#FFFFDD'><th>Term</th><th>Weight</th></tr>");
        int count = 0;
        for (int i = 0; i < n && count < topN; i++) {
            int idx = indices[i];
            float w = Float.isNaN(weights[idx]) ? 0f : weights[idx];
            // The indices are sorted by descending weight, so the first weight that is not
            // positive ends the list. Zero and negative weights are never shown.
            if (w <= 0f) break; // only top positive weights
            sb.append("<tr><td>").append(terms[idx]).append("</td>");
            sb.append("<td align='right'>").append(String.format("%.4f", w)).append("</td></tr>");
            count++;
        }
        sb.append("</table>");
        // An empty string, rather than a table with only header rows, tells callers there was
        // nothing to show. They test for this with isEmpty().
        return count > 0 ? sb.toString() : "";
    }

    private String getTopTermsHtml(int iteration, int topic, int topN) {
        return buildTopTermsTable(iteration, topic, topN, "Top terms");
    }

    private String getConnectorTermsHtml(int iterL, int topicL, int iterR, int topicR, int topN) {
        if (!isTopicModelling || topicTerms == null || topicTerms.getDataMetrics() == null || topicTerms.getHeader() == null) return "";
        String tableFrom = buildTopTermsTable(iterL, topicL, topN, "From: " + getDisplayLabel(iterL) + "." + topicL);
        String tableTo = buildTopTermsTable(iterR, topicR, topN, "To: " + getDisplayLabel(iterR) + "." + topicR);
        // Compute lost and gained terms by delta
        float[] weightsL = topicTerms.getDataMetrics().get(iterL + "-" + topicL);
        float[] weightsR = topicTerms.getDataMetrics().get(iterR + "-" + topicR);
        String lostHtml = "";
        String gainedHtml = "";
        if (weightsL != null && weightsR != null) {
            String[] terms = topicTerms.getHeader();
            int n = Math.min(Math.min(weightsL.length, weightsR.length), terms.length);
            if (n > 0) {
                float[] diffs = new float[n];
                for (int i = 0; i < n; i++) {
                    float wL = Float.isNaN(weightsL[i]) ? 0f : weightsL[i];
                    float wR = Float.isNaN(weightsR[i]) ? 0f : weightsR[i];
                    // The change runs from the left topic to the right one. For example, wL = 0.10
                    // and wR = 0.03 gives -0.07, which is listed under Lost. Terms missing from
                    // one side count as weight 0 there.
                    diffs[i] = wR - wL;
                }
                // Lost: most negative
                Integer[] indices = new Integer[n];
                for (int i = 0; i < n; i++) indices[i] = i;
                // The sort is ascending, so the most negative changes come first. The loop stops
                // at the first change of zero or more, so unchanged terms appear in neither list.
                Arrays.sort(indices, (a, b) -> Float.compare(diffs[a], diffs[b]));
                StringBuilder sbLost = new StringBuilder();
                sbLost.append("<table border='1' cellpadding='2'>");
                sbLost.append("<tr bgcolor='#FFCCCC'><th colspan='2'>Lost (↓)</th></tr>");
                sbLost.append("<tr bgcolor='#FFEEEE'><th>Term</th><th>Δ</th></tr>");
                int countLost = 0;
                for (int i = 0; i < n && countLost < topN; i++) {
                    int idx = indices[i];
                    if (diffs[idx] >= 0f) break;
                    sbLost.append("<tr><td>").append(terms[idx]).append("</td>");
                    sbLost.append("<td align='right'><font color='#CC0000'>").append(String.format("%.4f", diffs[idx])).append("</font></td></tr>");
                    countLost++;
                }
                sbLost.append("</table>");
                if (countLost > 0) lostHtml = sbLost.toString();
                // Gained: most positive
                Arrays.sort(indices, (a, b) -> Float.compare(diffs[b], diffs[a]));
                StringBuilder sbGained = new StringBuilder();
                sbGained.append("<table border='1' cellpadding='2'>");
                sbGained.append("<tr bgcolor='#CCFFCC'><th colspan='2'>Gained (↑)</th></tr>");
                sbGained.append("<tr bgcolor='#EEFFEE'><th>Term</th><th>Δ</th></tr>");
                int countGained = 0;
                for (int i = 0; i < n && countGained < topN; i++) {
                    int idx = indices[i];
                    if (diffs[idx] <= 0f) break;
                    sbGained.append("<tr><td>").append(terms[idx]).append("</td>");
                    // A "+" is added by hand because %.4f prints no sign for positive values. Lost
                    // values already carry their "-".
                    sbGained.append("<td align='right'><font color='#006600'>+").append(String.format("%.4f", diffs[idx])).append("</font></td></tr>");
                    countGained++;
                }
                sbGained.append("</table>");
                if (countGained > 0) gainedHtml = sbGained.toString();
            }
        }
        // The result is empty only when all four parts are empty. Otherwise every cell is emitted,
        // even an empty one, so From, Lost, Gained and To keep their column positions.
        if (tableFrom.isEmpty() && lostHtml.isEmpty() && gainedHtml.isEmpty() && tableTo.isEmpty()) return "";
        return "<br><table cellspacing='6'><tr><td valign='top'>" + tableFrom + "</td><td valign='top'>" + lostHtml + "</td><td valign='top'>" + gainedHtml + "</td><td valign='top'>" + tableTo + "</td></tr></table>";
    }

    // ---------- Classes ----------
    protected class SankeyConnector {
        int iterationLeft;
        int iterationRight;
        int topicLeft;
        int topicRight;
        int commonDocs;
        Path2D.Float path;

        public SankeyConnector(int iterL, int iterR, int topL, int topR, int common, Path2D.Float p) {
            this.iterationLeft = iterL;
            this.iterationRight = iterR;
            this.topicLeft = topL;
            this.topicRight = topR;
            this.commonDocs = common;
            this.path = p;
        }

        public String getToolTipText() {
            oneClusterAssignmentItem cL = (hResult != null) ? hResult.get(iterationLeft, topicLeft) : null;
            oneClusterAssignmentItem cR = (hResult != null) ? hResult.get(iterationRight, topicRight) : null;
            // "?" means no cluster assignment is recorded for that iteration and topic. Cluster -1
            // is shown as noise.
            String clusterL = (cL != null) ? (cL.clusterN == -1 ? "Noise" : String.valueOf(cL.clusterN)) : "?";
            String clusterR = (cR != null) ? (cR.clusterN == -1 ? "Noise" : String.valueOf(cR.clusterN)) : "?";
            // At most 7 terms are listed in each of the four term tables.
            String connectorTerms = getConnectorTermsHtml(iterationLeft, topicLeft, iterationRight, topicRight, 7);
            return "<html><body style='background-color: rgb(255,255,204); padding: 5px;'>" +
                    "<b>Sankey Connector</b><br><br>" +
                    "<table border='0' cellpadding='2'>" +
                    "<tr><td><b>From:</b></td><td>Iteration " + getDisplayLabel(iterationLeft) + ", Topic " + topicLeft + " (Cluster " + clusterL + ")</td></tr>" +
                    "<tr><td><b>To:</b></td><td>Iteration " + getDisplayLabel(iterationRight) + ", Topic " + topicRight + " (Cluster " + clusterR + ")</td></tr>" +
                    "<tr><td><b>Shared docs:</b></td><td>" + commonDocs + "</td></tr>" +
                    "</table>" +
                    connectorTerms +
                    "</body></html>";
        }
    }

    protected class perIterationMetrics {
        private String[] header; // header line without the first column
        private Vector<float[]> dataMetrics; // Vector of all data rows (each row is array of floats)

        public String[] getHeader() {
            return header;
        }

        public Vector<float[]> getDataMetrics() {
            return dataMetrics;
        }

        public perIterationMetrics(String fname) {
            loadCsvData(fname);
        }

        private void loadCsvData(String path) {
            dataMetrics = new Vector<float[]>();
            try (BufferedReader br = new BufferedReader(new FileReader(path))) {
                int idxModelFidelity = -1;
                String line;
                if ((line = br.readLine()) != null) {
                    String[] s = line.split(",");
                    // The first column is dropped from the header and from every row, so index i
                    // in a row lines up with header[i].
                    header = new String[s.length - 1];
                    for (int i = 1; i < s.length; i++) {
                        header[i - 1] = s[i];
                    }
                }
                while ((line = br.readLine()) != null) {
                    String[] parts = line.split(",");
                    float[] metrics = new float[parts.length - 1];

                    for (int i = 1; i < parts.length; i++) {
                        float val = Float.parseFloat(parts[i]);
                        metrics[i - 1] = val;
                    }
                    dataMetrics.add(metrics);
                }
            } catch (IOException e) {
                System.err.println("Error reading CSV file: " + e.getMessage());
            }
            System.out.println("* loaded per-iteration metrics from " + path);
        }
    }

    protected class perTopicMetrics { // to contain metrics calculated for each individual topic
        private String[] header; // header line without the first two columns
        private HashMap<String, float[]> dataMetrics; // data rows keyed by the first two columns joined by a dash
        private float[] minV; // minimal values for each column in dataMetrics
        private float[] maxV; // the same for max

        public String[] getHeader() {
            return header;
        }

        public HashMap<String, float[]> getDataMetrics() {
            return dataMetrics;
        }

        public float[] getMinV() {
            return minV;
        }

        public float[] getMaxV() {
            return maxV;
        }

        public perTopicMetrics(String fname) {
            loadCsvData(fname);
        }

        private void loadCsvData(String path) {
            boolean error = false; // set when a value can't be parsed or the file can't be read
            dataMetrics = new HashMap<String, float[]>();
            try (BufferedReader br = new BufferedReader(new FileReader(path))) {
                String line;
                if ((line = br.readLine()) != null) {
                    String[] s = line.split(",");
                    // The first two columns identify the topic and are left out of the header, the
                    // rows, minV and maxV.
                    header = new String[s.length - 2];
                    for (int i = 2; i < s.length; i++) {
                        header[i - 2] = s[i];
                    }
                    minV = new float[header.length];
                    maxV = new float[header.length];
                    for (int i = 0; i < header.length; i++)
                        minV[i] = maxV[i] = Float.NaN;
                }
                String key;
                while ((line = br.readLine()) != null) {
                    String[] parts = line.split(",");
                    float[] metrics = new float[parts.length - 2];
                    for (int i = 2; i < parts.length; i++) {
                        try {
                            // Values are trimmed before parsing, so spaces after commas are
                            // accepted. Header names and key columns are not trimmed.
                            metrics[i - 2] = (Float.parseFloat(parts[i].trim()));
                            float v = metrics[i - 2];
                            if (Float.isNaN(minV[i - 2]) || v < minV[i - 2]) minV[i - 2] = v;
                            if (Float.isNaN(maxV[i - 2]) || v > maxV[i - 2]) maxV[i - 2] = v;
                        } catch (Exception e) {
                            System.err.println("* Error processing line: " + line);
                            e.printStackTrace();
                            error = true;
                            break;
                        }
                    }
                    // The key is the first two columns as written in the file, joined by a dash.
                    // It matches the "iteration-topic" keys built elsewhere only if those columns
                    // hold plain integers, for example "3-1".
                    key = parts[0] + '-' + parts[1];
                    dataMetrics.put(key, metrics);
                }
            } catch (IOException e) {
                System.err.println("* Error reading CSV file: " + e.getMessage());
                error = true;
            }
            if (!error) System.out.println("* loaded per-topic metrics from " + path);
        }
    }

    protected class hdbscanResult {
        float fNoisePerc;
        int maxClusterN = -1, noiseSize = 0;
        Vector<Color> clusterColors = null;

        public Color getClusterColor(int clusterIdx) {
            if (clusterIdx == -1) return Color.lightGray;
            if (clusterColors != null && clusterIdx < clusterColors.size())
                return clusterColors.elementAt(clusterIdx);
            // Without explicit colors, hues are spread over the color wheel by cluster index. For
            // example, with maxClusterN = 4, cluster 2 gets hue 0.5. Noise is always light gray.
            return Color.getHSBColor( 1.0f * clusterIdx / hResult.maxClusterN, 0.8f, 0.8f);
        }

        // the key is " iteration, topicN " joined by a dash
        HashMap<String,oneClusterAssignmentItem> results = new HashMap<>();

        // the key is iteration index, the value is the set of clusters present in that iteration
        HashMap<Integer, HashSet<Integer>> presentClusters = new HashMap<>();

        public void computeNoisePerc() {
            // The value is a fraction from 0 to 1, not a percentage. For example, 5 noise items
            // out of 20 gives 0.25. With no results the previous value is kept.
            if (results.size()>0)
                fNoisePerc = noiseSize * 1.0f / results.size();
        }

        public void put(int Iteration, int topicN, int clusterN, float clusterProb, Color color) {
            // The cluster color is computed when the item is added, before maxClusterN is updated.
            // It reflects clusterColors and hResult.maxClusterN as they are at that moment and is
            // not recalculated later.
            results.put(getKey(Iteration, topicN), new oneClusterAssignmentItem(Iteration, topicN, clusterN, clusterProb,
                    color, getClusterColor(clusterN)));
            if (clusterN>maxClusterN) maxClusterN = clusterN;
            // Noise items are counted but never added to presentClusters, so getNclustersPresent
            // counts only real clusters.
            if (clusterN==-1) noiseSize++;
            else { // keep track of present clusters
                HashSet<Integer> hs = presentClusters.get(new Integer(Iteration));
                if (hs==null) {
                    hs = new HashSet<Integer>();
                    presentClusters.put(new Integer(Iteration), hs);
                }
                hs.add(new Integer(clusterN));
            }
        }

        public int getNclustersPresent(int Iteration) {
            HashSet<Integer> hs = presentClusters.get(new Integer(Iteration));
            if (hs==null) return 0;
            return hs.size();
        }

        public oneClusterAssignmentItem get(int Iteration, int topicN) {
            return results.get(getKey(Iteration, topicN));
        }

        protected String getKey(int Iteration, int topicN) {
            return "" + Iteration + "-" + topicN;
        }
    }

    protected class oneClusterAssignmentItem {
        int Iteration, topicN, clusterN; // clusterN is -1 for noise items
        Color colorItem, colorCluster;
        float clusterProb;

        public oneClusterAssignmentItem(int Iteration, int topicN, int clusterN, float clusterProb, Color colorItem, Color colorCluster) {
            this.Iteration = Iteration;
            this.topicN = topicN;
            this.clusterN = clusterN;
            this.clusterProb = clusterProb;
            this.colorItem = colorItem;
            this.colorCluster = colorCluster;
        }

        public Color getColor() {
            // The checkbox chooses between the cluster color and the item's own color each time it
            // is drawn.
            return (cbClColorsByMDS.isSelected()) ? colorCluster : colorItem;
        }

        public String getToolTipContent(String extraStat) {
            // Index 0 highlights the membership row. Index i + 1 highlights the row for header[i].
            int selectedFeatureIdx = chFeatures.getSelectedIndex(); // 0 is cluster membership, then the metrics in header order

            StringBuilder str = new StringBuilder();
            str.append("<table border='0' cellpadding='2'>");
            str.append("<tr style='background-color: #FFFF00'><td>Metric</td><td>Value</td><td>Explanation</td></tr>");

            // Basic info
            str.append("<tr><td>Iteration</td><td>").append(Iteration).append("</td><td>Total topics in this run</td></tr>");
            str.append("<tr><td>Topic</td><td>").append(topicN).append("</td><td>Topic index in iteration</td></tr>");
            str.append("<tr><td>Cluster</td><td>").append( (clusterN == -1) ? "Noise" : clusterN).append("</td><td>HDBSCAN cluster ID</td></tr>");
            String clusterStyle = (selectedFeatureIdx == 0) ? "style='background-color: #FFFF00'" : "";
            str.append("<tr ").append(clusterStyle).append("><td>Cluster membership</td><td>").append(String.format("%.4f", clusterProb)).append("</td><td>Probability of belonging to the cluster</td></tr>");

            // Metrics from topicMetrics
            float[] v = topicMetrics.getDataMetrics().get( "" + Iteration + "-" + topicN);

            // Define explanations for known metrics
            HashMap<String, String> explanations = new HashMap<>();
            explanations.put("N_documents", "Number of documents where this topic is dominant");
            explanations.put("prevalence", "Share of the topic in the entire corpus");
            explanations.put("dominance_frac", "Average dominance of this topic in its documents");
            explanations.put("Topic_Diversity", "Measure of unique words used in this topic");
            explanations.put("Topic_Exclusivity", "How exclusive the top words are to this topic");
            explanations.put("Coherence_Cv", "Semantic interpretability based on word co-occurrence");
            explanations.put("Redundancy", "Overlap with other topics in the iteration");

            if (v != null) {
                for (int i = 0; i < topicMetrics.header.length; i++) {
                    String headerName = topicMetrics.header[i];
                    String expl = explanations.getOrDefault(headerName, "No description available");
                    String rowStyle = (selectedFeatureIdx == i + 1) ? "style='background-color: #FFFF00'" : "";
                    str.append("<tr ").append(rowStyle).append("><td>").append(headerName).append("</td><td>")
                            .append((i == 0) ? (int) v[i] : String.format("%.4f", v[i])).append("</td><td><i>")
                            .append(expl).append("</i></td></tr>");
                }
            }
            str.append("</table>");

            if (extraStat != null && !extraStat.isEmpty())
                str.append(extraStat);

            return str.toString();
        }

        public String getToolTipText(String extraStat) {
            return "<html><body style='background-color: rgb(255,255,204)'>" + getToolTipContent(extraStat) + "</body></html>";
        }
    }

    protected class embeddingResult {
        String sEmbeddingLabel;
        HashMap<String,oneEmbeddingItem> results;
        public embeddingResult(String sEmbeddingLabel) {
            this.sEmbeddingLabel = sEmbeddingLabel;
            results = new HashMap<>();
        }

        public void put(int Iteration, int topicN, float x1, float x2, float y2) {
            results.put(getKey(Iteration, topicN), new oneEmbeddingItem(x1, x2, y2));
        }

        public oneEmbeddingItem get(int Iteration, int topicN) {
            // A missing item is logged and null is returned, so callers must handle null.
            if (results.get(getKey(Iteration, topicN)) == null)
                System.out.println("* error getting embedding item, iteration = " + Iteration + ", item = " + topicN);
            return results.get(getKey(Iteration, topicN));
        }

        protected String getKey(int Iteration, int topicN) {
            // The key format is the same "iteration-topic" form used by hdbscanResult and the
            // per-topic metrics map.
            return "" + Iteration + "-" + topicN;
        }
    }

    protected class oneEmbeddingItem {
        public float y1, x2, y2; // embedding coordinates
        public int sx1, sy1, sx2, sy2; // screen coordinates
        public Rectangle rect = null;
        public oneEmbeddingItem(float y1, float x2, float y2) {
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }
}
