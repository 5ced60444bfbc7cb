/*
 * Lets the user pick table columns and k-Means sweep settings, writes the active records to a
 * comma-separated file, and writes a parameter file and a batch script. It then runs the bundled
 * Python script ClQuality_compute.py in a background SwingWorker. When the process exits without a
 * positive code, it opens an exploration frame over the result files, labelling iterations by K
 * when K varies. When that frame sends a "Save" action back, the chosen iteration's cluster,
 * distance and optional membership/outlier values are written into the table as new attributes.
 * Rows are matched by position: the n-th active record written to the data file is index n in the
 * loaded results, so this holds only while recIsActive marks the same records at save time as at
 * run time.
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
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * For performing clustering repeatedly using diverse parameter values.
 */
public class RunClusteringIteratively extends RunSmthIteratively {

  /**
   * Container for k-Means iterative parameter values.
   */
  private static class KMeansParams {
    /** Minimum number of clusters to test */
    int kMin;
    /** Maximum number of clusters to test */
    int kMax;
    /** Step between consecutive K values */
    int kStep;
    /** Minimum seed number */
    int seedMin;
    /** Maximum seed number */
    int seedMax;
    /** Step between consecutive seeds */
    int seedStep;
    /** Whether to normalize variables before clustering */
    boolean normalize;
    /** Whether to use random initialization instead of fixed seeds */
    boolean randomMode;
    /** Whether to delete temporary files after loading results */
    boolean deleteTmpFiles;
    /** Whether the dialog was cancelled */
    boolean cancelled = true;
  }

  /** Remember the last used parameters so reopening the dialog pre-fills them */
  private static KMeansParams lastParams = null;

