/*
 * Computes formation metrics for the two teams of a football match at each time step, using player
 * trajectories on the current map. It publishes the results as a new table and as a map layer of
 * team-centre trajectories. run drives everything: a chain of modal dialogs picks the player
 * layer, an optional ball layer, the team column, the time step, which team plays on the left, the
 * field layer and the ball attribute values. It then walks time from the layer's start to its end,
 * collecting each team's active player positions and filling one record per team and step.
 * Per-trajectory index and started/ended arrays carry the search state from one step to the next.
 */
package spade.analysis.football;

import external.paul_chew.DelaunayTriangulation;
import external.paul_chew.Pnt;
import external.paul_chew.Simplex;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Arrays;
import java.util.Vector;

import spade.analysis.system.DataLoader;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.OKDialog;
import spade.lib.basicwin.RowLayout;
import spade.lib.util.Comparator;
import spade.lib.util.FloatArray;
import spade.lib.util.IntArray;
import spade.lib.util.NumValManager;
import spade.lib.util.StringUtil;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.time.TimeUtil;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.ObjectFilter;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DMovingObject;
import spade.vis.dmap.DrawingParameters;
import spade.vis.geometry.Computing;
import spade.vis.geometry.RealPoint;
import spade.vis.geometry.RealRectangle;
import spade.vis.space.GeoLayer;
import spade.vis.space.LayerManager;

/**
* For each team appearing in the data, for each times when positions of the players of the team
* are available, calculates the following metrics:
* - position of the team center (centrod); to calculate, the medium 50% of x- and y-coordinates
*   of the players are taken;
* - position of the mean point;
* - dispersion along X and along Y;
* - depth (min-max X) and width (min-max Y);
* - stretch index (mean distance to the team centroid);
* - stretch index along X
* - stretch index along Y
* - stretch index difference to opponents;
* - stretch index along X difference to opponents;
* - stretch index along Y difference to opponents;
* - min-max X and min-max Y (only if no map is available)
* - ball possession (in/out)
* - offence or defence (only if the ball possession is known);
* - the direction of movement along X (only if some map is available);
* - percentage of players in own third;
* - percentage of players in the central third;
* - percentage of players in the second third (opponents' third);
* - percentage of players in the second half (opponents' half);
*
* - min. X-distance to own goal (only if some map is available);
* - min. X-distance to opponents goal (only if some map is available);
* - mean X-distance to own goal (only if some map is available);
* - mean X-distance to opponents goal (only if some map is available);
* - min. distance to own goal (only if some map is available);
* - min. distance to opponents goal (only if some map is available);
* - mean distance to own goal (only if some map is available);
* - mean distance to opponents goal (only if some map is available);
*/
public class GetTeamStateMetrics extends BaseAnalyser implements Comparator {
  /**
  * If the distance between two points along the vertical axis is less than this
  * value, the points are sorted from left to right (along the x-axis). Otherwise,
  * the points are sorted from top to bottom (from higher to lower y).
  */
  protected float minDiffY=2;
  
  /**
   * Orders two points from top to bottom and breaks near-ties in y by x. For example, with
   * minDiffY=2, p1=(5,10) and p2=(3,11) differ by 1 in y, so x decides: 5<3 is false, 1 is
   * returned and p2 comes first. Two real points never compare as 0, even when they are identical;
   * 0 is returned only for null or non-RealPoint arguments.
   */
  @Override public int compare (Object obj1, Object obj2) {
  //the given points are sorted from top to bottom (from higher to lower y)
  //if the points have approximately the same vertical coordinate (within minDiffY)
  // the x coordinates are compared instead
    if (obj1==null || obj2==null)
      return 0;
    if (obj1 instanceof RealPoint && obj2 instanceof RealPoint) {
      RealPoint p1=(RealPoint)obj1, p2=(RealPoint)obj2;
      if (Math.abs(p1.y-p2.y)<minDiffY)
        return (p1.x<p2.x)?-1:1;
      return (p1.y>p2.y)?-1:1;
    }
    else
      return 0;
  }

  /**
  * For the given list of points, calculates the mean point
  */
  protected RealPoint getMeanPoint(Vector<RealPoint> points) {
    // Null or empty input yields null, so callers must be ready for a missing centre.
    if (points==null || points.isEmpty())
      return null;
    // A single point is returned as the same object, not as a new point.
    if (points.size()==1)
      return points.elementAt(0);
    double sumX=0, sumY=0;
    for (int j=0; j<points.size(); j++) {
      RealPoint pt=points.elementAt(j);
      sumX+=pt.x;
      sumY+=pt.y;
    }
    // Sums are kept in double before dividing; for example, (0,0), (2,4) and (4,2) give (2,2).
    return new RealPoint(sumX/points.size(),sumY/points.size());
  }

  /**
   * Takes the median of x and the median of y separately, so the result is generally not one of
   * the given positions; with two points it falls back to their mean.
   */
  protected RealPoint getMedianPoint(Vector<RealPoint> points) {
    if (points==null || points.isEmpty())
      return null;
    if (points.size()==1)
      return points.elementAt(0);
    if (points.size()==2)
      return getMeanPoint(points);
    FloatArray xx=new FloatArray(points.size(),1),
        yy=new FloatArray(points.size(),1);
    for (int i=0; i<points.size(); i++) {
      RealPoint p=points.elementAt(i);
      xx.addElement(p.x);
      yy.addElement(p.y);
    }
    return new RealPoint(NumValManager.getMedian(xx),NumValManager.getMedian(yy));
  }

  /**
   * Computes a trimmed mean of the x and y coordinates: each coordinate is sorted on its own and a
   * quarter is dropped at each end. run uses it as the team centre, so the result need not
   * coincide with any player.
   */
  protected RealPoint getMeanPointFromCore(Vector<RealPoint> points) {
    if (points==null || points.isEmpty())
      return null;
    int nPoints=points.size();
    if (nPoints==1)
      return points.elementAt(0);
    if (nPoints==2)
      return getMeanPoint(points);
    float xx[]=new float[nPoints], yy[]=new float[nPoints];
    for (int i=0; i<nPoints; i++) {
      RealPoint p=points.elementAt(i);
      xx[i]=p.x; yy[i]=p.y;
    }
    Arrays.sort(xx);
    Arrays.sort(yy);
    // For example, with nPoints=10, fIdx=2.5 and idx=2, so the loop covers sorted indices 2..7 and
    // averages the 6 central values. With 4 points, idx=1 keeps indices 1 and 2. With 3 points,
    // idx=0 keeps all three.
    double fIdx=0.25*nPoints;
    int idx=(int)Math.floor(fIdx);
    // For nPoints of 3 or more, idx lies between 0 and nPoints/4. The loop therefore always runs
    // at least once, and count is never 0 in the division.
    if (idx<0)
      idx=0;
    else if (idx>=nPoints)
      idx=nPoints-1;
    double sumX=0, sumY=0;
    int count=0;
    for (int i=idx; i<nPoints-idx; i++) {
      sumX+=xx[i]; sumY+=yy[i]; ++count;
    }
    return new RealPoint(sumX/count,sumY/count);
  }

