/*
 * Asks the user for a link table and a task, builds the links in memory, hands them to one
 * generation or reachability thread, and returns at once. Results come back asynchronously: route
 * threads call receiveRoute per route and routeGenerationEnded at the end, while reachability
 * threads fire propertyChange. Both paths fill the result table, which finish then adds to the
 * system. placeIds, result, nRoutes and modeName are shared between run and these callbacks.
 */
package spade.analysis.tools.moves.simulation;

import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.analysis.tools.table_processing.TableProcessor;
import spade.lib.basicwin.OKDialog;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;

/**
* Route simulation over a table of transition links (from place, to place, travel time and
* optionally a link weight): all routes from a place, routes for all pairs of places, or whether
* (and within which time) places can be reached from each other. The route generation runs in the
* threads of this package; the routes or the reachability come out as a new table.
*/
public class RouteSimulator extends BaseAnalyser implements RouteReceiver, PropertyChangeListener {
  /**
   * The order matters because run switches on the selected index: 0 and 1 generate routes, 2
   * checks plain reachability, and 3 checks reachability within a maximum time.
   */
  public static final String MODES[]={"All routes from a place","Routes for all pairs of places",
      "Reachability of places","Reachability within a maximum time"};

  /**
   * Holds place ids in order of first appearance in the table. This order indexes the rows and
   * columns of the OD frequency and reachability matrices.
   */
  protected Vector<String> placeIds=new Vector<String>();
  protected DataTable result=null;
  /**
   * Numbers the route records, starting from 1.
   */
  protected int nRoutes=0;
  protected String modeName=null;

  @Override
  public void run(ESDACore core) {
    this.core=core;
    if (core==null) return;
    AttributeDataPortion tbl=TableProcessor.selectTable(core);
    if (tbl==null) return;
    Choice chFrom=new Choice(), chTo=new Choice(), chTime=new Choice(), chWeight=new Choice(), chMode=new Choice();
    // The weight choice starts with a "none" entry, so its selected index minus one is the column
    // index, and -1 means no weights.
    chWeight.add("-- none --");
    for (int i=0; i<tbl.getAttrCount(); i++) {
      chFrom.add(tbl.getAttributeName(i));
      chTo.add(tbl.getAttributeName(i));
      chTime.add(tbl.getAttributeName(i));
      chWeight.add(tbl.getAttributeName(i));
    }
    // With three or more columns the defaults are from=0, to=1, time=2; with fewer, all choices
    // start at column 0.
    if (tbl.getAttrCount()>2) {
      chTo.select(1);
      chTime.select(2);
    }
    for (String m:MODES) chMode.add(m);
    TextField tfPlace=new TextField(10), tfMaxTime=new TextField("60",10), tfAlt=new TextField("3",4);
    Panel p=new Panel(new GridLayout(0,2));
    p.add(new Label("From place:")); p.add(chFrom);
    p.add(new Label("To place:")); p.add(chTo);
    p.add(new Label("Travel time:")); p.add(chTime);
    p.add(new Label("Link weight:")); p.add(chWeight);
    p.add(new Label("Task:")); p.add(chMode);
    p.add(new Label("Origin (all routes from a place):")); p.add(tfPlace);
    p.add(new Label("Max alternative routes:")); p.add(tfAlt);
    p.add(new Label("Maximum time (reachability):")); p.add(tfMaxTime);
    OKDialog dia=new OKDialog(getFrame(),"Route simulation",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled()) return;
    int cFrom=chFrom.getSelectedIndex(), cTo=chTo.getSelectedIndex(), cTime=chTime.getSelectedIndex(),
        cWeight=chWeight.getSelectedIndex()-1;
    // The time column must be numeric because rows are read with getNumericAttrValue.
    if (!tbl.getAttribute(cTime).isNumeric()) {
      showMessage("The travel times must be numeric!",true);
      return;
    }
    //links: from place -> (to place -> time)
    Hashtable<String,Hashtable<String,Double>> trTimes=new Hashtable<String,Hashtable<String,Double>>(),
        weights=(cWeight<0)?null:new Hashtable<String,Hashtable<String,Double>>();
    for (int i=0; i<tbl.getDataItemCount(); i++) {
      String p1=tbl.getAttrValueAsString(cFrom,i), p2=tbl.getAttrValueAsString(cTo,i);
      double t=tbl.getDataItem(i).getNumericAttrValue(cTime);
      // Rows missing either place or the time are skipped. A repeated pair overwrites the earlier
      // time and weight, so the last row wins.
      if (p1==null || p2==null || Double.isNaN(t)) continue;
      link(trTimes,p1,p2,t);
      if (weights!=null) link(weights,p1,p2,tbl.getDataItem(i).getNumericAttrValue(cWeight));
      if (!placeIds.contains(p1)) placeIds.addElement(p1);
      if (!placeIds.contains(p2)) placeIds.addElement(p2);
    }
    if (trTimes.isEmpty()) {
      showMessage("No links found in the table!",true);
      return;
    }
    int maxAlt=3;
    // An unparsable alternative count leaves the default of 3 without a message.
    try { maxAlt=Integer.parseInt(tfAlt.getText().trim()); } catch (NumberFormatException e) {}
    modeName=chMode.getSelectedItem();
    result=new DataTable();
    result.setName(modeName+": "+tbl.getName());
    result.addAttribute("Origin","origin",AttributeTypes.character);
    result.addAttribute("Destination","destination",AttributeTypes.character);
    switch (chMode.getSelectedIndex()) {
      case 0: {
        String origin=tfPlace.getText().trim();
        // The origin must equal one of the place ids exactly, after trimming.
        if (!placeIds.contains(origin)) {
          showMessage("Unknown place \""+origin+"\"!",true);
          return;
        }
        addRouteAttributes();
        GenerateAllRoutesFromPlaceThread th=new GenerateAllRoutesFromPlaceThread();
        th.setTrTimes(trTimes);
        th.setLinkWeights(weights);
        th.setMaxAltRoutes(maxAlt);
        th.setRouteOrigin(origin);
        th.setRouteReceiver(this);
        th.start();
        break;
      }
      case 1: {
        addRouteAttributes();
        GenerateRoutesForODPairsThread th=new GenerateRoutesForODPairsThread();
        th.setTrTimes(trTimes);
        th.setLinkWeights(weights);
        th.setMaxAltRoutes(maxAlt);
        th.setOriginIds(placeIds);
        th.setDestinationIds(placeIds);
        // Every ordered pair of distinct places gets frequency 1 and each place to itself gets 0.
        // For example, 3 places give 6 pairs with frequency 1.
        int odf[][]=new int[placeIds.size()][placeIds.size()];
        for (int i=0; i<odf.length; i++)
          for (int j=0; j<odf.length; j++)
            odf[i][j]=(i==j)?0:1;
        th.setODFrequencies(odf);
        th.setRouteReceiver(this);
        th.start();
        break;
      }
      default: {
        result.addAttribute("Reachable","reachable",AttributeTypes.integer);
        // Index 2 uses plain reachability. Index 3 uses the subclass that also takes a maximum
        // time, which must parse as a number or the run stops before any thread starts.
        CheckODReachabilityThread th=(chMode.getSelectedIndex()==2)?new CheckODReachabilityThread():new CheckODReachTimesThread();
        if (th instanceof CheckODReachTimesThread)
          try {
            ((CheckODReachTimesThread)th).setMaxODReachTime(Double.parseDouble(tfMaxTime.getText().trim()));
          } catch (NumberFormatException e) {
            showMessage("Illegal maximum time!",true);
            return;
          }
        th.setTrTimes(trTimes);
        th.setLinkWeights(weights);
        th.setOriginIds(placeIds);
        th.setDestinationIds(placeIds);
        th.setListener(this);
        th.start();
      }
    }
    // Reached right after the thread starts; the results arrive later through the callbacks.
    showMessage(modeName+": started",false);
  }

