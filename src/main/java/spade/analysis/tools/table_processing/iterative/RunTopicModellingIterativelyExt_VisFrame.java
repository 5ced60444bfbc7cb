/*
 * Builds and shows a Swing frame for comparing the groups (topics or clusters) that a run produced
 * over a range of iterations. Per-iteration metrics, per-group metrics, term weights and
 * document-to-group assignments are read from CSV files named from fname_prefix. HDBSCAN
 * clustering and embedding scripts are copied from the classpath, launched through generated batch
 * files in SwingWorkers, and their CSV outputs are loaded back on the event thread. The chosen
 * embedding is drawn twice: by Embedding1DPanel as one vertical axis per iteration, with markers
 * or with Sankey bars and violins joined by flows, and by Embedding2DPanel as a scatter plot. Both
 * panels share outer state (axis visibility, the hovered group or flow, the clicked group and a
 * timer-driven blink flag), and each hover repaints the whole frame so the other panel follows.
 * Context-menu actions are sent to the parent listener as ActionEvents with encoded command
 * strings, and generated files are recorded in createdFiles.
 */
package spade.analysis.tools.table_processing.iterative;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import spade.analysis.plot.projection.io.ScriptWriter;
import spade.analysis.tools.table_processing.RunApriori;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.WherePython;

/**
 * Not a component itself: it owns the JFrame built in its constructor. Every inner class reads the
 * outer fields (hResult, dtAssignment, axisVisible, hover and click state) directly rather than
 * receiving them as arguments.
 */
public class RunTopicModellingIterativelyExt_VisFrame {
    
    /**
     * Class to store the results of embedding per one item
     */
    protected class embeddingResult{
        /**
         * Filled by loadEmbeddingResults from the embedding's first header column with a trailing
         * "_1d" removed. A later load with an equal label replaces this whole object in
         * vEmbeddingResults instead of adding a new choice.
         */
        String sEmbeddingLabel=null; // the label of the embedding type
        /**
         * Embedding2DPanel splits these keys on "-" to recover the iteration and topic numbers, so
         * the format built by getKey must not change; iteration 7 and topic 3 give "7-3".
         */
        HashMap<String, oneEmbeddingItem> results=null; // key is "iteration-topic", value is oneEmbeddingItem
        public embeddingResult (String sEmbeddingLabel){
            this.sEmbeddingLabel=sEmbeddingLabel;
            results = new HashMap<>();
        }
        /**
         * The first float lands in oneEmbeddingItem.y1, so x1 here is the 1D coordinate and x2, y2
         * the 2D ones. Putting the same iteration and topic again replaces the earlier item.
         */
        public void put(int Iteration, int topicN, float x1, float x2, float y2){
            results.put(getKey(Iteration, topicN), new oneEmbeddingItem(x1, x2, y2));
        }
        /**
         * A missing pair prints a diagnostic and returns null. Callers treat null as "this group
         * has no embedding" and skip it, so the message can repeat on every paint for such groups.
         */
        public oneEmbeddingItem get(int Iteration, int topicN){
            if (results.get(getKey(Iteration, topicN)) == null) System.out.println("* error getting embedding item, iteration = "+Iteration+", item = "+topicN);
            return results.get(getKey(Iteration, topicN));
        }
        protected String getKey(int Iteration, int topicN){
            return ""+Iteration+"-"+topicN;
        }
    }

    /**
     * Embedding coordinates of one item
     */
    protected class oneEmbeddingItem{
        /**
         * y1 is the 1D value that places a group on its iteration axis, and x2 and y2 are its 2D
         * position. They are stored as read and only normalised when painted.
         */
        public float y1,x2,y2;
        /**
         * Screen positions cached by painting: sx1/sy1 by renderStandardColumn and sx2/sy2 by
         * Embedding2DPanel.paintComponent. Hover and link drawing read them, so they only hold
         * meaningful values after the matching panel has painted once.
         */
        public int sx1, sy1, sx2, sy2;
        /**
         * Screen bounds of the bar or violin drawn in Sankey mode, used for hover hits and as the
         * anchor of flows. When it is null, hover falls back to the marker at sy1, and standard
         * mode sets every rect back to null before drawing.
         */
        public Rectangle rect=null;
        public oneEmbeddingItem(float y1, float x2, float y2){
            this.y1=y1;this.x2=x2;this.y2=y2;
        }
    }

    /**
     * Iterations run from iterationMin to iterationMax inclusive, and every per-axis array is
     * indexed by iteration minus iterationMin. An nItemsInGroup of -1 means the number of groups
     * varies and getGroupCount counts it per iteration; a positive value fixes it for all
     * iterations.
     */
    protected int iterationMin,iterationMax, nItemsInGroup=-1;
    /**
     * When true, the last group index of each iteration is treated as the noise group. It is
     * coloured light grey, drawn as a narrow grey bar instead of a violin, left out of the global
     * violin scale and given a plain tooltip.
     */
    protected boolean isDensityBased=false;
    /**
     * Flipped by check-box items in the 1D panel's context menu; the code here only stores them.
     */
    public boolean wcByFrequency=true, wcByTopicWeights=true;
    /**
     * One of "labels", "similarity" or "doc_count", set by the radio items of the 1D panel's
     * context menu.
     */
    public String wcOrderMode="labels";
    /**
     * Both flags must be true for the word-cloud items to appear in the context menu.
     * isTopicModelling alone decides whether term tables are added to tooltips.
     */
    public boolean isTopicModelling=false;
    public boolean hasStopWordsRemoval=false;
    public String processedDocsFile=null; // the file name of processed docs

    /**
     * Index i stands for iteration iterationMin+i. Hidden axes are skipped by hover, Sankey bars,
     * flows and the violin scale, and their points are greyed in the 2D view. Clicks never hide
     * the first or last axis, so both stay visible.
     */
    private boolean[] axisVisible; // Visibility state for each X-axis position (iteration)
    protected perIterationMetrics pIM=null; // plain metrics per iteration
    protected perTopicMetrics topicMetrics=null; // more detailed metrics per topic
    /**
     * Read with the same class as topicMetrics, so here the header holds term names and each row
     * holds one group's weight per term, keyed "iteration-topic".
     */
    protected perTopicMetrics topicTerms=null; // terms per topic
    /**
     * Kept in the same order as the items of chEmbeddings, because loadEmbeddingResults adds to
     * both together and the box's selected index is used to index this vector.
     */
    protected Vector<embeddingResult> vEmbeddingResults=new Vector<>();
    /**
     * Replaced as a whole by loadHDBScanResults after each clustering run. It stays null until the
     * first run's output has been read, and every reader checks for null.
     */
    protected hdbscanResult hResult=null;
    public DocsTopicsAssignment dtAssignment; // for visualizing topic assignments
    /**
     * hoveredN holds an iteration number, not an axis index, and -1 means nothing is hovered. Both
     * panels write these fields, so whichever panel saw the mouse last decides what is highlighted
     * in both.
     */
    protected int hoveredN=-1, hoveredTopic=-1; // hovered item and topic index
    /**
     * Set by the 1D panel when the pointer is over a flow and cleared by the 2D panel on its own
     * hover. While it is set, the 2D panel draws a dashed link between the two groups the flow
     * joins.
     */
    private SankeyConnector hoveredConnector = null;
    /**
     * Set by a left click on a group in the 1D panel, and cleared by clicking that group again or
     * clicking empty plot space. The 2D panel draws this group's incoming and outgoing links.
     */
    protected int clickedGroupN=-1, clickedGroupTopic=-1; // clicked item and topic index
    /**
     * Fires every 500 ms on the event thread, flipping blinkOn and repainting both embedding
     * panels. Hover outlines are drawn only while blinkOn is true, which makes them flash.
     */
    protected Timer blinkTimer;
    protected boolean blinkOn = true;
    /**
     * Common prefix of every file read or written here, e.g. prefix + "-perTopic_metrics.csv" or
     * prefix + "_params_h2.txt".
     */
    protected String  fname_prefix;
    /**
     * Concatenated directly with the script names, so it must end with a path separator for the
     * written batch commands to find the scripts.
     */
    protected String ioFilePath;
    protected ArrayList<String> createdFiles;

    private JFrame jf = null;
    private JPanel topLeft, topRight, bottomLeft, bottomRight, metricsListPanel;
    /**
     * chEmbeddings lists embedding labels in the order of vEmbeddingResults. chHDBScan offers
     * minimum cluster sizes as text starting at "2", so item index i stands for size i+2.
     */
    private JComboBox chEmbeddings = new JComboBox(),
        chHDBScan = new JComboBox();
    /**
     * Other code compares the selected index as a number: 0 draws plain bars, 1 membership
     * violins, 2 outlier violins and 3 split violins. The order of these labels must therefore not
     * change.
     */
    private JComboBox<String> chViolinMode = new JComboBox<>(new String[] {
        "Bars",
        "Membership",
        "Outlier",
        "Both (split)"
    });
    /**
     * Shows the cluster count and noise share after each HDBSCAN load, e.g. " 5 clusters, noise
     * 20% ".
     */
    private JLabel lHDBScan=new JLabel();
    private JCheckBox cbSankey=new JCheckBox("Sankey",false);
    /**
     * Index 0 is "Cluster membership", and index k>0 selects column k-1 of topicMetrics; the
     * marker-size code relies on this offset of one.
     */
    private JComboBox chFeatures=new JComboBox();
    /**
     * cbFeatures1D and cbFeatures2D decide whether marker size encodes the chosen feature in each
     * view; with them off every marker is 10 px. cbClColorsByMDS is read by
     * oneClusterAssignmentItem.getColor on every paint.
     */
    private JCheckBox cbFeatures1D=new JCheckBox("in 1D",true),
        cbFeatures2D=new JCheckBox("in 2D",false),
        cbClColorsByMDS=new JCheckBox("colors by clusters",true);

    /**
     * Indexed like pIM's header, so metric column m has box m. Columns that get no box stay null,
     * and IterationMetricsChart skips them.
     */
    private JCheckBox[] cbIterationMetrics=null;
    private IterationMetricsChart imc=null;

    /**
     * Receives context-menu actions as ActionEvents whose id is an iteration number and whose
     * command encodes the action, such as "Save", "SelectAdd_3" or
     * "SharedDocsSelectReplace_4_1_5_2".
     */
    private ActionListener parent=null;

