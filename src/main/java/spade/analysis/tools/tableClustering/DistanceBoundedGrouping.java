package spade.analysis.tools.tableClustering;

import java.util.HashSet;
import java.util.Vector;

import spade.lib.util.FloatArray;
import spade.lib.util.NumValManager;
import spade.lib.util.ObjectWithMeasure;
import spade.lib.util.QSortAlgorithm;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.ObjectFilter;

/**
 * Groups the table's objects using its distance matrix so that each member lies within a given
 * distance of its group's medoid. Writes the group number into column resColN and the distance to
 * the medoid into resColN+1.
 */
public class DistanceBoundedGrouping {
  /**
  * Stores the error message if the procedure fails
  */
    public String err=null;
  /**
  * The table of objects
  */
  protected DataTable table=null;

  public void setTable(DataTable table) {
    this.table=table;
  }

  /**
   * Constructs and returns an array of desired percentiles of the
   * distances between objects
   */
  public float[] getDistancePercentiles(int perc[]){
    err=null;
    if (table==null) {
      err="No table!"; return null;
    }
    float distMatrix[][]=table.getDistanceMatrix();
    if (distMatrix==null) {
      err="No distance matrix!"; return null;
    }
    int nObj=table.getDataItemCount(), nObjTotal=nObj;
    ObjectFilter filter=table.getObjectFilter();
    // A filter that filters nothing is treated as absent.
    if (filter!=null && !filter.areObjectsFiltered())
      filter=null;

    if (filter!=null) {
      nObj=0;
      for (int i=0; i<nObjTotal; i++)
        if (filter.isActive(table.getObjectId(i)))
          ++nObj;
    }
    if (nObj<3) {
      err="Less than 3 active objects!"; return null;
    }

    int nExp=nObj*(nObj-1)/2;
    FloatArray distArray=new FloatArray(nExp,100);
    // Each pair is counted once (upper triangle) and only when both objects are active. NaN
    // distances are skipped.
    for (int i=0; i<nObjTotal-1; i++)
      if (filter==null || filter.isActive(table.getObjectId(i)))
        for (int j=i+1; j<nObjTotal; j++)
          if (!Float.isNaN(distMatrix[i][j]) && (filter==null || filter.isActive(table.getObjectId(j))))
            distArray.addElement(distMatrix[i][j]);
    if (distArray.size()<2) {
      err="Less than 2 distances in the distance matrix!";
      return null;
    }
    return NumValManager.getPercentiles(distArray,perc);
  }

