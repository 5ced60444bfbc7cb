/*
 * Holds the clustered objects and a ClustersInfo that is also read by ObjectsToClustersAssigner.
 * It mirrors the specimens in two parallel lists, lSpec for display and specs for the objects, so
 * a selected row index addresses the same specimen in both. Setting a radius writes distanceThr on
 * the specimen itself, reclassifies every non-specimen object and refreshes both lists. Reset
 * copies origDistanceThr back and restores the cluster indices saved by resetPrimaryClusters.
 */
package spade.analysis.tools.clustering;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import spade.analysis.system.ESDACore;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;
import spade.vis.map.MapViewer;

/**
* Lets the user edit the classifier made of the refined clusters: the list shows the prototypes of
* the clusters with their radii; the radius of the selected prototype can be changed, upon which
* the clustered objects are classified anew (each to the cluster of the nearest prototype within
* its radius, otherwise noise). "Reset" restores the initial radii and clusters.
*/
public class ClassifierBuilderUI extends Panel implements ActionListener, ItemListener {
  protected DGeoLayer origLayer=null, spLayer=null;
  protected DClusterObject clusteredObjects[]=null;
  /**
   * Snapshot of each object's clusterIdx taken in resetPrimaryClusters and used by restoreState;
   * indexed in parallel with clusteredObjects.
   */
  protected int origClusterIdx[]=null;
  protected ClustersInfo clustersInfo=null;
  protected DataTable spTable=null;
  protected double maxRadius=Double.NaN;
  protected MapViewer mapView=null;
  protected ESDACore core=null;
  protected List lSpec=new List(10);
  protected Vector<ClusterSpecimenInfo> specs=new Vector<>();
  protected TextField tfRadius=new TextField(10);
  protected Label lInfo=new Label("");

  public ClassifierBuilderUI(DGeoLayer origLayer, DClusterObject clusteredObjects[], ClustersInfo clustersInfo,
                             DGeoLayer spLayer, DataTable spTable, int stateIdx, double maxRadius,
                             MapViewer mapView, ESDACore core) {
    super(new BorderLayout());
    this.origLayer=origLayer; this.clustersInfo=clustersInfo; this.spLayer=spLayer; this.spTable=spTable;
    this.maxRadius=maxRadius; this.mapView=mapView; this.core=core;
    add(new Label("Cluster prototypes and their radii:"),BorderLayout.NORTH);
    lSpec.addItemListener(this);
    add(lSpec,BorderLayout.CENTER);
    Panel p=new Panel(new BorderLayout()), bp=new Panel();
    bp.add(new Label("Radius:")); bp.add(tfRadius);
    for (String cmd:new String[]{"Set radius","Reset"}) {
      Button b=new Button(cmd);
      b.addActionListener(this);
      bp.add(b);
    }
    p.add(bp,BorderLayout.NORTH);
    p.add(lInfo,BorderLayout.SOUTH);
    add(p,BorderLayout.SOUTH);
    // Comes last because it fills the list and the info label created above.
    resetPrimaryClusters(clusteredObjects);
  }

  /** takes the clustered objects of a new refinement as the initial state */
  public void resetPrimaryClusters(DClusterObject clusteredObjects[]) {
    this.clusteredObjects=clusteredObjects;
    origClusterIdx=new int[clusteredObjects.length];
    for (int i=0; i<clusteredObjects.length; i++) origClusterIdx[i]=clusteredObjects[i].clusterIdx;
    fillList();
  }

  /**
   * Rebuilds both lists in the same order, cluster by cluster and then specimen by specimen, so
   * indices stay aligned; a row reads "label.2 (id): n objects, radius r" with r to four
   * significant digits, and the noise count is recounted.
   */
  protected void fillList() {
    lSpec.removeAll();
    specs.removeAllElements();
    for (SingleClusterInfo ci:clustersInfo.clusterInfos)
      for (int i=0; i<ci.getSpecimensCount(); i++) {
        ClusterSpecimenInfo spec=ci.getClusterSpecimenInfo(i);
        specs.addElement(spec);
        lSpec.add(ci.clusterLabel+"."+(i+1)+" ("+spec.specimen.id+"): "+spec.nSimilarOrig+" objects, radius "+
            String.format("%.4g",spec.distanceThr));
      }
    int n=0;
    for (DClusterObject o:clusteredObjects) if (o.clusterIdx<0) n++;
    lInfo.setText(specs.size()+" prototypes; "+n+" of "+clusteredObjects.length+" objects in no class");
  }

  /** classifies the clustered objects by the prototypes and their current radii */
  public void reclassify() {
    ObjectsToClustersAssigner a=new ObjectsToClustersAssigner(clustersInfo);
    for (DClusterObject o:clusteredObjects) {
      // Specimens keep their cluster; only the objects they represent are moved.
      if (o.isSpecimen) continue;
      String label=a.classify(o);
      // The label is read as a cluster number counted from 1: "3" gives clusterIdx 2, and a null
      // label (no class fits) gives -1, noise.
      o.clusterIdx=(label==null)?-1:Integer.parseInt(label)-1;
    }
    fillList();
  }

  /** restores the initial radii and clusters */
  public void restoreState(int stateIdx, boolean redraw) {
    // Radii are reset on the shared specimen objects, so any classification built on clustersInfo
    // sees the original thresholds again.
    for (ClusterSpecimenInfo spec:specs) spec.distanceThr=spec.origDistanceThr;
    for (int i=0; i<clusteredObjects.length; i++) clusteredObjects[i].clusterIdx=origClusterIdx[i];
    if (redraw) fillList();
  }

  public ClustersInfo getClustersInfo() { return clustersInfo; }

  public DGeoLayer getOrigLayer() { return origLayer; }

  public DClusterObject[] getClusteredObjects() { return clusteredObjects; }

  public MapViewer getMapViewer() { return mapView; }

  public void destroy() {
    specs.removeAllElements();
  }

  public void itemStateChanged(ItemEvent e) {
    int idx=lSpec.getSelectedIndex();
    // Shows the full, unformatted radius of the chosen row so it can be edited.
    if (idx>=0) tfRadius.setText(String.valueOf(specs.elementAt(idx).distanceThr));
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("Reset")) {
      restoreState(0,true);
      return;
    }
    int idx=lSpec.getSelectedIndex();
    if (idx<0) return;
    try {
      // Non-numeric or negative input leaves the radius unchanged; a parse failure also refills
      // the field with the current value.
      double r=Double.parseDouble(tfRadius.getText().trim());
      if (r<0) return;
      specs.elementAt(idx).distanceThr=r;
      reclassify();
      // fillList rebuilt the list and dropped the selection, so the edited row is selected again.
      lSpec.select(idx);
    } catch (NumberFormatException ex) {
      itemStateChanged(null);
    }
  }
}
