/*
 * Reads a snapshot file line by line, passes each key=value line to the core or to the time
 * functions UI, and counts what was opened. Lines that do not match are skipped silently; only a
 * read error stops the loop.
 */
package ui;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import core.Core;
import spade.time.ui.TimeFunctionsUI;
import spade.vis.database.Attribute;
import spade.vis.database.DataTable;

/**
* Restores a state of the analysis (displays and tools) from a snapshot
* file (.str): lines "TOOL=class name" start tools, "TIME_GRAPH=table id:attribute id"
* opens a time graph, "PERIODIC_VIEW=table id:attribute id" a periodic view;
* '*' or '#' start comments.
*/
public class SnapshotManager {
  protected Core core;

  public SnapshotManager(Core core) { this.core=core; }

  /** Returns the number of restored displays and tools. */
  public int loadSnapshot(String path, boolean showErrors) {
    int n=0;
    try (BufferedReader br=new BufferedReader(new FileReader(path))) {
      String line;
      while ((line=br.readLine())!=null) {
        line=line.trim();
        // The line is split at the first '=', so a value may itself contain '='.
        int eq=line.indexOf('=');
        if (line.isEmpty() || line.startsWith("*") || line.startsWith("#") || eq<0) continue;
        // Keys are case-insensitive: " time_graph = T1:A2 " gives the key TIME_GRAPH and the value
        // T1:A2.
        String key=line.substring(0,eq).trim().toUpperCase(), val=line.substring(eq+1).trim();
        // A tool counts only when runTool returns non-null.
        if (key.equals("TOOL")) { if (core.runTool(val)!=null) n++; continue; }
        // The value is split at the first ':', so the table id cannot contain ':' while the
        // attribute id can.
        int c=val.indexOf(':');
        if (c<0) continue;
        DataTable t=(DataTable)core.getDataKeeper().getTable(val.substring(0,c));
        Attribute a=null;
        // Only top-level attributes are searched, and if ids repeat, the last match wins.
        if (t!=null)
          for (Object o:t.getTopLevelAttributes())
            if (((Attribute)o).getIdentifier().equals(val.substring(c+1))) a=(Attribute)o;
        Object tui=(core.getUI()==null)?null:core.getUI().getTimeUI();
        // Lines with a known key but an unknown table or attribute, or with no time functions UI,
        // are skipped without being counted.
        if (a==null || !(tui instanceof TimeFunctionsUI)) continue;
        if (key.equals("TIME_GRAPH") && ((TimeFunctionsUI)tui).openTimeGraph(t,a)!=null) n++;
        if (key.equals("PERIODIC_VIEW") && ((TimeFunctionsUI)tui).openPeriodicView(t,a)!=null) n++;
      }
    } catch (IOException e) {
      // Items restored before the error still count, since n is returned after the catch.
      if (showErrors && core.getUI()!=null) core.getUI().showMessage("Cannot read "+path+": "+e.getMessage(),true);
    }
    return n;
  }
}
