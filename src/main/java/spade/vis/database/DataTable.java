/*
 * Keeps attributes and records in parallel order: each record's value vector is indexed like
 * attrList, and every record holds the same attrList object, so an added attribute is seen by all
 * rows. Records are found by id through objIndex, a hash rebuilt lazily whenever its size differs
 * from the record count, and insertions or removals rebuild it at once. Time references are set
 * from columns and summed up as a span. The filter is made on first request and combines the
 * table's own filters with the manager's filters for the entity set. Listeners are registered
 * lazily and told of changes by property name.
 */
package spade.vis.database;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Vector;

import core.ActionDescr;
import spade.analysis.system.FilterManager;
import spade.lib.util.Parameters;
import spade.time.Date;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.vis.spec.DataSourceSpec;

/**
* A table: attributes (columns), records (rows) and parameters of
* parameter-dependent attributes. It belongs to an entity set (setId), has a
* filter (through the filter manager of the set) and tells listeners about
* changes: "data_added", "data_removed", "data_updated", "structure_changed",
* "values" (with the changed attribute ids), "destroyed".
*/
public class DataTable implements AttributeDataPortion {
  protected String id=null, name=null, setId=null, genericNameOfEntity=null;
  protected Vector<Attribute> attrList=null;
  protected Vector<DataRecord> data=null;
  protected Vector<Parameter> params=null;
  /**
   * Maps a record id to its position, null while not built; when ids repeat, only the first
   * position is kept.
   */
  protected Hashtable<String,Integer> objIndex=null;
  /**
   * timeReferenced becomes true when a record with a time reference is appended or when time
   * references are derived from columns.
   */
  protected boolean mayUseIndex=true, hasTemporalParamInfo=false, timeReferenced=false;
  /**
   * Cached bounds, refreshed as a side effect of getTimeSpan.
   */
  protected TimeMoment firstTime=null, lastTime=null;
  protected FilterManager filterManager=null;
  protected CombinedFilter filter=null;
  protected DataSourceSpec dataSource=null;
  protected PropertyChangeSupport pcs=null;
  protected Parameters metadata=null;
  protected ActionDescr madeBy=null;
  protected float distMatrix[][]=null;
  protected String distMatrixTitle=null;
  protected int natureOfItems=0;
  protected boolean timeFilterToBeIgnored=false, destroyed=false;

  public String getContainerIdentifier() { return id; }

  public void setContainerIdentifier(String id) { this.id=id; }

  public String getEntitySetIdentifier() { return setId; }

  public void setEntitySetIdentifier(String setId) {
    this.setId=setId;
    // An existing filter must follow the entity set, since it looks up the manager's filters by
    // this id.
    if (filter!=null) filter.setEntitySetIdentifier(setId);
  }

  public String getName() { return (name!=null)?name:id; }

  public void setName(String name) { this.name=name; }

  public String getGenericNameOfEntity() { return genericNameOfEntity; }

  public void setGenericNameOfEntity(String name) { genericNameOfEntity=name; }

  public DataSourceSpec getDataSource() { return dataSource; }

  public void setDataSource(DataSourceSpec spec) { dataSource=spec; }

  public Parameters getMetadata() { return metadata; }

  public void setMetadata(Parameters metadata) { this.metadata=metadata; }

  public void setMadeByAction(ActionDescr action) { madeBy=action; }

  public float[][] getDistanceMatrix() { return distMatrix; }

  public void setDistanceMatrix(float matrix[][]) { distMatrix=matrix; }

  public String getDistMatrixTitle() { return distMatrixTitle; }

  public void setDistMatrixTitle(String title) { distMatrixTitle=title; }

  public int getNatureOfItems() { return natureOfItems; }

  public void setNatureOfItems(int nature) { natureOfItems=nature; }

  public void setTimeFilterToBeIgnored(boolean value) { timeFilterToBeIgnored=value; }

  public boolean hasData() { return data!=null && !data.isEmpty(); }

  /** The data are kept in memory; nothing to load. */
  public boolean loadData() { return hasData(); }

  // ---------------- attributes ----------------

  public Vector<Attribute> getAttrList() { return attrList; }

  public void setAttrList(Vector attrList) {
    this.attrList=attrList;
    // Every record is pointed at the new list so that lookups in the records agree with the table.
    if (data!=null) for (DataRecord r:data) r.setAttrList(attrList);
  }

  public int getAttrCount() { return (attrList==null)?0:attrList.size(); }