  /**
   * Shows a modal parameter dialog for k-Means iterative clustering.
   * @return the chosen parameters, or an object with {@code cancelled == true}
   */
  private KMeansParams showParameterDialog() {
    // result starts with cancelled == true, so every early return (dialog closed, unparsable
    // number, failed check) reports a cancellation without further work.
    KMeansParams result = new KMeansParams();

    // ---- Number of clusters (K) ----
    JTextField tfKMin = new JTextField(
        lastParams != null ? String.valueOf(lastParams.kMin) : "3", 5);
    // The K fields are pre-filled from lastParams when an earlier dialog got as far as parsing;
    // otherwise they default to K from 3 to 10 with step 1.
    JTextField tfKMax = new JTextField(
        lastParams != null ? String.valueOf(lastParams.kMax) : "10", 5);
    JTextField tfKStep = new JTextField(
        lastParams != null ? String.valueOf(lastParams.kStep) : "1", 4);

    // One tooltip is shared by the min and max fields because the two fields together decide
    // between sweeping K and sweeping seeds.
    String kTooltip =
        "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>"
        + "<b>K — number of clusters</b><br><br>"
        + "The number of groups (centroids) that k-Means will partition the data into.<br><br>"
        + "<b>Range mode:</b> When min &lt; max, the algorithm runs once for each K in "
        + "[min..max] (one iteration per K value, using a fixed seed).<br>"
        + "<b>Fixed mode:</b> When min = max, K is fixed and the algorithm iterates "
        + "over random seeds instead, producing multiple runs with different initialisations."
        + "</body></html>";

    tfKMin.setToolTipText(kTooltip);
    tfKMax.setToolTipText(kTooltip);
    tfKStep.setToolTipText(
        "<html><body style='width:280px; padding:4px; background-color:rgb(255,255,204)'>"
        + "<b>K step</b> (integer ≥ 1)<br><br>"
        + "Increment between successive K values.<br>"
        + "Example: K from 5 to 20, step 5 → runs K = 5, 10, 15, 20."
        + "</body></html>");

    // ---- Random seed (for initialisation) ----
    JTextField tfSeedMin = new JTextField(
        lastParams != null ? String.valueOf(lastParams.seedMin) : "1", 5);
    // The seed fields default to the range 1 to 1, which gives a single seed; when K is fixed,
    // this range sets how many iterations run.
    JTextField tfSeedMax = new JTextField(
        lastParams != null ? String.valueOf(lastParams.seedMax) : "1", 5);
    JTextField tfSeedStep = new JTextField(
        lastParams != null ? String.valueOf(lastParams.seedStep) : "1", 4);

    String seedTooltip =
        "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>"
        + "<b>Random seed</b><br><br>"
        + "Controls the initial centroid placement. Different seeds produce different "
        + "clustering solutions for the same K.<br><br>"
        + "<b>Range mode:</b> When K is fixed (kMin = kMax), set seedMin &lt; seedMax to run "
        + "multiple initialisations. Each seed value becomes one iteration.<br>"
        + "<b>Fixed mode:</b> When K varies, the seed range is typically kept at 1–1 "
        + "(one run per K)."
        + "</body></html>";

    tfSeedStep.setToolTipText(
        "<html><body style='width:280px; padding:4px; background-color:rgb(255,255,204)'>"
        + "<b>Seed step</b> (integer ≥ 1)<br><br>"
        + "Increment between successive seed values.<br>"
        + "Only used when K is fixed (kMin = kMax) and iterating over seeds."
        + "</body></html>");

    tfSeedMin.setToolTipText(seedTooltip);
    tfSeedMax.setToolTipText(seedTooltip);

    // ---- Options ----
    JCheckBox chkNormalize = new JCheckBox("Normalize variables (Z-score)",
        lastParams != null ? lastParams.normalize : true);
    chkNormalize.setToolTipText(
        "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>"
        + "<b>Z-score normalization</b><br><br>"
        + "Subtracts the mean and divides by the standard deviation for each variable. "
        + "Recommended when variables have different units or scales, so that "
        + "Euclidean distance treats all dimensions equally.<br><br>"
        + "Applied before clustering; original data remains unchanged."
        + "</body></html>");

    JCheckBox chkRandom = new JCheckBox("Random (ignore seeds)",
        lastParams != null ? lastParams.randomMode : false);
    chkRandom.setToolTipText(
        "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>"
        + "<b>Random mode</b><br><br>"
        + "When checked, the seed values are ignored and each run uses a truly "
        + "random initialisation (non-reproducible).<br><br>"
        + "Useful for exploring how sensitive the clustering is to initialisation, "
        + "but results cannot be exactly reproduced later."
        + "</body></html>");

    JCheckBox chkDeleteTmp = new JCheckBox("Delete temporary files",
        lastParams != null ? lastParams.deleteTmpFiles : true);
    chkDeleteTmp.setToolTipText(
        "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>"
        + "<b>Temporary files</b><br><br>"
        + "If checked, intermediate data files, parameter files, batch scripts "
        + "and Python scripts are deleted after the results are loaded into "
        + "the exploration window."
        + "</body></html>");

    // ---- Labels ----
    JLabel lblHint = new JLabel(
        "<html><i>Set K range to iterate over K, or fix K (min=max) and vary seeds.</i></html>");
    lblHint.setForeground(new Color(100, 100, 100));

    // ---- Layout ----
    JPanel content = new JPanel();
    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
    content.setBorder(new EmptyBorder(8, 10, 8, 10));

    // Row 1: K range inputs
    JPanel pK = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    pK.setBorder(new TitledBorder(new EtchedBorder(), "Number of clusters (K)"));
    pK.add(new JLabel("K range:"));
    pK.add(tfKMin);
    pK.add(new JLabel("to"));
    pK.add(tfKMax);
    pK.add(new JLabel("step:"));
    pK.add(tfKStep);
    content.add(pK);

    // Row 2: Seed inputs
    JPanel pSeed = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
    pSeed.setBorder(new TitledBorder(new EtchedBorder(), "Random initialisation"));
    pSeed.add(new JLabel("Seed range:"));
    pSeed.add(tfSeedMin);
    pSeed.add(new JLabel("to"));
    pSeed.add(tfSeedMax);
    pSeed.add(new JLabel("step:"));
    pSeed.add(tfSeedStep);
    content.add(pSeed);

    // Row 3: hint
    JPanel pHint = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
    pHint.add(lblHint);
    content.add(pHint);

    content.add(Box.createVerticalStrut(4));

    // Row 4: Options
    JPanel pOptions = new JPanel();
    pOptions.setLayout(new BoxLayout(pOptions, BoxLayout.Y_AXIS));
    pOptions.setBorder(new TitledBorder(new EtchedBorder(), "Options"));
    chkNormalize.setAlignmentX(Component.LEFT_ALIGNMENT);
    chkRandom.setAlignmentX(Component.LEFT_ALIGNMENT);
    chkDeleteTmp.setAlignmentX(Component.LEFT_ALIGNMENT);
    pOptions.add(chkNormalize);
    pOptions.add(chkRandom);
    pOptions.add(Box.createVerticalStrut(4));
    pOptions.add(chkDeleteTmp);
    content.add(pOptions);

    content.setToolTipText(
        "<html><body style='width:400px; padding:4px; background-color:rgb(255,255,204)'>"
        + "<b>k-Means Partition Clustering</b><br><br>"
        + "Runs the k-Means algorithm iteratively across a range of parameter values. "
        + "Two iteration modes:<br>"
        + "• <b>Vary K</b>: fix seeds, sweep K from kMin to kMax (one run per K)<br>"
        + "• <b>Vary seeds</b>: fix K (kMin = kMax), sweep seeds (multiple runs for "
        + "stability analysis)<br><br>"
        + "<b>Outputs per iteration:</b><br>"
        + "• Cluster assignments (each point → nearest centroid)<br>"
        + "• Cluster centroids<br>"
        + "• Quality metrics: SSE, Variance Explained, Silhouette, "
        + "Calinski-Harabasz, Davies-Bouldin<br>"
        + "• Per-point uncertainty: membership probability (silhouette-based) and "
        + "outlier score (distance-to-centroid ratio within cluster)<br><br>"
        + "<b>Uncertainty measures:</b><br>"
        + "• Membership = (silhouette + 1) / 2, in [0…1]. High = confident assignment.<br>"
        + "• Outlier = point distance / max cluster distance, in [0…1]. High = peripheral."
        + "</body></html>");

    // ---- Dialog ----
    Frame owner = CManager.getAnyFrame();
    // The dialog is modal, so setVisible(true) below blocks until it is disposed, and the fields
    // are read only after the user has closed it.
    JDialog dlg = new JDialog(owner, "k-Means Clustering Parameters", true);
    dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 4));
    JButton btnOK = new JButton("OK");
    JButton btnCancel = new JButton("Cancel");
    buttonPanel.add(btnOK);
    buttonPanel.add(btnCancel);

    dlg.getContentPane().setLayout(new BorderLayout());
    dlg.getContentPane().add(content, BorderLayout.CENTER);
    dlg.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    // A one-element array is used because lambdas can capture only effectively final locals; only
    // OK sets the flag, so Cancel, Escape and the window close button all leave it false.
    boolean[] okPressed = {false};
    btnOK.addActionListener(e -> {
      okPressed[0] = true;
      dlg.dispose();
    });
    btnCancel.addActionListener(e -> dlg.dispose());

    // Enter triggers OK through the default button, and Escape disposes the dialog the same way
    // Cancel does.
    dlg.getRootPane().setDefaultButton(btnOK);
    dlg.getRootPane().registerKeyboardAction(
        e -> dlg.dispose(),
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);

    dlg.pack();
    // The width is forced to at least 420 pixels while keeping the packed height.
    dlg.setMinimumSize(new Dimension(420, dlg.getHeight()));
    dlg.setLocationRelativeTo(owner);
    dlg.setVisible(true);

    if (!okPressed[0])
      return result;

    // Any field that does not parse as an integer throws NumberFormatException, which shows an
    // error and returns the still-cancelled result.
    try {
      result.kMin  = Integer.parseInt(tfKMin.getText().trim());
      result.kMax  = Integer.parseInt(tfKMax.getText().trim());
      result.kStep = Integer.parseInt(tfKStep.getText().trim());
      result.seedMin  = Integer.parseInt(tfSeedMin.getText().trim());
      result.seedMax  = Integer.parseInt(tfSeedMax.getText().trim());
      result.seedStep = Integer.parseInt(tfSeedStep.getText().trim());
      result.normalize = chkNormalize.isSelected();
      result.randomMode = chkRandom.isSelected();
      result.deleteTmpFiles = chkDeleteTmp.isSelected();

      // Store for next dialog
      lastParams = result;

      // Validation
      if (result.kMin < 2) {
        // Each check shows an error and returns result with cancelled still true; lastParams has
        // already been set, so the next dialog re-shows the rejected values. Example: K min 5 and
        // K max 3 pass this check and fail the next one.
        JOptionPane.showMessageDialog(owner, "K must be at least 2.",
            "Parameter Error", JOptionPane.ERROR_MESSAGE);
        return result;
      }
      if (result.kMax < result.kMin) {
        JOptionPane.showMessageDialog(owner, "K max must be ≥ K min.",
            "Parameter Error", JOptionPane.ERROR_MESSAGE);
        return result;
      }
      if (result.seedMax < result.seedMin) {
        JOptionPane.showMessageDialog(owner, "Seed max must be ≥ Seed min.",
            "Parameter Error", JOptionPane.ERROR_MESSAGE);
        return result;
      }
      if (result.kStep < 1) {
        JOptionPane.showMessageDialog(owner, "K step must be ≥ 1.",
            "Parameter Error", JOptionPane.ERROR_MESSAGE);
        return result;
      }
      if (result.seedStep < 1) {
        JOptionPane.showMessageDialog(owner, "Seed step must be ≥ 1.",
            "Parameter Error", JOptionPane.ERROR_MESSAGE);
        return result;
      }

      // This is reached only when all five checks pass, and it is the only place cancelled becomes
      // false.
      result.cancelled = false;
    } catch (NumberFormatException ex) {
      JOptionPane.showMessageDialog(owner,
          "Invalid number format in one of the parameter fields:\n" + ex.getMessage(),
          "Parameter Error", JOptionPane.ERROR_MESSAGE);
      return result;
    }

    return result;
  }

  @Override
  public void run(ESDACore core) {
    // The fields used below (table, recIsActive, dk, createdFiles, vis) are inherited; vis is the
    // only one of them assigned in this class.
    super.run(core);
    
    AttributeChooser attrSel=new AttributeChooser();
    if (core!=null) {
      attrSel.setDataKeeper(core.getDataKeeper());
      attrSel.setSupervisor(core.getSupervisor());
    }
    // For tables with parameters, top-level attributes are chosen first; if any chosen attribute
    // has children, the user also picks parameter values.
    if (table.getParamCount()>0) {
      Vector attributes = attrSel.selectTopLevelAttributes(table, null ,null,
          true, "Select attributes for clustering:", core.getUI());
      boolean haveChildren=false;
      for (int i=0; i<attributes.size() && !haveChildren; i++)
        haveChildren=((Attribute)attributes.elementAt(i)).hasChildren();
      if (haveChildren) {
        attrSel.selectParamValues(null);
      }
    }
    else
      attrSel.selectColumns(table, "Select attributes for clustering:", core.getUI());
    // A null or empty selection ends the run before any dialog or file is created.
    Vector attr=attrSel.getSelectedColumnIds();
    if (attr==null || attr.size()==0) return;

    // Column ids are turned into table indices, and ids not found (index below 0) are skipped; the
    // order in colNs is the column order in the data file.
    IntArray colNs = new IntArray(table.getAttrCount(), 10);
    for (int i=0; i<attr.size(); i++) {
      int idx=table.getAttrIndex((String)attr.elementAt(i));
      if (idx>=0)
        colNs.addElement(idx);
    }

    // ---- k-Means parameter dialog ----
    KMeansParams prm = showParameterDialog();
    if (prm.cancelled)
      return;

    int kMin  = prm.kMin;
    int kMax  = prm.kMax;
    int seedMin  = prm.seedMin;
    int seedMax  = prm.seedMax;

    // The output directory is the application path, or else the LAST_DATA_SOURCE setting, cut
    // after its last separator, with backslashes turned to forward slashes. Example:
    // "C:\data\trips.csv" becomes "C:/data/". If both are null, the empty string makes every file
    // path relative.
    String filePath=dk.getApplicationPath();
    if (filePath == null)
      filePath = (String)core.getSystemSettings().getParameter("LAST_DATA_SOURCE");
    if (filePath == null)
      filePath="";
    else {
      int idx = filePath.lastIndexOf(File.separatorChar);
      if (idx>0)
        filePath=filePath.substring(0,idx+1);
      filePath = filePath.replace("\\", "/");
    }
    final String ioFilePath = filePath;

    // The second-resolution timestamp in the prefix keeps the names of files from separate runs
    // apart, as long as runs start in different seconds.
    String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
    String fname_prefix = "CL_"+timestamp;
    String dataFileName = ioFilePath + fname_prefix +".txt";
    // One line is written per active record, with numeric values in colNs order; the substring
    // drops the trailing comma added after the last value.
    try(PrintWriter pw=new PrintWriter(new FileWriter(dataFileName))) {
      for (int i=0; i<table.getDataItemCount(); i++)
        if (recIsActive[i]) {
          StringBuilder sb = new StringBuilder();
          for (int cIdx=0; cIdx<colNs.size(); cIdx++)
            sb.append(table.getNumericAttrValue(colNs.elementAt(cIdx), i)).append(",");
          pw.println(sb.substring(0,sb.length()-1));
        }
    } catch (IOException e) {
      // A write failure ends the run before the data file is recorded in createdFiles.
      e.printStackTrace(); return;
    }
    // createdFiles gathers every temporary file, so the exploration frame can delete them when
    // deletion is chosen.
    createdFiles.add(dataFileName);

    // INPUT_FILE is the prefix without ".txt", and the booleans are written as the Python literals
    // True and False.
    String[] params = {"INPUT_FILE=" + ioFilePath + fname_prefix,
                       "K_MIN=" + kMin, "K_MAX=" + kMax, "K_STEP=" + prm.kStep,
                       "SEED_MIN=" + seedMin, "SEED_MAX=" + seedMax, "SEED_STEP=" + prm.seedStep,
                       "NORMALIZE=" + (prm.normalize ? "True" : "False"),
                       "RANDOM_MODE=" + (prm.randomMode ? "True" : "False")};
    String paramsFileName = ioFilePath + fname_prefix +"_params.txt";
    ScriptWriter.writeScriptToFile(params, paramsFileName);
    createdFiles.add(paramsFileName);

    // The script is copied out of the classpath resource /python/ into the output directory so
    // that the batch file can run it by path.
    final String SCRIPT_NAME = "ClQuality_compute.py", SCRIPT_RES = "/python/"+SCRIPT_NAME;
    try {
      extractResourceToFile(SCRIPT_RES, Paths.get(ioFilePath));
    } catch (IOException ex) {
      System.out.println("* " + ex);
      return;
    }
    createdFiles.add(ioFilePath+"ClQuality_compute.py");

    // The batch file sets a conda environment variable, then runs the interpreter located by
    // WherePython on the script and the parameter file, both quoted so that paths with spaces
    // work.
    String batch[] = new String[]{
        "set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
        WherePython.wherePython()+ " \""+ ioFilePath + "ClQuality_compute.py\" "+"\""+ paramsFileName + "\""
    };

    final String batchFileName = ioFilePath +"CL-"+timestamp+".bat";
    // writeScriptToFile reports failure with false, and the run stops before starting any process.
    if (!ScriptWriter.writeScriptToFile(batch, batchFileName)) {
      System.out.println("Error writing batch file to "+batchFileName);
      return;
    }
    createdFiles.add(batchFileName);

    // this is handed to the frame as its listener, so the frame's Save actions come back to
    // actionPerformed below.
    final ActionListener al=this;
    // Final copies are needed because the anonymous SwingWorker captures them.
    final boolean fDeleteTmp=prm.deleteTmpFiles;
    try {
      showMessage("Iterative clustering: starting", false);
      SwingWorker worker = new SwingWorker() {
        @Override
        protected Object doInBackground() throws Exception {
          // The batch file runs through ScriptWriter.SHELL with "-u" and SHELL_ARG; its output and
          // errors go to this process's console, and waitFor blocks only the worker thread.
          ProcessBuilder pb = new ProcessBuilder(ScriptWriter.SHELL, "-u", ScriptWriter.SHELL_ARG, batchFileName);
          pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
          pb.redirectError(ProcessBuilder.Redirect.INHERIT);
          Process pro = pb.start();
          int exit_value = pro.waitFor();
          System.out.println("Iterative clustering: finished, code=" + exit_value);
          // Only a positive exit code counts as an error; 0 and negative codes go on to load
          // results.
          return (exit_value > 0);
        }

        @Override
        protected void done() {
          // done() runs on the event dispatch thread; get() rethrows any exception from
          // doInBackground, for example a failure to start the process, and this is treated as an
          // error.
          boolean err = false;
          try {
            err = (Boolean) get();
          } catch (Exception ex) {
            err = true;
            System.out.println("* finished with error");
          }
          showMessage("Iterative clustering: done", err);
          if (err)
            return;

          // The expected result file names share fname_prefix and are added so they are deleted
          // with the inputs when that option is set.
          createdFiles.add(ioFilePath + fname_prefix+"-termsInTopics.csv");
          createdFiles.add(ioFilePath + fname_prefix+"-perIteration_metrics.csv");
          createdFiles.add(ioFilePath + fname_prefix+"-perTopic_metrics.csv");
          createdFiles.add(ioFilePath + fname_prefix+"-docTopicAssignments.csv");

          // Iteration count: when K varies it is (kMax - kMin) / kStep + 1, for example K 5 to 20
          // with step 5 gives 4; otherwise it is the same formula over seeds. Integer division
          // drops a partial last step: K 3 to 10 with step 4 gives 2 (K = 3, 7).
          int iterationMin, iterationMax;
          if (kMax > kMin) {
            int nKSteps = (kMax - kMin) / prm.kStep + 1;
            iterationMin = 1; iterationMax = nKSteps;
          } else {
            int nSeedSteps = (seedMax - seedMin) / prm.seedStep + 1;
            iterationMin = 1; iterationMax = nSeedSteps;
          }

          // The fixed K is passed only when kMin equals kMax, and -1 otherwise; the temporary file
          // list is passed only when deletion was chosen, and null otherwise.
          vis=new RunTopicModellingIterativelyExt_VisFrame(
              "Clustering (k-Means) Quality Exploration",
              ioFilePath, ioFilePath + fname_prefix, iterationMin, iterationMax,
              (kMin == kMax) ? kMin : -1, (fDeleteTmp ? createdFiles : null), al);

          // Labels map iteration numbers 1..n to their K values, so the frame shows K instead of
          // the position; the loop produces exactly nKSteps entries.
          if (kMax > kMin) {
            HashMap<Integer, String> displayLabels = new HashMap<>();
            int idx = iterationMin;
            for (int k = kMin; k <= kMax; k += prm.kStep) {
              displayLabels.put(idx, String.valueOf(k));
              idx++;
            }
            vis.setIterationDisplayLabels(displayLabels);
          }
        }
      };
      // execute() returns at once, so run() ends while the script is still working.
      worker.execute();
    } catch (Exception e) {
      showMessage("Iterative clustering: error", true);
      e.printStackTrace();
    }
  }
  
  @Override
  public void actionPerformed(java.awt.event.ActionEvent e) {
    super.actionPerformed(e);
    // The event id carries the iteration number chosen in the frame.
    int iteration=e.getID();
    if ("Save".equals(e.getActionCommand())) {
      // The attribute count is taken before adding attributes, so the new columns sit at nColumns,
      // +1, and, when membership data exists, +2 and +3.
      int nColumns=table.getAttrCount();
      String aName=table.makeUniqueAttrName("CL-" + iteration);
      // The cluster count is the number of colours the frame holds for this iteration; clusters
      // get the labels "0" to "n-1" in colour order.
      Color [] clustColors=vis.getColors(iteration);
      int nClusters=clustColors.length;
      String [] clustLabels=new String[nClusters];
      for (int i=0; i<nClusters; i++)
        clustLabels[i]=""+i;
      Attribute atClust=new Attribute(aName, AttributeTypes.integer);
      atClust.setValueListAndColors(clustLabels,clustColors);
      table.addAttribute(atClust);
      aName=table.makeUniqueAttrName("CL-"+iteration+"-dist");
      table.addAttribute(new Attribute(aName, AttributeTypes.real));
      // These maps are keyed by zero-based position among active records, the same order in which
      // run() wrote the data file.
      HashMap<Integer,Integer> hmClustAssignments=vis.dtAssignment.getDominantAssignments(iteration);
      HashMap<Integer,double[]> docTopicWeights=vis.dtAssignment.getDocTopicsWeights(iteration);

      // Check if membership/outlier data is available and add attributes if so
      boolean hasMembership = vis.dtAssignment.hasMembership();
      // The membership and outlier attributes are added only when the loaded results contain them,
      // which keeps the column offsets below valid.
      if (hasMembership) {
        aName = table.makeUniqueAttrName("CL-" + iteration + "-membership");
        table.addAttribute(new Attribute(aName, AttributeTypes.real));
        aName = table.makeUniqueAttrName("CL-" + iteration + "-outlier");
        table.addAttribute(new Attribute(aName, AttributeTypes.real));
      }
      HashMap<Integer,Float> membershipMap = hasMembership ?
          vis.dtAssignment.getMembership(iteration) : null;
      HashMap<Integer,Float> outlierMap = hasMembership ?
          vis.dtAssignment.getOutlierScores(iteration) : null;

      // n counts active records from 0, so inactive rows are skipped without shifting the
      // positions.
      int n=-1;
      for (int rec=0; rec< table.getDataItemCount(); rec++)
        if (recIsActive[rec]) {
          ++n;
          DataRecord dr=table.getDataRecord(rec);
          // The assigned cluster number is both the stored value and the index of its label.
          int assigned=hmClustAssignments.get(n);
          dr.setNumericAttrValue(assigned,clustLabels[assigned],nColumns);
          // The first weight of the record is stored in the distance column as a real number shown
          // with three decimals.
          dr.setNumericAttrValue(docTopicWeights.get(n)[0],
              String.format("%.3f",docTopicWeights.get(n)[0]),nColumns+1);
          if (hasMembership) {
            Float mp = (membershipMap != null) ? membershipMap.get(n) : null;
            // A missing membership defaults to 0 and a missing outlier score to 1, the
            // lowest-confidence and most peripheral ends of their 0 to 1 scales.
            dr.setNumericAttrValue(mp != null ? mp : 0.0f,
                String.format("%.3f", mp != null ? mp : 0.0f), nColumns + 2);
            Float os = (outlierMap != null) ? outlierMap.get(n) : null;
            dr.setNumericAttrValue(os != null ? os : 1.0f,
                String.format("%.3f", os != null ? os : 1.0f), nColumns + 3);
          }
        }
      // n + 1 is the number of active records that received values.
      System.out.println(". iteration=" + iteration + ", " + nClusters
          + " clusters assigned to " + (n + 1) + " records"
          + (hasMembership ? " (with membership & outlier scores)" : ""));
    }
  }

}
