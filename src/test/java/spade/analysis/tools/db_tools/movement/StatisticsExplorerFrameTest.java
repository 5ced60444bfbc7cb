/*
 * Builds a small PostgreSQL table of trajectory statistics and opens a SamplingPanel for the
 * "traj" prefix, with a StatisticsExplorerFrame on that panel. It raises the minimum number of
 * points to 3 and confirms. The test then checks that the panel's filter, its SQL and the query's
 * row count all reflect that choice. It is aborted rather than failed when the database cannot be
 * reached.
 */
package spade.analysis.tools.db_tools.movement;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** Needs PostgreSQL on localhost (user postgres, password PASSWORD) and a display (xvfb-run). */
class StatisticsExplorerFrameTest {
  static final String PG = "jdbc:postgresql://localhost:5432/", DB = "sptools_test";

  /**
   * The server's default database is used only to create the test database when it is missing. The
   * table is then dropped and recreated, so every run starts from the same four rows.
   */
  static void setUpDatabase() throws SQLException {
    try (Connection c = DriverManager.getConnection(PG + "postgres", "postgres", "PASSWORD"); Statement st = c.createStatement()) {
      ResultSet rs = st.executeQuery("select 1 from pg_database where datname='" + DB + "'");
      if (!rs.next()) st.execute("create database " + DB);
    }
    try (Connection c = DriverManager.getConnection(PG + DB, "postgres", "PASSWORD"); Statement st = c.createStatement()) {
      st.execute("drop table if exists traj_se");
      st.execute("create table traj_se (npoints integer, distance double precision, displacement double precision, "
          + "br_diagonal double precision, duration double precision, sdt timestamp, edt timestamp)");
      // The npoints values are 1, 3, 5 and 9, so a minimum of 3 keeps three rows.
      st.execute("insert into traj_se values (1, 10, 5, 7, 0.5, '2024-01-01 08:00', '2024-01-01 09:00'), "
          + "(3, 20, 8, 9, 1.0, '2024-01-02 08:00', '2024-01-02 10:00'), (5, 40, 9, 12, 2.0, '2024-01-03 08:00', '2024-01-04 08:00'), "
          + "(9, 80, 30, 40, 3.0, '2024-01-05 08:00', '2024-01-08 08:00')");
    }
  }

  @Test
  void chosenRangeGoesBackIntoTheSamplingQuery() throws Exception {
    try {
      setUpDatabase();
    } catch (SQLException e) {
      // Aborting marks the test as skipped.
      Assumptions.abort("PostgreSQL not available: " + e.getMessage());
    }
    SamplingPanel.Connector con = new SamplingPanel.Connector(PG + DB, "postgres", "PASSWORD");
    Frame fr = new Frame();
    SamplingPanel sp = new SamplingPanel(fr, con, "traj");
    assertTrue(sp.physicalTime);
    assertFalse(sp.hasNewStats);
    assertEquals("select * from traj_se", sp.querySQL);
    StatisticsExplorerFrame[] dlg = new StatisticsExplorerFrame[1];
    SwingUtilities.invokeAndWait(() -> dlg[0] = new StatisticsExplorerFrame(sp));
    AbstractButton ok = null;
    // The OK button appears only once the statistics have loaded, so it is polled for up to 100
    // rounds of 100 ms.
    for (int i = 0; i < 100 && ok == null; i++) {
      Thread.sleep(100);
      ok = (AbstractButton) find(dlg[0], c -> c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText()));
    }
    assertNotNull(ok, "statistics were not loaded");
    List<Component> fields = new ArrayList<>();
    // The exact class check leaves out JTextField subclasses; the first plain field found is taken
    // as the npoints minimum.
    collect(dlg[0], c -> c.getClass() == JTextField.class, fields);
    JTextField npointsMin = (JTextField) fields.get(0);
    AbstractButton okButton = ok;
    SwingUtilities.invokeAndWait(() -> {
      npointsMin.setText("3");
      // Posting the action event commits the typed value, as pressing Enter would, before OK is
      // clicked.
      npointsMin.postActionEvent();
      okButton.doClick();
    });
    assertEquals(3.0, sp.f[0].getCurrMin(), 1e-9);
    assertTrue(sp.querySQL.contains("npoints >= 3.0"), sp.querySQL);
    // Wrapping the generated query as a subquery counts the rows it selects: 3, 5 and 9 pass,
    // giving 3.
    try (Statement st = con.getConnection().createStatement(); ResultSet rs = st.executeQuery("select count(*) from (" + sp.querySQL + ") q")) {
      rs.next();
      assertEquals(3, rs.getInt(1));
    }
    fr.dispose();
  }

  interface Cond { boolean test(Component c); }

  /**
   * Returns the first match in depth-first order, or null if none.
   */
  static Component find(Container root, Cond cond) {
    List<Component> l = new ArrayList<>();
    collect(root, cond, l);
    return l.isEmpty() ? null : l.get(0);
  }

  /**
   * Visits components in preorder, testing each container itself before its children.
   */
  static void collect(Container root, Cond cond, List<Component> out) {
    for (Component c : root.getComponents()) {
      if (cond.test(c)) out.add(c);
      if (c instanceof Container) collect((Container) c, cond, out);
    }
  }
}
