package spade.analysis.tools.secondolink;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sj.lang.ESInterface;
import sj.lang.IntByReference;
import sj.lang.ListExpr;
import sj.lang.SecondoStandInServer;
import spade.vis.database.DataTable;

class SecondoLinkTest {

  @Test
  void listsParseAndPrintAndGiveTheDataStructure() {
    // The string atom holds escaped quotes, and the real 1e2 must print back as 100.0 while the
    // rest prints unchanged.
    ListExpr le = ListExpr.parse("((rel (tuple ((Id string) (N int) (W real)))) ((\"a \\\"b\\\"\" 1 2.5) (\"c\" -3 1e2)))");
    assertEquals("((rel (tuple ((Id string) (N int) (W real)))) ((\"a \\\"b\\\"\" 1 2.5) (\"c\" -3 100.0)))", le.toString());
    assertEquals(ListExpr.SYMBOL_ATOM, le.first().first().atomType());
    assertEquals("a \"b\"", le.second().first().first().stringValue());
    // second() is the list of tuples, and this path picks the -3 of the second tuple.
    assertEquals(-3, le.second().second().second().intValue());
    assertEquals(100.0, le.second().second().third().realValue());
    // getDataStructure yields one name/type pair per attribute, so index 1 is the pair for N.
    String[][] fields = SecondoDataTransformer.getDataStructure(le);
    assertArrayEquals(new String[]{"N", "int"}, fields[1]);
    // Unbalanced parentheses throw whether a closing or an opening one is missing.
    assertThrows(IllegalArgumentException.class, () -> ListExpr.parse("((a b)"));
    assertThrows(IllegalArgumentException.class, () -> ListExpr.parse("(a) b)"));
  }

