package spade.analysis.tools.table_processing.iterative;
import java.awt.Color;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import spade.analysis.plot.projection.io.ScriptWriter;
import spade.analysis.tools.table_processing.RunApriori;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.WherePython;

/**
 * Runs topic modelling in iterations. Starts the HDBSCAN and embedding
 * computations as background jobs, collects the parameters for embeddings,
 * extracts bundled script resources, and produces colours for clusters.
 */
public class RunTopicModellingIterativelyExt_VisFrame {

  /**
   * Number of items in one group
   */
  protected int nItemsInGroup = -1;
  /**
   * Flag for density-based clustering (HDBSCAN)
   */
  protected boolean isDensityBased = false;
  /**
   * When null, getColors generates colours for every group.
   */
  protected hdbscanResult hResult = null;

  /**
   * Base name for the params and batch files and for INPUT_FILE.
   */
  protected String fname_prefix;
  protected String ioFilePath;

  /**
   * Every file a run extracts, writes or loads. Entries are added from background threads and from
   * done().
   */
  protected ArrayList<String> createdFiles;

  private JFrame jf = null;

  // *************************** Start HDBScan **********************************    
  protected int runHDBScanN = 0;

  /**
   * Returns immediately. The script is extracted, parameter and batch files are written, the
   * script runs in the background, and results are loaded afterwards in done().
   */
  protected void runHDBScan(String[] params,
      String eFileName, String hcFileName) {

    SwingWorker worker = new SwingWorker() {
      @Override
      public Boolean doInBackground() {
        String SCRIPT_NAME = "TMQuality_hdbscan.py";
        String SCRIPT_RES = "/python/" + SCRIPT_NAME;

        try {
          // The script goes into ioFilePath, and later lines build its path as ioFilePath +
          // SCRIPT_NAME. The two agree only if ioFilePath ends with a separator.
          extractResourceToFile(SCRIPT_RES, Paths.get(ioFilePath));
        } catch (IOException ex) {
          System.out.println("* " + ex);
          return false;
        }
        createdFiles.add(ioFilePath + SCRIPT_NAME);

        // Write HDBScan parameters to a file
        ++runHDBScanN;
        String paramsFileName = fname_prefix + "_params_h" + runHDBScanN + ".txt";
        boolean success = ScriptWriter.writeScriptToFile(params, paramsFileName);
        if (!success) {
          System.out.println("Error writing HDBScan params to " + paramsFileName);
          return false;
        }
        createdFiles.add(paramsFileName);

        // The batch file sets the environment variable before starting Python. Script and params
        // paths are quoted so that paths containing spaces still work.
        String commands[] = new String[] {
            "set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
            WherePython.wherePython() + " " + "\"" + ioFilePath + SCRIPT_NAME + "\" \"" + paramsFileName + "\""
        };

        String batchFileName = fname_prefix + "_h" + runHDBScanN + ".bat";
        success = ScriptWriter.writeScriptToFile(commands, batchFileName);
        if (!success) {
          System.out.println("Error writing batch file to " + batchFileName);
          return false;
        }
        createdFiles.add(batchFileName);

        // The run goes through cmd.exe and a .bat file, so it needs Windows.
        String command = "cmd.exe";
        String argument = "/C";

        // Now run HDBScan using Python script
        try {
          SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
              ProcessBuilder pb = new ProcessBuilder(command, "-u", argument, batchFileName);

              // Inherited streams send the script's output to this JVM's console, and nothing has
              // to drain pipes for the process to finish.
              pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
              pb.redirectError(ProcessBuilder.Redirect.INHERIT);

              Process pro = pb.start();
              int exit_value = pro.waitFor();
              System.out.println("HDBScan finished, code=" + exit_value);
              // true means the process returned a positive exit code.
              return exit_value > 0;
            }
          };
          // get() blocks this outer background thread until the script exits, so done() runs only
          // after the process has finished writing its result files.
          worker.execute();
          boolean bFailed = (Boolean) worker.get();
        } catch (Exception e) {
          System.out.println("HDBScan error");
          e.printStackTrace();
        }

        return true;
      }

