/*
 * Lets the user pick a map window and a layer of moving objects. It then opens a control frame
 * whose widgets write into the layer's MovementShowParameters and ask the layer manager to redraw,
 * so the map shows processed special points instead of the original positions, or alongside them.
 * The store button records the current special points of all objects as a new step. If
 * pseudo-trajectories are requested between the first and second store, the stored steps of each
 * active object become a pseudo-trajectory in a new layer with a per-step point table, and
 * optional convex hulls of the original positions nearest each point go into a separate area
 * layer. Each instance keeps its own step counter and build state, while the static pointRecorders
 * list links all open instances so a store action can be replayed in the others.
 */
package spade.analysis.tools.moves;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import spade.analysis.system.DataLoader;
import spade.analysis.system.ESDACore;
import spade.analysis.system.WindowManager;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.OKDialog;
import spade.lib.basicwin.RowLayout;
import spade.lib.color.CS;
import spade.lib.util.IntArray;
import spade.lib.util.ObjectWithMeasure;
import spade.lib.util.StringUtil;
import spade.time.TimeCount;
import spade.time.TimeReference;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.SpatialEntity;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DGeoObject;
import spade.vis.dmap.DLayerManager;
import spade.vis.dmap.DMovingObject;
import spade.vis.dmap.DrawingParameters;
import spade.vis.dmap.LineSegmentAttributes;
import spade.vis.dmap.MovementShowParameters;
import spade.vis.dmap.SpecialParameters;
import spade.vis.dmap.SpecialPoints;
import spade.vis.geometry.GeoComp;
import spade.vis.geometry.RealPoint;
import spade.vis.geometry.RealPolyline;
import spade.vis.map.MapViewer;
import spade.vis.space.GeoLayer;
import spade.vis.space.LayerManager;

import ui.SimpleMapView;

