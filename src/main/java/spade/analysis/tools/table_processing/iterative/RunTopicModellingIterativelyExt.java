/*
 * Runs topic modelling on one or more text columns of the current table by handing the computation
 * to an external Python script, then shows the results and lets the user copy one chosen iteration
 * back into tables. run() drives a fixed sequence: pick columns, collect parameters, write the
 * documents as one line per active record, place the script, write a key=value parameter file and
 * a batch file, and launch the batch in a SwingWorker whose done() opens the result frame. That
 * frame reports back through actionPerformed, where "Save" rebuilds a topics table and a terms
 * table from the termsInTopics CSV and appends topic columns to the source table. Word clouds
 * follow the same write-files-then-run-script pattern through a second script. The fields
 * filePath, numSt, result and the inherited createdFiles and vis carry state between these steps,
 * and two static caches prefill the dialogs on later runs.
 */
package spade.analysis.tools.table_processing.iterative;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import spade.analysis.plot.projection.io.ScriptWriter;
import spade.analysis.system.ESDACore;
import spade.lib.basicwin.CManager;
import spade.lib.util.IntArray;
import spade.lib.util.StringUtil;
import spade.lib.util.WherePython;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.Parameter;
import spade.vis.mapvis.AttrColorHandler;

/**
 * Fields such as table, recIsActive, dk, core, currInstanceN, vis, createdFiles,
 * textColumnIndices, fnTermsInTopics and tmpColumnN are not declared here and so come from
 * RunSmthIteratively or its ancestors.
 */