  /**
   * For grouping of objects according to their mutual distances,
   * uses the distance matrix attached to the table. Groups are
   * defined by means of medoids, that is, central objects of the groups.
   * If some group's medoid is within the specified "radius"
   * from an object in question, the object is assigned to the group
   * with the closest medoid.
   * Otherwise, the object is assigned to a new group, which makes it
   * the medoid of that group.
   * When all the objects have been checked, checks the groups again.
   * If a group does not contain the minimum specified number of objects,
   * its objects get the group number -1.
   */
  public boolean groupObjects(float maxDistToGroupMedoid, int minGroupSize, int resColN){
    if (table==null) {
      err="No table!"; return false;
    }
    float distMatrix[][]=table.getDistanceMatrix();
    if (distMatrix==null) {
      err="No distance matrix!"; return false;
    }
    ObjectFilter filter=table.getObjectFilter();
    if (filter!=null && !filter.areObjectsFiltered())
      filter=null;

    int nObj=table.getDataItemCount(), nObjTotal=nObj;
    HashSet <Integer> groupNsUsed=null;
    if (filter!=null) {
      // Group numbers already held by filtered-out objects are collected, so that new numbers do
      // not merge with them.
      nObj=0; groupNsUsed=new HashSet(50);
      for (int i=0; i<nObjTotal; i++)
        if (filter.isActive(table.getObjectId(i)))
          ++nObj;
        else {
          double grN=table.getNumericAttrValue(resColN,i);
          if (!Double.isNaN(grN))
            groupNsUsed.add((int)Math.round(grN));
        }
      if (groupNsUsed.isEmpty())
        groupNsUsed=null;
    }

    // Mean distance of each active object to the other active objects. Objects with no valid
    // distance are left out and their result columns are not written.
    Vector <ObjectWithMeasure> objSumDist=new Vector(nObj,100);
    for (int i=0; i<nObjTotal; i++)
      if (filter==null || filter.isActive(table.getObjectId(i))) {
        float sumDist=0;
        int count=0;
        for (int j=0; j<nObjTotal; j++)
          if (j!=i && !Float.isNaN(distMatrix[i][j]) &&
              (filter==null || filter.isActive(table.getObjectId(j)))) {
            ++count;
            sumDist+=distMatrix[i][j];
          }
        if (count>0)
          objSumDist.addElement(new ObjectWithMeasure(new Integer(i),sumDist/count,false));
      }
    if (objSumDist.size()<2) {
      err="Less than 2 objects with distances!"; return false;
    }
    // Objects with the smallest mean distance come first, so central objects become the medoids of
    // new groups.
    QSortAlgorithm.sort(objSumDist);
    nObj=objSumDist.size();

    Vector <Vector <ObjectWithMeasure>> groups=new Vector(Math.min(100,nObj),100);
    for (int i=0; i<nObj; i++) {
      int oIdx=(Integer)objSumDist.elementAt(i).obj;
      int gIdx=-1;
      float minDist=Float.NaN;
      // An object joins the group with the nearest medoid within the radius; ties keep the earlier
      // group.
      for (int ig=0; ig<groups.size(); ig++) {
        Vector <ObjectWithMeasure> group=groups.elementAt(ig);
        int medIdx=(Integer)group.elementAt(0).obj;
        float dist=distMatrix[oIdx][medIdx];
        if (!Float.isNaN(dist) && dist<=maxDistToGroupMedoid)
          if (Float.isNaN(minDist) || minDist>dist) {
            gIdx=ig; minDist=dist;
          }
      }
      if (gIdx<0) { //got a new group
        Vector <ObjectWithMeasure> group=new Vector(Math.min(50,nObj),50);
        group.addElement(new ObjectWithMeasure(new Integer(oIdx),0f,false));
        groups.addElement(group);
      }
      else { //adding to an existing cluster
        Vector <ObjectWithMeasure> group=groups.elementAt(gIdx);
        group.elementAt(0).measure+=minDist; //sum of the distances from the medoid
        float sumDist=minDist;
        for (int j = 1; j<group.size(); j++) {
          int o2Idx=(Integer) group.elementAt(j).obj;
          float dist=distMatrix[oIdx][o2Idx];
          if (!Float.isNaN(dist)) {
            group.elementAt(j).measure+=dist;
            sumDist+=dist;
          }
        }
        group.addElement(new ObjectWithMeasure(new Integer(oIdx),sumDist,false));
        // Re-sorting can make another member the medoid, and later objects are compared with that
        // medoid.
        QSortAlgorithm.sort(group);
      }
    }

    checkImproveGrouping(groups,distMatrix,maxDistToGroupMedoid);

    int lastGroupN=0;
    for (int ig=0; ig<groups.size(); ig++) {
      Vector <ObjectWithMeasure> group=groups.elementAt(ig);
      int medIdx=(Integer)group.elementAt(0).obj;
      int groupN=-1;
      // Groups smaller than minGroupSize get -1. The others are numbered from 1, skipping used
      // numbers: with {2,3} used, the numbers are 1, 4, 5.
      if (group.size()>=minGroupSize) {
        groupN=lastGroupN+1;
        if (groupNsUsed!=null)
          while (groupNsUsed.contains(groupN))
            ++groupN;
        lastGroupN=groupN;
      }
      for (int j=0; j<group.size(); j++) {
        int oIdx=(Integer)group.elementAt(j).obj;
        DataRecord rec=table.getDataRecord(oIdx);
        rec.setNumericAttrValue(groupN,String.valueOf(groupN),resColN);
        // The distance to the medoid is written only for real groups and cleared for -1.
        if (groupN>0)
          rec.setNumericAttrValue(distMatrix[oIdx][medIdx],resColN+1);
        else
          rec.setAttrValue(null,resColN+1);
      }
    }
    if (lastGroupN<1) {
      err="No groups with the size at least "+minGroupSize+"!";
      return false;
    }
    return true;
  }