      // done() runs on the event thread after doInBackground returns, whatever it returned,
      // including the early false returns.
      @Override
      protected void done() {
        // New HDBScan results. Load to memory.
        loadHDBScanResults(eFileName, hcFileName);
        createdFiles.add(eFileName);
        createdFiles.add(hcFileName);
      }
    };

    // Start this computation in background
    worker.execute();
  }

  // *************************** Start embedding computation **********************************
  protected int runEmbeddingN = 0;

  /**
   * Same sequence as runHDBScan, for the embeddings script, with its own run counter.
   */
  protected void runEmbedding(String[] params, String eFileName) {

    SwingWorker worker = new SwingWorker() {
      @Override
      public Boolean doInBackground() {
        String SCRIPT_NAME = "TMQuality_embeddings.py";
        String SCRIPT_RES = "/python/" + SCRIPT_NAME;

        try {
          extractResourceToFile(SCRIPT_RES, Paths.get(ioFilePath));
        } catch (IOException ex) {
          System.out.println("* " + ex);
          return false;
        }
        createdFiles.add(ioFilePath + SCRIPT_NAME);

        // Write embedding parameters to a file
        ++runEmbeddingN;
        String paramsFileName = fname_prefix + "_params_e" + runEmbeddingN + ".txt";
        boolean success = ScriptWriter.writeScriptToFile(params, paramsFileName);
        if (!success) {
          System.out.println("Error writing embedding params to " + paramsFileName);
          return false;
        }
        createdFiles.add(paramsFileName);

        String commands[] = new String[] {
            "set CONDA_DLL_SEARCH_MODIFICATION_ENABLE=1",
            WherePython.wherePython() + " " + "\""
                + ioFilePath + SCRIPT_NAME + "\" \"" + paramsFileName + "\""
        };

        String batchFileName = fname_prefix + "_e" + runEmbeddingN + ".bat";
        success = ScriptWriter.writeScriptToFile(commands, batchFileName);
        if (!success) {
          System.out.println("Error writing batch file to " + batchFileName);
          return false;
        }
        createdFiles.add(batchFileName);

        String command = "cmd.exe";
        String argument = "/C";

        try {
          SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
              ProcessBuilder pb = new ProcessBuilder(command, "-u", argument, batchFileName);

              pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
              pb.redirectError(ProcessBuilder.Redirect.INHERIT);

              Process pro = pb.start();
              int exit_value = pro.waitFor();
              System.out.println("Embedding finished, code=" + exit_value);
              return exit_value > 0;
            }
          };
          worker.execute();
          boolean bFailed = (Boolean) worker.get();
        } catch (Exception e) {
          System.out.println("Embedding error");
          e.printStackTrace();
        }

        return true;
      }

      @Override
      protected void done() {
        // New embeddings. Load to memory.
        loadEmbeddingResults(eFileName);
        createdFiles.add(eFileName);
      }
    };

    // Start this computation in background
    worker.execute();
  }

  // Keep and reuse options for embeddings
  protected String[] defaultParams = new String[] {
      nItemsInGroup != -1 && nItemsInGroup <= 20 ? Integer.valueOf(nItemsInGroup - 1).toString() : "10,15,20",
      nItemsInGroup != -1 && nItemsInGroup <= 15 ? Integer.valueOf(nItemsInGroup - 1).toString() : "10,15",
      "0.1",
      nItemsInGroup != -1 && nItemsInGroup <= 15 ? Integer.valueOf(nItemsInGroup - 1).toString() : "10,15",
      "0.5", "2.0",
      "10",
      "0.5", "2.0",
      nItemsInGroup != -1 && nItemsInGroup <= 15 ? Integer.valueOf(nItemsInGroup - 1).toString() : "10,15",
  };

  /**
   * Shows a dialog of embedding methods and their parameters. Returns INPUT_FILE plus name=value
   * lines for the checked methods, or null.
   */
  protected String[] askEmbeddingParams() {
    String[] sEmbeddingMethods = new String[] {
        "t-SNE", "UMAP", "PacMap", "LocalMap"
    };

    // Help texts are indexed like sEmbeddingMethods and are shown as tooltips on every cell of
    // that method's rows.
    final String[] sHelp = new String[] {
        "<html><body style=background-color:rgb(255,255,204)>" +
            "<table>" +
            "  <tr><td>n_components</td><td>Dimension of the embedded space (usually 2 or 3).</td></tr>" +
            "  <tr><td>perplexity</td><td>Related to the number of nearest neighbors (typical values: 5–50).</td></tr>" +
            "  <tr><td>learning_rate</td><td>Step size for optimization (can affect the embedding quality).</td></tr>" +
            "  <tr><td>n_iter or max_iter</td><td>Number of optimization iterations (default: 1000).</td></tr>" +
            "  <tr><td>random_state</td><td>Seed for reproducibility.</td></tr>" +
            "  <tr><td>metric</td><td>Distance metric for input data (default: \"euclidean\").</td></tr>" +
            "  <tr><td>init</td><td>Initialization: \"random\", \"pca\", or ndarray.</td></tr>" +
            "  <tr><td>early_exaggeration</td><td>Controls tightness of clusters in early stages (default: 12.0).</td></tr>" +
            "  <tr><td>method</td><td>\"barnes_hut\" (default for n_components=2/3) or \"exact\".</td></tr>" +
            "  <tr><td>angle</td><td>Only for \"barnes_hut\"; tradeoff between speed and accuracy (default: 0.5).</td></tr>" +
            "  <tr><td>verbose</td><td>Verbosity level.</td></tr></table></html>",

        "<html><body style=background-color:rgb(255,255,204)>" +
            "<table><tr><td><b>n_neighbors</b></td><td>Number of neighbors for local structure.</td></tr>" +
            "<tr><td><b>n_components</b></td><td>Dimension of embedding (e.g., 2 or 3).</td></tr>" +
            "<tr><td><b>metric</b></td><td>Distance metric (e.g., 'euclidean', 'cosine').</td></tr>" +
            "<tr><td><b>min_dist</b></td><td>Minimum distance between points in embedding.</td></tr>" +
            "<tr><td><b>spread</b></td><td>Controls how clustered/spread the embedding is.</td></tr>" +
            "<tr><td><b>random_state</b></td><td>Seed for reproducibility.</td></tr>" +
            "<tr><td><b>learning_rate</b></td><td>Learning rate for optimization.</td></tr>" +
            "<tr><td><b>init</b></td><td>Initialization method ('spectral', 'random').</td></tr>" +
            "<tr><td><b>n_epochs</b></td><td>Number of optimization epochs.</td></tr>" +
            "<tr><td><b>set_op_mix_ratio</b></td><td>Balance between local and global structure.</td></tr>" +
            "</table></html>",

        "<html><body style=background-color:rgb(255,255,204)>" +
            "<table><tr><td><b>n_components</b></td><td>Dimension of the embedding (e.g., 2 or 3).</td></tr>" +
            "<tr><td><b>n_neighbors</b></td><td>Number of nearest neighbors for local structure.</td></tr>" +
            "<tr><td><b>MN_ratio</b></td><td>Ratio of mid-near pairs to nearest neighbor pairs "
            +
            "<br>(default: 0.5; typical: 0.5–2.0; higher preserves local structure).</td></tr>" +
            "<tr><td><b>FP_ratio</b></td><td>Ratio of further pairs to nearest neighbor pairs "
            +
            "<br>(default: 2.0; typical: 1.0–4.0; higher enhances global separation).</td></tr>" +
            "<tr><td><b>distance</b></td><td>Distance metric (e.g., 'euclidean', 'manhattan').</td></tr>" +
            "<tr><td><b>num_iters</b></td><td>Number of optimization iterations.</td></tr>" +
            "<tr><td><b>init</b></td><td>Initialization ('pca', 'random', or ndarray).</td></tr>" +
            "<tr><td><b>random_state</b></td><td>Seed for reproducibility.</td></tr>" +
            "<tr><td><b>verbose</b></td><td>Controls output verbosity.</td></tr></table></html>",

        "<html><body style=background-color:rgb(255,255,204)>" +
            "<table><tr><td><b>n_components</b></td><td>Dimension of the embedding (e.g., 2 or 3).</td></tr>" +
            "<tr><td><b>n_neighbors</b></td><td>Number of nearest neighbors used for local structure preservation.</td></tr>" +
            "<tr><td><b>MN_ratio</b></td><td>Ratio of mid-near pairs to nearest neighbor pairs "
            +
            "<br>(default: 0.5; typical: 0.5–2.0).<br>Higher values emphasize <b>local connectivity</b> and smooth transitions.</td></tr>" +
            "<tr><td><b>FP_ratio</b></td><td>Ratio of further pairs to nearest neighbor pairs "
            +
            "<br>(default: 2.0; typical: 1.0–4.0).<br>Higher values enhance <b>global structure</b> and separation between clusters.</td></tr>"
            +
            "<tr><td><b>low_dist_thres</b></td><td>Distance threshold below which pairs are considered <b>locally significant</b>.<br>"
            +
            "Controls how strongly very close points attract each other.<br>(Smaller values = tighter clusters; larger values = smoother layout).</td></tr>"
            +
            "<tr><td><b>distance</b></td><td>Distance metric (e.g., 'euclidean', 'manhattan').</td></tr>" +
            "<tr><td><b>num_iters</b></td><td>Number of optimization iterations.</td></tr>" +
            "<tr><td><b>init</b></td><td>Initialization method ('pca', 'random', or ndarray).</td></tr>" +
            "<tr><td><b>random_state</b></td><td>Seed for reproducibility.</td></tr>" +
            "<tr><td><b>verbose</b></td><td>Controls output verbosity.</td></tr></table></body></html>",
    };

    // Row i lists the parameter names for sEmbeddingMethods[i]; each name is sent as name=value.
    String[][] sMethodParams = new String[][] {
        {
            "tsne_perplexities"
        },
        {
            "umap_neighbors", "umap_mindist"
        },
        {
            "pacmap_neighbors", "pacmap_MN_ratios", "pacmap_FP_ratios"
        },
        {
            "localmap_neighbors", "localmap_MN_ratios", "localmap_FP_ratios",
            "low_dist_thres_values"
        },
    };

    final JTextField[] tfParams = new JTextField[defaultParams.length];

    final JCheckBox[] cbMethods = new JCheckBox[sEmbeddingMethods.length];

    // Each row has three cells: the method checkbox or a blank, the parameter name, and its value
    // field.
    JPanel p = new JPanel(new GridLayout(0, 3));

    int n = 0;
    for (int i = 0; i < sEmbeddingMethods.length; i++) {
      for (int j = 0; j < sMethodParams[i].length; j++) {
        JComponent c = null;
        // Only the first parameter row of a method carries the checkbox. Later rows get an empty
        // label so the three-column grid stays aligned.
        if (j == 0) {
          c = cbMethods[i] = new JCheckBox(sEmbeddingMethods[i], false);
        } else {
          c = new JLabel("");
        }
        p.add(c);
        c.setToolTipText(sHelp[i]);

        p.add(c = new JLabel(sMethodParams[i][j]));
        c.setToolTipText(sHelp[i]);

        // n walks the flattened parameter list, so defaultParams must hold one entry per name in
        // sMethodParams, in the same order: 1 + 2 + 3 + 4 = 10.
        final JTextField field = tfParams[n] = new JTextField(defaultParams[n], 20);
        p.add(c = field);
        c.setToolTipText(sHelp[i]);

        ++n;
      }
    }

    OKDialog ok = new OKDialog(jf, "Select embeddings to compute", true);
    ok.addContent(p);
    ok.show();
    if (ok.wasCancelled()) {
      return null;
    }

    Vector<String> vParams = new Vector<String>();
    n = 0;
    for (int i = 0; i < sEmbeddingMethods.length; i++) {
      for (int j = 0; j < sMethodParams[i].length; j++) {
        // Edited text is written back for every method, selected or not, so the next dialog opens
        // with the last values. On cancel nothing is written back.
        defaultParams[n] = tfParams[n].getText().trim();
        if (cbMethods[i].isSelected()) {
          vParams.add(sMethodParams[i][j] + "=" + defaultParams[n]);
        }
        ++n;
      }
    }

    // Selecting no method returns null, the same as cancelling.
    if (vParams.size() == 0) {
      return null;
    }

    // Build the parameter list
    String[] paramsE = new String[1 + vParams.size()];
    // The input file name always comes first, ahead of the selected method parameters.
    paramsE[0] = "INPUT_FILE=" + fname_prefix + "-termsInTopics";
    for (int i = 0; i < vParams.size(); i++) {
      paramsE[1 + i] = vParams.elementAt(i);
    }

    return paramsE;
  }

  /**
   * Copies a classpath resource into targetDir under its own file name, overwriting any earlier
   * copy, and returns the written file. A missing resource raises FileNotFoundException.
   */
  protected static File extractResourceToFile(String resourcePath, Path targetDir) throws IOException {
    // e.g., "/python/TMQuality_hdbscan.py" -> "TMQuality_hdbscan.py"
    String fileName = Paths.get(resourcePath).getFileName().toString();
    Path target = targetDir.resolve(fileName);

    // The leading slash resolves the path from the classpath root. try-with-resources closes the
    // stream on every path.
    try (InputStream in = RunApriori.class.getResourceAsStream(resourcePath)) {
      if (in == null) {
        throw new FileNotFoundException("Resource not found on classpath: " + resourcePath);
      }
      Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
    }
    return target.toFile();
  }

  /**
   * Distinct colour per group (taken from the cluster assignment if available)
   */
  public Color[] getColors(int iteration) {
    int N = getGroupCount(iteration);
    Color[] colors = new Color[N];
    if (hResult != null) {
      for (int t = 0; t < N; t++) {
        // A missing entry for this iteration and group falls back to the generated hue, so
        // clusterings that cover only some groups still colour every group.
        oneClusterAssignmentItem item = hResult.get(iteration, t);
        if (item != null) {
          colors[t] = item.getColor();
        } else {
          // Hues are spread evenly over the colour wheel, e.g. N = 4 gives hues 0, 0.25, 0.5 and
          // 0.75.
          colors[t] = Color.getHSBColor((float) t / N, 0.7f, 0.8f); // Generate distinct colors
        }
      }
    } else {
      for (int t = 0; t < N; t++) {
        colors[t] = Color.getHSBColor((float) t / N, 0.7f, 0.8f); // Generate distinct colors
      }
    }
    // With density-based clustering the last group is always light gray, overriding any cluster or
    // generated colour. The N > 0 check keeps an empty result from indexing -1.
    if (isDensityBased && N > 0) {
      colors[N - 1] = Color.LIGHT_GRAY;
    }
    return colors;
  }

}
