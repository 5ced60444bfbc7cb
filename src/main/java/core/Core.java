/*
 * Wires the analysis system together: settings are set first, then makeOptionalComponents creates
 * the supervisor and the data, display and snapshot managers once and rebuilds the tool and
 * map-method lists from the settings, and the UI is handed on to the supervisor. Tools are created
 * by reflection and run with this core; lifecycle hooks hear of startup and of a one-time
 * shutdown, and actions and processors are collected in lists that the getters return as they are.
 */
package core;

import java.util.Enumeration;
import java.util.Vector;

import configstart.SysConfigReader;
import data_load.DataManager;
import spade.analysis.system.*;
import spade.analysis.tools.BaseAnalyser;
import spade.analysis.tools.SingleInstanceTool;
import spade.lib.util.Parameters;
import spade.vis.action.Highlighter;
import ui.SnapshotManager;

/**
* The system core: holds the system settings, the supervisor, the data
* manager (tables and maps), the display manager and the user interface.
* The tool menu is read from the setting "MainMenu" (the parameters of
* menu.cnf: label=class name); a tool is created by its class name and run
* with this core.
*/
public class Core implements ESDACore {
  protected Parameters settings=new Parameters();
  protected Supervisor supervisor=null;
  protected DataManager dataManager=null;
  protected DisplayManager displayManager=null;
  protected SnapshotManager snapshotManager=null;
  protected SystemUI ui=null;
  protected Vector<LifecycleHook> hooks=new Vector<>();
  protected Vector<ActionDescr> actionLog=new Vector<>();
  protected Vector<Object> processors=new Vector<>();
  /** the tool menu: pairs {label, class name} */
  protected Vector<String[]> tools=new Vector<>();
  /** the map visualisation methods: pairs {id, name} */
  protected Vector<String[]> mapVisMethods=new Vector<>();
  protected boolean shutDown=false;
  /** the tools of which one instance is kept: class name -> tool */
  protected java.util.Hashtable<String,Object> singleInstanceTools=new java.util.Hashtable<>();

  /**
   * A null argument keeps the current settings; the core stores itself under "core" so that
   * anything holding the settings can reach it, and an existing supervisor receives the new
   * object.
   */
  public void setSystemSettings(Parameters params) {
    if (params==null) return;
    settings=params;
    settings.setParameter("core",this);
    if (supervisor!=null) supervisor.setSystemSettings(settings);
  }

  public Parameters getSystemSettings() { return settings; }

  /** Creates the supervisor, data and display managers and reads the tool menu. */
  public void makeOptionalComponents() {
    // Each component is created only when missing, so repeated calls keep the existing ones; the
    // supervisor always receives the current settings.
    if (supervisor==null) supervisor=new Supervisor();
    supervisor.setSystemSettings(settings);
    if (dataManager==null) {
      dataManager=new DataManager();
      dataManager.setSupervisor(supervisor);
    }
    if (displayManager==null) displayManager=new DisplayManager(this);
    if (snapshotManager==null) snapshotManager=new SnapshotManager(this);
    // The lists are rebuilt from scratch on each call, so a later call reflects changed settings.
    tools.removeAllElements();
    Object menu=settings.getParameter("MainMenu");
    if (menu==null) { // not read by the start (e.g. RunStudentUI): the file named by menu_param_file, else menu.cnf
      Parameters p=new Parameters();
      String file=settings.getParameterAsString("menu_param_file");
      // A menu read from a file is stored back as "MainMenu", so later calls skip the file; if
      // reading fails, the tool list stays empty.
      if (new SysConfigReader(p,null).readConfiguration((file!=null)?file:"menu.cnf")) settings.setParameter("MainMenu",menu=p);
    }
    // Only a Parameters value is used; its entries become {label, class name} pairs in the order
    // in which the names are enumerated.
    if (menu instanceof Parameters)
      for (Enumeration<String> e=((Parameters)menu).getParameterNames(); e.hasMoreElements();) {
        String label=e.nextElement();
        tools.addElement(new String[]{label,((Parameters)menu).getParameterAsString(label)});
      }
    mapVisMethods.removeAllElements();
    Object mv=settings.getParameter("MapVisMethods");
    if (mv instanceof Parameters)
      for (Enumeration<String> e=((Parameters)mv).getParameterNames(); e.hasMoreElements();) {
        String id=e.nextElement();
        mapVisMethods.addElement(new String[]{id,((Parameters)mv).getParameterAsString(id)});
      }
  }

  public Vector<String[]> getTools() { return tools; }

  public Vector<String[]> getMapVisMethods() { return mapVisMethods; }

  /** Creates the tool by its class name and runs it; returns the tool or null. */
  public Object runTool(String className) {
    try {
      // A cached single instance is reused; otherwise the class needs an accessible no-argument
      // constructor.
      Object tool=singleInstanceTools.get(className);
      if (tool==null) tool=Class.forName(className).getDeclaredConstructor().newInstance();
      if (tool instanceof SingleInstanceTool) singleInstanceTools.put(className,tool);
      if (tool instanceof BaseAnalyser) {
        ((BaseAnalyser)tool).run(this);
        return tool;
      }
      if (ui!=null) ui.showMessage(className+" is not an analysis tool",true);
    } catch (Throwable e) {
      if (ui!=null) ui.showMessage("Cannot start "+className+": "+e,true);
      System.err.println("Cannot start "+className+": "+e);
    }
    return null;
  }

  /**
   * Order matters: the supervisor gets the UI only if makeOptionalComponents ran earlier.
   */
  public void setUI(SystemUI ui) {
    this.ui=ui;
    if (supervisor!=null) supervisor.setUI(ui);
  }

  public SystemUI getUI() { return ui; }

  public Supervisor getSupervisor() { return supervisor; }

  public DataManager getDataManager() { return dataManager; }

  /**
   * One data manager is handed out under three interfaces, and one display manager likewise under
   * two.
   */
  public DataKeeper getDataKeeper() { return dataManager; }

  public DataLoader getDataLoader() { return dataManager; }

  public DisplayProducer getDisplayProducer() { return displayManager; }

  public WindowManager getWindowManager() { return displayManager; }

  public SnapshotManager getSnapshotManager() { return snapshotManager; }

  public Highlighter getHighlighterForSet(String setId) {
    return (supervisor==null)?null:supervisor.getHighlighter(setId);
  }

  public void registerSystemLifecycleHook(LifecycleHook hook) {
    if (hook!=null && !hooks.contains(hook)) hooks.addElement(hook);
  }

  /** Tells the hooks that the system has started. */
  public void systemStarted() {
    // Iterating over a copy lets a hook register other hooks during the call without disturbing
    // the loop.
    for (LifecycleHook h:new Vector<>(hooks)) h.postSystemStartup(this);
  }

  /** Tells the hooks that the system shuts down and closes the windows (once). */
  public void shutdown() {
    // The flag makes repeated calls do nothing; hooks run before the windows are closed.
    if (shutDown) return;
    shutDown=true;
    for (LifecycleHook h:new Vector<>(hooks)) h.preSystemShutdown(this);
    if (displayManager!=null) displayManager.closeAllWindows();
  }

  public void logAction(ActionDescr action) { if (action!=null) actionLog.addElement(action); }

  public Vector<ActionDescr> getActionLog() { return actionLog; }

  public void registerProcessor(Object processor) {
    if (processor!=null && !processors.contains(processor)) processors.addElement(processor);
  }

  public Vector getAvailableProcessors() { return processors; }
}
