/*
 * Receives a stream of events and time changes and passes each event to the cluster builder's
 * event organizer. Clusters that reach the minimum counts of events and sources become map layers
 * and tables. setGroupingParameters must run after setClusterBuilder, because it reads the
 * builder's settings and registers this object as the builder's cluster processor. propertyChange
 * adds events and asks for view refreshes, while checkProcessSignificantCluster, this object's
 * ClusterProcessor method, adds event objects and cluster states to an event layer, a state table
 * and a trajectory layer, each built on first use. The updatingData and mustUpdateViews flags
 * postpone any refresh asked for while tables are being filled. When the stream stops or finishes,
 * trajectories get colours from a Sammon projection, and track positions get the latest hulls.
 */
package spade.analysis.tools.events;

import data_load.DataManager;

import external.gunther_foidl.SammonsProjection;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import spade.analysis.classification.QualitativeClassifier;
import spade.analysis.plot.DynamicQueryShell;
import spade.analysis.system.DataLoader;
import spade.analysis.system.DisplayProducer;
import spade.analysis.system.ESDACore;
import spade.lib.basicwin.CManager;
import spade.lib.color.CS;
import spade.lib.color.ColorScale2D;
import spade.lib.util.StringUtil;
import spade.time.FocusInterval;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.time.ui.TimeFunctionsUI;
import spade.time.ui.TimeUI;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.SpatialEntity;
import spade.vis.database.ThematicDataItem;
import spade.vis.dataview.ShowRecManager;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DGeoObject;
import spade.vis.dmap.DLayerManager;
import spade.vis.dmap.DMovingObject;
import spade.vis.dmap.DrawingParameters;
import spade.vis.dmap.MapCanvas;
import spade.vis.geometry.GeoComp;
import spade.vis.geometry.Geometry;
import spade.vis.geometry.RealPoint;
import spade.vis.geometry.RealPolyline;
import spade.vis.geometry.RealRectangle;
import spade.vis.map.MapDraw;

/**
 * Groups events in real time
*/

