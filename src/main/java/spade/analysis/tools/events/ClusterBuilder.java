/*
 * Turns the time-referenced objects of a map layer into point events and replays them, sorted by
 * start time, as property-change messages to listeners such as the grouper made by makeGrouper.
 * run asks the user for a layer and the parameters, makeGrouper registers the grouper, and a
 * background thread then calls feedEvents. In the other direction the builder listens to an event
 * organizer, hands every changed non-empty group to the cluster processor and keeps the number the
 * processor gave it by group id, so that getAllClusters can put these numbers back on the
 * organizer's groups. The public parameter fields are read and changed by the panels of this
 * package.
 */
package spade.analysis.tools.events;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Vector;

import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.OKDialog;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DGeoObject;
import spade.vis.dmap.DLayerManager;
import spade.vis.geometry.GeoComp;
import spade.vis.geometry.RealRectangle;

/**
* Groups events in real time: the events of a time-referenced layer are fed, in the order of
* their times, to a RealTimeEventGrouper as if they arrived one by one ("event_arrived", then
* "current_time" when the time advances, and "status" "finished" at the end). The grouping is done
* by an EventOrganizer with the parameters held here; the changes of its groups are passed on to
* the cluster processor (the grouper), which decides which groups are significant clusters.
*/
public class ClusterBuilder extends BaseAnalyser implements PropertyChangeListener {
  /** the grouping engine */
  public EventOrganizer evOrg=null;
  /** factors converting coordinate differences into distances along X and Y */
  public double geoFactorX=1, geoFactorY=1;
  /** number of the latest events used for finding group centres */
  public int nLastEvents=5;
  /** maximum time distance between events of a group (time units) */
  public long maxTDist=10;
  /** minimum number of events and of distinct event sources in a significant cluster */
  public int minNEvents=5, minNSrc=0;
  /**
   * Both are set from the dialog checkboxes in run; mergeGroups decides whether propertyChange
   * hands groups to the processor as type_cluster or as type_group.
   */
  public boolean buildHulls=false, mergeGroups=false;
  /**
   * While this is null, propertyChange returns at once, so group changes are neither processed nor
   * numbered.
   */
  protected ClusterProcessor clusterProcessor=null;
  /**
   * Sends the replayed messages ("current_time", "event_arrived", "status") to the listeners added
   * with addPropertyChangeListener, with the builder as their source.
   */
  protected PropertyChangeSupport feed=new PropertyChangeSupport(this);
  /** the cluster numbers (grIdx) given to the groups by the processor, by group id */
  protected HashMap<Integer,Integer> clusterNumbers=new HashMap<>();

  /**
   * Detaches the builder from the previous organizer before attaching it to the new one, so it
   * never gets changes from two organizers; null only detaches.
   */
  public void setEventOrganizer(EventOrganizer evOrg) {
    if (this.evOrg!=null) this.evOrg.removeClusterListener(this);
    this.evOrg=evOrg;
    if (evOrg!=null) evOrg.addClusterListener(this);
  }

  public void setClusterProcessor(ClusterProcessor processor) { clusterProcessor=processor; }

  public void addPropertyChangeListener(PropertyChangeListener l) { feed.addPropertyChangeListener(l); }

  /**
  * Changes of the groups in the event organizer: every group that got or lost events is passed to
  * the processor (as a cluster when groups are merged, otherwise as a group).
  */
  public void propertyChange(PropertyChangeEvent e) {
    if (clusterProcessor==null) return;
    Vector<EventGroup> groups=new Vector<>(2);
    // Both the old and the new value are looked at: each may be one group or a union whose member
    // groups are all taken; any other value is skipped.
    for (Object v:new Object[]{e.getOldValue(),e.getNewValue()})
      if (v instanceof EventGroup) groups.addElement((EventGroup)v);
      else if (v instanceof EventGroupUnion && ((EventGroupUnion)v).groups!=null)
        for (Object g:((EventGroupUnion)v).groups) groups.addElement((EventGroup)g);
    int type=(mergeGroups)?ClusterProcessor.type_cluster:ClusterProcessor.type_group;
    for (EventGroup gr:groups) {
      // A group with neither current nor aged events is not passed on.
      if (gr.getAllEventCount()<1) continue;
      clusterProcessor.checkProcessSignificantCluster(gr,type);
      // A negative grIdx means the processor gave the group no number; a later number for the same
      // gId replaces the stored one.
      if (gr.grIdx>=0) clusterNumbers.put(gr.gId,gr.grIdx);
    }
  }