  public void addAttribute(Attribute attr) {
    if (attr==null) return;
    if (attrList==null) attrList=new Vector<>(20,20);
    attrList.addElement(attr);
    // Records get no new value; the new column reads as null in each row until set, because reads
    // past the end of a row's values give null.
    if (data!=null) for (DataRecord r:data) r.setAttrList(attrList);
  }

  public void addAttribute(String name, String id, char type) {
    // A null id is derived from the name and made unique; a given id is used unchanged.
    Attribute a=new Attribute((id==null)?makeUniqueAttrIdForName(name):id,type);
    a.setName(name);
    addAttribute(a);
  }

  public Attribute getAttribute(int idx) {
    return (attrList==null || idx<0 || idx>=attrList.size())?null:attrList.elementAt(idx);
  }

  public Attribute getAttribute(String attrId) { return getAttribute(getAttrIndex(attrId)); }

  public int getAttrIndex(String attrId) {
    if (attrList==null || attrId==null) return -1;
    for (int i=0; i<attrList.size(); i++)
      if (attrId.equals(attrList.elementAt(i).getIdentifier())) return i;
    return -1;
  }

  /**
   * Uses Attribute.equals, so any attribute with the same id is found.
   */
  public int getAttrIndex(Attribute attr) { return (attrList==null)?-1:attrList.indexOf(attr); }

  public int findAttrByName(String name) {
    if (attrList==null || name==null) return -1;
    // Matches display names ignoring case; an unnamed child is matched by its generated "parent
    // (values)" name.
    for (int i=0; i<attrList.size(); i++)
      if (name.equalsIgnoreCase(attrList.elementAt(i).getName())) return i;
    return -1;
  }

  public String getAttributeId(int idx) {
    Attribute a=getAttribute(idx);
    return (a==null)?null:a.getIdentifier();
  }

  public String getAttributeName(int idx) {
    Attribute a=getAttribute(idx);
    return (a==null)?null:a.getName();
  }

  public String getAttributeName(String attrId) { return getAttributeName(getAttrIndex(attrId)); }

  public char getAttributeType(int idx) {
    Attribute a=getAttribute(idx);
    // Indices out of range read as character.
    return (a==null)?AttributeTypes.character:a.getType();
  }

  public boolean isAttributeNumeric(int idx) { return AttributeTypes.isNumericType(getAttributeType(idx)); }

  public boolean isAttributeTemporal(int idx) { return getAttributeType(idx)==AttributeTypes.time; }

  public void removeAttribute(int idx) {
    if (idx<0 || idx>=getAttrCount()) return;
    Attribute a=attrList.elementAt(idx);
    attrList.removeElementAt(idx);
    // Removing a child column also unlinks it from its parent, so child counts and
    // getTopLevelAttributes stay in line.
    if (a.getParent()!=null && a.getParent().getChildren()!=null)
      a.getParent().getChildren().removeElement(a);
    // Value idx is removed from each row so later values shift left in step with attrList; rows
    // shorter than idx+1 never had it.
    if (data!=null)
      for (DataRecord r:data)
        if (idx<r.values.size()) r.values.removeElementAt(idx);
    notifyPropertyChange("structure_changed",null,null);
  }

  /** The top-level attributes: those without parents and the parents of the columns. */
  public Vector getTopLevelAttributes() {
    Vector<Attribute> v=new Vector<>();
    if (attrList==null) return v;
    for (Attribute a:attrList) {
      // Climbs to the root, so a column two levels deep contributes its grandparent; order follows
      // first appearance in attrList.
      Attribute top=a;
      while (top.getParent()!=null) top=top.getParent();
      if (!v.contains(top)) v.addElement(top);
    }
    return v;
  }

  public String makeUniqueAttrId(String id) {
    if (id==null || id.isEmpty()) id="attr";
    String nid=id;
    java.util.HashSet<String> used=new java.util.HashSet<>(); // ids of the columns and of their parents
    // Parents are not in attrList but share the id space, so their ids are reserved too.
    if (attrList!=null) for (Attribute a:attrList) for (Attribute p=a; p!=null; p=p.getParent()) used.add(p.getIdentifier());
    // Suffixes start at 2: if "pop" is taken the result is "pop_2", then "pop_3".
    for (int k=2; used.contains(nid); k++) nid=id+"_"+k;
    return nid;
  }

  public String makeUniqueAttrIdForName(String name) {
    return makeUniqueAttrId(spade.lib.util.IdMaker.makeId(name,20));
  }

