/*
 * Holds the project's tables, maps and per-table record managers, fills them through AppReader
 * when an application file is loaded, and tells registered listeners about each change. Every
 * added table or layer gets the one shared FilterManager and, where missing, generated container
 * and entity set identifiers; a layer linked to a table takes the table's entity set identifier.
 * The tables and recManagers vectors run in parallel, index for index, and every add, remove and
 * replace keeps them aligned. Time controls may be set before or after loading, since setTimeUI
 * registers what is already held and later additions register themselves.
 */
package data_load;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Vector;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.DataLoader;
import spade.analysis.system.FilterManager;
import spade.analysis.system.Supervisor;
import spade.time.ui.TimeFunctionsUI;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.DataTable;
import spade.vis.dataview.ShowRecManager;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DLayerManager;
import spade.vis.map.MapViewer;
import spade.vis.spec.DataSourceSpec;

/**
* Keeps the tables and the map (layers) of the project: loads them from
* the application file (.app, see AppReader), links the layers to the
* tables of the same entity sets, gives them the common filter manager and
* registers the time-referenced ones in the time controls.
*/
public class DataManager implements DataKeeper, DataLoader, PropertyChangeListener {
  protected Vector<DataTable> tables=new Vector<>();
  protected Vector<DLayerManager> maps=new Vector<>();
  /**
   * One record manager per table, at the same index as the table in tables; getShowRecManager
   * relies on this alignment.
   */
  protected Vector<ShowRecManager> recManagers=new Vector<>();
  protected FilterManager filterManager=new FilterManager();
  protected Supervisor supervisor=null;
  protected TimeFunctionsUI timeUI=null;
  protected String applicationPath=null;
  protected Vector<PropertyChangeListener> listeners=new Vector<>();

  public void setSupervisor(Supervisor sup) { supervisor=sup; }

  public FilterManager getFilterManager() { return filterManager; }

  public void setTimeUI(TimeFunctionsUI ui) {
    timeUI=ui;
    if (ui==null) return;
    // Tables and layers held before the time controls existed are registered now; tables only
    // where they have temporal parameters or time references, layers without any such check.
    for (DataTable t:tables) registerInTimeUI(t);
    for (DLayerManager m:maps)
      for (int i=0; i<m.getLayerCount(); i++) processTimeReferencedObjectSet((DGeoLayer)m.getGeoLayer(i));
  }

  /** Listeners get "table_added", "layer_added", "table_removed". */
  public void addPropertyChangeListener(PropertyChangeListener l) { if (!listeners.contains(l)) listeners.addElement(l); }

  protected void notify(String prop, Object value) {
    PropertyChangeEvent e=new PropertyChangeEvent(this,prop,null,value);
    // Iterates over a copy, so a listener may add or remove listeners while the event is
    // delivered; the old value is always null.
    for (PropertyChangeListener l:new Vector<>(listeners)) l.propertyChange(e);
  }

  /** Reads the application file; returns true if something was loaded. */
  public boolean loadApplication(String path) {
    if (path==null) return false;
    File f=new File(path);
    // The absolute path is stored before reading, so getApplicationPath returns it even when the
    // read fails.
    applicationPath=f.getAbsolutePath();
    // The reader is handed this manager as the target of what it reads.
    AppReader reader=new AppReader(this);
    return reader.read(f);
  }

  public String getApplicationPath() { return applicationPath; }

  // ---------------- tables ----------------

  public int getTableCount() { return tables.size(); }

  /**
   * Any out-of-range index, including the -1 from getTableIndex, gives null, so getTable(String)
   * returns null for an unknown id.
   */
  public AttributeDataPortion getTable(int idx) { return (idx<0 || idx>=tables.size())?null:tables.elementAt(idx); }

  public AttributeDataPortion getTable(String tableId) { return getTable(getTableIndex(tableId)); }

  public int getTableIndex(String tableId) {
    if (tableId==null) return -1;
    // The first table that matches wins, by container identifier, by name, or by the file name of
    // its data source: tableId "pop.csv" matches a source "/data/pop.csv".
    for (int i=0; i<tables.size(); i++) {
      DataTable t=tables.elementAt(i);
      if (tableId.equals(t.getContainerIdentifier()) || tableId.equals(t.getName())) return i;
      Object ds=t.getDataSource();
      if (ds instanceof DataSourceSpec && ((DataSourceSpec)ds).source!=null &&
          new File(((DataSourceSpec)ds).source).getName().equals(tableId)) return i;
    }
    return -1;
  }

  public int addTable(DataTable table) {
    if (table==null) return -1;
    int idx=tables.indexOf(table);
    // Adding the same table object twice only returns its existing index.
    if (idx>=0) return idx;
    // Generated ids count from 1: with two tables held, the new one becomes "table_3".
    if (table.getContainerIdentifier()==null) table.setContainerIdentifier("table_"+(tables.size()+1));
    if (table.getEntitySetIdentifier()==null) table.setEntitySetIdentifier(table.getContainerIdentifier());
    table.setFilterManager(filterManager);
    tables.addElement(table);
    // Listening lets propertyChange register the table in the time controls once it gets time
    // references later.
    table.addPropertyChangeListener(this);
    recManagers.addElement(new ShowRecManager(supervisor,table));
    registerInTimeUI(table);
    notify("table_added",table);
    return tables.size()-1;
  }

  protected void registerInTimeUI(DataTable t) {
    if (timeUI==null) return;
    if (t.hasTemporalParameter()) timeUI.addTemporalTable(t);
    if (t.hasTimeReferences()) timeUI.addTimeReferencedSet(t);
  }