  /**
   * Builds the nested map from place to destination to value, creating the inner map on first use.
   * A later value for the same pair replaces the earlier one.
   */
  protected static void link(Hashtable<String,Hashtable<String,Double>> links, String p1, String p2, double v) {
    Hashtable<String,Double> h=links.get(p1);
    if (h==null) links.put(p1,h=new Hashtable<String,Double>());
    h.put(p2,v);
  }

  protected void addRouteAttributes() {
    result.addAttribute("Route","route",AttributeTypes.character);
    result.addAttribute("N of places","n_places",AttributeTypes.integer);
    result.addAttribute("Travel time","travel_time",AttributeTypes.real);
  }

  /** one record per route, with the places from the origin to lastNode */
  protected synchronized void addRoute(RouteNode lastNode) {
    // Synchronized so the records and the counter stay consistent if callbacks arrive from several
    // threads. Walking back from lastNode and inserting at the front gives origin-first order:
    // C.prev=B, B.prev=A yields "A > B > C" with 3 places.
    Vector<String> places=new Vector<String>();
    for (RouteNode n=lastNode; n!=null; n=n.prevNode)
      places.insertElementAt(n.placeId,0);
    DataRecord rec=new DataRecord(String.valueOf(++nRoutes));
    result.addDataRecord(rec);
    rec.setAttrValue(places.firstElement(),0);
    rec.setAttrValue(lastNode.placeId,1);
    rec.setAttrValue(String.join(" > ",places),2);
    rec.setNumericAttrValue(places.size(),String.valueOf(places.size()),3);
    // Stores timeToGet of the last node, the total from the origin, not the weighted time.
    rec.setNumericAttrValue(lastNode.timeToGet,4);
  }

  /**
   * Adds the table to the system even when it has no records.
   */
  protected void finish() {
    showMessage(modeName+": "+result.getDataItemCount()+" records",false);
    core.getDataLoader().addTable(result);
  }

  public void receiveRoute(RouteNode lastNode, GenerateAllRoutesFromPlaceThread thread) { addRoute(lastNode); }

  public void receiveRoute(RouteNode lastNode, GenerateRoutesForODPairsThread thread) { addRoute(lastNode); }

  public void routeGenerationEnded(GenerateAllRoutesFromPlaceThread thread) { finish(); }

  public void routeGenerationEnded(GenerateRoutesForODPairsThread thread) { finish(); }

  /** the end of a reachability check */
  public void propertyChange(PropertyChangeEvent e) {
    // The reachable matrix is indexed like placeIds. One record is written per ordered pair of
    // distinct places: 3 places give 6 records keyed like "A_B", each with 1 or 0.
    boolean reachable[][]=((CheckODReachabilityThread)e.getSource()).reachable;
    for (int i=0; i<placeIds.size(); i++)
      for (int j=0; j<placeIds.size(); j++)
        if (i!=j) {
          DataRecord rec=new DataRecord(placeIds.elementAt(i)+"_"+placeIds.elementAt(j));
          result.addDataRecord(rec);
          rec.setAttrValue(placeIds.elementAt(i),0);
          rec.setAttrValue(placeIds.elementAt(j),1);
          rec.setNumericAttrValue(reachable[i][j]?1:0,reachable[i][j]?"1":"0",2);
        }
    finish();
  }
}