  public void makeUniqueAttrIdentifiers() {
    if (attrList==null) return;
    java.util.HashSet<String> ids=new java.util.HashSet<>();
    for (Attribute a:attrList) {
      String id=a.getIdentifier(), nid=id;
      // Later duplicates are renamed in list order and the first keeps its id: a, a, a become a,
      // a_2, a_3; a later a_2 would then become a_2_2.
      for (int k=2; ids.contains(nid); k++) nid=id+"_"+k;
      a.setIdentifier(nid);
      ids.add(nid);
    }
  }

  public String makeUniqueAttrName(String name) {
    if (name==null) name="attribute";
    String nn=name;
    // Names are compared ignoring case, so "Area" counts as taken when "area" exists and becomes
    // "Area (2)".
    for (int k=2; findAttrByName(nn)>=0; k++) nn=name+" ("+k+")";
    return nn;
  }

  public void copyAllAttributes(DataTable source) {
    if (source==null || source.attrList==null) return;
    // Copies are flat: children are not copied, and the copies keep the source's parent
    // references.
    for (Attribute a:source.attrList) addAttribute(a.makeCopy());
  }

  // ---------------- parameters ----------------

  public void addParameter(Parameter par) {
    if (par==null) return;
    if (params==null) params=new Vector<>(5,5);
    params.addElement(par);
    // The flag is only ever set here, never cleared.
    if (par.isTemporal()) hasTemporalParamInfo=true;
  }

  public void removeParameter(Parameter par) { if (params!=null) params.removeElement(par); }

  public int getParamCount() { return (params==null)?0:params.size(); }

  public Parameter getParameter(int idx) {
    return (params==null || idx<0 || idx>=params.size())?null:params.elementAt(idx);
  }

  public Parameter getParameter(String name) {
    if (params!=null && name!=null)
      for (Parameter p:params) if (name.equals(p.getName())) return p;
    return null;
  }

  public Vector<Parameter> getParameters() { return params; }

  public String makeUniqueParName(String name) {
    String nn=name;
    // Same " (k)" scheme as attribute names, but the comparison here is case-sensitive.
    for (int k=2; getParameter(nn)!=null; k++) nn=name+" ("+k+")";
    return nn;
  }

  public boolean hasTemporalParameter() { return getTemporalParameter()!=null; }

  public Parameter getTemporalParameter() {
    // The first temporal parameter in list order is returned.
    if (params!=null) for (Parameter p:params) if (p.isTemporal()) return p;
    return null;
  }

  // ---------------- records ----------------

  public void addDataRecord(DataRecord rec) {
    if (rec==null) return;
    if (data==null) data=new Vector<>(100,100);
    // An empty list is created so the record shares the same list object the table will later
    // extend with attributes.
    if (attrList==null) attrList=new Vector<>(20,20);
    rec.setAttrList(attrList);
    // The record's index is its position; objIndex is updated only when already built and is
    // otherwise built lazily by indexOf.
    rec.setIndexInContainer(data.size());
    data.addElement(rec);
    // With a repeated id the newest position overwrites the older one here, unlike
    // rebuildObjectIndex, which keeps the first.
    if (objIndex!=null && rec.getId()!=null) objIndex.put(rec.getId(),data.size()-1);
    if (rec.getTimeReference()!=null) timeReferenced=true;
  }

  public void addDataRecord(DataRecord rec, int idx) {
    // An index at or past the end, or a table without records, appends instead.
    if (data==null || idx<0 || idx>=data.size()) { addDataRecord(rec); return; }
    rec.setAttrList(attrList);
    data.insertElementAt(rec,idx);
    // Insertion shifts later records, so every position in objIndex and in the records is
    // recomputed.
    rebuildObjectIndex();
  }

  public void removeDataItem(int idx) {
    if (data==null || idx<0 || idx>=data.size()) return;
    data.removeElementAt(idx);
    rebuildObjectIndex();
  }

  public void removeAllData() {
    if (data!=null) data.removeAllElements();
    // Dropping the index makes the next indexOf rebuild it.
    objIndex=null;
    notifyPropertyChange("data_removed",null,null);
  }

  public int getDataItemCount() { return (data==null)?0:data.size(); }

  public int getObjectCount() { return getDataItemCount(); }

  public DataRecord getDataRecord(int idx) {
    return (data==null || idx<0 || idx>=data.size())?null:data.elementAt(idx);
  }

  public DataRecord getDataItem(int idx) { return getDataRecord(idx); }

  public String getDataItemId(int idx) {
    DataRecord r=getDataRecord(idx);
    return (r==null)?null:r.getId();
  }

  public String getObjectId(int idx) { return getDataItemId(idx); }

  public String getDataItemName(int idx) {
    DataRecord r=getDataRecord(idx);
    return (r==null)?null:r.getName();
  }

