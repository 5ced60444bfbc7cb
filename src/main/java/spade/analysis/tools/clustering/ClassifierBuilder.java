/*
 * Turns density-based clusters of map objects into a classifier. refineClusters walks the
 * clusterer's ordered objects and splits each run of one cluster into subclusters, either round
 * ones of bounded radius or k-medoids groups grown from seeds at reachability peaks. For each
 * subcluster it records the centre, radius and size in a shared ClustersInfo and writes the
 * subcluster labels into the table. The centres are then copied into a prototype layer and table
 * shown on a work map, and a ClassifierBuilderUI window lets the user edit them. When that window
 * closes with OK, the edited ClustersInfo becomes an ObjectsToClustersAssigner registered with the
 * core and the classes are stored in the layer's table; OK and cancel both drop all per-session
 * state.
 */
package spade.analysis.tools.clustering;

import it.welbevex.di.sax.kmedoids.KMedoids;
import it.welbevex.di.sax.optics.DistanceMeter;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import spade.analysis.system.DataLoader;
import spade.analysis.system.DisplayProducer;
import spade.analysis.system.ESDACore;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DGeoObject;
import spade.vis.dmap.DrawingParameters;
import spade.vis.map.MapViewer;

/**
* To build a classifier on the basis of clusters of objects.
* The first stage of building a classifier is refinement of the clusters
* detected by means of OPTICS clustering.
* The second stage comprises conversion of the refined clusters into classes
* and description of each class by an example. The class description, which
* comprises a prototype object and an area where the other
* cluster members are located around it, can be used for classifying
* new objects.
*/
public class ClassifierBuilder implements ClusterRefiner,
                                          WindowListener, ActionListener
{
  /**
  * Reference to the Core for accessing the system's resources
  */
  protected ESDACore core=null;
  /**
   * The core supplies the dialogs' main frame, the map viewers, the highlighters, the display
   * producer and the data loader used by the refinement and display steps.
   */
  public ClassifierBuilder(ESDACore core){
    super();
    this.core=core;
  }
  /**
  * Prints the message either into the system's output or into the main UI
  */
  protected void showMessage(String msg, boolean error) {
    // With no UI, only error messages reach standard output, prefixed with "!--> "; other messages
    // are dropped.
    if (core!=null && core.getUI()!=null)
      core.getUI().showMessage(msg,error);
    else if (error)
      System.out.println("!--> "+msg);
  }

  /**
  * For visual reporting about the process of cluster refinement
  */
  protected Frame reportFrame=null;
  /**
   * Text area inside reportFrame; each refinement run clears it, then appends one line per cluster
   * and per subcluster plus the elapsed time.
   */
  protected TextArea reportArea=null;
  /**
   * Editing panel for the classifier; created on the first refinement and reused, with its primary
   * clusters reset, until the OK/cancel window closes.
   */
  protected ClassifierBuilderUI cbUI=null;
  /**
   * Window holding cbUI; its "closed" action is handled in actionPerformed.
   */
  protected spade.lib.basicwin.OKFrame uiFrame=null;
  /**
   * Layer of prototype copies registered with the data loader; created once per session by
   * putClusterSpecimensOnMap.
   */
  protected DGeoLayer spLayer=null;
  /**
   * The instance of the prototype layer held by the work map's layer manager, found by container
   * identifier; it receives the objects and the table link together with spLayer.
   */
  protected DGeoLayer spLayerCopy=null;
  /**
   * Table of prototypes, one record per object in spLayer, in the same order.
   */
  protected DataTable spTable=null;
  /**
   * Map viewer obtained with the key "_blank_", on which the prototypes are shown.
   */
  protected MapViewer workMapView=null;
  /**
   * Accumulates one SingleClusterInfo per refined cluster; created on the first run with a copy of
   * the clusterer as distance meter, and cleared on later runs.
   */
  protected ClustersInfo clustersInfo=null;

  /**
  * The method called from LayerClusterer when the user wants to refine
  * the clustering results.
  * lClusterer is the LayerClusterer that holds the current history of clustering
  * The current clustering is the state of lClusterer following the last
  * clustering operation performed in it
  */
  public int refineClusters(LayerClusterer lClusterer, DataTable table,
                            int origClusterColN, int refinedClusterColN) {
    // Defaults to dividing clusters into round subclusters.
    return refineClusters(lClusterer,table,origClusterColN,refinedClusterColN,true);
  }

  /**
  * The method called from LayerClusterer when the user wants to refine
  * the clustering results.
  * lClusterer is the LayerClusterer that holds the current history of clustering
  * The current clustering is the state of lClusterer following the last
  * clustering operation performed in it.
  * The parameter useSweepPlane tells whether the clusters are divided into
  * "round" subclusters (true) or refined by selecting seeds and applying
  * the k-medoids algorithm (false).
  */
  public int refineClusters(LayerClusterer lClusterer, DataTable table,
                            int origClusterColN, int refinedClusterColN,
                            boolean useSweepPlane) {
    showMessage(null,false);
    // Returns -1 for any missing input; otherwise the result is the index of the refined-cluster
    // column.
    if (lClusterer==null || table==null || origClusterColN<0) return -1;

    // Both calls act on lClusterer itself before any distance is requested in this run.
    lClusterer.setMayUseThresholdInComputingDistances(false);
    lClusterer.eraseInfinitiesInDistanceMatrix(); //if any
    DGeoLayer layer=lClusterer.getLayer();
    if (layer==null) return -1;

    Vector<DClusterObject> objectsOrdered=lClusterer.getObjectsOrdered();
    if (objectsOrdered==null) return -1;
    int nObj=objectsOrdered.size();
    if (nObj<1) return -1;
    DClusterObject clobj;
    // Every ordered object loses its specimen role, subcluster index and specimen id, so a
    // repeated refinement starts from plain cluster members; makeSingleClusterInfo sets these
    // fields again for the new subclusters.
    for (int i=0; i<nObj; i++) {
      clobj=objectsOrdered.elementAt(i);
      clobj.isSpecimen=false;
      clobj.subIdx=-1;
      clobj.specimenId=null;
    }

    // Only the refined-label column is emptied for every record, not the centroid column after it.
    if (refinedClusterColN>=0)
      for (int i=0; i<table.getDataItemCount(); i++)
        table.getDataRecord(i).setAttrValue(null,refinedClusterColN);
    // A negative index means the two columns are created by the first cluster that gets processed.
    boolean newColumn=refinedClusterColN<0;

    // A reused report frame has this listener detached for the run and attached again after it, so
    // its window events are not handled here meanwhile; a new frame is made on the first run or
    // after the window handlers have set reportFrame to null.
    if (reportFrame!=null) {
      reportFrame.removeWindowListener(this);
    }
    else {
      reportArea=new TextArea(40,60);
      reportFrame=core.getDisplayProducer().makeWindow(reportArea,"Cluster refinement");
    }
    // The distance meter is a copy of the clusterer that is given the clusterer's distance matrix,
    // so the UI and the later classifier measure with the same matrix.
    if (clustersInfo==null) {
      clustersInfo=new ClustersInfo();
      clustersInfo.table=table;
      clustersInfo.clustersColN=origClusterColN;
      clustersInfo.objContainer=layer;
      LayerClusterer lcl=lClusterer.getCopy();
      //all the settings of the original clusterer may be required
      lcl.distMatrix=lClusterer.distMatrix;
      clustersInfo.distanceMeter=lcl;
    }
    else
      clustersInfo.clear();

    reportArea.setText(null);
    long t0=System.currentTimeMillis();
    // Example: with a threshold of 100 the dialog proposes 100 and accepts 50 to 500; in seed mode
    // maxRadius stays the threshold and is only handed to the UI.
    double maxRadius=lClusterer.distanceThreshold;
    if (useSweepPlane) {
      maxRadius=spade.lib.basicwin.Dialogs.askForDoubleValue(
          core.getUI().getMainFrame(),
          "Maximum radius of a subcluster?",
          maxRadius,
          lClusterer.distanceThreshold/2,lClusterer.distanceThreshold*5,
          "To select appropriate cluster prototypes, "+
          "the density-based clusters will be divided into \"round\" subclusters.",
          "Maximum subcluster radius",false);
      refinedClusterColN=refineBySweepPlane(maxRadius,lClusterer,table,
                                            origClusterColN,refinedClusterColN,newColumn);
    }
    else
      refinedClusterColN=refineBySelectingSeeds(lClusterer,table,
                                                origClusterColN,refinedClusterColN,newColumn);
    long t=System.currentTimeMillis()-t0;
    // The second figure is whole seconds from integer division, so 2500 msec shows as 2 sec.
    reportArea.append("\r\nElapsed time : "+t+" msec, "+(t/1000)+" sec\r\n");
    reportFrame.addWindowListener(this);

    //A table with representative objects should be created
    //The clusters and specimens should be put on the map
    putClusterSpecimensOnMap();

    //creation of the UI for building the classifier
    //create a copy of objectsOrdered so that changes in
    //visualization and selection of the objects do not affect the clustering
    DClusterObject[] clusteredObjects=new DClusterObject[objectsOrdered.size()];
    for (int i=0; i<objectsOrdered.size(); i++)
      clusteredObjects[i]=(DClusterObject) objectsOrdered.elementAt(i).clone();
    // The first run builds the UI window at the top right of the screen; later runs reuse it and
    // only swap in the new object copies.
    if (cbUI==null) {
      cbUI=new ClassifierBuilderUI(lClusterer.layer,clusteredObjects,
                                   clustersInfo,spLayerCopy,spTable,0,
                                   maxRadius,workMapView,core);
      uiFrame=new spade.lib.basicwin.OKFrame(this,"Build a classifier",true);
      uiFrame.addContent(cbUI);
      uiFrame.pack();
      Dimension sd=Toolkit.getDefaultToolkit().getScreenSize();
      Dimension wd=uiFrame.getSize();
      uiFrame.setLocation(sd.width-wd.width,0);
      uiFrame.setVisible(true);
    }
    else
      cbUI.resetPrimaryClusters(clusteredObjects);

    return refinedClusterColN;
  }

  /**
  * Tries to extract representative objects for each cluster by the method
  * based on selecting the objects far from other objects within a cluster
  */
  protected int refineBySelectingSeeds(LayerClusterer lClusterer, DataTable table,
                            int origClusterColN, int refinedClusterColN,
                            boolean newColumn) {
    if (lClusterer==null || table==null) return -1;

    DGeoLayer layer=lClusterer.getLayer();
    if (layer==null) return -1;

    Vector<DClusterObject> objectsOrdered=lClusterer.getObjectsOrdered();
    if (objectsOrdered==null) return -1;
    int nObj=objectsOrdered.size();
    if (nObj<1) return -1;

    // The scan treats each run of consecutive active objects with the same clusterIdx as one
    // cluster; inactive and noise objects are skipped without ending the run, and data and seeds
    // hold the current run.
    int currClusterIdx=-1;
    ArrayList<DClusterObject> data=new ArrayList<DClusterObject>(nObj);
    ArrayList<DClusterObject> seeds=new ArrayList<DClusterObject>(Math.min(nObj/10,100));
    double thrMax=lClusterer.getDistanceThreshold()/2;
    double max;
    for (int i=0; i<objectsOrdered.size(); i++) {
      DClusterObject clObj=objectsOrdered.elementAt(i);
      if (layer.isObjectActive(clObj.idx) && clObj.clusterIdx>=0) { //belongs to a cluster
        // A change of index closes the previous run: it is refined, added to clustersInfo and
        // shown, then both lists are emptied.
        if (clObj.clusterIdx!=currClusterIdx) { //new cluster has begun
          if (data.size()>0) { //there was a previous cluster; it should be processed
            if (newColumn) {
              refinedClusterColN=makeTableColumnsForRefinedClusters(table,origClusterColN);
              if (refinedClusterColN<0) return -1;
            }
            SingleClusterInfo result=refineClusterByKMedoids(data,seeds,lClusterer,table,
                                                             refinedClusterColN,reportArea);
            if (result!=null) {
              clustersInfo.addSingleClusterInfo(result);
              visualizeRefinedClusters(table,refinedClusterColN,newColumn,layer);
              // newColumn is cleared only after a cluster yields a result, so later clusters write
              // into the same columns and only refresh the display.
              newColumn=false;
            }
            data.clear();
            seeds.clear();
          }
          currClusterIdx=clObj.clusterIdx;
          //find the threshold for selecting cluster seeds for the new cluster
          max=Double.NaN;
          for (int j=i; j<objectsOrdered.size() &&
                        objectsOrdered.elementAt(j).clusterIdx==currClusterIdx; j++) {
            DClusterObject co=objectsOrdered.elementAt(j);
            if (!Double.isNaN(co.reachabilityDistance) &&
                (Double.isNaN(max) || max<co.reachabilityDistance))
              max=co.reachabilityDistance;
          }
          thrMax=0.95*max;
        }
        data.add(clObj);
        // An object becomes a seed when its core or reachability distance is undefined, or its
        // reachability exceeds thrMax; with thrMax 9.5 an object reached at 9.8 is a seed, one
        // reached at 9.5 is not.
        if (Double.isNaN(clObj.coreDistance) ||
            Double.isNaN(clObj.reachabilityDistance) ||
            clObj.reachabilityDistance>thrMax) //significant peak
          seeds.add(clObj);
      }
    }
    // The loop processes a run only when the next one starts, so the final run is handled here.
    if (data.size()>0) {
      //last cluster
      if (newColumn) {
        refinedClusterColN=makeTableColumnsForRefinedClusters(table,origClusterColN);
        if (refinedClusterColN<0) return -1;
      }
      SingleClusterInfo result=refineClusterByKMedoids(data,seeds,lClusterer,table,
                                                       refinedClusterColN,reportArea);
      if (result!=null) {
        clustersInfo.addSingleClusterInfo(result);
        visualizeRefinedClusters(table,refinedClusterColN,newColumn,layer);
      }
    }
    return refinedClusterColN;
  }

  /**
  * Divides each cluster into "round" subclusters with the radius
  * not exceeding maxRadius
  */
  protected int refineBySweepPlane(double maxRadius, LayerClusterer lClusterer, DataTable table,
                            int origClusterColN, int refinedClusterColN,
                            boolean newColumn) {
    if (lClusterer==null || table==null) return -1;

    DGeoLayer layer=lClusterer.getLayer();
    if (layer==null) return -1;

    Vector<DClusterObject> objectsOrdered=lClusterer.getObjectsOrdered();
    if (objectsOrdered==null) return -1;
    int nObj=objectsOrdered.size();
    if (nObj<1) return -1;

    // fromIdx and toIdx mark the first and last positions of the current run in objectsOrdered;
    // inactive or noise entries lying between them stay inside that range.
    int currClusterIdx=-1;
    int fromIdx=-1, toIdx=-1;
    for (int i=0; i<objectsOrdered.size(); i++) {
      DClusterObject clObj=objectsOrdered.elementAt(i);
      if (layer.isObjectActive(clObj.idx) && clObj.clusterIdx>=0) { //belongs to a cluster
        if (clObj.clusterIdx!=currClusterIdx) { //new cluster has begun
          // A change of index closes the previous run, which is divided, stored and shown before
          // the bounds are reset.
          if (fromIdx>=0 && toIdx>=fromIdx) { //there was a previous cluster; it should be processed
            if (newColumn) {
              refinedClusterColN=makeTableColumnsForRefinedClusters(table,origClusterColN);
              if (refinedClusterColN<0) return -1;
            }
            SingleClusterInfo result=refineClusterBySweepPlane(objectsOrdered,fromIdx,toIdx,
                                                    maxRadius,lClusterer,table,
                                                    refinedClusterColN,reportArea);
            if (result!=null) {
              clustersInfo.addSingleClusterInfo(result);
              visualizeRefinedClusters(table,refinedClusterColN,newColumn,layer);
              newColumn=false;
            }
            toIdx=fromIdx=-1;
          }
          currClusterIdx=clObj.clusterIdx;
          fromIdx=i;
        }
        toIdx=i;
      }
    }
    // The loop processes a run only when the next one starts, so the final run is handled here.
    if (fromIdx>=0 && toIdx>=fromIdx) {
      //last cluster
      if (newColumn) {
        refinedClusterColN=makeTableColumnsForRefinedClusters(table,origClusterColN);
        if (refinedClusterColN<0) return -1;
      }
      SingleClusterInfo result=refineClusterBySweepPlane(objectsOrdered,fromIdx,toIdx,
                                              maxRadius,lClusterer,table,
                                              refinedClusterColN,reportArea);
      if (result!=null) {
        clustersInfo.addSingleClusterInfo(result);
        visualizeRefinedClusters(table,refinedClusterColN,newColumn,layer);
      }
    }
    return refinedClusterColN;
  }

  /**
  * Creates an object layer, on which all cluster specimens are placed.
  * If this layer already exists, it is updated with the current results,
  * i.e. its objects and thematic data are replaced.
  */
  protected void putClusterSpecimensOnMap() {
    // Requires at least one refined cluster and a LayerClusterer as distance meter, because the
    // prototype geometry comes from that clusterer's layer.
    if (clustersInfo==null || clustersInfo.getClustersCount()<1) return;
    if (clustersInfo.distanceMeter==null ||
        !(clustersInfo.distanceMeter instanceof LayerClusterer))
      return;
    LayerClusterer lClusterer=(LayerClusterer)clustersInfo.distanceMeter;
    if (lClusterer.layer==null) return;
    //Clear highlighting
    core.getHighlighterForSet(lClusterer.layer.getEntitySetIdentifier()).clearSelection(this);

    //We'll create a table with specimens or prototypes of the clusters
    DataTable prevSPTable=spTable;
    // A fresh table is built on every call; it keeps the previous table's name, and the previous
    // table is removed from the data loader only once there are objects to show.
    spTable=new DataTable();
    if (prevSPTable!=null)
      spTable.setName(prevSPTable.getName());
    else {
      String suffix="clusters";
      if (clustersInfo.table!=null && clustersInfo.clustersColN>=0)
        suffix=clustersInfo.table.getAttributeName(clustersInfo.clustersColN);
      // For example, a cluster column named "Clusters 1" gives the name "Prototypes of the
      // Clusters 1".
      spTable.setName("Prototypes of the "+suffix);
    }
    spTable.setEntitySetIdentifier(lClusterer.layer.getEntitySetIdentifier());
    // Column 0 holds the cluster label and takes the original cluster column's value list and
    // colours, so prototypes are coloured like their clusters.
    spTable.addAttribute("Cluster N","_cluster_N_",AttributeTypes.character);
    if (clustersInfo.table!=null && clustersInfo.clustersColN>=0) {
      Attribute clAttr=clustersInfo.table.getAttribute(clustersInfo.clustersColN);
      spTable.getAttribute(0).setValueListAndColors(clAttr.getValueList(),clAttr.getValueColors());
    }
    // Columns 1 to 4 are filled by position below: prototype number, radius, member count and mean
    // distance to members.
    spTable.addAttribute("Prototype N","_specimen_N_",AttributeTypes.integer);
    spTable.addAttribute("Distance threshold","_distance_thr_",AttributeTypes.real);
    spTable.addAttribute("N of neighbours","_N_neighbours_",AttributeTypes.integer);
    spTable.addAttribute("Mean distance to neighbours","_min_dist_neighb_",AttributeTypes.real);

    Vector<DGeoObject> spObjects=new Vector<DGeoObject>(50,50);
    // Each specimen's object is copied from the clusterer's layer with highlighting and selection
    // cleared, and its record is added in the same step, so record i belongs to object i, which
    // the thematic-data loop below relies on.
    for (int clIdx=0; clIdx<clustersInfo.clusterInfos.size(); clIdx++) {
      SingleClusterInfo clIn=clustersInfo.clusterInfos.elementAt(clIdx);
      if (clIn.specimens==null || clIn.specimens.size()<=0) continue;
      for (int spIdx=0; spIdx<clIn.specimens.size(); spIdx++) {
        ClusterSpecimenInfo spec=clIn.specimens.elementAt(spIdx);
        if (spec.specimen==null) continue;
        DGeoObject gobj=lClusterer.getDGeoObject(spec.specimen);
        if (gobj==null) continue;
        DGeoObject copy=gobj.makeCopy();
        copy.setIsHighlighted(false);
        copy.setIsSelected(false);
        spObjects.addElement(copy);
        DataRecord rec=new DataRecord(copy.getIdentifier(),copy.getLabel());
        spTable.addDataRecord(rec);
        rec.setAttrValue(clIn.clusterLabel,0);
        // Prototype numbers are 1-based within each cluster: the third specimen of a cluster gets
        // 3.
        rec.setNumericAttrValue(spIdx+1,String.valueOf(spIdx+1),1);
        rec.setNumericAttrValue(spec.distanceThr,String.valueOf(spec.distanceThr),2);
        rec.setNumericAttrValue(spec.nSimilarOrig,String.valueOf(spec.nSimilarOrig),3);
        rec.setNumericAttrValue(spec.meanDistOrig,String.valueOf(spec.meanDistOrig),4);
      }
    }
    // If no specimen resolved to a geo object, nothing is shown and the new spTable is not
    // registered.
    if (spObjects.size()<1) return;
    DataLoader dLoader=core.getDataLoader();
    if (prevSPTable!=null)
      dLoader.removeTable(prevSPTable.getContainerIdentifier());
    for (int i=0; i<spObjects.size(); i++)
      spObjects.elementAt(i).setThematicData(spTable.getDataRecord(i));
    // On the first call the new layer copies type, geography, movement and entity set from the
    // clusterer's layer. It is added to the map without being drawn there, then looked up on the
    // "_blank_" map to obtain spLayerCopy.
    if (spLayer==null) {
      spLayer=new DGeoLayer();
      spLayer.setType(lClusterer.layer.getType());
      spLayer.setName(spTable.getName());
      spLayer.setGeoObjects(spObjects,true);
      spLayer.setGeographic(lClusterer.layer.isGeographic());
      spLayer.setHasMovingObjects(lClusterer.layer.getHasMovingObjects());
      spLayer.setEntitySetIdentifier(lClusterer.layer.getEntitySetIdentifier());
      DrawingParameters dp=spLayer.getDrawingParameters();
      if (dp==null) {
        dp=new DrawingParameters();
        spLayer.setDrawingParameters(dp);
      }
      // Random hue, with saturation and brightness each between 0.8 and 1.
      dp.lineColor=java.awt.Color.getHSBColor((float)Math.random(),1-0.2F*(float)Math.random(),1-0.2F*(float)Math.random());
      dp.lineWidth=2;
      dp.transparency=0;
      //add the new layer to the map
      dLoader.addMapLayer(spLayer,-1);
      dLoader.processTimeReferencedObjectSet(spLayer);
      spLayer.setLayerDrawn(false);
      //put it on a separate map
      workMapView=core.getUI().getMapViewer("_blank_");
      int lidx=workMapView.getLayerManager().getIndexOfLayer(spLayer.getContainerIdentifier());
      if (lidx>=0)
        spLayerCopy=(DGeoLayer)workMapView.getLayerManager().getGeoLayer(lidx);
      // The clustered layer's instance on that work map is hidden, so only the prototypes are
      // drawn there.
      lidx=workMapView.getLayerManager().getIndexOfLayer(lClusterer.layer.getContainerIdentifier());
      if (lidx>=0) {
        DGeoLayer clLayerCopy=(DGeoLayer)workMapView.getLayerManager().getGeoLayer(lidx);
        clLayerCopy.setLayerDrawn(false);
      }
    }
    else { // the layer to place the result already exists, but its content should be replaced
      // Later calls keep both layer instances and replace their objects, after erasing the
      // previous display from the work map.
      DisplayProducer dpr=core.getDisplayProducer();
      dpr.eraseDataFromMap(spLayerCopy,workMapView);
      spLayer.setGeoObjects(spObjects,true);
      spLayer.notifyPropertyChange("ObjectSet",null,null);
      if (spLayerCopy!=null) {
        spLayerCopy.setGeoObjects(spObjects,true);
        spLayerCopy.notifyPropertyChange("ObjectSet",null,null);
      }
    }
    // The table is registered and linked to both layer instances under the same table number.
    int tblN=dLoader.addTable(spTable);
    dLoader.processTimeReferencedObjectSet(spTable);
    spLayer.setDataTable(spTable);
    dLoader.setLink(spLayer,tblN);
    spLayer.setLinkedToTable(true);
    if (spLayerCopy!=null) {
      spLayerCopy.setDataTable(spTable);
      dLoader.setLink(spLayerCopy,tblN);
      spLayerCopy.setLinkedToTable(true);
    }
    // The work map colours the prototypes by their cluster label.
    if (spLayerCopy!=null && workMapView!=null) {
      DisplayProducer dpr=core.getDisplayProducer();
      Vector clAttr=new Vector(1,1);
      clAttr.addElement(spTable.getAttributeId(0));
      dpr.displayOnMap("qualitative_colour",spTable,clAttr,spLayerCopy,workMapView);
    }
  }

  /**
  * Adds two columns to the data table: one for cluster names and another
  * for cluster centroid names
  */
  protected int makeTableColumnsForRefinedClusters(DataTable table, int origClusterColN) {
    // Cancelling the first dialog returns -1 and adds nothing; otherwise two columns are appended
    // and the index of the first is returned, so the centroid column sits at that index + 1, where
    // makeSingleClusterInfo and visualizeRefinedClusters expect it.
    if (table==null) return -1;
    String attrName=(origClusterColN>=0)?
                        table.getAttributeName(origClusterColN)+"; refined":
                        "Clusters refined";
    String colName=spade.lib.basicwin.Dialogs.askForStringValue(core.getUI().getMainFrame(),
                      "Column name?",attrName,
                      "A column with cluster names will be created in the table "+table.getName(),
                      "New column",false);
    if (colName==null) return -1;
    // The identifier uses the attribute count before adding, so with 7 attributes the ids are
    // "_clusters_8", then "_centroids_9".
    Attribute attr=new Attribute("_clusters_"+(table.getAttrCount()+1),AttributeTypes.character);
    attr.setName(colName);
    table.addAttribute(attr);
    int refinedClusterColN=table.getAttrCount()-1;
    // With an original column "Clusters" the proposed names are "Clusters; refined" and "Centroids
    // of Clusters; refined".
    attrName="Centroids of "+attrName;
    colName=spade.lib.basicwin.Dialogs.askForStringValue(core.getUI().getMainFrame(),
        "Column name?",attrName,
        "A column with cluster centroids will be created in the table "+table.getName(),
        "New column",false);
    attr=new Attribute("_centroids_"+(table.getAttrCount()+1),AttributeTypes.character);
    attr.setName(colName);
    table.addAttribute(attr);
    return refinedClusterColN;
  }

  /**
  * Displays the refined clusters on the map
  */
  protected void visualizeRefinedClusters(DataTable table, int refinedClusterColN,
                                          boolean newColumn, DGeoLayer layer) {
    // With a new column, the refined labels are displayed on the "_blank_" map using that map's
    // instance of the layer, or on the main map when the layer is not found there. With an
    // existing column, listeners are told that the values of both refined columns changed.
    Vector clAttr=new Vector(2,1);
    clAttr.addElement(table.getAttributeId(refinedClusterColN));
    if (newColumn) {
      MapViewer mw=core.getUI().getMapViewer("_blank_");
      int lidx=mw.getLayerManager().getIndexOfLayer(layer.getContainerIdentifier());
      if (lidx>=0)
        layer=(DGeoLayer)mw.getLayerManager().getGeoLayer(lidx);
      else
        mw=core.getUI().getMapViewer("main");
      DisplayProducer dpr=core.getDisplayProducer();
      dpr.displayOnMap("qualitative_colour",table,clAttr,layer,mw);
    }
    else {
      clAttr.addElement(table.getAttributeId(refinedClusterColN+1));
      table.notifyPropertyChange("values",null,clAttr);
    }
  }

  /**
  * fromIdx, toIdx - the bounds of a single OPTICS cluster in the objectsOrdered
  * Finds "round" subclusters in the cluster of objectsOrdered, further defined
  * by the parameters fromIdx and toIdx.
  * The value of maxRadius is used as max radius
  */
  protected SingleClusterInfo refineClusterBySweepPlane(Vector<DClusterObject> objectsOrdered,
                                             int fromIdx, int toIdx, double maxRadius,
                                             LayerClusterer lClusterer, DataTable table,
                                             int refinedClusterColN,
                                             TextArea reportArea) {
    // Returns null for a negative or out-of-range start; toIdx is not checked here.
    if (objectsOrdered==null || fromIdx<0 || objectsOrdered.size()<fromIdx+1) return null;
    // The clusterer's threshold is cleared while subclusters are built and measured, and put back
    // on both return paths below.
    double distanceThreshold=lClusterer.distanceThreshold;
    lClusterer.distanceThreshold=Double.NaN;
    RoundClustersProducer<DClusterObject> rClProd=new RoundClustersProducer<DClusterObject>();
    HashMap<DClusterObject,ArrayList<DClusterObject>> result=rClProd.getRoundClusters(objectsOrdered,fromIdx,toIdx,lClusterer,maxRadius);
    // Cluster numbers in reports and labels are clusterIdx + 1, so index 0 is reported as Cluster
    // 1.
    int clusterN=objectsOrdered.elementAt(fromIdx).clusterIdx+1;
    if (result==null || result.size()<1) {
      reportArea.append("Cluster "+clusterN+": failed to divide into subclusters!\r\n");
      lClusterer.distanceThreshold=distanceThreshold;
      return null;
    }
    reportArea.append("Cluster "+clusterN+" has been divided into "+result.size()+" subclusters.\r\n");

    // Here maxRadius, not the clusterer's threshold, sets the minimum subcluster radius: with
    // maxRadius 50 no radius is stored below 10.
    SingleClusterInfo clInfo=makeSingleClusterInfo(result,clusterN,lClusterer,maxRadius,table,refinedClusterColN);
    //restore the distance threshold
    lClusterer.distanceThreshold=distanceThreshold;
    if (clInfo==null || clInfo.getSpecimensCount()<1)
      return null;

    // The specimen ids replace the highlighter's selection for the table's entity set, so the
    // prototypes of the cluster processed last end up selected.
    Vector objIds=new Vector(result.size(),5);
    for (int i=0; i<clInfo.getSpecimensCount(); i++) {
      ClusterSpecimenInfo spec=clInfo.getClusterSpecimenInfo(i);
      objIds.addElement(spec.specimen.id);
    }
    reportArea.append("\r\n");
    core.getHighlighterForSet(table.getEntitySetIdentifier()).replaceSelectedObjects(this, objIds);
    return clInfo;
  }

  /**
  * Applies the k-medoids algorithm to split the ArrayList "data" into clusters
  * with the chosen representative objects ("seeds")
  */
  protected SingleClusterInfo refineClusterByKMedoids(ArrayList<DClusterObject> data,
                    ArrayList<DClusterObject> seeds,
                    LayerClusterer lClusterer, // lclusterer has a distance function between DClusterObjectes
                    DataTable table, int refinedClusterColN,
                    TextArea reportArea) {
    // An empty list is reported as an error through showMessage.
    if (data==null || data.size()<1) {
      showMessage("No active objects found!",true);
      return null;
    }
    int clusterN=data.get(0).clusterIdx+1;
    boolean divide=false;
    // Division needs at least 4 objects and 2 seeds; otherwise the cluster stays whole and a
    // single centroid represents it.
    if (data.size()<4) {//small clusters are not divided
      reportArea.append("Cluster "+clusterN+": only "+data.size()+" objects; not divided.\r\n");
    }
    else if (seeds==null || seeds.size()<1) {
      reportArea.append("Cluster "+clusterN+"("+data.size()+
                        " objects) : no suitable seeds; not divided.\r\n");
    }
    else if (seeds.size()<2) {
      reportArea.append("Cluster "+clusterN+"("+data.size()+
                        " objects) : only one seed found; not divided.\r\n");
    }
    else
      divide=true;

    //check if there are seeds that are too close to each other
    boolean reduced=false;
    if (divide) {
      // Seeds closer than twice the clusterer's threshold are thinned: each pass finds the closest
      // pair, removes one seed and repeats until one seed is left or no pair is that close.
      double minDistBetweenSeeds=lClusterer.distanceThreshold*2;
      double minDist=Double.NaN, d;
      int idx;
      double minD[]=new double[seeds.size()];
      double sumD[]=new double[seeds.size()];
      do {
        minDist=Double.NaN;
        idx=-1;
        for (int i=0; i<seeds.size(); i++) {
          minD[i]=Double.NaN;
          sumD[i]=0;
          for (int j=0; j<seeds.size(); j++)
            if (j!=i) {
              d=lClusterer.distance(seeds.get(i),seeds.get(j));
              if (Double.isNaN(minD[i]) || d<minD[i])
                minD[i]=d;
              sumD[i]+=d;
              if (Double.isNaN(minDist) || d<minDist) {
                minDist=d; idx=i;
              }
            }
        }
        // Among seeds whose own nearest distance equals the overall minimum, the one with the
        // smallest sum of distances to all others is removed; ties keep the first found. Example
        // with threshold 1 (limit 2): A-B 1, A-C 5 and B-C 5.5 give sums A 6 and B 6.5, so A goes,
        // and B-C at 5.5 ends the loop with 2 seeds.
        if (idx>=0 && minDist<minDistBetweenSeeds) {
            for (int i=0; i<seeds.size(); i++) //seeds of similar minimal distances
              if (i!=idx && minD[i]<=minDist && sumD[i]<sumD[idx])
                idx=i; //select the most central seed
            seeds.remove(idx);
            reduced=true;
        }
      } while (seeds.size()>1 && !Double.isNaN(minDist) && minDist<minDistBetweenSeeds);
      // The distance reported is the minimum found in the last pass.
      if (seeds.size()<2) {
        reportArea.append("Cluster "+clusterN+"("+data.size()+
                          " objects) : too small distance between candidate seeds ("+minDist+"); not divided.\r\n");
        divide=false;
      }
      else
        reportArea.append("Cluster "+clusterN+"("+data.size()+" objects) : distance between candidate seeds ="+minDist+"; will be divided.\r\n");
    }

    Vector objIds=null;

    // The threshold is saved, cleared for k-medoids and the centroid search, and restored on both
    // later exits; the saved value also sets the minimum subcluster radius.
    double distanceThreshold=lClusterer.distanceThreshold;
    lClusterer.distanceThreshold=Double.NaN;
    KMedoids<DClusterObject> km=new KMedoids<DClusterObject>(lClusterer);
    HashMap<DClusterObject,ArrayList<DClusterObject>> result=null;
    if (divide) {
      result=km.doClustering(data,seeds);
      // A result with fewer than 2 groups counts as a failure and falls back to the undivided
      // case.
      if (result==null || result.size()<2) {
        reportArea.append("Cluster "+clusterN+": failed to divide by means of KMedoids; preserved.\r\n");
        //if the method fails, the whole cluster will be treated as a single substructure
        divide=false;
      }
      else
        reportArea.append("Cluster "+clusterN+" has been divided into "+result.size()+" subclusters.\r\n");
    }
    if (!divide) { //the whole cluster is treated as a single substructure
      // The undivided cluster becomes one entry: its centroid mapped to the whole list.
      DClusterObject centre=km.getCentroid(data);
      if (centre==null) {
        reportArea.append("Cluster "+clusterN+": failed to find a centroid.\r\n");
        lClusterer.distanceThreshold=distanceThreshold;
        return null;
      }
      result=new HashMap<DClusterObject,ArrayList<DClusterObject>>(10);
      result.put(centre, data);
    }

    SingleClusterInfo clInfo = makeSingleClusterInfo(result,clusterN,lClusterer,distanceThreshold,
                                table,refinedClusterColN);
    //restore the distance threshold
    lClusterer.distanceThreshold=distanceThreshold;

    if (clInfo==null || clInfo.getSpecimensCount()<1)
      return null;
    if (objIds==null)
      objIds=new Vector(result.size(),5);
    else
      objIds.removeAllElements();
    for (int i=0; i<clInfo.getSpecimensCount(); i++)
      objIds.addElement(clInfo.getClusterSpecimenInfo(i).specimen.id);

    // The selection is replaced, as in the round-subcluster variant.
    core.getHighlighterForSet(table.getEntitySetIdentifier()).replaceSelectedObjects(this, objIds);
    return clInfo;
  }

  /**
   * Radius is the largest distance from the centroid to any listed member; it starts at 0, so it
   * is never negative, and it is NaN for null input or an empty list.
   */
  public double getClusterRadius(ArrayList<DClusterObject> cluster, DClusterObject centroid,
                                 DistanceMeter dm){
    if (cluster==null || centroid==null || cluster.size()<1) return Double.NaN;
    double maxd=0,d;
    for (DClusterObject member:cluster) {
      d=dm.distance(centroid, member);
      if (d>maxd) maxd=d;
    }
    return maxd;
  }

  /**
  * Creates a SingleClusterInfo with cluster specimens that contains the given HashMap
  */
  protected SingleClusterInfo makeSingleClusterInfo(HashMap<DClusterObject,ArrayList<DClusterObject>> subClusters,
                                       int clusterN, DistanceMeter dm, double distanceThreshold,
                                       DataTable table, int refinedClusterColN){
    if (subClusters==null || subClusters.size()<1) return null;
    SingleClusterInfo clInfo = new SingleClusterInfo();
    clInfo.clusterN=clusterN;
    clInfo.clusterLabel=String.valueOf(clusterN);
    clInfo.origSize=0;

    // clN counts accepted centres, so the HashMap's key order decides which subcluster gets which
    // number.
    int clN=0;
    for (DClusterObject centre:subClusters.keySet()) {
      if (centre==null) continue;
      int idx=table.indexOf(centre.id);
      // Centres missing from the table are skipped and get no number, label or specimen entry, and
      // their members are not labelled either.
      if (idx<0) continue;
      centre.isSpecimen=true;
      centre.subIdx=clN;
      centre.specimenId=centre.id;
      ++clN;
      ArrayList<DClusterObject> cluster = subClusters.get(centre);
      // origSize sums the member list sizes of the accepted centres.
      clInfo.origSize+=cluster.size();
      ClusterSpecimenInfo clSpec=new ClusterSpecimenInfo();
      clSpec.specimen=centre;
      clSpec.nSimilarOrig=cluster.size();
      clSpec.distanceThr=getClusterRadius(cluster,centre,dm);
      // A radius below a fifth of distanceThreshold is raised to it; with a threshold of 10 a
      // radius of 0.5 becomes 2. A NaN threshold makes the test false and leaves the radius as
      // computed.
      if (clSpec.distanceThr<distanceThreshold/5) //may be just an isolated outlier
        clSpec.distanceThr=distanceThreshold/5;
      clSpec.origDistanceThr=clSpec.distanceThr;
      clInfo.addSpecimen(clSpec);
      // Labels are clusterIdx + 1, a dot and the 1-based subcluster number, so the second
      // subcluster of index 2 is "3.2".
      String clName=String.valueOf(centre.clusterIdx+1)+"."+clN;
      reportArea.append(clName+" : size = "+clSpec.nSimilarOrig+"; radius = "+clSpec.distanceThr+
                        "; centroid ID = "+centre.id+"\r\n");
      DataRecord rec=table.getDataRecord(idx);
      rec.setAttrValue(clName,refinedClusterColN);
      // The centroid column, one after the label column, holds "yes" for the centre and "no" for
      // each member.
      rec.setAttrValue("yes",refinedClusterColN+1);
      double sumDist=0;
      // Members equal to the centre are skipped and add no distance; members missing from the
      // table are skipped as well, but are still counted in nSimilarOrig.
      for (DClusterObject member:cluster)
        if (!member.equals(centre)) {
          idx=table.indexOf(member.id);
          if (idx<0) continue;
          member.isSpecimen=false;
          member.subIdx=centre.subIdx;
          member.specimenId=centre.specimenId;
          rec=table.getDataRecord(idx);
          rec.setAttrValue(clName,refinedClusterColN);
          rec.setAttrValue("no",refinedClusterColN+1);
          sumDist+=dm.distance(centre, member);
        }
      // The mean divides by the whole list size, so with 4 listed objects including the centre and
      // member distances 1, 2 and 3 it is 6/4 = 1.5.
      clSpec.meanDistOrig=sumDist/clSpec.nSimilarOrig;
    }
    return clInfo;
  }

  //Implementation of ActionListener

  public void actionPerformed(ActionEvent e) {
    // Only the "closed" action of uiFrame is handled. OK and cancel both end by disposing the
    // window and dropping all session state, so the next refineClusters builds a new UI,
    // ClustersInfo and prototype layer.
    if (e.getSource().equals(uiFrame) && e.getActionCommand().equals("closed")) {
      if (!uiFrame.wasCancelled() && cbUI!=null) { //build the classifier
        ClustersInfo clInfoMod=cbUI.getClustersInfo();
        //no need to keep the original distance matrix
        ((LayerClusterer)clInfoMod.distanceMeter).distMatrix=null;
        // The classifier is built from the ClustersInfo as edited in the UI and registered with
        // the core under the name entered.
        ObjectsToClustersAssigner clAssigner=new ObjectsToClustersAssigner(clInfoMod);
        String name=spade.lib.basicwin.Dialogs.askForStringValue(core.getUI().getMainFrame(),
            "Name of the classifier?", clAssigner.getName(), null, "Name of the classifier?", false);
        clAssigner.setName(name);
        core.registerProcessor(clAssigner);
        showMessage("The classifier has been added to the tools for analysis",false);
        // Objects on the work map's layer instance at positions past spLayer's count are copied
        // into spLayer, so both end up with the same number of objects.
        if (spLayer!=null && spLayerCopy!=null &&
            spLayer.getObjectCount()<spLayerCopy.getObjectCount()) {
          for (int i=spLayer.getObjectCount(); i<spLayerCopy.getObjectCount(); i++)
            spLayer.addGeoObject(spLayerCopy.getObject(i).makeCopy());
        }
        DGeoLayer origLayer=cbUI.getOrigLayer();
        DataTable table=origLayer.getThematicData();
        if (table!=null) {
          //enter the classes into the table
          String prompts[]={"Class labels:","Is a prototype? (yes or no):"};
          String aNames[]={"Class by "+name,"Prototype in "+name+"?"};
          aNames=spade.lib.basicwin.Dialogs.editStringValues(core.getUI().getMainFrame(), prompts, aNames,
              "To store the resulting classes, in the table, 2 attributes will be added. "+
              "Specify the names of the new attributes:",
              "Store classes in table",true);
          if (aNames!=null) {
            int i0=table.getAttrCount();
            table.addAttribute(aNames[0],"_classes_"+i0,AttributeTypes.character);
            table.addAttribute(aNames[1],"_is_specimen_"+i0,AttributeTypes.character);
            DClusterObject[] clusteredObjects=cbUI.getClusteredObjects();
            for (int i=0; i<clusteredObjects.length; i++) {
              DataRecord rec=table.getDataRecord(table.indexOf(clusteredObjects[i].id));
              // Only objects whose record is found get values.
              if (rec!=null) {
                if (clusteredObjects[i].clusterIdx>=0)
                  rec.setAttrValue(String.valueOf(clusteredObjects[i].clusterIdx+1),i0);
                else
                  rec.setAttrValue("noise",i0);
                rec.setAttrValue((clusteredObjects[i].isSpecimen)?"yes":"no",i0+1);
              }
            }
            Vector v=new Vector(2,1);
            v.add(table.getAttributeId(i0));
            v.add(table.getAttributeId(i0+1));
            table.notifyPropertyChange("new_attributes",null,v);
            // After both new attributes are announced, only the class attribute stays in v and is
            // displayed; it takes the prototype table's cluster value list and colours when that
            // table exists.
            v.removeElementAt(1);
            Attribute attr=table.getAttribute(i0);
            Attribute attr0=(spTable==null)?null:spTable.getAttribute("_cluster_N_");
            if (attr0!=null)
              attr.setValueListAndColors(attr0.getValueList(),attr0.getValueColors());
            core.getDisplayProducer().displayOnMap("qualitative_colour",table,
                                                   v,origLayer,cbUI.getMapViewer());
          }
        }
      }
      else if (cbUI!=null) //cancelled, refinement to be undone
        cbUI.restoreState(0,false);
      uiFrame.dispose();
      uiFrame=null;
      cbUI.destroy();
      cbUI=null;
      clustersInfo=null;
      spLayer=null;
      spLayerCopy=null;
      spTable=null;
      workMapView=null;
    }
  }

  //Implementation of WindowListener
  public void windowActivated(WindowEvent e) {}
  /**
   * Either window event drops the reference to the report frame, so the next refinement creates a
   * new one.
   */
  public void windowClosed(WindowEvent e) {
    if (e.getSource().equals(reportFrame)) {
      reportFrame=null;
    }
  }

  /**
   * Closing is handled by disposing the report frame and forgetting it.
   */
  public void windowClosing(WindowEvent e) {
    if (e.getSource().equals(reportFrame)) {
      reportFrame.dispose();
      reportFrame=null;
    }
  }
  public void windowDeactivated(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowOpened(WindowEvent e) {}

}