public class RealTimeEventGrouper implements ClusterProcessor, PropertyChangeListener,
                                             ActionListener {
  /**
  * Used to get access to the currently selected map and to the ShowRecManager.
  */
  protected ESDACore core =null;
  /**
  * The object responsible for grouping of events
  */
  protected ClusterBuilder clusterBuilder=null;
  /**
  * Whether trajectories of the clusters must be built
  */
  protected boolean buildTrajectories=false;
  /**
  * Names, types and period lengths of the attributes of the events
  */
  protected String attrNames[]=null;
  /**
   * Type code of each attribute, in the same order as attrNames, used when the event and state
   * tables create their columns.
   */
  protected char attrTypes[]=null;
  /**
   * A positive entry makes the matching column periodic over 0..length-1; an entry equal to 360
   * marks that attribute as the direction (dirAIdx).
   */
  protected long periodLengths[]=null;
  /**
  * Index of the attribute representing direction
  */
  protected int dirAIdx=-1;
  /**
  * Index of the first column in the event table with additional thematic data
  */
  protected int extraAttrIdx0=-1;
  /**
  * Length of the time window for the time focus
  */
  protected long timeWindowLength=0;
  /**
  * Whether events must be coloured by cluster membership
  */
  protected boolean showClustersByDotColors=false;
  /**
  * The most recent time moment received
  */
  protected TimeMoment lastTime=null;
  /**
   * Focus interval of the time filter, got on first use by setTimeFocus; it stays null if the time
   * UI is not a TimeFunctionsUI, and then the "use_map" action does nothing.
   */
  protected FocusInterval timeFocusInterval=null;
  /**
   * Dynamic query tool applied to the cluster trajectory table once that table exists; updateViews
   * sets its limits on n_latest_events and n_events_total again on each refresh.
   */
  protected DynamicQueryShell queryTool=null;
  /**
   * Created by the first updateViews call and refreshed through updateData on later calls.
   */
  protected EventClusteringControlPanel controlP=null;

  /**
   * Supplies the UI, the map and the data loader; without it, tables are still filled but nothing
   * is registered with the loader or shown.
   */
  public void setCore(ESDACore core) { this.core=core; }
  /**
   * Must be set before setGroupingParameters, which reads the builder's fields and attaches the
   * organizer to it.
   */
  public void setClusterBuilder(ClusterBuilder clusterBuilder) { this.clusterBuilder=clusterBuilder; }

  /**
   * Builds a new EventOrganizer from the given extent, radius and attribute thresholds and from
   * the builder's own settings (neighbour count, time distance, minimum group size, hulls,
   * merging). It then builds the organizer's matrix, hands the organizer to the builder and
   * registers this object to receive the clusters the builder reports.
   */
  public void setGroupingParameters(RealRectangle spatialExtent, boolean geo, double maxRad,
                                    boolean buildTrajectories, boolean useAttributes,
                                    String attrNames[], char attrTypes[], long[] periodLengths,
                                    double thresholds[], int nLastEventsToCompare,
                                    int nCommonPtsToMerge, double maxDistToMerge) {
    this.buildTrajectories=buildTrajectories;
    this.attrNames=attrNames; this.attrTypes=attrTypes; this.periodLengths=periodLengths;
    // The loop stops at the first attribute whose period is 360, so periods {24, 360, 360} give
    // dirAIdx 1; a direction index found earlier is kept because the loop runs only while dirAIdx
    // is negative.
    if (periodLengths!=null)
      for (int i=0; i<periodLengths.length && dirAIdx<0; i++)
        if (periodLengths[i]==360) dirAIdx=i; //the attribute representing direction
    EventOrganizer evOrg=new EventOrganizer();
    // The rectangle must not be null; its two corners become the organizer's spatial extent.
    evOrg.setSpatialExtent(spatialExtent.rx1,spatialExtent.ry1,
                           spatialExtent.rx2,spatialExtent.ry2);
    // The geo factors come from the builder, the same ones fillStateInfo later uses for direction
    // angles.
    evOrg.setGeo(geo,clusterBuilder.geoFactorX,clusterBuilder.geoFactorY);
    evOrg.setMaxRad(maxRad);
    evOrg.setNLastEventsToFindGroupCentre(clusterBuilder.nLastEvents);
    evOrg.setMaxTimeDistance(clusterBuilder.maxTDist);
    evOrg.setMinGroupSize(clusterBuilder.minNEvents);
    evOrg.setToBuildHulls(clusterBuilder.buildHulls);
    // The minimum source count is passed on only when it exceeds one, so 0 or 1 leaves the
    // organizer's own setting unchanged.
    if (clusterBuilder.minNSrc>1)
      evOrg.setMinNEventSources(clusterBuilder.minNSrc);
    // Thresholds, period lengths and comparison depth reach the organizer only when attributes are
    // used; otherwise they are ignored even if given.
    if (useAttributes) {
      evOrg.setAccountForAttributes(true);
      evOrg.setThresholds(thresholds);
      evOrg.setPeriodLengths(periodLengths);
      evOrg.setNLastEventsToCompare(nLastEventsToCompare);
    }
    evOrg.setGroupMergingParams(clusterBuilder.mergeGroups,nCommonPtsToMerge,maxDistToMerge);
    // Called after the extent, geo factors, radius and every other setting have been given to the
    // organizer.
    evOrg.makeMatrix();
    clusterBuilder.setEventOrganizer(evOrg);
    // From here on the builder reports clusters back through the ClusterProcessor methods of this
    // object.
    clusterBuilder.setClusterProcessor(this);
  }

  public void setTimeWindowLength(long timeWindowLength) {
    this.timeWindowLength=timeWindowLength;
  }

  public void setShowClustersByDotColors(boolean showClustersByDotColors) {
    this.showClustersByDotColors=showClustersByDotColors;
  }

  /**
   * Moves the time filter focus to the window from currTime minus timeWindowLength up to currTime,
   * clipped at the start of the data. On first use it asks a TimeFunctionsUI to build its time
   * filter and takes that filter's focus interval; if none is available it returns and tries again
   * on the next call. Example: with a window of 10, currTime 25 and data starting at 20, t0 would
   * be 15, so 20 is used instead.
   */
  protected void setTimeFocus(TimeMoment currTime) {
    if (currTime==null) return;
    boolean fIntJustGot=false;
    if (timeFocusInterval==null && core!=null) {
      TimeUI timeUI=core.getUI().getTimeUI();
      if (timeUI!=null && timeUI instanceof TimeFunctionsUI) {
        TimeFunctionsUI tfUI=(TimeFunctionsUI)timeUI;
        tfUI.makeTimeFilterUI(true);
        timeFocusInterval=timeUI.getTimeFilterFocusInterval();
      }
      if (timeFocusInterval==null) return;
      fIntJustGot=true;
    }
    // Works on a copy so that the moment passed in keeps its value.
    TimeMoment t0=currTime.getCopy();
    t0.add(-timeWindowLength);
    if (t0.compareTo(timeFocusInterval.getDataIntervalStart())<0)
      t0=timeFocusInterval.getDataIntervalStart();
    // Skips the update when the focus already equals the target window, unless the interval was
    // just obtained, in which case it is set once.
    if (!fIntJustGot && t0.equals(timeFocusInterval.getCurrIntervalStart()) &&
        currTime.equals(timeFocusInterval.getCurrIntervalEnd()))
      return;
    timeFocusInterval.setCurrInterval(t0,currTime);
  }

  /**
  * Number of objects representing events belonging to groups
  *  created by this tool
  */
  protected int lastNEvents =0;
  /**
  * Number of moving objects (groups' trajectories) created by this tool
  */
  protected int lastNTraj =0;
  /**
  * Number of records in the cluster state table
  */
  protected int lastNStates =0;

  /**
  * Map canvas
  */
  protected MapCanvas mapCanvas=null;
  /**
  * Remembers whether the map uses threads for drawing
  */
  protected boolean usedMapDrawingThreads=false;

  /**
  * The synchronizer notifies it about the newly arrived event;
  * The synchronizer also notifies about changes in time
  */
  public void propertyChange(PropertyChangeEvent pce) {
    // The first notification that finds a MapCanvas in the first map viewer stores it and switches
    // it to threaded drawing while the stream runs; the earlier setting is restored on "stopped"
    // or "finished".
    if (mapCanvas==null && core!=null && core.getUI()!=null &&
        core.getUI().getMapViewer(0)!=null) {
      MapDraw md=core.getUI().getMapViewer(0).getMapDrawer();
      if (md!=null && md instanceof MapCanvas) {
        mapCanvas=(MapCanvas)md;
        usedMapDrawingThreads=mapCanvas.doesUseDrawingThreads();
        mapCanvas.setUseDrawingThreads(true);
      }
    }
    // Events are only passed to the organizer here; tables and map layers change later, through
    // checkProcessSignificantCluster and updateViews.
    if (pce.getPropertyName().equals("event_arrived") &&
        pce.getNewValue()!=null && (pce.getNewValue() instanceof SimpleEvent)) {
      SimpleEvent e=(SimpleEvent)pce.getNewValue();
      // The event's start becomes the latest known time, so a later "status" refresh or a deferred
      // refresh uses it.
      lastTime=e.tStart;
      clusterBuilder.evOrg.addEvent(e);
      // The focus is set up from the first event that arrives; after that it moves with
      // "current_time" notifications handled in updateViews.
      if (timeFocusInterval==null)
        setTimeFocus(e.tStart);
    }
    else if (pce.getPropertyName().equals("current_time") && pce.getNewValue()!=null &&
             (pce.getNewValue() instanceof TimeMoment)) {
      lastTime=(TimeMoment)pce.getNewValue();
      // While checkProcessSignificantCluster is filling tables, the refresh is postponed through
      // mustUpdateViews and run at the end of that method with lastTime.
      if (!updatingData)
        updateViews(lastTime);
      else
        mustUpdateViews=true;
    }
    else if (pce.getPropertyName().equals("status")) {
      // Any status change refreshes the views first, whatever the status string is.
      if (!updatingData)
        updateViews(lastTime);
      else
        mustUpdateViews=true;
      if (pce.getNewValue()!=null && (pce.getNewValue() instanceof String)) {
        String status=(String)pce.getNewValue();
        // Colouring and hull replacement go over every cluster and trajectory, so they run only
        // when the stream has stopped or finished.
        if (status.equals("stopped") || status.equals("finished")) {
          assignColorsToClusters();
          updateClusterHullsInTrajectories();
          if (mapCanvas!=null) mapCanvas.setUseDrawingThreads(usedMapDrawingThreads);
        }
      }
    }
  }
  /**
  * Called when the user changes the minimum size of significant clusters.
  * Passes the new value into the dynamic query tool.
  */
  public void changedMinSignClusterSize() {
    // Does nothing before the query tool exists or after its window is destroyed; the upper limit
    // is passed as NaN.
    if (queryTool==null || queryTool.isDestroyed()) return;
    queryTool.getDynamicQuery().setAttrLimits("n_events_total",clusterBuilder.minNEvents,Double.NaN);
  }

  public void changedGroupMergeParameters() {
    // A null time refreshes the panel, tables and layers without moving the organizer or the time
    // focus.
    updateViews(null);
  }

  /**
   * Point layer of events in significant groups; makeEventLayer creates it, with evTable, for the
   * first group that becomes significant.
   */
  protected DGeoLayer evLayer =null;
  protected DataTable evTable =null;
  /**
   * Layer with one moving object per cluster; its track positions carry records of clStateTable as
   * their data.
   */
  protected DGeoLayer clTrajLayer =null;
  /**
   * clTrajTable holds one summary record per cluster, with id equal to the cluster number;
   * clStateTable holds one record per cluster state, with id "<cluster>_<state index>".
   */
  protected DataTable clTrajTable =null,
                    clStateTable =null;

  /**
  * Updates views, requests graphs and maps
  */
  public void updateViews(TimeMoment currT) {
    // On the first call the control panel is built with a button whose "use_map" command opens the
    // map-based parameter UI through actionPerformed.
    if (controlP==null) {
      bMap=new Button("Use a map interface for selecting parameter settings");
      bMap.setActionCommand("use_map");
      bMap.addActionListener(this);
      Panel p=new Panel(new FlowLayout(FlowLayout.CENTER,3,3));
      p.add(bMap);
      controlP=new EventClusteringControlPanel(clusterBuilder,p);
      controlP.updateData();
      core.getDisplayProducer().showGraph(controlP);
    }
    else
      controlP.updateData();

    // The layer manager is kept from sending notices while layers and tables announce their
    // changes; at the end one "content" change is sent.
    DLayerManager lMan=null;
    if (core!=null && core.getDataKeeper().getMap(0)!=null &&
        core.getDataKeeper().getMap(0) instanceof DLayerManager)
      lMan=core.getDataKeeper().getMap(0);
    if (lMan!=null) lMan.setSkipNotify(true);

    // The layer and table are told about new objects only when the count grew since the last
    // refresh; lastNEvents holds the count already announced.
    if (evLayer!=null && lastNEvents<evLayer.getObjectCount()) {
      lastNEvents=evLayer.getObjectCount();
      evLayer.notifyPropertyChange("ObjectSet",null,null);
      evTable.notifyPropertyChange("data_added",null,null);
    }
    // When no state was added, existing state records may still have changed, so a "values" change
    // is sent for all later columns; columns 0 and 1 (cluster and start time) are written only
    // when a record is made.
    if (clStateTable!=null)
      if (lastNStates<clStateTable.getObjectCount()) {
        lastNStates=clStateTable.getObjectCount();
        clStateTable.notifyPropertyChange("data_added",null,null);
      }
      else {
        Vector v=new Vector(clStateTable.getAttrCount(),1);
        for (int i=2; i<clStateTable.getAttrCount(); i++) //except the first and the second attributes
          v.addElement(clStateTable.getAttributeId(i));
        clStateTable.notifyPropertyChange("values",null,v);
      }
    // Same scheme for trajectories: new objects give "ObjectSet" and "data_added" notices,
    // otherwise columns from 2 on (end time and counts) are announced as changed.
    if (clTrajLayer!=null && lastNTraj<clTrajLayer.getObjectCount()) {
      lastNTraj =clTrajLayer.getObjectCount();
      clTrajLayer.notifyPropertyChange("ObjectSet",null,null);
      if (clTrajTable!=null) clTrajTable.notifyPropertyChange("data_added",null,null);
    }
    else if (clTrajTable!=null) {
      Vector v=new Vector(clTrajTable.getAttrCount(),1);
      for (int i=2; i<clTrajTable.getAttrCount(); i++) //except the first and the second attributes
        v.addElement(clTrajTable.getAttributeId(i));
      clTrajTable.notifyPropertyChange("values",null,v);
    }

    // Limits are set again on each refresh: at least one latest event, and at least the builder's
    // current minimum total of events.
    if (queryTool!=null && !queryTool.isDestroyed()) {
      queryTool.getDynamicQuery().setAttrLimits("n_latest_events",1.0,Double.NaN);
      queryTool.getDynamicQuery().setAttrLimits("n_events_total",clusterBuilder.minNEvents,Double.NaN);
    }

    // Only a real time moves the organizer and the time focus; calls with null just refresh the
    // displays.
    if (currT!=null) {
      clusterBuilder.evOrg.update(currT);
      setTimeFocus(currT);
    }
    if (lMan!=null) {
      lMan.setSkipNotify(false);
      lMan.notifyPropertyChange("content",null,null,true,true);
    }
  }

  protected Button bMap=null;
  protected EventClusteringParametersUI paramUI =null;

  /**
   * Handles three commands: "use_map" opens the map parameter UI if none is open and the time
   * focus exists, passing copies of the focus bounds; a settings change from that UI refreshes
   * views and the panel; closing that UI re-enables the button.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("use_map")) {
      if (paramUI!=null || timeFocusInterval==null) return;
      paramUI =new EventClusteringParametersUI();
      paramUI.setCore(core);
      // If start fails, paramUI is cleared so that the button can open it again later.
      if (paramUI.start(clusterBuilder,
                        timeFocusInterval.getCurrIntervalStart().getCopy(),
                        timeFocusInterval.getCurrIntervalEnd().getCopy())) {
        paramUI.setMapUIListener(this);
        bMap.setEnabled(false);
      }
      else
        paramUI =null;
    }
    else if (e.getActionCommand().equals(EventClusteringParametersUI.Settings_Changed)) {
      updateViews(null);
      if (controlP!=null)
        controlP.updateSettings();
    }
    else if (e.getActionCommand().equals(EventClusteringParametersUI.Map_UI_Closed)) {
      paramUI =null;
      bMap.setEnabled(true);
    }
  }

  /**
  * Indices of the columns with the direction value in the event table:
  * the real-valued direction and its textual representation
  */
  protected int evTableDirCN=-1, evTableDirTxtCN=-1;

  /**
   * Creates the event layer and its table, using the first significant group to decide which
   * optional columns exist. checkProcessSignificantCluster writes by position into this order:
   * time at 0, group number at 1, with merging also columns 2 and 3, then source id if the group
   * tracks sources, then the event attributes, an optional cardinal direction text column, and
   * last the extra thematic attributes.
   */
  protected void makeEventLayer(EventGroup group) {
    evLayer=new DGeoLayer();
    evLayer.setName("Events belonging to clusters");
    evLayer.setGeographic(clusterBuilder.evOrg.geo);
//create an attribute table for these events
    evTable=new DataTable();
    evTable.setName("Data about events belonging to clusters");
    evTable.addAttribute("Time","time",AttributeTypes.time);
    evTable.addAttribute("Group N","group_n",AttributeTypes.integer);
    if (clusterBuilder.mergeGroups) {
      evTable.addAttribute("Group N (merges+splits)","group_n_splits",AttributeTypes.integer);
      evTable.addAttribute("Group N (merges only)","group_n_merges",AttributeTypes.integer);
    }
    if (group.distinctSources!=null)
      evTable.addAttribute("Source id","src_id",AttributeTypes.character);
    if (attrNames!=null) {
      for (int i=0; i<attrNames.length; i++) {
        // evTableDirCN is taken before the column is added, so it is the index the direction
        // column receives.
        if (dirAIdx==i)
          evTableDirCN=evTable.getAttrCount();
        evTable.addAttribute(attrNames[i],evTable.makeUniqueAttrIdForName(attrNames[i]),attrTypes[i]);
        // A period length L makes the column periodic over 0..L-1; for example 360 gives 0..359.
        if (periodLengths!=null && periodLengths[i]>0) {
          Attribute at=evTable.getAttribute(evTable.getAttrCount()-1);
          at.setPeriodic(true);
          at.setPeriod(0,periodLengths[i]-1);
        }
      }
      // The direction text column comes right after the event attributes and exists only when a
      // direction attribute was found.
      if (evTableDirCN>=0) {
        evTableDirTxtCN=evTable.getAttrCount();
        Attribute attr=new Attribute(evTable.makeUniqueAttrId("cardinal_dir"),AttributeTypes.character);
        attr.setName("Cardinal direction (text)");
        evTable.addAttribute(attr);
        attr.setValueListAndColors(CS.cardinal_directions,CS.cardinal_direction_colors);
      }
    }
    // The extra columns come from the first event of the group only, so events of later groups are
    // written into the same column layout.
    SimpleEvent e=(SimpleEvent)group.events.elementAt(0);
    if (e.themData!=null && (e.themData instanceof ThematicDataItem)) {
      ThematicDataItem rec=(ThematicDataItem)e.themData;
      int nAttr=rec.getAttrCount();
      if (nAttr>0) {
        extraAttrIdx0=evTable.getAttrCount();
        for (int i=0; i<nAttr; i++)
          if (e.themAttrUsed2Group==null || !e.themAttrUsed2Group[i]) {
            Attribute at=new Attribute(evTable.makeUniqueAttrId(rec.getAttributeId(i)),
                                       rec.getAttrType(i));
            at.setName(evTable.makeUniqueAttrName(rec.getAttributeName(i)));
            evTable.addAttribute(at);
          }
        // If every attribute was left out, no extra column exists and the index goes back to -1.
        if (extraAttrIdx0==evTable.getAttrCount())
          extraAttrIdx0=-1;
      }
    }
    evLayer.setDataTable(evTable);
    evLayer.setLinkedToTable(true);
    DrawingParameters dp=evLayer.getDrawingParameters();
    if (dp==null) {
      dp=new DrawingParameters();
      evLayer.setDrawingParameters(dp);
    }
    // Events are drawn filled in yellow with red lines of width 3 and no borders.
    dp.fillColor=Color.yellow;
    dp.lineColor=Color.red;
    dp.lineWidth=3;
    dp.drawBorders=false;
  }

  /**
  * Index of the "number of merged groups" column in the cluster states table
  */
  protected int nMergedCN=-1;
  /**
  * The first index in the state table of the columns that contain information
  * about the centre and the radius of the cluster.
  */
  protected int ctRadCN0=-1;
  /**
  * The column for area, if requested by the user
  */
  protected int areaCN=-1;
  /**
  * The first index in the state table of the columns that contain information
  * about the displacement of the cluster centre.
  */
  protected int displCN0=-1;
  /**
  * The index of the column for the number of distinct event sources
  */
  protected int nDistSouCN=-1;
  /**
  * The index of the first column with attribute values
  */
  protected int clAttrCN0=-1;

  /**
  * Indices of the columns with the direction value in the state table
  * The first index is for the column with real-valued direction, the second
  * index is for the column with its textual representation
  */
  protected int stateTblDirCN=-1, stateTblDirTxtCN=-1;

  /**
   * Builds the state table, the trajectory summary table and the trajectory layer from the first
   * cluster whose states are stored, and fills them with that cluster's states. It returns without
   * building anything if the group has no states. Indices of optional columns are kept in fields
   * so that fillStateInfo can write to them. Example: with mayBeMerged true and hulls built, the
   * order is the six base columns, n_merged at 6, centre and radius at 7..9, area at 10, and
   * displacement at 11..14.
   */
  protected void makeClusterHistoryLayerAndTables(EventGroup group, boolean mayBeMerged) {
    if (group==null || group.states == null || group.states.size() < 1)
      return;
    clStateTable = new DataTable();
    clStateTable.setName("Cluster states");
    clStateTable.setNatureOfItems(5);
    clStateTable.addAttribute("Cluster N", "cluster_n", AttributeTypes.character);
    clStateTable.addAttribute("Start time", "start_time", AttributeTypes.time);
    clStateTable.addAttribute("End time", "end_time", AttributeTypes.time);
    clStateTable.addAttribute("Duration", "duration", AttributeTypes.integer);
    clStateTable.addAttribute("N current events", "n_curr_events", AttributeTypes.integer);
    clStateTable.addAttribute("N all events", "n_all_events", AttributeTypes.integer);
    if (mayBeMerged) {
      nMergedCN = clStateTable.getAttrCount();
      clStateTable.addAttribute("N merged groups", "n_merged", AttributeTypes.integer);
    }

    ctRadCN0 = clStateTable.getAttrCount();
    clStateTable.addAttribute("Centre X", "cx", AttributeTypes.real);
    clStateTable.addAttribute("Centre Y", "cy", AttributeTypes.real);
    clStateTable.addAttribute("Radius", "radius", AttributeTypes.real);

    if (clusterBuilder.buildHulls) {
      areaCN = clStateTable.getAttrCount();
      clStateTable.addAttribute("Area", "area", AttributeTypes.real);
    }

    displCN0 = clStateTable.getAttrCount();
    clStateTable.addAttribute("Displacement distance from start", "displ_distance_start", AttributeTypes.real);
    clStateTable.addAttribute("Displacement direction from start", "displ_direction_start", AttributeTypes.real);
    clStateTable.addAttribute("Displacement distance from previous state", "displ_distance_prev", AttributeTypes.real);
    clStateTable.addAttribute("Displacement direction from previous state", "displ_direction_prev", AttributeTypes.real);

    if (group.distinctSources!=null) {
      nDistSouCN=clStateTable.getAttrCount();
      clStateTable.addAttribute("Cumulative N distinct event sources","cum_n_distinct_src",AttributeTypes.integer);
    }
    if (attrNames != null && attrNames.length>0) {
      clAttrCN0=clStateTable.getAttrCount();
      for (int i = 0; i < attrNames.length; i++) {
        // Ids and names are made unique within this table, so an attribute named like a base
        // column still gets its own column.
        Attribute at = new Attribute(clStateTable.makeUniqueAttrIdForName(attrNames[i]), attrTypes[i]);
        at.setName(clStateTable.makeUniqueAttrName(attrNames[i]));
        if (dirAIdx==i)
          stateTblDirCN=clStateTable.getAttrCount();
        if (periodLengths!=null && periodLengths[i]>0) {
          at.setPeriodic(true);
          at.setPeriod(0,periodLengths[i]-1);
        }
        clStateTable.addAttribute(at);
      }
      if (stateTblDirCN>=0) {
        stateTblDirTxtCN=clStateTable.getAttrCount();
        Attribute attr=new Attribute(clStateTable.makeUniqueAttrId("cardinal_dir"),AttributeTypes.character);
        attr.setName("Cardinal direction (text)");
        clStateTable.addAttribute(attr);
        attr.setValueListAndColors(CS.cardinal_directions,CS.cardinal_direction_colors);
      }
    }

    // The summary table uses fixed positions 0..6, plus 7 for distinct sources; the records below
    // and in checkProcessSignificantCluster are written by these numbers.
    clTrajTable=new DataTable();
    clTrajTable.setName("Cluster trajectories: general data");
    clTrajTable.addAttribute("Cluster N","cluster_N",AttributeTypes.integer);
    clTrajTable.addAttribute("Start time","start_time",AttributeTypes.time);
    clTrajTable.addAttribute("End time","end_time",AttributeTypes.time);
    clTrajTable.addAttribute("Duration","duration",AttributeTypes.integer);
    clTrajTable.addAttribute("N states","n_states",AttributeTypes.integer);
    clTrajTable.addAttribute("N events total","n_events_total",AttributeTypes.integer);
    clTrajTable.addAttribute("N latest events","n_latest_events",AttributeTypes.integer);
    if (group.distinctSources != null)
      clTrajTable.addAttribute("N distinct event sources","n_distinct_src", AttributeTypes.integer);
    DMovingObject mObj=new DMovingObject();
    String oId= Integer.toString(group.grIdx);
    mObj.setIdentifier(oId);
    mObj.setShowHull(clusterBuilder.buildHulls);
    mObj.setGeographic(clusterBuilder.evOrg.geo);
    // st0 is the reference for displacement from the start; the first state gets null instead, so
    // its displacement is recorded as zero.
    GroupState st0= (GroupState) group.states.elementAt(0);
    for (int i=0; i<group.states.size(); i++) {
      GroupState
          st = (GroupState) group.states.elementAt(i),
          stPrev=(i==0)?null:(GroupState) group.states.elementAt(i-1);
      DataRecord rec=makeRecordForState(st,oId,i,(i==0)?null:st0,stPrev);
      clStateTable.addDataRecord(rec);
      Geometry geom=null;
      // A state without a hull is shown as its centre point; a hull of three or more points
      // becomes a closed polyline, two points an open one, with the state centre as centroid.
      if (st.hull==null)
        geom=new RealPoint(st.cx,st.cy);
      else {
        RealPolyline z=new RealPolyline();
        z.p=st.hull;
        z.isClosed=st.hull.length>2;
        z.setCentroid((float)st.cx,(float)st.cy);
        geom=z;
      }
      // Each state record is also the thematic data of the matching track position.
      mObj.addPosition(geom,st.t,st.tEnd,rec);
    }
    DataRecord rec=new DataRecord(oId);
    clTrajTable.addDataRecord(rec);
    rec.setNumericAttrValue(group.grIdx,Integer.toString(group.grIdx),
        0);
    // The time span of the summary record is taken from the moving object after all its positions
    // were added.
    TimeReference tr = new TimeReference(mObj.getStartTime(), mObj.getEndTime());
    rec.setTimeReference(tr);
    rec.setAttrValue(tr.getValidFrom(),1);
    rec.setAttrValue(tr.getValidUntil(),2);
    long dur = tr.getDuration();
    rec.setNumericAttrValue(dur, Long.toString(dur),3);
    rec.setNumericAttrValue(group.states.size(),Integer.toString(group.states.size()),4);
    int nEvents = group.getAllEventCount();
    rec.setNumericAttrValue(nEvents,Integer.toString(nEvents),5);
    int nCurrEvents = group.getCurrentEventCount();
    rec.setNumericAttrValue(nCurrEvents, Integer.toString(nCurrEvents),6);
    if (group.distinctSources != null) {
      int nSou = group.distinctSources.size();
      rec.setNumericAttrValue(nSou, Integer.toString(nSou),7);
    }
    mObj.setThematicData(rec);
    clTrajLayer=new DGeoLayer();
    // Layer type 'A' is used when hulls are built, 'L' otherwise.
    clTrajLayer.setType((clusterBuilder.buildHulls)?'A':'L');
    clTrajLayer.setName("Trajectories of clusters");
    clTrajLayer.setGeographic(clusterBuilder.evOrg.geo);
    clTrajLayer.addGeoObject(mObj,false);
    clTrajLayer.setHasMovingObjects(true);
    DrawingParameters dp=clTrajLayer.getDrawingParameters();
    if (dp==null) {
      dp=new DrawingParameters();
      clTrajLayer.setDrawingParameters(dp);
    }
    dp.lineColor=new Color(128,0,230);
    dp.lineWidth=3;
    dp.transparency=30;
    if (clusterBuilder.buildHulls) {
      dp.fillContours = true;
      dp.fillColor = CS.makePastel(dp.lineColor);
    }
    // Links the layer to the state table so that data of each state can be shown for its position.
    clTrajLayer.setStateDataTable(clStateTable);
  }

  /**
   * Writes a state's values into a state record. On the first call the record gets a time
   * reference and start time; later calls only move its end, so the same record can be refreshed
   * while the latest state grows. Displacements are measured from firstState and prevState; a null
   * reference gives distance 0 and no direction, and so does a zero distance, as for a centre that
   * has not moved.
   */
  protected void fillStateInfo(DataRecord rec, GroupState state, GroupState firstState, GroupState prevState) {
    if (rec.getTimeReference()==null) {
      rec.setTimeReference(new TimeReference(state.t,state.tEnd));
      rec.setAttrValue(state.t,1);
    }
    else
      rec.getTimeReference().setValidUntil(state.tEnd);
    rec.setAttrValue(state.tEnd,2);
    // Duration is tEnd minus t, in the units that TimeMoment.subtract returns.
    long dur=state.tEnd.subtract(state.t);
    rec.setNumericAttrValue(dur, Long.toString(dur),3);
    rec.setNumericAttrValue(state.nElementsCurrent, Integer.toString(state.nElementsCurrent), 4);
    rec.setNumericAttrValue(state.nElementsAll, Integer.toString(state.nElementsAll), 5);
    if (nMergedCN>=0)
      rec.setNumericAttrValue(state.nMergedGroups,Integer.toString(state.nMergedGroups),nMergedCN);
    // Centre coordinates are stored without a text form; the radius text has two decimals.
    rec.setNumericAttrValue(state.cx,ctRadCN0);
    rec.setNumericAttrValue(state.cy,ctRadCN0+1);
    rec.setNumericAttrValue(state.radius,StringUtil.doubleToStr(state.radius,2),ctRadCN0+2);
    // Area is written only when its column exists and the state has a value that is not NaN.
    if (areaCN>=0 && !Double.isNaN(state.area))
      rec.setNumericAttrValue(state.area,StringUtil.doubleToStr(state.area,2),areaCN);
    if (firstState==null) {
      rec.setNumericAttrValue(0,"0.00",displCN0);
      rec.setAttrValue(null,displCN0+1);
    }
    else {
      double d=GeoComp.distance(firstState.cx,firstState.cy,state.cx,state.cy,clusterBuilder.evOrg.geo);
      rec.setNumericAttrValue(d,StringUtil.doubleToStr(d,2),displCN0);
      if (d>0) {
        // Direction is an angle from the Y axis, computed from the coordinate differences and the
        // builder's geo factors; its text form has no decimals.
        double a= GeoComp.getAngleYAxis(state.cx-firstState.cx,state.cy-firstState.cy,clusterBuilder.geoFactorX,clusterBuilder.geoFactorY);
        rec.setNumericAttrValue(a,StringUtil.doubleToStr(a,0),displCN0+1);
      }
      else
        rec.setAttrValue(null,displCN0+1);
    }
    if (prevState==null) {
      rec.setNumericAttrValue(0,"0.00",displCN0+2);
      rec.setAttrValue(null,displCN0+3);
    }
    else {
      double d=GeoComp.distance(prevState.cx,prevState.cy,state.cx,state.cy,clusterBuilder.evOrg.geo);
      rec.setNumericAttrValue(d,StringUtil.doubleToStr(d,2),displCN0+2);
      if (d>0) {
        double a= GeoComp.getAngleYAxis(state.cx-prevState.cx,state.cy-prevState.cy,clusterBuilder.geoFactorX,clusterBuilder.geoFactorY);
        rec.setNumericAttrValue(a,StringUtil.doubleToStr(a,0),displCN0+3);
      }
      else
        rec.setAttrValue(null,displCN0+3);
    }
    if (nDistSouCN>=0) {
      rec.setNumericAttrValue(state.nDistinctSources,String.valueOf(state.nDistinctSources),nDistSouCN);
    }
    // State values are copied in order into the columns from clAttrCN0 on, so attrValues must
    // follow the order of attrNames.
    if (clAttrCN0>=0 && state.attrValues!=null) {
      for (int ia=0; ia<state.attrValues.length; ia++) {
        rec.setAttrValue(state.attrValues[ia],clAttrCN0+ia);
      }

      // The text column is derived from the numeric direction just written; a NaN direction leaves
      // the text as it was.
      if (stateTblDirTxtCN>=0) {
        double dir=rec.getNumericAttrValue(stateTblDirCN);
        if (!Double.isNaN(dir))
          rec.setAttrValue(GeoComp.getAngleYAxisAsString(dir),stateTblDirTxtCN);
      }
    }
  }

  /**
   * Creates a record with id "<oId>_<stateIdx>", for example "3_0" for the first state of cluster
   * 3, and stores that id in the state; a non-null id later marks the state as already written to
   * the table.
   */
  protected DataRecord makeRecordForState(GroupState state, String oId, int stateIdx, GroupState firstState, GroupState prevState) {
    DataRecord rec=new DataRecord(oId+"_"+stateIdx);
    state.id=rec.getId();
    rec.setAttrValue(oId,0);
    fillStateInfo(rec,state,firstState,prevState);
    return rec;
  }

  /**
  *  Counters used for numbering the significant groups, significant
  *  clusters, and large clusters
  */
  protected int nSignificantGroups=0;
  /**
   * Numbers are counted separately per group type, so a group and a cluster can both get number 0.
   */
  protected int nSignificantClusters=0;
  protected int nSignificantBigClusters=0;
  /**
  * Indicates that this object is in the process of adding new data
  * to the tables; the processing of events coming in the meantime
  * should be postponed until this process is finished
  */
  private boolean updatingData=false;
  /**
  * Indicates that while the views were being updated, new information
  * arrived and was processed, causing the need to update the views
  * again. However, the updates should be done after the completion
  * of the current update.
  */
  private boolean mustUpdateViews=false;
  /**
  * Puts representations of the significant groups and/or modifies these representations.
  * In particular, such an update is necessary when for a cluster for the first time the number
  * of events becomes large enough and/or when the number of distinct sources becomes large
  * enough.
  */
  public void checkProcessSignificantCluster(EventGroup group, int groupType) {
    // A new group (grIdx below 0) is ignored until it has enough events and, if required, enough
    // distinct sources; then it gets the next number of its type. Its events get map objects,
    // events already on the map get their group number rewritten, states go into the trajectory
    // structures, and layers and tables are registered with the data loader the first time they
    // are made. updatingData stays true throughout, so refreshes asked for in the meantime are
    // deferred.
    if (group==null) return;
    updatingData=true;
    boolean groupIsNew=group.grIdx<0;
    if (groupIsNew) { //ok, a new group
      // Example: with minNEvents 5 and minNSrc 2, a new group of 6 events from 1 source is still
      // skipped and keeps grIdx -1, so it is checked again on the next call.
      if (group.getAllEventCount()<clusterBuilder.minNEvents ||
          clusterBuilder.minNSrc>1 && group.getDistinctEventSourceCount()<clusterBuilder.minNSrc) {
        updatingData=false;
        return; //not yet significant in terms of the number of events or sources
      }
      // groupType picks the counter: 0 for groups, 1 for clusters, 2 for big clusters.
      if (groupType==0)
        group.grIdx=nSignificantGroups++;
      else {
        if (groupType==1)
          group.grIdx=nSignificantClusters++;
        else
          if (groupType==2)
          group.grIdx=nSignificantBigClusters++;
      }
    }
    // The first significant group decides the layout of the event table.
    boolean toMakeEventLayer=evLayer==null;
    if (toMakeEventLayer)
      makeEventLayer(group);
    DLayerManager lMan=null;
    if (core!=null && core.getDataKeeper().getMap(0)!=null &&
        core.getDataKeeper().getMap(0) instanceof DLayerManager)
      lMan=core.getDataKeeper().getMap(0);
    if (lMan!=null) lMan.setSkipNotify(true);
    // A new group gives all of its events, a known group only its current ones.
    Vector<SimpleEvent> events=(groupIsNew)?group.getAllEvents():group.getCurrentEvents();
    int nObjAdded=0;
    boolean objDataChanged=false;
    // aIdx is the event table column for this type's group number: 1, 2 or 3, as created in
    // makeEventLayer.
    int aIdx=(groupType==0)?1:(groupType==1)?2:3;
    for (int i=0; i<events.size(); i++) {
      SimpleEvent e=events.elementAt(i);
      // An event without an event object is not on the map yet; it gets a point object whose id is
      // the layer count plus one, for example "1" for the first event.
      if (e.eventObject==null) {
        String oId=Integer.toString(evLayer.getObjectCount()+1);
        SpatialEntity spe=new SpatialEntity(oId);
        spe.setGeometry(new RealPoint(e.x,e.y));
        spe.setTimeReference(new TimeReference(e.tStart,e.tEnd));
        DataRecord rec=new DataRecord(oId);
        rec.setTimeReference(spe.getTimeReference());
        evTable.addDataRecord(rec);
        spe.setThematicData(rec);
        rec.setAttrValue(e.tStart,0);
        rec.setNumericAttrValue(group.grIdx,Integer.toString(group.grIdx),aIdx);
        // cN is the first column after the fixed ones: 4 with merging (time and three group
        // numbers), 2 otherwise (time and one group number).
        int cN=(clusterBuilder.mergeGroups)?4:2;
        if (group.distinctSources!=null) {
          rec.setAttrValue(e.evSourceId,cN);
          ++cN;
        }
        if (attrNames!=null) {
          if (e.attrValues!=null)
            for (int j=0; j<e.attrValues.length && j<attrNames.length; j++) {
              rec.setAttrValue(e.attrValues[j],cN+j);
            }
          cN+=attrNames.length;
          if (evTableDirTxtCN>=0) {
            double dir=rec.getNumericAttrValue(evTableDirCN);
            if (!Double.isNaN(dir))
              rec.setAttrValue(GeoComp.getAngleYAxisAsString(dir),evTableDirTxtCN);
            ++cN;
          }
        }
        // Extra values are skipped with the same flags used when their columns were made, with k
        // as the running column offset.
        if (extraAttrIdx0>0 && e.themData!=null) {
          ThematicDataItem data=(ThematicDataItem)e.themData;
          int k=0;
          for (int j=0; j<data.getAttrCount(); j++)
            if (e.themAttrUsed2Group==null || !e.themAttrUsed2Group[j])
              rec.setAttrValue(data.getAttrValue(j),extraAttrIdx0+ k++);
        }
        DGeoObject gObj=new DGeoObject();
        gObj.setup(spe);
        e.eventObject=gObj;
        evLayer.addGeoObject(gObj,false);
        ++nObjAdded;
      }
      else {
        // An event already on the map is changed only if its stored number differs from the
        // group's current number, for example when it now belongs to a group with another number.
        DGeoObject gObj=(DGeoObject)e.eventObject;
        DataRecord rec=gObj.getData();
        String grStr=Integer.toString(group.grIdx);
        if (!grStr.equals(rec.getAttrValueAsString(aIdx))) {
          rec.setNumericAttrValue(group.grIdx,grStr,aIdx);
          objDataChanged=true;
        }
      }
    }
    // Notices are skipped when the layer was just created, because it is registered from scratch
    // further below.
    if (!toMakeEventLayer && (nObjAdded>0 || objDataChanged)) {
      // When only values changed, only the group number column is announced; added objects are
      // announced later by updateViews through the layer count.
      if (nObjAdded<=0) {
        Vector attr=new Vector(1,1);
        attr.addElement(evTable.getAttributeId(aIdx));
        evTable.notifyPropertyChange("values",null,attr);
      }
      // Colouring by group number is set up once, when the group numbered 1 appears, so there are
      // at least two numbers to colour.
      if (core!=null && showClustersByDotColors &&
          groupIsNew && group.grIdx==1 &&
          (!clusterBuilder.mergeGroups || groupType==1)) {
        QualitativeClassifier qc=new QualitativeClassifier(evTable,evTable.getAttributeId(aIdx));
        qc.setAttributeTypeNumerical(true);
        qc.setup();
        Vector attr=new Vector(1,1);
        attr.addElement(evTable.getAttributeId(aIdx));
        DisplayProducer dpr=core.getDisplayProducer();
        dpr.displayOnMap(qc,"qualitative_colour",evTable,attr,evLayer,core.getUI().getCurrentMapViewer());
      }
      else if (core!=null && !showClustersByDotColors && evTableDirTxtCN>=0 &&
          groupIsNew && group.grIdx==0 && (!clusterBuilder.mergeGroups || groupType==1) ) {
        QualitativeClassifier qc=new QualitativeClassifier(evTable,evTable.getAttributeId(evTableDirTxtCN));
        qc.setup();
        Vector attr=new Vector(1,1);
        attr.addElement(evTable.getAttributeId(evTableDirTxtCN));
        DisplayProducer dpr=core.getDisplayProducer();
        dpr.displayOnMap(qc,"qualitative_colour",evTable,attr,evLayer,core.getUI().getCurrentMapViewer());
      }
    }
    // States are stored only when trajectories are requested and, with merging, only for type 1;
    // the first such group builds the trajectory structures.
    boolean storeStates=buildTrajectories && (!clusterBuilder.mergeGroups || groupType==1);
    boolean toMakeTrajLayer=buildTrajectories && storeStates && clTrajLayer==null;
    if (toMakeTrajLayer) //create a layer representing cluster trajectories
      makeClusterHistoryLayerAndTables(group,groupType==1);
    else
      if (storeStates) {
        String oId=Integer.toString(group.grIdx);
        // The same index is used for the summary table and the layer, which relies on both being
        // filled in the same order.
        int oIdx=clTrajTable.indexOf(oId);
        DMovingObject mObj=(oIdx >=0)?(DMovingObject)clTrajLayer.getObject(oIdx):null;
        if (mObj==null) {
          mObj=new DMovingObject();
          mObj.setIdentifier(oId);
          mObj.setShowHull(clusterBuilder.buildHulls);
          mObj.setGeographic(clusterBuilder.evOrg.geo);
        }
        GroupState st0= (GroupState) group.states.elementAt(0);
        int nAdded=0;
        for (int i=0; i<group.states.size(); i++) {
          GroupState st=(GroupState)group.states.elementAt(i);
          // States with an id were written earlier; only new states become records and positions.
          if (st.id!=null)
             ; //state is already described in the state table
          else {
            GroupState stPrev=(i==0)?null:(GroupState)group.states.elementAt(i-1);
            DataRecord rec=makeRecordForState(st,oId,i,(i==0)?null:st0,stPrev);
            clStateTable.addDataRecord(rec);
            Geometry geom=null;
            if (st.hull==null)
              geom=new RealPoint(st.cx,st.cy);
            else {
              RealPolyline z=new RealPolyline();
              z.p=st.hull;
              z.isClosed=st.hull.length>2;
              z.setCentroid((float)st.cx,(float)st.cy);
              geom=z;
            }
            mObj.addPosition(geom,st.t,st.tEnd,rec);
            ++nAdded;
          }
        }
        // If no state was new, only the latest state's record is refilled, since its end time and
        // counts may have changed.
        if (nAdded==0) {
                // update information about the latest state
          int sIdx=group.states.size()-1;
          GroupState st=(GroupState)group.states.elementAt(sIdx);
          int idx=clStateTable.indexOf(st.id);
          if (idx>=0) {
            DataRecord rec=clStateTable.getDataRecord(idx);
            GroupState stPrev=(sIdx==0)?null:(GroupState)group.states.elementAt(sIdx-1);
            fillStateInfo(rec,st,st0,stPrev);
          }
        }
                // describe the group by a record containing various data except spatio-temporal characteristics
        DataRecord rec=(oIdx<0)?new DataRecord(oId):clTrajTable.getDataRecord(oIdx);
        if (oIdx<0) {
          clTrajTable.addDataRecord(rec);
          rec.setNumericAttrValue(group.grIdx,Integer.toString(group.grIdx),
              0);
          TimeReference tr=new TimeReference(mObj.getStartTime(),mObj.getEndTime());
          rec.setTimeReference(tr);
          rec.setAttrValue(mObj.getStartTime(),1);
        }
        TimeReference tr=rec.getTimeReference();
        tr.setValidUntil(mObj.getEndTime());
        rec.setAttrValue(tr.getValidUntil(),2);
        long dur=tr.getDuration();
        rec.setNumericAttrValue(dur, Long.toString(dur),3);
        rec.setNumericAttrValue(group.states.size(),Integer.toString(group.states.size()),4);
        int nEvents=group.getAllEventCount();
        rec.setNumericAttrValue(nEvents,Integer.toString(nEvents),5);
        int nCurrEvents=group.getCurrentEventCount();
        rec.setNumericAttrValue(nCurrEvents, Integer.toString(nCurrEvents),6);
        if (group.distinctSources!=null) {
          int nSou=group.distinctSources.size();
          rec.setNumericAttrValue(nSou,Integer.toString(nSou),7);
        }
        // Only a newly made moving object is added to the layer and announced.
        if (oIdx<0) {
          mObj.setThematicData(rec);
          clTrajLayer.addGeoObject(mObj,false);
          clTrajTable.notifyPropertyChange("data_added",null,null);
        }
      }
    // Without a core, the tables are kept but nothing is registered or shown.
    if (core==null) { updatingData=false; return; }
    DataLoader dLoader=core.getDataLoader();
    if (toMakeEventLayer) {
      // Layer and table are registered once; the last argument is 1 for geographic coordinates and
      // 0 otherwise.
      dLoader.addMapLayer(evLayer,-1,(clusterBuilder.evOrg.geo)?1:0);
      int tN=dLoader.addTable(evTable);
      dLoader.setLink(evLayer,tN);
      dLoader.processTimeReferencedObjectSet(evLayer);
      ShowRecManager recMan=null;
      if (dLoader instanceof DataManager)
        recMan=((DataManager)dLoader).getShowRecManager(tN);
      if (recMan!=null) {
        // Every event column is shown in popups.
        Vector showAttr=new Vector(evTable.getAttrCount(),10);
        for (int i=0; i<evTable.getAttrCount(); i++)
          showAttr.addElement(evTable.getAttributeId(i));
        recMan.setPopupAddAttrs(showAttr);
      }
    }
    if (toMakeTrajLayer) {
      int tN=dLoader.addTable(clStateTable);
      dLoader.processTimeReferencedObjectSet(clStateTable);
      ShowRecManager recMan=null;
      if (dLoader instanceof DataManager)
        recMan=((DataManager)dLoader).getShowRecManager(tN);
      if (recMan!=null) {
        Vector showAttr=new Vector(clStateTable.getAttrCount(),10);
        // State popups leave out the centre coordinates and the four displacement columns; with
        // ctRadCN0 7 and displCN0 11, columns 7, 8 and 11..14 are left out while radius 9 stays.
        for (int i=0; i<clStateTable.getAttrCount(); i++)
          if (i!=ctRadCN0 && i!=ctRadCN0+1 && (i<displCN0 || i>displCN0+3))
            showAttr.addElement(clStateTable.getAttributeId(i));
        recMan.setPopupAddAttrs(showAttr);
      }
      dLoader.addMapLayer(clTrajLayer,-1);
      int trTblN=dLoader.addTable(clTrajTable);
      clTrajLayer.setDataTable(clTrajTable);
      dLoader.setLink(clTrajLayer,trTblN);
      clTrajLayer.setLinkedToTable(true);
      dLoader.processTimeReferencedObjectSet(clTrajLayer);
      DisplayProducer dpr=core.getDisplayProducer();
      // With a direction text column, two state displays are made, "qualitative_colour" on the
      // direction text and "circle_size_color" on that text and n_all_events; otherwise only
      // "circles" on n_all_events.
      if (stateTblDirTxtCN>=0) {
        Vector attr=new Vector(1,1);
        attr.addElement(clStateTable.getAttributeId(stateTblDirTxtCN));
        dpr.displayObjectStatesOnMap("qualitative_colour",clStateTable,attr,clTrajLayer,'L',false,core.getUI().getCurrentMapViewer());
        attr=new Vector(2,1);
        attr.addElement(clStateTable.getAttributeId(stateTblDirTxtCN));
        attr.addElement("n_all_events");
        dpr.displayObjectStatesOnMap("circle_size_color",clStateTable,attr,clTrajLayer,'P',false,core.getUI().getCurrentMapViewer());
      }
      else {
        Vector attr=new Vector(1,1);
        attr.addElement("n_all_events");
        dpr.displayObjectStatesOnMap("circles",clStateTable,attr,clTrajLayer,'P',false,core.getUI().getCurrentMapViewer());
      }
    }
    // The dynamic query tool is applied once, on the first call after the summary table exists.
    if (clTrajTable!=null && queryTool==null) {
                            //apply dynamic query on the table about clusters
      Vector v=new Vector(2,1);
      v.add("n_latest_events");
      v.add("n_events_total");
      queryTool=(DynamicQueryShell)core.getDisplayProducer().applyTool("dynamic_query",
          clTrajTable,v,clTrajTable.getContainerIdentifier(),null);
      if (queryTool!=null && queryTool instanceof Component) { //move into a free space in a screen corner
        Frame fr= CManager.getFrame((Component)queryTool);
        if (fr!=null) {
          // The query window is placed at the right edge, its bottom 50 pixels above the bottom of
          // the screen.
          Dimension sd=Toolkit.getDefaultToolkit().getScreenSize(),
                    wd=fr.getSize();
          fr.setLocation(sd.width-wd.width,sd.height-wd.height-50);
        }
      }
    }
    if (lMan!=null) lMan.setSkipNotify(false);
    updatingData=false;
    // A refresh asked for during this method runs now, with the latest known time.
    if (mustUpdateViews) {
      mustUpdateViews=false;
      updateViews(lastTime);
    }
  }
/**
* Replaces the geometries of the positions in the cluster trajectories
* by the current hulls of the corresponding cluster states.
*/
  protected void updateClusterHullsInTrajectories() {
    // Returns when no trajectory layer exists yet; states are matched to track positions by time,
    // moving forward through the track so that each position is used at most once.
    if (clTrajLayer==null || clusterBuilder==null) return;
    Vector<StoredEventGroup> clusters=clusterBuilder.getAllClusters();
    if (clusters==null) return;
    boolean changed=false;
    for (int i=0; i<clusters.size(); i++) {
      StoredEventGroup cluster=clusters.elementAt(i);
      // Clusters never made significant (grIdx below 0) or without states have no trajectory.
      if (cluster.grIdx<0 || cluster.states==null || cluster.states.size()<1) continue;
      String oId=Integer.toString(cluster.grIdx);
      int oIdx=clTrajLayer.getObjectIndex(oId);
      if (oIdx < 0)
        continue;
      DMovingObject mObj=(DMovingObject)clTrajLayer.getObject(oIdx);
      if (mObj==null) continue;
      Vector track=mObj.getTrack();
      if (track==null) continue;
      int idx0=0;
      for (int j=0; j<cluster.states.size(); j++) {
        GroupState state=(GroupState)cluster.states.elementAt(j);
        if (state.hull==null) continue;
          // find the position in the track having the same time as the state
        SpatialEntity trPos=null;
        // A position matches when its time lies within the state's interval; the search starts
        // after the last match and stops once positions start after the state's end. Example: with
        // positions 0-5 and 5-10, a state 5-10 matches the second.
        for (int k=idx0; k<track.size() && trPos==null; k++) {
          SpatialEntity spe=(SpatialEntity)track.elementAt(k);
          TimeReference tref=spe.getTimeReference();
          int cmp1=tref.getValidFrom().compareTo(state.t),
              cmp2=tref.getValidUntil().compareTo(state.tEnd);
          if (cmp1>=0 && cmp2<=0) {
            trPos=spe;
            idx0=k+1; //for the next position we can skip this one
          }
          if (tref.getValidFrom().compareTo(state.tEnd)>0)
            break;
        }
        if (trPos==null) continue;
        // The geometry is replaced only when it differs from the hull, and a single notice covers
        // all replacements.
        if (!state.hull.equals(trPos.getGeometry())) {
          RealPolyline z=new RealPolyline();
          z.p=state.hull;
          z.isClosed=state.hull.length>2;
          z.setCentroid((float)state.cx,(float)state.cy);
          trPos.setGeometry(z);
          changed=true;
        }
      }
    }
    if (changed)
      clTrajLayer.notifyPropertyChange("ObjectSet",null,null);
  }
/**
* Assigns colors to clusters so that similar colors as possible get the most similar
* trajectories.
*/
  protected void assignColorsToClusters() {
    if (clusterBuilder==null) return;
    // Colours come in layer object order, so the i-th colour belongs to the i-th trajectory.
    Vector<Color> colors=getColorsForTrajectories(clTrajLayer);
    if (colors==null) return; //unsuccessful
    String cNames[]=new String[colors.size()];
    Color cColors[]=new Color[colors.size()];
    for (int i=0; i<colors.size(); i++) {
      // Trajectory ids are the cluster numbers as strings, so they match the values in the cluster
      // number columns.
      cNames[i]=clTrajLayer.getObjectId(i);
      cColors[i]=colors.elementAt(i);
    }
    if (clTrajTable!=null) {
      // Column 0 of the summary table holds the cluster number, so the colours show wherever that
      // column is displayed.
      Attribute at=clTrajTable.getAttribute(0);
      at.setValueListAndColors(cNames,cColors);
    }
    if (evTable!=null) {
      // The event table column with the numbers of the clusters that have trajectories receives the
      // cluster colours: column 2 when groups are merged, otherwise column 1.
      int grCN=(clusterBuilder.mergeGroups)?2:1;
      Attribute at=evTable.getAttribute(grCN);
      Vector vals=evTable.getAllAttrValuesAsStrings(grCN);
      // If the column has as many values as there are trajectories, the full list is used;
      // otherwise only ids found among the event values are kept, in trajectory order.
      if (vals.size()==cNames.length)
        at.setValueListAndColors(cNames,cColors);
      else {
        String cNames1[]=new String[vals.size()];
        Color cColors1[]=new Color[vals.size()];
        int k=0;
        for (int i=0; i<cNames.length; i++)
          if (vals.contains(cNames[i])) {
            cNames1[k]=cNames[i];
            cColors1[k]=cColors[i];
            ++k;
          }
        at.setValueListAndColors(cNames1,cColors1);
      }
    }
  }
/**
* Assigns colors to trajectories stored in the given layer so that the number of colours
* used is equal to the number of trajectories. Trajectories close in the attribute space
* get (almost) similar colors.
* Method: the similarity in the attribute space is captured using the Sammon's projection,
* whose coordinates are mapped onto a two-dimensional colour scale.
*/
  public static Vector<Color> getColorsForTrajectories(DGeoLayer clTrajLayer) {
    // Returns null for a missing or empty layer. Fewer than three trajectories get fixed colours
    // from CS.getNiceColor. Otherwise each trajectory becomes six values (start time, end time,
    // start x and y, end x and y), each value is scaled to 0..1 over all trajectories, the rows
    // are projected to two dimensions with Sammon's projection, and each projected point takes a
    // colour from a two-dimensional scale spanning the projection's bounds.
    if (clTrajLayer==null || clTrajLayer.getObjectCount()<1) return null;
    int nObj=clTrajLayer.getObjectCount();
    Vector<Color> colors=new Vector<Color>(nObj);
    if (nObj<3) { // less than 3 trajectories
      for (int i=0; i<nObj; i++)
        colors.addElement(CS.getNiceColor(i));
      return colors;
    }
    double data[][] = new double[nObj][6]; // nObj moving object, each have start time, end time; position of start and end points
    double min[] = new double[data[0].length]; //minimum
    double max[] = new double[data[0].length]; //maximum
    for (int i=0; i<min.length; i++) {
      max[i] = Double.NaN;
      min[i] = Double.NaN;
    }
    for (int i=0; i<nObj; i++) {
      DMovingObject obj=(DMovingObject)clTrajLayer.getObject(i);
      TimeReference tr=obj.getTimeReference();
      TimeMoment t1=tr.getValidFrom(), t2=tr.getValidUntil();
      // A trajectory without an end time is treated as a single moment.
      if (t2==null)
        t2=t1;
      data[i][0]=t1.toNumber();
      data[i][1]=t2.toNumber();
      Vector track=obj.getTrack();
      // Start and end positions are the centres of the first and last track elements.
      RealPoint pt=((SpatialEntity)track.elementAt(0)).getCentre();
      data[i][2]=pt.x;
      data[i][3]=pt.y;
      pt=((SpatialEntity)track.elementAt(track.size()-1)).getCentre();
      data[i][4]=pt.x;
      data[i][5]=pt.y;
      for (int j=0; j<data[i].length; j++) {
        if (Double.isNaN(min[j]) || min[j]>data[i][j])
          min[j]=data[i][j];
        if (Double.isNaN(max[j]) || max[j]<data[i][j])
          max[j]=data[i][j];
      }
    }
    double ratio[]= new double[min.length];
    // Each value is scaled as (v - min) / (max - min); when min equals max the ratio is 1 and
    // every value becomes 0. Example: start times 100, 150 and 300 become 0, 0.25 and 1.
    for (int i=0; i<min.length; i++)
      ratio[i]=(max[i]>min[i])?1/(max[i]-min[i]):1;
    for (int i=0; i<data.length; i++)
      for (int j=0; j<data[i].length; j++)
        data[i][j]=(data[i][j]-min[j])*ratio[j];
    SammonsProjection samPr=new SammonsProjection(data,2,1000,false);
    samPr.CreateMapping();
    double proj[][]=samPr.getProjection();
    // If the projection fails, the same fixed colours as for small sets are used.
    if (proj==null) {
      for (int i=0; i<nObj; i++)
        colors.addElement(CS.getNiceColor(i));
      return colors;
    }
    double minX=Double.NaN, maxX=Double.NaN, minY=Double.NaN, maxY=Double.NaN;
    for (int i=0; i<proj.length; i++) {
      double x=proj[i][0], y=proj[i][1];
      // Points with a NaN coordinate are left out of the bounds.
      if (Double.isNaN(x) || Double.isNaN(y)) continue;
      if (Double.isNaN(minX) || minX>x)
        minX=x;
      if (Double.isNaN(maxX) || maxX<x)
        maxX=x;
      if (Double.isNaN(minY) || minY>y)
        minY=y;
      if (Double.isNaN(maxY) || maxY<y)
        maxY=y;
    }
    for (int i=0; i<proj.length; i++) {
      double x=proj[i][0], y=proj[i][1];
      // Each colour is picked from the point's place within the bounding box of the projected
      // points.
      colors.addElement(ColorScale2D.getColor((float)x,(float)y,(float)minX,(float)maxX,(float)minY,(float)maxY));
    }
    return colors;
  }

}
