/*
 * Lets the user pick table columns and a DBSCAN, OPTICS or HDBSCAN parameter range, then writes
 * the active records and the settings to files in the application folder. It runs an extracted
 * Python script through a generated batch file in a background SwingWorker. run drives the whole
 * path: column selection, showParameterDialog, writing the files, and a worker whose done() opens
 * an exploration frame with one iteration per swept parameter value. The sweep covers the primary
 * range when its max is above its min, and min_samples otherwise. When a "Save" action reaches
 * actionPerformed, it copies that iteration's cluster labels and scores into new table columns,
 * matching rows to active records by their order.
 */
package spade.analysis.tools.table_processing.iterative;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import spade.analysis.plot.projection.io.ScriptWriter;
import spade.analysis.system.ESDACore;
import spade.lib.basicwin.CManager;
import spade.lib.util.IntArray;
import spade.lib.util.WherePython;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;

import ui.AttributeChooser;

/**
 * Run an iterative density-based clustering analysis across a range of parameters.
 * Supports DBSCAN, OPTICS, and HDBSCAN.
 *
 * Iteration direction is inferred from the parameter ranges:
 *   - If primaryMin == primaryMax → iterate over msMin..msMax  (eps/max_eps is fixed)
 *   - If primaryMax > primaryMin → iterate over primMin..primMax
 */
public class RunDensityClusteringIteratively extends RunSmthIteratively {

  /**
   * Holds all parameter values collected from the dialog.
   * cancelled stays true unless the user pressed OK and the input was valid.
   */
  private static class DensityClusteringParams {
    String method;
    /**
     * The epsMin/epsMax/epsStep trio holds the primary range for every method, so for HDBSCAN it
     * carries min_cluster_size parsed as a double.
     */
    double epsMin;
    double epsMax;
    double epsStep;
    /**
     * The min_samples range; 0 is accepted here, and the HDBSCAN defaults use it.
     */
    int msMin;
    int msMax;
    int msStep;
    /**
     * Only values of 0 or more get past the dialog checks.
     */
    int nJobs;
    boolean normalize;
    boolean deleteTmpFiles;
    /**
     * Starts as true so each early return in showParameterDialog reports cancellation without
     * touching this flag; only a fully validated OK clears it.
     */
    boolean cancelled = true;
  }

  /** Last-used parameters – pre-filled in the dialog on subsequent invocations. */
  private static DensityClusteringParams lastParams = null;

