/*
 * Keeps the list of open windows and produces displays. Components are wrapped in frames and
 * registered, so closing a window disposes it, drops it from the list and destroys its Destroyable
 * components. Tools are built by reflection from a class name. Map displays set a visualizer on a
 * layer, which makeVisualizer builds from the first attribute either as qualitative classes or as
 * a diverging colour scale.
 */
package core;

import java.awt.*;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import spade.analysis.classification.Classifier;
import spade.analysis.classification.QualitativeClassifier;
import spade.analysis.system.DisplayProducer;
import spade.analysis.system.WindowManager;
import spade.lib.basicwin.Destroyable;
import spade.lib.color.ColorBrewer;
import spade.vis.database.DataTable;
import spade.vis.database.ThematicDataItem;
import spade.vis.dmap.DGeoLayer;
import spade.vis.map.MapViewer;
import spade.vis.mapvis.ClassDrawer;
import spade.vis.mapvis.Visualizer;

/**
* Opens the windows of the system (graphs, tools) and keeps them; puts
* visualizations of table data on map layers.
*/
public class DisplayManager implements DisplayProducer, WindowManager {
  protected Vector<Window> windows=new Vector<>();
  protected Core core;

  public DisplayManager(Core core) { this.core=core; }

  public void registerWindow(Window w) {
    // Null and already registered windows are skipped, so each window gets exactly one listener.
    if (w==null || windows.contains(w)) return;
    windows.addElement(w);
    w.addWindowListener(new WindowAdapter() {
      // Disposing on the close request is what makes the close box work; the disposal then fires
      // windowClosed.
      public void windowClosing(WindowEvent e) { w.dispose(); }
      public void windowClosed(WindowEvent e) {
        windows.removeElement(w);
        if (w instanceof Frame)
          for (Component c:((Frame)w).getComponents()) if (c instanceof Destroyable) ((Destroyable)c).destroy();
      }
    });
  }

  public int getWindowCount() { return windows.size(); }

  public Window getWindow(int idx) { return (idx<0 || idx>=windows.size())?null:windows.elementAt(idx); }

  public void closeAllWindows() {
    // Disposing a copy avoids changing the list while the windowClosed listeners remove entries;
    // the list is then emptied at once.
    for (Window w:new Vector<>(windows)) w.dispose();
    windows.removeAllElements();
  }

  public Frame makeWindow(Component c, String title) {
    Frame f=new Frame((title==null)?c.getName():title);
    f.setLayout(new BorderLayout());
    f.add(c,BorderLayout.CENTER);
    f.pack();
    registerWindow(f);
    return f;
  }

  public void showGraph(Component c) {
    if (c==null) return;
    Frame f=makeWindow(c,c.getName());
    f.setVisible(true);
  }

  public void addAndShowWindow(Window w) {
    registerWindow(w);
    // A width or height of at most 1 counts as never sized, so the window is packed to its
    // preferred size.
    if (w.getWidth()<=1 || w.getHeight()<=1) w.pack();
    w.setVisible(true);
  }

  public void closeDestroyedTools() {
    // A frame is disposed as soon as any of its direct children reports itself destroyed.
    for (Window w:new Vector<>(windows))
      if (w instanceof Frame)
        for (Component c:((Frame)w).getComponents())
          if (c instanceof Destroyable && ((Destroyable)c).isDestroyed()) w.dispose();
  }

  /**
  * Creates a tool by its id: the id may be a class name of a component
  * having a constructor (DataTable, Vector attrIds, Supervisor); the tool is shown.
  */
  public Object applyTool(String toolId, DataTable table, Vector attrIds, String tableId, Object params) {
    try {
      // "dynamic_query" is an alias; any other id must name a class with a public constructor
      // taking exactly (DataTable, Vector, Supervisor). A missing class, a missing constructor or
      // a failing constructor all end in the message and null.
      Class<?> cl=Class.forName(toolId.equals("dynamic_query")?"spade.analysis.plot.DynamicQueryShell":toolId);
      Object tool=cl.getConstructor(DataTable.class,Vector.class,spade.analysis.system.Supervisor.class)
          .newInstance(table,attrIds,core.getSupervisor());
      // A tool that is not a Component is returned without being shown.
      if (tool instanceof Component) showGraph((Component)tool);
      return tool;
    } catch (Throwable e) {
      if (core.getUI()!=null) core.getUI().showMessage("The tool "+toolId+" is not available",true);
      return null;
    }
  }