  /**
  * For the given list of points, calculates the triangulation and the total area of the part
  * of all triangles that lie inside the convex hull of the point set.
  */
  protected double getTeamArea(Vector<RealPoint> points) {
    if (points==null || points.size()<3)
      return 0;
    RealPoint pts[]=new RealPoint[3];
    if (points.size()==3)
      return Computing.polygonArea(points.toArray(pts),1,1);
    // The bounding box of the points is computed only to size an enclosing super triangle for the
    // Delaunay triangulation.
    float xMin=Float.NaN, xMax=Float.NaN, yMin=Float.NaN, yMax=Float.NaN;
    for (int i=0; i<points.size(); i++) {
      RealPoint pt=points.elementAt(i);
      if (Float.isNaN(xMin) || xMin>pt.x)
        xMin=pt.x;
      if (Float.isNaN(xMax) || xMax<pt.x)
        xMax=pt.x;
      if (Float.isNaN(yMin) || yMin>pt.y)
        yMin=pt.y;
      if (Float.isNaN(yMax) || yMax<pt.y)
        yMax=pt.y;
    }
    // A zero-width or zero-height box means every point lies on one horizontal or vertical line,
    // and such input returns 0 before triangulating.
    if (xMin==xMax || yMin==yMax) //colinear points
      return 0;
    // The super triangle reaches 1.5 box widths left and right of the box and 1.5 heights above
    // it. For example, a box with x 0..10 and y 0..4 gives vertices (-15,-4), (25,0) and (5,10).
    double dx=xMax-xMin, dy=yMax-yMin;
    Pnt llp=new Pnt(xMin-1.5*dx, yMin-dy);
    Pnt lrp=new Pnt(xMax+1.5*dx, yMax-dy);
    Pnt tcp=new Pnt(xMin+dx/2, yMax+1.5*dy);
    // The triangulation starts from the enclosing simplex, and each real point is then inserted
    // into it one by one.
    DelaunayTriangulation dt= new DelaunayTriangulation(new Simplex(new Pnt[]{llp, lrp, tcp}));
    for (int i=0; i<points.size(); i++) {
      RealPoint pt=points.elementAt(i);
      Pnt pnt=new Pnt(pt.x,pt.y);
      pnt.numId=i; //ID is used to make sure that all three vertices are real points
      dt.delaunayPlace(pnt);
    }
    Pnt dummy[]=new Pnt[0];
    double area=0;
    for (int i=0; i<pts.length; i++)
      pts[i]=new RealPoint();
    for (Object element : dt) {
      Simplex triangle = (Simplex) element;
      Pnt vrt[]=triangle.toArray(dummy);
      // Triangles that touch a super-triangle vertex are skipped. Those vertices get no numId
      // here, and a triangle is summed only when all three of its vertices carry a non-negative
      // numId.
      boolean hasAll=true;
      for (int i=0; i<3 && hasAll; i++)
        hasAll=vrt[i].numId>=0;
      if(hasAll) {
        // Uses the shoelace formula. For example, (0,0), (4,0), (0,3) give
        // 0*(0-3)+4*(3-0)+0*(0-0)=12, which halved is 6.
        double trArea=Math.abs(vrt[0].coord(0)*(vrt[1].coord(1)-vrt[2].coord(1))+
            vrt[1].coord(0)*(vrt[2].coord(1)-vrt[0].coord(1))+
            vrt[2].coord(0)*(vrt[0].coord(1)-vrt[1].coord(1)))/2;
        area+=trArea;
      }
    }
    return area;
  }

  /**
   * Standard goal width in the field layer's coordinate units; half of it is placed on each side
   * of the field's vertical centre to locate the goal posts.
   */
  public static final float goal_length=7.32f, half_goal_length=goal_length/2;
  /**
   * Smallest change of the team's x between consecutive steps that counts as movement in the
   * direction column; smaller shifts are recorded as 0.
   */
  public static final float min_significant_displacement=0.5f;

