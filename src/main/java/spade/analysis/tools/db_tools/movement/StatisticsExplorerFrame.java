/*
 * Loads one row of statistics per trajectory from the table named by the owner's table name plus
 * "_se", then lets the user narrow ranges on histogram and cumulative charts and either export
 * them or write them back to the owner panel. The constructor shows a loading panel and calls
 * startLoad. That either reuses the per-owner cache or runs a SwingWorker that counts the rows,
 * fills a TrajStats and caches it, and both paths end in onLoaded, which builds the AttrSpec list
 * and then the tabs. Each NumericRangeControl or TimeRangeControl holds its selection and redraws
 * its own canvases through the shared buildBuckets. The estimate, export and OK actions read these
 * controls through the same index order as attrSpecs, build a WHERE clause, HTML with SVG, or
 * focuser ranges, and push the result into the owner.
 */
package spade.analysis.tools.db_tools.movement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import spade.time.TimeMoment;

/**
 * Modal statistics explorer for the trajectory-statistics table
 * {@code <table>_se}. Tab "Trajectory" shows, for each trajectory
 * attribute, a distribution histogram plus a cumulative distribution
 * plot of trajectories and points. The "Start" and "End" tabs show the
 * same two-chart display over physical start/end timestamps (with day
 * boundaries marked) or logical time indices. The attribute
 * distributions use a user-tweakable number of equal-width bins plus an
 * optional log scale. The range controls, bin-count spinner and
 * log/linear toggles update the display instantly (all data is held in
 * memory after one background load), together with a legend showing
 * the matching and total trajectory and point counts. "Refresh
 * matching-trajectory estimate" counts the matching trajectories in the
 * database. OK pushes every chosen range into the owner's focusers and
 * regenerates the query; Cancel discards any changes. Trajectory
 * statistics are cached per owner panel.
 */
public class StatisticsExplorerFrame extends JDialog {

  /** slider resolution */
  private static final int SLIDER_MAX = 10000;

  /**
   * Starting bucket count for numeric and logical-time charts, and the target bucket count when
   * the hours-per-bin factor for physical time is first derived.
   */
  private static final int DEFAULT_BINS = 30;
  /**
   * Bounds of the bin-count spinners; spinner steps are 5 between them.
   */
  private static final int MIN_BINS = 5;
  private static final int MAX_BINS = 300;

  /**
   * Preferred pixel height of every histogram and cumulative canvas; widths come from the layout.
   */
  private static final int CHART_H = 90;

  /** size of the exported SVG charts */
  private static final int SVG_W = 760;
  /**
   * The exported SVG elements are 20 px taller than these heights, leaving room below each chart
   * for the domain min/max axis labels.
   */
  private static final int SVG_HIST_H = 150;
  private static final int SVG_CDF_H = 150;

  /** one load cache per owner panel */
  private static final Map<SamplingPanel, TrajStats> statsCache = new IdentityHashMap<SamplingPanel, TrajStats>();

  /**
   * Supplies the table name, the database connector, the focusers in owner.f, both focus
   * intervals, the data time extremes and the query regeneration used on OK.
   */
  private final SamplingPanel owner;

  /** loaded trajectory statistics */
  private static class TrajStats {
    /**
     * Number of rows actually read; the arrays are sized from the preceding count(*), so n can end
     * up smaller than their length if fewer rows arrive.
     */
    int n;
    long[] npoints;
    /**
     * medianGap and ndays stay null unless owner.hasNewStats, matching the extra two columns
     * selected only in that case.
     */
    double[] distance, displacement, brDiagonal, duration, medianGap, ndays;
    /**
     * Only one pair is allocated: the millis pair when owner.physicalTime holds, the index pair
     * otherwise; a null timestamp is stored as 0.
     */
    long[] sdtMillis, edtMillis; // physical time
    long[] sdtNum, edtNum; // logical time indices
  }

  /**
   * Null until the load finishes; set either from statsCache or from the worker's done(), and from
   * then on shared with the cache entry.
   */
  private TrajStats stats;

  /**
   * attrSpecs and rangeControls are parallel: element i of each describes the same attribute, and
   * buildCombinedWhereClause, buildExportHtml and applyToOwner all pair them by index, so both
   * must be appended in the same order.
   */
  private final Vector<AttrSpec> attrSpecs = new Vector<AttrSpec>();
  private final Vector<NumericRangeControl> rangeControls = new Vector<NumericRangeControl>();
  /**
   * Created in buildUI; they read from and write to owner.focusIntervalS and owner.focusIntervalE
   * respectively.
   */
  private TimeRangeControl sdtControl, edtControl;

  /**
   * Disabled while an estimate query runs and re-enabled in its done(), so only one estimate
   * worker is started from the button at a time.
   */
  private JButton btnEstimate;
  private JLabel lblEstimate;

  /**
   * Only visible until onLoaded removes the loading panel; on a failed load it keeps the error
   * text.
   */
  private JLabel loadingLabel;
  private JProgressBar loadingBar;

  /**
   * The dialog is application-modal over the owner's window; the loading UI is installed before
   * startLoad so a cache hit, which calls onLoaded synchronously, can immediately replace it.
   */
  public StatisticsExplorerFrame(final SamplingPanel owner) {
    super(findOwnerWindow(owner), "Explore statistics — " + owner.tableName + "_se",
        Dialog.ModalityType.APPLICATION_MODAL);
    this.owner = owner;
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    buildLoadingUI();
    setSize(940, 840);
    setLocationRelativeTo(getOwner());
    startLoad();
  }

  /**
   * Prefers the window that actually contains the panel; owner.frParent is used only when the
   * panel is not yet inside a window.
   */
  private static Window findOwnerWindow(SamplingPanel owner) {
    Window w = SwingUtilities.getWindowAncestor(owner);
    if (w == null) {
      w = owner.frParent; // fallback (may be null, Dialog accepts that)
    }
    return w;
  }

  /**
   * Placeholder content shown during the load: a centered status label, an indeterminate progress
   * bar and a Cancel button that disposes the dialog.
   */
  private void buildLoadingUI() {
    setLayout(new BorderLayout());
    JPanel p = new JPanel(new BorderLayout(8, 8));
    p.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
    loadingLabel = new JLabel("Loading trajectory statistics from " + owner.tableName + "_se…", SwingConstants.CENTER);
    p.add(loadingLabel, BorderLayout.NORTH);
    loadingBar = new JProgressBar();
    loadingBar.setIndeterminate(true);
    p.add(loadingBar, BorderLayout.CENTER);
    JButton cancelBtn = new JButton("Cancel");
    JPanel south = new JPanel(new FlowLayout(FlowLayout.CENTER));
    south.add(cancelBtn);
    p.add(south, BorderLayout.SOUTH);
    cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    add(p, BorderLayout.CENTER);
  }

  /**
   * A cached TrajStats for this exact owner instance (identity, not equals) skips the database
   * entirely; otherwise a SwingWorker loads the rows off the event thread and reports progress as
   * "read/total" strings.
   */
  private void startLoad() {
    TrajStats cached = statsCache.get(owner);
    if (cached != null) {
      stats = cached;
      onLoaded();
      return;
    }
    SwingWorker<Object, String> loader = new SwingWorker<Object, String>() {
      @Override
      protected Object doInBackground() throws Exception {
        // The row count runs first so every array can be allocated once at its final size before
        // the data query starts.
        Connection conn = owner.currTblConnector.getConnection();
        String tbl = owner.tableName + "_se";
        // Stays -1 if the count query yields no row, which leaves zero-length arrays and no
        // progress message.
        int total = -1;
        Statement countSt = conn.createStatement();
        ResultSet countRs = countSt.executeQuery("select count(*) from " + tbl);
        if (countRs.next())
          total = countRs.getInt(1);
        countSt.close();
        if (total >= 0) {
          publish(new String[] { "0/" + total });
        }

        TrajStats ts = new TrajStats();
        ts.n = Math.max(total, 0);
        ts.npoints = new long[ts.n];
        ts.distance = new double[ts.n];
        ts.displacement = new double[ts.n];
        ts.brDiagonal = new double[ts.n];
        ts.duration = new double[ts.n];
        if (owner.hasNewStats) {
          ts.medianGap = new double[ts.n];
          ts.ndays = new double[ts.n];
        }
        if (owner.physicalTime) {
          ts.sdtMillis = new long[ts.n];
          ts.edtMillis = new long[ts.n];
        } else {
          ts.sdtNum = new long[ts.n];
          ts.edtNum = new long[ts.n];
        }

        // Column order here fixes the getXxx indexes below: 1 to 5 are the numeric attributes, 6
        // and 7 start and end, and 8 and 9 exist only with the new statistics.
        String cols = "npoints,distance,displacement,br_diagonal,duration,sdt,edt" +
            (owner.hasNewStats ? ",median_gap_sec,ndays_with_data" : "");
        Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery("select " + cols + " from " + tbl);
        int i = 0;
        // Reading stops at ts.n even if more rows arrive than were counted, so no array index can
        // overflow.
        while (rs.next() && i < ts.n) {
          ts.npoints[i] = rs.getLong(1);
          ts.distance[i] = rs.getDouble(2);
          ts.displacement[i] = rs.getDouble(3);
          ts.brDiagonal[i] = rs.getDouble(4);
          ts.duration[i] = rs.getDouble(5);
          if (owner.physicalTime) {
            // Physical tables read start/end as timestamps converted to epoch millis; logical
            // tables read them as plain long indices.
            Timestamp s = rs.getTimestamp(6), e = rs.getTimestamp(7);
            ts.sdtMillis[i] = s != null ? s.getTime() : 0;
            ts.edtMillis[i] = e != null ? e.getTime() : 0;
          } else {
            ts.sdtNum[i] = rs.getLong(6);
            ts.edtNum[i] = rs.getLong(7);
          }
          if (owner.hasNewStats) {
            ts.medianGap[i] = rs.getDouble(8);
            ts.ndays[i] = rs.getDouble(9);
          }
          i++;
          // Progress is published every 25000 rows; with 100000 rows the label shows 25000, 50000,
          // 75000 and 100000 of 100000.
          if (total > 0 && i % 25000 == 0) {
            publish(new String[] { i + "/" + total });
          }
        }
        // Records how many rows were really read.
        ts.n = i;
        st.close();
        return ts;
      }

      @Override
      protected void process(List<String> chunks) {
        if (chunks.isEmpty())
          return;
        String last = chunks.get(chunks.size() - 1);
        String[] parts = last.split("/");
        loadingLabel
            .setText("Loading trajectory statistics from " + owner.tableName + "_se… (" + parts[0] + " of " + parts[1] + ")");
        loadingBar.setIndeterminate(false);
        try {
          // A message that does not parse as two integers is ignored and leaves the bar as it was.
          loadingBar.setMaximum(Integer.parseInt(parts[1]));
          loadingBar.setValue(Integer.parseInt(parts[0]));
        } catch (NumberFormatException ignored) {
        }
      }

      @Override
      protected void done() {
        try {
          stats = (TrajStats) get();
          statsCache.put(owner, stats);
          onLoaded();
        } catch (Exception ex) {
          loadingLabel.setText("Failed to load statistics: " + ex.getMessage());
          loadingBar.setIndeterminate(false);
        }
      }
    };
    loader.execute();
  }

