/*
 * Stand-in for the browser (or appletviewer) that hosts the applet: a window holding it, with an
 * AppletStub giving its parameters and an AppletContext for showDocument/showStatus.
 * Parameters: "set" = the model file named by the first argument, "id" = the second argument
 * (default -1), "decision" = decision.jsp; the code base is the setting valralio.codebase
 * (default http://localhost:8080/fg/, where valralio.server.WebServer serves the pages).
 */
package valralio;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletFrame extends Frame implements AppletStub, AppletContext {

  Applet applet;
  Map<String, String> params = new HashMap<>();
  Label status = new Label();
  URL lastDocument;

  public AppletFrame(Applet applet, String[] args) throws IOException {
    super(applet.getClass().getSimpleName());
    this.applet = applet;
    if (args.length > 0)
      params.put("set", new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
    params.put("id", args.length > 1 ? args[1] : "-1");
    params.put("decision", "decision.jsp");
    applet.setStub(this);
    add(applet, BorderLayout.CENTER);
    add(status, BorderLayout.SOUTH);
    setSize(780, 560);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
        System.exit(0);
      }
    });
  }

  /**
   * Always true, whereas the AppletStub contract makes an applet active only between its start and
   * stop calls.
   */
  public boolean isActive() {
    return true;
  }

  public URL getDocumentBase() {
    return getCodeBase();
  }

  public URL getCodeBase() {
    try {
      return new URL(System.getProperty("valralio.codebase", "http://localhost:8080/fg/"));
    } catch (IOException e) {
      return null;
    }
  }

  public String getParameter(String name) {
    return params.get(name);
  }

  public AppletContext getAppletContext() {
    return this;
  }

  public void appletResize(int width, int height) {
  }

  /**
   * Gives no clip, where a browser's context loads one; getApplet below likewise finds no applet
   * by name.
   */
  public AudioClip getAudioClip(URL url) {
    return null;
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public Applet getApplet(String name) {
    return null;
  }

  public Enumeration<Applet> getApplets() {
    return Collections.enumeration(Collections.singletonList(applet));
  }

  /** Opens the page in the desktop's browser where there is one; the status line shows it. */
  public void showDocument(URL url) {
    lastDocument = url;
    status.setText(url.toString());
    System.out.println("showDocument: " + url);
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
        Desktop.getDesktop().browse(url.toURI());
    } catch (Exception e) {
      System.err.println(e);
    }
  }

  /**
   * The target frame is ignored, so every target behaves like the plain showDocument.
   */
  public void showDocument(URL url, String target) {
    showDocument(url);
  }

  public void showStatus(String text) {
    status.setText(lastDocument == null ? text : text + " " + lastDocument);
  }

  /**
   * Streams are dropped, so getStream always gives null, unlike AppletContext, which keeps them by
   * key.
   */
  public void setStream(String key, InputStream stream) {
  }

  public InputStream getStream(String key) {
    return null;
  }

  public Iterator<String> getStreamKeys() {
    return Collections.emptyIterator();
  }
}
