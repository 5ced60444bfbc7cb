/*
 * Runs EvaluateClustering.main against a PostgreSQL database that holds two hand-made orderings as
 * rows of clustering_logs, and checks the log file it writes. Each run drops and recreates the
 * table so that earlier rows cannot mix in. If no database is reachable, the test is skipped
 * through assumeTrue instead of failing, and the log is deleted in the finally block whether or
 * not the checks pass.
 */
package it.welbevex.di.sax.optics;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** Needs the PostgreSQL database milanoGPS that .ci/run prepares (user postgres, the code's password). */
class EvaluateClusteringTest {

    @Test
    void comparesTwoStoredOrderingsIntoAnFMeasureLog() throws Exception {
        Connection c;
        try {
            c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/milanoGPS", "postgres", "PASSWORD");
        } catch (Exception e) {
            assumeTrue(false, "no PostgreSQL database milanoGPS: " + e);
            return;
        }
        try (Statement s = c.createStatement()) {
            s.execute("create schema if not exists clustering");
            s.execute("drop table if exists clustering.clustering_logs");
            s.execute("create table clustering.clustering_logs (cl_id int, oid int, reachDistance float8, CoreDistance float8)");
        }
        // an object reached from above eps is noise and closes the open cluster:
        // reference (54, eps 700) {2,3} {5} noise {1,4}; sample (58, eps 300) {2} {5} noise {1,3,4}
        double[][] rows = {{54, 1, 1e9}, {54, 2, 100}, {54, 3, 200}, {54, 4, 1e9}, {54, 5, 50},
                           {58, 1, 1e9}, {58, 2, 100}, {58, 3, 400}, {58, 4, 1e9}, {58, 5, 50}};
        // Each row supplies cl_id, oid and reach distance, and the core distance is always 0.
        try (PreparedStatement ps = c.prepareStatement("insert into clustering.clustering_logs values (?,?,?,0)")) {
            for (double[] r : rows) {
                ps.setInt(1, (int) r[0]);
                ps.setInt(2, (int) r[1]);
                ps.setDouble(3, r[2]);
                ps.executeUpdate();
            }
        }
        c.close();
        // The log name carries both ordering ids, 54 and 58, and both eps values, 700 and 300.
        File log = new File("cluster_evaluate54_58_700.0_300.0.log");
        try {
            // main gets no arguments, so the ordering ids and eps values that appear in the log
            // name come from EvaluateClustering itself and must match the rows stored above.
            EvaluateClustering.main(new String[0]);
            String text = Files.readString(log.toPath());
            assertTrue(text.contains("There are 2 reference clusters"), text);
            assertTrue(text.contains("There are 2 sample clusters"), text);
            assertTrue(text.contains("Total objects:5"), text);
            // best matches weighted by reference size: (2/3*2 + 1*1 + 0.8*2) / 5
            assertTrue(text.contains("Average FMeasure: 0.7866"), text);
        } finally {
            log.delete();
        }
    }
}