    /**
     * Turns the application-wide ToolTipManager off while a popup is showing, and back on when the
     * popup closes or is cancelled. It is static and keeps no state, so one instance can be added
     * to any number of popups.
     */
    private static final PopupMenuListener TOOLTIP_SUPPRESSOR = new PopupMenuListener() {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            ToolTipManager.sharedInstance().setEnabled(false);
        }
        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            ToolTipManager.sharedInstance().setEnabled(true);
        }
        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
            ToolTipManager.sharedInstance().setEnabled(true);
        }
    };
    
    /**
     * The order of steps matters. Data files are read before setupLayout because it fills
     * chFeatures from topicMetrics.header, and imc is built after it because topLeft only exists
     * then. The HDBSCAN and embedding runs start before the layout exists, but their results load
     * in done() on the event thread, and renderTopics returns at once until the bottom panels
     * exist.
     */
    public RunTopicModellingIterativelyExt_VisFrame(
        String title,
        String ioFilePath, String fname_prefix,
        int iterationMin, int iterationMax, int nItemsInGroup,
        ArrayList<String> createdFiles,
        ActionListener parent
    ) {
        this.parent=parent;
        this.fname_prefix=fname_prefix;

        this.ioFilePath=ioFilePath;
        // Without deletion the scripts still record their files, in a list nothing deletes.
        this.createdFiles = (createdFiles!=null)?createdFiles:new ArrayList<String>();

        this.iterationMin = iterationMin;
        this.iterationMax = iterationMax;
        this.nItemsInGroup = nItemsInGroup;

        // Inclusive count, e.g. iterations 3 to 7 give 5 axes.
        int numIterations = iterationMax - iterationMin +1;
        axisVisible = new boolean[numIterations];
        Arrays.fill(axisVisible, true);

        jf = new JFrame(title);
        // Closing disposes only this frame and leaves the rest of the application running.
        jf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        jf.setSize(1600, 1000);

        // Runs at JVM exit and deletes each listed file that still exists, printing only
        // successful deletions. Files already removed when the window closed fail the exists()
        // test and are passed over silently.
        if (createdFiles!=null) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {            
                for (String fn : createdFiles) {
                    File f = new File(fn);
                    if (f.exists() && f.delete()) {
                        System.out.println("Deleted file at shutdown: "+fn);
                    }
                }
            }));
        }

        // On closing, each recorded file is deleted and reported, with "error" appended whenever
        // File.delete returns false, for instance for a name recorded twice whose first deletion
        // already removed it.
        jf.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
                if (createdFiles!=null) {
                    for (String fn:createdFiles) {
                        File f = new File(fn);
                        boolean ok=f.delete();
                        System.out.println("Deleted file: "+fn+" "+(ok?"":"error"));
                    }
                }
            }
        });

        // call render on change
        chEmbeddings.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // The box fires for both the deselected and the selected item, so each change of
                // embedding rebuilds the two panels twice. renderTopics always starts from fresh
                // panels, so the end result is the same.
                renderTopics();
            }
        });
        chFeatures.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Changing the feature only resizes markers, but the whole panels are rebuilt,
                // which also drops the 1D panel's per-group caches.
                renderTopics();
            }
        });
        // Paired with chFeatures by position. Index 0 describes the "Cluster membership" item, and
        // the rest assume topicMetrics' columns come in this order. Items beyond the array get no
        // tooltip.
        String[] featureDescriptions = {
            "Probability of belonging to the detected HDBSCAN cluster",
            "Number of documents where this topic is dominant",
            "Share of the topic in the entire corpus",
            "Average dominance of this topic in its documents",
            "Measure of unique words used in this topic",
            "How exclusive the top words are to this topic",
            "Semantic interpretability based on word co-occurrence",
            "Overlap with other topics in the iteration"
        };
    
        chFeatures.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // index is -1 when the renderer paints the closed box's current value, so only
                // list rows get a tooltip.
                if (c instanceof JComponent && index >= 0 && index < featureDescriptions.length) {
                    JComponent comp = (JComponent) c;
                    comp.setToolTipText("<html><body style='background-color: rgb(255,255,204)'>" + featureDescriptions[index] + "</html>");
                }
                return c;
            }
        });

        cbFeatures1D.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Marker sizes are computed at paint time, so rebuilding the panels is enough to
                // apply the new setting.
                renderTopics();
            }
        });
        cbFeatures2D.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                renderTopics();
            }
        });

        // About half the iteration count, e.g. 9 iterations give 4, the size the first HDBSCAN run
        // below also uses. Items run from "2" up to the iteration count, so a single iteration
        // leaves the box empty.
        int chHDBScanValue=(iterationMax+1-iterationMin)/2;
        for (int i=2;i<=iterationMax+1-iterationMin;i++) // not allowing to have 1 here
            chHDBScan.addItem(""+i);
        // Done before the listener below is attached, so this preset does not trigger a run. With
        // fewer than 4 iterations no index is set here, and the box shows its first item, if any.
        if (chHDBScanValue>=2) chHDBScan.setSelectedIndex(chHDBScanValue-2);

        chHDBScan.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A combo box also fires DESELECTED for the old item, so only SELECTED starts a run.
                if (e.getStateChange() != ItemEvent.SELECTED) return;
                // The minimum size is recovered from the index as index+2, matching the item
                // texts, e.g. index 3 gives "hdbscan_min_size=5".
                String[] paramsH=new String[]{
                    "INPUT_FILE=" + fname_prefix + "-termsInTopics",
                    "hdbscan_min_size=" + (2+chHDBScan.getSelectedIndex())
                };
                // Names of the outputs the script is expected to write. They are passed on so the
                // worker's done() can load them.
                String hFileName=fname_prefix + "-termsInTopics_hdbscan_results.csv";
                String hcFileName = fname_prefix + "-termsInTopics_clusterColors.csv";
                // runHDBScan only starts a background worker, so this renderTopics draws with the
                // previous hResult. loadHDBScanResults redraws once the new output has been read.
                runHDBScan(paramsH,hFileName,hcFileName);
                renderTopics();
            }
        });

        // read metrics and terms
        pIM=new perIterationMetrics(fname_prefix + "-perIteration_metrics.csv");
        // Each reader catches read errors itself and logs them, leaving some of its fields unset
        // rather than stopping the constructor.
        topicMetrics = new perTopicMetrics(fname_prefix + "-perTopic_metrics.csv");
        topicTerms=new perTopicMetrics(fname_prefix + "-termsInTopics.csv");
        // If the file is missing, the maps stay empty, hasMembership returns false and violins
        // stay unavailable.
        dtAssignment=new DocsTopicsAssignment(fname_prefix + "-docTopicAssignments.csv");
        // Sankey starts unchecked, so this evaluates to false. cbSankey's listener recomputes the
        // same condition whenever the box is toggled.
        chViolinMode.setEnabled(cbSankey.isSelected() && dtAssignment!=null && dtAssignment.hasMembership());

        // make initial run of HDBSCAN and Embedding
        String[] paramsH=new String[]{
            "INPUT_FILE="+fname_prefix + "-termsInTopics",
            "hdbscan_min_size="+(iterationMax+1-iterationMin)/2
        };
        // Same file names as in the chHDBScan listener, so a later run overwrites this output and
        // loads it again.
        String hFileName=fname_prefix + "-termsInTopics_hdbscan_results.csv";
        String hcFileName=fname_prefix + "-termsInTopics_clusterColors.csv";
        runHDBScan(paramsH,hFileName,hcFileName);

        // Perplexity list: a variable group count (-1) gives "5", more than 10 groups per
        // iteration give "10,15,20", and smaller fixed counts use one less than the group count,
        // e.g. 8 groups give "7".
        String[] paramsE=new String[]{
            "INPUT_FILE="+fname_prefix + "-termsInTopics",
            "tsne_perplexities="+(nItemsInGroup==-1 ? "5":(nItemsInGroup>10? "10,15,20":""+(nItemsInGroup-1)))
        };
        String eFileName=fname_prefix + "-termsInTopics_embeddings_results.csv";
        // Returns at once. The embeddings appear in chEmbeddings only when the worker's done() has
        // read this file.
        runEmbedding(paramsE,eFileName);
        // The same names are recorded again by the workers' done(), so the list can hold an entry
        // more than once.
        if (createdFiles!=null) {
            createdFiles.add(eFileName);
            createdFiles.add(hcFileName);
        }

        // Creates topLeft, topRight and the bottom panels, which the metrics views below are added
        // to.
        setupLayout();
        // metrics views
        imc=new IterationMetricsChart(pIM.getHeader(), pIM.getDataMetrics(), iterationMin,iterationMax);
        topLeft.add(imc,BorderLayout.CENTER);

        // One column with as many rows as boxes, so metrics stack vertically in header order.
        metricsListPanel = new JPanel(new GridLayout(0, 1, 5, 0));
        String[] metricNames = pIM.getHeader();
        // Sized to the whole header so box m matches column m. Skipped columns leave null entries,
        // which applyDensityMode and the chart check for.
        cbIterationMetrics = new JCheckBox[metricNames.length];
        for (int m = 0; m < metricNames.length; m++) {
            final String name = metricNames[m];
            // These columns are identifiers or counts rather than quality curves; applyDensityMode
            // may add a "K" box later.
            if (name.equalsIgnoreCase("Iteration") || name.equalsIgnoreCase("K") || name.equalsIgnoreCase("Seed")) continue;
            // The label appends a hint from getShortDesc, e.g. "SSE (Lower is better)".
            cbIterationMetrics[m] = new JCheckBox(name+getShortDesc(name), true);
            cbIterationMetrics[m].setForeground(getMetricColor(name));
            cbIterationMetrics[m].setToolTipText(getExtendedTooltip(name));
            final int mm=m;
            cbIterationMetrics[m].addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Greys out the label of an unchecked metric. The chart reads isSelected at
                    // its next paint, so a repaint is all that is needed.
                    cbIterationMetrics[mm].setForeground(cbIterationMetrics[mm].isSelected()?getMetricColor(name):Color.lightGray);
                    imc.revalidate();
                    imc.repaint();
                }
            });

            metricsListPanel.add(cbIterationMetrics[m]);
        }
        JScrollPane scroll = new JScrollPane(metricsListPanel);
        scroll.setBorder(null);
        topRight.add(scroll, BorderLayout.CENTER);

        jf.revalidate();
        jf.repaint();
        // Shown last, after both metric views are in place. renderTopics fills the embedding
        // panels later, as worker results arrive.
        jf.setVisible(true);
    }

    /**
     * Number of items to be shown in a group at a given iteration, cached per iteration
     */
    private HashMap<Integer, Integer> groupCountCache = new HashMap<>();
    public int getGroupCount(int iteration) {
        // Tried in order: the fixed size, the cache, the number of topicMetrics keys for this
        // iteration, and finally the distinct dominant groups in dtAssignment. For iteration 4
        // with keys "4-0", "4-1" and "4-2" the count is 3; the dash in the prefix keeps "40-0"
        // from counting for iteration 4.
        if (nItemsInGroup > 0) return nItemsInGroup; // fixed number of items per group
        Integer cached = groupCountCache.get(iteration);
        if (cached != null) return cached;
        int count = 0;
        if (topicMetrics != null && topicMetrics.getDataMetrics() != null) {
            String prefix = iteration + "-";
            for (String key : topicMetrics.getDataMetrics().keySet()) {
                if (key.startsWith(prefix)) count++;
            }
        }
        if (count == 0 && dtAssignment != null) {
            // Only used when no metrics row exists for the iteration, e.g. dominant topics
            // {0,2,2,5} give 3 groups.
            HashMap<Integer, Integer> assigns = dtAssignment.getDominantAssignments(iteration);
            if (assigns != null) {
                HashSet<Integer> groups = new HashSet<>(assigns.values());
                count = groups.size();
            }
        }
        // A zero count is cached as well. The cache is only cleared when new display labels are
        // set.
        groupCountCache.put(iteration, count);
        return count;
    }

    /**
     * Maps an internal iteration number to the text shown on axes and in menus; iterations without
     * an entry show their number.
     */
    protected HashMap<Integer, String> iterationDisplayLabels = new HashMap<>();

    public String getDisplayLabel(int iteration) {
        // With {3:"k=10"}, iteration 3 shows "k=10" and iteration 4 shows "4".
        return iterationDisplayLabels.getOrDefault(iteration, String.valueOf(iteration));
    }

    /**
     * The caller's map is kept as is, not copied, so later changes to it show up here. The
     * group-count cache is cleared alongside.
     */
    public void setIterationDisplayLabels(HashMap<Integer, String> labels) {
        this.iterationDisplayLabels = labels;
        this.groupCountCache.clear();
    }

    /**
     * Orders labels of the form "...iteration.topic..." by that group's 1D value in the selected
     * embedding and joins them with "|". For labels "A 3.1" and "B 3.0" with y1 0.8 and 0.2 the
     * result is "B 3.0|A 3.1". A null array gives "", and without any embedding the labels are
     * joined in their given order.
     */
    public String computeSimilarityOrder(String[] classLabels) {
        if (classLabels==null || classLabels.length<=1) return String.join("|", classLabels!=null?classLabels:new String[0]);
        if (vEmbeddingResults.isEmpty() || chEmbeddings.getSelectedIndex()<0) return String.join("|", classLabels);
        embeddingResult er=vEmbeddingResults.get(chEmbeddings.getSelectedIndex());
        HashMap<String, Float> posMap = new HashMap<>();
        // Try last match of "Num.Num" pattern; if no variation, try first match
        if (!fillPositions(classLabels, er, posMap, false)) {
            fillPositions(classLabels, er, posMap, true);
        }
        // Cloned so the caller's array keeps its order.
        String[] sorted = classLabels.clone();
        // Labels without a position compare as Float.MAX_VALUE and go last. The object sort is
        // stable, so they keep their original relative order.
        Arrays.sort(sorted, (a,b) -> Float.compare(posMap.getOrDefault(a, Float.MAX_VALUE), posMap.getOrDefault(b, Float.MAX_VALUE)));
        return String.join("|", sorted);
    }

    /**
     * Fill posMap with embedding y1 coordinates for each label.
     * useFirstMatch=true takes the first found numeric pattern if there are several;
     * returns true if the positions are not all equal.
     */
    private boolean fillPositions(String[] labels, embeddingResult er, HashMap<String, Float> posMap, boolean useFirstMatch) {
        // The first label's position is the reference, and any other position more than 0.0001
        // away from it counts as variation. A single label, or labels that all fail to resolve,
        // return false.
        posMap.clear();
        float refVal = Float.NaN;
        boolean hasVariation = false;
        for (String label : labels) {
            float pos = extractPosition(label, er, useFirstMatch);
            posMap.put(label, pos);
            if (Float.isNaN(refVal)) {
                refVal = pos;
            } else if (Math.abs(pos - refVal) > 0.0001f) {
                hasVariation = true;
            }
        }
        return hasVariation;
    }

    /**
     * Extract embedding y1 position for a label by finding the numeric pattern in it.
     * When useFirstMatch=false, uses the last match;
     * when useFirstMatch=true, uses the first match.
     * Returns Float.MAX_VALUE so unmatched items sort to the end.
     */
    private float extractPosition(String label, embeddingResult er, boolean useFirstMatch) {
        // Finds "digits.digits" pairs: in "Group 12.3 vs 5.4" the first match is iteration "12",
        // topic 3, and the last is iteration "5", topic 4. The iteration part stays text so it can
        // be matched against display labels.
        Pattern p = Pattern.compile("(\\d+)\\.(\\d+)");
        Matcher m = p.matcher(label);
        String foundIter = null;
        int foundTopic = -1;
        while (m.find()) {
            foundIter = m.group(1);
            foundTopic = Integer.parseInt(m.group(2));
            if (useFirstMatch) break;
        }
        if (foundIter != null) {
            // Translates the label's iteration text back to the internal number, so labels using
            // display names still find their embedding.
            int seqIter = resolveDisplayLabelToIteration(foundIter);
            if (seqIter >= 0) {
                oneEmbeddingItem item = er.get(seqIter, foundTopic);
                // A missing pair logs through er.get and falls through to Float.MAX_VALUE.
                if (item != null) return item.y1;
            }
        }
        return Float.MAX_VALUE;
    }

    /**
     * Resolve a display label to internal sequential iteration number.
     * Fast path: reverse map using iterationDisplayLabels (no exception).
     * Fallback: plain number is treated as an internal iteration index directly.
     */
    private int resolveDisplayLabelToIteration(String displayLabel) {
        // Reverse lookup by a linear scan of the display labels; if two iterations share a label,
        // whichever the HashMap yields first wins. Text that matches no label is read as a number,
        // and text that is not one, or overflows an int, gives -1.
        for (Map.Entry<Integer, String> e : iterationDisplayLabels.entrySet()) {
            if (e.getValue().equals(displayLabel)) return e.getKey();
        }
        try { return Integer.parseInt(displayLabel); }
        catch (NumberFormatException ex) { return -1; }
    }

    // ---- Layout ---------------------------------------------------------------

    protected void setupLayout() {

        // Controls go to the north edge, and the four-panel grid fills the centre.
        jf.setLayout(new BorderLayout());

        // Zero gaps keep the titled groups of controls packed side by side.
        JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel.setBorder(new TitledBorder(new EtchedBorder(), "Controls"));

        JPanel controlPanelEmbeddings = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanelEmbeddings.setBorder(new TitledBorder(new EtchedBorder(), "Embeddings"));


        controlPanelEmbeddings.add(chEmbeddings);

        // Asks for methods and parameters in a dialog. Unless it is cancelled or nothing is
        // chosen, it starts a run that writes the same embeddings file as the first run.
        // loadEmbeddingResults then replaces embeddings with matching labels and adds new ones.
        JButton bAddEmbedding = new JButton("Add");
        bAddEmbedding.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                String eFileName = fname_prefix + "-termsInTopics_embeddings_results.csv";
                String params[] = askEmbeddingParams();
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

        // getColor reads this box at paint time, so rebuilding the panels is enough to switch
        // between item and cluster colours.
        cbClColorsByMDS.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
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
        // Starts disabled because Sankey starts unchecked; the Sankey listener below enables it
        // only when memberships were loaded.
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
        // Re-evaluates whether violins can be chosen and rebuilds the panels, which recomputes bar
        // positions or clears them.
        cbSankey.addActionListener(e -> {
            chViolinMode.setEnabled(cbSankey.isSelected() && dtAssignment != null && dtAssignment.hasMembership());
            renderTopics();
        });
        chViolinMode.addItemListener(e -> {
            // Only SELECTED events redraw, so a change of mode rebuilds the panels once rather
            // than twice.
            if (e.getStateChange() == ItemEvent.SELECTED) renderTopics();
        });
        controlPanel.add(sankeyPanel);

        JPanel controlPanelFeatures = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanelFeatures.setBorder(new TitledBorder(new EtchedBorder(), "Features to display"));
        controlPanelFeatures.add(chFeatures);
        // Must be the first item: marker sizing treats index 0 as cluster membership and index k
        // as metric column k-1.
        chFeatures.addItem("Cluster membership");

        // Needs topicMetrics.header, so the per-topic metrics file must be read before the layout
        // is built.
        for (int i = 0; i < topicMetrics.header.length; ++i) {
            chFeatures.addItem(topicMetrics.header[i]);
        }

        // The constructor's listener already fires while items are added, but renderTopics returns
        // early because bottomLeft is only created further down.
        chFeatures.setSelectedIndex(0);
        controlPanelFeatures.add(cbFeatures1D);
        controlPanelFeatures.add(cbFeatures2D);
        controlPanel.add(controlPanelFeatures);
        // ---- Quadrant layout -------------------------------------------------

        jf.add(controlPanel, BorderLayout.NORTH);

        // GridBag lets the two rows take different heights: the top row keeps its preferred 200 px
        // and the bottom row takes the rest.
        JPanel gridContainer = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;

        topLeft = createPanelWithBorder("Per-iteration metrics: values");
        topRight = createPanelWithBorder("Per-iteration metrics: explanations");
        bottomLeft = createPanelWithBorder("1D embeddings");
        bottomRight = createPanelWithBorder("2D embedding");

        // A preferred width of 0 in both columns lets weightx 1.0 split the width evenly instead
        // of by content.
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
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

        // Started right away; the focus listener below stops it while the frame is in the
        // background.
        blinkTimer = new javax.swing.Timer(500, e -> {
            blinkOn = !blinkOn;
            bottomLeft.repaint();
            bottomRight.repaint();
        });
        blinkTimer.start();

        // On focus loss the timer stops and blinkOn is forced to true, so hover highlights stay
        // steadily visible instead of freezing in the hidden phase.
        jf.addWindowFocusListener(new WindowAdapter() {
            @Override
            public void windowGainedFocus(WindowEvent e) {
                blinkTimer.start();
            }

            @Override
            public void windowLostFocus(WindowEvent e) {
                blinkTimer.stop();
                blinkOn = true;
                bottomLeft.repaint();
                bottomRight.repaint();
            }
        });
    }

    private JPanel createPanelWithBorder(String panelTitle) {

        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), // Style
                panelTitle, // The text
                TitledBorder.LEFT, // Alignment
                TitledBorder.TOP // Position (Top)
                ));
        return p;

    }

    private String getShortDesc(String metric) {
        // Matches by substring, so "N_Noise" and "Noise_Pct" both get "Lower is better", while
        // parameter names must match exactly. Any unlisted name defaults to " (Higher is better)".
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
        // Reachable through applyDensityMode, which adds a box for "K"; the constructor skips that
        // column.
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
        // Names are matched exactly and case-sensitively, and anything unlisted, including
        // differently cased names, is grey. The chart draws each metric in the same colour as its
        // box label.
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
        // Returns early when called before the constructor has built the metric boxes or read the
        // metrics file.
        if (cbIterationMetrics == null || pIM == null) {
            return;
        }

        String[] metricNames = pIM.getHeader();

        for (int m = 0; m < metricNames.length; m++) {
            String name = metricNames[m];

            // The constructor never creates a box for "K", so it is made here with the same label,
            // colour, tooltip and greying listener as the others.
            if (name.equalsIgnoreCase("K") && cbIterationMetrics[m] == null) {
                // CASE 1: Add the missing "K" checkbox
                cbIterationMetrics[m] = new JCheckBox(name + getShortDesc(name), true);
                cbIterationMetrics[m].setForeground(getMetricColor(name));
                cbIterationMetrics[m].setToolTipText(getExtendedTooltip(name));

                // Capture local vars for the listener
                final int mm = m;

                cbIterationMetrics[m].addItemListener(ev -> {
                    cbIterationMetrics[mm].setForeground(
                            cbIterationMetrics[mm].isSelected() ? getMetricColor(name) : Color.lightGray
                    );
                    imc.revalidate();
                    imc.repaint();
                });

                // Index 0 puts the new box first in the one-column grid.
                metricsListPanel.add(cbIterationMetrics[m], 0); // Add at top
            } else if (cbIterationMetrics[m] != null) {
                // CASE 2: Remove parameter and noise-count metrics
                if (name.equals("Eps") || name.equals("Min_Samples") || name.equals("N_Noise") || name.equals("Min_Cluster_Size")) {
                    cbIterationMetrics[m].setSelected(false);
                    metricsListPanel.remove(cbIterationMetrics[m]);
                    cbIterationMetrics[m] = null;
                }
            }
        }

        // Refresh UI components
        metricsListPanel.revalidate();
        // Boxes were added or removed, so the panels must lay out again before the change shows.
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
        // Matches on the lower-cased name, testing the conditions in order and using the first
        // that fits; "K" alone is compared exactly. For "N_Noise" nothing matches, because its
        // lower-case form lacks "noise_pct", so the plain name is returned instead of an HTML
        // tooltip.
        String title = "";
        String desc = "";
        String use = "";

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

        // No known metric matched, so the bare name serves as the tooltip.
        if (title.isEmpty()) {
            return metric;
        }

        return "<html><body style='width: 300px; padding: 5px; background-color: rgb(255,255,204)'>"
                + "<b>" + title + "</b><br><br>"
                + "<i>Definition:</i> " + desc + "<br><br>"
                + "<i>Use Case:</i> " + use
                + "</body></html>";
    }

    /**
     * Numbers each clustering run, so the third run writes prefix_params_h3.txt and prefix_h3.bat
     * without overwriting earlier files. It is incremented on the worker thread.
     */
    protected int runHDBScanN = 0;

    /**
     * Returns immediately. The outer worker copies the scripts, writes a parameter file and a
     * batch file, runs the batch through an inner worker and waits for it; done() then loads the
     * results on the event thread. eFileName names the per-group results file, and hcFileName the
     * cluster colours file.
     */
    protected void runHDBScan(String[] params,
            String eFileName, String hcFileName) {

        SwingWorker worker = new SwingWorker() {
            @Override
            public Boolean doInBackground() {
                String SCRIPT_NAME = "TMQuality_hdbscan.py";
                String SCRIPT_RES = "/python/" + SCRIPT_NAME;

                try {
                    // Copied from the classpath into ioFilePath on every run, replacing earlier
                    // copies. The helper module is copied next to the script because the script
                    // imports it.
                    extractResourceToFile(SCRIPT_RES, Paths.get(ioFilePath));
                    extractResourceToFile("/python/hdbscan_lite.py", Paths.get(ioFilePath)); // imported by the script
                } catch (IOException ex) {
                    System.out.println("* " + ex);
                    return false;
                }
                // Recorded again on each run, so repeated runs add repeated entries.
                createdFiles.add(ioFilePath + SCRIPT_NAME);
                createdFiles.add(ioFilePath + "hdbscan_lite.py");

                // Write HDBScan parameters to a file
                ++runHDBScanN;
                String paramsFileName = fname_prefix + "_params_h" + runHDBScanN + ".txt";
                // Each entry is a key=value string, e.g. "hdbscan_min_size=5".
                boolean success = ScriptWriter.writeScriptToFile(params, paramsFileName);
                if (!success) {
                    System.out.println("Error writing HDBScan params to " + paramsFileName);
                    return false;
                }
                createdFiles.add(paramsFileName);

                // The first line sets CONDA_DLL_SEARCH_MODIFICATION_ENABLE, and the second calls
                // the interpreter found by WherePython on the script and the parameter file. Both
                // paths are quoted so spaces in them do not split arguments.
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

                // The batch file runs through cmd.exe on Windows, through sh elsewhere.
                String command = ScriptWriter.SHELL;
                String argument = ScriptWriter.SHELL_ARG;

                // Now run HDBScan using Python script
                try {
                    // A second worker runs the process while the outer worker blocks on get(), so
                    // the event thread never waits.
                    SwingWorker worker = new SwingWorker() {
                        @Override
                        protected Object doInBackground() throws Exception {
                            ProcessBuilder pb = new ProcessBuilder(command, "-u", argument, batchFileName);

                            // The script's output appears on this JVM's console as it runs.
                            pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
                            pb.redirectError(ProcessBuilder.Redirect.INHERIT);

                            Process pro = pb.start();
                            // Blocks until the script exits; the exit code is printed.
                            int exit_value = pro.waitFor();
                            System.out.println("HDBScan finished, code=" + exit_value);
                            return exit_value > 0;
                        }
                    };
                    worker.execute();
                    // Any failure to start or run the process is caught and printed, and the
                    // worker still returns true.
                    boolean bFailed = (Boolean) worker.get();
                } catch (Exception e) {
                    System.out.println("HDBScan error");
                    e.printStackTrace();
                }

                return true;
            }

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
     * Same pattern as runHDBScan, with "_e" file names and the embeddings script. done() reads the
     * embeddings file, which adds new choices to chEmbeddings and selects the newest of them.
     */
    protected void runEmbedding(String[] params, String eFileName) {

        SwingWorker worker = new SwingWorker() {
            @Override
            public Boolean doInBackground() {
                String SCRIPT_NAME = "TMQuality_embeddings.py";
                String SCRIPT_RES = "/python/" + SCRIPT_NAME;

                try {
                    // Only the embeddings script is copied; unlike the clustering run, there is no
                    // helper module.
                    extractResourceToFile(SCRIPT_RES, Paths.get(ioFilePath));
                } catch (IOException ex) {
                    System.out.println("* " + ex);
                    return false;
                }
                createdFiles.add(ioFilePath + SCRIPT_NAME);

                // Write embedding parameters to a file
                ++runEmbeddingN;
                // Counted separately from the clustering runs, e.g. the second embedding run
                // writes prefix_params_e2.txt.
                String paramsFileName = fname_prefix + "_params_e" + runEmbeddingN + ".txt";
                // params come either from the constructor (input file and t-SNE perplexities) or
                // from askEmbeddingParams.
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

                String command = ScriptWriter.SHELL;
                String argument = ScriptWriter.SHELL_ARG;

                try {
                    // Mirrors the clustering run: an inner worker runs the process while this
                    // thread waits on get().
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

                // Returned even when the process failed; done() runs either way.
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
     * Builds a three-column grid of check box, parameter name and text field, one row per
     * parameter. A method's check box sits on its first row, and later rows get an empty label so
     * the columns stay aligned. Text fields are numbered across all methods in order, so
     * defaultParams must hold one entry per parameter, ten in all.
     */
    protected String[] askEmbeddingParams() {
        // Index i of this array, of sHelp and of sMethodParams describes the same method.
        String[] sEmbeddingMethods = new String[] {
                "t-SNE", "UMAP", "PacMap", "LocalMap"
        };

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

        // Flattened in order, these ten names line up with defaultParams and tfParams; position 3
        // is "pacmap_neighbors" and position 9 is "low_dist_thres_values".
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

        // Zero rows with three columns lets GridLayout add rows as components arrive.
        JPanel p = new JPanel(new GridLayout(0, 3));

        int n = 0;
        for (int i = 0; i < sEmbeddingMethods.length; i++) {
            for (int j = 0; j < sMethodParams[i].length; j++) {
                JComponent c = null;
                if (j == 0) {
                    c = cbMethods[i] = new JCheckBox(sEmbeddingMethods[i], false);
                } else {
                    c = new JLabel("");
                }
                p.add(c);
                // Every cell of a method's rows shares the method's help table as its tooltip.
                c.setToolTipText(sHelp[i]);

                p.add(c = new JLabel(sMethodParams[i][j]));
                c.setToolTipText(sHelp[i]);

                // Prefilled from defaultParams, which hold whatever was entered the last time the
                // dialog was confirmed.
                final JTextField field = tfParams[n] = new JTextField(defaultParams[n], 20);
                p.add(c = field);
                c.setToolTipText(sHelp[i]);

                ++n;
            }
        }

        // The text fields are read once show() returns.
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
                // Saved back for every method, chosen or not, so the next dialog shows the last
                // entries.
                defaultParams[n] = tfParams[n].getText().trim();
                if (cbMethods[i].isSelected()) {
                    // Each chosen method contributes one name=value line per parameter, e.g.
                    // "umap_neighbors=10,15".
                    vParams.add(sMethodParams[i][j] + "=" + defaultParams[n]);
                }
                ++n;
            }
        }

        // Ticking no method is treated like a cancel, and no run starts.
        if (vParams.size() == 0) {
            return null;
        }

        // Build the parameter list
        String[] paramsE = new String[1 + vParams.size()];
        // Always first, naming the same term-weights input as the other runs.
        paramsE[0] = "INPUT_FILE=" + fname_prefix + "-termsInTopics";
        for (int i = 0; i < vParams.size(); i++) {
            paramsE[1 + i] = vParams.elementAt(i);
        }

        return paramsE;
    }

    protected static File extractResourceToFile(String resourcePath, Path targetDir) throws IOException {
        // e.g., "/python/TMQuality_hdbscan.py" -> "TMQuality_hdbscan.py"
        String fileName = Paths.get(resourcePath).getFileName().toString();
        // The copy keeps the resource's own file name inside targetDir.
        Path target = targetDir.resolve(fileName);

        // The leading "/" makes the path absolute, so it is resolved from the classpath root
        // rather than relative to RunApriori's package.
        try (InputStream in = RunApriori.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                throw new FileNotFoundException("Resource not found on classpath: " + resourcePath);
            }
            // Overwrites any copy left by an earlier run.
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
        return target.toFile();
    }

    /**
      * Distinct colour per group (taken from the cluster assignment if available)
      */
    public Color[] getColors(int iteration) {
        // Returns one colour per group: the cluster assignment's colour where hResult has one,
        // otherwise an evenly spaced hue, so 4 groups get hues 0, 0.25, 0.5 and 0.75. In density
        // mode the last group, the noise group, is always light grey, and with no groups the array
        // is empty.
        int N = getGroupCount(iteration);
        Color[] colors = new Color[N];
        if (hResult != null) {
            for (int t = 0; t < N; t++) {
                oneClusterAssignmentItem item = hResult.get(iteration, t);
                if (item != null) {
                    colors[t] = item.getColor();
                } else {
                    colors[t] = Color.getHSBColor((float) t / N, 0.7f, 0.8f); // Generate distinct colors
                }
            }
        } else {
            for (int t = 0; t < N; t++) {
                colors[t] = Color.getHSBColor((float) t / N, 0.7f, 0.8f); // Generate distinct colors
            }
        }
        if (isDensityBased && N > 0) {
            colors[N - 1] = Color.LIGHT_GRAY;
        }
        return colors;
    }

    /**
     * Plots one vertical axis per iteration at x = padding + i*xStep. In standard mode each group
     * is a dot at its normalised 1D value; in Sankey mode groups become stacked bars or violins,
     * sorted by 1D value, sized by document count and joined by flows of shared documents.
     * renderTopics creates a new instance on each control change, so the caches kept here last for
     * one set of settings.
     */
    protected class Embedding1DPanel extends JPanel {
        //* embedding results shown
        private final embeddingResult er;
        /**
         * One menu and one set of items are built here and reused; their texts, and which items
         * appear, are chosen each time the menu opens.
         */
        private JPopupMenu contextMenu;
        private JMenuItem itemSaveIteration, itemTopicAction_selectionAdd, itemTopicAction_selectionReplace,
                itemConnectorSharedDocs_selectionAdd, itemConnectorSharedDocs_selectionReplace,
                itemShowTransitions;
        private JMenuItem itemIterationBroadcastColor,itemToTopicBroadcastColor,itemFromTopicBroadcastColor;
        /**
         * Captured when the menu opens: clickedN is the iteration of the axis nearest the pointer,
         * and clickedTopic the hovered group or -1.
         */
        private int clickedN=-1, clickedTopic=-1;
        /**
         * Builds the menu items and mouse listeners once; the menu's contents are only assembled
         * when a popup is triggered.
         */
        public Embedding1DPanel(embeddingResult er) {
            this.er=er;
            setBackground(Color.WHITE);
            // Build context menu for right-click
            contextMenu=new JPopupMenu();
            itemSaveIteration=new JMenuItem();
            itemIterationBroadcastColor=new JMenuItem();
            itemToTopicBroadcastColor=new JMenuItem();
            itemFromTopicBroadcastColor=new JMenuItem();
            itemTopicAction_selectionAdd=new JMenuItem();
            itemTopicAction_selectionReplace=new JMenuItem();
            itemConnectorSharedDocs_selectionAdd=new JMenuItem();
            itemConnectorSharedDocs_selectionReplace=new JMenuItem();
            itemSaveIteration.addActionListener(e -> {
                // The event id carries the iteration number, and the parent decides what saving
                // means.
                if (parent!=null && clickedN!=-1) {
                    parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, clickedN, "Save"));
                }
            });
            itemIterationBroadcastColor.addActionListener(e -> {
                if (parent!=null && clickedN!=-1) {
                    parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, clickedN, "Color"));
                }
            });
            itemFromTopicBroadcastColor.addActionListener(e -> {
                // Guarded by clickedN<iterationMax, so a later axis exists, and since the last
                // axis can never be hidden the search always finds one. With iterationMin 2,
                // clickedN 4, iteration 5 hidden and iteration 6 visible, the command is
                // "ColorFrom_<group>_toIteration_6".
                if (parent!=null && clickedN!=-1 && clickedN<iterationMax) {
                    parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, clickedN,
                                                                                                                                String.format("ColorFrom_%d_toIteration_%d",clickedTopic,iterationMin+findNextVisibleAxis(clickedN-iterationMin))));
                }
            });
            itemToTopicBroadcastColor.addActionListener(e -> {
                // The first axis can never be hidden, so for any clickedN above iterationMin a
                // previous visible axis exists.
                if (parent!=null && clickedN>iterationMin) {
                    parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, clickedN,
                                                                                                                                String.format("ColorTo_%d_fromIteration_%d",clickedTopic,iterationMin+findPrevVisibleAxis(clickedN-iterationMin))));
                }
            });
            itemTopicAction_selectionAdd.addActionListener(e -> {
                if (parent!=null && clickedN!=-1 && clickedTopic!=-1) {
                    // The group number follows the underscore, and the iteration travels as the
                    // event id.
                    parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, clickedN, "SelectAdd_"+clickedTopic));
                }
            });
            itemTopicAction_selectionReplace.addActionListener(e -> {
                if (parent!=null && clickedN!=-1 && clickedTopic!=-1) {
                    parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, clickedN, "SelectReplace_"+clickedTopic));
                }
            });
            itemConnectorSharedDocs_selectionAdd.addActionListener(e -> {
                if (parent!=null && hoveredConnector!=null) {
                    // Carries both ends of the flow under the pointer as
                    // iterationLeft_topicLeft_iterationRight_topicRight.
                    parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, hoveredConnector.iterationLeft, "SharedDocsSelectAdd_"+hoveredConnector.iterationLeft+"_"+hoveredConnector.topicLeft+"_"+hoveredConnector.iterationRight+"_"+hoveredConnector.topicRight));
                }
            });
            itemConnectorSharedDocs_selectionReplace.addActionListener(e -> {
                if (parent!=null && hoveredConnector!=null) {
                    parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, hoveredConnector.iterationLeft, "SharedDocsSelectReplace_"+hoveredConnector.iterationLeft+"_"+hoveredConnector.topicLeft+"_"+hoveredConnector.iterationRight+"_"+hoveredConnector.topicRight));
                }
            });
            itemShowTransitions=new JMenuItem();
            itemShowTransitions.addActionListener(e -> {
                if (parent!=null && hoveredConnector!=null) {
                    parent.actionPerformed(new java.awt.event.ActionEvent(Embedding1DPanel.this, hoveredConnector.iterationLeft, "ColorShowTransitions_"+hoveredConnector.iterationLeft+"_"+hoveredConnector.topicLeft+"_"+hoveredConnector.iterationRight+"_"+hoveredConnector.topicRight));
                }
            });
            // Word-cloud settings in the context menu.
            javax.swing.JCheckBoxMenuItem miWcFreq=new javax.swing.JCheckBoxMenuItem("Word clouds weighted by frequency",wcByFrequency);
            // Each item writes the outer flag directly.
            miWcFreq.addActionListener(ae->wcByFrequency=miWcFreq.isSelected());
            javax.swing.JCheckBoxMenuItem miWcTW=new javax.swing.JCheckBoxMenuItem("Word clouds weighted by topic weights",wcByTopicWeights);
            miWcTW.addActionListener(ae->wcByTopicWeights=miWcTW.isSelected());
            javax.swing.JRadioButtonMenuItem rbOrderLabels=new javax.swing.JRadioButtonMenuItem("Order WC by labels","labels".equals(wcOrderMode));
            javax.swing.JRadioButtonMenuItem rbOrderSimilarity=new javax.swing.JRadioButtonMenuItem("Order WC by similarity (1D embedding)","similarity".equals(wcOrderMode));
            javax.swing.JRadioButtonMenuItem rbOrderDocCount=new javax.swing.JRadioButtonMenuItem("Order WC by document count","doc_count".equals(wcOrderMode));
            // The group makes the three order items mutually exclusive.
            javax.swing.ButtonGroup bgWcOrder=new javax.swing.ButtonGroup();
            bgWcOrder.add(rbOrderLabels); bgWcOrder.add(rbOrderSimilarity); bgWcOrder.add(rbOrderDocCount);
            rbOrderLabels.addActionListener(ae->wcOrderMode="labels");
            rbOrderSimilarity.addActionListener(ae->wcOrderMode="similarity");
            rbOrderDocCount.addActionListener(ae->wcOrderMode="doc_count");
            // Mouse listeners
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // These constants must match paintComponent's, since hit testing recomputes
                    // the axis positions rather than storing them.
                    final int padding=10,labelOffset=20;
                    final int width=getWidth()-2*padding;
                    final int height=getHeight()-2*padding-labelOffset;
                    int nIterations=iterationMax-iterationMin+1;
                    // An 820 px wide panel (800 px plot) with 5 iterations places axes 200 px
                    // apart; a single iteration gives an xStep of 0.
                    double xStep=(nIterations>1)?(double)width/(nIterations-1):0;
                    // label area top edge (axes are toggled only below this)
                    final int labelAreaTop=padding+height;
                    // ignore clicks above the label area
                    if (e.getY()<labelAreaTop) return;

                    // Double-click to toggle ALL (from anywhere in the label area)
                    if (e.getClickCount()==2) {
                        // check if any visible to decide action
                        boolean anyVisible=false;
                        // Only the middle axes are considered: if any of them is visible all are
                        // hidden, otherwise all are shown. The first click of the pair may already
                        // have toggled one axis, and this loop overrides that.
                        for (int i=1;i<nIterations-1;i++) if (axisVisible[i]) {anyVisible=true; break;}
                        // toggle all
                        for (int i=1;i<nIterations-1;i++) axisVisible[i]=!anyVisible;
                        repaint();
                        return;
                    }
                    // single-click: find clicked axis (only in the label area)
                    // tolerance: at least 15px, or 1/3 of xStep if larger
                    int clickedAxisIdx=-1;
                    // At least 15 px, or a third of the axis spacing when that is wider, e.g. 66
                    // px at a 200 px spacing.
                    int tolerance=(int)Math.max(15,xStep/3);
                    // The first axis within tolerance wins.
                    for (int i=0;i<nIterations;i++) {
                        int axisX=padding+(int)(i*xStep);
                        if (Math.abs(e.getX()-axisX)<tolerance) {clickedAxisIdx=i; break;}
                    }
                    // only toggle middle axes (not first or last, they must always be visible)
                    if (clickedAxisIdx>0 && clickedAxisIdx<nIterations-1) {
                        // The first and last axes are excluded, so the view always keeps its ends.
                        axisVisible[clickedAxisIdx]=!axisVisible[clickedAxisIdx];
                        repaint();
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    // update hover
                    if (SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger()) {
                        // Hover is refreshed first, since the selection is taken from what is
                        // under the pointer now.
                        updateHover(e.getX(),e.getY());
                        // plot area bottom = padding + plot height
                        final int padding2=10,labelOffset2=20;
                        // Equals getHeight() minus 30, the plot's bottom edge in paintComponent,
                        // so clicks in the label strip below leave the selection alone.
                        final int plotBottom=getHeight()-2*padding2-labelOffset2+padding2;
                        if (e.getY()<plotBottom) {
                            if (hoveredN>=iterationMin && hoveredTopic>=0) {
                                // Clicking the selected group again clears the selection, and
                                // clicking another group moves it there.
                                if (clickedGroupN==hoveredN && clickedGroupTopic==hoveredTopic) {
                                    // Click same group: reset
                                    clickedGroupN=-1; clickedGroupTopic=-1;
                                } else {
                                    clickedGroupN=hoveredN; clickedGroupTopic=hoveredTopic;
                                }
                            } else {
                                // Click empty space: reset
                                clickedGroupN=-1; clickedGroupTopic=-1;
                            }
                            // The whole frame repaints so the 2D panel draws the new selection as
                            // well.
                            jf.repaint();
                        }
                    }
                    // Checked on both press and release because platforms differ in which of the
                    // two events is the popup trigger.
                    checkForPopup(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) { checkForPopup(e); }

                private void checkForPopup(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        // update hover to what is under the cursor
                        updateHover(e.getX(),e.getY());
                        // show context menu for this position (iteration, group, or connector)
                        final int padding=10;
                        final int width=getWidth()-2*padding;
                        int nIterations=iterationMax-iterationMin+1;
                        double xStep=(nIterations>1)?(double)width/(nIterations-1):0;
                        // Rounds to the nearest axis: x 310 with padding 10 and a 200 px spacing
                        // gives 1.5, which rounds to axis 2.
                        int iterationIdx=(int)Math.round((e.getX()-padding)/xStep);
                        contextMenu.removeAll();
                        // iteration/group actions (only when the nearest axis is a valid iteration)
                        if (iterationIdx>=0 && iterationIdx<nIterations) {
                            // The group comes from hover, which may lie on another axis; the group
                            // actions below check for that.
                            clickedN=iterationIdx+iterationMin; clickedTopic=hoveredTopic;
                            itemSaveIteration.setText("Save results of iteration "+getDisplayLabel(clickedN));
                            contextMenu.add(itemSaveIteration);
                            // Group actions are offered only when the hovered group sits on the
                            // axis the menu refers to.
                            if (hoveredN==clickedN && clickedTopic!=-1) {
                                contextMenu.addSeparator();
                                itemIterationBroadcastColor.setText("Share colors of iteration "+getDisplayLabel(clickedN));
                                contextMenu.add(itemIterationBroadcastColor);
                                if (clickedN>iterationMin) {
                                    int prevVisIdx=findPrevVisibleAxis(clickedN-iterationMin);
                                    itemToTopicBroadcastColor.setText(String.format("For group %d show transitions from the previous (%s) iteration",clickedTopic,getDisplayLabel(iterationMin+prevVisIdx)));
                                    contextMenu.add(itemToTopicBroadcastColor);
                                }
                                if (clickedN<iterationMax) {
                                    int nextVisIdx=findNextVisibleAxis(clickedN-iterationMin);
                                    itemFromTopicBroadcastColor.setText(String.format("For group %d show transitions to the next (%s) iteration",clickedTopic,getDisplayLabel(iterationMin+nextVisIdx)));
                                    contextMenu.add(itemFromTopicBroadcastColor);
                                }
                                contextMenu.addSeparator();
                                String dispN=getDisplayLabel(clickedN);
                                // Counts come from dtAssignment and are cached there after the
                                // first call.
                                itemTopicAction_selectionAdd.setText("Group "+clickedTopic+" of "+dispN+": add to selection "+dtAssignment.getAssignmentCount(clickedN,clickedTopic)+" items");
                                itemTopicAction_selectionReplace.setText("Group "+clickedTopic+" of "+dispN+": replace selection by "+dtAssignment.getAssignmentCount(clickedN,clickedTopic)+" items");
                                contextMenu.add(itemTopicAction_selectionAdd);
                                contextMenu.add(itemTopicAction_selectionReplace);
                            }
                        }
                        // connector actions (below the items menu)
                        if (hoveredConnector!=null) {
                            contextMenu.addSeparator();
                            itemShowTransitions.setText(String.format("Show transitions: iteration %d group %d → iteration %d group %d (%d docs)",hoveredConnector.iterationLeft,hoveredConnector.topicLeft,hoveredConnector.iterationRight,hoveredConnector.topicRight, hoveredConnector.commonDocs));
                            contextMenu.add(itemShowTransitions);
                            contextMenu.addSeparator();
                            itemConnectorSharedDocs_selectionAdd.setText(hoveredConnector.commonDocs+" shared documents: add to selection");
                            contextMenu.add(itemConnectorSharedDocs_selectionAdd);
                            itemConnectorSharedDocs_selectionReplace.setText(hoveredConnector.commonDocs+" shared documents: replace selection");
                            contextMenu.add(itemConnectorSharedDocs_selectionReplace);
                        }
                        // word-cloud settings (only relevant with word clouds in the tooltip)
                        if (isTopicModelling && hasStopWordsRemoval) {
                            contextMenu.addSeparator();
                            contextMenu.add(miWcFreq);
                            contextMenu.add(miWcTW);
                            contextMenu.addSeparator();
                            contextMenu.add(rbOrderLabels);
                            contextMenu.add(rbOrderSimilarity);
                            contextMenu.add(rbOrderDocCount);
                        }
                        // An empty menu is not shown.
                        if (contextMenu.getComponentCount()>0)
                            contextMenu.show(e.getComponent(),e.getX(),e.getY());
                    }
                }
            });
            // enable tooltips
            setToolTipText("");
            // mouse motion for hover
            addMouseMotionListener(new MouseAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    // Every move recomputes the hover and repaints the frame.
                    updateHover(e.getX(),e.getY());
                }
            });
        }

        /**
         * Holds one axis's stacked bars in drawing order. Index i is a position from top to
         * bottom: topicOrder[i] is the group drawn there, and barY[i] and barH[i] are its top and
         * height in pixels. sep is the gap between bars.
         */
        private class SankeyBarLayout {
            int[] topicOrder;
            int[] barY;
            int[] barH;
            int sep;
        }
        /** Sankey connections, used for hover detection. */
        private java.util.List<SankeyConnector> sankeyConnectors = new java.util.ArrayList<SankeyConnector>();

        /** Find next visible axis index after fromIdx (exclusive), or -1 if none. */
        private int findNextVisibleAxis(int fromIdx){
            // Works on axis indexes counted from 0, not on iteration numbers; callers add
            // iterationMin to the result.
            for (int i = fromIdx+1; i < (iterationMax-iterationMin+1); i++)
                if (axisVisible[i]) return i;
            return -1;
        }

        /** Find previous visible axis index before fromIdx (exclusive), or -1 if none. */
        private int findPrevVisibleAxis(int fromIdx){
            // Same convention as findNextVisibleAxis, searching towards index 0.
            for (int i = fromIdx-1; i >= 0; i--)
                if (axisVisible[i]) return i;
            return -1;
        }

        /**
         * Connectors are tested first and take priority over bars. Otherwise each visible axis
         * within a horizontal tolerance is searched, matching a group by its rect in Sankey mode,
         * or by lying within 8 px of its marker's sy1 otherwise.
         */
        private void updateHover(int mx, int my){
            int padding = 10; int labelOffset = 20;
            int width = getWidth() - 2 * padding;
            int height = getHeight() - 2 * padding - labelOffset;
            int nIterations = iterationMax - iterationMin + 1;
            double xStep = nIterations > 1 ? (double) width / (nIterations - 1) : 0;
            float min1D = Float.MAX_VALUE, max1D = -Float.MAX_VALUE;
            for (oneEmbeddingItem item : er.results.values()) {
                min1D = java.lang.Math.min(min1D, item.y1);
                max1D = java.lang.Math.max(max1D, item.y1);
            }

            // Check sankey connectors first
            hoveredConnector = null;
            // Connector paths are rebuilt by each paint, so hits are tested against the last drawn
            // frame.
            if (cbSankey.isSelected())
                for (SankeyConnector conn : sankeyConnectors)
                    if (conn.path != null && conn.path.contains(mx, my)) {
                        hoveredConnector = conn;
                        setToolTipText(conn.getToolTipText());
                        // Group hover is cleared so only the flow is highlighted.
                        hoveredN = -1; hoveredTopic = -1;
                        jf.repaint();
                        return;
                    }

            boolean found = false;
            for (int iteration = 0; iteration < nIterations; iteration++) {
                if (!axisVisible[iteration]) continue;
                int N = getGroupCount(iterationMin + iteration);
                int x = padding + (int) (iteration * xStep);
                // 45 px in violin mode, the largest violin half-width, and 10 px otherwise, about
                // a bar's width on either side.
                int hoverTol = cbSankey.isSelected() && chViolinMode.getSelectedIndex() > 0 ? 45 : 10;
                if (java.lang.Math.abs(mx - x) <= hoverTol) {
                    for (int t = 0; t < N; t++) {
                        oneEmbeddingItem item = er.get(iterationMin + iteration, t);
                        if (item == null) continue;
                        if (item.rect == null) {
                            // No rect means standard mode, where the marker's cached screen y is
                            // compared.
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
                // Nothing is under the pointer, so hover is cleared and the tooltip removed.
                hoveredN = -1; hoveredTopic = -1;
                setToolTipText(null);
            }
            // Repaints the whole frame so the 2D panel shows the same hover.
            jf.repaint();
        }

        /** Set tooltip on this component for bar chart hover. */
        private void setTooltip(int iteration, int t){
            // Groups without a cluster assignment get an empty tooltip.
            oneClusterAssignmentItem c = hResult != null ? hResult.get(iteration, t) : null;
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
            // Null results are cached too, so groups without values are not searched again. The
            // cache lives as long as this panel.
            String ck = iteration + "-" + groupIdx + "-" + (membership ? "m" : "o");
            if (violinValueCache.containsKey(ck)) return violinValueCache.get(ck);
            if (dtAssignment==null || !dtAssignment.hasMembership()) { violinValueCache.put(ck,null); return null; }
            HashMap<Integer,Integer> asgn = dtAssignment.getDominantAssignments(iteration);
            HashMap<Integer,Float> ind = membership ? dtAssignment.getMembership(iteration) : dtAssignment.getOutlierScores(iteration);
            if (asgn==null || ind==null) { violinValueCache.put(ck,null); return null; }
            java.util.List<Float> vals = new java.util.ArrayList<Float>();
            // Collects the indicator of each document whose dominant group is groupIdx, skipping
            // documents without a value.
            for (Map.Entry<Integer,Integer> e : asgn.entrySet())
                if (e.getValue()==groupIdx) { Float v = ind.get(e.getKey()); if (v!=null) vals.add(v); }
            if (vals.isEmpty()) { violinValueCache.put(ck,null); return null; }
            float[] r = new float[vals.size()]; for (int i2=0;i2<vals.size();i2++) r[i2]=vals.get(i2);
            violinValueCache.put(ck,r); return r;
        }

        /** Describe a distribution as [min, q1, median, q3, max, mean]. */
        private float[] describeDistribution(float[] values){
            // Quartiles are read at fixed sorted positions without interpolation. For {0.1, 0.4,
            // 0.2, 0.9}, the sorted array gives q1 = 0.2 (index 1), median = 0.3, q3 = 0.9 (index
            // 3) and a mean of 0.4.
            if (values==null || values.length==0) return null;
            float[] sorted = values.clone();
            java.util.Arrays.sort(sorted);
            int n = sorted.length;
            float min = sorted[0], max = sorted[n-1];
            float q1 = sorted[java.lang.Math.max(0, n/4)];
            float med = n % 2 == 0 ? (sorted[n/2-1] + sorted[n/2]) / 2f : sorted[n/2];
            float q3 = sorted[java.lang.Math.min(n-1, 3*n/4)];
            float sum = 0; for (float v : sorted) sum += v;
            float mean = sum / n;
            return new float[]{min, q1, med, q3, max, mean};
        }

        /** Format one distribution statistics row. */
        private String formatDistRow(String label, float[] stats, String color){
            if (stats == null) return "";
            // The median column is bold, and all six numbers show three decimals.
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
            // Derives one kernel bandwidth and one maximum density from the values of every
            // visible non-noise group, so violin widths compare across groups and iterations. The
            // bandwidth is 0.9*spread*n^-0.2, clamped to [0.02, 0.12]; 100 values with a spread of
            // 0.2 give about 0.072.
            int vm = chViolinMode.getSelectedIndex();
            boolean hasUnc = dtAssignment!=null && dtAssignment.hasMembership();
            if (vm<=0 || !hasUnc) { globalViolinMaxProbDensity=0; return; }
            // Check if recomputation is needed (only when axisVisible or mode changes)
            int hash = vm*31 + Arrays.hashCode(axisVisible);
            // A zero maximum forces another attempt on the next paint.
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
                    // The noise group is left out, matching the drawing, where it gets no violin.
                    if (isDensityBased && t==N-1) continue;
                    // Mode 3 pools membership and outlier values together.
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
            // With fewer than three values the global maximum stays 0, and each violin is scaled
            // by its own maximum instead.
            if (allVals.size()<3) { globalViolinMaxProbDensity=0; return; }
            float[] all = new float[allVals.size()];
            for (int i=0;i<all.length;i++) all[i]=allVals.get(i);
            java.util.Arrays.sort(all);
            int na2 = all.length;
            float q1a = all[na2/4], q3a = all[java.lang.Math.min(na2-1,3*na2/4)];
            float meana=0; for (float v:all) meana+=v; meana/=na2;
            float vara=0; for (float v:all) vara+=(v-meana)*(v-meana); float stda=(float)java.lang.Math.sqrt(vara/na2);
            // Takes the smaller of the standard deviation and IQR/1.34, so a few extreme values do
            // not widen the kernel.
            float spread = java.lang.Math.min(stda, (q3a-q1a)/1.34f);
            // Nearly identical values give a spread close to 0; the larger of the standard
            // deviation and 0.02 is used then.
            if (spread < 0.01f) spread = java.lang.Math.max(stda, 0.02f);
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
                    boolean[] memFlags = vm==3 ? new boolean[]{true,false} : vm==1 ? new boolean[]{true} : new boolean[]{false};
                    for (boolean mem : memFlags){
                        float[] vals = getGroupIndicatorValues(iter,t,mem);
                        // Only groups with two or more values count, the same threshold
                        // drawViolinShape uses before drawing a violin.
                        if (vals!=null && vals.length>=2) {
                            int n=vals.length;
                            for (int b=0;b<nBins;b++){
                                // Bin centres cover [0,1], so bin 0 sits at 1/60 with 30 bins.
                                // Each kernel term is exp(-0.5*diff^2) without a normalising
                                // factor, so the mean is at most 1, reached when all values sit on
                                // one bin centre.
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
            // A value of 1 maps to the violin's top and 0 to its bottom; topY 100, height 200 and
            // value 0.25 give y 250, clamped into the violin.
            int yPx = topY + (int)((1f - value) * violinHeight);
            yPx = java.lang.Math.max(topY, java.lang.Math.min(topY + violinHeight, yPx));
            // The density of the bin holding the value sets the line's half-width, at least 2 px,
            // so the lines follow the violin's outline.
            int binIdx = (int)(value * nBins);
            binIdx = java.lang.Math.max(0, java.lang.Math.min(nBins-1, binIdx));
            float dAtVal = normDensity[binIdx];
            int halfW = java.lang.Math.max(2, (int)(dAtVal * maxHalfWidth));
            g2.setColor(color);
            g2.setStroke(new java.awt.BasicStroke(strokeWidth));
            if (drawLeft && drawRight)
                g2.drawLine(centerX-halfW, yPx, centerX+halfW, yPx);
            else if (drawRight)
                g2.drawLine(centerX, yPx, centerX+halfW, yPx);
            else if (drawLeft)
                g2.drawLine(centerX-halfW, yPx, centerX, yPx);
            // A small dot marks the median line.
            if (isBold) {
                g2.fillOval(centerX-2, yPx-2, 4, 4);
            }
        }

        private float medianOf(float[] arr){
            // Sorts a copy; an even count averages the two middle values.
            float[] s = arr.clone(); java.util.Arrays.sort(s);
            int n = s.length;
            return n%2==0 ? (s[n/2-1]+s[n/2])/2f : s[n/2];
        }

        /** Compute the hover bounds of each bar (or violin) on an axis. */
        private void precomputeBarPositions(int iteration, int x, int padding, int height){
            // Run for every visible axis before any flows are drawn, because a flow needs the
            // rects of both its axes. The rects follow the same sizes as renderSankeyColumn.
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
                // Bars of 5 px or less keep the narrow bar rect here, even in violin mode.
                if (showViolin && !isNoise && layout.barH[i]>5){
                    item.rect = new Rectangle(x-maxHW, layout.barY[i], maxHW*2, layout.barH[i]);
                } else {
                    item.rect = new Rectangle(x-rectW/2, layout.barY[i], rectW, layout.barH[i]);
                }
            }
        }

        private final Color COLOR_VIOLIN_MEMBERSHIP = new Color(70, 130, 180); // steel blue
        private final Color COLOR_VIOLIN_OUTLIER = new Color(200, 90, 80); // salmon red

        //========================================================================
        //
        // Paint methods

        @Override
        protected void paintComponent(Graphics g) {
            // The drawing order gives the layering: bar positions are computed first, flows are
            // drawn next, and axes, bars and markers go on top, followed by labels and the legend.
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            int padding = 10;
            int labelOffset = 20;
            int width = getWidth() - 2 * padding;
            int height = getHeight() - 2 * padding - labelOffset;

            int numIterations = iterationMax - iterationMin + 1;
            double xStep = numIterations > 1 ? (double) width / (numIterations - 1) : 0;

            // Find global min/max Y for 1D values for consistent scaling
            float min1D = Float.MAX_VALUE, max1D = -Float.MAX_VALUE;
            // Bounds are taken over all iterations, so 1D positions compare across axes.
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
                // Rects for every visible axis must exist before the transitions below are drawn.
                for (int i = 0; i < numIterations; i++) {
                    if (!axisVisible[i]) continue;
                    int nt = iterationMin + i;
                    int x = padding + (int) (i * xStep);
                    precomputeBarPositions(nt, x, padding, height);
                }
            }

            // Pass 2: Render Sankey transitions between visible axes.
            if (cbSankey.isSelected()) {
                // Each visible axis connects to the next visible one, skipping hidden ones; with
                // axis 1 hidden, axis 0 links straight to axis 2.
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

                // An axis is drawn dark only when every non-noise cluster occurs in that
                // iteration, that is, when its count of distinct clusters equals maxClusterN+1;
                // otherwise it is nearly white.
                boolean bAllClustersPresent = (hResult == null) ? false :
                        (hResult.getNclustersPresent(nt) == 1 + hResult.maxClusterN);

                // Hidden axes get a faint dashed line and nothing else.
                if (!axisVisible[i]) {
                    g2.setColor(new Color(250, 240, 240));
                    g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{2f}, 0f));
                } else if (bAllClustersPresent) {
                    g2.setColor(Color.darkGray);
                } else {
                    g2.setColor(new Color(245, 245, 245));
                }
                g2.drawLine(x, padding, x, padding + height);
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
                // Hidden iterations keep their label, greyed and in parentheses, as the place to
                // click to show them again.
                if (!axisVisible[i]) {
                    g2.setColor(Color.LIGHT_GRAY);
                    label = "(" + label + ")";
                } else {
                    g2.setColor(Color.BLACK);
                }
                // Centred under the axis.
                g2.drawString(label, lx - g2.getFontMetrics().stringWidth(label) / 2, padding + height + 15);
            }

            // Violin mode legend (top-left corner, only when Sankey + violin active).
            if (cbSankey.isSelected()
                    && chViolinMode.getSelectedIndex() > 0
                    && dtAssignment != null && dtAssignment.hasMembership()) {
                // The legend names what the violins show; in split mode it uses the same colours
                // as the two halves.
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
            // Recomputes the layout the same way as precomputeBarPositions, so the bars line up
            // with the flows drawn from those rects.
            SankeyBarLayout layout = computeBarLayout(iteration, padding, height);
            int N = layout.topicOrder.length;

            int violinMode = chViolinMode.getSelectedIndex();
            boolean hasUnc = (dtAssignment != null && dtAssignment.hasMembership());
            boolean showViolin = (violinMode > 0 && hasUnc);

            // Max violin half-width, bounded by the axis spacing (avoids inter-column overlap).
            int numIter = iterationMax - iterationMin + 1;
            int panelW = getWidth() - 2 * padding;
            double xStepLocal = numIter > 1 ? (double) panelW / (numIter - 1) : panelW;
            // Same clamped half-width as in precomputeBarPositions, so hover bounds and drawn
            // violins agree.
            int maxHW = showViolin ? Math.max(14, Math.min(45, (int) (xStepLocal * 0.35))) : 5;

            int rectW = 10; // fixed bar width in Bars mode

            if (!showViolin) {
                // Bars-only mode: rects used for click detection.
                for (int i = 0; i < N; i++) {
                    int t = layout.topicOrder[i];
                    int y = layout.barY[i], h = layout.barH[i];
                    oneClusterAssignmentItem cItem = (hResult != null) ? hResult.get(iteration, t) : null;
                    // Groups without a cluster assignment are drawn in translucent grey.
                    Color groupCol = (cItem == null) ? new Color(200, 200, 200, 180) : cItem.getColor();
                    oneEmbeddingItem item = er.get(iteration, t);
                    if (item != null) {
                        // Stored for hover hits and as the anchor of the flows.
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
                        // The noise group gets a fixed 10 px grey bar and no violin.
                        if (isNoise) {
                            int noiseW = 10;
                            item.rect = new Rectangle(x - noiseW / 2, y, noiseW, h);
                            g2.setColor(new Color(200, 200, 200, 180));
                            g2.fillRect(x - noiseW / 2, y, noiseW, h);
                            g2.setColor(new Color(160, 160, 160));
                            g2.drawRect(x - noiseW / 2, y, noiseW, h);
                        } else {
                            // The hover rect spans the full possible violin width, whatever the
                            // violin's actual shape.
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
                                // Each half is drawn 2 px off centre, so the 4 px group-coloured
                                // bar between them stays visible.
                                case 3: { // Both: membership on left, outlier on right, solid bar at center.
                                    float[] mv = getGroupIndicatorValues(iteration, t, true);
                                    float[] ov = getGroupIndicatorValues(iteration, t, false);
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
            // The hover outline, 2 px out, blinks; the selection outline, 3 px out with a 2.5 px
            // stroke, is always drawn. The stroke is restored afterwards.
            if (item == null || item.rect == null) return;
            if (hoveredN == iteration && hoveredTopic == t && blinkOn) {
                g2.setColor(Color.BLACK);
                g2.drawRect(item.rect.x - 2, item.rect.y - 2, item.rect.width + 4, item.rect.height + 4);
            }
            if (clickedGroupN == iteration && clickedGroupTopic == t) {
                g2.setColor(Color.BLACK);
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
            // Standard mode: each group is a dot at its 1D value, sized by the chosen feature and
            // coloured by its cluster.
            int N = getGroupCount(iteration);
            for (int t = 0; t < N; t++) {
                oneEmbeddingItem item = er.get(iteration, t);
                if (item == null) continue;

                // rect==null  → position from the normalised 1D value.
                // rect!=null  → rect from a previous Sankey render: use its vertical centre.
                int y;
                if (item.rect == null) {
                    // Scaled between the global bounds: with y1 in [-2, 2], a value of 1 gives
                    // 0.75 and lands three quarters of the way up. If all values are equal, the
                    // dots sit at mid-height.
                    float normY = max1D == min1D ? 0.5f : (item.y1 - min1D) / (max1D - min1D);
                    y = padding + height - (int) (normY * height);
                    // Cached for hover hit testing.
                    item.sx1 = x;
                    item.sy1 = y;
                } else {
                    y = item.rect.y + item.rect.height / 2;
                }

                oneClusterAssignmentItem cItem = (hResult != null) ? hResult.get(iteration, t) : null;
                int clusterID = (cItem != null) ? cItem.clusterN : -1;

                float factor = 1f;
                // With sizing on, the default factor is the cluster membership probability. A
                // metric is min-max normalised over all groups: 30 in a range of 10 to 50 gives
                // 0.5 and a 6 px dot (3 + (int)3.5).
                if (cbFeatures1D.isSelected()) {
                    factor = (cItem != null) ? cItem.clusterProb : 1f;
                    if (chFeatures.getSelectedIndex() > 0) {
                        float[] metrics = topicMetrics.getDataMetrics().get(iteration + "-" + t);
                        float[] minV = topicMetrics.getMinV();
                        float[] maxV = topicMetrics.getMaxV();
                        int idx = chFeatures.getSelectedIndex() - 1;
                        // A NaN bound, or a column with one value everywhere, falls back to full
                        // size.
                        factor = (Float.isNaN(minV[idx]) || Float.isNaN(maxV[idx]) || maxV[idx] == minV[idx])
                                ? 1f : (metrics[idx] - minV[idx]) / (maxV[idx] - minV[idx]);
                    }
                }

                g2.setColor((cItem == null) ? new Color(200, 200, 200, 180) : cItem.getColor());
                int size = 3 + (int) (factor * 7f);

                boolean violinActive = cbSankey.isSelected()
                        && chViolinMode.getSelectedIndex() > 0
                        && dtAssignment != null && dtAssignment.hasMembership();
                if (item.rect == null) {
                    g2.fillOval(x - size / 2, y - size / 2, size, size);
                } else if (!violinActive) {
                    // Stroke-only circle (Bars mode, post-Sankey).
                    // In violin mode the violin polygon IS the visual representation; skip the oval.
                    g2.drawOval(x - size / 2, y - size / 2, size, size);
                }

                // The whole hovered iteration gets short horizontal ticks through its dots, and
                // the hovered group's tick is thicker.
                if (hoveredN == iteration && blinkOn) {
                    g2.setColor(Color.BLACK);
                    if (hoveredTopic == t) g2.setStroke(new BasicStroke(2f));
                    g2.drawLine(x - (size + 2), y, x + (size + 2), y);
                }
                // Reset so the thick stroke does not carry over into later drawing.
                g2.setStroke(new BasicStroke(1f)); // restore stroke

                // Click selection: outline marker and flank it with membership/outlier arrows.
                if (clickedGroupN == iteration && clickedGroupTopic == t) {
                    g2.setColor(Color.BLACK);
                    g2.setStroke(new BasicStroke(2.5f));
                    int r = size + 6;
                    g2.drawRect(x - r / 2, y - r / 2, r, r);
                    g2.setStroke(new BasicStroke(1f));
                    // Compact membership/outlier indicators flanking the marker (not full-height violin).
                    g2.setFont(new Font("SansSerif", Font.BOLD, 9));
                    g2.setColor(new Color(13, 71, 161));
                    g2.drawString("\u25C0", x - size - 14, y + 4);
                    g2.setColor(new Color(216, 67, 21));
                    g2.drawString("\u25B6", x + size + 4, y + 4);
                }

            }
        }

        // Draws the flows between the topics of two neighbouring iterations
        private void renderSankeyTransitions(Graphics2D g2, int nL, int nR, int xL, int xR, int pad, int h) {
            // Draws one ribbon for each pair of groups that share documents. A ribbon's height at
            // each end is the share of that bar's documents it carries: 10 shared documents of a
            // 40-document group on an 80 px bar give 20 px. On each bar, ribbons stack from the
            // top in the order of the sorted groups on the other side.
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
                float[] metL = topicMetrics.getDataMetrics().get(nL + "-" + tL);
                // The first per-topic metric column is used as the group's document count, and
                // groups with fewer than one document get no flows.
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
                    // At least 1 px, so small flows stay visible and can be hovered.
                    int flowHeightL = Math.max(1, (int) (commonCount / docsInGroupL * itemL.rect.height));
                    int flowHeightR = Math.max(1, (int) (commonCount / docsInGroupR * itemR.rect.height));
                    int startY = itemL.rect.y + leftFlowOffset.getOrDefault(tL, 0);
                    int endY = itemR.rect.y + rightFlowOffset.getOrDefault(tR, 0);
                    // Ribbons start at the right edge of the left rect and end at the left edge of
                    // the right one, so they adapt to bar and violin widths.
                    int leftEdgeX = itemL.rect.x + itemL.rect.width;
                    int rightEdgeX = itemR.rect.x;
                    oneClusterAssignmentItem cL = (hResult != null) ? hResult.get(nL, tL) : null;
                    // The endpoint colours are the cluster colours at alpha 60, blended along the
                    // ribbon by the gradient; yellow and cyan mark ends without an assignment.
                    Color colorStart = (cL == null) ? Color.yellow : reduceAlpha(cL.getColor(), 60);
                    oneClusterAssignmentItem cR = (hResult != null) ? hResult.get(nR, tR) : null;
                    Color colorEnd = (cR == null) ? Color.CYAN : reduceAlpha(cR.getColor(), 60);
                    if (hResult != null && cL == null)
                        System.out.println(String.format("* Panic! oneClusterAssignmentItem==null for nL.tL=%d.%d", nL, tL));
                    if (hResult != null && cR == null)
                        System.out.println(String.format("* Panic! oneClusterAssignmentItem==null for nR.tR=%d.%d", nR, tR));
                    LinearGradientPaint gradient = new LinearGradientPaint(new Point2D.Float(leftEdgeX, 0f),
                            new Point2D.Float(rightEdgeX, 0f), new float[]{0f, 1f},
                            new Color[]{colorStart, colorEnd});
                    g2.setPaint(gradient);
                    // Both control points sit at the horizontal midpoint, so each edge leaves and
                    // enters horizontally and bends in between.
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
                    // Kept for hover hit testing until the next paint clears the list.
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
                    // Pushes the next flow on each bar further down.
                    leftFlowOffset.put(tL, leftFlowOffset.getOrDefault(tL, 0) + flowHeightL);
                    rightFlowOffset.put(tR, rightFlowOffset.getOrDefault(tR, 0) + flowHeightR);
                }
            }
        }

        // Draws a (half-)violin from a Gaussian kernel density estimate of the values
        private void drawViolinShape(Graphics2D g2, int centerX, int topY, int height, float[] values, Color fillColor,
                                     boolean drawLeft, boolean drawRight, int maxHalfWidth) {
            // Estimates a density on [0,1] with a Gaussian kernel at bin centres, then draws it as
            // a closed outline, down the right side from the top and back up the left side. The
            // bin count follows the height, height/3 clamped to [16, 50], so 90 px give 30 bins.
            // Fewer than two values or less than 6 px of height fall through to a plain bar.
            if (values != null && values.length >= 2 && height >= 6) {
                float[] sorted = values.clone();
                Arrays.sort(sorted);
                int n = sorted.length;
                float q1 = sorted[Math.max(0, n / 4)];
                float median = (n % 2 == 0) ? (sorted[n / 2 - 1] + sorted[n / 2]) / 2f : sorted[n / 2];
                float q3 = sorted[Math.min(n - 1, 3 * n / 4)];
                // The global bandwidth gives all violins the same smoothing; 0.05 is the fallback.
                float bw = (globalViolinBandwidth > 0f) ? globalViolinBandwidth : 0.05f;
                int nBins = Math.max(16, Math.min(50, height / 3));
                float[] density = new float[nBins];
                float localMax = 0f;
                for (int b = 0; b < nBins; b++) {
                    float t = (b + 0.5f) / nBins;
                    for (float v : values) {
                        float diff = (t - v) / bw;
                        density[b] += (float) Math.exp(-0.5 * diff * diff);
                    }
                    density[b] /= (float) n;
                    if (density[b] > localMax)
                        localMax = density[b];
                }
                // Dividing by the global maximum makes widths comparable between violins; without
                // one, each violin fills its own width.
                float normFactor = (globalViolinMaxProbDensity > 1e-9f) ? globalViolinMaxProbDensity : localMax;
                // All densities are zero, so a 4 px bar stands in for the violin.
                if (normFactor < 1e-9f) {
                    g2.setColor(fillColor);
                    g2.fillRect(centerX - 2, topY, 4, height);
                    return;
                }
                float[] normDensity = new float[nBins];
                for (int b = 0; b < nBins; b++) {
                    normDensity[b] = density[b] / normFactor;
                    // Capped at 1 so no violin exceeds its half-width.
                    if (normDensity[b] > 1f)
                        normDensity[b] = 1f;
                }
                float binH = (float) height / nBins;
                Path2D.Float path = new Path2D.Float();
                path.moveTo(centerX, topY);
                if (drawRight) {
                    // b runs from the top bin downwards, since bin b's centre sits (b+0.5) bins
                    // above the bottom.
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
                // The fill uses alpha 130, and the darker outline keeps the shape readable over
                // flows.
                g2.setColor(new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), 130));
                g2.fill(path);
                Stroke saved = g2.getStroke();
                g2.setColor(fillColor.darker());
                g2.setStroke(new BasicStroke(0.7f));
                g2.draw(path);
                // Quartile lines are thin and translucent; the median is thicker, nearly opaque
                // and marked with a dot.
                drawStatLine(g2, centerX, topY, height, normDensity, nBins, maxHalfWidth, q1, drawLeft, drawRight,
                        new Color(0, 0, 0, 100), 0.8f, false);
                drawStatLine(g2, centerX, topY, height, normDensity, nBins, maxHalfWidth, median, drawLeft, drawRight,
                        new Color(0, 0, 0, 220), 1.8f, true);
                drawStatLine(g2, centerX, topY, height, normDensity, nBins, maxHalfWidth, q3, drawLeft, drawRight,
                        new Color(0, 0, 0, 100), 0.8f, false);
                g2.setStroke(saved);
                return;
            }
            // too few values or too little space: draw a plain bar
            g2.setColor(fillColor);
            // A 4 px bar stands in for a full violin and a 2 px bar for a half.
            int w = (drawLeft && drawRight) ? 4 : 2;
            g2.fillRect(centerX - w / 2, topY, w, height);
        }

        private Color reduceAlpha(Color base, int alpha) {
            // Keeps the RGB and replaces the alpha; the flows use 60.
            return new Color(base.getRed(), base.getGreen(), base.getBlue(), alpha);
        }

        // Topics of the iteration that have an embedding, ordered by descending y1
        private List<Integer> getSortedTopicIndices(int nt) {
            // Groups without an embedding are left out. Sorting by descending 1D value puts the
            // highest value at the top of the stacked bars, as in standard mode, where higher
            // values are drawn higher.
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

        // Bar heights proportional to document counts, separated by small gaps
        private SankeyBarLayout computeBarLayout(int iteration, int padding, int targetHeight) {
            // Bar heights are proportional to document counts. With 500 px and 10 groups the gap
            // is min(3, 500/10-1) = 3, leaving 473 px after 27 px of gaps. Each bar gets its
            // truncated share, at least 1 px, and the rounding residual goes one pixel at a time
            // to the largest bars.
            int N = getGroupCount(iteration);
            SankeyBarLayout layout = new SankeyBarLayout();
            layout.topicOrder = new int[N];
            layout.barY = new int[N];
            layout.barH = new int[N];
            List<Integer> sorted = getSortedTopicIndices(iteration);
            // Groups without an embedding are appended after the sorted ones, so every group gets
            // a slot.
            for (int t = 0; t < N; t++) {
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
            // With no document counts at all, every bar gets 1 px, and the residual then adds one
            // pixel to at most N of them.
            if (totalDocs < 1f)
                totalDocs = 1f;
            layout.sep = (N <= 1) ? 0 : Math.max(0, Math.min(3, targetHeight / N - 1));
            int gapTotal = layout.sep * Math.max(0, N - 1);
            int availH = targetHeight - gapTotal;
            // At least one pixel per bar.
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
            // Three groups of 10 documents in 100 px get 33 px each, and the missing pixel goes to
            // the first of the equal bars because the sort is stable. At most N pixels are moved,
            // so any larger residual is left unused.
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
            // Bars stack from the top padding down, with sep pixels between them.
            int curY = padding;
            for (int i = 0; i < N; i++) {
                layout.barY[i] = curY;
                curY += layout.barH[i] + layout.sep;
            }
            return layout;
        }
    }

    // =====================================================================
    // 2D embedding panel
    protected class Embedding2DPanel extends JPanel {

        /**
         * The embedding whose 2D coordinates this panel plots; hover, click and visibility state
         * are shared with the 1D panel through the outer fields.
         */
        private final embeddingResult er;

        public Embedding2DPanel(embeddingResult er) {
            this.er = er;
            setBackground(Color.WHITE);
            // An empty tooltip registers the panel with the ToolTipManager, so the texts set
            // during hover are shown.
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
            // Takes the first item within 10 px of the pointer, in map order. A 2D hover also
            // clears any flow hover left by the 1D panel.
            hoveredConnector = null;
            boolean found = false;
            for (String key : er.results.keySet()) {
                oneEmbeddingItem item = er.results.get(key);
                // Keys are "iteration-topic", so both numbers are recovered from the key.
                String[] pts = key.split("-");
                int nt = Integer.parseInt(pts[0]);
                int tN = Integer.parseInt(pts[1]);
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
            // Repaints the whole frame so the 1D panel also shows the hover.
            jf.repaint();
        }

        private void setTooltip(int nt, int t) {
            // Same layout as the 1D tooltip, but without the distribution statistics.
            oneClusterAssignmentItem c = (hResult != null) ? hResult.get(nt, t) : null;
            if (c == null) {
                setToolTipText("");
                return;
            }
            String termsHtml=getTopTermsHtml(nt, t, 10);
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

            // The 40 px margin keeps dots and labels off the edges.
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

            // Normalised to the common bounds and flipped so larger y2 is drawn higher; in a 400
            // px high panel an item at the lower bound lands at y 360. Hover and link drawing read
            // these screen positions.
            for (oneEmbeddingItem item : er.results.values()) {
                double nX = (maxX == minX) ? 0.5 : (item.x2 - minX) / (maxX - minX);
                double nY = (maxY == minY) ? 0.5 : (item.y2 - minY) / (maxY - minY);
                item.sx2 = pad + (int) (nX * (w - 2 * pad));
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
                if (iterIdx < 0 || iterIdx >= axisVisible.length || !axisVisible[iterIdx]) {
                    continue;
                }
                // The hovered iteration is left for the last pass, so its dots and labels lie on
                // top.
                if (nt == hoveredN) {
                    continue;
                }
                drawItem(g2, item, nt, tN, false);
            }

            // Third pass: hovered iteration only (labels + blink)
            if ((hoveredN >= iterationMin) && (hoveredN <= iterationMax)) {
                // The hovered iteration's dots are drawn with group numbers, whether or not its
                // axis is hidden.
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

            if (hoveredConnector != null) {
                // The two ends of the flow hovered in the 1D panel, linked by a dashed line with
                // rings and labels.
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
                    // These labels use the raw iteration numbers, not display labels.
                    g2.drawString(hoveredConnector.iterationLeft + "." + hoveredConnector.topicLeft,
                            itemL.sx2 + 10, itemL.sy2 - 5);
                    g2.drawString(hoveredConnector.iterationRight + "." + hoveredConnector.topicRight,
                            itemR.sx2 + 10, itemR.sy2 - 5);
                }
            }
            // draw clicked group connections on top
            if (clickedGroupN >= iterationMin && clickedGroupTopic >= 0 && dtAssignment != null) {
                // Needs dtAssignment for the shared-document counts.
                drawClickedGroupConnections(g2);
            }
        }

        /**
         * Colour comes from the cluster assignment. Size reflects the chosen feature only when
         * cbFeatures2D is on and an assignment exists; a factor of 1 gives 10 px. Rounding differs
         * from the 1D view: a factor of 0.5 gives 3 + round(3.5) = 7 px here but 6 px there.
         */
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
                        if(chFeatures.getSelectedIndex()>0){
                            float[] metrics=topicMetrics.getDataMetrics().get(nt+"-"+tN);
                            float[] minV=topicMetrics.getMinV();
                            float[] maxV=topicMetrics.getMaxV();
                            int idx= chFeatures.getSelectedIndex()-1;
                            factor = (Float.isNaN(minV[idx]) || Float.isNaN(maxV[idx]) || (maxV[idx] == minV[idx]))?
                                    1: (metrics[idx]-minV[idx])/(maxV[idx]-minV[idx]);
                        }
                    }
                }
            }

            // filled circle: base size 3px, grows to 10px as factor -> 1.0
            g2.setColor(itemColor);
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
                    if (tN == hoveredTopic) {
                        g2.drawOval(item.sx2 - 10, item.sy2 - 10, 20, 20);
                    } else {
                        g2.drawOval(item.sx2 - 6, item.sy2 - 6, 12, 12);
                    }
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
        /**
         * Same colours as the arrow glyphs beside the selected dot in the 1D view.
         */
        private final Color COLOR_OUTGOING = new Color(216, 67, 21, 180); // dark orange

        /**
         * Different dash patterns keep incoming and outgoing links apart even without colour.
         */
        private final float[] DASH_INCOMING = {8f, 4f};           // regular dashes
        private final float[] DASH_OUTGOING = {10f, 3f, 3f, 3f};  // dash-dot pattern

        // ------------------------------------------------------------------
        // Main draw method
        // ------------------------------------------------------------------
        private void drawClickedGroupConnections(Graphics2D g2) {

            // Links the selected group to the groups of the nearest visible iteration on each
            // side, with width and label showing the number of shared documents.
            oneEmbeddingItem clickedItem = er.get(clickedGroupN, clickedGroupTopic);
            if (clickedItem == null) {
                return;
            }

            // ── Find visible neighbours ───────────────────────────────────────
            int clickedIdx = clickedGroupN - iterationMin;
            // -1 means there is no visible neighbour on that side, and that direction is skipped.
            int prevIter = -1;
            int nextIter = -1;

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
            // One maximum is taken over both directions, so widths compare between incoming and
            // outgoing links; starting at 1 avoids dividing by 0.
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
                    if (count <= 0) {
                        continue;
                    }
                    oneEmbeddingItem src = er.get(prevIter, t);
                    if (src == null) {
                        continue;
                    }

                    // Widths run from 1 to 4 px; 5 shared documents with a maximum of 20 give 1.75
                    // px.
                    float lw = 1f + 3f * count / maxDocs;

                    g2.setColor(COLOR_INCOMING);
                    g2.setStroke(new BasicStroke(lw, BasicStroke.CAP_ROUND,
                            BasicStroke.JOIN_ROUND, 10f, DASH_INCOMING, 0f));
                    g2.drawLine(src.sx2, src.sy2, clickedItem.sx2, clickedItem.sy2);
                    // The arrow points at the selected group, showing the flow direction.
                    drawArrowHead(g2, src.sx2, src.sy2, clickedItem.sx2, clickedItem.sy2, 10);

                    // Source marker: dark blue outline ring
                    g2.setStroke(new BasicStroke(1.5f));
                    g2.drawOval(src.sx2 - 7, src.sy2 - 7, 14, 14);

                    // Label next to source marker
                    g2.setFont(new Font("SansSerif", Font.BOLD, 10));
                    // Labels use display labels, e.g. "k=10.2".
                    g2.drawString(getDisplayLabel(prevIter) + "." + t, src.sx2 + 10, src.sy2 - 5);
                    // common docs count at midpoint of the connection
                    g2.setFont(new Font("SansSerif", Font.PLAIN, 9));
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
            // Drawn after the links, so the selected group's ring and label lie on top.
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
            // The two back corners lie size pixels back from the tip, at ±30° from the line. For a
            // left-to-right line with size 10 they are about 8 px back and about 5 px above and
            // below.
            double angle = Math.atan2(y2 - y1, x2 - x1);
            int ax = x2 - (int) (size * Math.cos(angle - Math.PI / 6));
            int ay = y2 - (int) (size * Math.sin(angle - Math.PI / 6));
            int bx = x2 - (int) (size * Math.cos(angle + Math.PI / 6));
            int by = y2 - (int) (size * Math.sin(angle + Math.PI / 6));
            // The fill uses a thin stroke, and the saved stroke is restored afterwards so the
            // line's dash pattern survives.
            Stroke savedStroke = g2.getStroke();
            g2.setStroke(new BasicStroke(1f));
            g2.fillPolygon(new int[]{x2, ax, bx}, new int[]{y2, ay, by}, 3);
            g2.setStroke(savedStroke);
        }

    }

    // --- Helpful tooltip builders for term weights and connectors ---
    private String buildTopTermsTable(int iteration, int topic, int topN, String title) {
        // Builds a table of up to topN terms with the highest weights for a group, taking term
        // names from topicTerms' header. NaN weights count as 0, and listing stops at the first
        // weight that is not positive. An empty string means nothing to show, which callers test
        // with isEmpty.
        if (!isTopicModelling || topicTerms == null || topicTerms.getDataMetrics() == null || topicTerms.getHeader() == null) return "";
        float[] weights = topicTerms.getDataMetrics().get(iteration + "-" + topic);
        if (weights == null) return "";
        String[] terms = topicTerms.getHeader();
        int n = Math.min(weights.length, terms.length);
        if (n == 0) return "";
        // Build index array sorted by weight desc
        Integer[] indices = new Integer[n];
        for (int i = 0; i < n; i++) indices[i] = i;
        // Sorts indexes rather than weights, so each weight keeps its term.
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
            if (w <= 0f) break; // only top positive weights
            sb.append("<tr><td>").append(terms[idx]).append("</td>");
            sb.append("<td align='right'>").append(String.format("%.4f", w)).append("</td></tr>");
            count++;
        }
        sb.append("</table>");
        return count > 0 ? sb.toString() : "";
    }

    private String getTopTermsHtml(int iteration, int topic, int topN) {
        return buildTopTermsTable(iteration, topic, topN, "Top terms");
    }

    /**
     * Lays out four tables side by side: the left group's top terms, terms that lost weight, terms
     * that gained weight, and the right group's top terms. The change is right minus left, so a
     * weight falling from 0.30 to 0.05 is listed as -0.2500 under Lost.
     */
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
            // Terms beyond the shorter of the two rows or the header are ignored.
            int n = Math.min(Math.min(weightsL.length, weightsR.length), terms.length);
            if (n > 0) {
                float[] diffs = new float[n];
                for (int i = 0; i < n; i++) {
                    float wL = Float.isNaN(weightsL[i]) ? 0f : weightsL[i];
                    float wR = Float.isNaN(weightsR[i]) ? 0f : weightsR[i];
                    diffs[i] = wR - wL;
                }
                // Lost: most negative
                Integer[] indices = new Integer[n];
                for (int i = 0; i < n; i++) indices[i] = i;
                // Ascending order puts the largest losses first, and the loop stops at the first
                // change that is not negative.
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
                    sbGained.append("<td align='right'><font color='#006600'>+").append(String.format("%.4f", diffs[idx])).append("</font></td></tr>");
                    countGained++;
                }
                sbGained.append("</table>");
                if (countGained > 0) gainedHtml = sbGained.toString();
            }
        }
        // If there is nothing at all to show, an empty string is returned and the tooltip omits
        // the section.
        if (tableFrom.isEmpty() && lostHtml.isEmpty() && gainedHtml.isEmpty() && tableTo.isEmpty()) return "";
        return "<br><table cellspacing='6'><tr><td valign='top'>" + tableFrom + "</td><td valign='top'>" + lostHtml + "</td><td valign='top'>" + gainedHtml + "</td><td valign='top'>" + tableTo + "</td></tr></table>";
    }

    // ---------- Classes ----------
    protected class SankeyConnector {
        /**
         * Iterations are iteration numbers and topics are group indexes. path is the ribbon's
         * screen outline from the last paint, used for hover hits.
         */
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

        /**
         * Cluster -1 shows as "Noise" and a missing assignment as "?"; up to 7 terms per table are
         * added below.
         */
        public String getToolTipText() {
            oneClusterAssignmentItem cL = (hResult != null) ? hResult.get(iterationLeft, topicLeft) : null;
            oneClusterAssignmentItem cR = (hResult != null) ? hResult.get(iterationRight, topicRight) : null;
            String clusterL = (cL != null) ? (cL.clusterN == -1 ? "Noise" : String.valueOf(cL.clusterN)) : "?";
            String clusterR = (cR != null) ? (cR.clusterN == -1 ? "Noise" : String.valueOf(cR.clusterN)) : "?";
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

    /**
     * Reads a CSV whose first column is dropped from both the header and the rows, keeping the
     * rest as floats. Rows stay in file order, and the chart takes row r as iteration
     * iterationMin+r.
     */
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
            // Cells are split on plain commas, with no quote handling. A cell that is not a number
            // throws NumberFormatException, which leaves this constructor, since only IOException
            // is caught here.
            try (BufferedReader br = new BufferedReader(new FileReader(path))) {
                int idxModelFidelity = -1;
                String line;
                if ((line = br.readLine()) != null) {
                    String[] s = line.split(",");
                    // An empty file leaves header null.
                    header = new String[s.length - 1];
                    for (int i = 1; i < s.length; i++) {
                        header[i - 1] = s[i];
                    }
                }
                while ((line = br.readLine()) != null) {
                    String[] parts = line.split(",");
                    // Each row's width comes from the row itself, so short rows give short arrays;
                    // the chart checks the length before reading.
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
            // Printed even when reading failed.
            System.out.println("* loaded per-iteration metrics from " + path);
        }
    }

    /**
     * The header and rows drop the first two columns, which form the key, so a row starting "3,2,"
     * is stored under "3-2". minV and maxV track each column's range for size normalisation.
     */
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
                    header = new String[s.length - 2];
                    for (int i = 2; i < s.length; i++) {
                        header[i - 2] = s[i];
                    }
                    // Both bounds start as NaN, so the first value seen sets them.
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
                        // A bad cell ends parsing of that row: its remaining values stay 0 and the
                        // row is still stored. The only other effect of error is to suppress the
                        // success message.
                        try {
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
                    // Key cells are not trimmed, so they must match the iteration and topic
                    // numbers exactly as other code formats them, e.g. "3" and not " 3".
                    key = parts[0] + '-' + parts[1];
                    dataMetrics.put(key, metrics);
                }
            } catch (IOException e) {
                System.err.println("* Error reading CSV file: " + e.getMessage());
                error = true;
            }
            // Printed only when every cell was parsed.
            if (!error) System.out.println("* loaded per-topic metrics from " + path);
        }
    }

    protected class hdbscanResult {
        /**
         * Fraction of all assignments labelled noise, from 0 to 1; the label multiplies it by 100.
         */
        float fNoisePerc;
        /**
         * maxClusterN is the highest cluster id seen, or -1 when all items are noise, so the
         * cluster count is maxClusterN+1.
         */
        int maxClusterN = -1, noiseSize = 0;
        Vector<Color> clusterColors = null;

        /**
         * Noise is light grey, and clusters with an entry in the colours file take the colour at
         * their index. Others fall back to a hue spread by index over maxClusterN, read through
         * the outer hResult, which loadHDBScanResults points at this object before adding entries.
         */
        public Color getClusterColor(int clusterIdx) {
            if (clusterIdx == -1) return Color.lightGray;
            if (clusterColors != null && clusterIdx < clusterColors.size())
                return clusterColors.elementAt(clusterIdx);
            return Color.getHSBColor( 1.0f * clusterIdx / hResult.maxClusterN, 0.8f, 0.8f);
        }

        // the key is " iteration, topicN " joined by a dash
        HashMap<String,oneClusterAssignmentItem> results = new HashMap<>();

        // the key is iteration index, the value is the set of clusters present in that iteration
        HashMap<Integer, HashSet<Integer>> presentClusters = new HashMap<>();

        /**
         * 12 noise items out of 60 give 0.2; with no items the value stays 0.
         */
        public void computeNoisePerc() {
            if (results.size()>0)
                fNoisePerc = noiseSize * 1.0f / results.size();
        }

        /**
         * The cluster colour is fixed when the item is added, using maxClusterN as it stands at
         * that moment for the fallback hue. Noise only raises the noise count; other ids are added
         * to the iteration's set of present clusters.
         */
        public void put(int Iteration, int topicN, int clusterN, float clusterProb, Color color) {
            results.put(getKey(Iteration, topicN), new oneClusterAssignmentItem(Iteration, topicN, clusterN, clusterProb,
                    color, getClusterColor(clusterN)));
            if (clusterN>maxClusterN) maxClusterN = clusterN;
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

        /**
         * Counts distinct non-noise clusters; an iteration with no entries gives 0.
         */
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

    /**
     * One group's clustering result. colorItem is the group's own colour from the results file,
     * colorCluster is its cluster's colour, and clusterProb is the membership probability used for
     * marker sizes.
     */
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

        /**
         * Reads the check box at call time, so toggling it recolours everything at the next paint
         * without reloading.
         */
        public Color getColor() {
            return (cbClColorsByMDS.isSelected()) ? colorCluster : colorItem;
        }

        /**
         * Builds the metric table and highlights in yellow the row of the feature chosen in
         * chFeatures, using the same offset of one between box index and metric column.
         */
        public String getToolTipContent(String extraStat) {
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
            // Keyed by exact column names; columns without an entry show "No description
            // available".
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
                    // The first metric column is shown as a whole number because it is the
                    // document count; the rest use four decimals.
                    str.append("<tr ").append(rowStyle).append("><td>").append(headerName).append("</td><td>")
                            .append((i == 0) ? (int) v[i] : String.format("%.4f", v[i])).append("</td><td><i>")
                            .append(expl).append("</i></td></tr>");
                }
            }
            str.append("</table>");

            // extraStat, such as the distribution table, goes below the metric table.
            if (extraStat != null && !extraStat.isEmpty())
                str.append(extraStat);

            return str.toString();
        }

        /**
         * Wraps the table in the yellow-background HTML tooltip body.
         */
        public String getToolTipText(String extraStat) {
            return "<html><body style='background-color: rgb(255,255,204)'>" + getToolTipContent(extraStat) + "</body></html>";
        }
    }

    // -------------------------------------------------------------------------
    // Inner class: DocsTopicsAssignment
    // Stores per-iteration document-to-topic assignments loaded from a CSV file
    // and offers lookups and counts over them.
    // -------------------------------------------------------------------------
    protected class DocsTopicsAssignment {

        /**
         * Per iteration, the dominant group of each document index, taken from the document's row
         * with the highest weight.
         */
        private HashMap<Integer, HashMap<Integer, Integer>> dominantAssignments           = new HashMap<>();
        /**
         * The weight vector kept with the dominant row: the topic_N_weight cells when the file has
         * them, otherwise just that row's weight.
         */
        private HashMap<Integer, HashMap<Integer, double[]>>  doc_topics                  = new HashMap<>();
        /**
         * Filled only when the column exists and the cell is neither empty nor "nan".
         */
        private HashMap<Integer, HashMap<Integer, Float>>    doc_membership       = new HashMap<>();
        private HashMap<Integer, HashMap<Integer, Float>>    doc_outlierScore   = new HashMap<>();
        /**
         * Column positions found by header name; -1 means the column is absent.
         */
        private int colMembership = -1;
        private int colOutlier    = -1;
        // Index of the first topic_N_weight column and how many such columns exist.
        // -1 / 0 means "no per-topic weight columns found".
        private boolean hasTopicWeightCols  = false;
        private int     firstTopicWeightCol = -1;
        private int     nTopicWeightCols    = 0;

        /**
         * Returns the stored map itself, or null for an unknown iteration.
         */
        public HashMap<Integer, Integer> getDominantAssignments(int it) {
            return dominantAssignments.get(it);
        }

        public HashMap<Integer, double[]> getDocTopicsWeights(int it) {
            return doc_topics.get(it);
        }

        /**
         * True as soon as any iteration has one membership value.
         */
        public boolean hasMembership() {
            return !doc_membership.isEmpty();
        }

        public boolean hasOutlierScores() {
            return !doc_outlierScore.isEmpty();
        }

        public HashMap<Integer, Float> getMembership(int it) {
            return doc_membership.get(it);
        }

        public HashMap<Integer, Float> getOutlierScores(int it) {
            return doc_outlierScore.get(it);
        }

        /**
         * Caches both single-group counts and pair counts. Keys have two or four parts, such as
         * "3-1" and "3-1-4-2", so for non-negative numbers they cannot collide. The data is loaded
         * once, so entries never go stale.
         */
        private HashMap <String, Integer> hmCounts = new HashMap <String, Integer>();        
        
        public String getKey(int a, int b) {
            return String.valueOf(a) + "-" + String.valueOf(b);
        }
        
        public String getKey(int a, int b, int c, int d) {
            return String.valueOf(a) + "-" + String.valueOf(b) + "-" + String.valueOf(c) + "-" + String.valueOf(d);
        }        
        
        /**
         * Counts documents whose dominant group is Topic in Iteration; an unknown iteration gives
         * 0, which is also cached.
         */
        public int getAssignmentCount(int Iteration, int Topic) {
            String key = getKey(Iteration, Topic);
            if (hmCounts.containsKey(key))
                return hmCounts.get(key);        
            
            int count = 0;
            HashMap<Integer, Integer> map = dominantAssignments.get(Iteration);
            if (map != null)
                for (int doc_idx: map.keySet())
                    if (Topic == map.get(doc_idx))
                        ++count;
                
            hmCounts.put(key, count);
            return count;
        }
        
        /**
         * Not cached, and its order follows the HashMap's keys.
         */
        public List<Integer> getAssignmentList(int Iteration, int Topic) {
            List<Integer> docs = new ArrayList <Integer>();
            HashMap<Integer, Integer> map = dominantAssignments.get(Iteration);
            if (map != null)
                for (int doc_idx: map.keySet())
                    if (Topic == map.get(doc_idx))
                        docs.add(doc_idx);
            
            return docs;
        }        
        
        // Returns the number of documents that were assigned to Topic_L in Iteration_L and assigned to Topic_R in Iteration_R.
        public int getCommonDocsCount(int Iteration_L, int Topic_L, int Iteration_R, int Topic_R) {
            // A document dominated by group 2 in iteration 3 and by group 5 in iteration 4 counts
            // towards (3, 2, 4, 5). A missing iteration gives 0 without caching.
            String key = getKey(Iteration_L, Topic_L, Iteration_R, Topic_R);
            if (hmCounts.containsKey(key))
                return hmCounts.get(key);
                
            HashMap<Integer, Integer> map_L = dominantAssignments.get(Iteration_L);
            HashMap<Integer, Integer> map_R = dominantAssignments.get(Iteration_R);
            if ((map_L == null) || (map_R == null))
                return 0;
            
            int count = 0;
            for (Map.Entry<Integer, Integer> entry: map_L.entrySet())
                if (entry.getValue() == Topic_L) {
                    // Documents absent from the right iteration are skipped.
                    Integer T = map_R.get(entry.getKey());
                    if ((T != null) && (T == Topic_R))
                        ++count;
                }
            
            hmCounts.put(key, count);
            return count;
        }
        
        /**
         * Same matching as getCommonDocsCount, but returns the document indexes and is not cached.
         */
        public List<Integer> getCommonDocsList(int Iteration_L, int Topic_L, int Iteration_R, int Topic_R) {
            List<Integer> list = new ArrayList <Integer>();
            HashMap<Integer, Integer> map_L = dominantAssignments.get(Iteration_L);
            HashMap<Integer, Integer> map_R = dominantAssignments.get(Iteration_R);
            if ((map_L == null) || (map_R == null))
                return list;
            
            for (Map.Entry<Integer, Integer> entry: map_L.entrySet())
                if (entry.getValue() == Topic_L) {
                    Integer T = map_R.get(entry.getKey());
                    if ((T != null) && (T == Topic_R))
                        list.add(entry.getKey());
                }
            
            return list;
        }

        // Parse the assignments CSV: columns 0..3 hold
        //   iteration, doc_index, dominant_topic, dominant_weight;
        // optional topic_N_weight, membership_prob and outlier_score columns
        // are located by their header names.
        public DocsTopicsAssignment(String fname) {
            loadCsvData(fname);
        }

        /**
         * A missing file only logs and leaves every map empty. When several rows share an
         * iteration and document, the one with the highest weight sets the dominant group and
         * weights: rows with topic 1 at 0.3 and topic 4 at 0.6 make topic 4 dominant, and ties
         * keep the first row. Non-empty membership and outlier cells are written for every row, so
         * the last such row's value stays.
         */
        private void loadCsvData(String path) {
            File file = new File(path);
            if (!file.exists()) {
                System.err.println("Assignment file not found: " + path);
                return;
            }
            // Only needed while reading, to compare each row with the best row seen so far for its
            // document.
            HashMap<Integer, HashMap<Integer, Float>> maxWeights = new HashMap<>();
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String headerLine = br.readLine();
                if (headerLine == null)
                    return;

                // ── parse header to find fixed-column indices ──────────────
                String[] hdr = headerLine.split(",");
                int firstTW = -1, lastTW = -1;
                // Header names are trimmed, and any number of topic_N_weight columns is allowed.
                for (int i = 0; i < hdr.length; i++) {
                    String h = hdr[i].trim();
                    if (h.equals("membership_prob"))
                        colMembership = i;
                    else if (h.equals("outlier_score"))
                        colOutlier = i;
                    else if (h.startsWith("topic_") && h.endsWith("_weight")) {
                        if (firstTW < 0) firstTW = i;
                        lastTW = i;
                    }
                }
                hasTopicWeightCols  = (firstTW >= 0);
                firstTopicWeightCol = firstTW;
                // Assumes the weight columns are contiguous; columns 4 to 9 give 6.
                nTopicWeightCols    = (firstTW >= 0) ? (lastTW - firstTW + 1) : 0;

                String line;
                while ((line = br.readLine()) != null) {
                    // The limit -1 keeps trailing empty cells, so column positions stay aligned
                    // with the header.
                    String[] parts = line.split(",", -1);
                    // Rows without the four fixed columns are skipped silently.
                    if (parts.length < 4)
                        continue;
                    try {
                        int   Iteration   = Integer.parseInt(parts[0].trim());
                        int   docIdx   = Integer.parseInt(parts[1].trim());
                        int   topicID  = Integer.parseInt(parts[2].trim());
                        float weight   = Float.parseFloat(parts[3].trim());

                        // Build doc-topic weight array
                        double[] weights;
                        if (hasTopicWeightCols) {
                            weights = new double[nTopicWeightCols];
                            // Cells missing at the end of a row leave 0.0 in the array.
                            for (int i = 0; i < nTopicWeightCols
                                    && (firstTopicWeightCol + i) < parts.length; i++) {
                                String v = parts[firstTopicWeightCol + i].trim();
                                // Empty and "nan" cells are read as 0.
                                weights[i] = (v.isEmpty() || v.equalsIgnoreCase("nan"))
                                                ? 0.0 : Double.parseDouble(v);
                            }
                        } else {
                            weights = new double[]{ weight };
                        }

                        // Membership probability (safe: skip if column missing)
                        if (colMembership >= 0 && colMembership < parts.length) {
                            String v = parts[colMembership].trim();
                            if (!v.isEmpty() && !v.equalsIgnoreCase("nan")) {
                                doc_membership.putIfAbsent(Iteration, new HashMap<>());
                                doc_membership.get(Iteration).put(docIdx, Float.parseFloat(v));
                            }
                        }

                        // Outlier score (safe: skip if column missing)
                        if (colOutlier >= 0 && colOutlier < parts.length) {
                            String v = parts[colOutlier].trim();
                            if (!v.isEmpty() && !v.equalsIgnoreCase("nan")) {
                                doc_outlierScore.putIfAbsent(Iteration, new HashMap<>());
                                doc_outlierScore.get(Iteration).put(docIdx, Float.parseFloat(v));
                            }
                        }

                        // Take the maximum weight per document
                        maxWeights.putIfAbsent(Iteration, new HashMap<>());
                        dominantAssignments.putIfAbsent(Iteration, new HashMap<>());
                        doc_topics.putIfAbsent(Iteration, new HashMap<>());
                        Float curMax = maxWeights.get(Iteration).get(docIdx);
                        // Strict greater-than, so the first of equally weighted rows wins.
                        if ((curMax == null) || (weight > curMax)) {
                            maxWeights.get(Iteration).put(docIdx, weight);
                            dominantAssignments.get(Iteration).put(docIdx, topicID);
                            doc_topics.get(Iteration).put(docIdx, weights);
                        }
                    } catch (NumberFormatException ex) {
                        // A malformed number skips only this row.
                        System.out.println ("* error: " + line + "\n" + ex);
                    }
                }
                // The membership note appears whenever the membership column exists, whether or
                // not the outlier column does.
                System.out.println("Loaded assignments across "
                        + dominantAssignments.size() + " iterations"
                        + (colMembership >= 0 ? " (with membership & outlier)" : "")
                        + (hasTopicWeightCols  ? " (with " + nTopicWeightCols + " topic-weight cols)" : ""));
            } catch (IOException ioException) {
                System.err.println("Error reading assignment file: " + ioException.getMessage());
            }
        }
    }

    // ---------- Members no piece held, written from their callers ----------

    /**
     * Shows the embedding chosen in chEmbeddings: its 1D axes in bottomLeft, its 2D layout in
     * bottomRight. Called before the layout exists too, then it does nothing.
     */
    protected void renderTopics() {
        if (bottomLeft == null || bottomRight == null) return;
        bottomLeft.removeAll();
        bottomRight.removeAll();
        // If no embedding has been loaded yet, both panels stay empty until loadEmbeddingResults
        // adds one.
        int idx = chEmbeddings.getSelectedIndex();
        if (idx >= 0 && idx < vEmbeddingResults.size()) {
            embeddingResult er = vEmbeddingResults.elementAt(idx);
            // Fresh panels on each call, so cached violin values, scales and connector paths start
            // anew.
            bottomLeft.add(new Embedding1DPanel(er), BorderLayout.CENTER);
            bottomRight.add(new Embedding2DPanel(er), BorderLayout.CENTER);
        }
        bottomLeft.revalidate();
        bottomLeft.repaint();
        bottomRight.revalidate();
        bottomRight.repaint();
    }

    /**
     * Reads the HDBSCAN output: resultsCsv has iteration,topic,cluster,probability,r,g,b (the item
     * colour), colorsCsv has cluster,r,g,b (the colour of the cluster centroid). Both with a header.
     */
    protected void loadHDBScanResults(String resultsCsv, String colorsCsv) {
        hdbscanResult hr = new hdbscanResult();
        // The colours file is read first, skipping its header. Rows with negative ids or fewer
        // than four cells are skipped, and the vector grows to the largest id, leaving any gaps
        // null.
        try (BufferedReader br = new BufferedReader(new FileReader(colorsCsv))) {
            Vector<Color> colors = new Vector<>();
            String line = br.readLine();
            while ((line = br.readLine()) != null) {
                String[] s = line.split(",");
                if (s.length < 4) continue;
                int n = Integer.parseInt(s[0].trim());
                if (n < 0) continue;
                if (colors.size() <= n) colors.setSize(n + 1);
                colors.set(n, new Color(Integer.parseInt(s[1].trim()), Integer.parseInt(s[2].trim()), Integer.parseInt(s[3].trim())));
            }
            // Set only after the whole colours file was read; an error leaves clusterColors null,
            // and getClusterColor then uses fallback hues.
            hr.clusterColors = colors;
        } catch (IOException | NumberFormatException ex) {
            System.out.println("* error reading cluster colours from " + colorsCsv + ": " + ex);
        }
        hResult = hr; // getClusterColor reads maxClusterN through hResult
        try (BufferedReader br = new BufferedReader(new FileReader(resultsCsv))) {
            String line = br.readLine();
            while ((line = br.readLine()) != null) {
                String[] s = line.split(",");
                // Rows with fewer than seven cells are skipped, and a parse error stops reading
                // but keeps the rows added so far.
                if (s.length < 7) continue;
                hr.put(Integer.parseInt(s[0].trim()), Integer.parseInt(s[1].trim()), Integer.parseInt(s[2].trim()),
                        Float.parseFloat(s[3].trim()),
                        new Color(Integer.parseInt(s[4].trim()), Integer.parseInt(s[5].trim()), Integer.parseInt(s[6].trim())));
            }
            hr.computeNoisePerc();
            System.out.println("* loaded HDBSCAN results from " + resultsCsv);
        } catch (IOException | NumberFormatException ex) {
            System.out.println("* error reading HDBSCAN results from " + resultsCsv + ": " + ex);
        }
        // maxClusterN 4 with fNoisePerc 0.2 shows " 5 clusters, noise 20% ".
        lHDBScan.setText(" " + (hr.maxClusterN + 1) + " clusters, noise " + Math.round(100 * hr.fNoisePerc) + "% ");
        // Redraws with the new colours and membership probabilities.
        renderTopics();
    }

    /**
     * Reads the embeddings output: iteration,topic and then three columns per embedding,
     * named label_1d, label_2dx, label_2dy. An embedding with a known label is replaced, a new one
     * is added to chEmbeddings and selected.
     */
    protected void loadEmbeddingResults(String csv) {
        try (BufferedReader br = new BufferedReader(new FileReader(csv))) {
            String line = br.readLine();
            if (line == null) return;
            String[] header = line.split(",");
            // Three columns per embedding follow iteration and topic, so 8 columns hold 2
            // embeddings. The label is the first column's name without "_1d", so "umap_1d" becomes
            // "umap".
            int nEmb = (header.length - 2) / 3;
            embeddingResult[] ers = new embeddingResult[nEmb];
            for (int e = 0; e < nEmb; e++) {
                String h = header[2 + 3 * e].trim();
                ers[e] = new embeddingResult(h.endsWith("_1d") ? h.substring(0, h.length() - 3) : h);
            }
            while ((line = br.readLine()) != null) {
                String[] s = line.split(",");
                // Rows too short to hold every embedding are skipped.
                if (s.length < 2 + 3 * nEmb) continue;
                int iteration = Integer.parseInt(s[0].trim()), topic = Integer.parseInt(s[1].trim());
                for (int e = 0; e < nEmb; e++)
                    ers[e].put(iteration, topic, Float.parseFloat(s[2 + 3 * e]), Float.parseFloat(s[3 + 3 * e]), Float.parseFloat(s[4 + 3 * e]));
            }
            int lastNew = -1;
            for (embeddingResult er : ers) {
                int idx = -1;
                // Matched by label: an existing embedding is replaced in place and keeps its
                // position in the box, and only new labels are added to chEmbeddings.
                for (int i = 0; i < vEmbeddingResults.size() && idx < 0; i++)
                    if (vEmbeddingResults.elementAt(i).sEmbeddingLabel.equals(er.sEmbeddingLabel)) idx = i;
                if (idx >= 0) {
                    vEmbeddingResults.set(idx, er);
                } else {
                    vEmbeddingResults.add(er);
                    chEmbeddings.addItem(er.sEmbeddingLabel);
                    lastNew = vEmbeddingResults.size() - 1;
                }
            }
            System.out.println("* loaded " + nEmb + " embeddings from " + csv);
            // Selecting the newest added embedding fires the box's listener, which renders;
            // otherwise an explicit render shows the replaced data.
            if (lastNew >= 0 && chEmbeddings.getSelectedIndex() != lastNew) chEmbeddings.setSelectedIndex(lastNew);
            else renderTopics();
        } catch (IOException | NumberFormatException ex) {
            System.out.println("* error reading embeddings from " + csv + ": " + ex);
        }
    }

    /**
     * Line chart of the per-iteration metrics whose check boxes in cbIterationMetrics are on,
     * each scaled to its own range; row r belongs to iteration iterMin+r.
     */
    protected class IterationMetricsChart extends JComponent {
        /**
         * rows is kept by reference, so it is the same vector pIM holds.
         */
        private final String[] header;
        private final Vector<float[]> rows;
        private final int iterMin, iterMax;

        public IterationMetricsChart(String[] header, Vector<float[]> rows, int iterMin, int iterMax) {
            this.header = header;
            this.rows = rows;
            this.iterMin = iterMin;
            this.iterMax = iterMax;
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Paints its own white background instead of calling super.
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.WHITE);
            g2.fillRect(0, 0, getWidth(), getHeight());
            // Without metrics, only the white background is drawn.
            if (header == null || rows == null || rows.isEmpty()) return;
            int padding = 10, labelOffset = 15;
            int width = getWidth() - 2 * padding, height = getHeight() - 2 * padding - labelOffset;
            int n = iterMax - iterMin + 1;
            // One vertical grid line per iteration, labelled with its display label.
            double xStep = n > 1 ? (double) width / (n - 1) : 0;
            g2.setColor(Color.GRAY);
            for (int i = 0; i < n; i++) {
                int x = padding + (int) (i * xStep);
                g2.drawLine(x, padding, x, padding + height);
                String label = getDisplayLabel(iterMin + i);
                g2.drawString(label, x - g2.getFontMetrics().stringWidth(label) / 2, padding + height + labelOffset);
            }
            g2.setStroke(new BasicStroke(2f));
            // Column m pairs with box m because both come from pIM's header; unchecked or missing
            // boxes are skipped.
            for (int m = 0; m < header.length; m++) {
                if (cbIterationMetrics == null || m >= cbIterationMetrics.length || cbIterationMetrics[m] == null
                        || !cbIterationMetrics[m].isSelected()) continue;
                // Each metric is scaled to its own range, so values 2, 4 and 6 plot at the bottom,
                // middle and top, and the lines show shape rather than magnitude.
                float min = Float.NaN, max = Float.NaN;
                for (float[] r : rows)
                    if (m < r.length && !Float.isNaN(r[m])) {
                        if (Float.isNaN(min) || r[m] < min) min = r[m];
                        if (Float.isNaN(max) || r[m] > max) max = r[m];
                    }
                if (Float.isNaN(min)) continue;
                g2.setColor(getMetricColor(header[m]));
                int px = -1, py = -1;
                // Row i is placed on iteration iterMin+i, and rows beyond the iteration count are
                // not drawn.
                for (int i = 0; i < rows.size() && i < n; i++) {
                    float[] r = rows.elementAt(i);
                    // A NaN or missing cell breaks the line, because the next point has no
                    // predecessor to join.
                    if (m >= r.length || Float.isNaN(r[m])) { px = -1; continue; }
                    int x = padding + (int) (i * xStep);
                    // A metric with one value everywhere is drawn at mid-height.
                    int y = padding + height - (max > min ? (int) ((r[m] - min) / (max - min) * height) : height / 2);
                    if (px >= 0) g2.drawLine(px, py, x, y);
                    g2.fillOval(x - 3, y - 3, 6, 6);
                    px = x;
                    py = y;
                }
            }
        }
    }

}
