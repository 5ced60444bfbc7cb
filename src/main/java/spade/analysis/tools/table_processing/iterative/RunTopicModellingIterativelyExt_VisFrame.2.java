package spade.analysis.tools.table_processing.iterative;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Swing frame for iterative topic-modelling runs. It has a control strip on top and a 2x2 grid
 * below: per-iteration metric values and explanations on top, 1D and 2D embeddings underneath.
 */
public class RunTopicModellingIterativelyExt_VisFrame {

  protected perIterationMetrics pIM = null;
  protected perTopicMetrics topicMetrics = null;
  public DocsTopicsAssignment dtAssignment;

  protected javax.swing.Timer blinkTimer;
  protected boolean blinkOn = true;

  protected String fname_prefix;

  private JFrame jf = null;
  private JPanel topLeft, topRight, bottomLeft, bottomRight;
  private JPanel metricsListPanel;

  private JComboBox chEmbeddings = new JComboBox();

  private JComboBox chHDBScan = new JComboBox();

  // Violin display mode for the Sankey diagram: 0=Bars, 1=Membership, 2=Outlier, 3=Both (split)
  private JComboBox<String> chViolinMode = new JComboBox<>(new String[]{"Bars", "Membership", "Outlier", "Both (split)"});

  private JLabel lHDBScan = new JLabel();

  // Sankey diagram toggle
  private JCheckBox cbSankey = new JCheckBox("Sankey", false);

  private JComboBox chFeatures = new JComboBox();
  private JCheckBox cbFeatures1D = new JCheckBox("in 1D", true), cbFeatures2D = new JCheckBox("in 2D", false);
  private JCheckBox cbClColorsByMDS = new JCheckBox("colors by clusters", true);

  private JCheckBox cbIterationMetrics[] = null;
  private IterationMetricsChart imc = null;

  // ---- Layout ---------------------------------------------------------------

