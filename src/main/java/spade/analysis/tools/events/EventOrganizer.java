package spade.analysis.tools.events;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import spade.lib.util.GeoDistance;
import spade.lib.util.IntArray;
import spade.time.TimeMoment;
import spade.vis.geometry.GeoComp;

/**
* This class is intended for grouping events in time and space.
* An incoming event may either join an existing event group or start
* a new group.
*/

public class EventOrganizer {
  /**
  * The maximum distance from group centre for joining the group
  */
  public double maxRad=0;
  /**
  * A flag indicating whether geographic distances should be used
  */
  public boolean geo=false;
  /**
  * The conversion factor for the X coordinates
  */
  public double geoFactorX=1;
  /**
  * The conversion factor for the Y coordinates
  */
  public double geoFactorY=1;
  /**
  * Grid steps along the X and Y axes.
  * Used for subdividing the total map data space to a matrix of groups used
  * as buckets.
  */
  public double maxRadX=Double.NaN;
  /**
   * In non-geographic mode the step equals maxRad, so any group centre within maxRad of an event
   * lies in the event's cell or an adjacent one. Only that 3x3 neighbourhood is searched.
   */
  public double maxRadY=Double.NaN;
  /**
  * The map data extent
  */
  public double x1=Double.NaN,y1=Double.NaN,x2=Double.NaN,y2=Double.NaN;
  /**
  * The maximum time distance from the latest event. Events that are older
  * than the latest one by more than this parameter are removed from
  * their groups; a group with no remaining events is expired.
  */
  public long maxTDistance = 0;
  /**
  * Use in the process of computing the group's central point.
  * If this value is more than 0, only this number of the last incoming
  * events is considered.
  */
  public int nLastEventsToFindGroupCentre = 0;
  /**
  * Whether it is necessary to search for groups formed by joining two or
  * more interconnected groups
  */
  public boolean mergeGroups = false;
  /**
  * How many common points with neighbouring groups it takes to merge two groups
  */
  public int nCommonPtsToMerge = 1;
  /**
  * The maximum distance from the group centre used for joining a group
  * in the process of searching for possibly connected groups
  */
  public double maxDistToMerge = Double.NaN;
  /**
  * The matrix of groups. Each group represents a square area within specified
  * map bounds.
  */
  protected EventGroup groupMatrix[][]=null;
  protected int nCols=0,nRows=0;
  /**
  * The vector where the groups are indexed by their unique identifiers
  */
  protected Vector allGroups=null;
  /**
  * The hashtable where the keys are pairs of IDs of two interconnected groups
  * and the values are Integers means the numbers of common points
  */
  protected Hashtable connectedPairs =null;
  /**
  * The vector where the union groups are indexed by their unique identifiers
  */
  protected Vector grUnions=null;

  protected boolean suspendNewIncomingEvents=false;
  protected Vector suspendedEvents=null;

  /**
  * This is used to store the groups, which are discarded
  */
  public Vector<StoredEventGroup> oldGroups=null;
  /**
  * The minimum number of elements that must be in a group when it is
  * throwing away to be stored as an old group
  */
  public int minGroupSize=1;
  /**
  * The minimum number of distinct event sources which must be contained
  * in a group when it is throwing away to be stored as an old group
  */
  public int minNEventSources=0; //0 or 1 mean irrelevant
  /**
  * Whether to build convex hulls
  */
  public boolean toBuildHulls=false;
  /**
  * Whether to organise events by clusters, taking into account
  * compliance of attributes to the characteristic of the group
  */
  public boolean accountForAttributes=false;
  /**
  * For groups defined by values of attributes numbers specified here
  * the threshold for characteristic difference
  */
  public double thresholds[]=null;
  /**
  * For groups defined by values of attributes numbers specified here
  * the length of the periodical interval, if the attribute is cyclic
  * (for example, direction)
  */
  public long periodLengths[]=null;
  /**
  * Used for searching the nLastEventsToCompare last valus of each attribute
  * when defining the group's characteristic for comparisor with the
  * characteristic of the event that is to be joined to the group.
  */
  public int nLastEventsToCompare=0;
  /**
  * The latest moment, to which the groups have been updated
  */
  public TimeMoment tLastUpdate=null;
  /**
  * The latest event treased by the organizer
  */
  public SimpleEvent lastEvent=null;
  /**
  * The moment of the latest changes in groups/events
  */
  public TimeMoment lastChangeMoment=null;

  protected PropertyChangeSupport pcSupport=null;
  public void addClusterListener(PropertyChangeListener listener) {
    if (pcSupport==null)
      pcSupport=new PropertyChangeSupport(this);
    pcSupport.addPropertyChangeListener(listener);
  }

  public void removeClusterListener(PropertyChangeListener listener) {
    if (pcSupport==null)
      return;
    pcSupport.removePropertyChangeListener(listener);
  }

