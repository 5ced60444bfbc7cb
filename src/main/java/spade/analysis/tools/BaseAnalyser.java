/*
 * Shared helpers for analysis tools. A subclass stores the core in run. After that, getFrame and
 * showMessage go through the core's user interface, and they fall back to any frame or to the
 * console when no interface exists.
 */
package spade.analysis.tools;

import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import spade.analysis.system.ESDACore;
import spade.lib.basicwin.CManager;

/**
* The base of the analysis tools started from the tool menu: the menu
* creates the tool by its class name and calls run(core).
*/
public abstract class BaseAnalyser {
  protected ESDACore core=null;

  public abstract void run(ESDACore core);

  /** The main frame of the system (or any frame). */
  public Frame getFrame() {
    if (core!=null && core.getUI()!=null && core.getUI().getMainFrame()!=null) return core.getUI().getMainFrame();
    return CManager.getAnyFrame();
  }

  /** Shows the message in the status line of the system (and on the console if it is an error). */
  public void showMessage(String msg, boolean error) {
    if (core!=null && core.getUI()!=null) core.getUI().showMessage(msg,error);
    // Errors always reach the console; other messages go there only when there is no UI to show
    // them.
    if (error || core==null || core.getUI()==null) System.out.println(((error)?"ERROR: ":"")+msg);
  }

  /**
  * Copies the classpath resource (e.g. "/python/script.py") into the
  * directory, under the resource's file name.
  */
  public void extractResourceToFile(String resourcePath, Path dir) throws IOException {
    // getClass() is the runtime subclass, so a path without a leading slash is resolved relative
    // to that subclass's package; the stream is closed even when copying fails.
    try (InputStream is=getClass().getResourceAsStream(resourcePath)) {
      if (is==null) throw new IOException("Resource "+resourcePath+" not found");
      Files.createDirectories(dir);
      // The file name is the part after the last slash: "/python/script.py" gives "script.py";
      // with no slash lastIndexOf returns -1 and the whole path is used.
      String name=resourcePath.substring(resourcePath.lastIndexOf('/')+1);
      Files.copy(is,dir.resolve(name),StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
