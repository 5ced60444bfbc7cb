package valralio;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * Data source that reads the set from applet parameters and reports
 * points via URL.
 */
public class MyDataSource implements EPHDataSource {

  Applet applet;

  public MyDataSource(AWTDesignApplet app) {
    applet = app;
  }

  /**
   * Returns a <code>Reader</code> over the "set" applet parameter.
   */
  public Reader getData() {
    // The string becomes bytes in the platform default charset.
    String s = applet.getParameter("set");

    return new InputStreamReader(new ByteArrayInputStream(s.getBytes()));
  }

  /**
   * Sets current point to external handler (via applet parameters).
   */
  public void setPoint(double[] arg) {
    String url = new String();
    try {
      // Example: arg {1.5, 2} appends "&arg0=1.5&arg1=2.0" after "?id=" and the id parameter. On
      // failure the status line shows the URL built so far.
      url = applet.getCodeBase().toString() + applet.getParameter("decision");
      url += "?id=" + applet.getParameter("id");
      for (int i=0; i<arg.length; ++i)
        url += "&arg"+i+"=" + Double.toString(arg[i]);
      applet.getAppletContext().showDocument(new URL(url));
      applet.getAppletContext().showStatus("OK!");
    } catch (Exception e) {
      applet.getAppletContext().showStatus("Oops! : " + url);
    }
  }

}
