/*
 * Turns a list of moving objects into a DataTable with ten fixed columns, one record per
 * trajectory keyed by the object's identifier. Times, duration and a time reference come from the
 * start and end times. Position count, path length and end points come from walking the positions
 * in order.
 */
package spade.analysis.tools.moves;

import java.util.Vector;

import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.dmap.DMovingObject;
import spade.vis.geometry.GeoComp;
import spade.vis.geometry.RealPoint;

/**
* Builds the table of general data of trajectories: one record per trajectory, with the
* identifier of the trajectory, so that a layer with the trajectories can be linked to it.
*/
public class TrajectoriesTableBuilder {
  public static DataTable makeTrajectoryDataTable(Vector<DMovingObject> trajectories) {
    DataTable dt=new DataTable();
    dt.addAttribute("Entity ID","entity_id",AttributeTypes.character);
    dt.addAttribute("Start time","start_time",AttributeTypes.time);
    dt.addAttribute("End time","end_time",AttributeTypes.time);
    dt.addAttribute("Duration","duration",AttributeTypes.integer);
    dt.addAttribute("N of positions","n_positions",AttributeTypes.integer);
    dt.addAttribute("Path length","path_length",AttributeTypes.real);
    dt.addAttribute("Start X","start_x",AttributeTypes.real);
    dt.addAttribute("Start Y","start_y",AttributeTypes.real);
    dt.addAttribute("End X","end_x",AttributeTypes.real);
    dt.addAttribute("End Y","end_y",AttributeTypes.real);
    // A null list still yields the empty table with all ten columns.
    if (trajectories==null) return dt;
    for (DMovingObject mobj:trajectories) {
      DataRecord rec=new DataRecord(mobj.getIdentifier(),mobj.getName());
      dt.addDataRecord(rec);
      rec.setAttrValue(mobj.getEntityId(),0);
      TimeMoment t1=mobj.getStartTime(), t2=mobj.getEndTime();
      rec.setAttrValue(t1,1);
      rec.setAttrValue(t2,2);
      // Duration and the time reference are set only when both times exist; otherwise those cells
      // stay empty.
      if (t1!=null && t2!=null) {
        rec.setNumericAttrValue(t2.subtract(t1),String.valueOf(t2.subtract(t1)),3);
        rec.setTimeReference(new TimeReference(t1,t2));
      }
      int n=mobj.getPositionCount();
      rec.setNumericAttrValue(n,String.valueOf(n),4);
      // With no positions, the length and coordinate cells stay empty.
      if (n<1) continue;
      double len=0;
      // p ends as the last position, so with a single position the start and end coordinates
      // coincide and the length is 0.
      RealPoint first=mobj.getPositionAsPoint(0), prev=first, p=first;
      for (int i=1; i<n; i++) {
        p=mobj.getPositionAsPoint(i);
        // Each step adds the distance between consecutive positions, geographic or Cartesian
        // according to the object's flag. For example, Cartesian positions (0,0), (3,4), (3,8)
        // give 5+4=9.
        len+=GeoComp.distance(prev.x,prev.y,p.x,p.y,mobj.isGeographic());
        prev=p;
      }
      rec.setNumericAttrValue(len,5);
      rec.setNumericAttrValue(first.x,6);
      rec.setNumericAttrValue(first.y,7);
      rec.setNumericAttrValue(p.x,8);
      rec.setNumericAttrValue(p.y,9);
    }
    return dt;
  }
}