  /**
   * buildAttrSpecs must run before buildUI, which iterates attrSpecs; the loading panel is removed
   * first and revalidate/repaint make the new tabs appear.
   */
  private void onLoaded() {
    buildAttrSpecs();
    getContentPane().removeAll();
    buildUI();
    revalidate();
    repaint();
  }

  /** metadata of one trajectory attribute */
  private static class AttrSpec {
    final int focuserIdx; // index into owner.f
    final String label;
    final String sqlAttr; // column name inside <table>_se
    final double[] values;
    final boolean defaultLog;

    AttrSpec(int focuserIdx, String label, String sqlAttr, double[] values, boolean defaultLog) {
      this.focuserIdx = focuserIdx;
      this.label = label;
      this.sqlAttr = sqlAttr;
      this.values = values;
      this.defaultLog = defaultLog;
    }
  }

  /**
   * Five attributes are always present, with focuser indexes 0 to 4; the two newer statistics use
   * indexes 7 and 8 only when owner.hasNewStats, so their arrays are non-null whenever they are
   * used.
   */
  private void buildAttrSpecs() {
    // the first argument is the index of the matching focuser in owner.f
    attrSpecs.addElement(new AttrSpec(0, "N points in trajectory", "npoints", toDouble(stats.npoints), true));
    attrSpecs.addElement(new AttrSpec(1, "Travelled distance", "distance", stats.distance, true));
    attrSpecs.addElement(new AttrSpec(2, "Displacement", "displacement", stats.displacement, true));
    attrSpecs.addElement(new AttrSpec(3, "Bounding rectangle diagonal", "br_diagonal", stats.brDiagonal, true));
    attrSpecs.addElement(new AttrSpec(4, "Duration (days)", "duration", stats.duration, true));
    if (owner.hasNewStats) {
      attrSpecs.addElement(new AttrSpec(7, "Median sampling rate (s)", "median_gap_sec", stats.medianGap, true));
      // The only attribute that starts on a linear scale; the others start on log when any value
      // is positive.
      attrSpecs.addElement(new AttrSpec(8, "Days with data present", "ndays_with_data", stats.ndays, false));
    }
  }

  /**
   * Widening copy of a long array, used so point counts can be bucketed like the other double
   * attributes.
   */
  private static double[] toDouble(long[] a) {
    double[] r = new double[a.length];
    for (int i = 0; i < a.length; i++) {
      r[i] = a[i];
    }
    return r;
  }

  // ================= UI =================

