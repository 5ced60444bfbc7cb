package spade.analysis.tools.table_processing;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.DataLoader;
import spade.analysis.system.ESDACore;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.Parameters;
import spade.time.ui.TimeFunctionsUI;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import core.Core;
import ui.DescartesUI;
import ui.MainWin;

/** A system core holding one table, as the tool menu hands it to a tool, and dialog helpers. */
public class ToolTestSupport {
  public final List<DataTable> added = new ArrayList<>();

  public ESDACore core(DataTable table, String applicationPath) {
    Object dk = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{DataKeeper.class, DataLoader.class},
        (p, m, a) -> {
          switch (m.getName()) {
            case "getTableCount": return 1;
            case "getTable": return table;
            case "getApplicationPath": return applicationPath;
            case "addTable": added.add((DataTable) a[0]); return added.size();
            default: return null;
          }
        });
    return (ESDACore) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ESDACore.class},
        (p, m, a) -> m.getName().equals("getDataKeeper") || m.getName().equals("getDataLoader") ? dk
            : m.getName().equals("getSystemSettings") ? new Parameters() : null);
  }

  /** starts the system core and its main window on the project file app (null: none), as the program does */
  public static Core startProgram(String app) {
    Core core = new Core();
    Parameters p = new Parameters();
    p.setParameter("EXIT_ON_CLOSE", "false");
    core.setSystemSettings(p);
    core.makeOptionalComponents();
    MainWin mw = new MainWin();
    DescartesUI ui = new DescartesUI(mw);
    mw.add(ui, "Center");
    ui.startWork(core, app);
    return core;
  }

  /** starts the system core with its time functions panel (put in tui[0]) and loads the project file app, as the program does */
  public static Core loadWithTimeUI(String app, TimeFunctionsUI tui[]) {
    Core core = new Core();
    core.setSystemSettings(new Parameters());
    core.makeOptionalComponents();
    tui[0] = new TimeFunctionsUI(core);
    core.getDataManager().setTimeUI(tui[0]);
    if (!core.getDataManager().loadApplication(app)) throw new AssertionError("could not load " + app);
    return core;
  }

  /** waits for the open OKDialog of the tool */
  public static OKDialog dialog() throws InterruptedException {
    return window(OKDialog.class);
  }

  /** waits for a showing window of the given type */
  public static <T extends Window> T window(Class<T> type) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows())
        if (type.isInstance(w) && w.isShowing()) return type.cast(w);
      Thread.sleep(100);
    }
    throw new AssertionError("no " + type.getSimpleName());
  }

  /** a table of points with the numeric columns x and y, records p0, p1, ... */
  public static DataTable xyTable(double[][] pts) {
    DataTable t = new DataTable();
    t.addAttribute("x", "x", AttributeTypes.real);
    t.addAttribute("y", "y", AttributeTypes.real);
    for (int i = 0; i < pts.length; i++) {
      DataRecord r = new DataRecord("p" + i);
      r.setNumericAttrValue(pts[i][0], 0);
      r.setNumericAttrValue(pts[i][1], 1);
      t.addDataRecord(r);
    }
    return t;
  }

  public static <T extends Component> List<T> find(Container root, Class<T> type) {
    List<T> out = new ArrayList<>();
    for (Component c : root.getComponents()) {
      if (type.isInstance(c)) out.add(type.cast(c));
      if (c instanceof Container) out.addAll(find((Container) c, type));
    }
    return out;
  }

  /** waits until the tool, after adding its tables, has deleted its temporary files ending in suffix, so the temp folder can go */
  public static void awaitDeleted(java.nio.file.Path dir, String suffix) throws InterruptedException {
    for (int i = 0; i < 100 && dir.toFile().list((d, n) -> n.endsWith(suffix)).length > 0; i++) Thread.sleep(100);
  }

  public static void pressOK(OKDialog dia) {
    for (Button b : find(dia, Button.class))
      if (b.getLabel().equals("OK")) dia.actionPerformed(new java.awt.event.ActionEvent(b, 0, "OK"));
  }
}
