package spade.analysis.football.episodes;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import spade.lib.util.IntArray;
import spade.vis.database.AttributeDataPortion;
import spade.vis.dataview.TableViewerNewAggrTblModel;

public class TableViewerGameEpisodesAggrTblModel extends TableViewerNewAggrTblModel
{
  //reference to source TableViewerGameEpisodesTblModel:
  TableViewerGameEpisodesTblModel tblModel=null;

  int nPitches=0; //set by TV: how many pitch wraps to show
  public void setNPitches(int n) { nPitches=n; }
  Vector<HashSet<String>> vhsFeatures=null; //pitch wrap features set by TV: vector of hashsets of values selected in menu
  public void setVhsFeatures(Vector<HashSet<String>> vhsFeatures) { this.vhsFeatures=vhsFeatures; }

  /**
   * The data for which this table model works
   */
  GameEpisodeCollection gec=null;

  public TableViewerGameEpisodesAggrTblModel(AttributeDataPortion dt,
      IntArray _visibleAttr, IntArray _queryNumbers, TableViewerGameEpisodesTblModel _tblModel) {
    super(dt, _visibleAttr, _queryNumbers);
    gec=(GameEpisodeCollection)dt;
    tblModel=_tblModel;
  }

  /**
   * Returns the number of columns of the parent model plus one for each pitch
   */
  public int getColumnCount() { return super.getColumnCount() + nPitches; }

  public String getColumnName(int col) {
    if (col<super.getColumnCount())
      return super.getColumnName(col);
    // Pitch columns are numbered from 0 after the parent columns.
    return "Pitch # "+(col-super.getColumnCount());
  }

  /**
   * For pitch columns, returns the values of the selected features for all episodes
   * belonging to the group of the given row
   */
  public Object getValueAt(int row, int col) {
    if (col<super.getColumnCount()) return super.getValueAt(row, col);
    int pitchN=col-super.getColumnCount();
    // Returns null when no feature sets are given or this pitch has none. Returns "" when the set
    // is empty.
    if (vhsFeatures==null || pitchN>=vhsFeatures.size()) return null;

    HashSet<String> hsFeatures=vhsFeatures.elementAt(col-super.getColumnCount());
    if (hsFeatures==null || hsFeatures.size()==0) return "";

    // Marks by record number which episodes belong to the row's group.
    boolean b[]=new boolean[gec.getDataItemCount()];
    for (int i=0; i<b.length; i++) b[i]=false;
    // Rows 0..4 are fixed groups. From row 5 on, each row is a class: row 5 is class 0, row 6 is
    // class 1.
    switch (row) {
    case 0: //All
      for (int i=0; i<b.length; i++)
        b[i]=true;
      break;
    case 1: //Selected
      for (int i=0; i<queryNumbers.size(); i++)
        b[queryNumbers.elementAt(i)]=true;
      break;
    case 2: //Unselected
      for (int i=0; i<b.length; i++)
        b[i]=true;
      for (int i=0; i<queryNumbers.size(); i++)
        b[queryNumbers.elementAt(i)]=false;
      break;
    case 3: //Selected on map
      for (int i=0; i<gec.getDataItemCount(); i++) {
        // With selIDs null, both map rows mark no episode.
        if (selIDs!=null && selIDs.contains(gec.getDataItemId(i)))
          b[i]=true;
      }
      break;
    case 4: //Not selected on map
      for (int i=0; i<gec.getDataItemCount(); i++) {
        if (selIDs!=null && !selIDs.contains(gec.getDataItemId(i)))
          b[i]=true;
      }
      break;

    //All classes (user-defined)
    default:
      // Leaves every entry false, so the result is an empty vector.
      if (queryNumbers==null || objClassNumbers==null) break; //b are all false
      for (int i=0; i<queryNumbers.size(); i++)
        if (objClassNumbers[queryNumbers.elementAt(i)]==row-5)
          b[queryNumbers.elementAt(i)]=true;
    }

    // One value per marked episode, in record order. Each value is computed for the same pitch's
    // feature set.
    Vector<Hashtable<String,Object>> vht=new Vector<Hashtable<String,Object>>();
    for (int i=0; i<b.length; i++)
      if (b[i])
        vht.add((Hashtable<String,Object>)tblModel.getValueForTableRow(hsFeatures,i));

    return vht;
  } //getValueAt
} // class TableViewerGameEpisodesAggrTblModel
