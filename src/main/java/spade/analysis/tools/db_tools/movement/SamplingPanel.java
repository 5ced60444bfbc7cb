/*
 * The constructor opens the connection and probes for the optional statistics columns. It reads
 * the minimum and maximum of each statistic in one query and builds a range field per statistic,
 * with labels for the two time columns. Every range is kept beside its data bounds, so a condition
 * is added only for a bound the user narrowed. querySQL, the time labels and the text area change
 * only in generateQuerySQL, so it must be called after f or the focus intervals change.
 */
package spade.analysis.tools.db_tools.movement;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.GregorianCalendar;

import spade.time.Date;
import spade.time.FocusInterval;
import spade.time.TimeCount;
import spade.time.TimeMoment;

/**
 * Selects a sample of trajectories by ranges of their statistics in the table <tableName>_se
 * (npoints, distance, displacement, br_diagonal, duration, sdt, edt[, median_gap_sec,
 * ndays_with_data]) and shows the resulting query. "Explore statistics" opens
 * StatisticsExplorerFrame, which writes the chosen ranges back into the fields f and the focus
 * intervals of the start and end times. The database is reached by JDBC from the settings
 * sampling.db.url, sampling.db.user and sampling.db.password (system properties).
 */
public class SamplingPanel extends Panel {
  /** JDBC link to the database holding the table */
  public static class Connector {
    protected String url, user, password;
    protected Connection connection = null;

    public Connector(String url, String user, String password) {
      this.url = url;
      this.user = user;
      this.password = password;
    }

    /**
     * Each setting falls back to a local default when its system property is absent.
     */
    public static Connector fromSettings() {
      return new Connector(System.getProperty("sampling.db.url", "jdbc:postgresql://localhost:5432/postgres"),
          System.getProperty("sampling.db.user", "postgres"), System.getProperty("sampling.db.password", ""));
    }

    public Connection getConnection() throws SQLException {
      // The connection is opened on first use and reused; a closed one is replaced on the next
      // call.
      if (connection == null || connection.isClosed())
        connection = DriverManager.getConnection(url, user, password);
      return connection;
    }
  }

  /** a range of a numeric statistic, as two text fields */
  public static class RangeField extends Panel {
    /**
     * Data bounds: the fallback for unparsable text and the reference that generateQuerySQL
     * compares against.
     */
    protected double min, max;
    protected TextField tfMin = new TextField(10), tfMax = new TextField(10);

    public RangeField(double min, double max) {
      super(new GridLayout(1, 2));
      this.min = min;
      this.max = max;
      add(tfMin);
      add(tfMax);
      setCurrMinMax(min, max);
    }

    public double getCurrMin() { return value(tfMin, min); }
    public double getCurrMax() { return value(tfMax, max); }

    public void setCurrMinMax(double currMin, double currMax) {
      tfMin.setText(String.valueOf(currMin));
      tfMax.setText(String.valueOf(currMax));
    }

    private static double value(TextField tf, double dflt) {
      try {
        return Double.parseDouble(tf.getText().trim());
      } catch (NumberFormatException e) {
        // Unparsable text counts as the data bound, so it adds no condition to the query.
        return dflt;
      }
    }
  }

  /** columns of <table>_se, in the order of f; indices 5 and 6 (sdt, edt) use the focus intervals */
  protected static final String[] COLUMNS = {"npoints", "distance", "displacement", "br_diagonal", "duration", "sdt", "edt",
      "median_gap_sec", "ndays_with_data"};

  public String tableName;
  public Frame frParent;
  public Connector currTblConnector;
  public boolean hasNewStats = false, physicalTime = false;
  /**
   * Indexed like COLUMNS; entries 5 and 6 stay null, and so do 7 and 8 without the newer
   * statistics, and generateQuerySQL skips null entries.
   */
  public RangeField[] f = new RangeField[COLUMNS.length];
  public TimeMoment mintms, maxtms, mintme, maxtme;
  public FocusInterval focusIntervalS = new FocusInterval(), focusIntervalE = new FocusInterval();
  /** the query selecting the trajectories in the chosen ranges */
  public String querySQL = null;
  protected TextArea taSQL = new TextArea(4, 60);
  protected Label lStart = new Label(), lEnd = new Label();

