/*
 * Static settings for help and visualisation: the browser path, the help folder and the maximum
 * number of values for qualitative visualisation. help starts the browser as a process and passes
 * it the path of the page file.
 */
package spade.lib.help;

import java.io.File;

/**
* Shows help pages in an external browser.
*/
public class Helper {
  protected static String pathToBrowser=null, pathToHelpFiles="help";
  protected static int maxNumValuesForQualitativeVis=20;

  public static void setPathToBrowser(String path) { pathToBrowser=path; }

  public static void setPathToHelpFiles(String path) { if (path!=null) pathToHelpFiles=path; }

  public static void setMaxNumValuesForQualitativeVis(int n) { if (n>0) maxNumValuesForQualitativeVis=n; }

  public static int getMaxNumValuesForQualitativeVis() { return maxNumValuesForQualitativeVis; }

  /** Opens the help page with the given id (file id.html in the help folder). */
  public static boolean help(String topicId) {
    // Without a browser path nothing is started and false is returned.
    if (pathToBrowser==null || topicId==null) return false;
    try {
      new ProcessBuilder(pathToBrowser,new File(pathToHelpFiles,topicId+".html").getPath()).start();
      return true;
    } catch (Exception e) {
      // Returns false when the process cannot be started; true does not mean the page file exists.
      return false;
    }
  }
}