public class RunTopicModellingIterativelyExt extends RunSmthIteratively {
  /**
   * Directory prefix set by run() and used for every generated file name; actionPerformed uses it
   * again to find the termsInTopics CSV of this run.
   */
  protected String filePath;
  /**
   * Run tag of the form two-digit instance number, underscore, yyyyMMdd_HHmmss timestamp (instance
   * 3 gives "03_" plus the timestamp); it appears in every file name of the run and in the names
   * of saved tables.
   */
  public String numSt="";
  
/** 
* Stores parameters entered by the user through the parameter dialogs.
*/
private static class TopicModellingParams {
  /**
   * Taken from the LDA radio button, which the dialog creates disabled, so the user can only
   * submit NMF as long as that button stays disabled.
   */
  boolean useLDA = false;
  /**
   * When nTopicsMax is greater than nTopicsMin, run() iterates over K; when they are equal, K is
   * fixed and the iterations come from the seed range instead.
   */
  int nTopicsMin = 10;
  int nTopicsMax = 15;
  /**
   * Zero means no N_FEATURES line is written, which the tooltip describes as using all terms.
   */
  int nFeatures = 0;
  // NMF random state
  int randomState = 1;
  /**
   * Upper end of the seed range; the dialog raises it to randomState when it is lower, so the
   * fixed-K iteration count is at least one.
   */
  int randomStateMax = 1;
  /**
   * Written as RANDOM_MODE=True or False in the Python spelling of booleans.
   */
  boolean randomMode = false;
  // Metrics
  int nTopWordsForMetrics = 10;
  // NMF-specific parameters
  String nmfInit = "None";
  // LDA-specific parameters
  String ldaLearningMethod = "batch";
  // Advanced
  String extraParamsVectorizer = "";
  /**
   * Divisor in run()'s iteration count and increment of the K label loop; the dialog rejects
   * values below 1.
   */
  int nTopicsStep = 1;
  String extraParamsModel = "";
  /**
   * Always written as N_JOBS; the dialog rejects negative values, and the tooltip describes 0 as
   * automatic.
   */
  int nJobs = 0;
  // Stop words
  boolean removeStopWords = false;
  // N of bi-grams
  int nBigrams = 200;
  // Cleanup
  boolean deleteTmpFiles = true;
  // User cancelled the dialog
  boolean cancelled = true;
}

/**
 * Parameter object from the most recent dialog; buildIterationLabels reads the K range from it.
 */
protected TopicModellingParams result=null;

/** Static cache of last-used parameters across runs */
private static TopicModellingParams lastTMParams = null;

/** Static cache of last-selected text column names */
private static String[] lastSelectedColumnNames = null;

@Override
public void run(ESDACore core) {
  super.run(core);

  // --- Column selection (multiple character columns) ---
  int[] colN = selectTextColumns();
  // Stored even when null or empty so that dispatchWordClouds and generateWordClouds return early
  // when no columns were chosen.
  textColumnIndices = colN;
  if (colN == null || colN.length == 0) {
    return;
  }

  // --- Parameter dialog ---
  TopicModellingParams prm = showParameterDialog();
  // cancelled also covers invalid input, because showParameterDialog reports those errors itself
  // and leaves the flag set.
  if (prm.cancelled)
    return;

  boolean fStopWords = prm.removeStopWords;

  String methodName = prm.useLDA ? "LDA" : "NMF";

  // The path falls back to the LAST_DATA_SOURCE system setting and then to an empty string, in
  // which case all files are written relative to the working directory.
  filePath = dk.getApplicationPath();
  if (filePath == null) {
    filePath = (String) core.getSystemSettings().getParameter("LAST_DATA_SOURCE");
  }
  if (filePath == null) {
    filePath = "";
  } else {
    // Cuts off the file name and keeps the trailing separator: on Windows "dir\app.cfg" becomes
    // "dir\" and then "dir/" after backslashes are turned into forward slashes, the form written
    // into the parameter and batch files.
    int idx = filePath.lastIndexOf(File.separatorChar);
    if (idx > 0) {
      filePath = filePath.substring(0, idx + 1);
    }
    filePath = filePath.replace("\\", "/");
  }
  String ioFilePath = filePath;

  // Combines the instance number with the current second, so two runs of the same instance started
  // in different seconds get distinct file names.
  numSt = String.format("%02d",currInstanceN) + "_" +
          LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
  String pathName = filePath + "TM_" + numSt;
  // Compute the range of iteration numbers
  int iterationMin, iterationMax;
  // Range of K: with min=5, max=25, step=5 the count is (25-5)/5+1 = 5 iterations, numbered 1 to
  // 5; an uneven range such as 5..24 with step 5 gives 19/5+1 = 4.
  if (prm.nTopicsMax > prm.nTopicsMin) {
    // Range K: number of K values with step
    int nSteps = (prm.nTopicsMax - prm.nTopicsMin) / prm.nTopicsStep + 1;
    iterationMin = 1;
    iterationMax = nSteps;
  } else {
    // Fixed K, random seeds
    iterationMin = 1;
    // Fixed K: seeds 3 to 7 give 7-3+1 = 5 iterations, and equal seeds give a single iteration.
    iterationMax = prm.randomStateMax - prm.randomState + 1;
  }

  // Captured by the worker's done() to title the result window and to decide whether per-iteration
  // K labels are needed.
  final int nTopicsMinCopy = prm.nTopicsMin;
  final int nTopicsMaxCopy = prm.nTopicsMax;

  // Created on first use and otherwise reused, so file names from earlier runs of this instance
  // stay in the same list.
  if (createdFiles == null)
    createdFiles = new ArrayList<>(20);

  // Always write input file
  String fileName = pathName + ".txt";
  // The stop-word flag is passed as the lowercase flag, so documents are lowercased only when
  // stop-word removal was requested; on failure nothing else is written and no process is started.
  if (writeData(fileName, table, recIsActive, colN, fStopWords))
    createdFiles.add(fileName);
  else {
    System.out.println("Error writing data to " + pathName + ".txt");
    return;
  }

  // Extract Python scripts
  final String SCRIPT_NAME = "TMQuality_compute.py";
  // Classpath resource name; after extractResourceToFile the script is expected at ioFilePath +
  // SCRIPT_NAME, which is the path the batch line runs.
  final String SCRIPT_RES = "/python/" + SCRIPT_NAME;

  try {
    extractResourceToFile(SCRIPT_RES, Paths.get(ioFilePath));
  } catch (IOException ex) {
    System.out.println("* " + ex);
    return;
  }
  createdFiles.add(ioFilePath + SCRIPT_NAME);

  // Write params
  String paramsFileName = pathName + "_params.txt";
  // Plain key=value lines read by the Python script; optional keys are left out for their "unset"
  // values (features 0, seed not positive, seed max not above min, top words 0, bi-grams 0, empty
  // extra parameters) so the script falls back to its own defaults.
  try (PrintWriter pw = new PrintWriter(new FileWriter(paramsFileName))) {
    // INPUT_FILE is the prefix without ".txt"; the result files read in done() are named from this
    // same prefix, such as pathName + "-termsInTopics.csv".
    pw.println("INPUT_FILE=" + pathName);
    pw.println("METHOD=" + methodName);
    pw.println("NTOPICS_MIN=" + prm.nTopicsMin);
    pw.println("NTOPICS_MAX=" + prm.nTopicsMax);
    pw.println("NTOPICS_STEP=" + prm.nTopicsStep);
    if (prm.nFeatures > 0)
      pw.println("N_FEATURES=" + prm.nFeatures);
    if (prm.randomState > 0)
      pw.println("RANDOM_STATE=" + prm.randomState);
    if (prm.randomStateMax > prm.randomState)
      pw.println("RANDOM_STATE_MAX=" + prm.randomStateMax);
    pw.println("RANDOM_MODE=" + (prm.randomMode ? "True" : "False"));
    if (prm.nTopWordsForMetrics > 0)
      pw.println("N_TOP_WORDS=" + prm.nTopWordsForMetrics);
    // Method-specific params
    if (!prm.useLDA) {
      // Only the options of the selected method are written, so the script receives either
      // NMF_INIT or LDA_LEARNING_METHOD, never both.
      pw.println("NMF_INIT=" + prm.nmfInit);
    } else {
      pw.println("LDA_LEARNING_METHOD=" + prm.ldaLearningMethod);
    }
    if (!prm.extraParamsVectorizer.isEmpty())
      pw.println("VECTORIZER_PARAMS=" + prm.extraParamsVectorizer);
    if (!prm.extraParamsModel.isEmpty())
      pw.println("MODEL_PARAMS=" + prm.extraParamsModel);
    pw.println("N_JOBS=" + prm.nJobs);
    pw.println("STOP_WORDS=" + (prm.removeStopWords ? "True" : "False"));
    if (prm.nBigrams > 0)
      pw.println("N_BIGRAMS=" + prm.nBigrams);
  } catch (IOException e) {
    System.out.println("Error writing params to " + paramsFileName);
    return;
  }
  createdFiles.add(paramsFileName);

  System.out.println("Topic Modelling (" + methodName + "): input data ready\n    filename=" +
                     pathName + ".txt\n    setting params ...");

  // Build batch file
  String[] batch = {
    "set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
    WherePython.wherePython() + " \"" + ioFilePath + SCRIPT_NAME + "\" \"" + paramsFileName + "\""
  };

  // The batch file uses a "TM-" prefix, unlike the "TM_" prefix of the data and parameter files.
  final String batchFileName = ioFilePath + "TM-" + numSt + ".bat";
  if (!ScriptWriter.writeScriptToFile(batch, batchFileName)) {
    System.out.println("Error writing batch file to " + batchFileName);
    return;
  }
  createdFiles.add(batchFileName);

  // The result frame receives this object as its listener, which is how its Save events reach
  // actionPerformed below.
  final ActionListener al = this;
  final boolean fDeleteTmp = prm.deleteTmpFiles;
  try {
    showMessage("Topic modelling: starting", false);
    // doInBackground runs on a worker thread so the interface stays responsive while Python runs;
    // done() runs afterwards on the Swing event thread, where building the frame is allowed.
    SwingWorker worker = new SwingWorker() {
      @Override
      protected Object doInBackground() throws Exception {
        ProcessBuilder pb = new ProcessBuilder(ScriptWriter.SHELL, "-u", ScriptWriter.SHELL_ARG, batchFileName);
        // Inheriting the streams sends the script's progress and errors straight to this program's
        // console instead of buffering them.
        pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process pro = pb.start();
        int exit_value = pro.waitFor();
        System.out.println("Topic Modelling: finished, code=" + exit_value);
        // Only a positive exit code counts as failure; the Boolean returned here is what get()
        // yields in done().
        return exit_value > 0;
      }

      @Override
      protected void done() {
        boolean err = false;
        try {
          // If get() throws, err is set to true and no result frame is built.
          err = (Boolean) get();
        } catch (Exception ex) {
          err = true;
          System.out.println("* finished with error");
        }
        showMessage("Iterative topic modelling: done", err);
        if (err)
          return;
        // fnTermsInTopics is set only after a successful run, so topic-weight word clouds stay
        // disabled when the script failed.
        fnTermsInTopics = pathName + "-termsInTopics.csv";
        // The output files are registered only on success, and the list is handed to the result
        // frame only when the user asked for temporary files to be deleted.
        createdFiles.add(pathName + "-termsInTopics.csv");
        createdFiles.add(pathName + "-perIteration_metrics.csv");
        createdFiles.add(pathName + "-perTopic_metrics.csv");
        createdFiles.add(pathName + "-docTopicAssignments.csv");

        // The argument after the iteration range is the fixed K when min equals max and -1 when K
        // varies.
        vis = new RunTopicModellingIterativelyExt_VisFrame("Topic Modelling (" + methodName + ") " +
            numSt + " " + nTopicsMinCopy + "-" + nTopicsMaxCopy,
            ioFilePath, pathName,
            iterationMin, iterationMax,
            (nTopicsMaxCopy == nTopicsMinCopy) ? nTopicsMinCopy : -1,
            fDeleteTmp?createdFiles:null, al);
        // When varying topics (K), label each iteration with its K value
        if (nTopicsMaxCopy > nTopicsMinCopy) {
          // Maps iteration numbers to their K: with min=5, max=25, step=5 iteration 1 shows "5",
          // iteration 2 shows "10" and iteration 5 shows "25", the same order the count above
          // assumes.
          HashMap<Integer,String> displayLabels = new HashMap<>();
          // The step guard keeps this loop from running forever if a step below 1 ever got
          // through.
          int step = prm.nTopicsStep > 0 ? prm.nTopicsStep : 1;
          int idx = iterationMin;
          for (int k = nTopicsMinCopy; k <= nTopicsMaxCopy; k += step) {
            displayLabels.put(idx, String.valueOf(k));
            idx++;
          }
          vis.setIterationDisplayLabels(displayLabels);
        }
        // These flags are read by dispatchWordClouds; the processed-documents file is expected
        // only when stop words were removed, and generateWordClouds reads it line by line.
        vis.isTopicModelling = true;
        vis.hasStopWordsRemoval = fStopWords;
        if (fStopWords) {
          vis.processedDocsFile = pathName + "-processed_docs.txt";
          createdFiles.add(vis.processedDocsFile);
        }
      }
    };
    // execute() returns at once, so run() finishes while the Python process is still working.
    worker.execute();
  } catch (Exception e) {
    // Only errors thrown while setting up the worker arrive here; failures of the process itself
    // are handled in done().
    showMessage("Topic modelling: error", true);
    System.out.println("Topic Modelling: error");
    e.printStackTrace();
  }
}

/**
 * Scan table column names for character-type attributes and present
 * a JList for multi-column selection.
 */
private int[] selectTextColumns() {
  // charColIndices maps a position in the list shown to the user to the table column index: with
  // character columns at table indices 2 and 5, list positions 0 and 1 stand for columns 2 and 5.
  IntArray charColIndices = new IntArray(table.getAttrCount(), 10);
  java.util.List<String> charColNames = new java.util.ArrayList<>();
  for (int i = 0; i < table.getAttrCount(); i++) {
    Attribute at = table.getAttribute(i);
    if (at.getType() == AttributeTypes.character) {
      charColIndices.addElement(i);
      charColNames.add(at.getName());
    }
  }
  // A null return makes run() stop before the parameter dialog appears.
  if (charColIndices.size() < 1) {
    showMessage("The table has no columns with string values!", true);
    return null;
  }
  String[] names = charColNames.toArray(new String[0]);
  JList<String> jList = new JList<>(names);
  jList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
  // Pre-select last used columns if still present in the table (by name)
  if (lastSelectedColumnNames != null) {
    java.util.List<Integer> toSelect = new java.util.ArrayList<>();
    for (String prevName : lastSelectedColumnNames) {
      for (int i = 0; i < names.length; i++) {
        if (names[i].equals(prevName)) {
          toSelect.add(i);
          break;
        }
      }
    }
    if (!toSelect.isEmpty()) {
      jList.setSelectedIndices(toSelect.stream().mapToInt(Integer::intValue).toArray());
    } else {
      // Previous columns not found; select last character column
      jList.setSelectedIndex(names.length - 1);
    }
  } else {
    // Default: highlight the last character column
    jList.setSelectedIndex(names.length - 1);
  }
  // Shows at most eight rows and fewer when there are fewer columns; longer lists scroll.
  jList.setVisibleRowCount(Math.min(names.length, 8));
  jList.setToolTipText(
      "<html><body style='width:300px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>Text columns</b><br><br>" +
      "Select one or more columns containing text documents. " +
      "If multiple columns are selected, their contents are concatenated " +
      "(with spaces) into a single document per row.<br><br>" +
      "The topic modelling algorithm will extract terms from these texts, " +
      "build a document-term matrix, and discover latent topics.</body></html>");

  JPanel content = new JPanel(new BorderLayout(4, 4));
  content.setBorder(new EmptyBorder(8, 10, 8, 10));
  content.add(new JLabel("Select table column(s) containing text:"), BorderLayout.NORTH);
  content.add(new JScrollPane(jList), BorderLayout.CENTER);

  Frame owner = CManager.getAnyFrame();
  // The dialog is modal, so setVisible(true) blocks until one of the handlers disposes it.
  JDialog dlg = new JDialog(owner, "Topic Modelling — Column Selection", true);
  dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 4));
  JButton btnOK = new JButton("OK");
  JButton btnCancel = new JButton("Cancel");
  buttonPanel.add(btnOK);
  buttonPanel.add(btnCancel);
  dlg.getContentPane().setLayout(new BorderLayout());
  dlg.getContentPane().add(content, BorderLayout.CENTER);
  dlg.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

  // A one-element array lets the lambdas change the flag, since captured locals must be
  // effectively final; Cancel, Escape and the window close button all leave it false.
  boolean[] okPressed = {false};
  btnOK.addActionListener(e -> { okPressed[0] = true; dlg.dispose(); });
  btnCancel.addActionListener(e -> dlg.dispose());
  // Pressing Enter in the dialog acts as OK.
  dlg.getRootPane().setDefaultButton(btnOK);
  dlg.getRootPane().registerKeyboardAction(e -> dlg.dispose(),
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
  dlg.pack();
  dlg.setMinimumSize(new Dimension(380, 250));
  dlg.setLocationRelativeTo(owner);
  dlg.setVisible(true);

  // Both a cancelled dialog and OK with nothing selected return null, which run() treats as stop.
  if (!okPressed[0])
    return null;
  int[] selected = jList.getSelectedIndices();
  if (selected == null || selected.length == 0)
    return null;
  // Turns list positions back into table indices: picking list positions 0 and 1 in the example
  // above returns {2, 5}.
  int[] result = new int[selected.length];
  for (int i = 0; i < selected.length; i++)
    result[i] = charColIndices.elementAt(selected[i]);
  // Remember selected column names for next run
  lastSelectedColumnNames = new String[selected.length];
  for (int i = 0; i < selected.length; i++)
    lastSelectedColumnNames[i] = names[selected[i]];
  return result;
}