  public void removeTable(String tableId) {
    int idx=getTableIndex(tableId);
    if (idx<0) return;
    DataTable t=tables.remove(idx);
    // The record manager at the same index goes too, keeping both vectors aligned.
    recManagers.removeElementAt(idx);
    t.removePropertyChangeListener(this);
    notify("table_removed",t);
  }

  public void replaceTable(DataTable oldTable, DataTable newTable) {
    int idx=tables.indexOf(oldTable);
    // An old table not held here turns this into a plain addTable of the new one.
    if (idx<0) { addTable(newTable); return; }
    newTable.setFilterManager(filterManager);
    tables.setElementAt(newTable,idx);
    recManagers.setElementAt(new ShowRecManager(supervisor,newTable),idx);
    // Layers showing the old table are relinked to the new one; the comparison is by identity.
    for (DLayerManager m:maps)
      for (int i=0; i<m.getLayerCount(); i++) {
        DGeoLayer l=(DGeoLayer)m.getGeoLayer(i);
        if (l.getThematicData()==oldTable) l.setDataTable(newTable);
      }
    newTable.addPropertyChangeListener(this);
    registerInTimeUI(newTable);
    // The replacement is announced as "table_added" with the new table; no "table_removed" is sent
    // for the old one.
    notify("table_added",newTable);
  }

  public ShowRecManager getShowRecManager(int tableIdx) {
    return (tableIdx<0 || tableIdx>=recManagers.size())?null:recManagers.elementAt(tableIdx);
  }

  public void processTimeParameterTable(AttributeDataPortion table) {
    if (table instanceof DataTable) registerInTimeUI((DataTable)table);
  }

  public void processTimeReferencedObjectSet(DataTable table) {
    if (table!=null && timeUI!=null) timeUI.addTimeReferencedSet(table);
  }

  public void processTimeReferencedObjectSet(DGeoLayer layer) {
    if (layer!=null && timeUI!=null) timeUI.addTimeReferencedSet(layer);
  }

  // ---------------- maps ----------------

  public int getMapCount() { return maps.size(); }

  public DLayerManager getMap(int idx) { return (idx<0 || idx>=maps.size())?null:maps.elementAt(idx); }

  public DLayerManager getOrMakeMap() {
    // The first map is made lazily with a tile background layer; every call returns map 0.
    if (maps.isEmpty()) {
      DLayerManager m=new DLayerManager();
      m.setOSMLayer(new spade.vis.dmap.DOSMLayer()); // tile background, offline provider (a key would come from osm-api-key)
      maps.addElement(m);
    }
    return maps.elementAt(0);
  }

  public void addMapLayer(DGeoLayer layer, int mapN) {
    if (layer==null) return;
    // An index outside the held maps, such as -1, sends the layer to the first map, made if
    // needed.
    DLayerManager m=(mapN>=0 && mapN<maps.size())?maps.elementAt(mapN):getOrMakeMap();
    // The generated id is numbered within the chosen map only: a map holding 3 layers names the
    // new one "layer_4".
    if (layer.getContainerIdentifier()==null) layer.setContainerIdentifier("layer_"+(m.getLayerCount()+1));
    if (layer.getEntitySetIdentifier()==null) layer.setEntitySetIdentifier(layer.getContainerIdentifier());
    layer.setFilterManager(filterManager);
    m.addGeoLayer(layer);
    // Every added layer is offered to the time controls when they are set.
    processTimeReferencedObjectSet(layer);
    notify("layer_added",layer);
  }

  public void addMapLayer(DGeoLayer layer, MapViewer mapView) {
    // A viewer whose layer manager is not yet held has it appended to maps, so later calls with
    // the same viewer find it by index.
    if (mapView!=null && mapView.getLayerManager() instanceof DLayerManager) {
      int idx=maps.indexOf(mapView.getLayerManager());
      if (idx<0) {
        maps.addElement((DLayerManager)mapView.getLayerManager());
        idx=maps.size()-1;
      }
      addMapLayer(layer,idx);
    } else addMapLayer(layer,-1);
  }

  public void addMapLayer(DGeoLayer layer, int mapN, int tableN) {
    addMapLayer(layer,mapN);
    // The layer stays added even when tableN is invalid; setLink then does nothing.
    setLink(layer,tableN);
  }

  public void setLink(DGeoLayer layer, int tableN) {
    DataTable t=(DataTable)getTable(tableN);
    if (layer==null || t==null) return;
    // The layer takes over the table's entity set identifier, replacing its own or the generated
    // one.
    layer.setEntitySetIdentifier(t.getEntitySetIdentifier());
    layer.setFilterManager(filterManager);
    layer.setDataTable(t);
  }

  /** The layer whose objects are described by the table, or null. */
  public DGeoLayer getLayerForTable(DataTable t) {
    for (DLayerManager m:maps)
      for (int i=0; i<m.getLayerCount(); i++) {
        DGeoLayer l=(DGeoLayer)m.getGeoLayer(i);
        // Identity comparison; the first layer in map and layer order is returned.
        if (l.getThematicData()==t) return l;
      }
    return null;
  }

  public void enableViewingStateInfo(DGeoLayer layer) {
    // addTable skips a table already held, so repeated calls add the state table once.
    if (layer!=null && layer.getStateDataTable()!=null) addTable(layer.getStateDataTable());
  }

  /** A table got time references: registers it in the time controls. */
  public void propertyChange(PropertyChangeEvent e) {
    // Only tables this manager listens to, those added or put in by replaceTable, send this; other
    // properties are ignored.
    if ("got_time_references".equals(e.getPropertyName()) && e.getSource() instanceof DataTable)
      registerInTimeUI((DataTable)e.getSource());
  }
}
