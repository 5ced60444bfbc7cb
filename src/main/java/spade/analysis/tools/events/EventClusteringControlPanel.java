/*
 * Reads the cluster builder's organizer to show the grouping state and parameters, and writes a
 * new minimum cluster size to the builder, the organizer and the cluster processor. The panel does
 * not listen to the grouping: updateData and updateSettings must be called from outside whenever
 * it changes. The size field starts from, and is reset to, the builder's minNEvents.
 */
package spade.analysis.tools.events;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* Shows the state of the real-time event grouping (the last event time, the number of groups) and
* lets the user change the minimum size of significant clusters, which is passed to the cluster
* processor. The panel given to the constructor (with further controls) is put at the bottom.
*/
public class EventClusteringControlPanel extends Panel implements ActionListener {
  /**
   * All reads and writes go through this builder; while its evOrg is null the state and settings
   * labels stay empty.
   */
  protected ClusterBuilder clusterBuilder=null;
  protected Label lTime=new Label(""), lGroups=new Label(""), lSettings=new Label("");
  protected TextField tfMinN=null;

  public EventClusteringControlPanel(ClusterBuilder clusterBuilder, Panel p) {
    super(new BorderLayout());
    this.clusterBuilder=clusterBuilder;
    setName("Event clustering");
    Panel mp=new Panel(new GridLayout(0,1));
    mp.add(lTime); mp.add(lGroups); mp.add(lSettings);
    Panel pp=new Panel(new BorderLayout());
    pp.add(new Label("Minimum cluster size:"),BorderLayout.WEST);
    tfMinN=new TextField(String.valueOf(clusterBuilder.minNEvents),5);
    // Pressing Enter in the field calls actionPerformed.
    tfMinN.addActionListener(this);
    pp.add(tfMinN,BorderLayout.CENTER);
    mp.add(pp);
    add(mp,BorderLayout.CENTER);
    if (p!=null) add(p,BorderLayout.SOUTH);
    // Called here so the field and the settings label show the builder's values from the start.
    updateSettings();
  }

  /** shows the current state of the grouping */
  public void updateData() {
    EventOrganizer evOrg=clusterBuilder.evOrg;
    if (evOrg==null) return;
    lTime.setText("Last event: "+((evOrg.lastEvent==null)?"none":evOrg.lastEvent.tStart));
    int nCurr=0;
    // A group counts as active only if it has at least one current event; groups holding only aged
    // events are in neither count.
    for (int i=0; evOrg.allGroups!=null && i<evOrg.allGroups.size(); i++)
      if (evOrg.getGroup(i)!=null && evOrg.getGroup(i).getCurrentEventCount()>0) nCurr++;
    lGroups.setText("Active groups: "+nCurr+"; expired groups: "+((evOrg.oldGroups==null)?0:evOrg.oldGroups.size()));
  }

  /** shows the current parameters of the grouping */
  public void updateSettings() {
    EventOrganizer evOrg=clusterBuilder.evOrg;
    // Resets the field to the builder's value, dropping any edit not yet confirmed with Enter.
    tfMinN.setText(String.valueOf(clusterBuilder.minNEvents));
    if (evOrg!=null)
      lSettings.setText("Max radius: "+evOrg.maxRad+"; max time gap: "+evOrg.maxTDistance);
  }

  public void actionPerformed(ActionEvent e) {
    try {
      int n=Integer.parseInt(tfMinN.getText().trim());
      // A value below 1, or the unchanged value, is ignored without resetting the field: typing 0
      // leaves "0" shown while minNEvents keeps its value.
      if (n<1 || n==clusterBuilder.minNEvents) return;
      clusterBuilder.minNEvents=n;
      if (clusterBuilder.evOrg!=null) clusterBuilder.evOrg.setMinGroupSize(n);
      // The processor is told only after both the builder and the organizer hold the new size.
      if (clusterBuilder.clusterProcessor!=null) clusterBuilder.clusterProcessor.changedMinSignClusterSize();
    } catch (NumberFormatException ex) {
      // Non-numeric input puts the previous value back into the field.
      tfMinN.setText(String.valueOf(clusterBuilder.minNEvents));
    }
  }
}