/**
* Configures/reconfigures layers with moving objects to show computed special
* points (e.g. lines connecting original and computed positions)
*/
public class ShowSpecialPoints extends BaseAnalyser implements WindowListener,
    ItemListener, ActionListener {
  /**
   * A list of all available ShowSpecialPoints -s for communication of the states
   * of "propagation" (if enabled, applies actions of this ShowSpecialPoints to others)
   */
  protected static Vector pointRecorders=null;

  /**
  * The layer with moving objects whose trajectories are to be handled
  */
  protected DGeoLayer moveLayer=null;
  /**
  * The layer manager for this layer (DLayerManager)
  */
  protected DLayerManager lMan=null;

  /**
  * The current map view
  */
  protected MapViewer mapView=null;
  /**
  * The number of currently stored step states of moving objects
  */
  protected int nStepsStored=0;
  /*
  * Control window
  */
  protected Frame cWin = null;
  /**
   * Checkbox to specify whether "Store current points" clicks are also replayed in every other
   * instance listed in pointRecorders; other instances read it and switch it temporarily through
   * getPropagatePointStoring and setPropagatePointStoring.
   */
  protected Checkbox cbApplyToOther = null;
  /**
  * Checkbox to specify whether the trajectories are to be shown
  */
  protected Checkbox cbShowTrajectories = null;
  /**
  * The choice of the operation applied to locations of the current and previous states
  */
  protected Choice chOperation = null;
  /**
  * Checkbox to switch on/off the processing (rather than show original positions)
  */
  protected Checkbox cbOperation = null;
  /**
  * Checkbox to specify whether pseudo-trajectories from the stored states are to be made
  */
  protected Checkbox cbMakePseudoTrajectories = null;
  /**
  * Checkbox to specify whether convex hulls for such percentages of the original
  * positions should be computed (the positions closest to the special points
  * are taken first)
  */
  protected Checkbox cbMakePercentileHulls = null;

  /**
   * Choice of how many time ticks to show; its items are the numbers 0 to 10, so the selected
   * index equals the chosen count.
   */
  protected Choice chNTicks=null;
  /**
   * Maximum number of last changes drawn as lines; parsed into maxNPointsToShow when an action
   * event arrives, and negative values become 0.
   */
  protected TextField tfNStepsToShow=null;
  /**
   * Dot radius in millimetres, parsed on an action event; values of zero or below become 0.5.
   */
  protected TextField tfDotRadius=null;
  /**
   * Read-only display of nStepsStored, rewritten on every store and clear.
   */
  protected TextField tfNStepsStored=null;
  /**
   * Percentages for the hulls, normalised by getChosenPercentiles; enabled only after the first
   * store.
   */
  protected TextField tfPercentiles=null;

  /**
   * Asks for a map window and a layer of moving objects, then builds and shows the control frame
   * and registers this instance in pointRecorders. A null core or UI, a missing map, a cancelled
   * dialog or the absence of suitable layers ends the call without a window.
   */
  public void run(ESDACore core) {
    if (core==null || core.getUI()==null)
      return;
    // A second call while the control window exists only brings that window to the front.
    if (cWin!=null) {
      cWin.toFront();
      return;
    }
    this.core=core;
    if (core.getUI().getCurrentMapViewer()==null ||
        core.getUI().getCurrentMapViewer().getLayerManager()==null) {
      showMessage("No map exists!",true);
      return;
    }
    mapView=core.getUI().getCurrentMapViewer();
    WindowManager winMan = core.getWindowManager();
    // Collects every window that contains a map viewer; the selection dialog is offered only if at
    // least one is found, otherwise the current map viewer is kept.
    if (winMan!=null && winMan.getWindowCount()>0) {
      Choice chWin=new Choice();
      Vector maps=null;
      for (int i=0; i<winMan.getWindowCount(); i++)
        if (winMan.getWindow(i) instanceof Container) {
          MapViewer mv=SimpleMapView.findMapViewInContainer(winMan.getWindow(i));
          if (mv!=null) {
            if (maps==null)
              maps=new Vector(winMan.getWindowCount(),10);
            maps.addElement(mv);
            Window win=winMan.getWindow(i);
            chWin.add((win instanceof Frame)?((Frame)win).getTitle():win.getName());
          }
        }
      if (chWin.getItemCount()>0) {
        // Item 0 stands for the current map viewer, so the other items are shifted by one relative
        // to the maps vector.
        chWin.insert("Main window",0);
        chWin.select(0);
        Panel p=new Panel(new RowLayout(10,2));
        p.add(new Label("Map window:"));
        p.add(chWin);
        Panel mainP=new Panel(new ColumnLayout());
        mainP.add(new Label("In which map window to show special points?"));
        mainP.add(p);
        OKDialog dia=new OKDialog(core.getUI().getMainFrame(),"Select map window",true);
        dia.addContent(mainP);
        dia.show();
        if (dia.wasCancelled())
          return;
        // Choice index 3 selects maps element 2, while index 0 leaves mapView unchanged.
        if (chWin.getSelectedIndex()>0)
          mapView=(MapViewer)maps.elementAt(chWin.getSelectedIndex()-1);
      }
    }

    LayerManager lm = mapView.getLayerManager();
    // Only a DLayerManager can be handled; any other manager ends the call silently.
    if (!(lm instanceof DLayerManager))
      return;
    lMan=(DLayerManager)lm;
    Vector moveLayers=new Vector(lMan.getLayerCount(),1);
    for (int i=0; i<lMan.getLayerCount(); i++) {
      GeoLayer layer=lMan.getGeoLayer(i);
      // A layer qualifies if it is a DGeoLayer whose first object is a DMovingObject; later
      // objects are not checked.
      if (layer instanceof DGeoLayer && layer.getObjectCount()>0 &&
          layer.getObjectAt(0) instanceof DMovingObject)
        moveLayers.addElement(layer);
    }
    if (moveLayers.size()<1) {
      showMessage("No layers with trajectories found!",true);
      return;
    }
    Panel mainP = new Panel(new BorderLayout());
    mainP.add(new Label("Select the layer with trajectories to view special points:"), BorderLayout.NORTH);
    List list = new List(Math.max(moveLayers.size()+1, 5));
    for (int i=0; i<moveLayers.size(); i++)
      list.add(((GeoLayer)moveLayers.elementAt(i)).getName());
    // The last qualifying layer is preselected, and the list shows at least 5 rows.
    list.select(moveLayers.size() - 1);
    mainP.add(list, BorderLayout.CENTER);
    OKDialog dia = new OKDialog(core.getUI().getMainFrame(), "Special points from trajectories", true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;
    int idx = list.getSelectedIndex();
    if (idx < 0)
      return;
    moveLayer = (DGeoLayer) moveLayers.elementAt(idx);

    mainP = new Panel(new ColumnLayout());
    mainP.add(new Label("Compute and show special points of the trajectories from the layer"));
    mainP.add(new Label(moveLayer.getName(),Label.CENTER));
    mainP.add(new Label("in map \""+mapView.getMapFrame().getTitle()+"\""));
    Panel p=new Panel(new RowLayout(10,2));
    // While unchecked, the operation value sent to the layer stays 0 and original positions are
    // shown; the value is computed in itemStateChanged.
    cbOperation=new Checkbox("Operation:",false);
    cbOperation.addItemListener(this);
    p.add(cbOperation);
    chOperation=new Choice();
    chOperation.addItem("(mean_x,mean_y)");
    chOperation.addItem("median_x,median_y");
    chOperation.addItem("medoid");
    p.add(chOperation);
    chOperation.addItemListener(this);
    mainP.add(p);

    p=new Panel(new RowLayout(10,2));
    p.add(new Label("Dot radius (mm):"));
    tfDotRadius=new TextField("0.75",4);
    tfDotRadius.addActionListener(this);
    p.add(tfDotRadius);
    mainP.add(p);

    mainP.add(new Line(false));
    // Its state decides in actionPerformed whether a store is replayed in the other instances.
    cbApplyToOther=new Checkbox("Propagate point storing actions to other layers",false);
    p=new Panel(new BorderLayout(3,3));
    p.add(cbApplyToOther,BorderLayout.EAST);
    mainP.add(p);
    p=new Panel(new RowLayout(30,1));
    Button b=new Button("Store current points");
    b.setActionCommand("store");
    b.addActionListener(this);
    p.add(b);
    tfNStepsStored=new TextField("0",2);
    tfNStepsStored.setEditable(false);
    Panel pp=new Panel(new RowLayout(2,0));
    pp.add(tfNStepsStored);
    pp.add(new Label("steps stored"));
    p.add(pp);
    b=new Button("Clear history");
    b.setActionCommand("clear");
    b.addActionListener(this);
    p.add(b);
    mainP.add(p);

    cbMakePseudoTrajectories=new Checkbox("Construct pseudo-trajectories from the stored states",false);
    // Stays disabled until the first step is stored and is locked again from the second step on,
    // so the choice can only be made between the first and second stores.
    cbMakePseudoTrajectories.setEnabled(false);
    mainP.add(cbMakePseudoTrajectories);

    p=new Panel(new RowLayout(3,1));
    cbMakePercentileHulls=new Checkbox("Generate convex hulls for ",false);
    p.add(cbMakePercentileHulls);
    // Hull options become usable only after the first store, together with the pseudo-trajectory
    // checkbox.
    cbMakePercentileHulls.setEnabled(false);
    tfPercentiles=new TextField("50 75 95",30);
    p.add(tfPercentiles);
    tfPercentiles.setEnabled(false);
    p.add(new Label("% of the original points ordered by distances"));
    mainP.add(p);

    p=new Panel(new RowLayout(10,2));
    p.add(new Label("Show maximum"));
    tfNStepsToShow=new TextField("1",2);
    tfNStepsToShow.addActionListener(this);
    p.add(tfNStepsToShow);
    p.add(new Label("last changes (represented by lines)"));
    mainP.add(p);

    mainP.add(new Line(false));
    p=new Panel(new RowLayout(10,2));
    p.add(new Label("Show"));
    chNTicks=new Choice();
    for (int i=0; i<=10; i++)
      chNTicks.addItem(Integer.toString(i));
    p.add(chNTicks);
    chNTicks.addItemListener(this);
    p.add(new Label("ticks (works with time filter!)"));
    mainP.add(p);

    cbShowTrajectories=new Checkbox("Show the trajectories",true);
    mainP.add(cbShowTrajectories);
    cbShowTrajectories.addItemListener(this);

    cWin = new Frame("Show special points of trajectories");
    cWin.setLayout(new BorderLayout());
    cWin.add(mainP, BorderLayout.CENTER);
    core.getDisplayProducer().addAndShowWindow(cWin);
    cWin.addWindowListener(this);

    // The shared list is created by the first instance and grows with each opened control window.
    if (pointRecorders==null)
      pointRecorders=new Vector(20,20);
    pointRecorders.addElement(this);
  }

  /**
   * Returns the MovementShowParameters attached to the chosen layer. When the layer has no special
   * parameters or another kind, it creates a default one and attaches it, so callers can write to
   * the result directly.
   */
  protected MovementShowParameters getShowParams() {
    SpecialParameters sp=moveLayer.getSpecialParameters();
    if (sp!=null && sp instanceof MovementShowParameters)
      return (MovementShowParameters)sp;
    MovementShowParameters mp=new MovementShowParameters();
    moveLayer.setSpecialParameters(mp);
    return mp;
  }
  /**
  * Returns the movement processing to the original state
  * (depicting the original locations rather than this or that special points)
  */
  public void clearView() {
    MovementShowParameters mp=getShowParams();
    // Returns early when the defaults are already set, avoiding a needless redraw notification.
    if (mp.operation==0 && mp.showTrajectories)
      return;
    mp.operation=0;
    mp.showTrajectories=true;
    // Asks the layer manager to redraw with the reset parameters.
    lMan.notifyPropertyChange("DrawingParameters",null,null,true,false);
  }

  /**
   * Tables and layers used while pseudo-trajectories and hulls are built;
   * initializePseudoTrajectories and checkMakeHulls create them, and finalizePseudoTrajectories
   * drops them.
   */
  protected DataTable psPtData=null;
  protected DataTable psTrData=null;
  protected DGeoLayer psTrajLayer=null;
  protected DGeoLayer hullLayer=null;
  protected DataTable hullTable=null;
  /**
   * Per object copy of the active flags of its positions, taken at the first store; it is used for
   * the earliest pseudo-trajectory point and set to null after each build.
   */
  protected boolean ptActive[][]=null;

  /**
   * Called on the first store only: for each object of moveLayer it snapshots the active flags of
   * its line segment attributes, leaving null where there are none. The first special point can
   * then be measured against the positions active at that moment.
   */
  protected void storeFirstSpecialPointInfo() {
    ptActive=new boolean[moveLayer.getObjectCount()][];
    for (int iobj=0; iobj<moveLayer.getObjectCount(); iobj++) {
      ptActive[iobj]=null;
      LineSegmentAttributes segmAttr=((DMovingObject)moveLayer.getObject(iobj)).getLineSegmentAttributes();
      // A copy is taken so later changes of the live flags leave the snapshot intact.
      if (segmAttr!=null && segmAttr.active!=null)
        ptActive[iobj]=segmAttr.active.clone();
    }
  }

  /**
   * Parses the percentage field into a sorted array of distinct integers from 1 to 100 and writes
   * the normalised list back. It returns null when the field is absent, disabled or empty, or
   * yields no valid number. For example "95, 50%;50 abc 120" gives {50, 95}, and the field then
   * shows "50 95".
   */
  protected int[] getChosenPercentiles() {
    if (tfPercentiles==null || !tfPercentiles.isEnabled())
      return null;
    String str=tfPercentiles.getText();
    if (str==null || str.trim().length()<1)
      return null;
    str=str.trim();
    // Spaces, commas, semicolons and percent signs all separate tokens.
    StringTokenizer st=new StringTokenizer(str," ,;%",false);
    IntArray per=new IntArray(10,10);
    while(st.hasMoreTokens()) {
      String tok=st.nextToken();
      try {
        // Tokens that are not integers are skipped silently, as are values outside 1 to 100 and
        // duplicates.
        int k=Integer.parseInt(tok);
        if (k>0 && k<=100 && !per.contains(k))
          per.addElement(k);
      } catch (NumberFormatException nfe) {}
    }
    if (per.size()<1)
      return null;
    int p[]=per.getTrimmedArray();
    // Ascending order is required, because the hull loops reuse the points gathered for a smaller
    // percentage when processing the next one.
    if (p.length>1)
      Arrays.sort(p);
    str=Integer.toString(p[0]);
    for (int i=1; i<p.length; i++)
      str+=" "+p[i];
    tfPercentiles.setText(str);
    return p;
  }

  /**
   * Creates an empty hull table and area layer when hulls are requested and valid percentages are
   * given, unless both already exist; nothing is registered with the data loader here.
   */
  protected void checkMakeHulls() {
    if (hullTable!=null && hullLayer!=null)
      return;
    if (!cbMakePercentileHulls.getState())
      return;
    int []perc=getChosenPercentiles();
    if (perc==null)
      return;
    hullTable=new DataTable();
    hullTable.setName("Hulls of summarized positions from " + moveLayer.getName());
    // The attribute order defines the column indexes that hull records fill through the running
    // counter cN.
    hullTable.addAttribute("trajectory id","traj_id",AttributeTypes.character);
    hullTable.addAttribute("position id","pos_id",AttributeTypes.character);
    hullTable.addAttribute("percentile","percentile",AttributeTypes.integer);
    hullTable.addAttribute("point N","pt_n",AttributeTypes.integer);
    hullTable.addAttribute("step N","step_n",AttributeTypes.integer);
    hullTable.addAttribute("centre X","X",AttributeTypes.real);
    hullTable.addAttribute("centre Y","Y",AttributeTypes.real);
    hullTable.addAttribute("N original positions","N_positions",AttributeTypes.integer);
    hullTable.addAttribute("Mean distance","mean_distance",AttributeTypes.integer);
    hullTable.addAttribute("Max distance","max_distance",AttributeTypes.integer);

    hullLayer=new DGeoLayer();
    hullLayer.setName(hullTable.getName());
    // The hull layer holds areas.
    hullLayer.setType('A');
    hullLayer.setGeographic(moveLayer.isGeographic());
  }

  /**
   * Registers the hull layer and table with the data loader and links them. When no hull was
   * produced, it discards both so that checkMakeHulls creates them anew on the next build.
   */
  protected void addHullLayerAndTable() {
    if (hullTable==null || hullLayer==null)
      return;
    if (!hullTable.hasData() || hullLayer.getObjectCount()<1) {
      hullTable=null;
      hullLayer=null;
    }
    else {
      DataLoader dLoader=core.getDataLoader();
      dLoader.addMapLayer(hullLayer, mapView);
      // addTable returns the table number that setLink needs.
      int trTblN=dLoader.addTable(hullTable);
      hullLayer.setDataTable(hullTable);
      dLoader.setLink(hullLayer,trTblN);
      hullLayer.setLinkedToTable(true);
    }

  }

  /**
  * Creates a pseudo-trajectory whose positions are the stored special points
  * of the original object, with the step numbers as time references.
  * If percentiles are given, convex hulls of the original positions closest
  * to each special point are added to the hull layer.
  */
  protected DMovingObject createPseudoTrajectory(DGeoLayer moveLayer, int iobj, int hullPercentiles[]) {
    // Returns null when the object has fewer than two stored special points or all of them are
    // null. psPtData and psTrData must already exist, and hullTable and hullLayer must exist as
    // well when percentiles are given.
    if (moveLayer==null)
      return null;
    DMovingObject origObj=(DMovingObject)moveLayer.getObject(iobj);
    if (origObj==null)
      return null;
    SpecialPoints sp=origObj.getSpecialPoints();
    if (sp==null || sp.prevPoints==null || sp.prevPoints.size()<2)
      return null;
    //check if there is at least one non-null stored position
    boolean hasNotNull=false;
    for (int i=0; i<sp.prevPoints.size() && !hasNotNull; i++)
      hasNotNull=sp.prevPoints.elementAt(i)!=null;
    if (!hasNotNull)
      return null;
    //now we can make the trajectory
    DMovingObject mObj=new DMovingObject();
    mObj.setIdentifier(origObj.getIdentifier());
    mObj.setName(origObj.getName());
    mObj.setGeographic(origObj.isGeographic());
    double length=0;
    RealPoint pt0=null;
    int nPos=0;
    Vector ptIndexesWithDistances=(hullPercentiles==null)?null:new Vector(5000,1000);
    Vector pts4Hull=null;
    // Walks prevPoints from the highest index down, so positions are added oldest first; index 0
    // holds the latest stored step.
    for (int ipt=sp.prevPoints.size()-1; ipt>=0; ipt--)
      if (sp.prevPoints.elementAt(ipt)!=null) {
        // With nStepsStored=3 and three stored points, index 2 becomes step 1 and index 0 becomes
        // step 3. Null entries are skipped without using a point number.
        int stepN=nStepsStored-ipt;
        RealPoint specPt=(RealPoint)sp.prevPoints.elementAt(ipt);
        //create a record in the data table psPtData
        DataRecord pRec=new DataRecord(origObj.getIdentifier()+"_"+stepN);
        // Point record ids join the object identifier and the step number; columns 0 to 6 follow
        // the attribute order of psPtData.
        psPtData.addDataRecord(pRec);
        pRec.setAttrValue(mObj.getIdentifier(),0);
        pRec.setNumericAttrValue(stepN,Integer.toString(stepN),1);
        pRec.setNumericAttrValue(nPos,Integer.toString(nPos),2);
        pRec.setNumericAttrValue(specPt.x,StringUtil.floatToStr(specPt.x,2),3);
        pRec.setNumericAttrValue(specPt.y,StringUtil.floatToStr(specPt.y,2),4);
        // The step number is used as both start and end of an abstract time reference shared by
        // the point record, its hulls and the position.
        TimeCount t=new TimeCount(stepN);
        TimeReference tt=new TimeReference(t,t);
        pRec.setTimeReference(tt);
        //determine the average distance
        boolean active[]=null;
        // Only the first point uses the snapshot taken at the first store; later points use the
        // object's current active flags.
        if (nPos==0 && ptActive!=null)
          active=ptActive[iobj];
        else {
          LineSegmentAttributes segmAttr=((DMovingObject)moveLayer.getObject(iobj)).getLineSegmentAttributes();
          if (segmAttr!=null)
            active=segmAttr.active;
        }
        if (ptIndexesWithDistances!=null)
          ptIndexesWithDistances.removeAllElements();
        double sumDist=0; int nPoints=0;
        // Only active positions are measured, or all positions when there are no flags; each
        // distance is also kept with its position index for the percentile sort.
        for (int j=0; j<origObj.getPositionCount(); j++)
          if (active==null || active[j]) {
            RealPoint pt=origObj.getPositionAsPoint(j);
            Double dist=GeoComp.distance(pt.x,pt.y,specPt.x,specPt.y,moveLayer.isGeographic());
            if (ptIndexesWithDistances!=null)
              ptIndexesWithDistances.add(new ObjectWithMeasure(new Integer(j),dist.doubleValue()));
            sumDist+=dist;
            ++nPoints;
          }
        pRec.setNumericAttrValue(nPoints,Integer.toString(nPoints),5);
        // With fewer than two positions, the mean distance is written as 0 and no hulls are built.
        if (nPoints<2)
          pRec.setNumericAttrValue(0.0,"0.00",6);
        else {
          sumDist/=nPoints;
          pRec.setNumericAttrValue(sumDist,StringUtil.doubleToStr(sumDist,2),6);
          if (hullPercentiles!=null) {
            // Sorts the candidates by ascending distance, so the closest original positions are
            // taken first.
            Collections.sort(ptIndexesWithDistances);
            if (pts4Hull!=null)
              pts4Hull.removeAllElements();
            for (int iperc=0; iperc<hullPercentiles.length; iperc++) {
              // Index of the last point to include. With nPoints=9, 50 gives 10*0.5-1=4, so five
              // points. 75 gives 6.5, which rounds to 7, so eight points. 95 gives 8.5, which
              // rounds to 9 and is then capped to 8.
              double fidx=1.0f*hullPercentiles[iperc]*(nPoints+1)/100f-1;
              int idx=(int)Math.round(fidx);
              // Percentages that would give fewer than three points are skipped.
              if (idx>=2) {
                if (idx>=nPoints)
                  idx=nPoints-1;
                if (pts4Hull==null)
                  pts4Hull=new Vector(1000,1000);
                // sumDist, which held the overall mean, restarts from 0 for the first hull; later
                // percentages keep adding to it because pts4Hull grows step by step.
                if (pts4Hull.isEmpty())
                  sumDist=0;
                double maxDist=0;
                // Appends only the points beyond those collected for the previous, smaller
                // percentage; because of the sort, maxDist ends as the distance of the last point
                // added.
                for (int j=pts4Hull.size(); j<=idx; j++) {
                  ObjectWithMeasure om=(ObjectWithMeasure)ptIndexesWithDistances.elementAt(j);
                  Integer pIdx=(Integer)om.obj;
                  RealPoint pt=origObj.getPositionAsPoint(pIdx.intValue());
                  pts4Hull.addElement(pt);
                  sumDist+=om.measure;
                  maxDist=om.measure;
                }
                RealPoint hull[]=RealPoint.getConvexHull(pts4Hull,false,true);
                if (hull!=null) {
                  RealPolyline z=new RealPolyline();
                  z.p=hull;
                  // The polygon is closed only for three or more hull vertices.
                  z.isClosed=hull.length>2;
                  // The special point, not the hull's own centre, is set as the centroid.
                  z.setCentroid(specPt.x,specPt.y);
                  z.setZ(nPos,0.75f+nPos);
                  //record in the hull table
                  DataRecord hullRec=new DataRecord(pRec.getId()+"_"+hullPercentiles[iperc]);
                  // Hull record ids add the percentage to the point record id, e.g. the point id
                  // followed by "_75".
                  hullTable.addDataRecord(hullRec);
                  hullRec.setTimeReference(tt);
                  int cN=0;
                  hullRec.setAttrValue(origObj.getIdentifier(),cN++);
                  hullRec.setAttrValue(pRec.getId(),cN++);
                  hullRec.setNumericAttrValue(hullPercentiles[iperc],Integer.toString(hullPercentiles[iperc]),cN++);
                  hullRec.setNumericAttrValue(nPos,Integer.toString(nPos),cN++);
                  hullRec.setNumericAttrValue(stepN,Integer.toString(stepN),cN++);
                  hullRec.setNumericAttrValue(specPt.x,StringUtil.floatToStr(specPt.x,2),cN++);
                  hullRec.setNumericAttrValue(specPt.y,StringUtil.floatToStr(specPt.y,2),cN++);
                  hullRec.setNumericAttrValue(pts4Hull.size(),Integer.toString(pts4Hull.size()),cN++);
                  double meanDist=sumDist/pts4Hull.size();
                  hullRec.setNumericAttrValue(meanDist,StringUtil.doubleToStr(meanDist,2),cN++);
                  hullRec.setNumericAttrValue(maxDist,StringUtil.doubleToStr(maxDist,2),cN++);
                  //create a geographic object for the hull layer
                  SpatialEntity spe=new SpatialEntity(hullRec.getId());
                  spe.setGeometry(z);
                  spe.setThematicData(hullRec);
                  spe.setTimeReference(tt);
                  DGeoObject hullObj=new DGeoObject();
                  hullObj.setup(spe);
                  hullLayer.addGeoObject(hullObj);
                }
              }
            }
          }
        }
        // Length adds up the distances between consecutive special points.
        if (pt0!=null)
          length+=GeoComp.distance(pt0.x,pt0.y,specPt.x,specPt.y,mObj.isGeographic());
        mObj.addPosition(specPt,t,t,pRec);
        ++nPos;
        pt0=specPt;
      }
    //create a record in the data table psTrData
    DataRecord rec=new DataRecord(mObj.getIdentifier(),mObj.getName());
    // The trajectory record id equals the object identifier, which updatePseudoTrajectories relies
    // on to find the record in psTrData.
    psTrData.addDataRecord(rec);
    rec.setNumericAttrValue(mObj.getPositionCount(),Integer.toString(mObj.getPositionCount()),0);
    rec.setNumericAttrValue(length,StringUtil.doubleToStr(length,2),1);
    mObj.setThematicData(rec);
    return mObj;
  }

  /**
   * Builds the pseudo-trajectory layer from scratch when the second step is stored. It creates
   * psPtData and psTrData and builds one pseudo-trajectory per active object. It then registers
   * the tables and the layer with the data loader and triggers a redraw.
   */
  protected void initializePseudoTrajectories() {
    if (moveLayer==null || moveLayer.getObjectCount()<1)
      return;
    //create tables to contain the trajectory parameters and the summarized
    //positions
    psPtData=new DataTable();
    // Both tables ignore the time filter, since their time references are step numbers.
    psPtData.setTimeFilterToBeIgnored(true);
    psPtData.setName("Summarized positions from "+moveLayer.getName());
    psPtData.setNatureOfItems(5);
    psPtData.addAttribute("trajectory id","trId",AttributeTypes.character);
    psPtData.addAttribute("step N","step_n",AttributeTypes.integer);
    psPtData.addAttribute("point N","pt_n",AttributeTypes.integer);
    psPtData.addAttribute("X","X",AttributeTypes.real);
    psPtData.addAttribute("Y","Y",AttributeTypes.real);
    psPtData.addAttribute("N original positions","N_positions",AttributeTypes.integer);
    psPtData.addAttribute("Mean distance","mean_distance",AttributeTypes.integer);
    psTrData=new DataTable();
    psTrData.setTimeFilterToBeIgnored(true);
    psTrData.setName("Trajectories of summarized positions from "+moveLayer.getName());
    psTrData.addAttribute("N positions","N_pos",AttributeTypes.integer);
    psTrData.addAttribute("Length","length",AttributeTypes.real);
    psTrajLayer=new DGeoLayer();
    psTrajLayer.setName(psTrData.getName());
    psTrajLayer.setGeographic(moveLayer.isGeographic());
    psTrajLayer.setTimeMaskToBeIgnored(true);
    psTrajLayer.setTimeFilterToBeIgnored(true);
    // Recorded before checkMakeHulls, so a newly created hull layer gets registered, while an
    // existing one is only notified of its new objects.
    boolean noHullsExisted=hullLayer==null;
    checkMakeHulls();
    // Percentiles are passed on only when a hull layer exists and the hull checkbox is on.
    int perc[]=(hullLayer==null||!cbMakePercentileHulls.getState())?null:getChosenPercentiles();
    Vector ptIndexesWithDistances=(perc==null)?null:new Vector(5000,1000);
    Vector pts4Hull=null;
    //make pseudo-trajectories from the active moving objects, one per object
    for (int iobj=0; iobj<moveLayer.getObjectCount(); iobj++)
      if (moveLayer.isObjectActive(iobj)) {
        DMovingObject mObj=createPseudoTrajectory(moveLayer,iobj,perc);
        if (mObj!=null)
          psTrajLayer.addGeoObject(mObj);
      }
    // The snapshot is needed only for the first build.
    ptActive=null;
    // Without any pseudo-trajectory the layer is dropped, and an empty hull layer is discarded;
    // because psTrajLayer is null, the next store with the checkbox on initialises again.
    if (psTrajLayer.getObjectCount()<1) {
      psTrajLayer=null;
      if (noHullsExisted)
        addHullLayerAndTable();
      return; //no pseudo-trajectories were created
    }
    if (noHullsExisted)
      addHullLayerAndTable();
    else {
      if (hullLayer!=null)
        hullLayer.notifyPropertyChange("ObjectSet",null,hullLayer.getObjects());
      if (hullTable!=null)
        hullTable.notifyPropertyChange("data_added",null,hullTable);
    }

    psTrajLayer.setHasMovingObjects(true);
    psTrajLayer.setHasAllObjects(true);
    //set drawing parameters
    DrawingParameters dp=psTrajLayer.getDrawingParameters();
    if (dp==null) {
      dp=new DrawingParameters();
      psTrajLayer.setDrawingParameters(dp);
    }
    // Random line colour with each component from 0 to 254; the fill is a pastel variant of it.
    Random rnd=new Random();
    dp.lineColor=new Color(rnd.nextInt(255),rnd.nextInt(255),rnd.nextInt(255));
    dp.lineWidth=2;
    dp.transparency=30;
    dp.fillContours=true;
    dp.fillColor=CS.makePastel(dp.lineColor);
    //load the layer with the pseudo-trajectories and link it to its thematic data
    DataLoader dLoader=core.getDataLoader();
    //first, add psPtData to the configuration (as all other tables...)
    dLoader.addTable(psPtData);
    // psPtData serves as the state table of the layer, and psTrData as its linked thematic table.
    psTrajLayer.setStateDataTable(psPtData);
    //second, add the layer with the table psTrData as linked
    dLoader.addMapLayer(psTrajLayer, mapView);
    int trTblN=dLoader.addTable(psTrData);
    psTrajLayer.setDataTable(psTrData);
    dLoader.setLink(psTrajLayer,trTblN);
    psTrajLayer.setLinkedToTable(true);
    //show
    lMan.setSkipNotify(false);
    lMan.notifyPropertyChange("content",null,null,true,true);
  }

  /**
   * On each store after the second, appends the newest special point to every existing
   * pseudo-trajectory and builds full ones for active objects that have none yet. When no layer
   * exists, it initialises instead.
   */
  protected void updatePseudoTrajectories() {
    if (psTrajLayer==null) {
      initializePseudoTrajectories();
      return;
    }
    boolean noHullsExisted=hullLayer==null;
    checkMakeHulls();
    int perc[]=(hullLayer==null||!cbMakePercentileHulls.getState())?null:getChosenPercentiles();
    Vector ptIndexesWithDistances=(perc==null)?null:new Vector(5000,1000);
    Vector pts4Hull=null;
    int nPrev=psTrajLayer.getObjectCount();

    for (int iobj=0; iobj<moveLayer.getObjectCount(); iobj++)
      if (moveLayer.isObjectActive(iobj)) {
        DMovingObject origObj=(DMovingObject)moveLayer.getObject(iobj);
        SpecialPoints sp=origObj.getSpecialPoints();
        if (sp==null || sp.prevPoints==null || sp.prevPoints.isEmpty())
          continue;
        // Pseudo-trajectories share identifiers with their original objects, so a lookup by
        // identifier finds the matching one.
        int oIdx=psTrajLayer.getObjectIndex(origObj.getIdentifier());
        if (oIdx<0) {
          DMovingObject mObj=createPseudoTrajectory(moveLayer,iobj,perc);
          if (mObj!=null)
            psTrajLayer.addGeoObject(mObj);
          continue;
        }
        DMovingObject mObj=(DMovingObject)psTrajLayer.getObject(oIdx);
        // oIdx is reused for the row of the trajectory record in psTrData.
        oIdx=psTrData.indexOf(mObj.getIdentifier());
        DataRecord tRec=psTrData.getDataRecord(oIdx);
        int nPos=mObj.getPositionCount();
        // Length continues from the value in column 1 of the trajectory record, and measuring
        // starts from the last position already present.
        double length=tRec.getNumericAttrValue(1);
        RealPoint pt0=mObj.getPositionAsPoint(mObj.getPositionCount()-1);
        // Only the latest point, at index 0, is appended, with step number nStepsStored and point
        // number equal to the current position count. A null latest point leaves the positions
        // unchanged, but the record is still rewritten.
        if (sp.prevPoints.firstElement()!=null) {
          int stepN=nStepsStored;
          RealPoint specPt=(RealPoint)sp.prevPoints.firstElement();
          //create a record in the data table psPtData
          DataRecord pRec=new DataRecord(mObj.getIdentifier()+"_"+stepN);
          psPtData.addDataRecord(pRec);
          pRec.setAttrValue(mObj.getIdentifier(),0);
          pRec.setNumericAttrValue(stepN,Integer.toString(stepN),1);
          pRec.setNumericAttrValue(nPos,Integer.toString(nPos),2);
          pRec.setNumericAttrValue(specPt.x,StringUtil.floatToStr(specPt.x,2),3);
          pRec.setNumericAttrValue(specPt.y,StringUtil.floatToStr(specPt.y,2),4);
          TimeCount t=new TimeCount(stepN);
          TimeReference tt=new TimeReference(t,t);
          pRec.setTimeReference(tt);
          //determine the average distance
          boolean active[]=null;
          // Unlike createPseudoTrajectory, this always uses the current active flags.
          LineSegmentAttributes segmAttr=((DMovingObject)moveLayer.getObject(iobj)).getLineSegmentAttributes();
          if (segmAttr!=null)
            active=segmAttr.active;
          if (ptIndexesWithDistances!=null)
            ptIndexesWithDistances.removeAllElements();
          double sumDist=0; int nPoints=0;
          for (int j=0; j<origObj.getPositionCount(); j++)
            if (active==null || active[j]) {
              RealPoint pt=origObj.getPositionAsPoint(j);
              Double dist=GeoComp.distance(pt.x,pt.y,specPt.x,specPt.y,moveLayer.isGeographic());
              if (ptIndexesWithDistances!=null)
                ptIndexesWithDistances.add(new ObjectWithMeasure(new Integer(j),dist.doubleValue()));
              sumDist+=dist;
              ++nPoints;
            }
          pRec.setNumericAttrValue(nPoints,Integer.toString(nPoints),5);
          if (nPoints<2)
            pRec.setNumericAttrValue(0.0,"0.00",6);
          else {
            sumDist/=nPoints;
            pRec.setNumericAttrValue(sumDist,StringUtil.doubleToStr(sumDist,2),6);
            if (perc!=null) {
              Collections.sort(ptIndexesWithDistances);
              if (pts4Hull!=null)
                pts4Hull.removeAllElements();
              for (int iperc=0; iperc<perc.length; iperc++) {
                // Same percentile index formula as in createPseudoTrajectory; nine points at 50
                // percent give index 4.
                double fidx=1.0f*perc[iperc]*(nPoints+1)/100f-1;
                int idx=(int)Math.round(fidx);
                if (idx>=2) {
                  if (idx>=nPoints)
                    idx=nPoints-1;
                  if (pts4Hull==null)
                    pts4Hull=new Vector(1000,1000);
                  if (pts4Hull.isEmpty())
                    sumDist=0;
                  double maxDist=0;
                  for (int j=pts4Hull.size(); j<=idx; j++) {
                    ObjectWithMeasure om=(ObjectWithMeasure)ptIndexesWithDistances.elementAt(j);
                    Integer pIdx=(Integer)om.obj;
                    RealPoint pt=origObj.getPositionAsPoint(pIdx.intValue());
                    pts4Hull.addElement(pt);
                    sumDist+=om.measure;
                    maxDist=om.measure;
                  }
                  RealPoint hull[]=RealPoint.getConvexHull(pts4Hull,false,true);
                  if (hull!=null) {
                    RealPolyline z=new RealPolyline();
                    z.p=hull;
                    z.isClosed=hull.length>2;
                    z.setCentroid(specPt.x,specPt.y);
                    z.setZ(nPos,0.75f+nPos);
                    //record in the hull table
                    DataRecord hullRec=new DataRecord(pRec.getId()+"_"+perc[iperc]);
                    hullTable.addDataRecord(hullRec);
                    hullRec.setTimeReference(tt);
                    int cN=0;
                    hullRec.setAttrValue(origObj.getIdentifier(),cN++);
                    hullRec.setAttrValue(pRec.getId(),cN++);
                    hullRec.setNumericAttrValue(perc[iperc],Integer.toString(perc[iperc]),cN++);
                    hullRec.setNumericAttrValue(nPos,Integer.toString(nPos),cN++);
                    hullRec.setNumericAttrValue(stepN,Integer.toString(stepN),cN++);
                    hullRec.setNumericAttrValue(specPt.x,StringUtil.floatToStr(specPt.x,2),cN++);
                    hullRec.setNumericAttrValue(specPt.y,StringUtil.floatToStr(specPt.y,2),cN++);
                    hullRec.setNumericAttrValue(pts4Hull.size(),Integer.toString(pts4Hull.size()),cN++);
                    double meanDist=sumDist/pts4Hull.size();
                    hullRec.setNumericAttrValue(meanDist,StringUtil.doubleToStr(meanDist,2),cN++);
                    hullRec.setNumericAttrValue(maxDist,StringUtil.doubleToStr(maxDist,2),cN++);
                    //create a geographic object for the hull layer
                    SpatialEntity spe=new SpatialEntity(hullRec.getId());
                    spe.setGeometry(z);
                    spe.setThematicData(hullRec);
                    spe.setTimeReference(tt);
                    DGeoObject hullObj=new DGeoObject();
                    hullObj.setup(spe);
                    hullLayer.addGeoObject(hullObj);

                  }
                }
              }
            }
          }
          if (pt0!=null)
            length+=GeoComp.distance(pt0.x,pt0.y,specPt.x,specPt.y,mObj.isGeographic());
          mObj.addPosition(specPt,t,t,pRec);
          ++nPos;
          pt0=specPt;
        }
        // Rewrites the position count and length in the trajectory record after any appended
        // point.
        tRec.setNumericAttrValue(mObj.getPositionCount(),Integer.toString(mObj.getPositionCount()),0);
        tRec.setNumericAttrValue(length,StringUtil.doubleToStr(length,2),1);
      }
    // Clears any leftover snapshot, as initializePseudoTrajectories does.
    ptActive=null;
    if (noHullsExisted)
      addHullLayerAndTable();
    else {
      if (hullLayer!=null)
        hullLayer.notifyPropertyChange("ObjectSet",null,hullLayer.getObjects());
      if (hullTable!=null)
        hullTable.notifyPropertyChange("data_added",null,hullTable);
    }

    psPtData.notifyPropertyChange("data_added",null,null);
    // Object set notifications go out only when new pseudo-trajectories were added in this call.
    if (psTrajLayer.getObjectCount()>nPrev) {
      psTrajLayer.notifyPropertyChange("ObjectSet",null,psTrajLayer.getObjects());
      psTrData.notifyPropertyChange("data_added",null,null);
    }
    lMan.setSkipNotify(false);
    lMan.notifyPropertyChange("content",null,null,true,true);
  }

  /**
   * Drops the references, so the next build starts with new tables and layers; nothing is removed
   * from the data loader here.
   */
  protected void finalizePseudoTrajectories() {
    psTrajLayer=null;
    psTrData=null;
    psPtData=null;
    hullLayer=null;
    hullTable=null;
  }

  /**
   * Used by other instances during propagation to save and restore this instance's flag.
   */
  public boolean getPropagatePointStoring() {
    return cbApplyToOther.getState();
  }

  public void setPropagatePointStoring(boolean propagate) {
    cbApplyToOther.setState(propagate);
  }

/**
* Performs processing of actions from the Control window
*/
  public void actionPerformed(ActionEvent e) {
    // Handles the "clear" and "store" commands. Any other action, such as Enter in the dot radius
    // or step count field, re-reads those fields into the show parameters.
    String cmd=e.getActionCommand();
    if (cmd!=null) {
      // Clearing resets the step counter and disables the pseudo-trajectory controls, so a new
      // history starts from the first step; this command is not propagated to other instances.
      if (cmd.equals("clear")) {
        cbMakePseudoTrajectories.setEnabled(false);
        cbMakePseudoTrajectories.setState(false);
        cbMakePercentileHulls.setEnabled(false);
        tfPercentiles.setEnabled(false);
        finalizePseudoTrajectories();
        moveLayer.clearSpecialHistory();
        nStepsStored=0;
        tfNStepsStored.setText("0");
        lMan.notifyPropertyChange("DrawingParameters",null,null,true,false);
        return;
      }
      if (cmd.equals("store")) {
        // Nothing is stored while the layer is not drawn, but the propagation below still happens.
        if (moveLayer.getLayerDrawn()) {
          moveLayer.storeCurrentSpecialStatesOfObjects();
          ++nStepsStored;
          tfNStepsStored.setText(Integer.toString(nStepsStored));
          // The first step takes the active flags snapshot and unlocks the pseudo-trajectory and
          // hull options.
          if (nStepsStored==1) {
            storeFirstSpecialPointInfo();
            cbMakePseudoTrajectories.setEnabled(true);
            cbMakePercentileHulls.setEnabled(true);
            tfPercentiles.setEnabled(true);
          }
          else {
            // From the second step on, the checkbox is locked. If it is on, the second step builds
            // the pseudo-trajectories and each later step extends them.
            cbMakePseudoTrajectories.setEnabled(false);
            if (cbMakePseudoTrajectories.getState()) {
              if (nStepsStored>2)
                updatePseudoTrajectories();
              else
              if (nStepsStored==2)
                initializePseudoTrajectories();
            }
          }
        }
        // Replays the same event in every other instance. Each one's own propagation flag is
        // switched off meanwhile, so the call does not bounce back, and restored afterwards.
        if (cbApplyToOther.getState()) {
          for (int i=0; i<pointRecorders.size(); i++)
            if (!equals(pointRecorders.elementAt(i))) {
              boolean prevStore=((ShowSpecialPoints)pointRecorders.elementAt(i)).getPropagatePointStoring();
              ((ShowSpecialPoints)pointRecorders.elementAt(i)).setPropagatePointStoring(false);
              ((ShowSpecialPoints)pointRecorders.elementAt(i)).actionPerformed(e);
              if (prevStore)
                ((ShowSpecialPoints)pointRecorders.elementAt(i)).setPropagatePointStoring(true);
            }
        }
        return;
      }
    }
    // An unparsable value leaves the previous parameter unchanged, and the fields are then
    // rewritten with the values in effect.
    MovementShowParameters mp=getShowParams();
    try {
      mp.dotRadiusMM=Float.parseFloat(tfDotRadius.getText());
      if (mp.dotRadiusMM<=0)
        mp.dotRadiusMM=0.5f;
      // Converts millimetres to pixels at the screen resolution: 0.75 mm at 96 dpi gives
      // 0.75*96/25.33=2.84, rounded to 3.
      mp.dotRadiusPix=Math.round(mp.dotRadiusMM*Toolkit.getDefaultToolkit().getScreenResolution()/25.33f);
    } catch (Exception ex) {}
    try {
      mp.maxNPointsToShow=Integer.parseInt(tfNStepsToShow.getText());
      if (mp.maxNPointsToShow<0)
        mp.maxNPointsToShow=0;
    } catch (Exception ex) {}
    tfDotRadius.setText(StringUtil.floatToStr(mp.dotRadiusMM,2));
    tfNStepsToShow.setText(Integer.toString(mp.maxNPointsToShow));
    // Makes the kept history cover what is shown: showing 15 while 10 are kept raises the kept
    // count to 25.
    if (mp.maxNPointsToKeep<mp.maxNPointsToShow)
      mp.maxNPointsToKeep=mp.maxNPointsToShow+10;
    lMan.notifyPropertyChange("DrawingParameters",null,null,true,false);
  }

/**
* Performs processing of modifications of the states of the checkboxes
*/
  public void itemStateChanged(ItemEvent e) {
    // Operation 0 means original positions; otherwise it is the choice index plus one, so mean
    // gives 1, median 2 and medoid 3.
    MovementShowParameters mp=getShowParams();
    // A change of the operation choice redraws only while processing is on, because with the
    // checkbox off the value stays 0.
    if (e.getSource().equals(chOperation)) {
      mp.operation=cbOperation.getState()?chOperation.getSelectedIndex()+1:0;
      if (mp.operation>0)
        lMan.notifyPropertyChange("DrawingParameters",null,null,true,false);
    }
    else {
      if (e.getSource().equals(cbOperation))
        mp.operation=cbOperation.getState()?chOperation.getSelectedIndex()+1:0;
      else
      if (e.getSource().equals(cbShowTrajectories))
        mp.showTrajectories=cbShowTrajectories.getState();
      else
      if (e.getSource().equals(chNTicks)) {
        // The index equals the tick count; cached tick times are reset so they are recomputed.
        mp.nShownTicks=chNTicks.getSelectedIndex();
        mp.tickTimes=null;
      }
      lMan.notifyPropertyChange("DrawingParameters",null,null,true,false);
    }
  }

  /**
  * Implementation of the WindowListener interface
  */
  public void windowClosing(WindowEvent e) {
    // Closing the window restores the original display of the layer.
    clearView();
  }
  /**
  * Implementation of the WindowListener interface
  */
  public void windowClosed(WindowEvent e) {
    clearView();
    // Removes this instance from the shared list, so propagation no longer reaches it.
    pointRecorders.remove(this);
  }
  /**
  * Implementation of the WindowListener interface
  */
  public void windowOpened(WindowEvent e) {}
  /**
  * Implementation of the WindowListener interface
  */
  public void windowIconified(WindowEvent e) {}

  /**
  * Implementation of the WindowListener interface
  */
  public void windowDeiconified(WindowEvent e) {}

  /**
  * Implementation of the WindowListener interface
  */
  public void windowActivated(WindowEvent e) {}

  /**
  * Implementation of the WindowListener interface
  */
  public void windowDeactivated(WindowEvent e) {}

}
