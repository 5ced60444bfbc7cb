/*
 * Adds a configurable number of extra columns after the inherited table columns, and for each one
 * returns a map of episode geometry instead of a scalar cell value. getValueAt maps the view row
 * through queryNumbers to an episode index and picks the feature set registered for that column.
 * getValueForTableRow then builds a Hashtable whose keys are the requested command strings from
 * TableViewerGameEpisodes.sCmd and whose values are ball, team, player, lane, pass or shot data of
 * that episode. getVLanes and sortLanes group player points into lanes ordered by y. The list
 * passed to setVhsFeatures needs an entry for every column counted by setNPitches.
 */
package spade.analysis.football.episodes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import spade.lib.util.IntArray;
import spade.vis.database.AttributeDataPortion;
import spade.vis.dataview.TableViewerNewTblModel;
import spade.vis.geometry.RealPoint;

/**
* Extends the basic table model with extra pitch columns showing selected episode features
*/

public class TableViewerGameEpisodesTblModel extends TableViewerNewTblModel {
  /**
   * Count of extra columns appended after the parent's; zero by default, so the table matches the
   * parent until setNPitches is called.
   */
  int nPitches=0;
  /**
   * One feature-key set per extra column, indexed by column minus parent column count; a null or
   * empty set makes that cell an empty string.
   */
  Vector<HashSet<String>> vhsFeatures=null;
  /**
   * The table's data seen as a game-episode collection; used for its episodes, its left and right
   * player lists and its attribute lookups.
   */
  GameEpisodeCollection gec=null;

  public TableViewerGameEpisodesTblModel(AttributeDataPortion dt, IntArray visibleAttr, IntArray queryNumbers) {
    super(dt, visibleAttr, queryNumbers);
    // The cast requires dt to be a GameEpisodeCollection; any other AttributeDataPortion makes the
    // constructor throw ClassCastException.
    gec=(GameEpisodeCollection)dt;
  }
  
  public void setNPitches(int nPitches){ this.nPitches=nPitches; }
  
  public void setVhsFeatures(Vector<HashSet<String>> vhsFeatures){ this.vhsFeatures=vhsFeatures; }
  
  /**
   * Pitch columns are counted after all inherited columns.
   */
  public int getColumnCount() {
    return super.getColumnCount()+nPitches;
  }
  
  /**
   * Gives the inherited column count so callers can tell where the pitch columns begin.
   */
  public int getParentsColumnCount(){ return super.getColumnCount(); }

  public String getColumnName(int col) {
    if (col<super.getColumnCount())
      return super.getColumnName(col);
    
    // Extra columns are numbered from zero: with 5 parent columns, column 5 is "Pitch # 0" and
    // column 7 is "Pitch # 2".
    return "Pitch # "+(col-super.getColumnCount());
  }

  public Object getValueAt(int row, int col) {
    if (col<super.getColumnCount())
      return super.getValueAt(row, col);
    
    // An unset or empty feature list yields an empty string for every pitch column rather than a
    // map.
    if (vhsFeatures==null || vhsFeatures.size()==0)
      return "";
    

    // When a query filter is active, the view row is translated to the record index in the
    // collection; otherwise row and record index are the same.
    int r=(queryNumbers==null)?row:queryNumbers.elementAt(row);
    // The set for this column sits at column minus parent count, so vhsFeatures needs at least
    // nPitches entries.
    HashSet<String> hsFeatures=vhsFeatures.elementAt(col-super.getColumnCount());
    if (hsFeatures==null || hsFeatures.size()==0)
      return "";
    
    return getValueForTableRow(hsFeatures,r);
  }
  