  private void buildUI() {
    // Builds the three tabs, the estimate row and the Export/OK/Cancel buttons; each control is
    // seeded with the owner's current focuser or interval so the dialog opens showing the active
    // selection.
    setLayout(new BorderLayout());
    JTabbedPane tabs = new JTabbedPane();
    add(tabs, BorderLayout.CENTER);

    // Trajectory -- vertical stack of the attribute controls
    JPanel trajPanel = new JPanel();
    trajPanel.setLayout(new BoxLayout(trajPanel, BoxLayout.Y_AXIS));
    for (int i = 0; i < attrSpecs.size(); i++) {
      AttrSpec spec = attrSpecs.elementAt(i);
      // unbounded unless the owner's focuser holds a range
      double curMin = -Double.MAX_VALUE;
      double curMax = Double.MAX_VALUE;
      if (owner.f[spec.focuserIdx] != null) {
        curMin = owner.f[spec.focuserIdx].getCurrMin();
        curMax = owner.f[spec.focuserIdx].getCurrMax();
      }
      // stats.npoints is passed as the weight array, so each trajectory adds its point count to
      // the point sums and point percentages.
      NumericRangeControl rc = new NumericRangeControl(spec.label, spec.values, stats.npoints, spec.defaultLog,
          curMin, curMax);
      rangeControls.addElement(rc);
      trajPanel.add(rc);
      trajPanel.add(Box.createVerticalStrut(8));
    }
    tabs.addTab("Trajectory", new JScrollPane(trajPanel));

    // Start
    JPanel startPanel = new JPanel();
    startPanel.setLayout(new BoxLayout(startPanel, BoxLayout.Y_AXIS));
    // The start control spans the owner's overall start-time extremes mintms..maxtms and buckets
    // either the millis or the index array, depending on the owner's time model.
    sdtControl = new TimeRangeControl("Start date/time",
        owner.mintms, owner.maxtms, owner.physicalTime,
        owner.physicalTime ? stats.sdtMillis : stats.sdtNum, stats.npoints,
        owner.focusIntervalS.getCurrIntervalStart(),
        owner.focusIntervalS.getCurrIntervalEnd());
    startPanel.add(sdtControl);
    tabs.addTab("Start", new JScrollPane(startPanel));

    // End
    JPanel endPanel = new JPanel();
    endPanel.setLayout(new BoxLayout(endPanel, BoxLayout.Y_AXIS));
    // Same as the start control but over the end-time extremes mintme..maxtme and the end
    // positions.
    edtControl = new TimeRangeControl("End date/time",
        owner.mintme, owner.maxtme, owner.physicalTime,
        owner.physicalTime ? stats.edtMillis : stats.edtNum, stats.npoints,
        owner.focusIntervalE.getCurrIntervalStart(),
        owner.focusIntervalE.getCurrIntervalEnd());
    endPanel.add(edtControl);
    tabs.addTab("End", new JScrollPane(endPanel));

    // Bottom row: estimate button on the left, Export / OK / Cancel on the right
    JPanel bottom = new JPanel(new BorderLayout());
    JPanel estimateRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
    btnEstimate = new JButton("Refresh matching-trajectory estimate");
    lblEstimate = new JLabel("(not yet estimated)");
    estimateRow.add(btnEstimate);
    estimateRow.add(lblEstimate);
    bottom.add(estimateRow, BorderLayout.WEST);
    JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton exportBtn = new JButton("Export statistics…");
    JButton okBtn = new JButton("OK");
    JButton cancelBtn = new JButton("Cancel");
    buttonRow.add(exportBtn);
    buttonRow.add(okBtn);
    buttonRow.add(cancelBtn);
    bottom.add(buttonRow, BorderLayout.EAST);
    add(bottom, BorderLayout.SOUTH);

    btnEstimate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doRefreshEstimate();
      }
    });
    exportBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exportStatistics();
      }
    });
    // OK writes every range back before disposing; Cancel only disposes, so nothing the controls
    // hold reaches the owner.
    okBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        applyToOwner();
        dispose();
      }
    });
    cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
  }

  // ===== export =====
  /**
   * Saves the explored statistics -- the histogram and cumulative
   * distribution plotted for every attribute and metric, plus their
   * current range, bin-count, scale and matching-trajectory
   * descriptions -- to a user-chosen HTML file.
   */
  private void exportStatistics() {
    // The file name defaults to the table name with ".html"; closing the chooser without approval
    // does nothing.
    JFileChooser chooser = new JFileChooser();
    chooser.setSelectedFile(new File(owner.tableName + ".html"));
    int res = chooser.showSaveDialog(this);
    if (res != JFileChooser.APPROVE_OPTION)
      return;
    File file = chooser.getSelectedFile();
    try {
      // The whole document is built in memory first and then written in one call; any IOException
      // from opening or writing is reported in a message box instead of propagating.
      String html = buildExportHtml();
      // the document declares UTF-8, so it is written in UTF-8
      Writer fw = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
      fw.write(html);
      fw.close();
      JOptionPane.showMessageDialog(this,
          "Statistics exported to:\n" + file.getAbsolutePath(),
          "Export statistics", JOptionPane.INFORMATION_MESSAGE);
    } catch (IOException ioe) {
      JOptionPane.showMessageDialog(this,
          "Export failed: " + ioe.getMessage(),
          "Export statistics", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Renders the complete explorer state to a self-contained HTML
   * document: one section per attribute and temporal metric, each with
   * a fixed-width histogram and cumulative distribution drawn as
   * inline SVG and a caption carrying the metric name, range, bin
   * count and scale, followed by the matching-trajectory summary when
   * a filter is active.
   */
  private String buildExportHtml() {
    // Sections follow the tab order: every numeric attribute in attrSpecs order, then start, then
    // end, each using the control's current buckets, markers and legend.
    StringBuffer b = new StringBuffer();
    b.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">\n");
    b.append("<title>Statistics export — ").append(escapeXml(owner.tableName)).append("</title>\n");
    b.append("<style>\n");
    b.append("body{font-family:Arial,Helvetica,sans-serif;margin:24px;color:#222;}\n");
    b.append("h1{font-size:20px;}\n");
    b.append("h2{font-size:15px;margin-top:36px;border-bottom:1px solid #ccc;padding-bottom:4px;}\n");
    b.append(".legend{font-size:12px;color:#444;margin:4px 0 12px 0;}\n");
    b.append(".meta{font-size:12px;color:#666;margin-bottom:2px;}\n");
    b.append("svg{background:#fff;border:1px solid #ddd;margin-top:6px;}\n");
    b.append("</style></head><body>\n");
    b.append("<h1>Trajectory statistics — ").append(escapeXml(owner.tableName)).append("_se</h1>\n");
    b.append("<div class=\"meta\">Exported ")
     .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
     .append(" — ").append(stats.n).append(" trajectories.</div>\n");
    // Any estimate label text other than the initial "(not yet estimated)" placeholder is
    // included, which also covers "Estimating…" and the failure message.
    if (lblEstimate != null && lblEstimate.getText() != null &&
        !lblEstimate.getText().startsWith("(not")) {
      b.append("<div class=\"meta\">Current filter estimate: ")
       .append(escapeXml(lblEstimate.getText())).append("</div>\n");
    }

    // numeric attributes (trajectory tab)
    for (int i = 0; i < attrSpecs.size(); i++) {
      AttrSpec spec = attrSpecs.elementAt(i);
      NumericRangeControl rc = rangeControls.elementAt(i);
      // An untouched bound reports the data extreme through getCurrMin/getCurrMax, so an
      // unfiltered attribute shows its full range and "(full range)".
      String rangeTxt = "<b>" + fmtNum(rc.getCurrMin()) + "</b> to <b>" + fmtNum(rc.getCurrMax()) + "</b>"
          + (rc.hasActiveFilter()
              ? " (filtered; full range " + fmtNum(rc.getTrueMin()) + " to " + fmtNum(rc.getTrueMax()) + ")"
              : " (full range)");
      String meta = "Scale: <b>" + (rc.isUseLog() ? "Log" : "Linear") + "</b>, bins: <b>"
          + rc.getNBins() + "</b>, range: " + rangeTxt;
      // Numeric attributes pass null day marks, so no day lines are drawn in their SVGs.
      appendSection(b, spec.label, rc.getActive(), rc.getFormatter(),
          rc.getMarkerMinFrac(), rc.getMarkerMaxFrac(), meta, rc.getLegendText(),
          rc.hasActiveFilter(), null, null);
    }
    // temporal metrics (start / end tabs)
    appendSection(b, sdtControl.getLabel(), sdtControl.getActive(), sdtControl.getFormatter(),
        sdtControl.getMarkerMinFrac(), sdtControl.getMarkerMaxFrac(),
        timeMetaHtml(sdtControl), sdtControl.getLegendText(),
        sdtControl.hasActiveFilter(), sdtControl.getDayFracs(), sdtControl.getDayLabels());
    appendSection(b, edtControl.getLabel(), edtControl.getActive(), edtControl.getFormatter(),
        edtControl.getMarkerMinFrac(), edtControl.getMarkerMaxFrac(),
        timeMetaHtml(edtControl), edtControl.getLegendText(),
        edtControl.hasActiveFilter(), edtControl.getDayFracs(), edtControl.getDayLabels());

    b.append("</body></html>\n");
    return b.toString();
  }

  /**
   * Physical controls report both hours per bin and the resulting bin count; logical ones only the
   * bin count. Every timestamp string is XML-escaped.
   */
  private static String timeMetaHtml(TimeRangeControl tc) {
    String bins = tc.isPhysical()
        ? tc.getHoursPerBin() + " hours/bin, " + tc.getNBins() + " bins"
        : tc.getNBins() + " bins";
    String rangeTxt = "<b>" + escapeXml(tc.getCurrStart().toString()) + "</b> to <b>"
        + escapeXml(tc.getCurrEnd().toString()) + "</b>"
        + (tc.hasActiveFilter()
            ? " (filtered; full range " + escapeXml(tc.getDataMin().toString())
                + " to " + escapeXml(tc.getDataMax().toString()) + ")"
            : " (full range)");
    return "Bins: <b>" + bins + "</b>, range: " + rangeTxt;
  }

  /**
   * metaHtml is appended without escaping because it already contains the bold markup built by the
   * callers; label and legend are escaped. The legend is written only when the control has an
   * active filter.
   */
  private static void appendSection(StringBuffer b, String label, Buckets data,
      AxisFormatter fmt, double markMinFrac, double markMaxFrac,
      String metaHtml, String legendText, boolean hasFilter,
      double[] dayFracs, String[] dayLabels) {
    b.append("<h2>").append(escapeXml(label)).append(" — ").append(metaHtml).append("</h2>\n");
    b.append(renderHistogramSvg(data, fmt, markMinFrac, markMaxFrac, dayFracs, dayLabels));
    b.append(renderCumulativeSvg(data, fmt, markMinFrac, markMaxFrac, dayFracs, dayLabels));
    if (hasFilter) {
      b.append("<div class=\"legend\">").append(escapeXml(legendText)).append("</div>\n");
    }
  }

  /** draws a light dashed vertical tick for every day boundary fraction */
  private static void appendDayMarks(StringBuffer b, double[] dayFracs, String[] dayLabels,
      int w, int h, boolean labelAtTop) {
    if (dayFracs == null)
      return;
    for (int i = 0; i < dayFracs.length; i++) {
      double x = dayFracs[i] * w;
      b.append("<line x1=\"").append(fmt1(x)).append("\" y1=\"0\" x2=\"").append(fmt1(x))
       .append("\" y2=\"").append(h)
       .append("\" stroke=\"#bbbbbb\" stroke-width=\"1\" stroke-dasharray=\"3,3\"/>\n");
      if (dayLabels != null && i < dayLabels.length) {
        int ty = labelAtTop ? 10 : (h - 4);
        b.append("<text x=\"").append(fmt1(x + 2)).append("\" y=\"").append(ty)
         .append("\" font-size=\"9\" fill=\"#888\">")
         .append(escapeXml(dayLabels[i])).append("</text>\n");
      }
    }
  }

  /**
   * Draws the two orange range markers at the control's slider fractions, and writes the domain
   * minimum and maximum below the plot, at h + 14, inside the 20 px margin.
   */
  private static void appendAxisAndMarkers(StringBuffer b, Buckets data, AxisFormatter fmt,
      double markMinFrac, double markMaxFrac, int w, int h) {
    double xMin = markMinFrac * w, xMax = markMaxFrac * w;
    b.append("<line x1=\"").append(fmt1(xMin)).append("\" y1=\"0\" x2=\"").append(fmt1(xMin))
     .append("\" y2=\"").append(h)
     .append("\" stroke=\"orange\" stroke-width=\"2\"/>\n");
    b.append("<line x1=\"").append(fmt1(xMax)).append("\" y1=\"0\" x2=\"").append(fmt1(xMax))
     .append("\" y2=\"").append(h)
     .append("\" stroke=\"orange\" stroke-width=\"2\"/>\n");
    b.append("<text x=\"2\" y=\"").append(h + 14).append("\" font-size=\"11\" fill=\"#444\">")
     .append(escapeXml(fmt.format(data.domainMin)))
     .append("</text>\n");
    b.append("<text x=\"").append(w - 2).append("\" y=\"").append(h + 14)
     .append("\" font-size=\"11\" fill=\"#444\" text-anchor=\"end\">")
     .append(escapeXml(fmt.format(data.domainMax)))
     .append("</text>\n");
  }

  /**
   * Bars are scaled to the tallest bucket, with maxCount starting at 1 so an all-zero histogram
   * does not divide by zero. For counts {2,4,1} and h 150 the heights are 73, 146 and 36.5 over
   * 146 usable pixels, and each bar is 760/3 ≈ 253.3 wide minus a 0.5 px gap.
   */
  private static String renderHistogramSvg(Buckets data, AxisFormatter fmt,
      double markMinFrac, double markMaxFrac, double[] dayFracs, String[] dayLabels) {
    int w = SVG_W, h = SVG_HIST_H;
    StringBuffer b = new StringBuffer();
    b.append("<svg width=\"").append(w).append("\" height=\"").append(h + 20)
     .append("\" xmlns=\"http://www.w3.org/2000/svg\">\n");
    if (data == null || data.counts.length == 0) {
      b.append("<text x=\"8\" y=\"20\">no data</text></svg>\n");
      return b.toString();
    }
    appendDayMarks(b, dayFracs, dayLabels, w, h, true);
    int n = data.counts.length, maxCount = 1;
    for (int i = 0; i < n; i++) {
      if (data.counts[i] > maxCount)
        maxCount = data.counts[i];
    }
    double barW = (double) w / n;
    for (int i = 0; i < n; i++) {
      double barH = (double) data.counts[i] / maxCount * (h - 4);
      double x = i * barW;
      double y = h - barH;
      // pointSums is never null for buckets from buildBuckets, so the Points line always appears
      // in practice.
      long pts = data.pointSums != null ? data.pointSums[i] : -1;
      String tip = "Range: " + fmt.format(data.lowerEdge(i)) + " .. " + fmt.format(data.upperEdge[i]) +
          "\nTrajectories: " + data.counts[i] +
          (pts >= 0 ? "\nPoints: " + pts : "");
      b.append("<rect x=\"").append(fmt1(x)).append("\" y=\"").append(fmt1(y))
       .append("\" width=\"").append(fmt1(Math.max(1d, barW - 0.5)))
       .append("\" height=\"").append(fmt1(barH))
       .append("\" fill=\"#2a78d6\"><title>").append(escapeXml(tip)).append("</title></rect>\n");
    }
    appendAxisAndMarkers(b, data, fmt, markMinFrac, markMaxFrac, w, h);
    b.append("</svg>\n");
    return b.toString();
  }

  /**
   * Both curves start at (0, h-2) and add one point at the right edge of each bucket. y maps a
   * share from 0 to 1 onto h-2 up to 4, so with h 150 half the trajectories gives 148 - 72 = 76.
   */
  private static String renderCumulativeSvg(Buckets data, AxisFormatter fmt,
      double markMinFrac, double markMaxFrac, double[] dayFracs, String[] dayLabels) {
    int w = SVG_W, h = SVG_CDF_H;
    StringBuffer b = new StringBuffer();
    b.append("<svg width=\"").append(w).append("\" height=\"").append(h + 20)
     .append("\" xmlns=\"http://www.w3.org/2000/svg\">\n");
    if (data == null || data.counts.length == 0 || data.totalN == 0) {
      b.append("<text x=\"8\" y=\"20\">no data</text></svg>\n");
      return b.toString();
    }
    appendDayMarks(b, dayFracs, dayLabels, w, h, false);
    int n = data.counts.length;
    double barW = (double) w / n;
    StringBuffer ptsN = new StringBuffer("0,").append(fmt1(h - 2));
    StringBuffer ptsP = new StringBuffer("0,").append(fmt1(h - 2));
    // transparent hover rectangles carry the tooltip
    StringBuffer overlays = new StringBuffer();
    long cumN = 0, cumPts = 0;
    for (int i = 0; i < n; i++) {
      cumN += data.counts[i];
      cumPts += data.pointSums[i];
      double x = (i + 1) * barW;
      double yN = (h - 2) - (double) cumN / data.totalN * (h - 6);
      // With no points in total, the point curve stays flat on the baseline instead of dividing by
      // zero.
      double yP = data.totalPoints > 0
          ? (h - 2) - (double) cumPts / data.totalPoints * (h - 6) : (h - 2);
      ptsN.append(" ").append(fmt1(x)).append(",").append(fmt1(yN));
      ptsP.append(" ").append(fmt1(x)).append(",").append(fmt1(yP));
      double pctN = 100.0 * cumN / data.totalN;
      double pctPts = data.totalPoints > 0 ? 100.0 * cumPts / data.totalPoints : 0;
      String tip = "Up to: " + fmt.format(data.upperEdge[i]) +
          "\nTrajectories: " + cumN + " (" + round1(pctN) + "%)" +
          "\nPoints: " + cumPts + " (" + round1(pctPts) + "%)";
      overlays.append("<rect x=\"").append(fmt1(i * barW)).append("\" y=\"0\" width=\"")
              .append(fmt1(barW)).append("\" height=\"").append(h)
              .append("\" fill=\"transparent\"><title>").append(escapeXml(tip))
              .append("</title></rect>\n");
    }
    b.append("<polyline points=\"").append(ptsN).append("\" fill=\"none\" stroke=\"#2a78d6\" stroke-width=\"2\"/>\n");
    b.append("<polyline points=\"").append(ptsP).append("\" fill=\"none\" stroke=\"#333333\" stroke-width=\"2\"/>\n");
    appendAxisAndMarkers(b, data, fmt, markMinFrac, markMaxFrac, w, h);
    b.append(overlays);
    b.append("<text x=\"2\" y=\"12\" font-size=\"11\" fill=\"#2a78d6\">— cumulative N trajectories (total ")
     .append(data.totalN).append(")</text>\n");
    b.append("<text x=\"2\" y=\"26\" font-size=\"11\" fill=\"#333333\">— cumulative N points (total ")
     .append(data.totalPoints).append(")</text>\n");
    b.append("</svg>\n");
    return b.toString();
  }

  /**
   * Rounds to one decimal for SVG coordinates, e.g. 190.26 becomes "190.3".
   */
  private static String fmt1(double v) {
    return String.valueOf(Math.round(v * 10) / 10.0);
  }

  /**
   * Null yields an empty string; the four characters that matter inside double-quoted attributes
   * and text content are replaced by entities.
   */
  private static String escapeXml(String s) {
    if (s == null)
      return "";
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '&': b.append("&amp;"); break;
        case '"': b.append("&quot;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  /**
   * Only bounds strictly inside the data extremes produce conditions. An untouched bound equals
   * trueMin or trueMax and adds nothing, so with only the distance minimum raised to 5.0 the
   * result is "(distance >= 5.0)". An empty string means no filter at all.
   */
  private String buildCombinedWhereClause() {
    String sql = "";
    for (int i = 0; i < attrSpecs.size(); i++) {
      AttrSpec spec = attrSpecs.elementAt(i);
      NumericRangeControl rc = rangeControls.elementAt(i);
      String attr = spec.sqlAttr;
      double curMin = rc.getCurrMin();
      double curMax = rc.getCurrMax();
      String extra = "";
      if (curMin > rc.getTrueMin()) {
        extra += "(" + attr + " >= " + curMin + ")";
      }
      if (curMax < rc.getTrueMax()) {
        if (extra.length() > 0)
          extra += " and ";
        extra += "(" + attr + " <= " + curMax + ")";
      }
      if (extra.length() > 0) {
        if (sql.length() > 0)
          sql += " and ";
        sql += extra;
      }
    }
    // Time conditions come after the attribute conditions and reuse the same " and " joining.
    sql = appendTimeClause(sql, "sdt", owner.mintms, owner.maxtms,
        sdtControl.getCurrStart(), sdtControl.getCurrEnd());
    sql = appendTimeClause(sql, "edt", owner.mintme, owner.maxtme,
        edtControl.getCurrStart(), edtControl.getCurrEnd());
    return sql;
  }

  /**
   * A bound is emitted only when it lies strictly inside the owner's overall extremes: a start
   * later than dataMin or an end earlier than dataMax. The literal is formatted by
   * owner.generateOracleDT.
   */
  private String appendTimeClause(String sql, String col, TimeMoment dataMin, TimeMoment dataMax,
      TimeMoment curMin, TimeMoment curMax) {
    if (curMin.subtract(dataMin) > 0) {
      if (sql.length() > 0)
        sql += " and ";
      sql += "(" + col + " >= " + owner.generateOracleDT(curMin) + ")";
    }
    if (dataMax.subtract(curMax) > 0) {
      if (sql.length() > 0)
        sql += " and ";
      sql += "(" + col + " <= " + owner.generateOracleDT(curMax) + ")";
    }
    return sql;
  }

  /**
   * The WHERE clause and the totals are captured on the event thread before the worker starts, so
   * the worker never touches Swing state. The total point count is summed over every entry of the
   * npoints array.
   */
  private void doRefreshEstimate() {
    final String where = buildCombinedWhereClause();
    final long totalN = stats.n;
    long totalPtsSoFar = 0L;
    for (int i = 0; i < stats.npoints.length; i++)
      totalPtsSoFar += stats.npoints[i];
    final long totalPts = totalPtsSoFar;
    btnEstimate.setEnabled(false);
    lblEstimate.setText("Estimating…");
    SwingWorker<Object, Void> worker = new SwingWorker<Object, Void>() {
      @Override
      protected Object doInBackground() {
        long n = -1, pts = -1;
        // count(*) gives matching trajectories and sum(npoints) their points. When no row matches,
        // the sum is SQL NULL, which getLong reads as 0.
        String sql = "select count(*), sum(npoints) from " + owner.tableName + "_se" +
            (where.length() > 0 ? " where " + where : "");
        try {
          Statement st = owner.currTblConnector.getConnection().createStatement();
          System.out.println("* <" + sql + ">");
          ResultSet rs = st.executeQuery(sql);
          if (rs.next()) {
            n = rs.getLong(1);
            pts = rs.getLong(2);
          }
          st.close();
        } catch (SQLException se) {
          System.out.println("SQL error:\n" + sql + "\n" + se.toString());
        }
        return new long[] { n, pts };
      }

      @Override
      protected void done() {
        long n = -1, pts = -1;
        try {
          // Any exception from get() also leaves n at -1, so it is reported like an SQL error.
          long[] r = (long[]) get();
          n = r[0];
          pts = r[1];
        } catch (Exception ignored) {
        }
        if (n < 0) {
          lblEstimate.setText("Estimate failed (see console)");
        } else {
          // Percentages are guarded against empty totals, e.g. 120 of 480 trajectories shows
          // "25.0%".
          double pctN = totalN > 0 ? 100.0 * n / totalN : 0;
          double pctPts = totalPts > 0 ? 100.0 * pts / totalPts : 0;
          lblEstimate.setText(n + " trajectories (" + round1(pctN) + "% of " + totalN + "), " +
              pts + " points (" + round1(pctPts) + "% of " + totalPts + ")");
        }
        btnEstimate.setEnabled(true);
      }
    };
    worker.execute();
  }

  /**
   * Rounds to one decimal for display, e.g. 12.345 becomes 12.3.
   */
  private static double round1(double v) {
    return Math.round(v * 10) / 10.0;
  }

  /**
   * Writes each control's accepted range into the focuser at the same index; untouched bounds pass
   * the data extremes. Both intervals are set, the owner regenerates its query SQL, and the panel
   * and its window are relaid out and repainted.
   */
  private void applyToOwner() {
    for (int i = 0; i < attrSpecs.size(); i++) {
      AttrSpec spec = attrSpecs.elementAt(i);
      NumericRangeControl rc = rangeControls.elementAt(i);
      if (owner.f[spec.focuserIdx] != null) {
        owner.f[spec.focuserIdx].setCurrMinMax(rc.getCurrMin(), rc.getCurrMax());
      }
    }
    // push both time ranges
    if (owner.focusIntervalS != null) {
      owner.focusIntervalS.setCurrInterval(sdtControl.getCurrStart(), sdtControl.getCurrEnd());
    }
    if (owner.focusIntervalE != null) {
      owner.focusIntervalE.setCurrInterval(edtControl.getCurrStart(), edtControl.getCurrEnd());
    }
    owner.generateQuerySQL();
    owner.invalidate();
    owner.validate();
    owner.repaint();
    Window w = SwingUtilities.getWindowAncestor(owner);
    if (w != null) {
      w.validate();
      w.repaint();
    }
  }

  // =========================================================================
  // BUCKET MAP -- histogram buckets
  // =========================================================================

  /** formats a domain value for display */
  private interface AxisFormatter {
    String format(double v);
  }

  /**
   * Histogram bucket counts plus the mapping from a bucket index back
   * to domain values.
   */
  private static class Buckets {
    final int[] counts; // trajectories per bucket
    final long[] pointSums; // points per bucket
    final double[] upperEdge; // upper represented domain value per bucket
    final long totalN; // = sum of counts
    final long totalPoints;
    final double domainMin;
    final double domainMax;

    Buckets(int[] counts, long[] pointSums, double[] upperEdge, long totalN,
        long totalPoints, double domainMin, double domainMax) {
      this.counts = counts;
      this.pointSums = pointSums;
      this.upperEdge = upperEdge;
      this.totalN = totalN;
      this.totalPoints = totalPoints;
      this.domainMin = domainMin;
      this.domainMax = domainMax;
    }

    /** lower represented domain value of a bucket */
    double lowerEdge(int i) {
      // Bucket 0 starts at domainMin; every other bucket starts where its predecessor ends.
      return i == 0 ? domainMin : upperEdge[i - 1];
    }
  }

  /**
   * Builds buckets from a raw value array using equal-WIDTH bins which can
   * be on physical (value) or log10 (position) scale. NaN values are
   * ignored. A log-scale domain starts at the smallest POSITIVE value
   * present (or a small relative floor if there is none).
   */
  private static Buckets buildBuckets(double[] values, long[] weights, int nBuckets) {
    return buildBuckets(values, weights, nBuckets, false);
  }

  /**
   * Linear example: values {0,2,10} into 5 buckets give span 10, 2 lands in floor(2/10*5) = 1, 10
   * lands in 5 and is clamped to 4, and the upper edges are 2,4,6,8,10. Log example: {1,10,100}
   * into 2 buckets give positions 0..2, with 1 in bucket 0, 10 in bucket 1 and 100 clamped to 1,
   * and edges 10 and 100.
   */
  private static Buckets buildBuckets(double[] values, long[] weights, int nBuckets,
      boolean useLog) {
    double trueMin = Double.POSITIVE_INFINITY, trueMax = Double.NEGATIVE_INFINITY;
    double floor = Double.NaN;
    for (int i = 0; i < values.length; i++) {
      double v = values[i];
      // v != v is true only for NaN, so NaN values are skipped here and in the counting loop.
      if (v != v)
        continue;
      if (v < trueMin)
        trueMin = v;
      if (v > trueMax)
        trueMax = v;
      // floor tracks the smallest strictly positive value and is the log-scale domain start.
      if (v > 0 && (floor != floor || v < floor))
        floor = v;
    }
    // With no non-NaN value the extremes stay inverted; a 0..1 domain is used so the bucket
    // arithmetic stays finite.
    if (trueMax < trueMin) {
      trueMin = 0;
      trueMax = 1;
    }
    // Log without any positive value falls back to a floor of trueMax*1e-9, but never below 1e-9.
    // The maximum is nudged above the minimum so log10 of both gives a positive span.
    double domainMin = useLog ? (floor == floor ? floor : Math.max(trueMax * 1e-9, 1e-9)) : trueMin;
    double domainMax = useLog ? Math.max(trueMax, domainMin * 1.0000001) : trueMax;
    if (!(domainMax > domainMin))
      domainMax = domainMin + 1e-9;

    double posMin = useLog ? Math.log10(domainMin) : domainMin;
    double posMax = useLog ? Math.log10(domainMax) : domainMax;
    double span = posMax - posMin;
    // A zero span, for example when all values are equal, is replaced by 1e-9 so the index
    // division is finite; every value then lands in bucket 0.
    if (!(span > 0))
      span = 1e-9;

    int[] counts = new int[nBuckets];
    long[] sums = new long[nBuckets];
    long totalN = 0, totalPts = 0;
    for (int i = 0; i < values.length; i++) {
      double v = values[i];
      if (v != v)
        continue;
      int idx;
      // On log scale, zero and negative values have no logarithm and are counted in the first
      // bucket.
      if (useLog && !(v > 0))
        idx = 0;
      else {
        double pos = useLog ? Math.log10(v) : v;
        // The index is clamped at both ends, so the maximum value, which maps exactly to nBuckets,
        // falls into the last bucket.
        idx = (int) Math.floor((pos - posMin) / span * nBuckets);
        if (idx < 0)
          idx = 0;
        if (idx >= nBuckets)
          idx = nBuckets - 1;
      }
      // Without weights each value counts as one point.
      long w = weights != null ? weights[i] : 1;
      counts[idx]++;
      sums[idx] += w;
      totalN++;
      totalPts += w;
    }
    double[] edges = new double[nBuckets];
    for (int i = 0; i < nBuckets; i++) {
      // Edges are computed in position space and transformed back, so log buckets have equal
      // widths in log10. With 2 buckets over 1..100 the edges are 10 and 100.
      double p = posMin + (i + 1) * span / nBuckets;
      edges[i] = useLog ? Math.pow(10, p) : p;
    }
    return new Buckets(counts, sums, edges, totalN, totalPts, domainMin, domainMax);
  }

  // =========================================================================
  // NumericRangeControl -- histogram + cumulative + slider + text + log
  // =========================================================================

  private static class NumericRangeControl extends JPanel {

    private final double[] values;
    private final long[] weights;
    /**
     * Data extremes ignoring NaN; trueMax is always strictly greater than trueMin.
     */
    private final double trueMin, trueMax;
    /**
     * True only if some value is positive; without that the log toggles are not created and useLog
     * stays false.
     */
    private final boolean hasLog;
    private boolean useLog;
    /** histogram resolution, user-tweakable via the spinner */
    private int nBins = DEFAULT_BINS;
    // current selection in real domain values; the touched flags tell
    // whether the user has adjusted the respective bound
    private double curRealMin, curRealMax;
    /**
     * Set while the code moves the sliders itself, so the slider listener neither marks bounds
     * touched nor re-derives the real values from rounded positions.
     */
    private boolean updating = false;
    private boolean touchedMin, touchedMax;

    private Buckets active;
    private final HistogramCanvas hist;
    private final CumulativeCanvas cdf;
    private final JLabel axisLabel, legendLabel;
    private final JSlider sliderMin, sliderMax;
    private final JTextField tfMin, tfMax;

    private final AxisFormatter fmt = new AxisFormatter() {
      public String format(double v) {
        return fmtNum(v);
      }
    };

    NumericRangeControl(String label, double[] values, long[] weights, boolean defaultLog,
        double curMin, double curMax) {
      this.values = values;
      this.weights = weights;
      double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
      boolean anyPositive = false;
      for (int i = 0; i < values.length; i++) {
        double v = values[i];
        if (v != v)
          continue;
        if (v < lo)
          lo = v;
        if (v > hi)
          hi = v;
        if (v > 0)
          anyPositive = true;
      }
      if (hi < lo) {
        lo = 0;
        hi = 1;
      }
      this.trueMin = lo;
      // When every value is equal the range is widened by 1e-6, e.g. all values 3 give
      // 3..3.000001, so the slider mapping has a positive span.
      this.trueMax = hi > lo ? hi : lo + 1e-6;
      this.hasLog = anyPositive;
      this.useLog = hasLog && defaultLog;
      // A sentinel bound becomes the data extreme, and any given bound is clamped into the data
      // range: a focuser minimum of 2 over data 5..50 becomes 5.
      this.curRealMin = Math.max(trueMin, Math.min(trueMax, curMin > -Double.MAX_VALUE ? curMin : trueMin));
      this.curRealMax = Math.max(trueMin, Math.min(trueMax, curMax < Double.MAX_VALUE ? curMax : trueMax));
      // a bound counts as set only if it differs from the data extreme
      // when both are formatted with two decimals
      this.touchedMin = !fmtNum(curRealMin).equals(fmtNum(trueMin));
      this.touchedMax = !fmtNum(curRealMax).equals(fmtNum(trueMax));
      setLayout(new BorderLayout(4, 2));
      setBorder(BorderFactory.createTitledBorder(label));
      JPanel top = new JPanel(new BorderLayout());
      axisLabel = new JLabel("", SwingConstants.CENTER);
      top.add(axisLabel, BorderLayout.SOUTH);

      // controls: log/linear toggles (only when some value is positive)
      // plus the number-of-bins spinner
      JPanel controls = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
      // Both toggles share one listener that reads btnLog; the ButtonGroup keeps exactly one of
      // them selected.
      if (hasLog) {
        final JToggleButton btnLog = new JToggleButton("Log", useLog);
        final JToggleButton btnLinear = new JToggleButton("Linear", !useLog);
        ButtonGroup bg = new ButtonGroup();
        bg.add(btnLog);
        bg.add(btnLinear);
        controls.add(btnLog);
        controls.add(btnLinear);
        ActionListener modeListener = new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            setUseLog(btnLog.isSelected());
          }
        };
        btnLog.addActionListener(modeListener);
        btnLinear.addActionListener(modeListener);
      }
      controls.add(new JLabel("bins:"));
      // Changing the bin count rebuilds the buckets on the current scale and keeps the real-valued
      // selection; only the slider positions are recomputed.
      final JSpinner binsSpinner = new JSpinner(new SpinnerNumberModel(DEFAULT_BINS, MIN_BINS, MAX_BINS, 5));
      controls.add(binsSpinner);
      binsSpinner.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          nBins = ((Integer) binsSpinner.getValue()).intValue();
          recomputeBuckets();
        }
      });
      top.add(controls, BorderLayout.NORTH);
      add(top, BorderLayout.NORTH);

      // The first buckets must exist before the canvases, which take them in their constructors.
      active = buildBuckets(values, weights, nBins, useLog);
      hist = new HistogramCanvas(active, fmt);
      cdf = new CumulativeCanvas(active, fmt);
      JPanel charts = new JPanel(new GridLayout(2, 1, 0, 4));
      charts.add(hist);
      charts.add(cdf);
      add(charts, BorderLayout.CENTER);

      JPanel sliderBox = new JPanel(new GridLayout(2, 1));
      // The sliders start at their extremes; applyModeToUI at the end of the constructor moves
      // them to the actual selection.
      sliderMin = new JSlider(0, SLIDER_MAX, 0);
      sliderMax = new JSlider(0, SLIDER_MAX, SLIDER_MAX);
      sliderBox.add(sliderMin);
      sliderBox.add(sliderMax);
      JPanel io = new JPanel(new FlowLayout(FlowLayout.LEFT));
      io.add(new JLabel("Min:"));
      tfMin = new JTextField(10);
      io.add(tfMin);
      io.add(new JLabel("Max:"));
      tfMax = new JTextField(10);
      io.add(tfMax);
      legendLabel = new JLabel(" ");
      legendLabel.setFont(legendLabel.getFont().deriveFont(Font.PLAIN, 11f));
      JPanel south = new JPanel(new BorderLayout());
      JPanel sliderAndIo = new JPanel(new BorderLayout());
      sliderAndIo.add(sliderBox, BorderLayout.NORTH);
      sliderAndIo.add(io, BorderLayout.SOUTH);
      south.add(sliderAndIo, BorderLayout.NORTH);
      south.add(legendLabel, BorderLayout.SOUTH);
      add(south, BorderLayout.SOUTH);

      // Crossing one handle over the other drags the other along. That nested setValue re-enters
      // this listener, with updating still false, and marks the other bound touched as well.
      ChangeListener cl = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          if (updating)
            return;
          if (sliderMin.getValue() > sliderMax.getValue()) {
            if (e.getSource() == sliderMin)
              sliderMax.setValue(sliderMin.getValue());
            else
              sliderMin.setValue(sliderMax.getValue());
          }
          if (e.getSource() == sliderMin)
            touchedMin = true;
          else
            touchedMax = true;
          // Both real bounds are re-derived from slider positions here, so a value typed exactly
          // is snapped to slider resolution as soon as either slider moves.
          curRealMin = fromSliderPos(sliderMin.getValue());
          curRealMax = fromSliderPos(sliderMax.getValue());
          refreshReadout();
        }
      };
      sliderMin.addChangeListener(cl);
      sliderMax.addChangeListener(cl);
      tfMin.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          commitText(tfMin, true);
        }
      });
      tfMax.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          commitText(tfMax, false);
        }
      });
      // Needs every slider, canvas and label created above, so it runs last.
      applyModeToUI();
    }

    // ---- mode mapping: slider position <-> domain value ----

    private double domainMin() {
      return useLog ? active.domainMin : trueMin;
    }

    private double domainMax() {
      return trueMax;
    }

    /**
     * Clamping to the domain start keeps log10 away from zero or negative values; on log scale 0
     * maps to the slider's left end.
     */
    private double toPos(double v) {
      return useLog ? Math.log10(Math.max(v, domainMin())) : v;
    }

    private double fromPos(double p) {
      return useLog ? Math.pow(10, p) : p;
    }

    /**
     * Linear example over 0..100: value 25 gives 2500. Log example over 1..1000: value 10 gives
     * (1-0)/(3-0)*10000 ≈ 3333. The result is clamped to 0..SLIDER_MAX.
     */
    private int toSliderPos(double v) {
      double posMin = toPos(domainMin());
      double posMax = toPos(domainMax());
      if (!(posMax > posMin))
        posMax = posMin + 1e-9;
      double p = (toPos(v) - posMin) / (posMax - posMin) * SLIDER_MAX;
      return (int) Math.max(0, Math.min(SLIDER_MAX, Math.round(p)));
    }

    /**
     * The two ends return the domain bounds exactly, avoiding pow/log round-off. In between,
     * position 5000 on a log domain 1..1000 gives 10^1.5 ≈ 31.62.
     */
    private double fromSliderPos(int pos) {
      if (pos <= 0)
        return domainMin();
      if (pos >= SLIDER_MAX)
        return domainMax();
      double posMin = toPos(domainMin());
      double posMax = toPos(domainMax());
      if (!(posMax > posMin))
        posMax = posMin + 1e-9;
      double p = posMin + (posMax - posMin) * pos / SLIDER_MAX;
      return fromPos(p);
    }

    // ---- mode switching (bucket edges also differ per mode) ----

    private void setUseLog(boolean log) {
      if (log == useLog)
        return;
      useLog = log && hasLog;
      active = buildBuckets(values, weights, nBins, useLog);
      applyModeToUI();
    }

    /** rebuilds the equal-width buckets for the current mode and bin count */
    private void recomputeBuckets() {
      active = buildBuckets(values, weights, nBins, useLog);
      applyModeToUI();
    }

    /**
     * Re-projects the unchanged real selection onto the sliders under the updating guard, pushes
     * the new buckets to both canvases and updates the scale caption.
     */
    private void applyModeToUI() {
      if (curRealMin > curRealMax)
        curRealMin = curRealMax;
      updating = true;
      sliderMin.setValue(toSliderPos(curRealMin));
      sliderMax.setValue(toSliderPos(curRealMax));
      updating = false;
      hist.setData(active);
      cdf.setData(active);
      axisLabel.setText(useLog ? "value (log scale, actual values)" : "value (linear scale)");
      refreshReadout();
    }

    /**
     * Text fields show the real bounds to two decimals; the chart markers are placed at the
     * sliders' fractions of the chart width.
     */
    private void refreshReadout() {
      tfMin.setText(fmtNum(curRealMin));
      tfMax.setText(fmtNum(curRealMax));
      double f0 = sliderMin.getValue() / (double) SLIDER_MAX;
      double f1 = sliderMax.getValue() / (double) SLIDER_MAX;
      hist.setMarkers(f0, f1);
      cdf.setMarkers(f0, f1);
      updateLegend();
    }

    /** Recomputes the "N trajectories" legend: matching and total
        trajectories plus the matching and total point sums, with the
        matching numbers in percentage of the totals. NaNs never match,
        consistent with the histograms. */
    private void updateLegend() {
      long matchN = 0, matchPts = 0, totalN = 0, totalPts = 0;
      for (int i = 0; i < values.length; i++) {
        double v = values[i];
        if (v != v)
          continue;
        long w = weights[i];
        totalN++;
        totalPts += w;
        if (v >= curRealMin && v <= curRealMax) {
          matchN++;
          matchPts += w;
        }
      }
      double pctN = totalN > 0 ? 100.0 * matchN / totalN : 0;
      double pctPts = totalPts > 0 ? 100.0 * matchPts / totalPts : 0;
      legendLabel.setText("N trajectories: " + matchN + " of total " + totalN + ", " +
          round1(pctN) + "% — N points: " + matchPts + " of total " + totalPts + ", " +
          round1(pctPts) + "%");
    }

    private static double round1(double v) {
      return Math.round(v * 10) / 10.0;
    }

    /**
     * The typed value is clamped to the data range and cannot cross the other bound: typing a
     * maximum of 3 while the minimum is 5 sets the maximum to 5. Unparsable text falls through to
     * refreshReadout, which restores the previous value.
     */
    private void commitText(JTextField tf, boolean isMin) {
      try {
        double v = Double.parseDouble(tf.getText().trim());
        v = Math.max(trueMin, Math.min(trueMax, v));
        if (isMin) {
          curRealMin = Math.min(v, curRealMax);
          touchedMin = true;
        } else {
          curRealMax = Math.max(v, curRealMin);
          touchedMax = true;
        }
        updating = true;
        sliderMin.setValue(toSliderPos(curRealMin));
        sliderMax.setValue(toSliderPos(curRealMax));
        updating = false;
        refreshReadout();
        return;
      } catch (NumberFormatException e) {
      }
      // revert
      refreshReadout();
    }

    // ---- accessors ----

    /**
     * The accepted minimum -- trueMin when the user has not touched
     * this handle, so histograms/exports report the actual data
     * extreme while the generated WHERE clause stays empty.
     */
    double getCurrMin() {
      return touchedMin ? curRealMin : trueMin;
    }

    /**
     * Mirror of getCurrMin for the upper bound.
     */
    double getCurrMax() {
      return touchedMax ? curRealMax : trueMax;
    }

    double getTrueMin() {
      return trueMin;
    }

    double getTrueMax() {
      return trueMax;
    }

    Buckets getActive() {
      return active;
    }

    AxisFormatter getFormatter() {
      return fmt;
    }

    boolean isUseLog() {
      return useLog;
    }

    int getNBins() {
      return nBins;
    }

    double getMarkerMinFrac() {
      return sliderMin.getValue() / (double) SLIDER_MAX;
    }

    double getMarkerMaxFrac() {
      return sliderMax.getValue() / (double) SLIDER_MAX;
    }

    String getLegendText() {
      return legendLabel.getText();
    }

    /**
     * Stays true once a handle has been moved, even if it is moved back to the data extreme.
     */
    boolean hasActiveFilter() {
      return touchedMin || touchedMax;
    }
  }

  /**
   * Two-decimal display, e.g. 3.14159 shows "3.14". The same string is what the touched test
   * compares.
   */
  private static String fmtNum(double v) {
    return String.valueOf(Math.round(v * 100) / 100.0);
  }

  // =========================================================================
  // TimeRangeControl -- histogram + cumulative + slider + text
  // =========================================================================

  /**
   * Equal-width buckets over the covered period on a position scale
   * (epoch millis for physical tables, logical indices otherwise). The
   * axis is formatted back to readable timestamps.
   */
  private static class TimeRangeControl extends JPanel {

    private final String label;
    private final TimeMoment dataMin, dataMax;
    /**
     * At least 1, so the slider mapping never divides by zero.
     */
    private final long totalSpan;
    private final long[] positions; // per-trajectory positions (ms or index)
    private final long[] weights;
    private final boolean physical;
    /** equal-width buckets over the real time span */
    private int hoursPerBin = 24;
    private int nBins = DEFAULT_BINS;
    private Buckets active;
    private AxisFormatter fmt;

    private final JSlider sliderMin, sliderMax;
    private final JLabel lblMin, lblMax, legendLabel;
    private JTextField tfMin, tfMax;
    private final HistogramCanvas hist;
    private final CumulativeCanvas cdf;
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // range of the trajectory positions (millis or index values)
    private double minPos = 0.0, maxPos = 1.0;
    /** fractional positions of local midnights across the displayed
        span, for the physical-time day boundary marks */
    private double[] dayFracs = new double[0];
    private String[] dayLabels = new String[0];

    TimeRangeControl(String label, TimeMoment dataMin, TimeMoment dataMax, boolean physical,
        long[] positions, long[] weights, TimeMoment curStart, TimeMoment curEnd) {
      this.label = label;
      this.dataMin = dataMin;
      this.dataMax = dataMax;
      this.physical = physical;
      this.positions = positions;
      this.weights = weights;
      long span = dataMax.subtract(dataMin);
      this.totalSpan = span > 0 ? span : 1;
      // position range actually covered by the trajectories
      if (positions.length > 0) {
        long mnP = Long.MAX_VALUE, mxP = Long.MIN_VALUE;
        for (int i = 0; i < positions.length; i++) {
          if (positions[i] < mnP)
            mnP = positions[i];
          if (positions[i] > mxP)
            mxP = positions[i];
        }
        minPos = mnP;
        maxPos = mxP > mnP ? mxP : mnP + 1;
      }

      setLayout(new BorderLayout(4, 2));
      setBorder(BorderFactory.createTitledBorder(label));

      // Logical positions are converted back to moments by adding their offset from dataMin's
      // number to a copy of dataMin; with dataMin 100, position 130 shows dataMin plus 30.
      final double posDataMinNum = dataMin.toNumber();
      if (physical) {
        fmt = new AxisFormatter() {
          public String format(double v) {
            // Physical positions are epoch millis formatted in the JVM's default time zone.
            return sdf.format(new Date((long) v));
          }
        };
      } else {
        fmt = new AxisFormatter() {
          public String format(double v) {
            TimeMoment tm = StatisticsExplorerFrame.TimeRangeControl.this.dataMin.getCopy();
            tm.add(Math.round(v - posDataMinNum));
            return tm.toString();
          }
        };
      }

      // resolution control above the histogram: a bin-count spinner for
      // logical tables, an hours-per-bin factor for physical ones
      double spanHours = 1;
      // Example: positions spanning 10 days (240 h) give hoursPerBin = round(240/30) = 8 and nBins
      // = ceil(240/8) = 30; the bin count is capped at 2000.
      if (physical) {
        long mn = Long.MAX_VALUE, mx = Long.MIN_VALUE;
        for (int i = 0; i < positions.length; i++) {
          if (positions[i] < mn)
            mn = positions[i];
          if (positions[i] > mx)
            mx = positions[i];
        }
        if (mx > mn)
          spanHours = (mx - mn) / 3600000.0;
        hoursPerBin = Math.max(1, (int) Math.round(spanHours / DEFAULT_BINS));
        nBins = Math.max(1, Math.min(2000, (int) Math.ceil(spanHours / hoursPerBin)));
      }
      // Buckets are linear over the positions; computeDayMarks reads active, so it must follow
      // this line.
      active = buildBuckets(toDoubleArr(positions), weights, nBins);
      if (physical)
        computeDayMarks();

      JPanel top = new JPanel(new BorderLayout());
      JPanel controls = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
      if (physical) {
        controls.add(new JLabel("hours/bin:"));
        // Hours per bin range from 1 to 87600.
        final JSpinner spinner = new JSpinner(new SpinnerNumberModel(hoursPerBin, 1, 87600, 1));
        controls.add(spinner);
        spinner.addChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
            // Example over 240 h: 24 hours per bin gives ceil(240/24) = 10 bins. The bucket domain
            // depends only on the positions, so the day marks computed in the constructor stay
            // valid.
            hoursPerBin = ((Integer) spinner.getValue()).intValue();
            // recompute the number of bins so that hoursPerBin * nBins covers the span
            long minTs = Long.MAX_VALUE, maxTs = Long.MIN_VALUE;
            for (int j = 0; j < TimeRangeControl.this.positions.length; j++) {
              if (TimeRangeControl.this.positions[j] < minTs)
                minTs = TimeRangeControl.this.positions[j];
              if (TimeRangeControl.this.positions[j] > maxTs)
                maxTs = TimeRangeControl.this.positions[j];
            }
            double spanHoursNow = maxTs > minTs ? (maxTs - minTs) / 3600000.0 : 1;
            StatisticsExplorerFrame.TimeRangeControl.this.nBins = Math.max(1,
                Math.min(2000,
                    (int) Math.ceil(spanHoursNow / StatisticsExplorerFrame.TimeRangeControl.this.hoursPerBin)));
            active = buildBuckets(toDoubleArr(StatisticsExplorerFrame.TimeRangeControl.this.positions),
                StatisticsExplorerFrame.TimeRangeControl.this.weights, StatisticsExplorerFrame.TimeRangeControl.this.nBins);
            hist.setData(active);
            cdf.setData(active);
          }
        });
      } else {
        controls.add(new JLabel("bins:"));
        // Logical tables get the same bin-count spinner as the numeric controls.
        final JSpinner spinner = new JSpinner(new SpinnerNumberModel(DEFAULT_BINS, MIN_BINS, MAX_BINS, 5));
        controls.add(spinner);
        spinner.addChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
            StatisticsExplorerFrame.TimeRangeControl.this.nBins = ((Integer) spinner.getValue()).intValue();
            active = buildBuckets(toDoubleArr(StatisticsExplorerFrame.TimeRangeControl.this.positions),
                StatisticsExplorerFrame.TimeRangeControl.this.weights, StatisticsExplorerFrame.TimeRangeControl.this.nBins);
            hist.setData(active);
            cdf.setData(active);
          }
        });
      }
      top.add(controls, BorderLayout.NORTH);
      add(top, BorderLayout.NORTH);

      hist = new HistogramCanvas(active, fmt);
      cdf = new CumulativeCanvas(active, fmt);
      // The canvases receive the day-mark array built above; for logical time it is empty.
      hist.setDayMarks(dayFracs);
      cdf.setDayMarks(dayFracs);
      JPanel charts = new JPanel(new GridLayout(2, 1, 0, 4));
      charts.add(hist);
      charts.add(cdf);
      add(charts, BorderLayout.CENTER);

      JPanel sliderBox = new JPanel(new GridLayout(2, 1));
      // Initial positions come from the owner's current interval, measured against the overall
      // extremes and clamped to 0..SLIDER_MAX.
      sliderMin = new JSlider(0, SLIDER_MAX, toSliderPos(curStart));
      sliderMax = new JSlider(0, SLIDER_MAX, toSliderPos(curEnd));
      sliderBox.add(sliderMin);
      sliderBox.add(sliderMax);
      JPanel io = new JPanel(new FlowLayout(FlowLayout.LEFT));
      io.add(new JLabel("From:"));
      // Only physical tables get editable From/To fields, parsed with sdf; logical tables show
      // read-only labels.
      if (physical) {
        tfMin = new JTextField(19);
        io.add(tfMin);
        io.add(new JLabel("  To:"));
        tfMax = new JTextField(19);
        io.add(tfMax);
        lblMin = null;
        lblMax = null;
        tfMin.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            commitText(tfMin, true);
          }
        });
        tfMax.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            commitText(tfMax, false);
          }
        });
      } else {
        lblMin = new JLabel();
        lblMax = new JLabel();
        io.add(lblMin);
        io.add(new JLabel("  To:"));
        io.add(lblMax);
      }
      legendLabel = new JLabel(" ");
      legendLabel.setFont(legendLabel.getFont().deriveFont(Font.PLAIN, 11f));
      JPanel south = new JPanel(new BorderLayout());
      JPanel sliderAndIo = new JPanel(new BorderLayout());
      sliderAndIo.add(sliderBox, BorderLayout.NORTH);
      sliderAndIo.add(io, BorderLayout.SOUTH);
      south.add(sliderAndIo, BorderLayout.NORTH);
      south.add(legendLabel, BorderLayout.SOUTH);
      add(south, BorderLayout.SOUTH);

      // Same handle-crossing rule as the numeric sliders. No touched flags exist here;
      // hasActiveFilter compares moments instead.
      ChangeListener cl = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          if (sliderMin.getValue() > sliderMax.getValue()) {
            if (e.getSource() == sliderMin)
              sliderMax.setValue(sliderMin.getValue());
            else
              sliderMin.setValue(sliderMax.getValue());
          }
          refreshReadout();
        }
      };
      sliderMin.addChangeListener(cl);
      sliderMax.addChangeListener(cl);
      refreshReadout();
    }

    /**
     * Physical text fields come from the covered position span, e.g. f0 0.5 over minPos
     * 1000..maxPos 3000 shows the instant 2000 ms after the epoch. Logical labels use the moments
     * from the overall-extremes mapping.
     */
    private void refreshReadout() {
      double f0 = sliderMin.getValue() / (double) SLIDER_MAX;
      double f1 = sliderMax.getValue() / (double) SLIDER_MAX;
      TimeMoment startTm = posToMoment(sliderMin.getValue());
      TimeMoment endTm = posToMoment(sliderMax.getValue());
      if (physical) {
        tfMin.setText(sdf.format(new Date((long) (minPos + f0 * (maxPos - minPos)))));
        tfMax.setText(sdf.format(new Date((long) (minPos + f1 * (maxPos - minPos)))));
      } else {
        lblMin.setText(startTm.toString());
        lblMax.setText(endTm.toString());
      }
      hist.setMarkers(f0, f1);
      cdf.setMarkers(f0, f1);
      updateLegend(f0, f1);
    }

    // same legend format as the numeric controls, applied to the
    // trajectory start or end positions
    private void updateLegend(double f0, double f1) {
      double curMin = minPos + f0 * (maxPos - minPos);
      double curMax = minPos + f1 * (maxPos - minPos);
      long matchN = 0, matchPts = 0, totalN = positions.length, totalPts = 0;
      for (int i = 0; i < positions.length; i++) {
        long w = weights[i];
        totalPts += w;
        if (positions[i] >= curMin && positions[i] <= curMax) {
          matchN++;
          matchPts += w;
        }
      }
      double pctN = totalN > 0 ? 100.0 * matchN / totalN : 0;
      double pctPts = totalPts > 0 ? 100.0 * matchPts / totalPts : 0;
      legendLabel.setText("N trajectories: " + matchN + " of total " + totalN + ", " +
          round1(pctN) + "% — N points: " + matchPts + " of total " + totalPts + ", " +
          round1(pctPts) + "%");
    }

    private static double round1(double v) {
      return Math.round(v * 10) / 10.0;
    }

    /**
     * The parsed instant is clamped to the covered position span and turned into a slider
     * position. For example, over minPos 0..maxPos 10000 ms, an instant at 5000 ms gives position
     * 5000. A crossing bound is pushed along, and a parse failure just restores the fields.
     */
    private void commitText(JTextField tf, boolean isMin) {
      try {
        long ms = sdf.parse(tf.getText().trim()).getTime();
        double clamped = Math.max(minPos, Math.min(maxPos, ms));
        double frac = maxPos > minPos ? (clamped - minPos) / (maxPos - minPos) : 0;
        int pos = (int) Math.max(0, Math.min(SLIDER_MAX, Math.round(frac * SLIDER_MAX)));
        if (isMin) {
          sliderMin.setValue(pos);
          if (sliderMin.getValue() > sliderMax.getValue())
            sliderMax.setValue(sliderMin.getValue());
        } else {
          sliderMax.setValue(pos);
          if (sliderMax.getValue() < sliderMin.getValue())
            sliderMin.setValue(sliderMax.getValue());
        }
        refreshReadout();
      } catch (ParseException pe) {
        refreshReadout();
      }
    }

    private static double[] toDoubleArr(long[] a) {
      double[] r = new double[a.length];
      for (int i = 0; i < a.length; i++) {
        r[i] = a[i];
      }
      return r;
    }

    /** positions of every local midnight within the displayed span */
    private void computeDayMarks() {
      double domainMin = active.domainMin, domainMax = active.domainMax;
      double span = domainMax - domainMin;
      if (!(span > 0)) {
        dayFracs = new double[0];
        dayLabels = new String[0];
        return;
      }
      Vector<Double> fracsV = new Vector<Double>();
      Vector<String> labelsV = new Vector<String>();
      SimpleDateFormat dayFmt = new SimpleDateFormat("MM-dd");
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis((long) domainMin);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      if (cal.getTimeInMillis() <= (long) domainMin)
        cal.add(Calendar.DATE, 1); // first midnight after the domain start
      while (cal.getTimeInMillis() < domainMax) {
        double frac = (cal.getTimeInMillis() - domainMin) / span;
        fracsV.addElement(new Double(frac));
        labelsV.addElement(dayFmt.format(cal.getTime()));
        cal.add(Calendar.DATE, 1);
      }
      dayFracs = new double[fracsV.size()];
      for (int i = 0; i < dayFracs.length; i++) {
        dayFracs[i] = fracsV.elementAt(i).doubleValue();
      }
      dayLabels = new String[labelsV.size()];
      labelsV.copyInto(dayLabels);
    }

    /**
     * Example: with a total span of 1000 units, a moment 250 after dataMin gives 2500; values
     * outside the extremes clamp to the slider ends.
     */
    private int toSliderPos(TimeMoment tm) {
      double frac = (double) tm.subtract(dataMin) / totalSpan;
      int p = (int) Math.round(frac * SLIDER_MAX);
      return Math.max(0, Math.min(SLIDER_MAX, p));
    }

    /**
     * Inverse of toSliderPos over the overall extremes: position 2500 with span 1000 gives dataMin
     * plus 250, rounded to whole units.
     */
    private TimeMoment posToMoment(int pos) {
      TimeMoment tm = dataMin.getCopy();
      tm.add(Math.round(pos / (double) SLIDER_MAX * totalSpan));
      return tm;
    }

    /**
     * Values are quantised to slider resolution, about 1/10000 of the overall span.
     */
    TimeMoment getCurrStart() {
      return posToMoment(sliderMin.getValue());
    }

    TimeMoment getCurrEnd() {
      return posToMoment(sliderMax.getValue());
    }

    String getLabel() {
      return label;
    }

    Buckets getActive() {
      return active;
    }

    AxisFormatter getFormatter() {
      return fmt;
    }

    double getMarkerMinFrac() {
      return sliderMin.getValue() / (double) SLIDER_MAX;
    }

    double getMarkerMaxFrac() {
      return sliderMax.getValue() / (double) SLIDER_MAX;
    }

    String getLegendText() {
      return legendLabel.getText();
    }

    boolean isPhysical() {
      return physical;
    }

    int getNBins() {
      return nBins;
    }

    int getHoursPerBin() {
      return hoursPerBin;
    }

    TimeMoment getDataMin() {
      return dataMin;
    }

    TimeMoment getDataMax() {
      return dataMax;
    }

    double[] getDayFracs() {
      return dayFracs;
    }

    String[] getDayLabels() {
      return dayLabels;
    }

    /**
     * String comparison ignores differences that do not change how the moments print, such as the
     * rounding of a slider left at its end.
     */
    boolean hasActiveFilter() {
      return !posToMoment(sliderMin.getValue()).toString().equals(dataMin.toString()) ||
          !posToMoment(sliderMax.getValue()).toString().equals(dataMax.toString());
    }
  }

  // =========================================================================
  // HistogramCanvas -- bucket bars + tooltips + range markers
  // =========================================================================

  private static class HistogramCanvas extends JPanel {

    private Buckets data;
    private AxisFormatter fmt;
    private double markerMinFrac = 0, markerMaxFrac = 1;
    private double[] dayFracs;

    HistogramCanvas(Buckets data, AxisFormatter fmt) {
      this.data = data;
      this.fmt = fmt;
      setBackground(Color.white);
      setPreferredSize(new Dimension(420, CHART_H));
      // Registration makes Swing ask getToolTipText for every mouse position, giving per-bucket
      // tooltips without a fixed tooltip text.
      ToolTipManager.sharedInstance().registerComponent(this);
    }

    void setData(Buckets data) {
      this.data = data;
      repaint();
    }

    void setMarkers(double minFrac, double maxFrac) {
      this.markerMinFrac = minFrac;
      this.markerMaxFrac = maxFrac;
      repaint();
    }

    void setDayMarks(double[] dayFracs) {
      this.dayFracs = dayFracs;
      repaint();
    }

    @Override
    public String getToolTipText(MouseEvent e) {
      if (data == null || data.counts.length == 0)
        return null;
      int n = data.counts.length;
      int idx = (int) Math.floor(e.getX() / (double) getWidth() * n);
      if (idx < 0)
        idx = 0;
      if (idx >= n)
        idx = n - 1;
      long pts = data.pointSums != null ? data.pointSums[idx] : -1;
      StringBuffer b = new StringBuffer();
      b.append("<html><table cellpadding=2 cellspacing=0 style='font-size:11px'>");
      b.append("<tr><td colspan=2 style='background:#eef4fc'><b>Bucket range</b></td></tr>");
      b.append("<tr><td>From</td><td align=right>").append(fmt.format(data.lowerEdge(idx))).append("</td></tr>");
      b.append("<tr><td>To</td><td align=right>").append(fmt.format(data.upperEdge[idx])).append("</td></tr>");
      b.append("<tr><td>Trajectories</td><td align=right>").append(data.counts[idx]).append("</td></tr>");
      if (pts >= 0) {
        b.append("<tr><td>Points</td><td align=right>").append(pts).append("</td></tr>");
      }
      b.append("</table></html>");
      return b.toString();
    }

    @Override
    protected void paintComponent(Graphics g) {
      // Day lines are painted first so bars draw over them; the range markers are painted last so
      // they stay visible.
      super.paintComponent(g);
      int w = getWidth(), h = getHeight();
      if (data == null || data.counts.length == 0) {
        return;
      }
      if (dayFracs != null) {
        g.setColor(new Color(187, 187, 187));
        for (int i = 0; i < dayFracs.length; i++) {
          int x = (int) Math.round(dayFracs[i] * w);
          g.drawLine(x, 0, x, h);
        }
      }
      int[] counts = data.counts;
      int maxCount = 1;
      for (int i = 0; i < counts.length; i++) {
        if (counts[i] > maxCount) {
          maxCount = counts[i];
        }
      }
      g.setColor(new Color(42, 120, 214));
      for (int i = 0; i < counts.length; i++) {
        // Both bar edges are rounded from fractions of the width, so bars tile the width without
        // accumulated drift; each is drawn one pixel narrower, but at least 1 px wide.
        int x0 = (int) Math.round(i / (double) counts.length * w);
        int x1 = (int) Math.round((i + 1) / (double) counts.length * w);
        int barH = (int) Math.round(counts[i] / (double) maxCount * (h - 4));
        g.fillRect(x0, h - barH, Math.max(1, x1 - x0 - 1), barH);
      }
      g.setColor(Color.orange);
      int xMin = (int) Math.round(markerMinFrac * w);
      int xMax = (int) Math.round(markerMaxFrac * w);
      g.drawLine(xMin, 0, xMin, h);
      g.drawLine(xMax, 0, xMax, h);
    }
  }

  // =========================================================================
  // CumulativeCanvas -- cumulative trajectory and point curves + tooltips
  // =========================================================================

  private static class CumulativeCanvas extends JPanel {

    private static final Color TRAJ_COLOR = new Color(42, 120, 214);
    private static final Color PTS_COLOR = new Color(51, 51, 51);

    private Buckets data;
    private AxisFormatter fmt;
    private double markerMinFrac = 0, markerMaxFrac = 1;
    private double[] dayFracs;

    CumulativeCanvas(Buckets data, AxisFormatter fmt) {
      this.data = data;
      this.fmt = fmt;
      setBackground(Color.white);
      setPreferredSize(new Dimension(420, CHART_H));
      ToolTipManager.sharedInstance().registerComponent(this);
    }

    void setData(Buckets data) {
      this.data = data;
      repaint();
    }

    void setMarkers(double minFrac, double maxFrac) {
      this.markerMinFrac = minFrac;
      this.markerMaxFrac = maxFrac;
      repaint();
    }

    void setDayMarks(double[] dayFracs) {
      this.dayFracs = dayFracs;
      repaint();
    }

    @Override
    public String getToolTipText(MouseEvent e) {
      if (data == null || data.counts.length == 0 || data.totalN == 0)
        return null;
      int n = data.counts.length;
      int idx = (int) Math.floor(e.getX() / (double) getWidth() * n);
      if (idx < 0)
        idx = 0;
      if (idx >= n)
        idx = n - 1;
      long cumN = 0, cumPts = 0;
      for (int i = 0; i <= idx; i++) {
        cumN += data.counts[i];
        cumPts += data.pointSums[i];
      }
      double pctN = 100.0 * cumN / data.totalN;
      double pctPts = data.totalPoints > 0 ? 100.0 * cumPts / data.totalPoints : 0;
      StringBuffer b = new StringBuffer();
      b.append("<html><table cellpadding=2 cellspacing=0 style='font-size:11px'>");
      b.append("<tr><td colspan=2 style='background:#eef4fc'><b>Cumulative up to</b></td></tr>");
      b.append("<tr><td colspan=2>").append(fmt.format(data.upperEdge[idx])).append("</td></tr>");
      b.append("<tr><td>Trajectories</td><td align=right>").append(cumN)
          .append(" (").append(round1(pctN)).append("%)</td></tr>");
      b.append("<tr><td>Points</td><td align=right>").append(cumPts)
          .append(" (").append(round1(pctPts)).append("%)</td></tr>");
      b.append("</table></html>");
      return b.toString();
    }

    private static double round1(double v) {
      return Math.round(v * 10) / 10.0;
    }

    @Override
    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      int w = getWidth(), h = getHeight();
      if (data == null || data.counts.length == 0 || data.totalN == 0) {
        g.setColor(Color.gray);
        g.drawString("no data", 4, h / 2);
        return;
      }
      if (dayFracs != null) {
        g.setColor(new Color(187, 187, 187));
        for (int i = 0; i < dayFracs.length; i++) {
          int x = (int) Math.round(dayFracs[i] * w);
          g.drawLine(x, 0, x, h);
        }
      }
      int n = data.counts.length;
      int[] xs = new int[n + 1];
      int[] ysN = new int[n + 1];
      int[] ysP = new int[n + 1];
      xs[0] = 0;
      ysN[0] = h - 2;
      ysP[0] = h - 2;
      long cumN = 0, cumPts = 0;
      for (int i = 0; i < n; i++) {
        cumN += data.counts[i];
        cumPts += data.pointSums[i];
        xs[i + 1] = (int) Math.round((i + 1) / (double) n * w);
        // A share of 0..1 maps to y from h-2 up to 4; with h 90 half the total gives 88 - 42 = 46.
        ysN[i + 1] = (h - 2) - (int) Math.round(cumN / (double) data.totalN * (h - 6));
        ysP[i + 1] = data.totalPoints > 0
            ? (h - 2) - (int) Math.round(cumPts / (double) data.totalPoints * (h - 6)) : (h - 2);
      }
      g.setColor(TRAJ_COLOR);
      g.drawPolyline(xs, ysN, n + 1);
      g.setColor(PTS_COLOR);
      g.drawPolyline(xs, ysP, n + 1);
      g.setColor(Color.orange);
      int xMin = (int) Math.round(markerMinFrac * w);
      int xMax = (int) Math.round(markerMaxFrac * w);
      g.drawLine(xMin, 0, xMin, h);
      g.drawLine(xMax, 0, xMax, h);
      // series key: the cumulative Y is in % of each respective total
      g.setColor(TRAJ_COLOR);
      g.drawString("— cumulative N trajectories (total " + data.totalN + ")", 4, 11);
      g.setColor(PTS_COLOR);
      g.drawString("— cumulative N points (total " + data.totalPoints + ")", 4, 23);
    }
  }
}
