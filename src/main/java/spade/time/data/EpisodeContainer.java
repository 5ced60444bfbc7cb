/*
 * Extends a data table with a list of episodes that are meant to match its records in order. It
 * can take over the structure and records of an existing table, gather the attribute names used by
 * the episodes' series, and give all numeric series of one attribute a shared minimum, maximum and
 * middle. That shared range makes them comparable when drawn.
 */
package spade.time.data;

import java.util.ArrayList;

import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;

/**
* A table whose records describe episodes; the episodes with their time
* series are kept in the list episodes (in the order of the records).
*/
public class EpisodeContainer extends DataTable {
  public ArrayList<Episode> episodes=null;

  public EpisodeContainer() {}

  /** Takes the structure and the records of the table. */
  public EpisodeContainer(DataTable table) {
    if (table==null) return;
    // The attribute list, parameters, filter manager and data source are taken by reference from
    // the given table.
    id=table.getContainerIdentifier();
    name=table.getName();
    setId=table.getEntitySetIdentifier();
    attrList=table.getAttrList();
    params=table.getParameters();
    filterManager=table.getFilterManager();
    dataSource=table.getDataSource();
    // Records are added one by one through addDataRecord, so any handling it does applies to each
    // of them.
    for (int i=0; i<table.getDataItemCount(); i++) addDataRecord(table.getDataRecord(i));
  }

  /** The names of the attributes of the time series in the episodes. */
  public ArrayList<String> getEpisodesAttributeList() {
    ArrayList<String> list=new ArrayList<>();
    if (episodes!=null)
      for (Episode ep:episodes)
        for (TimeSeries ts:ep.data)
          if (ts.attrName!=null && !list.contains(ts.attrName)) list.add(ts.attrName);
    return list;
  }

  /**
  * Finds, for each attribute, the minimum and maximum over all episodes and
  * gives them to the numeric series, so that all are painted in the same scale.
  */
  public void collectValueStatistics() {
    if (episodes==null) return;
    for (String a:getEpisodesAttributeList()) {
      double min=Double.NaN, max=Double.NaN;
      for (Episode ep:episodes) {
        TimeSeries ts=ep.getAttributeTS(a);
        if (!(ts instanceof NumericTimeSeries)) continue;
        double mm[]=((NumericTimeSeries)ts).getMinMax();
        if (mm==null) continue;
        // Series with no min/max are skipped. Episode ranges [2,8] and [5,10] give min 2 and max
        // 10.
        if (Double.isNaN(min) || mm[0]<min) min=mm[0];
        if (Double.isNaN(max) || mm[1]>max) max=mm[1];
      }
      // An attribute with no usable numeric series gets no shared range.
      if (Double.isNaN(min)) continue;
      // The middle is the midpoint; the example gives {2,10,6}. One array is handed to every
      // series of the attribute.
      double mmm[]={min,max,(min+max)/2};
      for (Episode ep:episodes) {
        TimeSeries ts=ep.getAttributeTS(a);
        if (ts instanceof NumericTimeSeries) ((NumericTimeSeries)ts).setGlobalMinMaxMiddle(mmm);
      }
    }
  }

  public void addDataRecord(DataRecord rec) { super.addDataRecord(rec); }
}