  public SamplingPanel(Frame frParent, Connector connector, String tableName) throws SQLException {
    super(new BorderLayout());
    this.frParent = frParent;
    this.currTblConnector = connector;
    this.tableName = tableName;
    Connection conn = connector.getConnection();
    try (Statement st = conn.createStatement()) {
      // The query returns no rows but fails if either newer column is missing, which is how
      // hasNewStats is decided.
      st.executeQuery("select median_gap_sec, ndays_with_data from " + tableName + "_se where 1=0").close();
      hasNewStats = true;
    } catch (SQLException e) {
      hasNewStats = false;
    }
    // Without the newer statistics only the first seven columns are queried.
    int nCols = hasNewStats ? COLUMNS.length : 7;
    StringBuilder sql = new StringBuilder("select ");
    for (int i = 0; i < nCols; i++)
      sql.append(i > 0 ? ", " : "").append("min(").append(COLUMNS[i]).append("), max(").append(COLUMNS[i]).append(")");
    sql.append(" from ").append(tableName).append("_se");
    Panel p = new Panel(new GridLayout(0, 2));
    try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql.toString())) {
      // An aggregate without grouping always yields exactly one row.
      rs.next();
      // Statistic i occupies result columns 2i+1 (min) and 2i+2 (max), e.g. distance, i=1, is
      // columns 3 and 4; column 11 is min(sdt), i=5, and its type decides whether times are dates
      // or counts.
      int t = rs.getMetaData().getColumnType(11);
      physicalTime = t == Types.TIMESTAMP || t == Types.DATE || t == Types.TIMESTAMP_WITH_TIMEZONE;
      for (int i = 0; i < nCols; i++)
        if (i == 5 || i == 6) {
          TimeMoment t1 = moment(rs, 2 * i + 1), t2 = moment(rs, 2 * i + 2);
          // The data interval set here is what generateQuerySQL compares the current interval
          // with.
          if (i == 5) { mintms = t1; maxtms = t2; focusIntervalS.setDataInterval(t1, t2); }
          else { mintme = t1; maxtme = t2; focusIntervalE.setDataInterval(t1, t2); }
          p.add(new Label(COLUMNS[i]));
          p.add(i == 5 ? lStart : lEnd);
        } else {
          f[i] = new RangeField(rs.getDouble(2 * i + 1), rs.getDouble(2 * i + 2));
          p.add(new Label(COLUMNS[i]));
          p.add(f[i]);
        }
    }
    add(p, BorderLayout.CENTER);
    Panel bp = new Panel(new BorderLayout());
    Button b = new Button("Explore statistics...");
    b.addActionListener(e -> new StatisticsExplorerFrame(this).setVisible(true));
    bp.add(b, BorderLayout.NORTH);
    taSQL.setEditable(false);
    bp.add(taSQL, BorderLayout.CENTER);
    add(bp, BorderLayout.SOUTH);
    // The first query has no where clause, since every range still equals its data bounds.
    generateQuerySQL();
  }

  protected TimeMoment moment(ResultSet rs, int col) throws SQLException {
    // Statistics that are not dates become TimeCount values.
    if (!physicalTime) return new TimeCount(rs.getLong(col));
    Timestamp ts = rs.getTimestamp(col);
    // The timestamp goes through a calendar in the default time zone to fill the system's Date.
    GregorianCalendar c = new GregorianCalendar();
    c.setTime(ts);
    Date d = new Date();
    d.setDate(c);
    return d;
  }

  /** a date-time literal for the SQL of Oracle (also understood by PostgreSQL), or the time count */
  public String generateOracleDT(TimeMoment t) {
    // Counts are rounded, so 12.6 gives "13"; a date fills the zero-padded hour, minute and second
    // slots of the pattern from elements 'h', 't' and 's'.
    if (!(t instanceof Date)) return String.valueOf(Math.round(t.toNumber()));
    Date d = (Date) t;
    return String.format("TO_TIMESTAMP('%04d-%02d-%02d %02d:%02d:%02d','YYYY-MM-DD HH24:MI:SS')", d.getElementValue('y'),
        d.getElementValue('m'), d.getElementValue('d'), d.getElementValue('h'), d.getElementValue('t'), d.getElementValue('s'));
  }

  /** builds querySQL from the current ranges; ranges at the data bounds add no condition */
  public void generateQuerySQL() {
    StringBuilder where = new StringBuilder();
    for (int i = 0; i < f.length; i++)
      if (f[i] != null) {
        // Example: with data range 0..500 and fields 10 and 500, only "npoints >= 10.0" is added.
        if (f[i].getCurrMin() > f[i].min) cond(where, COLUMNS[i] + " >= " + f[i].getCurrMin());
        if (f[i].getCurrMax() < f[i].max) cond(where, COLUMNS[i] + " <= " + f[i].getCurrMax());
      }
    FocusInterval[] fi = {focusIntervalS, focusIntervalE};
    for (int k = 0; k < 2; k++) {
      // The time columns follow the same rule using the focus intervals: k=0 gives sdt and k=1
      // gives edt.
      if (fi[k].getCurrIntervalStart().compareTo(fi[k].getDataIntervalStart()) > 0)
        cond(where, COLUMNS[5 + k] + " >= " + generateOracleDT(fi[k].getCurrIntervalStart()));
      if (fi[k].getCurrIntervalEnd().compareTo(fi[k].getDataIntervalEnd()) < 0)
        cond(where, COLUMNS[5 + k] + " <= " + generateOracleDT(fi[k].getCurrIntervalEnd()));
    }
    lStart.setText(focusIntervalS.getCurrIntervalStart() + " - " + focusIntervalS.getCurrIntervalEnd());
    lEnd.setText(focusIntervalE.getCurrIntervalStart() + " - " + focusIntervalE.getCurrIntervalEnd());
    // With no narrowed bound the query selects the whole statistics table.
    querySQL = "select * from " + tableName + "_se" + (where.length() > 0 ? " where " + where : "");
    taSQL.setText(querySQL);
  }

  /**
   * Joins conditions with "and", each in parentheses, e.g. two give "(a) and (b)".
   */
  private static void cond(StringBuilder where, String c) {
    where.append(where.length() > 0 ? " and " : "").append("(").append(c).append(")");
  }

  /** java ... SamplingPanel <table without _se>; database from the sampling.db.* settings */
  public static void main(String[] args) throws SQLException {
    Frame fr = new Frame("Trajectory sampling: " + args[0]);
    fr.add(new SamplingPanel(fr, Connector.fromSettings(), args[0]));
    // Closing the frame exits the JVM, since here the panel is the whole application.
    fr.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) { System.exit(0); }
    });
    fr.pack();
    fr.setVisible(true);
  }
}