  @Test
  void queryResultsFromTheServerBecomeATable(@TempDir Path dir) throws Exception {
    // Each file under db/TESTDB holds one object named like the file.
    Files.createDirectories(dir.resolve("db/TESTDB"));
    Files.writeString(dir.resolve("db/TESTDB/Cars"),
        "(OBJECT Cars () (rel (tuple ((Id string) (N int)))) ((\"c1\" 1) (\"c2\" 5) (\"c3\" 7)))");
    // Trip t1 has two one-hour units, (0,0)→(10,0) from 08:00 and (10,0)→(10,10) from 09:00.
    Files.writeString(dir.resolve("db/TESTDB/Trips"), "(OBJECT Trips () (rel (tuple ((Id string) (Trip mpoint)))) ((\"t1\" ("
        + "((\"2024-01-01-08:00:00\" \"2024-01-01-09:00:00\" TRUE FALSE) (0.0 0.0 10.0 0.0)) "
        + "((\"2024-01-01-09:00:00\" \"2024-01-01-10:00:00\" TRUE FALSE) (10.0 0.0 10.0 10.0))))))");
    Files.writeString(dir.resolve("when.txt"), "(OBJECT when () (rel (tuple ((Id string) (When periods)))) "
        + "((\"t1\" ((\"2024-01-01-08:30:00\" \"2024-01-01-09:30:00\" TRUE TRUE)))))");
    Files.writeString(dir.resolve("ids.txt"), "(OBJECT sel () (rel (tuple ((Id string)))) ((\"c2\") (\"c3\")))");
    SecondoStandInServer server = new SecondoStandInServer(dir.resolve("db").toFile());
    try {
      server.start(1234); // the port the tool uses
    } catch (java.io.IOException e) {
      Assumptions.abort("port 1234 is taken: " + e);
    }
    SecondoLinkUI ui = new SecondoLinkUI();
    assertTrue(ui.connectToSecondo("localhost"));
    // si is read after the connection is made.
    ESInterface si = ui.si;
    ui.dbName = "TESTDB";
    // dbName must be set before reopenDB opens the database.
    assertTrue(ui.reopenDB(true));
    assertEquals(3, ui.getCount("Cars"));
    ListExpr res = new ListExpr();
    IntByReference code = new IntByReference(), pos = new IntByReference();
    StringBuffer msg = new StringBuffer();
    si.secondo("list objects", res, code, pos, msg);
    assertArrayEquals(new String[]{"Cars", "Trips"}, ui.getObjectNames(res));
    si.secondo("restore sel from '" + dir.resolve("ids.txt") + "'", res, code, pos, msg);
    assertEquals(0, code.value, msg.toString());
    // sub keeps the Cars whose Id is in sel, that is c2 and c3, and the filter N > 5 then leaves
    // only c3.
    si.secondo("let sub = Cars feed sel feed {a} hashjoin[Id,Id_a,99997] remove[Id_a] consume;", res, code, pos, msg);
    assertEquals(0, code.value, msg.toString());
    si.secondo("query sub feed filter[.N > 5] consume;", res, code, pos, msg);
    DataTable t = SecondoDataTransformer.transformSecondoData(res);
    // err carries the transformer's reason when it returns null.
    assertNotNull(t, SecondoDataTransformer.err);
    assertEquals(1, t.getDataItemCount());
    assertEquals("c3", t.getAttrValueAsString(0, 0));
    assertEquals(7, (int) t.getNumericAttrValue(1, 0));
    // periods sent by the tool cut the trajectories (the query the tool builds for them)
    si.secondo("restore when from '" + dir.resolve("when.txt") + "'", res, code, pos, msg);
    assertEquals(0, code.value, msg.toString());
    // Trips are joined to when by Id, and each Trip is restricted to the period 08:30–09:30.
    si.secondo("let cut = when feed {a} Trips feed {b} hashjoin[Id_a, Id_b, 9997] projectextend[; Id: .Id_a, "
        + "Trip: .Trip_b atperiods .When_a] consume;", res, code, pos, msg);
    assertEquals(0, code.value, msg.toString());
    si.secondo("query cut", res, code, pos, msg);
    t = SecondoDataTransformer.transformSecondoData(res);
    assertNotNull(t, SecondoDataTransformer.err);
    // Column 1 holds the trajectory as a Vector of SpatialEntity objects with RealPoint
    // geometries.
    java.util.Vector<?> track = (java.util.Vector<?>) t.getAttrValue(1, 0);
    spade.vis.geometry.RealPoint p0 = (spade.vis.geometry.RealPoint) ((spade.vis.database.SpatialEntity) track.firstElement()).getGeometry(),
        p1 = (spade.vis.geometry.RealPoint) ((spade.vis.database.SpatialEntity) track.lastElement()).getGeometry();
    assertEquals(5, p0.x, 1e-6); // 08:30, half way along the first unit
    assertEquals(10, p1.x, 1e-6);
    assertEquals(5, p1.y, 1e-6); // 09:30, half way along the second unit
    si.secondo("query Cars feed sort consume", res, code, pos, msg);
    // This query must come back with a non-zero code.
    assertNotEquals(0, code.value);
    ui.closeLink();
    server.stop();
  }

  @Test
  void theReadmeStartKeepsServingUntilStopped(@TempDir Path dir) throws Exception {
    Files.createDirectories(dir.resolve("TESTDB"));
    Files.writeString(dir.resolve("TESTDB/Cars"), "(OBJECT Cars () (rel (tuple ((Id string)))) ((\"c1\") (\"c2\")))");
    // A child JVM with this test's class path runs the server's main on the folder and port.
    Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
        System.getProperty("java.class.path"), "sj.lang.SecondoStandInServer", dir.toString(), "1234")
        .redirectErrorStream(true).start();
    try {
      // The server's first output line must announce that it is listening, or the test is skipped.
      String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
      Assumptions.assumeTrue(line != null && line.contains("listening"), "port 1234 is taken: " + line);
      // waitFor returns false when the process is still running after one second.
      assertFalse(p.waitFor(1, TimeUnit.SECONDS)); // main has returned, the server goes on
      SecondoLinkUI ui = new SecondoLinkUI();
      assertTrue(ui.connectToSecondo("localhost"));
      ui.dbName = "TESTDB";
      assertTrue(ui.reopenDB(true));
      assertEquals(2, ui.getCount("Cars"));
      ui.closeLink();
    } finally {
      // The child process is destroyed in finally so that it never outlives the test.
      p.destroy();
    }
  }
}
