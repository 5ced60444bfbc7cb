/*
 * Adds to the main interface a method that runs, through the core, every tool named in the
 * AUTOSTART_TOOLS setting.
 */
package ui;

import java.util.StringTokenizer;

/**
* The user interface for students: like the main interface; tools listed in
* the setting AUTOSTART_TOOLS (class names, separated by ',' or ';') are
* started right after the project has been loaded.
*/
public class StudentUI extends DescartesUI {
  public StudentUI(MainWin mw) { super(mw); }

  /**
   * Returns how many tools started; it is 0 before startWork sets the core, or when the setting is
   * absent.
   */
  public int autostartTools() {
    if (core==null) return 0;
    String list=core.getSystemSettings().getParameterAsString("AUTOSTART_TOOLS");
    if (list==null) return 0;
    int n=0;
    // Empty tokens are skipped, so "A, B;;C" runs A, B and C.
    for (StringTokenizer st=new StringTokenizer(list,",;"); st.hasMoreTokens();)
      if (core.runTool(st.nextToken().trim())!=null) n++;
    return n;
  }
}
