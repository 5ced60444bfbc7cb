/*
 * Runs the web application in embedded Jetty and talks to it over HTTP: a posted table comes back
 * as a model in the applet page, the decision page screens the task's table against a chosen
 * point, bad tables get the error page, the test servlet computes from calc/test.vmt, and
 * ClientData walks the session protocol. start must run before any request, since it writes the
 * table file, points valralio.grs at grs.Main and sets base; stop removes only the files and
 * directories the run created.
 */
package valralio.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valralio.client.ClientData;

/**
 * The web application in embedded Jetty on a free loopback port. web.xml names the relative
 * directory calc (and calc/test.vmt); the test makes them in the working directory and removes
 * what it made. grs.exe is replaced by the stand-in grs.Main.
 */
public class WebAppTest {

  static Server server;
  static String base;
  static File calc = new File("calc");
  /**
   * Whether calc and set.data were made by this run, so stop deletes only those.
   */
  static boolean madeCalc, madeSetData;

  static final String TABLE = "cost\tquality\tspeed\n-\t+\t+\n10\t3\t5\n20\t8\t4\n15\t6\t9\n30\t9\t8\n";

  @BeforeAll
  static void start() throws Exception {
    // mkdir gives false when calc already exists, and then the directory is kept at the end.
    madeCalc = calc.mkdir();
    Files.writeString(new File(calc, "test.vmt").toPath(), TABLE);
    String classes = new File(grs.Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    // A command line that runs grs.Main with this JVM's java and the test classes directory as
    // class path.
    System.setProperty("valralio.grs", System.getProperty("java.home") + "/bin/java -cp " + classes + " grs.Main");
    // Port 0 takes a free port; base is built from the port the server got.
    server = WebServer.start(0);
    base = "http://127.0.0.1:" + server.getURI().getPort();
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
    for (File f : calc.listFiles())
      if (f.getName().startsWith("fg") || f.getName().equals("test.vmt"))
        f.delete();
    if (madeCalc)
      calc.delete();
    if (madeSetData)
      new File("set.data").delete();
  }

  static String post(String path, String body) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
    c.setDoOutput(true);
    c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
    // getInputStream throws on an error status, so a failing request fails the test here.
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  static String table(String t) {
    // The table goes as the form field textdata, URL-encoded in UTF-8.
    return "textdata=" + URLEncoder.encode(t, StandardCharsets.UTF_8);
  }

  @Test
  void postedTableComesBackAsModelInTheAppletPage() throws Exception {
    String page = post("/fg/servlet/valralio.server.CalcServlet", table(TABLE));
    assertTrue(page.contains("<param name=\"set\" value=\"Model 3 "), page);
    assertTrue(page.contains("211\ncost quality speed\n"), page);
    // Pulls the digits of the id parameter out of the page; with no such parameter the whole page
    // is left unchanged.
    String id = page.replaceAll("(?s).*<param name=\"id\" value=\"(\\d+)\">.*", "$1");
    // the decision page reads the task's table back and screens it against the chosen point
    String decision = post("/fg/decision.jsp?id=" + id + "&arg0=15&arg1=5&arg2=5", "");
    assertTrue(decision.contains("<h3>Pareto points</h3><pre>cost\tquality\tspeed\n-\t+\t+\n15.0\t6.0\t9.0</pre>"), decision);
  }

  @Test
  void badTablesGetTheErrorPage() throws Exception {
    // x is no number, so the table is refused; six criteria exceed the limit.
    assertTrue(post("/fg/servlet/valralio.server.CalcServlet", table("cost quality\n- +\n1 x\n")).contains("<p>Invalid data!</p>"));
    String six = "a b c d e f\n+ + + + + +\n1 2 3 4 5 6\n";
    assertTrue(post("/fg/servlet/valralio.server.CalcServlet", table(six)).contains("Too many criteria"));
  }

  @Test
  void testServletComputesItsFile() throws Exception {
    assertTrue(post("/fg/servlet/valralio.server.TestServlet", "").contains("value=\"Model 3 "));
  }

  @Test
  void sessionProtocolHandsOutTheSetData() throws Exception {
    Path setData = Paths.get("set.data");
    // set.data is written only when missing, and then deleted in stop.
    madeSetData = !Files.exists(setData);
    if (madeSetData)
      Files.writeString(setData, "Model 2 3 0 2 0 0 0 0 0\n");
    ClientData client = new ClientData(new URL(base));
    long id = client.startSession();
    // Sessions are numbered one after another.
    assertEquals(id + 1, client.startSession());
    assertEquals(Files.readString(setData), client.getData(id));
    // An unknown session gives empty data, not an error.
    assertEquals("", client.getData(id + 100));
  }
}
