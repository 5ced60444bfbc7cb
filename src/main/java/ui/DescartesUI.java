/*
 * Lays out the main panel with a fixed-width legend on the left, a centre area and a status line,
 * and serves as the system's UI for the core. startWork must run first: it stores the core, hands
 * the time controls to the data manager, registers for its property changes, builds the menu,
 * loads the project and shows the window. After that, refreshViews rebuilds the legend and decides
 * what fills the centre each time a table or layer event arrives or a project is opened. Menu and
 * legend actions both return through actionPerformed and are dispatched by action command.
 */
package ui;

import java.awt.*;
import java.awt.event.*;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import core.Core;
import data_load.DataManager;
import spade.analysis.system.SystemUI;
import spade.time.ui.TimeFunctionsUI;
import spade.time.ui.TimeUI;
import spade.vis.database.DataTable;
import spade.vis.dataview.TableViewerNew;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DLayerManager;
import spade.vis.map.MapViewer;

/**
* The user interface of the system in the main window: the menu (project,
* tools from the tool menu), the time controls (if the project has
* time-referenced data), the map view, the legend (the tables and layers of
* the project) and the status line.
*/
public class DescartesUI extends Panel implements SystemUI, ActionListener, PropertyChangeListener {
  protected MainWin mainWin;
  protected Core core=null;
  /**
   * Created once, the first time the first map has layers; later refreshes keep the same view.
   */
  protected SimpleMapView mapView=null;
  protected TimeFunctionsUI timeUI=null;
  /**
   * Tables are listed before layers, so a legend index below the table count always denotes a
   * table.
   */
  protected java.awt.List legend=new java.awt.List(8);
  protected Label status=new Label("");
  protected Panel centre=new Panel(new BorderLayout());

  public DescartesUI(MainWin mw) {
    mainWin=mw;
    setLayout(new BorderLayout());
    // The preferred width is fixed at 230 pixels, and the height comes from the content.
    Panel west=new Panel(new BorderLayout()) {
      public Dimension getPreferredSize() { return new Dimension(230,super.getPreferredSize().height); }
    };
    west.add(new Label("Legend"),BorderLayout.NORTH);
    west.add(legend,BorderLayout.CENTER);
    // An AWT List fires an action event on a double click or Enter on an item, and actionPerformed
    // handles it.
    legend.addActionListener(this);
    add(west,BorderLayout.WEST);
    add(centre,BorderLayout.CENTER);
    add(status,BorderLayout.SOUTH);
  }

  protected MenuBar makeMenu() {
    MenuBar mb=new MenuBar();
    Menu m=new Menu("File");
    addItem(m,"Open project...","open");
    addItem(m,"Exit","exit");
    mb.add(m);
    m=new Menu("Tools");
    // Each tool pair gives the menu label and the id that runTool receives after the tool: prefix.
    // Building the menu needs core, so it only happens in startWork.
    for (String t[]:core.getTools()) addItem(m,t[0],"tool:"+t[1]);
    mb.add(m);
    return mb;
  }

  protected void addItem(Menu m, String label, String cmd) {
    MenuItem mi=new MenuItem(label);
    mi.setActionCommand(cmd);
    mi.addActionListener(this);
    m.add(mi);
  }