  public void notifyClusterChange(String changeType, Object oldValue, Object newValue) {
    if (pcSupport==null)
      return;
    pcSupport.firePropertyChange(changeType,oldValue,newValue);
  }

/**
* Sets whether geographic distances are used and the conversion factors
* for the X and Y coordinates.
*/
  public void setGeo(boolean geo, double geoFactorX, double geoFactorY) {
    this.geo=geo;
    this.geoFactorX=geoFactorX;
    this.geoFactorY=geoFactorY;
  }
/**
* Sets the maximum distance from group centre for joining the group
*/
  public void setMaxRad(double maxRad) {
    this.maxRad=maxRad;
    // Resets the merge distance to maxRad. To keep a different merge distance, call
    // setGroupMergingParams after this.
    maxDistToMerge=maxRad;
  }
/**
* Sets the number of last events to use int he process of computing the
* group's central point.
*/
  public void setNLastEventsToFindGroupCentre (int nLastEvents) {
    nLastEventsToFindGroupCentre=nLastEvents;
  }

/**
* The map data extent must be set to be able to make the grid for assigning
* groups to cells
*/
  public void setSpatialExtent(double x1, double y1, double x2, double y2) {
    this.x1=x1; this.x2=x2; this.y1=y1; this.y2=y2;
  }

/**
* Sets the maximum time distance from the latest event. Events that are older
* than the latest one by more than this parameter are removed from
* their groups.
*/
  public void setMaxTimeDistance(long maxTDist) {
    maxTDistance=maxTDist;
  }
  /**
  * Sets the minimum number of elements that must be in a group when it is
  * throwing away to be stored as an old group
  */
  public void setMinGroupSize(int minGroupSize) {
    this.minGroupSize=minGroupSize;
  }
  /**
  * Sets the minimum number of distinct event sources which must be contained
  * in a group when it is throwing away to be stored as an old group
  */
  public void setMinNEventSources(int minNEventSources) {
    this.minNEventSources=minNEventSources;
  }
  /**
  * Sets whether to build convex hulls
  */
  public void setToBuildHulls(boolean toBuildHulls) {
    this.toBuildHulls=toBuildHulls;
  }
  /**
  * Sets whether to organise events by clusters, taking into account
  * compliance of attributes to the characteristic of the group
  */
  public void setAccountForAttributes(boolean accountForAttributes) {
    this.accountForAttributes=accountForAttributes;
  }
  /**
  * For groups defined by values of attributes numbers specified here
  * the threshold for characteristic difference
  */
  public void setThresholds(double thresholds[]) {
    this.thresholds=thresholds;
  }
  /**
  * For groups defined by values of attributes numbers specified here
  * the length of the periodical interval, if the attribute is cyclic
  * (for example, direction)
  */
  public void setPeriodLengths(long periodLengths[]) {
    this.periodLengths=periodLengths;
  }
  /**
  * Sets the number of last valus of each attribute to use when defining
  * the group's characteristic for comparisor with the corresponding
  * characteristic of an incoming event
  */
  public void setNLastEventsToCompare(int nLastEventsToCompare) {
    this.nLastEventsToCompare=nLastEventsToCompare;
  }
/**
* Sets the group merging parameters
*/
  public void setGroupMergingParams(boolean toMerge, int nCommonPts, double maxDist) {
    mergeGroups=toMerge;
    nCommonPtsToMerge=nCommonPts;
    // NaN means the merge distance falls back to the current maxRad.
    maxDistToMerge=(Double.isNaN(maxDist))?maxRad:maxDist;
  }
/**
* Copies all individual settings of this EventOrganizer to another
*/
  public void copySettings(EventOrganizer evOrg) {
    if (evOrg==null) return;
    evOrg.geo=geo;
    evOrg.geoFactorX=geoFactorX; evOrg.geoFactorY=geoFactorY;
    evOrg.x1=x1; evOrg.x2=x2; evOrg.y1=y1; evOrg.y2=y2;
    evOrg.maxRad=maxRad; evOrg.maxDistToMerge=maxDistToMerge;
    evOrg.nLastEventsToFindGroupCentre=nLastEventsToFindGroupCentre;
    evOrg.maxTDistance=maxTDistance;
    evOrg.minGroupSize=minGroupSize;
    evOrg.minNEventSources=minNEventSources;
    evOrg.toBuildHulls=toBuildHulls;
    evOrg.accountForAttributes=accountForAttributes;
    // The same array objects are shared, so changing an element affects both organizers.
    evOrg.thresholds=thresholds; evOrg.periodLengths=periodLengths;
    evOrg.nLastEventsToCompare=nLastEventsToCompare;
    // Goes last so that a NaN merge distance falls back to the maxRad already copied.
    evOrg.setGroupMergingParams(mergeGroups,nCommonPtsToMerge,maxDistToMerge);
  }
/**
* After the search range is defined, we can calculate the distances used
* to split the map to square "buckets" and calculate the numbers of buckets
* along the x and y axes
*/
  public void makeMatrix() {
    // Needs setMaxRad and setSpatialExtent first; otherwise groupMatrix stays null.
    if (Double.isNaN(maxRad)||Double.isNaN(x1)) return;
    if (!geo)
      maxRadX=maxRadY=maxRad;
    else { //in geographic mode, we assume cylindric projection!
      double my=(y1+y2)/2, width=GeoDistance.geoDist(x1,my,x2,my);
      double mx=(x1+x2)/2,height=GeoDistance.geoDist(mx,y1,mx,y2);
      double geoFactorX=width/(x2-x1), geoFactorY=height/(y2-y1);
      maxRadX=maxRad/geoFactorX;
      maxRadY=maxRad/geoFactorY;
    }
    // Cells per axis are the extent divided by the step, rounded up. For example, an extent of 10
    // with a step of 3 gives 4 columns.
    nCols=(int)Math.round(Math.ceil((x2-x1)/maxRadX));
    nRows=(int)Math.round(Math.ceil((y2-y1)/maxRadY));
    // A zero extent would give no cells, so at least one row and one column are made.
    if (nCols<1) nCols=1;
    if (nRows<1) nRows=1;
    groupMatrix=new EventGroup[nCols][nRows];
    for (int i=0; i<nCols; i++)
      for (int j=0; j<nRows; j++)
        groupMatrix[i][j]=null;
  }
/**
* Cleans up the organizer to start working with new incoming events
*/
  public void clear() {
    if (groupMatrix!=null)
      for (int i=0; i<nCols; i++)
        for (int j=0; j<nRows; j++)
          groupMatrix[i][j]=null;
    if (allGroups!=null)
      allGroups.clear();
    if (connectedPairs !=null)
      connectedPairs.clear();
    if (grUnions!=null)
      grUnions.clear();
    if (suspendedEvents!=null)
      suspendedEvents.clear();
    suspendNewIncomingEvents=false;
    if (oldGroups!=null) oldGroups.clear();
    tLastUpdate=null;
    lastEvent=null;
    lastChangeMoment=null;
  }
/**
* Checks if the given coordinates belong to the map space
*/
  public boolean fitsInBounds(double x, double y) {
    // The bounds are inclusive at both ends.
    return x>=x1&&x<=x2&&y>=y1&&y<=y2;
  }
/**
* Returns the "bucket" position in the matrix for the given coordinates
*/
  public int[] getMatrixPosition(double x, double y) {
    // Returns null for points outside the extent; callers skip such events.
    if (!fitsInBounds(x,y)) return null;
    // For example, with x1=0 and step 3, x=7.5 falls into column 2.
    int res[]={(int)Math.floor((x-x1)/maxRadX), (int)Math.floor((y-y1)/maxRadY)};
    if (res[0]<0) res[0]=0;
    if (res[1]<0) res[1]=0;
    if (res[0]>=nCols) res[0]=nCols-1;
    if (res[1]>=nRows) res[1]=nRows-1;
    return res;
  }
/**
* Makes a unique identifier of a pair of groups, e.g. to use it as
* a key in a Hashtable
*/
  public static String getKeyForPair(int n1, int n2) {
    // The key does not depend on argument order: (7,3) and (3,7) both give "3+7".
    if (n1>n2) { int n=n1; n1=n2; n2=n; }
    return Integer.toString(n1)+"+"+Integer.toString(n2);
  }
  /**
  * Tries to integrate the given event into an existing group if the group is in the
  * neighbourhood, otherwise creates a new group and the event becomes its first member
  */
  public EventGroup addEventToGroup(SimpleEvent e) {
    // Events without a start time are ignored.
    if (e==null || e.tStart==null) return null;
    //try to find a suitable group
    int pos[]=getMatrixPosition(e.x,e.y);
    if (pos==null) return null;
    // This is the 3x3 neighbourhood of the event's cell, clipped at the matrix edges.
    int row1=Math.max(0,pos[1]-1);
    int row2=Math.min(pos[1]+1,nRows-1);
    int col1=Math.max(0,pos[0]-1);
    int col2=Math.min(pos[0]+1,nCols-1);
    //check the neighbour cells for groups
    update(e.tStart);
    double minDist=Double.NaN, maxDist=maxRad;
    if (mergeGroups && maxDistToMerge>maxDist)
      maxDist=maxDistToMerge;
    // Connections need a wider search, so groups up to twice the merge distance are considered.
    double maxDist2=(mergeGroups)?2*maxDist:Double.NaN;
    IntArray grIds=(mergeGroups)?new IntArray(5,5):null;

    EventGroup nearestGroup=null;
    IntArray grIds2=null;
    for (int col=col1; col<=col2; col++)
      for (int row=row1; row<=row2; row++)
        if (groupMatrix[col][row]!=null) {
          EventGroup gr=groupMatrix[col][row];
          do {
            double d=GeoComp.distance(e.x,e.y,gr.cx,gr.cy,geo);
            //an interconnection requires a larger distance; so we have to
            //consider groups within a larger distance
            if ((d<=maxDist || (mergeGroups && d<=maxDist2)) &&
                (!accountForAttributes || gr.fitsByAttributes(e,thresholds,periodLengths,nLastEventsToCompare))) {
              //if the point may interconnect some groups, we should consider all close groups
              if (mergeGroups) {
                // grIds collects groups within the merge distance, for which this event is a
                // common point. grIds2 collects groups farther away but within twice that
                // distance, whose own events may end up near a group started by this event.
                if (d<=maxDistToMerge)
                  grIds.addElement(gr.gId);
                else {
                  if (grIds2==null)
                    grIds2=new IntArray(5,5);
                  grIds2.addElement(gr.gId);
                }
              }
              // The first accepted group must lie within maxRad. Any later one replaces it only if
              // it is closer still, so the result is the nearest group within maxRad. Groups
              // accepted only by the wider merge distances are never chosen here.
              if ((d<=maxRad && Double.isNaN(minDist)) || minDist>d) {
                minDist=d;
                nearestGroup=gr;
              }
            }
            gr=gr.nextGroup;
          } while (gr!=null);
        }
    if (nearestGroup!=null) {
      //a suitable group has been found
      nearestGroup.addEvent(e);
      e.gId=nearestGroup.gId;
      checkUpdateGroupPosition(nearestGroup);
      //notify the change!
      notifyClusterChange("event_added",e,nearestGroup);
      // grIds may include the chosen group itself; more than one id means the event lies near
      // another group too. processConnections skips the event's own group.
      if (mergeGroups && grIds.size()>1) {
        e.groupIds=grIds.getTrimmedArray();
        processConnections(e,e.groupIds);
      }
      return nearestGroup;
    }
    if (allGroups==null) allGroups=new Vector(1000,1000);
    EventGroup gr=new EventGroup();
    // A group id equals its index in allGroups. Ids are never reused because expired groups only
    // null their slot.
    gr.gId=allGroups.size();
    allGroups.addElement(gr);
    gr.column=pos[0];
    gr.row=pos[1];
    gr.setGeoFactors(geoFactorX,geoFactorY);
    gr.setMaxRadius(maxRad);
    gr.setNLastEventsToFindGroupCentre(nLastEventsToFindGroupCentre);
    gr.setMaxTimeDistance(maxTDistance);
    gr.setToBuildHulls(toBuildHulls);
    gr.addEvent(e);
    e.gId=gr.gId;
    // Groups in the same cell form a chain through nextGroup and previousGroup.
    if (groupMatrix[gr.column][gr.row]==null)
      groupMatrix[gr.column][gr.row]=gr;
    else {
      EventGroup lastGroup=groupMatrix[gr.column][gr.row].getLastGroup();
      lastGroup.addNextGroup(gr);
    }
    //notify the change!
    notifyClusterChange("new_group",e,gr);
    if (mergeGroups) {
      if (grIds.size()>0) {
        e.groupIds=grIds.getTrimmedArray();
        processConnections(e,e.groupIds);
      }
      // When a new group is started, events of the farther groups that lie within maxDistToMerge
      // of the new event get the new group id appended and count as common points with it.
      if (grIds2!=null) {
        int newGrId[] ={ e.gId };
        for (int i=0; i<grIds2.size(); i++) {
          EventGroup gr2=(EventGroup)allGroups.elementAt(grIds2.elementAt(i));
          Vector nei=gr2.getEventsNearPoint(e.x,e.y,maxDistToMerge);
          if (nei!=null)
            for (int j=0; j<nei.size(); j++) {
              SimpleEvent e2=(SimpleEvent)nei.elementAt(j);
              // The list of group ids of an event always starts with the event's own group id.
              if (e2.groupIds==null) {
                e2.groupIds=new int[2];
                e2.groupIds[0]=e2.gId;
                e2.groupIds[1]=e.gId;
              }
              else {
                int gIds[]=e2.groupIds;
                e2.groupIds=new int[gIds.length+1];
                for (int k=0; k<gIds.length; k++)
                  e2.groupIds[k]=gIds[k];
                e2.groupIds[gIds.length]=e.gId;
              }
              processConnections(e2,newGrId);
            }
        }
      }
    }
    return gr;
  }
/**
* Checks whether the geometric centre of the group has got into another cell
* of the matrix. If it is, relocates the group to this cell.
*/
  public void checkUpdateGroupPosition(EventGroup gr) {
    if (gr==null || Double.isNaN(gr.cx) || Double.isNaN(gr.cy)) return;
    int pos[]=getMatrixPosition(gr.cx,gr.cy);
    if (pos==null) return;
    if (pos[0]==gr.column && pos[1]==gr.row) return;
    // Unlinks the group from its old cell chain; if it was the head, the cell now points to the
    // next group.
    if (gr.previousGroup==null)
      groupMatrix[gr.column][gr.row]=gr.nextGroup;
    else
      gr.previousGroup.nextGroup=gr.nextGroup;
    if (gr.nextGroup!=null)
      gr.nextGroup.previousGroup=gr.previousGroup;
    gr.nextGroup=gr.previousGroup=null;
    gr.column=pos[0];
    gr.row=pos[1];
    if (groupMatrix[gr.column][gr.row]==null)
      groupMatrix[gr.column][gr.row]=gr;
    else {
      EventGroup lastGroup=groupMatrix[gr.column][gr.row].getLastGroup();
      lastGroup.addNextGroup(gr);
    }
  }
/**
* The corresponding check removes the group and, possibly, stores the old state
*/
  protected void removeOldGroup(EventGroup gr) {
    // The group is stored only if it is large enough and, when minNEventSources is 2 or more, has
    // enough distinct sources.
    if (gr.oldEvents!=null && gr.oldEvents.size()>=minGroupSize &&
         (minNEventSources<2 || gr.getDistinctEventSourceCount()>=minNEventSources)) {
      if (oldGroups==null)
        oldGroups=new Vector<StoredEventGroup>(500,100);
      StoredEventGroup stGr=new StoredEventGroup();
      stGr.gId=gr.gId;
      stGr.events=gr.oldEvents;
      stGr.nDistinctSources=gr.getDistinctEventSourceCount();
      stGr.states=gr.states;
      oldGroups.addElement(stGr);
    }
    removeGroupFromUnion(gr);
    if (gr.previousGroup==null)
      groupMatrix[gr.column][gr.row]=gr.nextGroup;
    else
      gr.previousGroup.nextGroup=gr.nextGroup;
    if (gr.nextGroup!=null)
      gr.nextGroup.previousGroup=gr.previousGroup;
    //the group is removed from the array of active groups
    allGroups.setElementAt(null,gr.gId);
    //notify the change!!
    notifyClusterChange("group_aged",gr,null);
  }
/**
* Removes events that are older than tCurrent-maxTDistance from all groups,
* and also removes expired groups.
*/
  public void update(TimeMoment tCurrent) {
    if (tCurrent==null || allGroups==null) return;
    // Time only moves forward. A moment equal to or earlier than the last update does nothing.
    if (tLastUpdate!=null && tCurrent.compareTo(tLastUpdate)<=0) return;
    // For example, with tCurrent 100 and maxTDistance 30, events older than 70 are removed.
    TimeMoment tExpiry=tCurrent.getCopy(); tExpiry.add(-maxTDistance);
    for (int i=allGroups.size()-1; i>=0; i--)
      if (allGroups.elementAt(i)!=null) {
        EventGroup gr=(EventGroup)allGroups.elementAt(i);
        if (gr.hasOldEvents(tExpiry)) {
          Vector oldEvents=gr.removeOldEvents(tExpiry,tCurrent);
          if (oldEvents!=null) {
            notifyClusterChange("events_aged",oldEvents,gr);
            if (gr.getCurrentEventCount()<1)
              removeOldGroup(gr);
            else
              checkUpdateGroupPosition(gr);
            // Connection counters are lowered after the group has been removed or relocated.
            removeConnections(oldEvents);
          }
        }
      }
    lastChangeMoment=tCurrent;
    tLastUpdate=tCurrent;
  }
/**
* Removes old events from a group of the matrix and notifies
* about this event
*/
  public void updateGroups(TimeMoment tExpiry, TimeMoment tCurrent, int col1, int col2, int row1, int row2) {
    if (tExpiry==null) return;
    for (int col=col1; col<=col2; col++)
      for (int row=row1; row<=row2; row++)
        if (groupMatrix[col][row]!=null) {
          // The chain is walked from last to first. The previous group is taken before removal
          // because removal unlinks the current one.
          EventGroup gr=groupMatrix[col][row].getLastGroup(), prevGroup;
          while (gr!=null) {
            prevGroup=gr.previousGroup; //an old group may be removed
            Vector oldEvents=gr.removeOldEvents(tExpiry,tCurrent);
            if (oldEvents!=null) {
              notifyClusterChange("events_aged",oldEvents,gr);
              if (gr.getCurrentEventCount()<1)
                removeOldGroup(gr);
              else
                checkUpdateGroupPosition(gr);
              removeConnections(oldEvents);
            }
            gr=prevGroup;
          }
        }
  }
/**
* Searches if the absolute number of common points between the given
* event and the list of neighbouring groups have changed (the event
* just joined the groups, so it does not matter which groups).
* If the number has reached the required number of common points,
* connects the group that the event belongs to with the respective group(s)
*/
  protected void processConnections(SimpleEvent e, int connectGrIds[]) {
    if (!mergeGroups || e==null || connectGrIds==null) return;
    if (connectedPairs ==null)
      connectedPairs =new Hashtable(1000);
    for (int i=0; i<connectGrIds.length; i++)
      //we shall get keys consisting of two similar numbers if we compare
      //the event with the group it belongs to; this should not be considered
      if (e.gId!=connectGrIds[i]) {
        String pairId=getKeyForPair(e.gId,connectGrIds[i]);
        Integer prevCount= (Integer) connectedPairs.get(pairId);
        int count = (prevCount==null)?1:1+prevCount.intValue();
        connectedPairs.put(pairId,count);
        // The check uses == so that connecting happens once, when the count reaches the threshold,
        // and not again for every further common point.
        if (count==nCommonPtsToMerge)
          connectGroups((EventGroup)allGroups.elementAt(e.gId),(EventGroup)allGroups.elementAt(connectGrIds[i]));
      }
  }
/**
* Analyses whether it is necessary to merge two groups, and, if so, merges
* them
*/
  protected void connectGroups(EventGroup gr1, EventGroup gr2) {
    if (gr1==null || gr2==null) return;
    // Both groups are already in the same union.
    if (gr1.uId>=0 && gr1.uId==gr2.uId) return;
    if (grUnions==null)
      grUnions=new Vector(500,500);
    if (gr1.uId<0 && gr2.uId<0) {
      //make a new union
      EventGroupUnion grUn=new EventGroupUnion();
      grUn.uId=grUnions.size();
      grUnions.addElement(grUn);
      int cmpTime=gr1.tStart.compareTo(gr2.tStart);
      // Decides which group is added to the new union first: gr1 if it started no later than gr2
      // or has more current events.
      if (cmpTime<0 || cmpTime==0 || gr1.getCurrentEventCount()>gr2.getCurrentEventCount()) {
        grUn.addGroup(gr1); grUn.addGroup(gr2);
      }
      else {
        grUn.addGroup(gr2); grUn.addGroup(gr1);
      }
      gr1.storeCurrentState(getLastChangeTime());
      gr2.storeCurrentState(getLastChangeTime());
      notifyClusterChange("new_union",null,grUn);
    }
    else
    if (gr1.uId<0) {
      //add gr1 to the union of gr2
      EventGroupUnion grUn=(EventGroupUnion)grUnions.elementAt(gr2.uId);
      grUn.addGroup(gr1);
      notifyClusterChange("merge",gr1,grUn);
      gr1.storeCurrentState(getLastChangeTime());
    }
    else
    if (gr2.uId<0) {
      //add gr2 to the union of gr1
      EventGroupUnion grUn=(EventGroupUnion)grUnions.elementAt(gr1.uId);
      grUn.addGroup(gr2);
      notifyClusterChange("merge",gr2,grUn);
      gr2.storeCurrentState(getLastChangeTime());
    }
    else {
      //unite the unions
      EventGroupUnion grUn1=(EventGroupUnion)grUnions.elementAt(gr1.uId),
          grUn2=(EventGroupUnion)grUnions.elementAt(gr2.uId);
      // The union whose centre lies closer to the centre of the combined union absorbs the other.
      // Squared distances suffice for this comparison, so no square root is taken.
      double c1[]=grUn1.getCentre(), c2[]=grUn2.getCentre();
      EventGroupUnion uni=new EventGroupUnion();
      uni.groups=new Vector(grUn1.getGroupCount()+grUn2.getGroupCount(),1);
      uni.groups.addAll(grUn1.groups);
      uni.groups.addAll(grUn2.groups);
      double c[]=uni.getCentre();
      double d1=(c1[0]-c[0])*(c1[0]-c[0])+(c1[1]-c[1])*(c1[1]-c[1]),
          d2=(c2[0]-c[0])*(c2[0]-c[0])+(c2[1]-c[1])*(c2[1]-c[1]);
      if (d1<=d2) {
        //union 1 absorbs union 2
        for (int i=0; i<grUn2.getGroupCount(); i++) {
          EventGroup gr=(EventGroup)grUn2.groups.elementAt(i);
          grUn1.addGroup(gr);
          gr.storeCurrentState(getLastChangeTime());
        }
        notifyClusterChange("merge",grUn2,grUn1);
        grUnions.setElementAt(null,grUn2.uId);
      }
      else {
        //union 2 absorbs union 1
        for (int i=0; i<grUn1.getGroupCount(); i++) {
          EventGroup gr=(EventGroup)grUn1.groups.elementAt(i);
          grUn2.addGroup(gr);
          gr.storeCurrentState(getLastChangeTime());
        }
        notifyClusterChange("merge",grUn1,grUn2);
        grUnions.setElementAt(null,grUn1.uId);
      }
    }
  }
/**
* Removes the elements of the given union
*/
  protected void terminateUnion(EventGroupUnion grUn) {
    // If the union has no priority group, nothing is done.
    EventGroup prG=grUn.getPriorityGroup();
    if (prG==null) return;
    notifyClusterChange("union_terminates",grUn,null);
    for (int i=0; i<grUn.getGroupCount(); i++) {
      EventGroup gr=(EventGroup)grUn.groups.elementAt(i);
      // uId -1 marks a group that belongs to no union.
      gr.uId=-1;
      gr.storeCurrentState(getLastChangeTime());
    }
    grUnions.setElementAt(null,grUn.uId);
  }

/**
* Looks whether the groups are connected with other groups within the
* group union.
* If separate parts are formed by various subsets of unions (two or
* more), restructures the union.
* If too few connected groups remain, the union is completely
* destroyed (each group becomes separate).
*/
  protected void disconnectGroups(EventGroup gr1, EventGroup gr2) {
    if (gr1==null || gr2==null) return;
    if (gr1.uId<0 || gr1.uId!=gr2.uId) return;
    EventGroupUnion grUn=(EventGroupUnion)grUnions.elementAt(gr1.uId);
    // With fewer than three groups, losing one link leaves no union.
    if (grUn.getGroupCount()<3) {
      terminateUnion(grUn);
      return;
    }
    int idx1=grUn.groups.indexOf(gr1), idx2=grUn.groups.indexOf(gr2);
    boolean linked1=false, linked2=false;
    // The search stops as soon as both groups are found linked.
    for (int i=0; i<grUn.getGroupCount() && (!linked1 || !linked2); i++)
      if (i!=idx1 && i!=idx2) {
        linked1=linked1 || areGroupsConnected(gr1,(EventGroup)grUn.groups.elementAt(i));
        linked2=linked2 || areGroupsConnected(gr2,(EventGroup)grUn.groups.elementAt(i));
      }
    if (linked1 && linked2) return; //links are preserved, nothing to do
    int grNum=grUn.getGroupCount();
    if (!linked1)
      --grNum;
    if (!linked2)
      --grNum;
    // Fewer than two linked groups cannot form a union.
    if (grNum<2) {
      terminateUnion(grUn);
      return;
    }
    double uCentre[]=grUn.getCentre();
    boolean isPriority=false;
    if (!linked1) {
      isPriority=gr1.equals(grUn.getPriorityGroup());
      grUn.removeGroup(gr1);
      gr1.storeCurrentState(getLastChangeTime());
      notifyClusterChange("split",grUn,gr1);
    }
    if (!linked2) {
      isPriority=isPriority || gr2.equals(grUn.getPriorityGroup());
      grUn.removeGroup(gr2);
      gr2.storeCurrentState(getLastChangeTime());
      notifyClusterChange("split",grUn,gr2);
    }
    if (isPriority)
      grUn.findPriorityGroup();
    // The two remaining groups include a still-linked one, so they stay connected.
    if (grUn.getGroupCount()==2 && (linked1 || linked2))
      //the remaining two groups are still connected
      return;
    reArrangeGroups(grUn,uCentre);
  }
/**
* Returns true if the two groups are connected within the current
* parameters, i.e. if the number of common points is sufficient
*/
  protected boolean areGroupsConnected(EventGroup gr1, EventGroup gr2) {
    if (gr1==null || gr2==null)
      return false;
    String pairId=getKeyForPair(gr1.gId,gr2.gId);
    Integer prevCount= (Integer)connectedPairs.get(pairId);
    if (prevCount!=null && prevCount.intValue()>=nCommonPtsToMerge)
      return true;
    return false;
  }
/**
* Separates groups that are no more connected within the union
*/
  protected void reArrangeGroups(EventGroupUnion grUn, double uCentre[]) {
    if (grUn==null || grUn.getGroupCount()<2) return;
    // A copy is partitioned because groups are removed from it while the parts are built.
    Vector groups=(Vector) grUn.groups.clone(), parts=new Vector(10,10);
    Vector isolated=new Vector(grUn.getGroupCount(),1);
    // Builds connected parts by flood fill. The first remaining group seeds a part, and the passes
    // repeat until a pass adds no group.
    while (groups.size()>1) {
      EventGroup prG=(EventGroup)groups.elementAt(0);
      groups.removeElement(prG);
      Vector linked=new Vector(groups.size(),1);
      linked.addElement(prG);
      int oldNLinked=1;
      do {
        oldNLinked=linked.size();
        for (int i=groups.size()-1; i>=0; --i) {
          EventGroup gr=(EventGroup)groups.elementAt(i);
          boolean connected=false;
          for (int j=0; j<linked.size() && !connected; j++)
            connected=areGroupsConnected(gr,(EventGroup)linked.elementAt(j));
          if (connected) {
            groups.removeElement(gr);
            linked.addElement(gr);
          }
        }
      } while (groups.size()>0 && linked.size()>oldNLinked);
      // A part of one group is isolated. A part holding every group means the union is still whole
      // and is left unchanged.
      if (linked.size()<2)
        isolated.addElement(prG);
      else
      if (linked.size()==grUn.getGroupCount())
        //no rearrangements
        return;
      else {
        EventGroupUnion uni=new EventGroupUnion();
        uni.groups=linked;
        uni.findPriorityGroup();
        parts.addElement(uni);
      }
    }
    if (parts.size()<1) {
      terminateUnion(grUn);
      return;
    }
    // A single group left over after the loop has no partner, so it is isolated too.
    if (groups.size()>0)
      isolated.addAll(groups);
    if (isolated.size()>0) {
      boolean isPriority=false;
      for (int i=0; i<isolated.size(); i++) {
        EventGroup gr=(EventGroup)isolated.elementAt(i);
        isPriority=isPriority || gr.equals(grUn.getPriorityGroup());
        grUn.removeGroup(gr);
        gr.storeCurrentState(getLastChangeTime());
      }
      if (isPriority)
        grUn.findPriorityGroup();
      notifyClusterChange("split",grUn,isolated);
    }
    if (parts.size()==1)
      return;
    // The part whose centre is nearest to the former union centre stays in grUn and the other
    // parts become new unions. Without a former centre, the part with the most groups stays.
    int pIdx0=0;
    if (uCentre!=null) {
      double c[]=((EventGroupUnion)parts.elementAt(0)).getCentre();
      double sqMinDist=Double.NaN;
      if (c!=null) {
        double dx=c[0]-uCentre[0], dy=c[1]-uCentre[1];
        sqMinDist=dx*dx+dy*dy;
      }
      for (int i=1; i<parts.size(); i++) {
        c=((EventGroupUnion)parts.elementAt(i)).getCentre();
        if (c!=null) {
          double dx=c[0]-uCentre[0], dy=c[1]-uCentre[1],
                 sqDist=dx*dx+dy*dy;
          if (Double.isNaN(sqMinDist) || sqMinDist>sqDist) {
            sqMinDist=sqDist;
            pIdx0=i;
          }
        }
      }
    }
    else {
      int maxNGroups=((EventGroupUnion)parts.elementAt(0)).getGroupCount();
      for (int i=1; i<parts.size(); i++) {
        int nGroups=((EventGroupUnion)parts.elementAt(i)).getGroupCount();
        if (maxNGroups<nGroups) {
          pIdx0=i; maxNGroups=nGroups;
        }
      }
    }
    for (int i=0; i<parts.size(); i++)
      if (i!=pIdx0) {
        EventGroupUnion grUn2=(EventGroupUnion)parts.elementAt(i);
        boolean isPriority=false;
        for (int j=0; j<grUn2.getGroupCount(); j++) {
          EventGroup gr=(EventGroup)grUn2.groups.elementAt(j);
          isPriority=isPriority || gr.equals(grUn.getPriorityGroup());
          grUn.removeGroup(gr);
          gr.storeCurrentState(getLastChangeTime());
        }
        if (isPriority)
          grUn.findPriorityGroup();
        // New unions are appended, so a union id stays equal to its index in grUnions.
        grUn2.setUnionId(grUnions.size());
        grUnions.addElement(grUn2);
        notifyClusterChange("split",grUn,grUn2);
      }
  }
/**
* If the group has been joined with other groups to form a union,
* removes the group from the union
*/
  protected void removeGroupFromUnion(EventGroup gr) {
    if (gr==null || gr.uId<0) return;
    EventGroupUnion grUn=(EventGroupUnion)grUnions.elementAt(gr.uId);
    // Removing one of two groups leaves no union.
    if (grUn.getGroupCount()<3) {
      terminateUnion(grUn);
      return;
    }
    double uCentre[]=grUn.getCentre();
    grUn.removeGroup(gr);
    notifyClusterChange("split",grUn,gr);
    reArrangeGroups(grUn,uCentre);
  }
/**
* if it is necessary to seach for groups formed by joining
* two or more groups, lowers common points counters for
* the pairs with which the given event formed the connection,
* and, if the number of common points has descended to the minimum
* bound, disconnects the groups
*/
  protected void removeConnections(Vector eventsToRemove) {
    if (!mergeGroups || eventsToRemove==null || eventsToRemove.size()<1)
      return;
    for (int j=0; j<eventsToRemove.size(); j++) {
      SimpleEvent e = (SimpleEvent)eventsToRemove.elementAt(j);
      if (e.groupIds==null) continue;
      for (int i=0; i<e.groupIds.length; i++)
        if (e.gId!=e.groupIds[i]) {
          String pairId=getKeyForPair(e.gId,e.groupIds[i]);
          Integer prevCount= (Integer) connectedPairs.get(pairId);
          if (prevCount==null) continue;
          int count = prevCount.intValue()-1;
          // A pair with no common points left is removed from the table, not kept with zero.
          if (count<1)
            connectedPairs.remove(pairId);
          else
            connectedPairs.put(pairId,count);
          // Disconnection is triggered once, when the count drops just below the threshold;
          // further decrements do nothing more.
          if (count==nCommonPtsToMerge-1)
            disconnectGroups((EventGroup)allGroups.elementAt(e.gId),(EventGroup)allGroups.elementAt(e.groupIds[i]));
        }
    }
  }
/**
* Searches the group whose center is the nearest to the given event and still within
* the maximum distance, and adds the event to the group (or creates a new group)
*/
  public synchronized void addEvent(SimpleEvent e) {
    if (e==null || e.tStart==null) return;
    // While merging parameters are being recomputed, incoming events are queued.
    if (suspendNewIncomingEvents) {
      if (suspendedEvents==null)
        suspendedEvents=new Vector(1000,1000);
      suspendedEvents.addElement(e);
      return;
    }
    if (suspendedEvents!=null) {
      // Queued events are replayed in arrival order before the new one.
      for (int i=0; i<suspendedEvents.size(); i++) {
        SimpleEvent es=(SimpleEvent)suspendedEvents.elementAt(i);
        // The change moment is set before each replay so that states stored during processing
        // carry that event's time.
        lastEvent=es; lastChangeMoment=es.tStart;
        addEventToGroup(es);
      }
      suspendedEvents.removeAllElements();
    }
    lastEvent=e;
    lastChangeMoment=e.tStart;
    addEventToGroup(e);
  }
/**
* Returns the last moment of updating the groups
*/
  public TimeMoment getLastChangeTime() { return lastChangeMoment; }

/**
* Provides access to the group identified by the given id. It may be
* null if the group is old.
*/
  public EventGroup getGroup(int gId) {
    if (allGroups!=null && gId>=0 && gId<allGroups.size())
      return (EventGroup)allGroups.elementAt(gId);
    else
      return null;
  }
/**
* Provides access to the group union identified by the given id. It may be
* null if the union is old.
*/
  public EventGroupUnion getGroupUnion(int uId) {
    if (grUnions!=null && uId>=0 && uId<grUnions.size())
      return (EventGroupUnion)grUnions.elementAt(uId);
    else
      return null;
  }

/**
* Provides the vector of all groups
*/
  public Vector<StoredEventGroup> getAllGroups() {
    // Ages the groups up to the last change moment first.
    update(lastChangeMoment);
    if (allGroups==null || allGroups.size()<1)
      return null;
    // The result starts with a copy of the stored old groups; the current groups are appended
    // after them.
    Vector<StoredEventGroup> groups=(oldGroups==null)?new Vector<StoredEventGroup>(allGroups.size(),100):(Vector<StoredEventGroup>)oldGroups.clone();
    for (int i=0; i<allGroups.size(); i++)
      if (allGroups.elementAt(i)!=null) {
        EventGroup gr=(EventGroup)allGroups.elementAt(i);
        Vector events=gr.getAllEvents();
        if (events!=null && events.size()>=minGroupSize && (minNEventSources<2 || gr.getDistinctEventSourceCount()>=minNEventSources)) {
          gr.storeCurrentState(lastChangeMoment);
          StoredEventGroup stGr=new StoredEventGroup();
          stGr.gId=gr.gId;
          stGr.events=events;
          stGr.nDistinctSources=gr.getDistinctEventSourceCount();
          stGr.states=gr.states;
          groups.addElement(stGr);
        }
      }
    // Returns null, not an empty vector, when no group qualifies.
    if (groups.size()<1) return null;
    return groups;
  }

/**
* Analyzes the effects from changing the group merging parameters
*/
  public void changeGroupMergingParameters(double maxDistToMerge2, int nCommonPtsToMerge2) {
    if (!mergeGroups) return; //no merging is active
    if (maxDistToMerge2==maxDistToMerge && nCommonPtsToMerge2==nCommonPtsToMerge)
      return; //nothing to change
    // Events arriving meanwhile are queued and handled by the next addEvent.
    suspendNewIncomingEvents=true;
    int gIdx2=-1, row1, row2, col1, col2, gIdx1;
    IntArray grIds=new IntArray(5,5);
    EventGroup gr1, gr2;
    SimpleEvent e;
    int pos[];
    Vector events;
    Hashtable pairsToUpdate =null;
    for (int i=0; i<allGroups.size(); i++)
      if (allGroups.elementAt(i)!=null) {
        gr1=(EventGroup)allGroups.elementAt(i);
        events=gr1.getAllEvents();
        for (int j=0; j<events.size(); j++) {
          e=(SimpleEvent)events.elementAt(j);
          pos=getMatrixPosition(e.x,e.y);
          if (pos==null) continue;
          row1=Math.max(0,pos[1]-1);
          row2=Math.min(pos[1]+1,nRows-1);
          col1=Math.max(0,pos[0]-1);
          col2=Math.min(pos[0]+1,nCols-1);
          grIds.removeAllElements();
          //check common points
          grIds.addElement(gr1.gId);
          for (int col=col1; col<=col2; col++)
            for (int row=row1; row<=row2; row++)
              if (groupMatrix[col][row]!=null) {
                gr2=groupMatrix[col][row];
                do {
                  if (!gr2.equals(gr1)) {
                    double d=GeoComp.distance(e.x,e.y,gr2.cx,gr2.cy,geo);
                    if (d<=maxDistToMerge2 &&
                      (!accountForAttributes || gr2.fitsByAttributes(e,thresholds,periodLengths,nLastEventsToCompare)))
                    grIds.addElement(gr2.gId);
                  }
                  gr2=gr2.nextGroup;
                } while (gr2!=null);
              }
          if (grIds.containsSameElements(e.groupIds))
            //no changes
            continue;
          if (e.groupIds!=null && e.groupIds.length>1)
            //perhaps, some connections have been broken
            for (int ig=0; ig<e.groupIds.length; ig++)
              if (e.groupIds[ig]<allGroups.size() && e.groupIds[ig]!=gr1.gId && grIds.indexOf(e.groupIds[ig])<0) {
                gr2=(EventGroup)allGroups.elementAt(e.groupIds[ig]);
                if (gr2==null) continue;
                String pairId=getKeyForPair(gr1.gId,gr2.gId);
                Integer prevCount= (Integer) connectedPairs.get(pairId);
                if (prevCount==null) continue;
                int count = prevCount.intValue()-1;
                if (count>0)
                  connectedPairs.put(pairId,count);
                else
                  connectedPairs.remove(pairId);
                if (gr1.uId>=0 && gr2.uId==gr1.uId && count<nCommonPtsToMerge2) {
                  //mark to check later whether it is necessary to disconnect groups
                  if (pairsToUpdate==null)
                    pairsToUpdate=new Hashtable(1000);
                  if (!pairsToUpdate.containsKey(pairId))
                    pairsToUpdate.put(pairId,prevCount);
                }
              }
          if (grIds.size()>1)
            //some new connections may have occurred
            for (int ig=1; ig<grIds.size(); ig++) {
              //grIds.elementAt(0) must be gr1.gId, so we omit it
              if (IntArray.indexOf(grIds.elementAt(ig),e.groupIds)<0) {
                gIdx2=grIds.elementAt(ig);
                gr2=(EventGroup)allGroups.elementAt(gIdx2);
                if (gr2==null) continue;
                String pairId=getKeyForPair(gr1.gId,gIdx2);
                if (connectedPairs==null)
                  connectedPairs=new Hashtable(1000);
                Integer prevCount= (Integer) connectedPairs.get(pairId);
                int count = (prevCount==null)?1:1+prevCount.intValue();
                connectedPairs.put(pairId,count);
                // The pair reached the new threshold; it is marked to be checked after all counts
                // are recomputed.
                if (count==nCommonPtsToMerge2 && (gr1.uId<0 || gr2.uId!=gr1.uId)) {
                  //mark to check later whether it is necessary to connect groups
                  if (pairsToUpdate==null)
                    pairsToUpdate=new Hashtable(1000);
                  if (!pairsToUpdate.containsKey(pairId))
                    pairsToUpdate.put(pairId,(prevCount!=null)?prevCount:new Integer(0));
                }
              }
            }
          e.groupIds=grIds.getTrimmedArray();
        }
      }
    // The old threshold is kept so that pairs crossing it in either direction can be detected
    // below.
    int prevMinNCommonPoints=nCommonPtsToMerge;
    maxDistToMerge=maxDistToMerge2;
    nCommonPtsToMerge=nCommonPtsToMerge2;
    if (pairsToUpdate!=null) {
      Enumeration keys=pairsToUpdate.keys();
      while (keys.hasMoreElements()) {
        String pairId=(String)keys.nextElement();
        Integer prevCount= (Integer) pairsToUpdate.get(pairId),
              count=(Integer) connectedPairs.get(pairId);
        if (count==null)
          count=new Integer(0);
        if (count.equals(prevCount))
          continue;
        // Only pairs that crossed the threshold act. Either the pair was below the old threshold
        // and is now at or above the new one, or it was at or above the old one and is now below
        // the new one. For example, with the old threshold 2 and the new one 3, a pair with 2
        // common points was connected before and must now be disconnected.
        if (!(((prevCount.intValue()<prevMinNCommonPoints) && (count.intValue()>=nCommonPtsToMerge)) ||
            ((prevCount.intValue()>=prevMinNCommonPoints) && (count.intValue()<nCommonPtsToMerge))))
          continue;
        // The pair key is split back into the two group ids.
        int idx=pairId.indexOf('+');
        gIdx1=-1; gIdx2=-1;
        try {
          gIdx1=Integer.parseInt(pairId.substring(0,idx));
          gIdx2=Integer.parseInt(pairId.substring(idx+1));
        } catch (Exception ex) { continue; }
        gr1=(EventGroup)allGroups.elementAt(gIdx1);
        gr2=(EventGroup)allGroups.elementAt(gIdx2);
        if (gr1==null || gr2==null)
          continue;
        if (count.intValue()>=nCommonPtsToMerge && (gr1.uId<0 || gr2.uId<0 || gr1.uId!=gr2.uId))
          connectGroups(gr1,gr2);
        else
        if (count.intValue()<nCommonPtsToMerge && gr1.uId>=0 && gr1.uId==gr2.uId)
          disconnectGroups(gr1,gr2);
      }
    }
    // Queued events are processed on the next addEvent call.
    suspendNewIncomingEvents=false;
  }
}