  protected void setupLayout() {

    jf.setLayout(new BorderLayout());

    JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    controlPanel.setBorder(new TitledBorder(new EtchedBorder(), "Controls"));

    JPanel controlPanelEmbeddings = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    controlPanelEmbeddings.setBorder(new TitledBorder(new EtchedBorder(), "Embeddings"));


    controlPanelEmbeddings.add(chEmbeddings);

    JButton bAddEmbedding = new JButton("Add");
    bAddEmbedding.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {

        // The output name comes from the prefix. For example, the prefix "run1" gives
        // "run1-termsInTopics_embeddings_results.csv".
        String eFileName = fname_prefix + "-termsInTopics_embeddings_results.csv";
        String params[] = askEmbeddingParams();
        // A null result from the parameter dialog skips the run, so no embedding is started.
        if (params != null) {
          runEmbedding(params, eFileName);
        }
      }
    });
    controlPanelEmbeddings.add(bAddEmbedding);

    controlPanel.add(controlPanelEmbeddings);

    JPanel controlPanelHDBScan = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    controlPanelHDBScan.setBorder(new TitledBorder(new EtchedBorder(), "HDBScan"));
    controlPanelHDBScan.add(new JLabel("min cluster size = "));
    controlPanelHDBScan.add(chHDBScan);
    controlPanelHDBScan.add(lHDBScan);

    cbClColorsByMDS.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        // Check boxes fire once per state change, so both checking and unchecking trigger a
        // re-render.
        renderTopics();
      }
    });
    cbClColorsByMDS.setToolTipText("<html><body style='width: 300px; padding: 5px; background-color: rgb(255,255,204)'>" + "<b>Color Assignment Mode:</b><br><br>" + "Determines how items are colored based on their shared 2D MDS embedding:<br><br><ul>" + "  <li><b>NOT Selected:</b> Items are colored individually based on their <b>own positions</b> in the embedding.</li>" + "  <li><b>Selected:</b> Items are colored by the position of their <b>HDBScan cluster centroid</b> in the same embedding.</li>" + "</ul>" + "<i>This helps distinguish between local item variance and global cluster structures.</i>" + "</body></html>");
    controlPanelHDBScan.add(cbClColorsByMDS);

    controlPanel.add(controlPanelHDBScan);

    // ---- Sankey + violin mode panel --------------------------------------
    JPanel sankeyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    sankeyPanel.setBorder(new TitledBorder(new EtchedBorder(), "Sankey"));
    sankeyPanel.add(cbSankey);
    sankeyPanel.add(new JLabel(" Violins:"));
    // Starts disabled because the Sankey box starts unchecked. It is re-enabled only when Sankey
    // is on and the assignment has membership data.
    chViolinMode.setEnabled(false);
    chViolinMode.setToolTipText(
        "<html><body style='width:350px; padding:5px; background-color:rgb(255,255,204)'>"
        + "<b>Violin display mode</b><br><br>"
        + "<b>Bars</b> — standard Sankey rectangles (no uncertainty)<br>"
        + "<b>Membership</b> — violin of membership probability [0=uncertain, 1=confident]<br>"
        + "<b>Outlier</b> — violin of outlier score [0=core, 1=outlier]<br>"
        + "<b>Both (split)</b> — left: membership (blue), right: outlier (red)<br><br>"
        + "<b>Width:</b> KDE probability density, normalized <b>globally</b> across all groups "
        + "and iterations — wider = more documents at that value. "
        + "Widths are directly comparable between violins.<br>"
        + "<b>Lines:</b> thick = median, thin = Q1/Q3; line width ∝ local density<br>"
        + "<b>Height:</b> proportional to group size (as Sankey bars)"
        + "</body></html>");
    sankeyPanel.add(chViolinMode);
    cbSankey.addActionListener(e -> {
      // The dtAssignment null check is needed because this can fire before any assignment exists.
      chViolinMode.setEnabled(cbSankey.isSelected() && dtAssignment != null && dtAssignment.hasMembership());
      renderTopics();
    });
    chViolinMode.addItemListener(e -> {
      // A combo box fires DESELECTED for the old item and then SELECTED for the new one. Reacting
      // only to SELECTED renders once per change instead of twice.
      if (e.getStateChange() == ItemEvent.SELECTED) renderTopics();
    });
    controlPanel.add(sankeyPanel);

    JPanel controlPanelFeatures = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    controlPanelFeatures.setBorder(new TitledBorder(new EtchedBorder(), "Features to display"));
    controlPanelFeatures.add(chFeatures);
    // Index 0 is the fixed "Cluster membership" entry, so header column i appears at combo index i
    // + 1.
    chFeatures.addItem("Cluster membership");

    for (int i = 0; i < topicMetrics.header.length; ++i) {
      chFeatures.addItem(topicMetrics.header[i]);
    }

    chFeatures.setSelectedIndex(0);
    controlPanelFeatures.add(cbFeatures1D);
    controlPanelFeatures.add(cbFeatures2D);
    controlPanel.add(controlPanelFeatures);
    // ---- Quadrant layout -------------------------------------------------

    jf.add(controlPanel, BorderLayout.NORTH);

    JPanel gridContainer = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;

    topLeft = createPanelWithBorder("Per-iteration metrics: values");
    topRight = createPanelWithBorder("Per-iteration metrics: explanations");
    bottomLeft = createPanelWithBorder("1D embeddings");
    bottomRight = createPanelWithBorder("2D embedding");

    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    // A preferred width of 0 with equal weightx makes the two columns split the width evenly
    // whatever their content is. The height of 200 fixes the top row, since its weighty is 0.
    topLeft.setPreferredSize(new Dimension(0, 200));
    gridContainer.add(topLeft, gbc);

    gbc.gridx = 1;
    gbc.gridy = 0;
    topRight.setPreferredSize(new Dimension(0, 200));
    gridContainer.add(topRight, gbc);

    // --- The bottom row takes all remaining height ---
    gbc.weighty = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 1;
    gridContainer.add(bottomLeft, gbc);

    gbc.gridx = 1;
    gbc.gridy = 1;
    gridContainer.add(bottomRight, gbc);

    jf.add(gridContainer, BorderLayout.CENTER);

    // Toggles blinkOn every 500 ms, so the embedding panels can alternate their look about once a
    // second.
    blinkTimer = new javax.swing.Timer(500, e -> {
      blinkOn = !blinkOn;
      bottomLeft.repaint();
      bottomRight.repaint();
    });
    blinkTimer.start();

    jf.addWindowFocusListener(new WindowAdapter() {
      @Override
      public void windowGainedFocus(WindowEvent e) {
        blinkTimer.start();
      }

      @Override
      public void windowLostFocus(WindowEvent e) {
        // Stopping the timer alone could freeze the panels in the "off" phase. Forcing blinkOn
        // back to true and repainting leaves them in the steady state while the window is
        // unfocused.
        blinkTimer.stop();
        blinkOn = true;
        bottomLeft.repaint();
        bottomRight.repaint();
      }
    });
  }

  private JPanel createPanelWithBorder(String panelTitle) {

    // BorderLayout lets a single child added to the center fill the whole quadrant.
    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(BorderFactory.createTitledBorder(
        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), // Style
        panelTitle, // The text
        TitledBorder.LEFT, // Alignment
        TitledBorder.TOP // Position (Top)
        ));
    return p;

  }

  /**
   * Substring checks run in order, and the first match wins. Eps, Min_Samples, Min_Cluster_Size
   * and K need an exact, case-sensitive name. Any unmatched name, including Silhouette and
   * Calinski_Harabasz, falls through to "Higher is better".
   */
  private String getShortDesc(String metric) {
    if (metric.contains("SSE")) {
      return " (Lower is better)";
    }
    if (metric.contains("Davies_Bouldin")) {
      return " (Lower is better)";
    }
    if (metric.contains("Noise_Pct")) {
      return " (Lower is better)";
    }
    if (metric.contains("N_Noise")) {
      return " (Lower is better)";
    }
    if (metric.equals("Eps") || metric.equals("Min_Samples")) {
      return " (parameter)";
    }

    if (metric.equals("Min_Cluster_Size")) {
      return " (parameter)";
    }
    if (metric.equals("K")) {
      return " (number of clusters)";
    }
    if (metric.contains("frobenius_norm")) {
      return " (Lower is better)";
    }
    if (metric.contains("reconstruction_pct")) {
      return " (Higher is better)";
    }
    return " (Higher is better)";
  }

  // Maps a metric name to its display color.
  private static Color getMetricColor(String metricName) {
    switch (metricName) {
      case "frobenius_norm": // Blue
        return new Color(30, 136, 229);
      case "reconstruction_pct": // Red
        return new Color(198, 40, 40);
      case "global_diversity": // Purple
        return new Color(136, 14, 79);
      case "mean_topic_exclusivity": // Pink
        return new Color(233, 30, 99);
      case "mean_coherence_cv": // Deep Orange
        return new Color(216, 67, 21);
      case "doc_sparsity": // Amber/Yellow
        return new Color(249, 168, 37);
      case "topic_sparsity": // Brown
        return new Color(121, 85, 72);
      case "silhouette":
      case "Silhouette": // Orange
        return new Color(239, 108, 0);
      case "K": // Green
        return new Color(46, 125, 50);
      case "Variance_Explained_Pct": // Red
        return new Color(198, 40, 40);
      case "Calinski_Harabasz": // Maroon
        return new Color(173, 20, 87);
      case "SSE": // Dark Blue
        return new Color(13, 71, 161);
      case "Davies_Bouldin": // Blue
        return new Color(25, 118, 210);
      case "Noise_Pct": // Teal
        return new Color(0, 121, 107);
      case "Min_Cluster_Size":
        return Color.GRAY;
      default:
        return Color.GRAY;
    }
  }

  /**
   * Adapts the per-iteration metric check boxes to the density-based clustering mode.
   */
  public void applyDensityMode() {
    // Does nothing until the check boxes and the metrics exist. The check boxes are created
    // elsewhere, so calling this earlier is a no-op rather than an error.
    if (cbIterationMetrics == null || pIM == null) {
      return;
    }

    String[] metricNames = pIM.getHeader();

    // cbIterationMetrics runs parallel to pIM.getHeader(): box m belongs to column m, and a null
    // slot means that column has no box.
    for (int m = 0; m < metricNames.length; m++) {
      String name = metricNames[m];

      // K is matched case-insensitively here. The box is added only if its slot is empty, so
      // repeated calls do not duplicate it.
      if (name.equalsIgnoreCase("K") && cbIterationMetrics[m] == null) {
        // CASE 1: Add the missing "K" checkbox
        cbIterationMetrics[m] = new JCheckBox(name + getShortDesc(name), true);
        cbIterationMetrics[m].setForeground(getMetricColor(name));
        cbIterationMetrics[m].setToolTipText(getExtendedTooltip(name));

        // Capture local vars for the listener
        final int mm = m;
        final String mName = name;

        cbIterationMetrics[m].addItemListener(ev -> {
          cbIterationMetrics[mm].setForeground(
              cbIterationMetrics[mm].isSelected() ? getMetricColor(mName) : Color.lightGray
          );
          imc.revalidate();
          imc.repaint();
        });

        // Index 0 puts K first in the list regardless of its column position.
        metricsListPanel.add(cbIterationMetrics[m], 0); // Add at top
      } else if (cbIterationMetrics[m] != null) {
        // CASE 2: Remove parameter and noise-count metrics
        if (name.equals("Eps") || name.equals("Min_Samples") || name.equals("N_Noise") || name.equals("Min_Cluster_Size")) {
          // Deselecting before removal fires any item listener still attached to the box while it
          // is in the array. The slot is then nulled, so a later call can tell the box is gone.
          cbIterationMetrics[m].setSelected(false);
          metricsListPanel.remove(cbIterationMetrics[m]);
          cbIterationMetrics[m] = null;
        }
      }
    }

    // Refresh UI components
    metricsListPanel.revalidate();
    metricsListPanel.repaint();
    topRight.revalidate();
    topRight.repaint();

    if (imc != null) {
      imc.revalidate();
      imc.repaint();
    }
  }

  /**
   * Builds a detailed tooltip with Definition/Use Case formatting.
   */
  private String getExtendedTooltip(String metric) {
    String title = "";
    String desc = "";
    String use = "";

    // Matching uses lowercase substrings, so names differ in case and prefix/suffix still resolve.
    // The branch order matters. silhouette is tested before "sse", so a name containing both gets
    // the silhouette text. "sse" and "inertia" share one entry.
    String metricLower = metric.toLowerCase();

    if (metricLower.contains("frobenius_norm")) {
      title = "1. Model Fidelity (Frobenius Norm)";
      desc = "Frobenius norm of the residual matrix (V − W·H). Measures how closely the NMF decomposition reconstructs the original document-term matrix.";
      use = "Lower values indicate better reconstruction. Look for where the norm levels off as the number of topics increases.";
    } else if (metricLower.contains("reconstruction_pct")) {
      title = "2. Reconstruction Percentage (NMF R\u00b2)";
      desc = "Percentage of the TF-IDF matrix energy (||V||\u00b2_F) explained by the NMF decomposition W\u00b7H. Computed as (1 \u2212 ||V\u2212WH||\u00b2_F / ||V||\u00b2_F) \u00d7 100.";
      use = "Analogous to Variance Explained in clustering. Higher means better reconstruction. Look for the elbow where gains flatten \u2014 adding more topics past that point yields diminishing returns.";
    } else if (metricLower.contains("global_diversity")) {
      title = "3. Global Diversity (Uniqueness)";
      desc = "Percentage of unique words in top keywords across all topics. 1.0 means no overlap.";
      use = "Low diversity suggests topics are 'bleeding' into each other and are not distinct.";
    } else if (metricLower.contains("mean_topic_exclusivity")) {
      title = "4. Mean Topic Exclusivity (Distinctness)";
      desc = "Measures how specific a word is to a single topic vs. appearing in many topics.";
      use = "High exclusivity ensures topics have 'signature' words that clearly define them.";
    } else if (metricLower.contains("mean_coherence_cv")) {
      title = "5. Mean Coherence (Cv) (Interpretability)";
      desc = "Semantic metric measuring how often top words appear together in the original text.";
      use = "The best proxy for human readability. Low coherence suggests semantically random topics.";
    } else if (metricLower.contains("doc_sparsity")) {
      title = "7. Doc Sparsity (Efficiency)";
      desc = "Percentage of near-zero weights in the Doc-Topic matrix.";
      use = "High sparsity means each document is explained by only a few topics, making it easier to act upon.";
    } else if (metricLower.contains("topic_sparsity")) {
      title = "8. Topic Sparsity (Definition)";
      desc = "Percentage of near-zero weights in the Topic-Term matrix.";
      use = "Reduces 'noise' by ensuring topics are defined by concentrated sets of keywords.";
    } else if (metricLower.contains("silhouette")) {
      title = "Silhouette Score (Partition Quality)";
      desc = "Measures how similar each item is to its own group compared to the nearest other group (range \u22121 to 1).";
      use = "Scores near 1 indicate well-separated groups; near 0 means overlapping groups; negative values suggest items may be assigned to the wrong group.";
    } else if (metricLower.contains("sse") || metricLower.contains("inertia")) {
      title = "Sum of Squared Errors (Compactness)";
      desc = "Total sum of squared distances from each point to its assigned cluster center.";
      use = "Lower values indicate tighter, more cohesive clusters. Look for the 'elbow' point in the graph.";
    } else if (metricLower.contains("variance_explained")) {
      title = "Variance Explained (Fit)";
      desc = "The proportion of total data dispersion accounted for by the clustering centroids.";
      use = "Quantifies how much information is captured by the partitions; used to identify the optimal number of clusters.";
    } else if (metricLower.contains("calinski_harabasz")) {
      title = "Calinski-Harabasz Index (Separation)";
      desc = "The ratio of between-cluster dispersion to within-cluster dispersion.";
      use = "Higher scores generally indicate clusters that are both dense and well-separated.";
    } else if (metricLower.contains("davies_bouldin")) {
      title = "Davies-Bouldin Index (Overlap)";
      desc = "The average similarity between each cluster and its most similar one.";
      use = "Lower scores (closer to 0) indicate better partitions with minimal overlap between clusters.";
    } else if (metricLower.contains("min_cluster_size")) {
      title = "Min Cluster Size (HDBSCAN Parameter)";
      desc = "Minimum number of points required to form a cluster in HDBSCAN.";
      use = "Larger values produce fewer, bigger clusters. Smaller values reveal finer-grained structure.";
    } else if (metricLower.contains("noise_pct")) {
      title = "Noise Percentage";
      desc = "Fraction of data points classified as noise (not belonging to any cluster).";
      use = "Lower is generally better. High noise may indicate overly strict parameters.";
    } else if (metric.equals("K")) {
      title = "Number of Clusters (K)";
      desc = "The number of clusters discovered by the algorithm in this iteration.";
      use = "Shows how the cluster count varies with parameter changes. Useful for identifying parameter ranges that yield a stable number of clusters.";
    }

    // An empty title means no branch matched, so the raw name is used as a plain-text tooltip.
    if (title.isEmpty()) {
      return metric;
    }

    return "<html><body style='width: 300px; padding: 5px; background-color: rgb(255,255,204)'>"
        + "<b>" + title + "</b><br><br>"
        + "<i>Definition:</i> " + desc + "<br><br>"
        + "<i>Use Case:</i> " + use
        + "</body></html>";
  }

  protected int runHDBScanN = 0;

}