  /** Takes the core, loads the project (if given) and shows the main window. */
  public void startWork(Core core, String appFile) {
    this.core=core;
    core.setUI(this);
    DataManager dm=core.getDataManager();
    timeUI=new TimeFunctionsUI(core);
    dm.setTimeUI(timeUI);
    // Registered before the project is loaded, so table and layer events during loading already
    // refresh the views.
    dm.addPropertyChangeListener(this);
    mainWin.setMenuBar(makeMenu());
    mainWin.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { closeSystem(); }
    });
    // A failed load is only reported in the status line, and startup continues.
    if (appFile!=null && !dm.loadApplication(appFile)) showMessage("Could not load "+appFile,true);
    refreshViews();
    mainWin.setSize(950,700);
    mainWin.setVisible(true);
    // Runs only after the window is visible, and only if a map view exists.
    if (mapView!=null) mapView.getMapCanvas().showWholeTerritory();
    core.systemStarted();
  }

  /** Shuts the system down and closes the main window; exits unless the setting EXIT_ON_CLOSE is "false". */
  public void closeSystem() {
    if (core!=null) core.shutdown();
    mainWin.dispose();
    // The JVM exits when there is no core, or when the setting has any value other than false,
    // including when it is missing.
    if (core==null || !"false".equalsIgnoreCase(core.getSystemSettings().getParameterAsString("EXIT_ON_CLOSE")))
      System.exit(0);
  }

  /** Brings the legend and the main window to the front. */
  public void legendToFront() {
    mainWin.toFront();
    legend.requestFocus();
  }

  protected void refreshViews() {
    DataManager dm=core.getDataManager();
    // The legend is rebuilt from scratch, so its indexes follow the current order of tables and
    // layers.
    legend.removeAll();
    for (int i=0; i<dm.getTableCount(); i++)
      legend.add("Table: "+dm.getTable(i).getName()+" ("+dm.getTable(i).getDataItemCount()+" records)");
    // Only the first map feeds the legend and the map view, and getMap(0) may be null.
    DLayerManager lm=dm.getMap(0);
    if (lm!=null)
      for (int i=0; i<lm.getLayerCount(); i++)
        legend.add("Layer: "+lm.getGeoLayer(i).getName()+" ("+lm.getGeoLayer(i).getObjectCount()+" objects)");
    if (mapView==null && lm!=null && lm.getLayerCount()>0) {
      mapView=new SimpleMapView(lm);
      mapView.getMapCanvas().setHighlighterSource(setId->core.getHighlighterForSet(setId));
      // This removes any table viewer put there earlier, so the map replaces it once layers
      // appear.
      centre.removeAll();
      centre.add(mapView,BorderLayout.CENTER);
    } else if (mapView==null && dm.getTableCount()>0 && centre.getComponentCount()==0) {
      // The first table is shown only when there is no map and the centre is still empty, so it is
      // added at most once.
      TableViewerNew tv=new TableViewerNew(dm.getTable(0),core.getSupervisor(),null);
      centre.add(tv,BorderLayout.CENTER);
    }
    // The getParent()==null test adds the time controls only once. The check runs on every
    // refresh, so they appear as soon as time-related data exist.
    if (timeUI!=null && timeUI.getParent()==null &&
        (timeUI.getTimeDependentAttributeCount()>0 || timeUI.getTimeFilterFocusInterval()!=null ||
         hasTimeReferencedData()))
      add(timeUI,BorderLayout.NORTH);
    validate();
  }

  /**
   * Every table is cast to DataTable, so a table of another kind would throw ClassCastException.
   */
  protected boolean hasTimeReferencedData() {
    DataManager dm=core.getDataManager();
    for (int i=0; i<dm.getTableCount(); i++)
      if (((DataTable)dm.getTable(i)).hasTimeReferences()) return true;
    return false;
  }

  public void propertyChange(PropertyChangeEvent e) {
    // Any property whose name starts with table_ or layer_ triggers a full refresh.
    if (e.getPropertyName().startsWith("table_") || e.getPropertyName().startsWith("layer_")) refreshViews();
  }

  public void actionPerformed(ActionEvent e) {
    String cmd=e.getActionCommand();
    if (cmd==null) return;
    if (cmd.equals("exit")) closeSystem();
    else if (cmd.equals("open")) {
      FileDialog fd=new FileDialog(mainWin,"Open project",FileDialog.LOAD);
      fd.setFile("*.app");
      fd.setVisible(true);
      // getFile is null when the dialog is cancelled; the views are refreshed either way.
      if (fd.getFile()!=null && !core.getDataManager().loadApplication(fd.getDirectory()+fd.getFile()))
        showMessage("Could not load "+fd.getFile(),true);
      refreshViews();
    } else if (cmd.startsWith("tool:")) core.runTool(cmd.substring(5));
    else if (e.getSource()==legend && legend.getSelectedIndex()>=0 &&
             legend.getSelectedIndex()<core.getDataKeeper().getTableCount()) {
      // a double click on a table in the legend shows its records
      TableViewerNew tv=new TableViewerNew(core.getDataKeeper().getTable(legend.getSelectedIndex()),core.getSupervisor(),null);
      // The viewer window is named after the table.
      tv.setName(core.getDataKeeper().getTable(legend.getSelectedIndex()).getName());
      core.getDisplayProducer().showGraph(tv);
    }
  }

  public Frame getMainFrame() { return mainWin; }

  public MapViewer getCurrentMapViewer() { return mapView; }

  public MapViewer getMapViewer(String id) {
    // null, main, or an absent main map all give the main map view, which may itself be null.
    if (id==null || id.equals("main") || mapView==null) return mapView;
    if (id.equals("_blank_")) {
      // a new map with copies of the layers of the main map
      DLayerManager lm=new DLayerManager(), main=core.getDataKeeper().getMap(0);
      for (int i=0; main!=null && i<main.getLayerCount(); i++)
        lm.addGeoLayer(((spade.vis.dmap.DGeoLayer)main.getGeoLayer(i)).makeCopy());
      SimpleMapView mv=new SimpleMapView(lm);
      mv.getMapCanvas().setHighlighterSource(setId->core.getHighlighterForSet(setId));
      core.getDisplayProducer().showGraph(mv);
      return mv;
    }
    // Any other id falls back to the main map view.
    return mapView;
  }

  public MapViewer getMapViewer(int idx) { return (idx==0)?mapView:null; }

  public TimeUI getTimeUI() { return timeUI; }

  public void showMessage(String msg) { showMessage(msg,false); }

  public void showMessage(String msg, boolean error) {
    // Errors are shown in red and other messages in black; a null message clears the text.
    status.setForeground((error)?Color.red:Color.black);
    status.setText((msg==null)?"":msg);
  }

  public String getStatusText() { return status.getText(); }

  public void clearStatusLine() { showMessage("",false); }

  public void markPositionOnMaps(float x, float y) {
    if (mapView!=null) mapView.getMapCanvas().markPosition(x,y);
  }

  public void erasePositionMarksOnMaps() {
    // Marks are erased by marking NaN coordinates in place of a position.
    if (mapView!=null) mapView.getMapCanvas().markPosition(Float.NaN,Float.NaN);
  }
}