  public void makeQueryOrSearchTool(String toolId, DataTable table, Vector attrIds) {
    applyTool(toolId,table,attrIds,(table==null)?null:table.getContainerIdentifier(),null);
  }

  /** Colours by the values of the first attribute: classes for qualitative values, a diverging scale for numbers. */
  protected Visualizer makeVisualizer(String methodId, DataTable table, Vector attrIds) {
    // Only the first attribute id decides the column; an unknown id gives null.
    if (table==null || attrIds==null || attrIds.isEmpty()) return null;
    int col=table.getAttrIndex(attrIds.elementAt(0).toString());
    if (col<0) return null;
    // A non-numeric column, or a method id starting with "qualitative", gives a class display of
    // the column's values.
    if (!table.isAttributeNumeric(col) || (methodId!=null && methodId.startsWith("qualitative"))) {
      QualitativeClassifier qc=new QualitativeClassifier(table,table.getAttributeId(col));
      qc.setup();
      ClassDrawer cd=new ClassDrawer(qc);
      cd.setVisualizationId(methodId);
      cd.setAttributes(attrIds);
      return cd;
    }
    // Min and max skip NaN values; a column holding only NaN leaves both as NaN.
    double min=Double.NaN, max=Double.NaN;
    for (int i=0; i<table.getDataItemCount(); i++) {
      double v=table.getNumericAttrValue(col,i);
      if (Double.isNaN(v)) continue;
      if (Double.isNaN(min) || v<min) min=v;
      if (Double.isNaN(max) || v>max) max=v;
    }
    final double mn=min, mx=max;
    final ColorBrewer.CB_Diverging scale=new ColorBrewer.CB_Diverging();
    Visualizer vis=new Visualizer() {
      public Color getColorForObject(String objId, ThematicDataItem data) {
        // An object is looked up by id in the table; failing that, its own data item is read at
        // the same column index.
        int r=table.indexOf(objId);
        double v=(r>=0)?table.getNumericAttrValue(col,r):(data==null)?Double.NaN:data.getNumericAttrValue(col);
        // The scale centre is the middle of the range, e.g. values from 2 to 10 centre at 6; an
        // object without a value gets null.
        return (Double.isNaN(v))?null:scale.encodeValue(v,mn,mx,(mn+mx)/2,1f);
      }
    };
    vis.setVisualizationId(methodId);
    vis.setAttributes(attrIds);
    return vis;
  }

  public void displayOnMap(String methodId, DataTable table, Vector attrIds, DGeoLayer layer, MapViewer mapView) {
    // When makeVisualizer gives null, the layer's visualizer is cleared, as in eraseDataFromMap.
    if (layer!=null) layer.setVisualizer(makeVisualizer(methodId,table,attrIds));
  }

  public void displayOnMap(Classifier classifier, String methodId, DataTable table, Vector attrIds,
                           DGeoLayer layer, MapViewer mapView) {
    if (layer==null || classifier==null) return;
    ClassDrawer cd=new ClassDrawer(classifier);
    cd.setVisualizationId(methodId);
    cd.setAttributes(attrIds);
    layer.setVisualizer(cd);
  }

  /** The records of the table describe states of the layer's objects; they are coloured by the attribute. */
  public void displayObjectStatesOnMap(String methodId, DataTable table, Vector attrIds, DGeoLayer layer,
                                       char geomType, boolean makeNewLayer, MapViewer mapView) {
    if (layer==null) return;
    layer.setStateDataTable(table);
    // The table's records are attached as the layer's state data with their own visualizer, and
    // the property event tells the layer's listeners to react.
    layer.setStateVisualizer(makeVisualizer(methodId,table,attrIds));
    layer.notifyPropertyChange("Visualization",null,null);
  }

  public void eraseDataFromMap(DGeoLayer layer, MapViewer mapView) {
    if (layer!=null) layer.setVisualizer(null);
  }
}