  /** all groups with enough events, with the cluster numbers given to them */
  public Vector<StoredEventGroup> getAllClusters() {
    if (evOrg==null) return null;
    // The numbers are written into the organizer's group objects; a group with no stored number
    // keeps whatever grIdx it already has.
    Vector<StoredEventGroup> groups=evOrg.getAllGroups();
    if (groups!=null)
      for (StoredEventGroup g:groups) {
        Integer n=clusterNumbers.get(g.gId);
        if (n!=null) g.grIdx=n;
      }
    return groups;
  }

  /** feeds the events in the order of their start times to the listeners */
  public void feedEvents(Vector<SimpleEvent> events, long delayMillis) {
    // Sorts the caller's vector in place; every event needs a non-null tStart, and the replay
    // below relies on the times never decreasing.
    events.sort((a,b)->a.tStart.compareTo(b.tStart));
    TimeMoment last=null;
    for (SimpleEvent ev:events) {
      // "current_time" is sent only when the time strictly grows, before the first event of the
      // new moment; events at 3, 3, 5 give event, event, current_time 5, event.
      if (last!=null && ev.tStart.compareTo(last)>0)
        feed.firePropertyChange("current_time",null,ev.tStart);
      feed.firePropertyChange("event_arrived",null,ev);
      last=ev.tStart;
      // An interrupt during the pause ends the loop early, but the closing messages below are
      // still sent.
      if (delayMillis>0)
        try { Thread.sleep(delayMillis); } catch (InterruptedException ex) { break; }
    }
    // After the loop a copy of the last time goes out as "current_time", then "status" "finished";
    // with no events only the status message is sent.
    if (last!=null) feed.firePropertyChange("current_time",null,last.getCopy());
    feed.firePropertyChange("status",null,"finished");
  }

  /** the time-referenced objects of the layer as events (at the centres of their geometries) */
  public static Vector<SimpleEvent> getEvents(DGeoLayer layer) {
    // Objects without a time reference, a start time or a geometry are skipped, so the result may
    // hold fewer events than the layer has objects.
    Vector<SimpleEvent> events=new Vector<>(layer.getObjectCount());
    for (int i=0; i<layer.getObjectCount(); i++) {
      DGeoObject obj=layer.getObject(i);
      TimeReference tr=obj.getTimeReference();
      if (tr==null || tr.getValidFrom()==null || obj.getGeometry()==null) continue;
      RealRectangle b=obj.getGeometry().getBounds();
      SimpleEvent ev=new SimpleEvent();
      // The event point is the centre of the bounding rectangle: bounds 2..6 by 1..3 give (4, 2).
      ev.x=(b.rx1+b.rx2)/2; ev.y=(b.ry1+b.ry2)/2;
      ev.tStart=tr.getValidFrom();
      // An object with no end time becomes an instantaneous event with tEnd equal to tStart.
      ev.tEnd=(tr.getValidUntil()==null)?ev.tStart:tr.getValidUntil();
      ev.themData=obj.getData();
      events.addElement(ev);
    }
    return events;
  }

