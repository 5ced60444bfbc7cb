package spade.analysis.tools.table_processing.iterative;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class RunTopicModellingIterativelyExt_VisFrame {
    
    /**
     * Class to store the results of embedding per one item
     */
    protected class embeddingResult{
        String sEmbeddingLabel=null; // the label of the embedding type
        HashMap<String, oneEmbeddingItem> results=null; // key is "iteration-topic", value is oneEmbeddingItem
        public embeddingResult (String sEmbeddingLabel){
            this.sEmbeddingLabel=sEmbeddingLabel;
            results = new HashMap<>();
        }
        public void put(int Iteration, int topicN, float x1, float x2, float y2){
            results.put(getKey(Iteration, topicN), new oneEmbeddingItem(x1, x2, y2));
        }
        public oneEmbeddingItem get(int Iteration, int topicN){
            // A missing key is logged and null is returned, so callers must check for null.
            if (results.get(getKey(Iteration, topicN)) == null) System.out.println("* error getting embedding item, iteration = "+Iteration+", item = "+topicN);
            return results.get(getKey(Iteration, topicN));
        }
        protected String getKey(int Iteration, int topicN){
            // E.g. iteration 3, topic 7 gives "3-7". This must match the format used by put and
            // get.
            return ""+Iteration+"-"+topicN;
        }
    }

    /**
     * Embedding coordinates of one item
     */
    protected class oneEmbeddingItem{
        public float y1,x2,y2;
        public int sx1, sy1, sx2, sy2;
        public Rectangle rect=null;
        public oneEmbeddingItem(float y1, float x2, float y2){
            this.y1=y1;this.x2=x2;this.y2=y2;
        }
    }

    protected int iterationMin,iterationMax, nItemsInGroup=-1;
    protected boolean isDensityBased=false;
    public boolean wcByFrequency=true, wcByTopicWeights=true;
    public String wcOrderMode="labels";
    public boolean isTopicModelling=false;
    public boolean hasStopWordsRemoval=false;
    public String processedDocsFile=null; // the file name of processed docs

    /**
     * One flag per iteration from iterationMin to iterationMax, all visible at start.
     */
    private boolean[] axisVisible; // Visibility state for each X-axis position (iteration)
    protected perIterationMetrics pIM=null; // plain metrics per iteration
    protected perTopicMetrics topicMetrics=null; // more detailed metrics per topic
    protected perTopicMetrics topicTerms=null; // terms per topic
    protected Vector<embeddingResult> vEmbeddingResults=new Vector<>();
    protected hdbscanResult hResult=null;
    public DocsTopicsAssignment dtAssignment; // for visualizing topic assignments
    protected int hoveredN=-1, hoveredTopic=-1; // hovered item and topic index
    private SankeyConnector hoveredConnector = null;
    protected int clickedGroupN=-1, clickedGroupTopic=-1; // clicked item and topic index
    protected Timer blinkTimer;
    protected boolean blinkOn = true;
    protected String  fname_prefix;
    protected String ioFilePath;
    protected ArrayList<String> createdFiles;

    private JFrame jf = null;
    private JPanel topLeft, topRight, bottomLeft, bottomRight, metricsListPanel;
    private JComboBox chEmbeddings = new JComboBox(),
        chHDBScan = new JComboBox();
    private JComboBox<String> chViolinMode = new JComboBox<>(new String[] {
        "Bars",
        "Membership",
        "Outlier",
        "Both (split)"
    });
    private JLabel lHDBScan=new JLabel();
    private JCheckBox cbSankey=new JCheckBox("Sankey",false);
    private JComboBox chFeatures=new JComboBox();
    private JCheckBox cbFeatures1D=new JCheckBox("in 1D",true),
        cbFeatures2D=new JCheckBox("in 2D",false),
        cbClColorsByMDS=new JCheckBox("colors by clusters",true);

    private JCheckBox[] cbIterationMetrics=null;
    private IterationMetricsChart imc=null;

    private ActionListener parent=null;

    /**
     * Disables tooltips application-wide while a combo popup is open. Closing or cancelling the
     * popup turns them back on, so both paths must re-enable them.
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
        this.createdFiles = createdFiles;

        this.iterationMin = iterationMin;
        this.iterationMax = iterationMax;
        this.nItemsInGroup = nItemsInGroup;

        int numIterations = iterationMax - iterationMin +1;
        axisVisible = new boolean[numIterations];
        Arrays.fill(axisVisible, true);

        jf = new JFrame(title);
        // Closing this frame only disposes it and leaves the JVM running. The shutdown hook covers
        // other ways of exiting.
        jf.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        jf.setSize(1600, 1000);

        if (createdFiles!=null) {
            // The hook reads the live list when the JVM exits, so files added after this point are
            // also deleted. Files already removed are skipped silently.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {            
                for (String fn : createdFiles) {
                    File f = new File(fn);
                    if (f.exists() && f.delete()) {
                        System.out.println("Deleted file at shutdown: "+fn);
                    }
                }
            }));
        }

        jf.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Deletes every listed file and reports failures. A later shutdown hook skips
                // these files because they no longer exist.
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
                renderTopics();
            }
        });
        chFeatures.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                renderTopics();
            }
        });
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
                // Index -1 is the closed combo's own display, and items past the description list
                // get no tooltip.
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
                renderTopics();
            }
        });
        cbFeatures2D.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                renderTopics();
            }
        });

        // Slider-like choice of HDBSCAN minimum cluster size. Item i holds the value i+2, so index
        // = value-2. For iterations 1..10 the items are "2".."10" and the default 5 sits at index
        // 3. When half the range is below 2, no index is set here.
        int chHDBScanValue=(iterationMax+1-iterationMin)/2;
        for (int i=2;i<=iterationMax+1-iterationMin;i++) // not allowing to have 1 here
            chHDBScan.addItem(""+i);
        if (chHDBScanValue>=2) chHDBScan.setSelectedIndex(chHDBScanValue-2);

        // This listener is added after the default index is set, so setting the default does not
        // start a second HDBSCAN run.
        chHDBScan.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                String[] paramsH=new String[]{
                    "INPUT_FILE=" + fname_prefix + "-termsInTopics",
                    "hdbscan_min_size=" + (2+chHDBScan.getSelectedIndex())
                };
                String hFileName=fname_prefix + "-termsInTopics_hdbscan_results.csv";
                String hcFileName = fname_prefix + "-termsInTopics_clusterColors.csv";
                runHDBScan(paramsH,hFileName,hcFileName);
                renderTopics();
            }
        });

        // read metrics and terms
        pIM=new perIterationMetrics(fname_prefix + "-perIteration_metrics.csv");
        topicMetrics = new perTopicMetrics(fname_prefix + "-perTopic_metrics.csv");
        topicTerms=new perTopicMetrics(fname_prefix + "-termsInTopics.csv");
        dtAssignment=new DocsTopicsAssignment(fname_prefix + "-docTopicAssignments.csv");
        // Starts disabled because Sankey is off by default. It needs both Sankey and membership
        // data in the assignments.
        chViolinMode.setEnabled(cbSankey.isSelected() && dtAssignment!=null && dtAssignment.hasMembership());

        // make initial run of HDBSCAN and Embedding
        String[] paramsH=new String[]{
            "INPUT_FILE="+fname_prefix + "-termsInTopics",
            "hdbscan_min_size="+(iterationMax+1-iterationMin)/2
        };
        String hFileName=fname_prefix + "-termsInTopics_hdbscan_results.csv";
        String hcFileName=fname_prefix + "-termsInTopics_clusterColors.csv";
        runHDBScan(paramsH,hFileName,hcFileName);

        String[] paramsE=new String[]{
            "INPUT_FILE="+fname_prefix + "-termsInTopics",
            "tsne_perplexities="+(nItemsInGroup==-1 ? "5":(nItemsInGroup>10? "10,15,20":""+(nItemsInGroup-1)))
        };
        String eFileName=fname_prefix + "-termsInTopics_embeddings_results.csv";
        runEmbedding(paramsE,eFileName);
        // Only these two outputs are queued for deletion on close or exit. The HDBSCAN results
        // file is not added here.
        if (createdFiles!=null) {
            createdFiles.add(eFileName);
            createdFiles.add(hcFileName);
        }

        // topLeft and topRight are used immediately below, so the layout must be built first.
        setupLayout();
        // metrics views
        imc=new IterationMetricsChart(pIM.getHeader(), pIM.getDataMetrics(), iterationMin,iterationMax);
        topLeft.add(imc,BorderLayout.CENTER);

        metricsListPanel = new JPanel(new GridLayout(0, 1, 5, 0));
        String[] metricNames = pIM.getHeader();
        // Sized to the full header so checkbox index equals column index. Skipped columns leave
        // null slots that users of this array must tolerate.
        cbIterationMetrics = new JCheckBox[metricNames.length];
        for (int m = 0; m < metricNames.length; m++) {
            final String name = metricNames[m];
            // Identifier columns are not plotted as metrics.
            if (name.equalsIgnoreCase("Iteration") || name.equalsIgnoreCase("K") || name.equalsIgnoreCase("Seed")) continue;
            cbIterationMetrics[m] = new JCheckBox(name+getShortDesc(name), true);
            cbIterationMetrics[m].setForeground(getMetricColor(name));
            cbIterationMetrics[m].setToolTipText(getExtendedTooltip(name));
            final int mm=m;
            final String mName=name;
            cbIterationMetrics[m].addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Unchecked metrics are greyed out rather than hidden from the list.
                    cbIterationMetrics[mm].setForeground(cbIterationMetrics[mm].isSelected()?getMetricColor(mName):Color.lightGray);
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
        jf.setVisible(true);
    }

    /**
     * Number of items to be shown in a group at a given iteration, cached per iteration
     */
    private HashMap<Integer, Integer> groupCountCache = new HashMap<>();
    /**
     * A fixed group size wins. Otherwise it counts metric keys starting with "iteration-", or
     * falls back to the number of distinct dominant groups. A zero result is cached too. The cache
     * is cleared only when display labels are replaced.
     */
    public int getGroupCount(int iteration) {
        if (nItemsInGroup > 0) return nItemsInGroup; // fixed number of items per group
        Integer cached = groupCountCache.get(iteration);
        if (cached != null) return cached;
        int count = 0;
        if (topicMetrics != null && topicMetrics.getDataMetrics() != null) {
            String prefix = iteration + "-";
            for (String key : topicMetrics.getDataMetrics().keySet()) {
                // The trailing '-' keeps iteration 1 from matching keys of iteration 11.
                if (key.startsWith(prefix)) count++;
            }
        }
        if (count == 0 && dtAssignment != null) {
            HashMap<Integer, Integer> assigns = dtAssignment.getDominantAssignments(iteration);
            if (assigns != null) {
                HashSet<Integer> groups = new HashSet<>(assigns.values());
                count = groups.size();
            }
        }
        groupCountCache.put(iteration, count);
        return count;
    }

    protected HashMap<Integer, String> iterationDisplayLabels = new HashMap<>();

    public String getDisplayLabel(int iteration) {
        // Iterations without a custom label display their own number.
        return iterationDisplayLabels.getOrDefault(iteration, String.valueOf(iteration));
    }

    public void setIterationDisplayLabels(HashMap<Integer, String> labels) {
        this.iterationDisplayLabels = labels;
        this.groupCountCache.clear();
    }

    /**
     * Returns the labels joined with "|" and ordered by embedding y1 of the selected embedding.
     * Null gives "", and a single label is returned as is. Without embeddings or a selection,
     * input order is kept.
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
        String[] sorted = classLabels.clone();
        // Unmatched labels get Float.MAX_VALUE and sort last. The sort is stable, so ties keep
        // input order.
        Arrays.sort(sorted, (a,b) -> Float.compare(posMap.getOrDefault(a, Float.MAX_VALUE), posMap.getOrDefault(b, Float.MAX_VALUE)));
        return String.join("|", sorted);
    }

    /**
     * Fill posMap with embedding y1 coordinates for each label.
     * useFirstMatch=true takes the first found numeric pattern if there are several;
     * returns true if the positions are not all equal.
     */
    private boolean fillPositions(String[] labels, embeddingResult er, HashMap<String, Float> posMap, boolean useFirstMatch) {
        posMap.clear();
        float refVal = Float.NaN;
        boolean hasVariation = false;
        for (String label : labels) {
            float pos = extractPosition(label, er, useFirstMatch);
            posMap.put(label, pos);
            // The first label's position is the reference. A single label or differences within
            // 0.0001 count as no variation.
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
        // Group 1 stays a string so it can be matched against display labels. Group 2 is the topic
        // index.
        Pattern p = Pattern.compile("(\\d+)\\.(\\d+)");
        Matcher m = p.matcher(label);
        String foundIter = null;
        int foundTopic = -1;
        while (m.find()) {
            foundIter = m.group(1);
            foundTopic = Integer.parseInt(m.group(2));
            // Without break, the loop keeps overwriting, leaving the last match.
            if (useFirstMatch) break;
        }
        if (foundIter != null) {
            int seqIter = resolveDisplayLabelToIteration(foundIter);
            if (seqIter >= 0) {
                oneEmbeddingItem item = er.get(seqIter, foundTopic);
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
        // A display label wins over a raw number. If several iterations share a label, HashMap
        // order decides which is returned.
        for (Map.Entry<Integer, String> e : iterationDisplayLabels.entrySet()) {
            if (e.getValue().equals(displayLabel)) return e.getKey();
        }
        // A non-numeric label gives -1, which callers treat as no position.
        try { return Integer.parseInt(displayLabel); }
        catch (NumberFormatException ex) { return -1; }
    }

}