  /**
   * Moves objects that are too far from the medoids of their groups
   * to the groups with the closest medoids or to new groups;
   * repeats up to 10 times while anything changes.
   */
  protected void checkImproveGrouping(Vector <Vector <ObjectWithMeasure>> groups, float distMatrix[][], float maxDistToGroupMedoid) {
    // At most 10 passes; it stops early after a pass with no moves.
    for (int it=0; it<10; it++) {
      boolean changed=false;
      for (int ig=0; ig<groups.size(); ig++) {
        Vector <ObjectWithMeasure> group=groups.elementAt(ig);
        int medIdx=(Integer)group.elementAt(0).obj;
        // Goes backwards so that removals do not shift members still to be visited. Element 0 is
        // never removed, so a group never becomes empty.
        for (int j=group.size()-1; j>0; j--) {
          int oIdx=(Integer)group.elementAt(j).obj;
          float dist=distMatrix[oIdx][medIdx];
          if (dist>maxDistToGroupMedoid) { //too far from medoid
            group.removeElementAt(j);
            // Takes the removed object's distances out of the remaining members' sums.
            group.elementAt(0).measure-=dist;
            for (int k=1; k<group.size(); k++) {
              int o2Idx=(Integer)group.elementAt(k).obj;
              dist=distMatrix[oIdx][o2Idx];
              if (!Float.isNaN(dist))
                group.elementAt(k).measure-=dist;
            }
            QSortAlgorithm.sort(group);
            // The medoid may have changed: the remaining members are checked again against it.
            medIdx=(Integer)group.elementAt(0).obj;
            j=group.size();
            changed=true;
            int gIdx=-1;
            float minDist=Float.NaN;
            // New groups are appended to groups and are visited later in the same pass.
            for (int i=0; i<groups.size(); i++)
              if (i!=ig) {
                Vector <ObjectWithMeasure> anotherGroup=groups.elementAt(i);
                int anotherMedIdx=(Integer)anotherGroup.elementAt(0).obj;
                dist=distMatrix[oIdx][anotherMedIdx];
                if (!Float.isNaN(dist) && dist<=maxDistToGroupMedoid)
                  if (Float.isNaN(minDist) || minDist>dist) {
                    gIdx=i; minDist=dist;
                  }
              }
            if (gIdx<0) { //too far from all group medoids --> starting a new group
              Vector <ObjectWithMeasure> anotherGroup=new Vector(10,10);
              anotherGroup.addElement(new ObjectWithMeasure(new Integer(oIdx),0f,false));
              groups.addElement(anotherGroup);
            }
            else { //adding to an existing cluster
              Vector <ObjectWithMeasure> anotherGroup=groups.elementAt(gIdx);
              anotherGroup.elementAt(0).measure+=minDist; //sum of the distances from the medoid
              float sumDist=minDist;
              for (int k = 1; k<anotherGroup.size(); k++) {
                int o2Idx=(Integer) anotherGroup.elementAt(k).obj;
                dist=distMatrix[oIdx][o2Idx];
                if (!Float.isNaN(dist)) {
                  anotherGroup.elementAt(k).measure+=dist;
                  sumDist+=dist;
                }
              }
              anotherGroup.addElement(new ObjectWithMeasure(new Integer(oIdx),sumDist,false));
              QSortAlgorithm.sort(anotherGroup);
            }
          }
        }
      }
      if (!changed)
        break;
    }
  }

}