  public TimeReference getDataItemTime(int idx) {
    DataRecord r=getDataRecord(idx);
    return (r==null)?null:r.getTimeReference();
  }

  public TimeReference getObjectTime(int idx) { return getDataItemTime(idx); }

  public void rebuildObjectIndex() {
    objIndex=new Hashtable<>();
    if (data!=null)
      for (int i=0; i<data.size(); i++) {
        // Each record's stored index is reset to its current position as the map is rebuilt.
        DataRecord r=data.elementAt(i);
        r.setIndexInContainer(i);
        if (r.getId()!=null && !objIndex.containsKey(r.getId())) objIndex.put(r.getId(),i);
      }
  }

  public int indexOf(String id) {
    if (id==null || data==null) return -1;
    if (mayUseIndex) {
      // The size check catches records added or removed without reindexing; with repeated ids the
      // map stays smaller than the data, so it is rebuilt on every call.
      if (objIndex==null || objIndex.size()!=data.size()) rebuildObjectIndex();
      Integer i=objIndex.get(id);
      // The stored position is checked against the record's id, because a record's id can change
      // after indexing; on a mismatch the linear scan below decides.
      if (i!=null && i<data.size() && id.equals(data.elementAt(i).getId())) return i;
    }
    for (int i=0; i<data.size(); i++) if (id.equals(data.elementAt(i).getId())) return i;
    return -1;
  }

  public Object getAttrValue(int attrIdx, int recIdx) {
    DataRecord r=getDataRecord(recIdx);
    return (r==null)?null:r.getAttrValue(attrIdx);
  }

  public String getAttrValueAsString(int attrIdx, int recIdx) {
    DataRecord r=getDataRecord(recIdx);
    return (r==null)?null:r.getAttrValueAsString(attrIdx);
  }

  public double getNumericAttrValue(int attrIdx, int recIdx) {
    DataRecord r=getDataRecord(recIdx);
    return (r==null)?Double.NaN:r.getNumericAttrValue(attrIdx);
  }

  public double getNumericAttrValue(String attrId, int recIdx) {
    return getNumericAttrValue(getAttrIndex(attrId),recIdx);
  }

  public Object getSampleAttrValue(int attrIdx) {
    // Scans rows in order and returns the first non-null value, or null for an empty column or
    // table.
    for (int i=0; i<getDataItemCount(); i++) {
      Object v=getAttrValue(attrIdx,i);
      if (v!=null) return v;
    }
    return null;
  }

  public boolean isColumnEmpty(int attrIdx) { return getSampleAttrValue(attrIdx)==null; }

  public void setCharAttributeValue(String value, int attrIdx, int recIdx) {
    DataRecord r=getDataRecord(recIdx);
    if (r!=null) r.setAttrValue(value,attrIdx);
  }

  public void setNumericAttributeValue(int value, int attrIdx, int recIdx) {
    DataRecord r=getDataRecord(recIdx);
    // The int is widened to double and stored as a Double.
    if (r!=null) r.setNumericAttrValue(value,attrIdx);
  }

  /** The distinct values of the column as strings, in the order of appearance. */
  public Vector<String> getAllAttrValuesAsStrings(int attrIdx) {
    // LinkedHashSet keeps first-appearance order and drops repeats; nulls and NaN doubles are
    // skipped. Values equal as strings merge, e.g. Double 3.0 and Integer 3 both give "3".
    LinkedHashSet<String> set=new LinkedHashSet<>();
    for (int i=0; i<getDataItemCount(); i++) {
      String s=getAttrValueAsString(attrIdx,i);
      if (s!=null) set.add(s);
    }
    return new Vector<>(set);
  }

  public Vector getAllAttrValuesAsStrings(String attrId) {
    return getAllAttrValuesAsStrings(getAttrIndex(attrId));
  }

  /** Up to k distinct values of the column. */
  public Vector getKAttrValuesAsStrings(String attrId, int k) {
    Vector<String> all=getAllAttrValuesAsStrings(getAttrIndex(attrId));
    // A k of zero or less means no limit.
    if (k>0 && all.size()>k) all.setSize(k);
    return all;
  }

  // ---------------- time ----------------

  public boolean hasTimeReferences() { return timeReferenced || getTimeSpan()!=null; }

  public boolean isTimeReferenced() { return hasTimeReferences(); }