  /**
  * Sets the distance factors and starts a grouper of the events of the layer with the given
  * maximum group radius; returns the grouper, which receives the events from feedEvents.
  */
  public RealTimeEventGrouper makeGrouper(ESDACore core, DGeoLayer layer, double maxRad,
                                          boolean buildTrajectories) {
    // For a geographic layer each factor is the distance of one coordinate unit along X or Y,
    // measured at the left edge and vertical middle of the layer bounds; for other layers the
    // factors keep their present values.
    RealRectangle r=layer.getWholeLayerBounds();
    boolean geo=layer.isGeographic();
    if (geo) {
      double yc=(r.ry1+r.ry2)/2;
      geoFactorX=GeoComp.distance(r.rx1,yc,r.rx1+1,yc,true);
      geoFactorY=GeoComp.distance(r.rx1,yc,r.rx1,yc+1,true);
    }
    RealTimeEventGrouper grouper=new RealTimeEventGrouper();
    grouper.setCore(core);
    grouper.setClusterBuilder(this);
    // The layer bounds, the geographic flag, maxRad and the trajectory flag come from the caller;
    // the remaining arguments are fixed here.
    grouper.setGroupingParameters(r,geo,maxRad,buildTrajectories,false,null,null,null,null,0,1,maxRad);
    grouper.setTimeWindowLength(maxTDist);
    grouper.setShowClustersByDotColors(true);
    // The grouper must be registered before feedEvents runs or the replay reaches no one; every
    // call adds one more grouper.
    addPropertyChangeListener(grouper);
    return grouper;
  }

  public void run(ESDACore core) {
    this.core=core;
    if (core==null) return;
    // Only the first map, index 0, is searched for event layers.
    DLayerManager lm=core.getDataKeeper().getMap(0);
    Vector<DGeoLayer> layers=new Vector<>();
    List list=new List(5);
    // layers and list are filled in the same order, so the list's selected index picks the
    // matching layer.
    for (int i=0; lm!=null && i<lm.getLayerCount(); i++)
      if (lm.getGeoLayer(i) instanceof DGeoLayer && ((DGeoLayer)lm.getGeoLayer(i)).hasTimeReferences()) {
        layers.addElement((DGeoLayer)lm.getGeoLayer(i));
        list.add(lm.getGeoLayer(i).getName());
      }
    if (layers.isEmpty()) {
      showMessage("No layers with time-referenced objects (events) found!",true);
      return;
    }
    list.select(0);
    Panel p=new Panel(new GridLayout(0,2));
    p.add(new Label("Layer with events:")); p.add(list);
    TextField tfRad=new TextField("1",8), tfTime=new TextField(String.valueOf(maxTDist),8),
              tfMinN=new TextField(String.valueOf(minNEvents),8), tfDelay=new TextField("0",8);
    p.add(new Label("Maximum group radius:")); p.add(tfRad);
    p.add(new Label("Maximum time gap:")); p.add(tfTime);
    p.add(new Label("Minimum cluster size:")); p.add(tfMinN);
    p.add(new Label("Delay between events (ms):")); p.add(tfDelay);
    Checkbox cbTraj=new Checkbox("build cluster trajectories",true), cbHulls=new Checkbox("build hulls",false),
             cbMerge=new Checkbox("merge groups",false);
    p.add(cbTraj); p.add(cbHulls); p.add(cbMerge);
    OKDialog dia=new OKDialog(getFrame(),"Group events in real time",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled() || list.getSelectedIndex()<0) return;
    double maxRad;
    long delay;
    try {
      maxRad=Double.parseDouble(tfRad.getText().trim());
      // Fields change as soon as each value parses: with a valid time gap and an invalid size,
      // maxTDist is already updated while minNEvents keeps its old value.
      maxTDist=Long.parseLong(tfTime.getText().trim());
      minNEvents=Integer.parseInt(tfMinN.getText().trim());
      delay=Long.parseLong(tfDelay.getText().trim());
    } catch (NumberFormatException ex) {
      showMessage("Invalid number: "+ex.getMessage(),true);
      return;
    }
    buildHulls=cbHulls.getState();
    mergeGroups=cbMerge.getState();
    DGeoLayer layer=layers.elementAt(list.getSelectedIndex());
    // The grouper is made and registered before the feed thread starts.
    makeGrouper(core,layer,maxRad,cbTraj.getState());
    Vector<SimpleEvent> events=getEvents(layer);
    // The feed runs on its own thread so run returns at once; with a delay of 0 the events are
    // sent back to back.
    new Thread(()->feedEvents(events,delay),"event feed").start();
  }
}