  /**
   * Builds a map from each requested feature key to the matching geometry of episode r; keys not
   * requested, or with nothing to show, stay absent, so the map can be empty.
   */
  public Object getValueForTableRow(HashSet<String> hsFeatures, int r){
    GameEpisode gep=gec.episodes.get(r);
    
    Hashtable<String,Object> ht=new Hashtable<String,Object>();
    
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[0][0]))
      ht.put(TableViewerGameEpisodes.sCmd[0][0], gep.ballTrackFragment);

    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[0][1])){
      RealPoint [] points=new RealPoint[2];
      // Ball start and end are read from the whole ball trajectory at the fragment's own first and
      // last indices.
      points[0]=gep.ballTrackFragment.trajectory.getPositionAsPoint(gep.ballTrackFragment.idx0);
      points[1]=gep.ballTrackFragment.trajectory.getPositionAsPoint(gep.ballTrackFragment.idxEnd);
      ht.put(TableViewerGameEpisodes.sCmd[0][1], points);
    }
    
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[0][2])){
      RealPoint point=new RealPoint();
      // The in-play ball position comes from two numeric attributes of record r, narrowed to
      // float.
      point.x=(float)gec.getNumericAttrValue(gec.getAttrIndex("in_play_ball_x"), r);
      point.y=(float)gec.getNumericAttrValue(gec.getAttrIndex("in_play_ball_y"), r);
      ht.put(TableViewerGameEpisodes.sCmd[0][2], point);
    }
    
    // left team trajectory
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[1][0])) {
      // Team positions are split into segments wherever statusPoss is zero; statusPoss {1,1,0,0,1}
      // gives segments [p0,p1] and [p4], because a zero only opens a new segment when the current
      // one holds points. A zero after the last points leaves an empty final segment, and all
      // zeros leave one empty segment.
      Vector<Vector<RealPoint>> vpoints = new Vector<Vector<RealPoint>>();
      Vector<RealPoint> points=new Vector<RealPoint>();
      vpoints.add(points);
      // leftTeamPos is read at the same index i, so it must be at least as long as statusPoss.
      for (int i = 0; i < gep.statusPoss.length; i++)
        if (gep.statusPoss[i] == 0){
          if (points.size()>0){
            points= new Vector<RealPoint>();
            vpoints.add(points);
          }
        } else
          points.add(gep.leftTeamPos[i]);
      
      ht.put(TableViewerGameEpisodes.sCmd[1][0], vpoints);
    }
    
    //right team trajectory
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[2][0])) {
      // Same splitting as for the left team, applied to rightTeamPos.
      Vector<Vector<RealPoint>> vpoints = new Vector<Vector<RealPoint>>();
      Vector<RealPoint> points=new Vector<RealPoint>();
      vpoints.add(points);
      for (int i = 0; i < gep.statusPoss.length; i++)
        if (gep.statusPoss[i] == 0){
          if (points.size()>0){
            points= new Vector<RealPoint>();
            vpoints.add(points);
          }
        } else
          points.add(gep.rightTeamPos[i]);
      
      
      ht.put(TableViewerGameEpisodes.sCmd[2][0], vpoints);
    }
    
    //all left team start-to-last point vectors
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[3][1])) {    
      Vector<RealPoint[]> vpoints = new Vector<RealPoint[]>();
      for (int p=0;p<gep.playersTrackFragments.size();p++){
        // A fragment belongs to the team when its trajectory identifier is found in that team's
        // player list; a negative index means the fragment is skipped.
        int pIdx=Player.indexOfPlayer(gep.playersTrackFragments.get(p).trajectory.getIdentifier(),gec.leftPlayers);
        if (pIdx<0)
          continue;
        // Each entry is a two-point array from the player's first to last in-play position.
        RealPoint[] vector=new RealPoint[2];
        vector[0]=gep.playersTrackFragments.get(p).p0InPlay;
        vector[1]=gep.playersTrackFragments.get(p).pLastInPlay;
        vpoints.add(vector);
      }
      
      
      ht.put(TableViewerGameEpisodes.sCmd[3][1], vpoints);
    }
    
    //all right team start-to-last point vectors
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[4][1])) {    
      Vector<RealPoint[]> vpoints = new Vector<RealPoint[]>();
      for (int p=0;p<gep.playersTrackFragments.size();p++){
        int pIdx=Player.indexOfPlayer(gep.playersTrackFragments.get(p).trajectory.getIdentifier(),gec.rightPlayers);
        if (pIdx<0)
          continue;
        RealPoint[] vector=new RealPoint[2];
        vector[0]=gep.playersTrackFragments.get(p).p0InPlay;
        vector[1]=gep.playersTrackFragments.get(p).pLastInPlay;
        vpoints.add(vector);
      }
      
      
      ht.put(TableViewerGameEpisodes.sCmd[4][1], vpoints);
    }
    
    //all left team mean positions
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[3][2])) {    
      Vector<RealPoint> vpoints = new Vector<RealPoint>();
      for (int p=0;p<gep.playersTrackFragments.size();p++){
        int pIdx=Player.indexOfPlayer(gep.playersTrackFragments.get(p).trajectory.getIdentifier(),gec.leftPlayers);
        if (pIdx<0)
          continue;
        // One mean in-play point per player of the team, in fragment order.
        vpoints.add(gep.playersTrackFragments.get(p).pMeanInPlay);
      }
      
      
      ht.put(TableViewerGameEpisodes.sCmd[3][2], vpoints);
    }
    
    //all right team mean positions
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[4][2])) {    
      Vector<RealPoint> vpoints = new Vector<RealPoint>();
      for (int p=0;p<gep.playersTrackFragments.size();p++){
        int pIdx=Player.indexOfPlayer(gep.playersTrackFragments.get(p).trajectory.getIdentifier(),gec.rightPlayers);
        if (pIdx<0)
          continue;
        vpoints.add(gep.playersTrackFragments.get(p).pMeanInPlay);
      }
      
      
      ht.put(TableViewerGameEpisodes.sCmd[4][2], vpoints);
    }
    
    //all left team trajectories
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[3][0])) {    
      // Result is nested three deep: one entry per team player, each a list of segments split on
      // that player's own statusPoss in the same way as the team trajectories.
      Vector<Vector<Vector<RealPoint>>> vvpoints = new Vector<Vector<Vector<RealPoint>>>();
      for (int p=0;p<gep.playersTrackFragments.size();p++){
        int pIdx=Player.indexOfPlayer(gep.playersTrackFragments.get(p).trajectory.getIdentifier(),gec.leftPlayers);
        if (pIdx<0)
          continue;
        
        Vector<Vector<RealPoint>> vpoints=new Vector<Vector<RealPoint>>();
        vvpoints.add(vpoints);
        
        Vector<RealPoint> points=new Vector<RealPoint>();
        vpoints.add(points);
        // statusPoss is indexed relative to the fragment, so the trajectory is read at i plus
        // idx0; with idx0 40 and i 3, trajectory point 43 is used.
        for (int i = 0; i < gep.playersTrackFragments.get(p).statusPoss.length; i++)
          if (gep.playersTrackFragments.get(p).statusPoss[i] == 0){
            if (points.size()>0){
              points= new Vector<RealPoint>();
              vpoints.add(points);
            }
          } else
            points.add(gep.playersTrackFragments.get(p).trajectory.getPositionAsPoint(i+gep.playersTrackFragments.get(p).idx0));
        
      }
      
      ht.put(TableViewerGameEpisodes.sCmd[3][0], vvpoints);
    }

    
    //all right team trajectories
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[4][0])) {    
      Vector<Vector<Vector<RealPoint>>> vvpoints = new Vector<Vector<Vector<RealPoint>>>();
      for (int p=0;p<gep.playersTrackFragments.size();p++){
        int pIdx=Player.indexOfPlayer(gep.playersTrackFragments.get(p).trajectory.getIdentifier(),gec.rightPlayers);
        if (pIdx<0)
          continue;
        
        Vector<Vector<RealPoint>> vpoints=new Vector<Vector<RealPoint>>();
        vvpoints.add(vpoints);
        
        Vector<RealPoint> points=new Vector<RealPoint>();
        vpoints.add(points);
        for (int i = 0; i < gep.playersTrackFragments.get(p).statusPoss.length; i++)
          if (gep.playersTrackFragments.get(p).statusPoss[i] == 0){
            if (points.size()>0){
              points= new Vector<RealPoint>();
              vpoints.add(points);
            }
          } else
            points.add(gep.playersTrackFragments.get(p).trajectory.getPositionAsPoint(i+gep.playersTrackFragments.get(p).idx0));
        
      }
      
      ht.put(TableViewerGameEpisodes.sCmd[4][0], vvpoints);
    }

    //left team lanes by playing position, start points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[5][0])){    
      // Arguments are the team flag, position code 0 for grouping by playing position, and moment
      // -1 for start points.
      Vector<RealPoint>[] vLanes=getVLanes(gep,true,0,-1);
      ht.put(TableViewerGameEpisodes.sCmd[5][0], vLanes);
    }
    //left team lanes by playing position, last points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[5][1])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,true,0,1);
      ht.put(TableViewerGameEpisodes.sCmd[5][1], vLanes);
    }
    //left team lanes by playing position, mean points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[5][2])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,true,0,0);
      ht.put(TableViewerGameEpisodes.sCmd[5][2], vLanes);
    }
    //right team lanes by playing position, start points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[6][0])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,false,0,-1);
      ht.put(TableViewerGameEpisodes.sCmd[6][0], vLanes);
    }
    //right team lanes by playing position, last points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[6][1])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,false,0,1);
      ht.put(TableViewerGameEpisodes.sCmd[6][1], vLanes);
    }
    //right team lanes by playing position, mean points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[6][2])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,false,0,0);
      ht.put(TableViewerGameEpisodes.sCmd[6][2], vLanes);
    }

    //left team lanes by attack zone, start points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[7][0])){    
      // Position code 1 groups by attack-zone names, which getVLanes compares against sLanesCmp
      // instead of sLanes.
      Vector<RealPoint>[] vLanes=getVLanes(gep,true,1,-1);
      ht.put(TableViewerGameEpisodes.sCmd[7][0], vLanes);
    }
    //left team lanes by attack zone, last points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[7][1])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,true,1,1);
      ht.put(TableViewerGameEpisodes.sCmd[7][1], vLanes);
    }
    //left team lanes by attack zone, mean points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[7][2])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,true,1,0);
      ht.put(TableViewerGameEpisodes.sCmd[7][2], vLanes);
    }

    //right team lanes by attack zone, start points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[8][0])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,false,1,-1);
      ht.put(TableViewerGameEpisodes.sCmd[8][0], vLanes);
    }
    //right team lanes by attack zone, last points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[8][1])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,false,1,1);
      ht.put(TableViewerGameEpisodes.sCmd[8][1], vLanes);
    }
    //right team lanes by attack zone, mean points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[8][2])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,false,1,0);
      ht.put(TableViewerGameEpisodes.sCmd[8][2], vLanes);
    }

    //left team lanes by defence zone, start points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[9][0])){    
      // Position code -1 groups by defence-zone names, also compared against sLanesCmp.
      Vector<RealPoint>[] vLanes=getVLanes(gep,true,-1,-1);
      ht.put(TableViewerGameEpisodes.sCmd[9][0], vLanes);
    }
    //left team lanes by defence zone, last points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[9][1])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,true,-1,1);
      ht.put(TableViewerGameEpisodes.sCmd[9][1], vLanes);
    }
    //left team lanes by defence zone, mean points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[9][2])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,true,-1,0);
      ht.put(TableViewerGameEpisodes.sCmd[9][2], vLanes);
    }
    //right team lanes by defence zone, start points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[10][0])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,false,-1,-1);
      ht.put(TableViewerGameEpisodes.sCmd[10][0], vLanes);
    }
    //right team lanes by defence zone, last points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[10][1])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,false,-1,1);
      ht.put(TableViewerGameEpisodes.sCmd[10][1], vLanes);
    }
    //right team lanes by defence zone, mean points
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[10][2])){    
      Vector<RealPoint>[] vLanes=getVLanes(gep,false,-1,0);
      ht.put(TableViewerGameEpisodes.sCmd[10][2], vLanes);
    }
    
    //all passes
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[11][0]) && gep.passes!=null){
      // The episode's own pass list object is put in the map, so this key appears even when that
      // list is empty.
      ht.put(TableViewerGameEpisodes.sCmd[11][0], gep.passes);
    }
    //all passes long forward
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[11][1]) && gep.passes!=null){
      ArrayList<Pass> selectedPasses=new ArrayList<Pass>();
      for (Pass pass:gep.passes)
        if (pass.isLongForwardPass())
          selectedPasses.add(pass);
      // Filtered pass lists are stored only when non-empty, so a missing key can also mean that no
      // pass matched.
      if (selectedPasses.size()>0)
        ht.put(TableViewerGameEpisodes.sCmd[11][1], selectedPasses);
    }
    //all passes with distance of 10 or more
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[11][2]) && gep.passes!=null){
      // Together with the next feature, the threshold splits passes into two complementary groups:
      // distance 10 counts here, 9.9 falls below.
      ArrayList<Pass> selectedPasses=new ArrayList<Pass>();
      for (Pass pass:gep.passes)
        if (pass.distance>=10)
          selectedPasses.add(pass);
      if (selectedPasses.size()>0)
        ht.put(TableViewerGameEpisodes.sCmd[11][2], selectedPasses);
    }
    //all passes with distance below 10
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[11][3]) && gep.passes!=null){
      ArrayList<Pass> selectedPasses=new ArrayList<Pass>();
      for (Pass pass:gep.passes)
        if (pass.distance<10)
          selectedPasses.add(pass);
      if (selectedPasses.size()>0)
        ht.put(TableViewerGameEpisodes.sCmd[11][3], selectedPasses);
    }
    //all shots
    if (hsFeatures.contains(TableViewerGameEpisodes.sCmd[12][0]) && gep.shots!=null && gep.shots.size()>0){
      // Shots are added only for a non-null, non-empty list, unlike the unfiltered pass list.
      ht.put(TableViewerGameEpisodes.sCmd[12][0], gep.shots);
    }

    // For any non-empty feature set the result is a Hashtable, possibly empty, never the empty
    // string.
    return ht;
  }
  
  /**
  * Groups player points by lanes.
  * position: -1 defence zone, 1 attack zone, otherwise playing position;
  * moment: -1 start point, 1 last point, otherwise mean point
  */
  protected Vector<RealPoint> [] getVLanes(GameEpisode gep,boolean isLeft, int position, int moment){
    // One lane per entry of sLanes; each lane starts as an empty vector, so callers get no null
    // lanes.
    Vector<RealPoint> [] vLanes=new Vector[TableViewerGameEpisodes.sLanes.length];
    for (int i=0;i<vLanes.length;i++)
      vLanes[i]=new Vector<RealPoint>();
    
    for (int p=0;p<gep.playersTrackFragments.size();p++){
      int pIdx=Player.indexOfPlayer(gep.playersTrackFragments.get(p).trajectory.getIdentifier(),isLeft?gec.leftPlayers:gec.rightPlayers);
      if (pIdx<0)
        continue;
      
      // pIdx indexes the same team list that the lookup above used.
      Player player=isLeft?gec.leftPlayers.get(pIdx):gec.rightPlayers.get(pIdx);
      String sPlayingPos;
      switch(position){
      case -1:
        sPlayingPos=player.nameZoneDefence;break;
      case 1:
        sPlayingPos=player.nameZoneAttack;break;
      default:
        // Any code other than -1 and 1 falls back to the playing position.
        sPlayingPos=player.playingPosition;
      }
      
      
      // A player is added to every lane whose name list contains its position string, so it can
      // land in several lanes or none; sLanesCmp must be at least as long as sLanes when a zone
      // code is used.
      for (int i=0;i<TableViewerGameEpisodes.sLanes.length;i++)
        if ((position==0 && contains(sPlayingPos,TableViewerGameEpisodes.sLanes[i]))
               || (position!=0 && contains(sPlayingPos,TableViewerGameEpisodes.sLanesCmp[i])) ){
          TrackFragment tf=gep.playersTrackFragments.get(p);
          RealPoint rp;
          switch(moment){
          case -1:rp=tf.p0InPlay;break;
          case 1:rp=tf.pLastInPlay;break;
          default:rp=tf.pMeanInPlay;break;
          }
          // Moment -1 takes the first in-play point, 1 the last, any other value the mean.
          vLanes[i].add(rp);
        }
    }
    
    // Lanes are ordered by y before being returned.
    sortLanes(vLanes);

    return vLanes;
  }
  
  /**
   * Sorts each lane in place by ascending y with an exchange sort: position i is swapped with any
   * later point whose y is not greater, so it ends holding the minimum; y values 3,1,2 become
   * 1,2,3. Points with equal y can change their relative order.
   */
  protected void sortLanes(Vector<RealPoint>[] vLanes){
    for (Vector<RealPoint> lane:vLanes){
      for (int i=0;i<lane.size()-1;i++)
        for (int j=i+1;j<lane.size();j++)
          if (lane.get(i).y>=lane.get(j).y){
            RealPoint rp=lane.get(i);
            lane.set(i, lane.get(j));
            lane.set(j, rp);
          }
    }
  }
  
  /**
   * Linear exact-match test; a null value matches nothing because String.equals returns false for
   * null, so a player without a position name falls into no lane.
   */
  protected boolean contains(String value, String[] items){
    for (String item:items)
      if (item.equals(value))
        return true;
    return false;
  }
  
}