  /**
   * Builds and shows a parameter dialog for density-based clustering.
   * Returns a DensityClusteringParams with cancelled=false if the user pressed OK,
   * or cancelled=true if the dialog was dismissed/cancelled or the input was invalid.
   */
  private DensityClusteringParams showParameterDialog() {
    // This object is returned on every path, and its cancelled flag tells the caller whether the
    // values can be used.
    DensityClusteringParams result = new DensityClusteringParams();

    // -----------------------------------------------------------------------
    // Method combo
    // -----------------------------------------------------------------------
    JComboBox<String> cbMethod = new JComboBox<>(new String[]{"DBSCAN", "OPTICS", "HDBSCAN"});
    if (lastParams != null)
      for (int i = 0; i < cbMethod.getItemCount(); i++)
        if (cbMethod.getItemAt(i).equalsIgnoreCase(lastParams.method)) { cbMethod.setSelectedIndex(i); break; }

    cbMethod.setToolTipText(
        "<html><body style='width:360px; padding:4px; background-color:rgb(255,255,204)'>" +
        "<b>Clustering method</b><br><br>" +
        "<b>DBSCAN</b> — Density-Based Spatial Clustering of Applications with Noise. " +
        "Groups points that are closely packed (high-density regions), marks points in low-density regions " +
        "as noise. Requires eps (neighbourhood radius) and min_samples.<br><br>" +
        "<b>OPTICS</b> — Ordering Points To Identify the Clustering Structure. " +
        "Creates a reachability ordering that can extract clusters at varying density levels. " +
        "Uses max_eps as an upper bound and min_samples for core-point definition.<br><br>" +
        "<b>HDBSCAN</b> — Hierarchical DBSCAN. Builds a hierarchy of density-based clusters and extracts " +
        "the most stable clusters automatically. Does not need an eps parameter; uses min_cluster_size " +
        "and optionally min_samples.</body></html>");

    // -----------------------------------------------------------------------
    // Primary parameter range (eps for DBSCAN, max_eps for OPTICS, min_cluster_size for HDBSCAN)
    // These labels/ranges are updated when the method changes.
    // -----------------------------------------------------------------------
    JLabel lblPrimaryRange = new JLabel("eps / max_eps range:");
    JTextField tfPrimMin  = new JTextField("0.5", 6);
    JTextField tfPrimMax  = new JTextField("2.0", 6);
    JTextField tfPrimStep = new JTextField("0.1", 6);
    JLabel lblPrimStep    = new JLabel("step:");

    // -----------------------------------------------------------------------
    // min_samples range
    // -----------------------------------------------------------------------
    JLabel     lblMsRange = new JLabel("min_samples range:");
    JTextField tfMsMin    = new JTextField("5", 5);
    JTextField tfMsMax    = new JTextField("5", 5);
    JTextField tfMsStep   = new JTextField("1", 4);
    JLabel     lblMsStep  = new JLabel("step:");

    // -----------------------------------------------------------------------
    // N_JOBS
    // -----------------------------------------------------------------------
    JTextField tfNJobs = new JTextField(
        lastParams != null ? String.valueOf(lastParams.nJobs) : "0", 4);
    tfNJobs.setToolTipText(
        "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
        "<b>Parallel workers (N_JOBS)</b><br><br>" +
        "<b>0</b> = auto (number of CPU cores − 1)<br>" +
        "<b>1</b> = sequential (no parallelism, useful for debugging)<br>" +
        "<b>N</b> = use exactly N parallel workers<br><br>" +
        "Each parameter combination runs as an independent iteration. " +
        "Parallelism gives near-linear speedup when multiple iterations are requested.<br><br>" +
        "Recommended: leave at 0. Reduce if running out of memory on very large datasets." +
        "</body></html>");

    // -----------------------------------------------------------------------
    // Hint label — updated per method
    // -----------------------------------------------------------------------
    JLabel lblHint = new JLabel(
        "<html><i>Fix one range (min=max) to iterate over the other.</i></html>");
    lblHint.setForeground(new Color(100, 100, 100));

    // -----------------------------------------------------------------------
    // Checkboxes
    // -----------------------------------------------------------------------
    JCheckBox chkNormalize = new JCheckBox("Normalize variables (Z-score)",
        lastParams != null ? lastParams.normalize : true);
    chkNormalize.setToolTipText(
        "<html><body style='width:300px; padding:4px; background-color:rgb(255,255,204)'>" +
        "<b>Z-score normalization</b><br><br>" +
        "Subtracts mean and divides by standard deviation for each variable. " +
        "Recommended when variables have different units or scales, so that " +
        "distance-based clustering treats all dimensions equally." +
        "</body></html>");

    JCheckBox chkDeleteTmp = new JCheckBox("Delete temporary files",
        lastParams != null ? lastParams.deleteTmpFiles : true);
    chkDeleteTmp.setToolTipText(
        "<html><body style='width:300px; padding:4px; background-color:rgb(255,255,204)'>" +
        "<b>Temporary files</b><br><br>" +
        "If checked, intermediate data files, parameter files, batch scripts and " +
        "Python scripts are deleted after the results are loaded into the exploration window." +
        "</body></html>");

    // -----------------------------------------------------------------------
    // updateForMethod() — relabel ranges and update default values
    // -----------------------------------------------------------------------
    Runnable updateForMethod = () -> {
      // Only HDBSCAN changes the meaning of the primary range; DBSCAN and OPTICS differ only in
      // labels and tooltip text.
      boolean isHdbscan = "HDBSCAN".equals(cbMethod.getSelectedItem());
      boolean isDbscan  = "DBSCAN".equals(cbMethod.getSelectedItem());

      if (isHdbscan) {
        lblPrimaryRange.setText("min_cluster_size range:");
        // Switching method overwrites every range field with that method's defaults, so values
        // typed for the previous method are lost.
        tfPrimMin.setText("5"); tfPrimMax.setText("20"); tfPrimStep.setText("1");
        // min_samples 0..0 fixes the secondary range, so by default HDBSCAN sweeps
        // min_cluster_size 5..20 in 20 iterations.
        tfMsMin.setText("0");   tfMsMax.setText("0");    tfMsStep.setText("1");
        lblHint.setText("<html><i>Fix one range (min=max) to iterate over the other. " +
            "min_cluster_size ≥ 2; min_samples 0 = library default.</i></html>");
      } else {
        lblPrimaryRange.setText(isDbscan ? "eps range:" : "max_eps range:");
        tfPrimMin.setText("0.5"); tfPrimMax.setText("2.0"); tfPrimStep.setText("0.1");
        // min_samples 5..5 fixes the secondary range, so by default eps runs from 0.5 to 2.0 by
        // 0.1, which gives 16 iterations.
        tfMsMin.setText("5");     tfMsMax.setText("5");     tfMsStep.setText("1");
        lblHint.setText("<html><i>Fix one range (min=max) to iterate over the other.</i></html>");
      }

      // Tooltips for primary field
      if (isHdbscan) {
        String tt = "<html><body style='width:300px; padding:4px; background-color:rgb(255,255,204)'>" +
            "<b>min_cluster_size</b> (integer ≥ 2)<br><br>" +
            "The minimum number of points required to form a cluster. Larger values produce " +
            "fewer, bigger clusters and more noise points. Smaller values find finer-grained structure." +
            "<br><br>Set min=max to fix this parameter and iterate over min_samples instead." +
            "</body></html>";
        tfPrimMin.setToolTipText(tt);
        tfPrimMax.setToolTipText(tt);
        tfPrimStep.setToolTipText(
            "<html><body style='width:240px; padding:4px; background-color:rgb(255,255,204)'>" +
            "<b>Step</b> for min_cluster_size iteration (integer ≥ 1)." +
            "</body></html>");
      } else {
        String paramName = isDbscan ? "eps" : "max_eps";
        String desc = isDbscan
            ? "The maximum distance between two points to be considered neighbours. " +
              "Small eps → many small tight clusters + much noise. " +
              "Large eps → fewer, bigger clusters."
            : "Upper bound on the neighbourhood radius. Points farther than max_eps are never " +
              "direct neighbours. Set to 0 for unlimited (inf). " +
              "Clusters are extracted from the reachability plot.";
        String tt = "<html><body style='width:300px; padding:4px; background-color:rgb(255,255,204)'>" +
            "<b>" + paramName + "</b> (float &gt; 0)<br><br>" + desc +
            "<br><br>Set min=max to fix this parameter and iterate over min_samples instead." +
            "</body></html>";
        tfPrimMin.setToolTipText(tt);
        tfPrimMax.setToolTipText(tt);
        tfPrimStep.setToolTipText(
            "<html><body style='width:240px; padding:4px; background-color:rgb(255,255,204)'>" +
            "<b>Step</b> for " + paramName + " iteration (float &gt; 0)." +
            "</body></html>");
      }

      // Tooltips for min_samples field
      String msTt;
      if (isHdbscan) {
        msTt = "<html><body style='width:300px; padding:4px; background-color:rgb(255,255,204)'>" +
            "<b>min_samples</b> (integer, 0 = library default)<br><br>" +
            "Controls how conservative the clustering is. Larger values make the algorithm more " +
            "conservative, requiring denser regions to form clusters. " +
            "When 0, HDBSCAN uses its own default (= min_cluster_size)." +
            "<br><br>Set min=max to fix this parameter and iterate over min_cluster_size instead." +
            "</body></html>";
      } else {
        String msMatchName = isDbscan ? "eps" : "max_eps";
        msTt = "<html><body style='width:300px; padding:4px; background-color:rgb(255,255,204)'>" +
            "<b>min_samples</b> (integer ≥ 1)<br><br>" +
            "The number of points in a neighbourhood for a point to be considered a core point. " +
            "Higher values make the algorithm more conservative — only very dense regions form clusters; " +
            "more points become noise." +
            "<br><br>Set min=max to fix this parameter and iterate over " + msMatchName + " instead." +
            "</body></html>";
      }
      tfMsMin.setToolTipText(msTt);
      tfMsMax.setToolTipText(msTt);
      tfMsStep.setToolTipText(
          "<html><body style='width:240px; padding:4px; background-color:rgb(255,255,204)'>" +
          "<b>Step</b> for min_samples iteration (integer ≥ 1).<br><br>" +
          "Only used when iterating over min_samples (i.e., when the primary parameter range is fixed: min=max)." +
          "</body></html>");
    };
    // Runs once while the combo still shows its first or restored item, so the labels, defaults
    // and tooltips match that method before anything is pre-filled.
    updateForMethod.run();   // set initial state

    // Pre-fill from last params if available
    if (lastParams != null) {
      // Locale.ROOT keeps a dot as the decimal separator so Double.parseDouble can read the text
      // back; "%.4g" turns 0.5 into "0.5000" and an HDBSCAN size of 5 into "5.000".
      tfPrimMin.setText(String.format(Locale.ROOT, "%.4g", lastParams.epsMin));
      tfPrimMax.setText(String.format(Locale.ROOT, "%.4g", lastParams.epsMax));
      tfPrimStep.setText(String.format(Locale.ROOT, "%.4g", lastParams.epsStep));
      tfMsMin.setText(String.valueOf(lastParams.msMin));
      tfMsMax.setText(String.valueOf(lastParams.msMax));
      tfMsStep.setText(String.valueOf(lastParams.msStep));
    }

    // Added after the pre-fill so restoring the old values cannot fire updateForMethod; after this
    // point, picking a method resets the fields to that method's defaults.
    cbMethod.addItemListener(e -> {
      if (e.getStateChange() == ItemEvent.SELECTED) updateForMethod.run();
    });

    // -----------------------------------------------------------------------
    // Layout
    // -----------------------------------------------------------------------
    JPanel content = new JPanel();
    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
    content.setBorder(new EmptyBorder(8, 10, 8, 10));

    // Method selection (own titled panel)
    JPanel pMethod = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
    pMethod.setBorder(new TitledBorder(new EtchedBorder(), "Method"));
    pMethod.add(new JLabel("Algorithm:"));
    pMethod.add(cbMethod);
    content.add(pMethod);

    // Primary parameter range (own titled panel, reuses lblPrimaryRange label)
    JPanel pPrimary = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    pPrimary.setBorder(new TitledBorder(new EtchedBorder(), "Primary parameter"));
    pPrimary.add(lblPrimaryRange);
    pPrimary.add(tfPrimMin); pPrimary.add(new JLabel("to")); pPrimary.add(tfPrimMax);
    pPrimary.add(lblPrimStep); pPrimary.add(tfPrimStep);
    content.add(pPrimary);

    // min_samples range (own titled panel)
    JPanel pMs = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    pMs.setBorder(new TitledBorder(new EtchedBorder(), "Secondary parameter"));
    pMs.add(lblMsRange);
    pMs.add(tfMsMin); pMs.add(new JLabel("to")); pMs.add(tfMsMax);
    pMs.add(lblMsStep); pMs.add(tfMsStep);
    content.add(pMs);

    // Hint
    JPanel pHint = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
    pHint.add(lblHint);
    content.add(pHint);

    // A small gap between the hint line and the Options panel.
    content.add(Box.createVerticalStrut(4));

    // Options: normalize + N_JOBS + delete temp files
    JPanel pOptions = new JPanel();
    pOptions.setLayout(new BoxLayout(pOptions, BoxLayout.Y_AXIS));
    pOptions.setBorder(new TitledBorder(new EtchedBorder(), "Options"));
    // Inside a Y-axis BoxLayout, children with different X alignments get staggered, so the check
    // boxes and the jobs row all use LEFT_ALIGNMENT.
    chkNormalize.setAlignmentX(Component.LEFT_ALIGNMENT);
    chkDeleteTmp.setAlignmentX(Component.LEFT_ALIGNMENT);
    pOptions.add(chkNormalize);
    pOptions.add(chkDeleteTmp);
    JPanel pJobs = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
    pJobs.setAlignmentX(Component.LEFT_ALIGNMENT);
    pJobs.add(new JLabel("Parallel workers:"));
    pJobs.add(tfNJobs);
    pJobs.add(new JLabel("(0 = auto)"));
    pOptions.add(Box.createVerticalStrut(2));
    pOptions.add(pJobs);
    content.add(pOptions);

    content.setToolTipText(
        "<html><body style='width:400px; padding:4px; background-color:rgb(255,255,204)'>" +
        "<b>Density-Based Clustering</b><br><br>" +
        "Runs a density-based clustering algorithm (DBSCAN, OPTICS, or HDBSCAN) iteratively " +
        "across a range of parameter values. For each parameter combination the algorithm assigns " +
        "each data point to a cluster or marks it as noise.<br><br>" +
        "<b>Iteration logic:</b> Set one parameter range to a fixed value (min = max) and vary " +
        "the other. For example, fix min_samples = 5 and sweep eps from 0.5 to 2.0 in steps of " +
        "0.1, producing 16 iterations.<br><br>" +
        "<b>Outputs per iteration:</b><br>" +
        "• Cluster assignments with noise as last group<br>" +
        "• Cluster medoids (most central point)<br>" +
        "• Quality metrics: SSE, Silhouette, Calinski-Harabasz, Davies-Bouldin<br>" +
        "• Uncertainty: per-point membership probability and outlier score<br><br>" +
        "<b>Uncertainty measures:</b><br>" +
        "• DBSCAN/OPTICS: membership = silhouette-based [0…1]; outlier = distance-to-medoid ratio [0…1]<br>" +
        "• HDBSCAN: membership = built-in persistence probability; outlier = GLOSH score" +
        "</body></html>");

    // -----------------------------------------------------------------------
    // Dialog shell
    // -----------------------------------------------------------------------
    Frame owner = CManager.getAnyFrame();
    JDialog dlg = new JDialog(owner, "Density-Based Clustering Parameters", true);
    dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 4));
    JButton btnOK     = new JButton("OK");
    JButton btnCancel = new JButton("Cancel");
    buttonPanel.add(btnOK);
    buttonPanel.add(btnCancel);

    dlg.getContentPane().setLayout(new BorderLayout());
    dlg.getContentPane().add(content, BorderLayout.CENTER);
    dlg.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    // The flag sits in a one-element array so the OK lambda can change it, since captured locals
    // must be effectively final.
    final boolean[] okPressed = {false};
    // Only OK sets the flag; Cancel, Escape and the window close button all just dispose the
    // dialog and leave it false.
    btnOK.addActionListener(e -> { okPressed[0] = true; dlg.dispose(); });
    btnCancel.addActionListener(e -> dlg.dispose());
    // With OK as the default button, pressing Enter in a text field confirms the dialog.
    dlg.getRootPane().setDefaultButton(btnOK);
    dlg.getRootPane().registerKeyboardAction(e -> dlg.dispose(),
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);

    dlg.pack();
    // Sets a minimum width of 520 pixels while keeping the packed height.
    dlg.setMinimumSize(new Dimension(520, dlg.getHeight()));
    dlg.setLocationRelativeTo(owner);
    dlg.setVisible(true);

    // Returned untouched, so the caller sees cancelled set to true.
    if (!okPressed[0]) return result;   // cancelled = true

    try {
      result.method       = ((String) cbMethod.getSelectedItem()).toLowerCase();
      // For HDBSCAN the primary fields are integers in the UI, but they are parsed as doubles like
      // eps.
      result.epsMin       = Double.parseDouble(tfPrimMin.getText().trim());
      result.epsMax       = Double.parseDouble(tfPrimMax.getText().trim());
      result.epsStep      = Double.parseDouble(tfPrimStep.getText().trim());
      result.msMin        = Integer.parseInt(tfMsMin.getText().trim());
      result.msMax        = Integer.parseInt(tfMsMax.getText().trim());
      result.msStep       = Integer.parseInt(tfMsStep.getText().trim());
      result.nJobs        = Integer.parseInt(tfNJobs.getText().trim());
      result.normalize    = chkNormalize.isSelected();
      result.deleteTmpFiles = chkDeleteTmp.isSelected();

      // Stored before the checks below, so rejected values still pre-fill the next dialog and the
      // user can correct them.
      lastParams = result;

      // A step below 1 is rejected here, so the later integer division by msStep in run cannot
      // divide by zero for input coming from this dialog.
      if (result.msStep < 1) {
        JOptionPane.showMessageDialog(owner,
            "min_samples step must be ≥ 1.", "Parameter Error", JOptionPane.ERROR_MESSAGE);
        return result;
      }
      if (result.nJobs < 0) {
        JOptionPane.showMessageDialog(owner,
            "Parallel workers must be ≥ 0.", "Parameter Error", JOptionPane.ERROR_MESSAGE);
        return result;
      }

      // The only path that marks the result usable.
      result.cancelled = false;
      return result;

    } catch (NumberFormatException ex) {
      JOptionPane.showMessageDialog(owner,
          "Invalid number format in one of the parameter fields:\n" + ex.getMessage(),
          "Parameter Error", JOptionPane.ERROR_MESSAGE);
      return result;
    }
  }

  /**
   * The inherited fields used below, such as table, recIsActive, dk, createdFiles and vis, are not
   * assigned anywhere in this class.
   */
  public void run(ESDACore core) {
    super.run(core);
    AttributeChooser attrSel = new AttributeChooser();
    if (core != null) {
      attrSel.setDataKeeper(core.getDataKeeper());
      attrSel.setSupervisor(core.getSupervisor());
    }
    Vector attr = null;

    // A table with parameters goes through top-level attribute selection; if any chosen attribute
    // has children, parameter values are asked for as well.
    if (table.getParamCount() > 0) {
      attr = attrSel.selectTopLevelAttributes(table, null,
          null, true, "Select attributes for clustering:", core.getUI());
      boolean haveChildren = false;
      for (int i = 0; i < attr.size() && !haveChildren; i++)
        haveChildren = ((Attribute) attr.elementAt(i)).hasChildren();
      if (haveChildren) {
        attrSel.selectParamValues(null);
      }
    }
    else {
      attrSel.selectColumns(table, "Select attributes for clustering:", core.getUI());
    }
    // Whatever branch ran, the column ids are read back from the chooser, replacing the vector
    // returned above.
    attr = attrSel.getSelectedColumnIds();
    if (attr == null || attr.size() == 0)
      return;
    
    // Selected column ids are turned into column indices; ids the table does not resolve (index
    // below 0) are dropped.
    IntArray colNs = new IntArray(table.getAttrCount(),10);
    for (int i = 0; i < attr.size(); i++) {
      int idx = table.getAttrIndex((String)attr.elementAt(i));
      if (idx >= 0)
        colNs.addElement(idx);
    }

    // ------------------------------------------------------------------
    // Show parameter dialog
    // ------------------------------------------------------------------
    DensityClusteringParams p = showParameterDialog();
    // Returns before any file is written, so a cancelled dialog leaves no files behind.
    if (p.cancelled) return;
    String method    = p.method;
    double epsMin    = p.epsMin;
    double epsMax    = p.epsMax;
    double epsStep   = p.epsStep;
    int msMin        = p.msMin;
    int msMax        = p.msMax;
    int msStep       = p.msStep;

    // Determine iteration direction and range
    boolean iterateOverEps = (epsMax > epsMin + 1e-12);
    int iterationMin, iterationMax;
    if (iterateOverEps) {
      // Rounding absorbs floating-point error: (2.0 - 0.5) / 0.1 comes out near 15 but may not be
      // exactly 15, it rounds to 15, and adding 1 gives 16 iterations.
      int nSteps = (int) Math.round((epsMax - epsMin) / epsStep) + 1;
      iterationMin = 1;
      iterationMax = nSteps;
    } else {
      // Keeps the division below from dividing by zero.
      if (msStep <= 0) msStep = 1;
      // Integer division truncates: min_samples 5..12 with step 5 gives 7 / 5 + 1 = 2 iterations
      // (5 and 10).
      int nMsSteps = (msMax - msMin) / msStep + 1;
      iterationMin = 1;
      iterationMax = nMsSteps;
    }

    // ------------------------------------------------------------------
    // Generate unique prefix
    // ------------------------------------------------------------------
    String ioFilePath = dk.getApplicationPath();
    // Falls back to the last data source stored in the system settings when no application path is
    // available.
    if (ioFilePath == null) {
      ioFilePath = (String) core.getSystemSettings().getParameter("LAST_DATA_SOURCE");
    }
    if (ioFilePath == null) ioFilePath = "";
    else {
      // Keeps the directory part up to and including the last separator, then turns backslashes
      // into slashes, so every file name below is built by plain concatenation.
      int idx = ioFilePath.lastIndexOf(File.separatorChar);
      if (idx > 0) ioFilePath = ioFilePath.substring(0, idx+1);
      ioFilePath = ioFilePath.replace("\\","/");
    }

    // A timestamp down to the second names every file of this run, so runs made at different times
    // do not overwrite each other.
    String timestamp = LocalDateTime.now().format(
        DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
    String fname_prefix = "DCL_" + timestamp;

    // ------------------------------------------------------------------
    // Write active-record data to CSV
    // ------------------------------------------------------------------
    String dataFileName = ioFilePath + fname_prefix + ".txt";
    // Writes one comma-separated line per active record, with the selected columns in chooser
    // order and no header; the row order is what actionPerformed later relies on.
    try (PrintWriter pw = new PrintWriter(new FileWriter(dataFileName))) {
      for (int i = 0; i < table.getDataItemCount(); i++)
        if (recIsActive[i]) {
          StringBuilder sb = new StringBuilder();
          for (int cIdx = 0; cIdx < colNs.size(); cIdx++)
            sb.append(table.getNumericAttrValue(colNs.elementAt(cIdx), i)).append(",");
          // Removes the trailing comma that the loop appends after the last value.
          pw.println(sb.substring(0, sb.length() - 1));
        }
    } catch (IOException e) {
      // On a write error the run stops before any parameter file or script is created.
      e.printStackTrace();
      return;
    }
    // Each generated path is added to createdFiles; on success the list goes to the exploration
    // frame only if temporary-file deletion was chosen.
    createdFiles.add(dataFileName);

    // ------------------------------------------------------------------
    // Write parameter file
    // ------------------------------------------------------------------
    String[] params = {
      "INPUT_FILE=" + ioFilePath + fname_prefix,
      "METHOD=" + method,
      "EPS_MIN=" + epsMin,
      "EPS_MAX=" + epsMax,
      "EPS_STEP=" + epsStep,
      "MIN_SAMPLES_MIN=" + msMin,
      "MIN_SAMPLES_MAX=" + msMax,
      "MIN_SAMPLES_STEP=" + msStep,
      "NORMALIZE=" + (p.normalize ? "True" : "False"),
      "N_JOBS=" + p.nJobs
    };
    // The INPUT_FILE entry above carries the prefix without the ".txt" extension used for the data
    // file.
    String paramsFileName = ioFilePath + fname_prefix + "_params.txt";
    ScriptWriter.writeScriptToFile(params, paramsFileName);
    createdFiles.add(paramsFileName);

    // ------------------------------------------------------------------
    // Extract Python script and create batch file
    // ------------------------------------------------------------------
    final String SCRIPT_NAME = "DensityCl_compute.py";
    final String SCRIPT_RES  = "/python/" + SCRIPT_NAME;
    try {
      // Both scripts are extracted into the data folder; hdbscan_lite.py has to sit next to the
      // main script because the script imports it.
      extractResourceToFile(SCRIPT_RES, Paths.get(ioFilePath));
      extractResourceToFile("/python/hdbscan_lite.py", Paths.get(ioFilePath)); // imported by the script
    } catch (IOException ex) {
      System.out.println("* " + ex);
      return;
    }
    createdFiles.add(ioFilePath + SCRIPT_NAME);
    createdFiles.add(ioFilePath + "hdbscan_lite.py");

    // The batch file sets a conda environment variable, then calls the Python interpreter with the
    // quoted script path and the quoted parameter file path.
    String[] batch = {
      "set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
      WherePython.wherePython() + " \""
          + ioFilePath + SCRIPT_NAME + "\" \"" + paramsFileName + "\""
    };
    final String batchFileName = ioFilePath + "DCL-" + timestamp + ".bat";
    // Stops before starting any process if the batch file cannot be written.
    if (!ScriptWriter.writeScriptToFile(batch, batchFileName)) {
      System.out.println("Error writing batch file to " + batchFileName);
      return;
    }
    createdFiles.add(batchFileName);

    // ------------------------------------------------------------------
    // Run in background; open exploration window on success
    // ------------------------------------------------------------------
    final String ioFilePathFinal   = ioFilePath;
    // This object is handed to the exploration frame as its ActionListener, which links the
    // frame's actions to actionPerformed below.
    final ActionListener al        = this;
    final int fMsStep              = msStep;
    final boolean fDeleteTmp       = p.deleteTmpFiles;

    try {
      showMessage("Density clustering: starting", false);

      SwingWorker worker = new SwingWorker() {

        @Override
        protected Object doInBackground() throws Exception {
          // Runs the batch file through cmd.exe on Windows, through sh elsewhere.
          ProcessBuilder pb = new ProcessBuilder(ScriptWriter.SHELL, "-u", ScriptWriter.SHELL_ARG, batchFileName);
          // The child's output and errors go straight to this JVM's console.
          pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
          pb.redirectError(ProcessBuilder.Redirect.INHERIT);
          Process pro = pb.start();
          // Blocks the worker thread, not the event thread, until the script finishes.
          int exit_value = pro.waitFor();
          System.out.println("Density clustering: finished, code=" + exit_value);
          // Only a positive exit code counts as failure; zero or a negative code is treated as
          // success.
          return (exit_value > 0);
        }

        @Override
        protected void done() {
          // done() runs on the Swing event thread once doInBackground returns or throws.
          boolean err = false;
          try {
            // If get() throws, err is set to true, so the exploration window is not opened.
            err = (Boolean) get();
          } catch (Exception e) {
            err = true;
            System.out.println("* finished with error");
          }
          showMessage("Density clustering: done", err);
          if (err) return;

          // Register output files as temporary files
          createdFiles.add(ioFilePathFinal + fname_prefix + "-termsInTopics.csv");
          createdFiles.add(ioFilePathFinal + fname_prefix + "-perIteration_metrics.csv");
          createdFiles.add(ioFilePathFinal + fname_prefix + "-perTopic_metrics.csv");
          createdFiles.add(ioFilePathFinal + fname_prefix + "-docTopicAssignments.csv");

          // The frame reads results through the shared prefix and shows iterations
          // iterationMin..iterationMax; it gets the file list for deletion only when
          // deleteTmpFiles was checked.
          vis = new RunTopicModellingIterativelyExt_VisFrame(
              "Density Clustering (" + method + ") Quality Exploration",
              ioFilePathFinal, ioFilePathFinal + fname_prefix,
              iterationMin, iterationMax,
              -1, fDeleteTmp ? createdFiles : null, al);

          // Switch the exploration window to density mode
          vis.isDensityBased = true;
          // The flag is set before applyDensityMode is called.
          vis.applyDensityMode();

          // Set descriptive tick labels
          HashMap<Integer, String> displayLabels = new HashMap<>();
          if (Math.abs(epsMax - epsMin) > 1e-12) {
            int idx = iterationMin;
            // Adding half a step to the bound lets the last value still count when floating-point
            // accumulation lands just above epsMax.
            for (double v = epsMin; v <= epsMax + epsStep / 2.0; v += epsStep) {
              // An integral value is shown as an int, and other values with four significant
              // digits, so 0.5 becomes "0.5000".
              if (v == Math.floor(v) && !Double.isInfinite(v))
                displayLabels.put(idx, String.valueOf((int) v));
              else
                displayLabels.put(idx, String.format("%.4g", v));
              idx++;
            }
          } else {
            int idx = iterationMin;
            for (int ms = msMin; ms <= msMax; ms += fMsStep) {
              // Labels such as "ms=5", "ms=10" are numbered from iterationMin in the same order as
              // the iterations.
              displayLabels.put(idx, "ms=" + ms);
              idx++;
            }
          }
          vis.setIterationDisplayLabels(displayLabels);
        }
      };
      // Returns at once; everything after the external run happens in done().
      worker.execute();
    } catch (Exception e) {
      showMessage("Density clustering: error", true);
      e.printStackTrace();
    }
  }

  /**
   * Write cluster assignments (and membership/outlier scores if available)
   * back to the table as new attributes.
   */
  public void actionPerformed(ActionEvent e) {
    // The superclass handles the event first; only the "Save" command is handled below, and the
    // event id is read as the iteration number.
    super.actionPerformed(e);
    int iteration = e.getID();

    if ("Save".equals(e.getActionCommand())) {
      // Taken before any attribute is added, so the new columns sit at nColumns, nColumns + 1 and,
      // when membership exists, nColumns + 2 and nColumns + 3.
      int nColumns = table.getAttrCount();
      String aName = table.makeUniqueAttrName("DCL-" + iteration);

      Color[] clustColors = vis.getColors(iteration);
      // With 4 colors, clusters get labels "0", "1" and "2", and index 3 is the noise group.
      int nGroups = clustColors.length;   // last group = noise
      String[] clustLabels = new String[nGroups];
      for (int i = 0; i < nGroups - 1; i++) clustLabels[i] = "" + i;
      clustLabels[nGroups - 1] = "noise";
      // This writes light gray into the array returned by vis.getColors, and the noise attribute
      // uses that color.
      clustColors[nGroups - 1] = Color.LIGHT_GRAY;

      // Cluster assignment attribute
      Attribute atClust = new Attribute(aName, AttributeTypes.integer);
      atClust.setValueListAndColors(clustLabels, clustColors);
      table.addAttribute(atClust);

      // Distance-to-medoid attribute
      aName = table.makeUniqueAttrName("DCL-" + iteration + "-dist");
      table.addAttribute(new Attribute(aName, AttributeTypes.real));

      // Membership and outlier attributes (when available)
      boolean hasMembership = vis.dtAssignment.hasMembership();
      if (hasMembership) {
        aName = table.makeUniqueAttrName("DCL-" + iteration + "-membership");
        table.addAttribute(new Attribute(aName, AttributeTypes.real));
        aName = table.makeUniqueAttrName("DCL-" + iteration + "-outlier");
        table.addAttribute(new Attribute(aName, AttributeTypes.real));
      }

      // Fill in values
      HashMap<Integer, Integer> hmAssign = vis.dtAssignment.getDominantAssignments(iteration);
      HashMap<Integer, double[]> hmWeights = vis.dtAssignment.getDocTopicsWeights(iteration);
      HashMap<Integer, Float> membershipMap = hasMembership ? vis.dtAssignment.getMembership(iteration) : null;
      HashMap<Integer, Float> outlierMap    = hasMembership ? vis.dtAssignment.getOutlierScores(iteration) : null;
      // n counts only active records, so it matches the row index of the data file written in run,
      // which skipped the same records in the same order.
      int n = -1;
      for (int rec = 0; rec < table.getDataItemCount(); rec++) {
        if (!recIsActive[rec]) continue;
        ++n;
        DataRecord dr = table.getDataRecord(rec);
        int assigned = hmAssign.get(n);
        // The assigned group number is stored as the value, with its label ("noise" for the last
        // group) as the text.
        dr.setNumericAttrValue(assigned, clustLabels[assigned], nColumns);
        // The first entry of each record's weight array goes into the "-dist" column, formatted to
        // three decimals.
        dr.setNumericAttrValue(hmWeights.get(n)[0],
            String.format("%.3f", hmWeights.get(n)[0]), nColumns + 1);
        if (hasMembership) {
          Float mp = membershipMap != null ? membershipMap.get(n) : null;
          // A missing membership value is stored as 0 and a missing outlier score as 1.
          dr.setNumericAttrValue(mp != null ? mp : 0f,
              String.format("%.3f", mp != null ? mp : 0f), nColumns + 2);
          Float os = outlierMap != null ? outlierMap.get(n) : null;
          dr.setNumericAttrValue(os != null ? os : 1f,
              String.format("%.3f", os != null ? os : 1f), nColumns + 3);
        }
      }
      // The counts exclude the noise group: nGroups - 1 clusters over n + 1 active records.
      System.out.println(". iteration=" + iteration + ", " + (nGroups - 1)
          + " clusters + noise assigned to " + (n + 1) + " records"
          + (hasMembership ? " (with membership & outlier scores)" : ""));
      return;
    }
  }
}
