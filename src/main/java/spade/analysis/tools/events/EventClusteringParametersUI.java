/*
 * Lets the user test and apply grouping parameters on the live organizer of a cluster builder.
 * start must succeed before any button works, because the handlers use the text fields it creates
 * and the builder's evOrg. "Try" copies the live organizer's settings into a separate organizer,
 * overrides the typed values and replays copies of the interval's events into it, so the live
 * groups stay untouched. "Apply" writes the values into the live organizer and into the builder's
 * fields. The listener receives one ActionEvent per outcome, identified by its command string.
 */
package spade.analysis.tools.events;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import spade.analysis.system.ESDACore;
import spade.time.TimeMoment;

/**
* A window for trying other settings of the event grouping (maximum group radius, maximum time
* gap, minimum cluster size) on the events of a time interval: "Try" groups these events anew with
* the settings and shows the number of clusters; "Apply" passes the settings to the cluster
* builder and tells the listener Settings_Changed; closing the window tells Map_UI_Closed.
*/
public class EventClusteringParametersUI implements ActionListener {
  /**
   * Command strings of the ActionEvents sent to the map UI listener.
   */
  public static final String Settings_Changed="settings_changed", Map_UI_Closed="map_ui_closed";
  protected ESDACore core=null;
  protected ClusterBuilder clusterBuilder=null;
  /**
   * Interval bounds; getIntervalEvents keeps events whose start equals either bound.
   */
  protected TimeMoment t0=null, t1=null;
  protected ActionListener listener=null;
  protected Frame frame=null;
  protected TextField tfRad=null, tfTime=null, tfMinN=null;
  protected Label lResult=null;

  public void setCore(ESDACore core) { this.core=core; }

  public void setMapUIListener(ActionListener l) { listener=l; }

  /** opens the window; false if there is no grouping to work with */
  public boolean start(ClusterBuilder clusterBuilder, TimeMoment t0, TimeMoment t1) {
    // Returns false without opening a frame when any argument or the builder's organizer is
    // missing.
    if (clusterBuilder==null || clusterBuilder.evOrg==null || t0==null || t1==null) return false;
    this.clusterBuilder=clusterBuilder; this.t0=t0; this.t1=t1;
    EventOrganizer evOrg=clusterBuilder.evOrg;
    frame=new Frame("Event grouping parameters");
    Panel p=new Panel(new GridLayout(0,2));
    // The empty label fills the second column so the following label and field pairs stay aligned.
    p.add(new Label("Events from "+t0+" to "+t1)); p.add(new Label(""));
    p.add(new Label("Maximum group radius:")); p.add(tfRad=new TextField(String.valueOf(evOrg.maxRad),8));
    p.add(new Label("Maximum time gap:")); p.add(tfTime=new TextField(String.valueOf(evOrg.maxTDistance),8));
    p.add(new Label("Minimum cluster size:")); p.add(tfMinN=new TextField(String.valueOf(clusterBuilder.minNEvents),8));
    frame.add(p,BorderLayout.CENTER);
    Panel bp=new Panel();
    for (String cmd:new String[]{"Try","Apply"}) {
      Button b=new Button(cmd);
      b.addActionListener(this);
      bp.add(b);
    }
    frame.add(bp,BorderLayout.SOUTH);
    frame.add(lResult=new Label(""),BorderLayout.NORTH);
    // Closing the window goes through close, so the listener is told.
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { close(); }
    });
    frame.pack();
    frame.setVisible(true);
    return true;
  }

  public void close() {
    // close may run more than once; the listener is told each time, even when the frame was
    // already gone.
    if (frame!=null) frame.dispose();
    frame=null;
    if (listener!=null) listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,Map_UI_Closed));
  }

  /** the events of the time interval known to the cluster builder, as new events */
  protected Vector<SimpleEvent> getIntervalEvents() {
    Vector<SimpleEvent> events=new Vector<>();
    // Events are taken from the events vector of every group the live organizer returns.
    Vector<StoredEventGroup> groups=clusterBuilder.evOrg.getAllGroups();
    if (groups!=null)
      for (StoredEventGroup g:groups)
        for (Object o:g.events) {
          // Each event is copied so the trial organizer works on separate objects; the attrValues
          // array itself is shared, and themData is not copied.
          SimpleEvent e=(SimpleEvent)o, c=new SimpleEvent();
          if (e.tStart.compareTo(t0)<0 || e.tStart.compareTo(t1)>0) continue;
          c.x=e.x; c.y=e.y; c.tStart=e.tStart; c.tEnd=e.tEnd; c.evSourceId=e.evSourceId; c.attrValues=e.attrValues;
          events.addElement(c);
        }
    // The events come group by group, so they are sorted by start time before being replayed.
    events.sort((a,b)->a.tStart.compareTo(b.tStart));
    return events;
  }

  /** the number of clusters that the settings give for the events of the interval */
  public int countClusters(double maxRad, long maxTDist, int minN) {
    // A fresh organizer: copySettings fills it from the live one, then the typed values override
    // radius, time gap and size.
    EventOrganizer eo=new EventOrganizer();
    clusterBuilder.evOrg.copySettings(eo);
    eo.setMaxRad(maxRad);
    // Keeps the copied merge flag and common-point count while the third argument follows the new
    // radius.
    eo.setGroupMergingParams(eo.mergeGroups,eo.nCommonPtsToMerge,maxRad);
    eo.setMaxTimeDistance(maxTDist);
    eo.setMinGroupSize(minN);
    // The matrix is made after all parameters are set and before any event is added.
    eo.makeMatrix();
    for (SimpleEvent e:getIntervalEvents()) eo.addEvent(e);
    Vector<StoredEventGroup> groups=eo.getAllGroups();
    // A null group list counts as zero clusters.
    return (groups==null)?0:groups.size();
  }

  public void actionPerformed(ActionEvent e) {
    double maxRad;
    long maxTDist;
    int minN;
    try {
      // All three values must parse before either button acts; one bad value leaves everything
      // unchanged and only shows the message.
      maxRad=Double.parseDouble(tfRad.getText().trim());
      maxTDist=Long.parseLong(tfTime.getText().trim());
      minN=Integer.parseInt(tfMinN.getText().trim());
    } catch (NumberFormatException ex) {
      lResult.setText("Invalid number: "+ex.getMessage());
      return;
    }
    if (e.getActionCommand().equals("Try")) {
      lResult.setText(countClusters(maxRad,maxTDist,minN)+" clusters in the interval");
      return;
    }
    //Apply: the new settings are used for the events arriving from now on
    EventOrganizer evOrg=clusterBuilder.evOrg;
    evOrg.setMaxRad(maxRad);
    evOrg.setMaxTimeDistance(maxTDist);
    evOrg.setMinGroupSize(minN);
    clusterBuilder.maxTDist=maxTDist;
    clusterBuilder.minNEvents=minN;
    if (listener!=null)
      listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,Settings_Changed));
  }
}