/**
 * Show a parameter dialog for topic modelling options.
 * Includes method selection (NMF/LDA), number of topics (min/max range),
 * features, and seed range.
 */
private TopicModellingParams showParameterDialog() {
  // Each call replaces result with a fresh object whose cancelled flag is true; the visible fields
  // start from lastTMParams when it exists and otherwise from the same defaults as the field
  // initialisers.
  result = new TopicModellingParams();
  // --- Method selection ---
  JRadioButton rbNMF = new JRadioButton("NMF — Non-Negative Matrix Factorization", true);
  JRadioButton rbLDA = new JRadioButton("LDA — Latent Dirichlet Allocation (coming soon)");
  // A disabled button cannot be chosen by the user, so rbNMF, created selected, stays selected.
  rbLDA.setEnabled(false);  // LDA not available yet
  ButtonGroup bgMethod = new ButtonGroup();
  bgMethod.add(rbNMF);
  bgMethod.add(rbLDA);
  rbNMF.setToolTipText(
      "<html><body style='width:340px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>NMF — Non-Negative Matrix Factorization</b><br><br>" +
      "Decomposes the TF-IDF document-term matrix into two non-negative matrices: " +
      "a document-topic matrix (W) and a topic-term matrix (H).<br><br>" +
      "Produces hard, interpretable topics. Works well with TF-IDF weighting. " +
      "Generally faster than LDA for moderate-sized corpora.</body></html>");
  rbLDA.setToolTipText(
      "<html><body style='width:340px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>LDA — Latent Dirichlet Allocation</b><br><br>" +
      "A probabilistic generative model that treats documents as mixtures of topics " +
      "and topics as distributions over words.<br><br>" +
      "<i>Support will be added in a future version.</i></body></html>");
  // --- Topics range (min / max / step) ---
  JTextField tfTopicsMin = new JTextField(
      lastTMParams != null ? String.valueOf(lastTMParams.nTopicsMin) : "10", 5);
  JTextField tfTopicsMax = new JTextField(
      lastTMParams != null ? String.valueOf(lastTMParams.nTopicsMax) : "15", 5);
  JTextField tfTopicsStep = new JTextField(
      lastTMParams != null ? String.valueOf(lastTMParams.nTopicsStep) : "1", 4);
  tfTopicsStep.setToolTipText(
      "<html><body style='width:280px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>Step</b> for N topics iteration (integer ≥ 1).<br><br>" +
      "Example: min=5, max=25, step=5 → runs K = 5, 10, 15, 20, 25.</body></html>");
  String topicsTooltip =
      "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>Number of topics (K)</b><br><br>" +
      "How many latent topics the algorithm should discover in the corpus.<br><br>" +
      "<b>Range mode:</b> When min &lt; max, the algorithm runs once for each K in " +
      "[min..max], producing one iteration per K (with a fixed random seed).<br>" +
      "<b>Fixed mode:</b> When min = max, K is fixed and the algorithm iterates " +
      "over random seeds instead, producing multiple decompositions for stability analysis." +
      "</body></html>";
  tfTopicsMin.setToolTipText(topicsTooltip);
  tfTopicsMax.setToolTipText(topicsTooltip);
  // --- Features (shared) ---
  JTextField tfFeatures = new JTextField(
      lastTMParams != null ? String.valueOf(lastTMParams.nFeatures) : "0", 5);
  tfFeatures.setToolTipText(
      "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>Number of features (vocabulary size)</b><br><br>" +
      "Maximum number of terms to include in the document-term matrix, selected by " +
      "TF-IDF score (NMF) or term frequency (LDA).<br><br>" +
      "<b>0 = use all terms</b> in the corpus (no limit).<br>" +
      "Reducing this value speeds up computation and may reduce noise from rare or " +
      "overly common terms.</body></html>");
  // --- Seeds (shared) ---
  JTextField tfSeedMin = new JTextField(
      lastTMParams != null ? String.valueOf(lastTMParams.randomState) : "1", 5);
  JTextField tfSeedMax = new JTextField(
      lastTMParams != null ? String.valueOf(lastTMParams.randomStateMax) : "1", 5);
  JCheckBox chkRandom = new JCheckBox("Random (ignore seeds)",
      lastTMParams != null ? lastTMParams.randomMode : false);
  String seedTooltip =
      "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>Random state (seed)</b><br><br>" +
      "Controls initialization of the matrix factorization. " +
      "Different seeds may produce different topic decompositions.<br><br>" +
      "<b>Range mode:</b> When K is fixed (topicsMin = topicsMax), " +
      "set seedMin &lt; seedMax to run multiple decompositions and assess stability.<br>" +
      "<b>Fixed mode:</b> When K varies, the seed range is typically 1–1.</body></html>";
  // --- Stop words checkbox (used in options group) ---
  JCheckBox chkStopWords = new JCheckBox(
      "Remove common English stop words",
      lastTMParams != null ? lastTMParams.removeStopWords : false);
  chkStopWords.setToolTipText(
      "<html><body style='width:340px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>English stop words removal</b><br><br>" +
      "When checked, removes ~318 common English words " +
      "(the, is, at, which, ...) from the vocabulary before building " +
      "the document-term matrix.<br><br>" +
      "Uses scikit-learn's built-in English stop word list passed to " +
      "TfidfVectorizer(stop_words='english').<br><br>" +
      "<b>Recommended</b> for English-language corpora where common words add noise. " +
      "Disable for non-English text or when stop words carry domain-specific meaning.</body></html>");
  // --- Bigrams constructor ---
  JCheckBox chkBigrams = new JCheckBox(
      "Construct bi-grams (e.g., new_york)",
      lastTMParams != null ? lastTMParams.nBigrams > 0 : false);
  chkBigrams.setToolTipText(
      "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>Bi-gram construction</b><br><br>" +
      "When checked, the most frequent word pairs (bi-grams) are identified " +
      "and injected into the vocabulary as single tokens " +
      "(e.g., 'new_york', 'machine_learning').<br><br>" +
      "These compound tokens then participate in topic modelling alongside " +
      "regular words, making topics more interpretable.<br><br>" +
      "</body></html>");
  chkBigrams.setEnabled(true);
  // Math.max means a remembered count below 200 is shown as 200, while a larger one such as 500 is
  // kept.
  JTextField tfNBigrams = new JTextField(
      lastTMParams != null ? String.valueOf(Math.max(lastTMParams.nBigrams, 200)) : "200", 5);
  tfNBigrams.setToolTipText(
      "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>Number of top bigrams</b><br><br>" +
      "Maximum number of most frequent word pairs to inject.<br>" +
      "<b>0</b> = no bigrams (same as unchecking the checkbox)<br>" +
      "<b>200</b> = default, good for most corpora</body></html>");
  tfNBigrams.setEnabled(true);
  // N_JOBS parallel workers for per-iteration processing
  JTextField tfNJobs = new JTextField(
      lastTMParams != null ? String.valueOf(lastTMParams.nJobs) : "0", 4);
  tfNJobs.setToolTipText(
      "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>Parallel workers (N_JOBS)</b><br><br>" +
      "<b>0</b> = auto (CPU cores − 1)<br>" +
      "<b>1</b> = sequential (no parallelism)<br>" +
      "<b>N</b> = use exactly N parallel workers<br><br>" +
      "Each parameter combination runs independently. The TF-IDF vectorizer " +
      "and Gensim dictionary are built once, then shared across all workers." +
      "<br><br>Recommended: leave at 0. Reduce if running out of memory.</body></html>");
  tfSeedMin.setToolTipText(seedTooltip);
  tfSeedMax.setToolTipText(seedTooltip);
  chkRandom.setToolTipText(
      "<html><body style='width:300px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>Random mode</b><br><br>" +
      "When checked, seed values are ignored and each run uses a truly random " +
      "initialization (non-reproducible).<br><br>" +
      "Useful for exploring sensitivity to initialization.</body></html>");
  // --- NMF initialization radio buttons ---
  String initVal = lastTMParams != null ? lastTMParams.nmfInit : "None";
  JRadioButton rbInitNone = new JRadioButton("None (auto)", "None".equals(initVal));
  JRadioButton rbInitRandom = new JRadioButton("random", "random".equals(initVal));
  JRadioButton rbInitNndsvd = new JRadioButton("nndsvd", "nndsvd".equals(initVal));
  JRadioButton rbInitNndsvda = new JRadioButton("nndsvda", "nndsvda".equals(initVal));
  JRadioButton rbInitNndsvdar = new JRadioButton("nndsvdar", "nndsvdar".equals(initVal));
  ButtonGroup bgNmfInit = new ButtonGroup();
  bgNmfInit.add(rbInitNone);
  bgNmfInit.add(rbInitRandom);
  bgNmfInit.add(rbInitNndsvd);
  bgNmfInit.add(rbInitNndsvda);
  bgNmfInit.add(rbInitNndsvdar);
  rbInitNone.setToolTipText(
      "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>None (auto)</b><br>Uses 'nndsvda' if n_components ≤ min(n_samples, n_features), " +
      "otherwise falls back to random initialization.</body></html>");
  rbInitRandom.setToolTipText(
      "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>random</b><br>Non-negative random matrices, scaled with sqrt(X.mean() / n_components). " +
      "Results vary with random seed.</body></html>");
  rbInitNndsvd.setToolTipText(
      "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>nndsvd</b><br>Nonnegative Double Singular Value Decomposition. " +
      "Deterministic, better for sparse data. May produce zeros in W and H." +
      "</body></html>");
  rbInitNndsvda.setToolTipText(
      "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>nndsvda</b><br>NNDSVD with zeros filled with the average of X. " +
      "Better when sparsity is not desired. Deterministic.</body></html>");
  rbInitNndsvdar.setToolTipText(
      "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>nndsvdar</b><br>NNDSVD with zeros filled with small random values. " +
      "Faster, less accurate alternative to nndsvda.</body></html>");
  // --- LDA learning method radio buttons ---
  JRadioButton rbLdaBatch = new JRadioButton("batch", true);
  JRadioButton rbLdaOnline = new JRadioButton("online");
  ButtonGroup bgLda = new ButtonGroup();
  bgLda.add(rbLdaBatch);
  bgLda.add(rbLdaOnline);
  rbLdaBatch.setToolTipText(
      "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>batch</b><br>Batch variational Bayes. Uses all training data " +
      "in each EM update. More accurate but slower for large datasets.</body></html>");
  rbLdaOnline.setToolTipText(
      "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>online</b><br>Online variational Bayes. Uses mini-batches " +
      "for incremental updates. Much faster for large datasets.</body></html>");
  // --- Extra vectorizer/model params ---
  JLabel lblExtraVectorizer = new JLabel("TfidfVectorizer params:");
  JLabel lblExtraModel = new JLabel("NMF params:");
  JTextField tfExtraVectorizer = new JTextField(
      lastTMParams != null ? lastTMParams.extraParamsVectorizer : "", 30);
  JTextField tfExtraModel = new JTextField(
      lastTMParams != null ? lastTMParams.extraParamsModel : "", 30);
  tfExtraVectorizer.setToolTipText(
      "<html><body style='width:340px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>Extra vectorizer parameters</b><br><br>" +
      "Additional keyword arguments passed to scikit-learn's TfidfVectorizer (NMF) " +
      "or CountVectorizer (LDA).<br>" +
      "Format: <code>param1=value1, param2=value2</code><br><br>" +
      "Examples:<br><code>min_df=5, max_df=0.95, ngram_range=(1,2)</code><br>" +
      "Leave empty for defaults.</body></html>");
  tfExtraModel.setToolTipText(
      "<html><body style='width:340px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>Extra model parameters</b><br><br>" +
      "Additional keyword arguments passed to scikit-learn's NMF or " +
      "LatentDirichletAllocation constructor.<br>" +
      "Format: <code>param1=value1, param2=value2</code><br><br>" +
      "Examples (NMF):<br><code>max_iter=500, alpha_W=0.1</code><br>" +
      "Leave empty for defaults.</body></html>");
  // --- Method switcher listener ---
  Runnable updateForMethod = () -> {
    boolean lda = rbLDA.isSelected();
    lblExtraVectorizer.setText(lda ? "CountVectorizer params:" : "TfidfVectorizer params:");
    lblExtraModel.setText(lda ? "LDA params:" : "NMF params:");
  };
  rbNMF.addActionListener(e -> updateForMethod.run());
  rbLDA.addActionListener(e -> updateForMethod.run());
  // --- N top words for metrics ---
  JTextField tfTopWords = new JTextField(
      lastTMParams != null ? String.valueOf(lastTMParams.nTopWordsForMetrics) : "10", 5);
  tfTopWords.setToolTipText(
      "<html><body style='width:320px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>N top words for metrics</b><br><br>" +
      "Number of highest-weighted terms per topic used when computing topic quality metrics " +
      "(coherence, diversity, exclusivity).<br><br>" +
      "Typical values: 10–30. Larger values give a broader view of each topic but may " +
      "dilute coherence scores.</body></html>");
  // --- Build dialog ---
  // Checkbox: delete temporary input/output files after loading
  JCheckBox chkDeleteTmp = new JCheckBox("Delete temporary files",
      lastTMParams != null ? lastTMParams.deleteTmpFiles : true);
  chkDeleteTmp.setToolTipText(
      "<html><body style='width:300px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>Temporary files</b><br><br>" +
      "If checked, intermediate data files, parameter files, batch scripts " +
      "and Python scripts are deleted after results are loaded into the " +
      "exploration window.</body></html>");

  // A vertical stack of titled groups placed in a scroll pane with no horizontal scrollbar, so a
  // small screen scrolls vertically only.
  JPanel content = new JPanel();
  content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
  content.setBorder(new EmptyBorder(8, 10, 8, 10));
  // Method selection
  JPanel pMethod = new JPanel();
  pMethod.setLayout(new BoxLayout(pMethod, BoxLayout.Y_AXIS));
  pMethod.setBorder(new TitledBorder(new EtchedBorder(), "Method"));
  rbNMF.setAlignmentX(Component.LEFT_ALIGNMENT);
  rbLDA.setAlignmentX(Component.LEFT_ALIGNMENT);
  pMethod.add(rbNMF);
  pMethod.add(rbLDA);
  content.add(pMethod);
  // Number of topics (min – max, step)
  JPanel pTopics = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
  pTopics.setBorder(new TitledBorder(new EtchedBorder(), "Number of topics"));
  pTopics.add(new JLabel("N topics:"));
  pTopics.add(tfTopicsMin);
  pTopics.add(new JLabel("to"));
  pTopics.add(tfTopicsMax);
  pTopics.add(new JLabel("step:"));
  pTopics.add(tfTopicsStep);
  content.add(pTopics);
  // Features
  JPanel pFeatures = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
  pFeatures.setBorder(new TitledBorder(new EtchedBorder(), "Features"));
  pFeatures.add(new JLabel("N features:"));
  pFeatures.add(tfFeatures);
  pFeatures.add(new JLabel("(0 = all)"));
  content.add(pFeatures);
  // Seed range
  JPanel pRandom = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
  pRandom.setBorder(new TitledBorder(new EtchedBorder(), "Random state"));
  pRandom.add(new JLabel("Seed range:"));
  pRandom.add(tfSeedMin);
  pRandom.add(new JLabel("to"));
  pRandom.add(tfSeedMax);
  pRandom.add(Box.createHorizontalStrut(8));
  pRandom.add(chkRandom);
  content.add(pRandom);
  // Mode hint
  JLabel lblHint = new JLabel(
       "<html><i>Set topics range to iterate over K, or fix K (min=max) and vary seeds.</i></html>");
  lblHint.setForeground(new Color(100, 100, 100));
  JPanel pHint = new JPanel(new FlowLayout(FlowLayout.LEFT, 14, 0));
  pHint.add(lblHint);
  content.add(pHint);
  content.add(Box.createVerticalStrut(2));
  // --- Method-specific options (card layout) ---
  CardLayout methodCards = new CardLayout();
  JPanel pMethodSpecific = new JPanel(methodCards);
  // NMF card: initialization options
  JPanel pNmfInit = new JPanel();
  pNmfInit.setLayout(new BoxLayout(pNmfInit, BoxLayout.Y_AXIS));
  pNmfInit.setBorder(new TitledBorder(new EtchedBorder(), "NMF initialization (init=)"));
  JPanel pNmfRow1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
  pNmfRow1.add(rbInitNone);
  pNmfRow1.add(rbInitRandom);
  pNmfRow1.add(rbInitNndsvd);
  JPanel pNmfRow2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
  pNmfRow2.add(rbInitNndsvda);
  pNmfRow2.add(rbInitNndsvdar);
  pNmfInit.add(pNmfRow1);
  pNmfInit.add(pNmfRow2);
  // LDA card: learning method options
  JPanel pLdaMethod = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 2));
  pLdaMethod.setBorder(new TitledBorder(new EtchedBorder(), "LDA learning method"));
  pLdaMethod.add(rbLdaBatch);
  pLdaMethod.add(rbLdaOnline);
  pMethodSpecific.add(pNmfInit, "NMF");
  pMethodSpecific.add(pLdaMethod, "LDA");
  methodCards.show(pMethodSpecific, "NMF");
  // Switch card when method changes
  rbNMF.addActionListener(e -> {methodCards.show(pMethodSpecific, "NMF");});
  rbLDA.addActionListener(e -> methodCards.show(pMethodSpecific, "LDA"));
  content.add(pMethodSpecific);
  // --- Advanced params group ---
  JPanel pAdvanced = new JPanel();
  pAdvanced.setLayout(new BoxLayout(pAdvanced, BoxLayout.Y_AXIS));
  pAdvanced.setBorder(new TitledBorder(new EtchedBorder(), "Advanced"));
  JPanel pExtraV = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 1));
  pExtraV.add(lblExtraVectorizer);
  pExtraV.add(tfExtraVectorizer);
  pAdvanced.add(pExtraV);
  JPanel pExtraM = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 1));
  pExtraM.add(lblExtraModel);
  pExtraM.add(tfExtraModel);
  pAdvanced.add(pExtraM);
  JPanel pTopW = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 1));
  pTopW.add(new JLabel("N top words for metrics:"));
  pTopW.add(tfTopWords);
  pAdvanced.add(pTopW);
  content.add(pAdvanced);
  // --- Options group (stop words, n_jobs) ---
  JPanel pOptions = new JPanel();
  pOptions.setLayout(new BoxLayout(pOptions, BoxLayout.Y_AXIS));
  pOptions.setBorder(new TitledBorder(new EtchedBorder(), "Options"));
  chkStopWords.setAlignmentX(Component.LEFT_ALIGNMENT);
  pOptions.add(chkStopWords);
  // Bigrams: checkbox row and count row
  JPanel pBigramCheck = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
  pBigramCheck.setAlignmentX(Component.LEFT_ALIGNMENT);
  pBigramCheck.add(Box.createHorizontalStrut(20));
  pBigramCheck.add(chkBigrams);
  pOptions.add(pBigramCheck);
  JPanel pBigramCount = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
  pBigramCount.setAlignmentX(Component.LEFT_ALIGNMENT);
  pBigramCount.add(Box.createHorizontalStrut(40));
  pBigramCount.add(new JLabel("Top N bi-grams:"));
  pBigramCount.add(tfNBigrams);
  pOptions.add(pBigramCount);
  chkDeleteTmp.setAlignmentX(Component.LEFT_ALIGNMENT);
  pOptions.add(chkDeleteTmp);
  // Parallel workers (below deleteTmp)
  JPanel pJobs = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
  pJobs.setAlignmentX(Component.LEFT_ALIGNMENT);
  pJobs.add(new JLabel("Parallel workers:"));
  pJobs.add(tfNJobs);
  pJobs.add(new JLabel("(0 = auto)"));
  pOptions.add(Box.createVerticalStrut(2));
  pOptions.add(pJobs);
  content.add(pOptions);
  // Global tooltip for the content panel
  content.setToolTipText(
      "<html><body style='width:400px; padding:4px; background-color:rgb(255,255,204)'>" +
      "<b>Topic Modelling</b><br><br>" +
      "Discovers latent topics in a text corpus using matrix factorization. " +
      "Each document is represented as a mixture of topics, and each topic is " +
      "a distribution over terms.<br><br>" +
      "<b>Iteration modes:</b><br>" +
      "• <b>Vary K:</b> fix seeds, sweep N topics from min to max<br>" +
      "• <b>Vary seeds:</b> fix K (min=max), sweep seeds for stability<br><br>" +
      "<b>Outputs per iteration:</b><br>" +
      "• Topic-term weights (top terms per topic)<br>" +
      "• Document-topic weights (topic mixture per document)<br>" +
      "• Quality metrics: coherence, diversity, exclusivity, redundancy<br>" +
      "• Uncertainty: membership prob = max(w)/sum(w); outlier score = normalized entropy of topic distribution</body></html>");
  Frame owner = CManager.getAnyFrame();
  JDialog dlg = new JDialog(owner, "Topic Modelling Parameters", true);
  dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
  JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 4));
  JButton btnOK = new JButton("OK");
  JButton btnCancel = new JButton("Cancel");
  buttonPanel.add(btnOK);
  buttonPanel.add(btnCancel);
  dlg.getContentPane().setLayout(new BorderLayout());
  dlg.getContentPane().add(new JScrollPane(content, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
  dlg.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
  // Same OK flag pattern as the column dialog: only the OK button sets it before disposing the
  // dialog.
  boolean[] okPressed = {false};
  btnOK.addActionListener(e -> { okPressed[0] = true; dlg.dispose(); });
  btnCancel.addActionListener(e -> dlg.dispose());
  dlg.getRootPane().setDefaultButton(btnOK);
  dlg.getRootPane().registerKeyboardAction(e -> dlg.dispose(),
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
      JComponent.WHEN_IN_FOCUSED_WINDOW);
  dlg.pack();
  dlg.setMinimumSize(new Dimension(520, 480));
  dlg.setLocationRelativeTo(owner);
  dlg.setVisible(true);
  // Cancelling returns the fresh object with default values and cancelled still true.
  if (!okPressed[0])
    return result;
  // Fields are parsed in order, and the first bad number jumps to the catch with earlier values
  // already stored in result but cancelled still true.
  try {
    result.useLDA = rbLDA.isSelected();
    result.nTopicsMin = Integer.parseInt(tfTopicsMin.getText().trim());
    result.nTopicsMax = Integer.parseInt(tfTopicsMax.getText().trim());
    result.nFeatures = Integer.parseInt(tfFeatures.getText().trim());
    result.randomState = Integer.parseInt(tfSeedMin.getText().trim());
    result.randomStateMax = Integer.parseInt(tfSeedMax.getText().trim());
    result.randomMode = chkRandom.isSelected();
    result.nTopWordsForMetrics = Integer.parseInt(tfTopWords.getText().trim());
    result.nTopicsStep = Integer.parseInt(tfTopicsStep.getText().trim());
    result.nJobs = Integer.parseInt(tfNJobs.getText().trim());
    result.removeStopWords = chkStopWords.isSelected();
    // When the bi-gram box is unchecked, the count field is not parsed at all and the count
    // becomes 0.
    result.nBigrams = chkBigrams.isSelected() ? Integer.parseInt(tfNBigrams.getText().trim()) : 0;
    result.deleteTmpFiles = chkDeleteTmp.isSelected();
    // Save as last-used parameters for next run
    lastTMParams = result;
    // Method-specific parameters
    if (rbInitRandom.isSelected()) {
      result.nmfInit = "random";
    } else if (rbInitNndsvd.isSelected()) {
      result.nmfInit = "nndsvd";
    } else if (rbInitNndsvda.isSelected()) {
      result.nmfInit = "nndsvda";
    } else if (rbInitNndsvdar.isSelected()) {
      result.nmfInit = "nndsvdar";
    } else {
      result.nmfInit = "None";
    }
    result.ldaLearningMethod = rbLdaOnline.isSelected() ? "online" : "batch";
    result.extraParamsVectorizer = tfExtraVectorizer.getText().trim();
    result.extraParamsModel = tfExtraModel.getText().trim();
    // Validate
    if (result.randomStateMax < result.randomState) {
      result.randomStateMax = result.randomState;
    }
    // Each failed check shows an error and returns with cancelled still true, so run() stops and
    // the user has to start again; the rejected values still prefill the next dialog.
    if (result.nTopicsMin < 2) {
      JOptionPane.showMessageDialog(owner,
          "Minimum number of topics must be at least 2.", "Parameter Error",
          JOptionPane.ERROR_MESSAGE);
      return result;
    }
    if (result.nTopicsMax < result.nTopicsMin) {
      JOptionPane.showMessageDialog(owner,
          "Topics max must be ≥ topics min.", "Parameter Error",
          JOptionPane.ERROR_MESSAGE);
      return result;
    }
    if (result.nTopicsStep < 1) {
      JOptionPane.showMessageDialog(owner,
          "Topics step must be ≥ 1.", "Parameter Error",
          JOptionPane.ERROR_MESSAGE);
      return result;
    }
    if (result.nJobs < 0) {
      JOptionPane.showMessageDialog(owner,
          "Parallel workers must be ≥ 0.", "Parameter Error",
          JOptionPane.ERROR_MESSAGE);
      return result;
    }
    // Cleared only here, after every check has passed.
    result.cancelled = false;
  } catch (NumberFormatException ex) {
    JOptionPane.showMessageDialog(owner,
        "Invalid number format in one of the parameter fields:\n" + ex.getMessage(),
        "Parameter Error", JOptionPane.ERROR_MESSAGE);
  }
  return result;
}

protected boolean writeData(String pathName, AttributeDataPortion table,
                            boolean active[], int colN[], boolean toLowerCase) {
    // make the file empty
    File file=new File(pathName);
    try {
        // createNewFile leaves an existing file alone, and FileWriter then truncates it, so an
        // earlier file with the same name is overwritten.
        file.createNewFile();
        FileWriter writer = new FileWriter(file);
        for (int i=0; i<table.getDataItemCount(); i++) {
          // A null active array means every record is written.
          if (active==null || active[i]) {
            //concatenate contents of specified columns
            String str = (table.getAttrValueAsString(colN[0],i)==null)?"":table.getAttrValueAsString(colN[0],i);
            for (int n=1; n<colN.length; n++)
              str += " " + ((table.getAttrValueAsString(colN[n],i)==null)?"":table.getAttrValueAsString(colN[n],i));
            // Line breaks inside values become spaces so that each record stays on exactly one
            // line and the line-to-document alignment holds.
            str = str.replace("\r\n"," ").replace('\r',' ').replace('\n',' ');
            // A line that is empty after dropping spaces and commas, such as " , ", is replaced by
            // "EmptyText" so no document is blank; the check runs before lowercasing, so it
            // becomes "emptytext" when lowercasing is on.
            if (str.replace(" ","").replace(",","").length()==0) str="EmptyText";
            if (toLowerCase)
              str=str.toLowerCase();
            // Lines end with CRLF regardless of platform.
            writer.write(str+"\r\n");
          }
        }
        writer.close();
        return true;
    }catch (Exception ex) {
        System.out.println(ex);
        return false;
    }
}

@Override
public void actionPerformed(ActionEvent e) {
  // The event ID carries the iteration number chosen in the result frame, and the number of topics
  // of that iteration comes from the frame.
  super.actionPerformed(e);
  int iteration = e.getID();
  int nTopics=vis.getGroupCount(iteration);

  if ("Save".equals(e.getActionCommand())) {
    // dtTopics gets one record per topic of the chosen iteration: column 0 "topicN", column 1
    // "topicN-raw", then one real column per term.
    DataTable dtTopics=new DataTable();
    dtTopics.setName("TM topics " +numSt+"_"+iteration);
    dtTopics.addAttribute(new Attribute("topicN",AttributeTypes.integer));
    dtTopics.addAttribute(new Attribute("topicN-raw",AttributeTypes.integer));

    // 1. Columnwise (features part)
    try (BufferedReader br = new BufferedReader(new FileReader(filePath + "TM_" + numSt+"-termsInTopics.csv"))) {
      System.out.println("* loading "+filePath + "TM_" + numSt+"-termsInTopics.csv");
      String line;
      int nColumns=0;
      if ((line = br.readLine()) != null){// header
        String []s=line.split(",");
        nColumns=s.length-2;
        Parameter par=new Parameter();
        par.setName("term");
        for (int i = 0; i < nColumns; i++)
          par.addValue(s[i+2]);
        dtTopics.addParameter(par);
        Attribute parent=new Attribute("term_weights",AttributeTypes.real);
        parent.setName("Term weights");
        for (int i = 0; i < nColumns; i++) {
          Attribute child=new Attribute(s[i+2],AttributeTypes.real);
          child.addParamValPair(par.getName(), par.getValue(i));
          parent.addChild(child);
          dtTopics.addAttribute(child);
        }
      }
      // In each data row field 0 is the iteration and field 1 the topic number; only rows of the
      // chosen iteration are kept, and the topic number fills both integer columns.
      while ((line = br.readLine()) != null) {
        String []s=line.split(",");
        int iterationIdx=Integer.parseInt(s[0]);
        if (iteration == iterationIdx) {
          DataRecord dr=new DataRecord(s[1],s[1]);
          dr.setNumericAttrValue(Integer.parseInt(s[1]),1);
          dr.setNumericAttrValue(Integer.parseInt(s[1]),0);
          for (int i = 0; i < nColumns; i++)
            dr.setNumericAttrValue(Float.parseFloat(s[i+2]),i+2);
          dtTopics.addDataRecord(dr);
        }
      }
    }catch (FileNotFoundException ex) {
      ex.printStackTrace();
    }catch (IOException ex){
      ex.printStackTrace();
    }
    System.out.println("* loading "+filePath + "TM_" + numSt+"-termsInTopics.csv - ready");

    //2. Rowwise (terms part)
    DataTable dtTerms=new DataTable();
    dtTerms.setName("TM terms " +numSt+"_"+iteration);
    Attribute at=new Attribute("TM-"+currInstanceN+"-MainTopicN",AttributeTypes.integer);
    int nColumns=dtTerms.getAttrCount();
    dtTerms.addAttribute(at);
    dtTerms.addAttribute(new Attribute("TM-"+currInstanceN+"-MainTopicW",AttributeTypes.real));
    // Topic labels are "0" to nTopics-1 and take the frame's colours for this iteration, so topics
    // keep the same colours as in the result window.
    Color[] topicColors=vis.getColors(iteration);
    String[] topicLabels=new String[nTopics];
    for (int i=0;i<nTopics;i++) topicLabels[i]=""+i;
    at.setValueListAndColors(topicLabels,topicColors);
    Parameter par = new Parameter();
    // The same Parameter object is added to dtTerms here and to the source table further down, so
    // its name is made unique against the source table.
    String parName=table.makeUniqueParName("topic from "+nTopics);
    par.setName(parName);
    for (int i=0;i<topicLabels.length;i++)
      par.addValue(topicLabels[i]);
    par.setValueColors(topicColors);
    dtTerms.addParameter(par);
    Attribute parentTopicWeights = new Attribute("topic_weights",AttributeTypes.real);
    parentTopicWeights.setName("Topic weights");
    AttrColorHandler attrColorer = (core.getSupervisor()==null)?null:
      core.getSupervisor().getAttrColorHandler();
    for (int i = 0; i < topicLabels.length; i++) {
      Attribute child=new Attribute(parentTopicWeights.getIdentifier()+"-T"+par.getValue(i),AttributeTypes.real);
      child.addParamValPair(par.getName(), par.getValue(i));
      child.setAttrColor(par.getValueColor(i));
      if (attrColorer!=null) {
        attrColorer.setColorForAttribute(child.getAttrColor(),child);
      }
      parentTopicWeights.addChild(child);
      dtTerms.addAttribute(child);
    }
    // The index starts at 2 to skip the two topic-number columns, so it walks the term columns of
    // dtTopics; for each term the inner loop reads its value in each of the nTopics topic records,
    // which assumes those records are in topic order.
    for (int rec = 2; rec < dtTopics.getAttrCount(); rec++) {
      String s=dtTopics.getAttributeId(rec);
      DataRecord dr=new DataRecord(s,s);
      double max=Double.NaN;
      int idxMax=0;
      for (int i = 0; i < nTopics; i++) {
        double v=dtTopics.getNumericAttrValue(rec, i);
        // The first value seeds the maximum and later values replace it only when strictly larger,
        // so ties keep the lower topic: weights 0.1, 0.4, 0.4 give topic 1 with weight 0.4.
        if (Double.isNaN(max) || (v>max)) {
          max=v;
          idxMax=i;
        }
        dr.setNumericAttrValue(v,2+i);
      }
      // Column 0 receives the dominant topic index and its label, column 1 its weight; the
      // per-topic weights were already placed at columns 2 and up.
      dr.setNumericAttrValue(idxMax,""+idxMax,0);
      dr.setNumericAttrValue(max,1);
      dtTerms.addDataRecord(dr);
    }
    core.getDataLoader().addTable(dtTerms);
    core.getDataLoader().addTable(dtTopics);

    //3. process the table in memory and add a column and a parameter
    nColumns=table.getAttrCount();
    String aName = table.makeUniqueAttrName("TM-" + nTopics + "topics-MainTopicN");
    at=new Attribute(aName,AttributeTypes.integer);
    at.setValueListAndColors(topicLabels,topicColors);
    table.addAttribute(at);
    aName = table.makeUniqueAttrName("TM-" + nTopics + "topics-MainTopicW");
    table.addAttribute(aName,table.makeUniqueAttrIdForName(aName),AttributeTypes.real);
    table.addParameter(par);
    aName = table.makeUniqueAttrName("TM-" + nTopics + "topics-Weights");
    // The parent attribute gets a unique identifier for naming its children but is itself never
    // added to the table; only the children become columns.
    parentTopicWeights = new Attribute(table.makeUniqueAttrIdForName(aName),AttributeTypes.real);//AttributeTypes.real -> parent for children
    parentTopicWeights.setName(aName);

    // Membership + outlier columns (fuzzy assignments only)
    boolean hasMembership = vis.dtAssignment.hasMembership();
    if (hasMembership) {
      aName = table.makeUniqueAttrName("TM-" + iteration + "-membership");
      table.addAttribute(new Attribute(aName, AttributeTypes.real));
      aName = table.makeUniqueAttrName("TM-" + iteration + "-outlier");
      table.addAttribute(new Attribute(aName, AttributeTypes.real));
    }

    for (int i = 0; i < topicLabels.length; i++) {
      Attribute child=new Attribute(parentTopicWeights.getIdentifier()+"-T"+par.getValue(i),AttributeTypes.real);
      child.addParamValPair(par.getName(), par.getValue(i));
      child.setAttrColor(par.getValueColor(i));
      if (attrColorer!=null) {
        attrColorer.setColorForAttribute(child.getAttrColor(),child);
      }
      parentTopicWeights.addChild(child);
      table.addAttribute(child);
    }
    // The weights are keyed by document index, which counts active records in table order exactly
    // as writeData did: with activity flags true, false, true, records 0 and 2 become documents 0
    // and 1.
    HashMap<Integer,double[]> docTopicWeights=vis.dtAssignment.getDocTopicsWeights(iteration);
    HashMap<Integer,Float> membershipMap = hasMembership ? vis.dtAssignment.getMembership(iteration) : null;
    HashMap<Integer,Float> outlierMap = hasMembership ? vis.dtAssignment.getOutlierScores(iteration) : null;
    int n=-1;
    for (int rec=0;rec<table.getDataItemCount();rec++) {
      if (recIsActive==null || recIsActive[rec]) {
        n++;
        double[] w=docTopicWeights.get(n);
        int topicN=0;
        // maxW starts at 0 and only larger weights replace it, so a document whose weights are all
        // zero gets topic 0 with weight 0.
        double maxW=0;
        DataRecord dr=table.getDataRecord(rec);
//using n as an index of doc
        for (int i=0;i<nTopics;i++)
          if (w[i]>maxW) {
            maxW=w[i];
            topicN=i;
          }
        dr.setNumericAttrValue(topicN,topicLabels[topicN],nColumns);
        dr.setNumericAttrValue(maxW,StringUtil.doubleToStr(maxW, 7),nColumns+1);
        // Membership + outlier to the data table
        if (hasMembership) {
          // A document without a stored value gets membership 0 and outlier score 1, both written
          // with three decimals.
          Float mp = (membershipMap != null) ? membershipMap.get(n) : null;
          dr.setNumericAttrValue(mp != null ? mp : 0.0f,
              String.format("%.3f", mp != null ? mp : 0.0f), nColumns + 2);
          Float os = (outlierMap != null) ? outlierMap.get(n) : null;
          dr.setNumericAttrValue(os != null ? os : 1.0f,
              String.format("%.3f", os != null ? os : 1.0f), nColumns + 3);
        }
        // The weight of topic i goes to nColumns+2+i, or nColumns+4+i with membership: with
        // nColumns=10 and membership, topic 0 lands in column 14.
        for (int i=0;i<nTopics;i++)
          dr.setNumericAttrValue(w[i],String.format("%.3f", w[i]),nColumns+2+(hasMembership ? 2 : 0)+i);
      }
    }
    System.out.println(". iteration="+nTopics+", weights assigned to "+(n+1)+" docs");
  }
}

/**
 * Build comma-separated iteration labels for the Python script.
 */
private String buildIterationLabels() {
  // Returns an empty string when there is no result frame.
  if (vis == null)
    return "";
  // Use the topic counts from the topic modelling parameters
  StringBuilder sb = new StringBuilder();
  try {
    // Lists every K from the last dialog: min=5, max=25, step=5 gives "5,10,15,20,25", and a fixed
    // K of 10 gives just "10".
    for (int k = result.nTopicsMin; k <= result.nTopicsMax;
         k += Math.max(1, result.nTopicsStep)) {
      if (sb.length() > 0)
        sb.append(",");
      sb.append(k);
    }
    return sb.toString();
  } catch (Exception e) {
    // Fallback: try querying vis dtAssignment
    for (int i = 0; i < 500; i++) {
      try {
        HashMap<Integer, Integer> asg =
            vis.dtAssignment.getDominantAssignments(i);
        if (asg == null || asg.isEmpty())
          break;
        String dl = vis.getDisplayLabel(i);
        if (dl != null && !dl.isEmpty()) {
          if (sb.length() > 0)
            sb.append(",");
          sb.append(dl);
        }
      } catch (Exception ex) {
        break;
      }
    }
    return sb.toString();
  }
}

@Override
protected void dispatchWordClouds(String title, String[] classLabels, Color[] classColors) {
  // Word clouds are produced only when text columns are known, stop-word removal was part of the
  // run, and at least one weighting mode is enabled in the frame.
  if (textColumnIndices == null || textColumnIndices.length == 0)
    return;
  if (!vis.hasStopWordsRemoval)
    return;
  if (!vis.wcByFrequency && !vis.wcByTopicWeights)
    return;
  // Compute similarity-based ordering of the classes
  String similarityOrder = vis.computeSimilarityOrder(classLabels);
  if (vis.wcByFrequency)
    generateWordClouds(title, classLabels, classColors, "frequency", null, similarityOrder);
  // Topic-weight clouds also need the termsInTopics file, which is known only after a successful
  // modelling run.
  if (vis.wcByTopicWeights) {
    if (fnTermsInTopics != null)
      generateWordClouds(title, classLabels, classColors, "topic_weights", fnTermsInTopics, similarityOrder);
    else
      System.out.println("* termsInTopics file not found; topic-weight word clouds skipped");
  }
}

protected void generateWordClouds(String title, String[] classLabels, Color[] classColors,
                                   String weightingMode, String termsInTopicsFile,
                                   String similarityOrder) {
  if (textColumnIndices == null || textColumnIndices.length == 0)
    return;
  if (vis == null || table == null)
    return;
  // Build mode-specific title and temp file names
  String modeSuffix = "frequency".equals(weightingMode) ? "freq" : "tw";
  String modeLabel = "frequency".equals(weightingMode) ? "frequency" : "topic weights";
  String fullTitle = title + " [" + modeLabel + "]";
  String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")) + "_" + modeSuffix;
  String basePath = (vis.ioFilePath != null) ? vis.ioFilePath : "";
  String dataFile = basePath + "wc_data_" + timestamp + ".csv";
  String colorsFile = basePath + "wc_colors_" + timestamp + ".csv";
  String outputFile = basePath + "wc_output_" + timestamp + ".png";
  String paramsFile = basePath + "wc_params_" + timestamp + ".txt";
  // Build cleaned text array from processed docs file (preserves original document order)
  String[] processedLines = null;
  // If the processed documents cannot be read, the method still continues and falls back to the
  // raw column text for every row.
  if (vis.processedDocsFile != null) {
    try {
      java.util.List<String> lines = Files.readAllLines(
          Paths.get(vis.processedDocsFile), StandardCharsets.UTF_8);
      processedLines = lines.toArray(new String[0]);
    } catch (IOException ex) {
      System.out.println("* Word clouds: could not read processed docs. " + ex);
    }
  }
  // Write data CSV: class_label, text
  try (PrintWriter pw = new PrintWriter(new FileWriter(dataFile))) {
    pw.println("class_label,text");
    // The document index is advanced before the class check, so rows skipped for having no class
    // label keep the following rows aligned with the lines of the processed documents file.
    int docIdx = -1;
    for (int rec = 0; rec < table.getDataItemCount(); rec++) {
      if (recIsActive != null && !recIsActive[rec]) continue;
      docIdx++;
      // The class of each row comes from the inherited tmpColumnN column; rows with an empty or
      // null label are left out of the CSV.
      String cls = table.getAttrValueAsString(tmpColumnN, rec);
      if (cls == null || cls.isEmpty()) continue;
      String text;
      if (processedLines != null && docIdx < processedLines.length) {
        text = processedLines[docIdx];
      } else {
        // Fallback text joins the non-null values of the chosen text columns with single spaces,
        // without the lowercasing or stop-word removal the script applied.
        StringBuilder sb = new StringBuilder();
        for (int ci : textColumnIndices) {
          String v = table.getAttrValueAsString(ci, rec);
          if (v != null) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(v);
          }
        }
        text = sb.toString();
      }
      // Quotes are doubled in the usual CSV way, so the text say "hi" is written as "say ""hi""".
      text = text.replace("\"", "\"\"");
      pw.println("\"" + cls.replace("\"", "\"\"") + "\",\"" + text + "\"");
    }
  } catch (IOException ex) {
    System.out.println("* Word cloud data error: " + ex);
    return;
  }
  // Write colors CSV: class_label, hex_color
  try (PrintWriter pw = new PrintWriter(new FileWriter(colorsFile))) {
    pw.println("class_label,hex_color");
    if (classLabels != null && classColors != null) {
      for (int i = 0; i < classLabels.length; i++) {
        Color c = (i < classColors.length) ? classColors[i] : Color.GRAY;
        // Only the low 24 bits of the colour are written: Color(255,128,0) becomes #ff8000, and
        // labels with no colour of their own fall back to gray.
        pw.println("\"" + classLabels[i] + "\",#" +
                   String.format("%06x", c.getRGB() & 0xFFFFFF));
      }
    }
  } catch (IOException ex) {
    System.out.println("* Word cloud colors error: " + ex);
    return;
  }
  // Write params file
  java.util.ArrayList<String> paramsList = new java.util.ArrayList<>();
  paramsList.add("DATA_FILE=" + dataFile);
  paramsList.add("COLORS_FILE=" + colorsFile);
  paramsList.add("OUTPUT_FILE=" + outputFile);
  paramsList.add("TITLE=" + fullTitle);
  paramsList.add("WEIGHTING_MODE=" + weightingMode);
  if (termsInTopicsFile != null && !termsInTopicsFile.isEmpty())
    paramsList.add("TERMS_IN_TOPICS_FILE=" + termsInTopicsFile);
  // ITERATION_LABELS lists the K values from the last parameter dialog, or the frame's display
  // labels when those cannot be read.
  paramsList.add("ITERATION_LABELS=" + buildIterationLabels());
  paramsList.add("WC_ORDER_MODE=" + vis.wcOrderMode);
  if (similarityOrder != null && !similarityOrder.isEmpty())
    paramsList.add("WC_SIMILARITY_ORDER=" + similarityOrder);
  // The parameter file is written through the same helper as the batch files, one list element per
  // line.
  ScriptWriter.writeScriptToFile(paramsList.toArray(new String[0]), paramsFile);
  // Extract Python script
  final String SCRIPT_NAME = "TM_wordclouds.py";
  try {
    extractResourceToFile("/python/" + SCRIPT_NAME, Paths.get(basePath));
    // The script copy goes into createdFiles, while the per-run files are scheduled for deletion
    // in done().
    createdFiles.add(basePath + SCRIPT_NAME);
  } catch (IOException ex) {
    System.out.println("* " + ex);
    return;
  }
  // Write batch file for this specific run
  String batchFile = basePath + "wc_" + timestamp + ".bat";
  ScriptWriter.writeScriptToFile(new String[]{
    "set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
    WherePython.wherePython() + " \"" + basePath + SCRIPT_NAME + "\" \"" + paramsFile + "\""
  }, batchFile);
  // Execute in background and display result
  SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
    @Override
    protected Void doInBackground() throws Exception {
      // The same shell invocation as in run(), with console output inherited; the exit code is not
      // checked, and done() instead looks for the image file.
      ProcessBuilder pb = new ProcessBuilder(ScriptWriter.SHELL, "-u", ScriptWriter.SHELL_ARG, batchFile);
      pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
      pb.redirectError(ProcessBuilder.Redirect.INHERIT);
      pb.start().waitFor();
      return null;
    }
    @Override
    protected void done() {
      try {
        File imgFile = new File(outputFile);
        if (imgFile.exists()) {
          BufferedImage img = ImageIO.read(imgFile);
          JFrame frame = new JFrame("Word Clouds: " + fullTitle);
          frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
          JScrollPane sp = new JScrollPane(new JLabel(new ImageIcon(img)),
              JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
              JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
          frame.add(sp);
          // Fit to screen, with some padding
          Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
          // Window size follows the image with padding, capped by the screen and by 1870 pixels in
          // width: a 2400x900 image on a 1920x1080 screen gives width min(1870, 2450, 1870) = 1870
          // and height min(980, 980) = 980.
          int frameW = Math.min(1870, Math.min(img.getWidth() + 50, scr.width - 50));
          int frameH = Math.min(img.getHeight() + 80, scr.height - 100);
          frame.setSize(frameW, frameH);
          frame.setLocationRelativeTo(null);
          frame.setVisible(true);
        } else {
          System.out.println("* Word cloud image not found: " + outputFile);
        }
      } catch (Exception ex) {
        System.out.println("* Word cloud display error: " + ex);
      }
      // Delete temp files on exit
      for (String f : new String[]{dataFile, colorsFile, paramsFile, batchFile, outputFile})
        new File(f).deleteOnExit();
    }
  };
  worker.execute();
}
}