  /** The interval covered by the time references of the records, or null. */
  public TimeReference getTimeSpan() {
    TimeMoment t1=null, t2=null;
    for (int i=0; i<getDataItemCount(); i++) {
      // Rows without a start are skipped; the span runs from the earliest validFrom to the latest
      // validUntil.
      TimeReference tr=getDataRecord(i).getTimeReference();
      if (tr==null || tr.getValidFrom()==null) continue;
      if (t1==null || t1.compareTo(tr.getValidFrom())>0) t1=tr.getValidFrom();
      if (t2==null || t2.compareTo(tr.getValidUntil())<0) t2=tr.getValidUntil();
    }
    if (t1==null) return null;
    // Also caches firstTime and lastTime as a side effect.
    firstTime=t1; lastTime=t2;
    return new TimeReference(t1,t2);
  }

  /**
  * Sets the time references of the records from the column with the start
  * times and the second column (may be -1): the end times or, if
  * secondIsDuration, the durations in units of the start's precision.
  */
  public void setTimeReferences(int startColN, int secondColN, boolean secondIsDuration) {
    if (startColN<0) return;
    for (int i=0; i<getDataItemCount(); i++) {
      DataRecord r=getDataRecord(i);
      Object v1=r.getAttrValue(startColN);
      // Rows whose start value is not a TimeMoment keep their previous time reference.
      if (!(v1 instanceof TimeMoment)) continue;
      // Without a second column, or when its value is missing or not a moment, the interval
      // shrinks to the instant t1.
      TimeMoment t1=(TimeMoment)v1, t2=t1;
      if (secondColN>=0)
        if (secondIsDuration) {
          double d=r.getNumericAttrValue(secondColN);
          // The duration is rounded to a whole number, e.g. 2.6 gives 3, and added to a copy so
          // the moment in the start column is left unchanged.
          if (!Double.isNaN(d)) { t2=t1.getCopy(); t2.add(Math.round(d)); }
        } else {
          Object v2=r.getAttrValue(secondColN);
          if (v2 instanceof TimeMoment) t2=(TimeMoment)v2;
        }
      r.setTimeReference(new TimeReference(t1,t2));
    }
    // startColN must name an existing column here.
    getAttribute(startColN).setType(AttributeTypes.time);
    if (secondColN>=0 && !secondIsDuration) getAttribute(secondColN).setType(AttributeTypes.time);
    // Recomputed from the span, so it is false when no row got a start moment.
    timeReferenced=getTimeSpan()!=null;
  }

  /** Converts the strings in the column to dates according to the scheme. */
  public static void setTimesInTableColumn(DataTable table, int colN, String scheme) {
    if (table==null || colN<0) return;
    for (int i=0; i<table.getDataItemCount(); i++) {
      DataRecord r=table.getDataRecord(i);
      Object v=r.getAttrValue(colN);
      // Nulls and moments already converted are left alone; each other value is parsed into a new
      // Date, and a failed parse stores null in place of the original string.
      if (v==null || v instanceof TimeMoment) continue;
      Date d=new Date();
      d.setDateScheme(scheme);
      r.setAttrValue((d.setMoment(v.toString()))?d:null,colN);
    }
    // The column is typed as time even if some cells failed to parse.
    table.getAttribute(colN).setType(AttributeTypes.time);
  }

  // ---------------- filter ----------------

  public FilterManager getFilterManager() { return filterManager; }

  public void setFilterManager(FilterManager fm) {
    filterManager=fm;
    if (filter!=null) filter.setFilterManager(fm);
  }

  public ObjectFilter getObjectFilter() {
    // Made on first request; later calls to setEntitySetIdentifier and setFilterManager keep it in
    // step with the table.
    if (filter==null) {
      filter=new CombinedFilter();
      filter.setEntitySetIdentifier(setId);
      filter.setObjectContainer(this);
      filter.setFilterManager(filterManager);
    }
    return filter;
  }

  // ---------------- notification ----------------

  public void addPropertyChangeListener(PropertyChangeListener l) {
    // Listeners are registered lazily; until there is one, notifications go nowhere.
    if (pcs==null) pcs=new PropertyChangeSupport(this);
    pcs.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    if (pcs!=null) pcs.removePropertyChangeListener(l);
  }

  public void notifyPropertyChange(String propName, Object oldValue, Object newValue) {
    // PropertyChangeSupport skips an event whose old and new values are equal and non-null; calls
    // in this table pass null values, so those always fire.
    if (pcs!=null)
      pcs.firePropertyChange(new java.beans.PropertyChangeEvent(this,propName,oldValue,newValue));
  }

  public void destroy() {
    // Repeated calls notify listeners only once.
    if (destroyed) return;
    destroyed=true;
    notifyPropertyChange("destroyed",null,null);
  }

  public boolean isDestroyed() { return destroyed; }

  public String toString() { return getName(); }
}