  @Override
  public void run(ESDACore core) {
    this.core=core;
    // Without a UI there is no map viewer to read layers from and no way to show the dialogs.
    if (core==null || core.getUI()==null)
      return;
    if (core.getUI().getCurrentMapViewer()==null || core.getUI().getCurrentMapViewer().getLayerManager()==null) {
      showMessage("No map exists!",true);
      return;
    }
  
    // The user must have filtered the players beforehand. That selection is later read through
    // object activity flags and the table's ObjectFilter.
    if (!Dialogs.askYesOrNo(getFrame(),
          "Have you selected the subsets of the players whose positions will be used in the calculation?",
          "Filtered?"))
      return;
  
    LayerManager lman=core.getUI().getCurrentMapViewer().getLayerManager();
    // Candidate trajectory layers are DGeoLayers whose first object is a DMovingObject and whose
    // thematic data is a DataTable.
    Vector<DGeoLayer> moveLayers=new Vector<DGeoLayer>(lman.getLayerCount(),1);
    boolean geo=false;
    int idxMin=-1, idxMax=-1;
    for (int i=0; i<lman.getLayerCount(); i++) {
      GeoLayer layer=lman.getGeoLayer(i);
      if (layer instanceof DGeoLayer && layer.getObjectCount()>0 &&
          layer.getObjectAt(0) instanceof DMovingObject &&
          layer.getThematicData()!=null &&
          layer.getThematicData() instanceof DataTable) {
        moveLayers.addElement((DGeoLayer)layer);
        geo=geo || layer.isGeographic();
        // idxMin and idxMax index into moveLayers (not the layer manager) and point to the
        // candidates with the fewest and the most objects. They serve as the default ball and
        // player selections.
        if (idxMin<0 || moveLayers.elementAt(idxMin).getObjectCount()>layer.getObjectCount())
          idxMin=moveLayers.size()-1;
        if (idxMax<0 || moveLayers.elementAt(idxMax).getObjectCount()<layer.getObjectCount())
          idxMax=moveLayers.size()-1;
      }
    }
    if (moveLayers.size()<1) {
      showMessage("No suitable layers with trajectories found!",true);
      return;
    }
    List list=new List(Math.min(moveLayers.size(),7));
    List list2=null;
    int idxSelect=-1;
    for (int i=0; i<moveLayers.size(); i++) {
      String name=moveLayers.elementAt(i).getName();
      list.add(name);
      // The last candidate whose name contains "player" is preselected; without one, the layer
      // with the most objects is preselected.
      if (name.toLowerCase().indexOf("player")>=0)
        idxSelect=i;
    }
    list.select((idxSelect<0)?idxMax:idxSelect);
    Panel p=new Panel(new BorderLayout());
    p.add(new Label("Select the layer with the trajectories of field players:"),BorderLayout.NORTH);
    p.add(list,BorderLayout.CENTER);
    Panel mainP=p;
    Checkbox cbBall=null;
    // The ball list is offered only when there are at least two candidate layers. With one, bLayer
    // stays null and no ball columns are produced.
    if (moveLayers.size()>1) {
      mainP=new Panel(new GridLayout(2,1));
      mainP.add(p);
      list2=new List(Math.min(7,moveLayers.size()));
      for (int i=0; i<moveLayers.size(); i++)
        list2.add(moveLayers.elementAt(i).getName());
      list2.select(idxMin);
      cbBall=new Checkbox("The following layer contains the trajectory(-ies) of the BALL:",true);
      p=new Panel(new BorderLayout());
      p.add(cbBall,BorderLayout.NORTH);
      p.add(list2,BorderLayout.CENTER);
      mainP.add(p);
    }
    OKDialog dia=new OKDialog(getFrame(),"Relative positions of players in teams",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;
    int idx=list.getSelectedIndex();
    if (idx<0)
      return;
    DGeoLayer pLayer=moveLayers.elementAt(idx);
    TimeReference tr=pLayer.getTimeSpan();
    // The time span of the chosen player layer bounds the main loop, so a layer without times
    // cannot be processed.
    if (tr==null || tr.getDuration()<1) {
      showMessage("No times in the layer!", true);
      return;
    }
    DGeoLayer bLayer=null;
    // The ball layer is used only if its checkbox stays ticked; nothing stops the user from
    // picking the player layer itself.
    if (cbBall!=null && cbBall.getState() && list2!=null) {
      idx=list2.getSelectedIndex();
      bLayer=moveLayers.elementAt(idx);
    }
    TimeMoment t0=tr.getValidFrom(), tLast=tr.getValidUntil();
    DataTable pTable=pLayer.getThematicData();
    IntArray aIdxs=new IntArray(20,10);
    // Classification, character and logical columns of the player table are the candidates for the
    // column that defines teams.
    for (int i=0; i<pTable.getAttrCount(); i++)  {
      Attribute at=pTable.getAttribute(i);
      if (at.isClassification() ||
          at.getType()==AttributeTypes.character ||
          at.getType()==AttributeTypes.logical)
        aIdxs.addElement(i);
    }
    if (aIdxs.size()<1) {
      showMessage("The table of the layer has no columns that might define teams!",false);
      return;
    }
    list=new List(Math.min(10,Math.max(aIdxs.size(),3)));
    int teamNameIdx=-1, teamIdIdx=-1;
    for (int i=0; i<aIdxs.size(); i++) {
      String aName=pTable.getAttributeName(aIdxs.elementAt(i));
      list.add(aName);
      // Sets heuristic defaults. A name containing "team" or "cuid" together with "name" becomes
      // the name column; otherwise, one containing "id" becomes the id column. For example,
      // "team_name" and "team_id" give teamNameIdx=0 and teamIdIdx=1, as indices into aIdxs.
      if (teamNameIdx<0 || teamIdIdx<0) {
        aName=aName.toLowerCase();
        if (aName.contains("team") || aName.contains("cuid"))
          if (teamNameIdx<0 && aName.contains("name"))
            teamNameIdx=i;
          else
          if (teamIdIdx<0 && aName.contains("id"))
            teamIdIdx=i;
      }
    }
    // Preselects the detected name column, then the id column, and otherwise the last candidate.
    list.select((teamNameIdx>=0)?teamNameIdx:(teamIdIdx>0)?teamIdIdx:aIdxs.size()-1);
    mainP=new Panel(new BorderLayout());
    mainP.add(new Label("The following table column defines the teams:"),BorderLayout.NORTH);
    mainP.add(list,BorderLayout.CENTER);

    DMovingObject mo0=(DMovingObject)pLayer.getObject(0);
    // The default time step is the gap between the first two position times of the layer's first
    // trajectory.
    long step=mo0.getPositionTime(1).getValidFrom().subtract(mo0.getPositionTime(0).getValidFrom());

    p=new Panel(new RowLayout(3,1));
    p.add(new Label("Time step:"));
    TextField tfTimeStep=new TextField(Long.toString(step),3);
    p.add(tfTimeStep);
    // The unit choice may be null, in which case the typed number is used without unit conversion.
    Choice chUnitTStep=TimeUtil.makeTimeUnitsChoice(t0);
    if (chUnitTStep!=null)
      p.add(chUnitTStep);

    Panel pp=new Panel(new ColumnLayout());
    pp.add(p);
    pp.add(new Label("Layer times: from "+t0+" to "+tLast));

    mainP.add(pp,BorderLayout.SOUTH);
    dia=new OKDialog(getFrame(), "Select column with teams", true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;
    int k=list.getSelectedIndex();
    if (k<0)
      return;

    int tStep=0;
    String tStepStr=null;
    try {
      // Non-numeric input leaves tStep at 0, which the check below rejects.
      tStep=Integer.parseInt(tfTimeStep.getText());
    } catch (Exception ex) {}
    if (tStep<1) {
      showMessage("Invalid time step!",true);
      return;
    }
    // tStepStr keeps the step as typed, with its unit, for naming the output table and layer.
    tStepStr=Integer.toString(tStep);
    if (chUnitTStep!=null) {
      char ch=TimeUtil.getSelectedPrecision(chUnitTStep);
      tStepStr=tStepStr+" "+chUnitTStep.getSelectedItem();
      // Converts the typed step into the time units of the layer's precision, using the factor
      // from TimeUtil.getTargetUnitDuration.
      tStep*=TimeUtil.getTargetUnitDuration(t0.getPrecision(),ch);
    }

    int teamCN=aIdxs.elementAt(k);
    ObjectFilter filter=pTable.getObjectFilter();
    // When the table filter is active, only the rows it lets through contribute team values.
    boolean filtered=filter!=null && filter.areObjectsFiltered();
    Vector clValues=new Vector(10,10), clIds=(teamIdIdx>=0)?new Vector(10,10):null;
    for (int i=0; i<pTable.getDataItemCount(); i++)
      if (!filtered || filter.isActive(pTable.getDataItemId(i))){
        Object clVal=pTable.getAttrValue(teamCN,i);
        // Collects distinct non-null team values in first-seen order. clIds runs in parallel and
        // stores the value of the heuristically detected id column from the first row where each
        // team appears, regardless of which column was selected.
        if (clVal!=null && !clValues.contains(clVal)) {
          clValues.addElement(clVal);
          if (clIds!=null)
            clIds.addElement(pTable.getAttrValue(aIdxs.elementAt(teamIdIdx),i));
        }
      }
    int nClasses=clValues.size();
    // Everything below assumes exactly two teams, one per side of the field.
    if (nClasses!=2) {
      showMessage("2 team names or identifiers expected; found: "+nClasses,true);
      return;
    }
  
    int leftIdx=-1;
    RealRectangle fieldBounds=null;
    RealPoint leftGoal[]=null, rightGoal[]=null;
    // The field geometry stays null or NaN unless a field layer is chosen; the goal and third
    // columns depend on it.
    float thirdX=Float.NaN, twoThirdsX=Float.NaN, midX=Float.NaN;
  
    mainP=new Panel(new ColumnLayout());
    mainP.add(new Label("Specify the relative positions of the teams:"));
    CheckboxGroup cbg=new CheckboxGroup();
    // The two radio buttons swap the sides; the first one means team 0 plays on the left.
    Checkbox cb1=new Checkbox("LEFT: Team "+clValues.elementAt(0),true,cbg),
        cb2=new Checkbox("LEFT: Team "+clValues.elementAt(1),false,cbg);
    p=new Panel(new BorderLayout());
    p.add(cb1,BorderLayout.WEST);
    p.add(new Label("RIGHT: Team "+clValues.elementAt(1)),BorderLayout.EAST);
    mainP.add(p);
    p=new Panel(new BorderLayout());
    p.add(cb2,BorderLayout.WEST);
    p.add(new Label("RIGHT: Team "+clValues.elementAt(0)),BorderLayout.EAST);
    mainP.add(p);

    Vector<DGeoLayer> imLayers=new Vector<DGeoLayer>(5,5);
    for (int i=0; i<lman.getLayerCount(); i++) {
      GeoLayer layer=lman.getGeoLayer(i);
      // Layers with these type or subtype codes are offered as the source of the field boundaries.
      if (layer instanceof DGeoLayer && (layer.getType()=='I' || layer.getType()=='4' || layer.getSubtype()=='4'))
        imLayers.addElement((DGeoLayer)layer);
    }
    Choice chPitch=null;
    Checkbox cbPitch=null;
    if (!imLayers.isEmpty()) {
      mainP.add(new Line(false));
      cbPitch=new Checkbox("The following map layer sets the FIELD boundaries:", true);
      mainP.add(cbPitch);
      chPitch=new Choice();
      for (int i=0; i<imLayers.size(); i++)
        chPitch.addItem(((GeoLayer)imLayers.elementAt(i)).getName());
      chPitch.select(0);
      mainP.add(chPitch);
    }

    dia=new OKDialog(core.getUI().getMainFrame(),"Who is on the LEFT?",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;

    // Team names come from toString of the team values; when no id column was detected, the names
    // double as identifiers.
    leftIdx=(cb1.getState())?0:1;
    String leftTeamName=clValues.elementAt(leftIdx).toString(),
        rightTeamName=clValues.elementAt(1-leftIdx).toString(),
        leftTeamId=(clIds!=null)?clIds.elementAt(leftIdx).toString():leftTeamName,
        rightTeamId=(clIds!=null)?clIds.elementAt(1-leftIdx).toString():rightTeamName;
    // Goals are put on the left and right field edges, centred vertically. For example, bounds x
    // 0..105 and y 0..68 give mY=34 with posts at y 30.34 and 37.66, thirds at x 35 and 70, and
    // midX 52.5.
    if (cbPitch!=null && cbPitch.getState()) {
      fieldBounds=imLayers.elementAt(chPitch.getSelectedIndex()).getCurrentLayerBounds();
      if (fieldBounds!=null) {
        leftGoal=new RealPoint[2]; rightGoal=new RealPoint[2];
        float mY=(fieldBounds.ry1+fieldBounds.ry2)/2;
        leftGoal[0]=new RealPoint(fieldBounds.rx1,mY-half_goal_length);
        leftGoal[1]=new RealPoint(fieldBounds.rx1,mY+half_goal_length);
        rightGoal[0]=new RealPoint(fieldBounds.rx2,mY-half_goal_length);
        rightGoal[1]=new RealPoint(fieldBounds.rx2,mY+half_goal_length);
        float dx=fieldBounds.rx2-fieldBounds.rx1, tx=dx/3;
        midX=fieldBounds.rx1+dx/2;
        thirdX=fieldBounds.rx1+tx; twoThirdsX=thirdX+tx;
      }
    }

  //is there a relevant information about the ball in the possession table?
    DataTable ballPosTbl=(bLayer==null)?null:bLayer.getStateDataTable();
    // These are column indices in the ball's state table; -1 means the attribute is not used.
    int ballOwnerColN=-1, ballStatusColN=-1;
    String valueOwnerLeft=null, valueOwnerRight=null, valueBallOut=null;
    if (ballPosTbl!=null) {
      Choice chPossess=new Choice(), chStatus=new Choice();
      // The leading placeholder entry shifts every attribute by one in both choices, so the
      // selected index minus one gives the column.
      chPossess.add("<no such attribute>");
      chStatus.add("<no such attribute>");
      int idxPos=-1, idxStat=-1;
      for (int i=0; i<ballPosTbl.getAttrCount(); i++) {
        String aName=ballPosTbl.getAttributeName(i);
        chPossess.add(aName);
        chStatus.add(aName);
        aName=aName.toLowerCase();
        // The first attribute whose name contains "possess" or "own" is preselected for
        // possession, and the first containing "status" for status.
        if (idxPos<0 && (aName.contains("possess") || aName.contains("own")))
          idxPos=chPossess.getItemCount()-1;
        if (idxStat<0 && aName.contains("status"))
          idxStat=chStatus.getItemCount()-1;
      }
      if (idxPos>=0)
        chPossess.select(idxPos);
      if (idxStat>=0)
        chStatus.select(idxStat);
      // The dialog is shown only if the table has at least one attribute besides the placeholder.
      if (chPossess.getItemCount()>1) {
        mainP=new Panel(new GridLayout(4,1));
        mainP.add(new Label("Table \""+ballPosTbl.getName()+"\n",Label.CENTER));
        mainP.add(new Label("Which attributes specify the possession and status of the ball?"));
        p=new Panel(new BorderLayout());
        p.add(new Label("Ball possession:"),BorderLayout.WEST);
        p.add(chPossess,BorderLayout.CENTER);
        mainP.add(p);
        p=new Panel(new BorderLayout());
        p.add(new Label("Ball status:"),BorderLayout.WEST);
        p.add(chStatus,BorderLayout.CENTER);
        mainP.add(p);
        dia=new OKDialog(getFrame(),"Ball attributes?",true);
        dia.addContent(mainP);
        dia.show();
        if (!dia.wasCancelled()) {
          if (chPossess.getSelectedIndex()>0)
            ballOwnerColN=chPossess.getSelectedIndex()-1;
          if (chStatus.getSelectedIndex()>0)
            ballStatusColN=chStatus.getSelectedIndex()-1;
          if (ballOwnerColN>=0 || ballStatusColN>=0) {
            Vector<String> bpValues=(ballOwnerColN<0)?null:new Vector<String>(3,3),
                bsValues=(ballStatusColN<0)?null:new Vector<String>(3,3);
            // Scans every record of the ball state table and collects the distinct string values
            // of the chosen columns.
            for (int nChecked=0; nChecked<ballPosTbl.getDataItemCount(); nChecked++) {
              DataRecord rec=ballPosTbl.getDataRecord(nChecked);
              if (ballOwnerColN>=0) {
                String v=rec.getAttrValueAsString(ballOwnerColN);
                if (v!=null && !bpValues.contains(v))
                  bpValues.addElement(v);
              }
              if (ballStatusColN>=0) {
                String v=rec.getAttrValueAsString(ballStatusColN);
                if (v!=null && !bsValues.contains(v))
                  bsValues.addElement(v);
              }
            }
            // At least two possession values are needed to map one value to each team.
            if (bpValues!=null && bpValues.size()<2) {
              showMessage("Too few ball possession values found ("+bpValues.size()+")!",true);
              bpValues=null; ballOwnerColN=-1;
            }
            if (bsValues!=null && bsValues.size()<2) {
              showMessage("Too few ball STATUS values found ("+bsValues.size()+"); will be ignored!",true);
              bsValues=null; ballStatusColN=-1;
            }
            if (ballOwnerColN>=0 || ballStatusColN>=0) {
              mainP=new Panel(new ColumnLayout());
              Choice chBallOwnValue[]=null;
              if (ballOwnerColN>=0) {
                chBallOwnValue=new Choice[2];
                chBallOwnValue[0]=new Choice(); chBallOwnValue[1]=new Choice();
                for (int i=0; i<bpValues.size(); i++) {
                  String sv=bpValues.elementAt(i);
                  chBallOwnValue[0].add(sv);
                  chBallOwnValue[1].add(sv);
                }
                // By default the first two distinct values are assigned to the left and right
                // teams.
                chBallOwnValue[0].select(0);
                chBallOwnValue[1].select(1);
                mainP.add(new Label("Which ball possession value corresponds to which team?"));
                p=new Panel(new GridLayout(2,2));
                p.add(new Label(leftTeamName+":",Label.RIGHT));
                p.add(chBallOwnValue[0]);
                p.add(new Label(rightTeamName+":",Label.RIGHT));
                p.add(chBallOwnValue[1]);
                mainP.add(p);
              }
              chStatus=null;
              if (bsValues!=null) {
                mainP.add(new Line(false));
                chStatus=new Choice();
                for (int i=0; i<bsValues.size(); i++) {
                  chStatus.add(bsValues.elementAt(i));
                  // Preselects the last status value that starts with "0".
                  if (bsValues.elementAt(i).startsWith("0"))
                    chStatus.select(chStatus.getItemCount()-1);
                }
                p=new Panel(new RowLayout(10,2));
                p.add(new Label("Ball status value indicating game suspension*:"));
                p.add(chStatus);
                mainP.add(p);
                mainP.add(new Label("* The ball is out of play"));
              }
              dia=new OKDialog(getFrame(),"Ball attribute values",true);
              dia.addContent(mainP);
              boolean ok=true;
              // The dialog is shown again until the two teams get different possession values or
              // the user cancels.
              do {
                ok=true;
                dia.show();
                if (!dia.wasCancelled() && chBallOwnValue!=null && chBallOwnValue[0].getSelectedIndex()==chBallOwnValue[1].getSelectedIndex()) {
                  showMessage("The same ball possession value selected for both teams!",true);
                  ok=false;
                }
              } while (!ok);
              if (!dia.wasCancelled()) {
                if (chBallOwnValue!=null) {
                  valueOwnerLeft=bpValues.elementAt(chBallOwnValue[0].getSelectedIndex());
                  valueOwnerRight=bpValues.elementAt(chBallOwnValue[1].getSelectedIndex());
                }
                if (chStatus!=null) {
                  valueBallOut=chStatus.getSelectedItem();
                }
              }
            }
          }
        }
      }
      // Possession is used only when both team values were chosen, and status only when an out
      // value was chosen. These indices then decide which optional columns are created.
      if (valueOwnerLeft==null || valueOwnerRight==null) {
        ballOwnerColN=-1;
      }
      if (valueBallOut==null) {
        ballStatusColN=-1;
      }
    }

    // Splits the active player trajectories by comparing the string form of their team value with
    // the two team names. trIdx keeps their indices in the layer.
    Vector<DMovingObject> trajLeft=new Vector<DMovingObject>(pLayer.getObjectCount()/2+5,5),
                          trajRight=new Vector<DMovingObject>(trajLeft.capacity(),5);
    IntArray trIdxLeft=new IntArray(trajLeft.capacity(),5), trIdxRight=new IntArray(trajLeft.capacity(),5);
    for (int i=0; i<pLayer.getObjectCount(); i++)
      if (pLayer.isObjectActive(i)) {
        DMovingObject mObj=(DMovingObject)pLayer.getObject(i);
        DataRecord rec=pTable.getDataRecord(pTable.indexOf(mObj.getIdentifier()));
        if (rec!=null) {
          String team=rec.getAttrValueAsString(teamCN);
          if (team!=null)
            if (team.equals(leftTeamName)) {
              trajLeft.addElement(mObj);
              trIdxLeft.addElement(i);
            }
            else
            if (team.equals(rightTeamName)) {
              trajRight.addElement(mObj);
              trIdxRight.addElement(i);
            }
        }
      }

    showMessage(leftTeamName+": "+trajLeft.size()+" trajectories; "+
                rightTeamName+": "+trajRight.size()+" trajectories",false);

    // Activity flags are captured once, before the loop; the loop takes positions only from
    // trajectories flagged true.
    boolean activeLeft[]=new boolean[trIdxLeft.size()], activeRight[]=new boolean[trIdxRight.size()];
    for (int i=0; i<trIdxLeft.size(); i++)
      activeLeft[i]=pLayer.isObjectActive(trIdxLeft.elementAt(i));
    for (int i=0; i<trIdxRight.size(); i++)
      activeRight[i]=pLayer.isObjectActive(trIdxRight.elementAt(i));

    // nTimes is used only for progress messages. For example, a span of 90000 time units with step
    // 40 gives 2250 steps.
    int nTimes=(int)Math.round(1.0*tLast.subtract(t0)/tStep), nTimesDone=0;
  
    // Per-trajectory cursors hold the last found position index, the start time and started/ended
    // flags. Once a trajectory is marked ended, it is skipped for the rest of the loop.
    int leftPosIdxs[]=new int[trajLeft.size()];
    TimeMoment leftStartTimes[]=new TimeMoment[trajLeft.size()];
    boolean startedLeft[]=new boolean[trajLeft.size()], endedLeft[]=new boolean[trajLeft.size()];
    for (int j=0; j<trajLeft.size(); j++) {
      leftPosIdxs[j]=0;
      startedLeft[j]=false;
      endedLeft[j]=false;
      leftStartTimes[j]=trajLeft.elementAt(j).getStartTime();
    }
    int rightPosIdxs[]=new int[trajRight.size()];
    TimeMoment rightStartTimes[]=new TimeMoment[trajRight.size()];
    boolean startedRight[]=new boolean[trajRight.size()], endedRight[]=new boolean[trajRight.size()];
    for (int j=0; j<trajRight.size(); j++) {
      rightPosIdxs[j]=0;
      startedRight[j]=false;
      endedRight[j]=false;
      rightStartTimes[j]=trajRight.elementAt(j).getStartTime();
    }
    int ballPosIdxs[]=null;
    TimeMoment ballStartTimes[]=null;
    boolean ballStarted[]=null, ballEnded[]=null;
    // Ball cursors cover every object of the ball layer, without checking their activity.
    int nBallTraj=(bLayer!=null)?bLayer.getObjectCount():0;
    if (nBallTraj>0) {
      ballPosIdxs=new int[nBallTraj];
      ballStartTimes=new TimeMoment[nBallTraj];
      ballStarted=new boolean[nBallTraj];
      ballEnded=new boolean[nBallTraj];
      for (int i=0; i<nBallTraj; i++) {
        ballPosIdxs[i]=0;
        ballStarted[i]=false;
        ballEnded[i]=false;
        ballStartTimes[i]=((DMovingObject)bLayer.getObject(i)).getStartTime();
      }
    }

    // The column order is fixed, and later code writes values by position. After the team and time
    // columns come centre, mean, dispersion, depth and width, then six stretch columns addressed
    // by offsets from idxStretchIndex.
    DataTable tblStates=new DataTable();
    tblStates.setNatureOfItems(5);
    tblStates.setName("Team states; time step "+tStepStr);
    tblStates.addAttribute(pTable.getAttribute(teamCN).makeCopy(false));
    tblStates.addAttribute("Time","time",AttributeTypes.time);
    tblStates.addAttribute("center x","center_x",AttributeTypes.real);
    tblStates.addAttribute("center y","center_y",AttributeTypes.real);
    tblStates.addAttribute("mean x","mean_x",AttributeTypes.real);
    tblStates.addAttribute("mean y","mean_y",AttributeTypes.real);
    tblStates.addAttribute("dispersion x","dispersion_x",AttributeTypes.real);
    tblStates.addAttribute("dispersion y","dispersion_y",AttributeTypes.real);
    tblStates.addAttribute("Depth","depth",AttributeTypes.real);
    tblStates.addAttribute("Width","width",AttributeTypes.real);
    int idxStretchIndex=tblStates.getAttrCount();
    tblStates.addAttribute("Stretch index","stretch_index",AttributeTypes.real);
    tblStates.addAttribute("Stretch index difference to opponents","stretch_index_diff",AttributeTypes.real);
    tblStates.addAttribute("X-stretch index","x_stretch_index",AttributeTypes.real);
    tblStates.addAttribute("X-stretch index difference to opponents","x_stretch_index_diff",AttributeTypes.real);
    tblStates.addAttribute("Y-stretch index","y_stretch_index",AttributeTypes.real);
    tblStates.addAttribute("Y-stretch index difference to opponents","y_stretch_index_diff",AttributeTypes.real);
    // Optional column groups keep index -1 when they are not created, and the writing code checks
    // these indices.
    int idxBallStatus=-1, idxPossession=-1, idx0PosGoals=-1, idxMinMaxXY=-1;
    if (bLayer!=null && ballStatusColN>=0 && valueBallOut!=null) {
      idxBallStatus=tblStates.getAttrCount();
      tblStates.addAttribute("Ball status (1/0)","ball_status",AttributeTypes.integer); //1 playing; 0 suspended
    }
    if (bLayer!=null && ballOwnerColN>=0 && valueOwnerLeft!=null && valueOwnerRight!=null) {
      idxPossession=tblStates.getAttrCount();
      tblStates.addAttribute("In possession (1/0)?","possession",AttributeTypes.integer);
      tblStates.addAttribute("Offense/defense (1/-1)","offence_defence",AttributeTypes.integer);
    }
    // With a field there are 13 columns (direction, four percentages, eight goal distances);
    // without one there are four min/max columns.
    if (fieldBounds!=null) {
      idx0PosGoals=tblStates.getAttrCount();
      tblStates.addAttribute("Movement direction (-1..1: own..opponent)","direction",AttributeTypes.integer);
      tblStates.addAttribute("% players in own third","perc_players_own_third",AttributeTypes.real);
      tblStates.addAttribute("% players in central third","perc_players_central_third",AttributeTypes.real);
      tblStates.addAttribute("% players in opponents third","perc_players_opp_third",AttributeTypes.real);
      tblStates.addAttribute("% players in opponents half","perc_players_opp_half",AttributeTypes.real);
      tblStates.addAttribute("Min X-distance from own goal","min_x_distance_own_goal",AttributeTypes.real);
      tblStates.addAttribute("Min X-distance to opponents goal","min_x_distance_opponents_goal",AttributeTypes.real);
      tblStates.addAttribute("Mean X-distance from own goal","mean_x_distance_own_goal",AttributeTypes.real);
      tblStates.addAttribute("Mean X-distance to opponents goal","mean_x_distance_opponents_goal",AttributeTypes.real);
      tblStates.addAttribute("Min distance from own goal","min_distance_own_goal",AttributeTypes.real);
      tblStates.addAttribute("Min distance to opponents goal","min_distance_opponents_goal",AttributeTypes.real);
      tblStates.addAttribute("Mean distance from own goal","mean_distance_own_goal",AttributeTypes.real);
      tblStates.addAttribute("Mean distance to opponents goal","mean_distance_opponents_goal",AttributeTypes.real);
    }
    else {
      idxMinMaxXY=tblStates.getAttrCount();
      tblStates.addAttribute("min x","min_x",AttributeTypes.real);
      tblStates.addAttribute("max x","max_x",AttributeTypes.real);
      tblStates.addAttribute("min y","min_y",AttributeTypes.real);
      tblStates.addAttribute("max y","max_y",AttributeTypes.real);
    }
  
    Vector<RealPoint> leftPoints=new Vector<RealPoint>(20,10), rightPoints=new Vector<RealPoint>(20,10);
  
    // The team-centre trajectories are built one position per step while the loop runs.
    DMovingObject leftTeamTr=new DMovingObject(), rightTeamTr=new DMovingObject();
    leftTeamTr.setIdentifier(leftTeamId); leftTeamTr.setName(leftTeamName);
    rightTeamTr.setIdentifier(rightTeamId); rightTeamTr.setName(rightTeamName);

    showMessage("Computing ...",false);

    // Steps from t0 through tLast inclusive, adding tStep each time.
    for (TimeMoment t=t0.getCopy(); t.compareTo(tLast)<=0; ) {
      RealPoint ballPos=null;
      DataRecord ballRec=null;
      int ballLeftRight=0;
      boolean ballIsOut=false;
      // The first ball trajectory that has a position at t supplies the ball record for this step;
      // the inner loop stops there.
      if (nBallTraj>0) {
        for (int b=0; b<nBallTraj && ballPos==null; b++)
          if (!ballEnded[b]) {
            ballStarted[b]=ballStarted[b] || t.compareTo(ballStartTimes[b])>=0;
            if (ballStarted[b]) {
              DMovingObject bObj=(DMovingObject)bLayer.getObject(b);
              // The cursor is passed back as the starting index. A negative result is treated as
              // no position at t, and the trajectory is marked ended only once t is past its end
              // time, so gaps do not end it.
              ballPosIdxs[b]=bObj.getPosIndexAroundTime(t,ballPosIdxs[b]);
              if (ballPosIdxs[b]<0) {
                ballEnded[b]=t.compareTo(bObj.getEndTime())>0;
              }
              else {
                ballPos=bObj.getPositionAsPoint(ballPosIdxs[b]);
                ballRec=bObj.getPositionData(ballPosIdxs[b]);
                if (ballRec!=null && valueBallOut!=null) {
                  String val=ballRec.getAttrValueAsString(ballStatusColN);
                  // The ball counts as out when the status value equals the value chosen as game
                  // suspension.
                  ballIsOut=val!=null && val.equals(valueBallOut);
                }
                if (ballRec!=null && ballOwnerColN>=0) {
                  String vPoss=ballRec.getAttrValueAsString(ballOwnerColN);
                  if (vPoss!=null) {
                    // ballLeftRight is -1 when the left team owns the ball, 1 for the right team
                    // and 0 otherwise.
                    if (vPoss.equals(valueOwnerLeft))
                      ballLeftRight=-1;
                    else
                    if (vPoss.equals(valueOwnerRight))
                      ballLeftRight=1;
                  }
                  // When possession is used, a value matching neither team also counts as out of
                  // play.
                  ballIsOut=ballIsOut || ballLeftRight==0;
                }
              }
            }
          }
      }

      // The point vectors are reused across steps, so they must be emptied before collecting this
      // step's positions.
      leftPoints.removeAllElements();
      rightPoints.removeAllElements();
      for (int i=0; i<2; i++) {
        Vector<DMovingObject> plTraj=(i==0)?trajLeft:trajRight;
        boolean active[]=(i==0)?activeLeft:activeRight;
        int posIdxs[]=(i==0)?leftPosIdxs:rightPosIdxs;
        TimeMoment startTimes[]=(i==0)?leftStartTimes:rightStartTimes;
        boolean started[]=(i==0)?startedLeft:startedRight, ended[]=(i==0)?endedLeft:endedRight;
        Vector<RealPoint> points=(i==0)?leftPoints:rightPoints;
        for (int pl=0; pl<plTraj.size(); pl++)
          if (!ended[pl]) {
            // Uses the same cursor logic as for the ball; each active trajectory with a position
            // at t adds one point to its team.
            started[pl]=started[pl] || t.compareTo(startTimes[pl])>=0;
            if (started[pl]) {
              posIdxs[pl]=plTraj.elementAt(pl).getPosIndexAroundTime(t,posIdxs[pl]);
              if (posIdxs[pl]<0) {
                ended[pl]=t.compareTo(plTraj.elementAt(pl).getEndTime())>0;
              }
              else
              if (active[pl]) {
                RealPoint pt=plTraj.elementAt(pl).getPositionAsPoint(posIdxs[pl]);
                if (pt!=null)
                  points.addElement(pt);
              }
            }
          }
      }
      // Each team's stretch indices are kept so that the difference columns can be filled once
      // both teams are processed.
      double si1=0, si2=0, siX1=0, siX2=0, siY1=0, siY2=0;
      DataRecord posRec1=null, posRec2=null;
      for (int i=0; i<2; i++) {
        boolean isOnLeft=i==0;
        Vector<RealPoint> points=isOnLeft?leftPoints:rightPoints;
        // A team with no points at t gets no record for that step, and its centre trajectory gets
        // no position.
        if (points.size()>0) {
          RealPoint cp=getMeanPointFromCore(points);
          DMovingObject teamTr=isOnLeft?leftTeamTr:rightTeamTr;
          String teamName=isOnLeft?leftTeamName:rightTeamName;
          // The record id joins the team id and the time string, for example "A_" followed by the
          // moment.
          DataRecord rec=new DataRecord(teamTr.getIdentifier()+"_"+t, teamName+" at "+t);
          tblStates.addDataRecord(rec);
          // The centre is added before the direction check below, which is why that check reads
          // the last-but-one position as the previous step's centre.
          teamTr.addPosition(cp,t,t,rec);
          if (isOnLeft)
            posRec1=rec;
          else
            posRec2=rec;
          TimeReference trState=new TimeReference(t,t);
          rec.setTimeReference(trState);
          // cN walks the fixed leading columns in the order in which they were added.
          int cN=0;
          rec.setAttrValue(teamName,cN++);
          rec.setAttrValue(t,cN++);
          rec.setNumericAttrValue(cp.x,StringUtil.doubleToStr(cp.x,2),cN++);
          rec.setNumericAttrValue(cp.y,StringUtil.doubleToStr(cp.y,2),cN++);
          double sumX=0, sumY=0, minX=Double.NaN, minY=Double.NaN, maxX=Double.NaN, maxY=Double.NaN;
          for (int j=0; j<points.size(); j++) {
            RealPoint pt=points.elementAt(j);
            sumX+=pt.x; sumY+=pt.y;
            if (Double.isNaN(minX) || pt.x<minX) minX=pt.x;
            if (Double.isNaN(maxX) || pt.x>maxX) maxX=pt.x;
            if (Double.isNaN(minY) || pt.y<minY) minY=pt.y;
            if (Double.isNaN(maxY) || pt.y>maxY) maxY=pt.y;
          }
          double meanX=sumX/points.size(), meanY=sumY/points.size();
          rec.setNumericAttrValue(meanX,StringUtil.doubleToStr(meanX,2),cN++);
          rec.setNumericAttrValue(meanY,StringUtil.doubleToStr(meanY,2),cN++);
          sumX=0; sumY=0;
          for (int j=0; j<points.size(); j++) {
            RealPoint pt=points.elementAt(j);
            sumX+=(pt.x-meanX)*(pt.x-meanX);
            sumY+=(pt.y-meanY)*(pt.y-meanY);
          }
          // Dispersion is the sample standard deviation with n-1. For example, x values 0, 2, 4
          // give mean 2, squared sum 8 and sqrt(8/2)=2.
          double dispersion=Math.sqrt(sumX/(points.size()-1));
          rec.setNumericAttrValue(dispersion,StringUtil.doubleToStr(dispersion,2),cN++);
          dispersion=Math.sqrt(sumY/(points.size()-1));
          rec.setNumericAttrValue(dispersion,StringUtil.doubleToStr(dispersion,2),cN++);
          // Depth is the x range and width the y range of the team's points.
          double d=maxX-minX, w=maxY-minY;
          rec.setNumericAttrValue(d,StringUtil.doubleToStr(d,2),cN++);
          rec.setNumericAttrValue(w,StringUtil.doubleToStr(w,2),cN++);
          double sumDist=0, sumDistX=0, sumDistY=0;
          for (int j=0; j<points.size(); j++) {
            RealPoint pt=points.elementAt(j);
            // Stretch is measured from cp, the trimmed-mean centre, not from meanX/meanY. For
            // example, points (0,0) and (6,8) with cp (3,4) give a stretch index of 5, an X index
            // of 3 and a Y index of 4.
            double dx=pt.x-cp.x, dy=pt.y-cp.y, dist=Math.sqrt(dx*dx+dy*dy);
            sumDist+=dist; sumDistX+=Math.abs(dx); sumDistY+=Math.abs(dy);
          }
          double si=sumDist/points.size();
          rec.setNumericAttrValue(si,StringUtil.doubleToStr(si,2),idxStretchIndex);
          if (isOnLeft)
            si1=si;
          else
            si2=si;
          si=sumDistX/points.size();
          // Offsets +2 and +4 skip the difference columns, which are filled after both teams are
          // done.
          rec.setNumericAttrValue(si,StringUtil.doubleToStr(si,2),idxStretchIndex+2);
          if (isOnLeft)
            siX1=si;
          else
            siX2=si;
          si=sumDistY/points.size();
          rec.setNumericAttrValue(si,StringUtil.doubleToStr(si,2),idxStretchIndex+4);
          if (isOnLeft)
            siY1=si;
          else
            siY2=si;
          // The min/max columns exist only when no field was chosen.
          if (idxMinMaxXY>0) {
            cN=idxMinMaxXY;
            rec.setNumericAttrValue(minX,StringUtil.doubleToStr(minX,2),cN++);
            rec.setNumericAttrValue(maxX,StringUtil.doubleToStr(maxX,2),cN++);
            rec.setNumericAttrValue(minY,StringUtil.doubleToStr(minY,2),cN++);
            rec.setNumericAttrValue(maxY,StringUtil.doubleToStr(maxY,2),cN++);
          }
          // Status is 0 when the ball is out and 1 otherwise. If no ball position was found at t,
          // ballIsOut stays false and 1 is written.
          if (idxBallStatus>=0)
            if (ballIsOut)
              rec.setNumericAttrValue(0,"0",idxBallStatus);
            else
              rec.setNumericAttrValue(1,"1",idxBallStatus);
          if (idxPossession>=0)
            if (ballIsOut) {
              rec.setNumericAttrValue(0,"0",idxPossession);
              rec.setNumericAttrValue(0,"0",idxPossession+1);
            }
            else {
              // Possession and offence are written as 0/0 when the ball is out, 1/1 for the owning
              // team and 0/-1 for the other. The left team matches ballLeftRight -1.
              int teamLeftRight=(isOnLeft)?-1:1;
              if (ballLeftRight==teamLeftRight) {
                rec.setNumericAttrValue(1,"1",idxPossession);
                rec.setNumericAttrValue(1,"1",idxPossession+1);
              }
              else {
                rec.setNumericAttrValue(0,"0",idxPossession);
                rec.setNumericAttrValue(-1,"-1",idxPossession+1);
              }
            }
          if (idx0PosGoals>0) {
            cN=idx0PosGoals;
            RealPoint prevPt=null;
            // Direction compares this step's mean x with the previous centre's x. The sign is
            // flipped for the right team, so positive means toward the opponent's goal. For
            // example, meanX 40.0 after 39.2 gives 1 for the left team and -1 for the right.
            if (teamTr.getPositionCount()>1)
              prevPt=teamTr.getPositionAsPoint(teamTr.getPositionCount()-2);
            if (prevPt==null || Math.abs(meanX-prevPt.x)<min_significant_displacement)
              rec.setNumericAttrValue(0,"0",cN++);
            else {
              int dir=(meanX<prevPt.x)?-1:(meanX>prevPt.x)?1:0;
              if (dir!=0 && !isOnLeft)
                dir=-dir;
              rec.setNumericAttrValue(dir,Integer.toString(dir),cN++);
            }
            double meanDistLeft=0,meanDistRight=0,minDistLeft=0,minDistRight=0;
            // Thirds and halves are counted in left-to-right field terms and then mapped to own
            // and opponent per side. A point exactly at midX counts in neither half.
            int nLeftThird=0, nCentralThird=0, nRightThird=0, nLeftHalf=0, nRightHalf=0;
            int nPts=points.size();
            for (int j=0; j<nPts; j++) {
              RealPoint pt=points.elementAt(j);
              if (pt.x<thirdX)
                ++nLeftThird;
              else
              if (pt.x<=twoThirdsX)
                ++nCentralThird;
              else
                ++nRightThird;
              if (pt.x<midX)
                ++nLeftHalf;
              else
              if (pt.x>midX)
                ++nRightHalf;
              // Computing.distance is given the goal's two posts and the player. The minimum
              // starts from the first player and keeps the smaller values, and the sum is averaged
              // below.
              double dist=Computing.distance(leftGoal[0].x, leftGoal[0].y, leftGoal[1].x, leftGoal[1].y,
                  pt.x, pt.y,false);
              meanDistLeft+=dist;
              if (j==0 || dist<minDistLeft)
                minDistLeft=dist;
              dist=Computing.distance(rightGoal[0].x, rightGoal[0].y, rightGoal[1].x, rightGoal[1].y,
                  pt.x, pt.y,false);
              meanDistRight+=dist;
              if (j==0 || dist<minDistRight)
                minDistRight=dist;
            }
            meanDistLeft/=nPts;
            meanDistRight/=nPts;
            // Percentages: for the left team the own third is the left third and the opponent's
            // half is the right half. For example, 3 of 10 players with x below thirdX give 30.
            float pc=100f*((isOnLeft)?nLeftThird:nRightThird)/nPts;
            rec.setNumericAttrValue(pc,StringUtil.doubleToStr(pc,2),cN++);
            pc=100f*nCentralThird/nPts;
            rec.setNumericAttrValue(pc,StringUtil.doubleToStr(pc,2),cN++);
            pc=100f*((isOnLeft)?nRightThird:nLeftThird)/nPts;
            rec.setNumericAttrValue(pc,StringUtil.doubleToStr(pc,2),cN++);
            pc=100f*((isOnLeft)?nRightHalf:nLeftHalf)/nPts;
            rec.setNumericAttrValue(pc,StringUtil.doubleToStr(pc,2),cN++);
            // X-distances are measured to the goal lines at rx1 and rx2. The minimum uses the
            // player nearest that line (minX or maxX) and the mean uses meanX. For example, a left
            // team with minX 12 and rx1 0 gives 12.
            double dGoal=(isOnLeft)?minX-fieldBounds.rx1:fieldBounds.rx2-maxX;
            rec.setNumericAttrValue(dGoal,StringUtil.doubleToStr(dGoal,2),cN++);
            dGoal=(isOnLeft)?fieldBounds.rx2-maxX:minX-fieldBounds.rx1;
            rec.setNumericAttrValue(dGoal,StringUtil.doubleToStr(dGoal,2),cN++);
            dGoal=(isOnLeft)?meanX-fieldBounds.rx1:fieldBounds.rx2-meanX;
            rec.setNumericAttrValue(dGoal,StringUtil.doubleToStr(dGoal,2),cN++);
            dGoal=(isOnLeft)?fieldBounds.rx2-meanX:meanX-fieldBounds.rx1;
            rec.setNumericAttrValue(dGoal,StringUtil.doubleToStr(dGoal,2),cN++);
            // The distances to the goals are assigned by side in the same way: for the left team
            // the left goal is its own.
            dGoal=(isOnLeft)?minDistLeft:minDistRight;
            rec.setNumericAttrValue(dGoal,StringUtil.doubleToStr(dGoal,2),cN++);
            dGoal=(isOnLeft)?minDistRight:minDistLeft;
            rec.setNumericAttrValue(dGoal,StringUtil.doubleToStr(dGoal,2),cN++);
            dGoal=(isOnLeft)?meanDistLeft:meanDistRight;
            rec.setNumericAttrValue(dGoal,StringUtil.doubleToStr(dGoal,2),cN++);
            dGoal=(isOnLeft)?meanDistRight:meanDistLeft;
            rec.setNumericAttrValue(dGoal,StringUtil.doubleToStr(dGoal,2),cN++);
          }
        }
      }
      //the differences to the opponents need the states of both teams
      if (posRec1!=null && posRec2!=null) {
        // For example, si1=12.3 and si2=10.1 give 2.2 for the left team and -2.2 for the right. If
        // either team lacks a record at t, the difference columns stay unset for that step.
        double siDiff=si1-si2;
        posRec1.setNumericAttrValue(siDiff,StringUtil.doubleToStr(siDiff,2),idxStretchIndex+1);
        posRec2.setNumericAttrValue(-siDiff,StringUtil.doubleToStr(-siDiff,2),idxStretchIndex+1);
        siDiff=siX1-siX2;
        posRec1.setNumericAttrValue(siDiff,StringUtil.doubleToStr(siDiff,2),idxStretchIndex+3);
        posRec2.setNumericAttrValue(-siDiff,StringUtil.doubleToStr(-siDiff,2),idxStretchIndex+3);
        siDiff=siY1-siY2;
        posRec1.setNumericAttrValue(siDiff,StringUtil.doubleToStr(siDiff,2),idxStretchIndex+5);
        posRec2.setNumericAttrValue(-siDiff,StringUtil.doubleToStr(-siDiff,2),idxStretchIndex+5);
      }

      // After each step, the cursor of every started, not-ended trajectory with a found position
      // moves one past it, so the next search starts there. i==2 is the ball, whose arrays are
      // null when there are no ball trajectories.
      for (int i=0; i<3; i++) {
        boolean started[]=(i==0)?startedLeft:(i==1)?startedRight:ballStarted,
            ended[]=(i==0)?endedLeft:(i==1)?endedRight:ballEnded;
        int posIdxs[]=(i==0)?leftPosIdxs:(i==1)?rightPosIdxs:ballPosIdxs;
        if (posIdxs==null) //no ball trajectories
          continue;
        for (int j=0; j<posIdxs.length; j++)
          if (started[j] && !ended[j] && posIdxs[j]>=0)
            ++posIdxs[j];
      }

      ++nTimesDone;
      // Reports progress every 500 steps as a percentage of the expected nTimes.
      if (nTimesDone % 500 == 0)
        showMessage("Computing team metrics; " + nTimesDone + " states done (" + StringUtil.floatToStr(100f * nTimesDone / nTimes) + "%)", false);

      // The copy makes add() change a new object, not the moment just passed to the records, time
      // references and team trajectories.
      t=t.getCopy();
      t.add(tStep);
    }
  
    // The trajectory table holds one record per team, with its name and side, and each record
    // becomes the thematic data of that team's trajectory.
    DataTable teamTrTable=new DataTable();
    teamTrTable.setName("Trajectories of team centres");
    teamTrTable.addAttribute("Team name","team_name",AttributeTypes.character);
    teamTrTable.addAttribute("Location","location",AttributeTypes.character);
    DataRecord rec=new DataRecord(leftTeamTr.getIdentifier(),leftTeamName);
    teamTrTable.addDataRecord(rec);
    rec.setAttrValue(leftTeamName,0);
    rec.setAttrValue("left",1);
    leftTeamTr.setThematicData(rec);
    rec=new DataRecord(rightTeamTr.getIdentifier(),rightTeamName);
    teamTrTable.addDataRecord(rec);
    rec.setAttrValue(rightTeamName,0);
    rec.setAttrValue("right",1);
    rightTeamTr.setThematicData(rec);
    Attribute at=pTable.getAttribute(teamCN);
    // Colours assigned to team values in the player table are carried over, so the centre
    // trajectories are coloured like the teams.
    if (at.getValueColors()!=null)
      teamTrTable.getAttribute(0).setValueListAndColors(at.getValueList(),at.getValueColors());

    // Builds a layer of type 'L' holding the two centre trajectories, marked as complete and as
    // containing moving objects.
    DGeoLayer teamTrLayer=new DGeoLayer();
    teamTrLayer.setType('L');
    teamTrLayer.setName("Trajectories of the team centres; time step "+tStepStr);
    teamTrLayer.addGeoObject(leftTeamTr);
    teamTrLayer.addGeoObject(rightTeamTr);
    teamTrLayer.setHasAllObjects(true);
    teamTrLayer.setHasMovingObjects(true);
    teamTrLayer.setDataTable(teamTrTable);
    DrawingParameters dp=teamTrLayer.getDrawingParameters();
    if (dp==null) {
      dp=new DrawingParameters();
      teamTrLayer.setDrawingParameters(dp);
    }
    // The centre trajectories get a fixed dark magenta line of width 2 with transparency 30.
    dp.lineColor=Color.magenta.darker();
    dp.lineWidth=2;
    dp.transparency=30;
  
    // The state table is registered and processed as time-referenced before it is attached to the
    // layer. The trajectory table's index tblN is then used to link the new layer to it.
    DataLoader dLoader=core.getDataLoader();
    dLoader.addTable(tblStates);
    dLoader.processTimeReferencedObjectSet(tblStates);
    teamTrLayer.setStateDataTable(tblStates);
    int tblN=dLoader.addTable(teamTrTable);
    dLoader.addMapLayer(teamTrLayer,-1);
    dLoader.processTimeReferencedObjectSet(teamTrLayer);
    dLoader.setLink(teamTrLayer,tblN);
    teamTrLayer.setLinkedToTable(true);
    
    showMessage("Finished computation of team center positions and team metrics", false);
  }

}
