/*
 * Attaches a zone-presence glyph to each player trajectory in a map layer and opens a small window
 * for changing how the glyphs look. run takes the user through a chain of modal dialogs: the map
 * window, the trajectory layer, the nine zone-presence columns, and optionally a team column and
 * which team plays on the left. It then builds the glyphs, works out the boundaries of the two
 * halves from gaps in the position times, and places partial trajectories on a 0–100% game-time
 * scale. The listener methods rewrite the glyphs on moveLayer from the control widgets and notify
 * the layer. They rely on run having reached the control window, since they use the fields it
 * sets.
 */
package spade.analysis.football;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import spade.analysis.system.ESDACore;
import spade.analysis.system.WindowManager;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.OKDialog;
import spade.lib.basicwin.RowLayout;
import spade.lib.util.IntArray;
import spade.time.TimeMoment;
import spade.time.TimeUtil;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.ObjectFilter;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DMovingObject;
import spade.vis.geometry.DrawableSymbol;
import spade.vis.map.MapViewer;
import spade.vis.space.GeoLayer;
import spade.vis.space.LayerManager;

import ui.AttributeChooser;
import ui.SimpleMapView;

/**
 * Serves as tool, control-panel listener and window listener at once, so all widgets and the
 * chosen layer live in instance fields shared by run and the callbacks.
 */
public class DrawPositionGlyphs extends BaseAnalyser implements ActionListener, ItemListener, WindowListener {
  /**
   * Glyph shape codes; they are the indices in shapeNames
   */
  public static final int daisy=0;
  public static final int shirt=1;
  public static final int arrow=2;
  public static final int pentagon=3;
  /**
   * The order here must match the shape constants: chGlyphShape is filled from this array and its
   * selected index is compared directly with daisy, shirt and arrow.
   */
  public static final String shapeNames[] ={"daisy","shirt","arrow","pentagon"};  

  protected DGeoLayer moveLayer=null;
  protected DataTable moveTable=null;
  /**
   * Static, so the half boundaries are computed only when firstHalfStart is still null and are
   * then reused by later runs, whatever layer those runs choose.
   */
  public static TimeMoment firstHalfStart=null, firstHalfEnd=null, secondHalfStart=null, secondHalfEnd=null;
  /**
   * Stays -1 unless a team column with exactly two values was chosen and sides were assigned; the
   * orientation controls do nothing while it is negative.
   */
  protected int teamColN=-1;
  protected String leftTeam=null;
  protected String rightTeam=null;
  /**
   * Starts at 1 to match the "H: team attack direction" checkbox, which the control panel selects
   * initially.
   */
  protected int glyphOrientation=1;
  protected int glyphShape=daisy;

  protected Checkbox cbShowGlyphs=null;
  protected Checkbox cbShowSmallVals=null;
  /**
   * Mirrors cbShowSmallVals so that repeated item events with an unchanged state can be ignored.
   */
  protected boolean bShowSmallVals=true;
  protected Checkbox cbVertical=null;
  protected Checkbox cbAttackDirectionH=null;
  protected Checkbox cbAttackDirectionV=null;
  protected Choice chGlyphShape=null;
  protected TextField tfGlyphSize=null;
  protected TextField tfMinValue=null;

  protected Frame cWin=null;

  /**
   * Each dialog can be cancelled, which ends run without building glyphs. The method also returns
   * early, with a message, when there is no map, no suitable layer, no table or not exactly nine
   * columns.
   */
  public void run(ESDACore core) {
    this.core=core;
    if (core==null || core.getUI()==null)
      return;
    //1. find map view
    if (core.getUI().getCurrentMapViewer()==null || core.getUI().getCurrentMapViewer().getLayerManager()==null) {
      showMessage("No map exists!",true);
      return;
    }
    // The current map viewer is the default; it is replaced only if the user picks another listed
    // window below.
    MapViewer mView=core.getUI().getCurrentMapViewer();

    WindowManager winMan=core.getWindowManager();
    if (winMan!=null && winMan.getWindowCount()>0) {
      Choice chWin=new Choice();
      Vector<MapViewer> maps=null;
      for (int i=0; i<winMan.getWindowCount(); i++)
        if (winMan.getWindow(i) instanceof Container) {
          MapViewer mv=SimpleMapView.findMapViewInContainer(winMan.getWindow(i));
          if (mv!=null) {
            if (maps==null)
              maps=new Vector<MapViewer>(winMan.getWindowCount(),10);
            maps.addElement(mv);
            Window win=winMan.getWindow(i);
            chWin.add((win instanceof Frame)?((Frame)win).getTitle():win.getName());
          }
        }
      if (chWin.getItemCount()>0) {
        // "Main window" is inserted at index 0, so choice index k maps to maps element k-1, and
        // choosing index 0 keeps the current viewer.
        chWin.insert("Main window",0);
        chWin.select(0);
        Panel p=new Panel(new RowLayout(10,2));
        p.add(new Label("Map window:"));
        p.add(chWin);
        Panel mainP=new Panel(new ColumnLayout());
        mainP.add(new Label("In which map window to draw position glyphs?"));
        mainP.add(p);
        OKDialog dia=new OKDialog(core.getUI().getMainFrame(),"Select map window",true);
        dia.addContent(mainP);
        dia.show();
        if (dia.wasCancelled())
          return;
        if (chWin.getSelectedIndex()>0)
          mView=maps.elementAt(chWin.getSelectedIndex()-1);
      }
    }

    LayerManager lman=mView.getLayerManager();
  
    //2. Choose a layer with moving objects
    Vector<DGeoLayer> moveLayers=new Vector<DGeoLayer>(lman.getLayerCount(),1);
    boolean geo=false;
    for (int i=0; i<lman.getLayerCount(); i++) {
      GeoLayer layer=lman.getGeoLayer(i);
      // A layer qualifies only if its first object is a DMovingObject and its thematic data is a
      // DataTable. Later casts of every object to DMovingObject rely on this check of the first
      // one.
      if (layer instanceof DGeoLayer && layer.getObjectCount()>0 &&
          layer.getObjectAt(0) instanceof DMovingObject &&
          layer.getThematicData()!=null && layer.getThematicData() instanceof DataTable) {
        moveLayers.addElement((DGeoLayer)layer);
        geo=geo || layer.isGeographic();
      }
    }
    if (moveLayers.size()<1) {
      showMessage("No suitable layers with trajectories found!",true);
      return;
    }
    // Shows at most 10 rows. A layer named "Players" is preselected, otherwise the last one, so OK
    // works without touching the list.
    List list=new List(Math.min(moveLayers.size()+1,10));
    for (int i=0; i<moveLayers.size(); i++) {
      String lname=moveLayers.elementAt(i).getName();
      list.add(lname);
      if (lname.equals("Players"))
        list.select(list.getItemCount()-1);
    }
    if (list.getSelectedIndex()==-1)
      list.select(moveLayers.size()-1);
    Panel mainP=new Panel(new BorderLayout());
    mainP.add(new Label("Select a layer with trajectories of field players:"),BorderLayout.NORTH);
    mainP.add(list,BorderLayout.CENTER);
    OKDialog dia=new OKDialog(core.getUI().getMainFrame(),"State metrics for teams",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;
    int idx=list.getSelectedIndex();
    if (idx<0)
      return;
    moveLayer=moveLayers.elementAt(idx);
    moveTable=moveLayer.getThematicData();
    if (moveTable==null) {
      showMessage("The layer has no associated data table!",true);
      return;
    }
    //3. Choose table columns containing the proportions
    AttributeChooser attrSel=new AttributeChooser();
    // Columns whose names contain the zone-presence phrase are passed as the initial selection to
    // the chooser.
    Vector vid=new Vector(9);
    for (int i=0; i<moveTable.getAttrCount(); i++)
      if (moveTable.getAttributeName(i).contains("Presence in team space zones"))
        vid.addElement(moveTable.getAttributeId(i));
    Vector attrs=attrSel.selectColumns(moveTable,vid,null,true,
        "Select the table columns containing the proportions of the players' presence in the 9 zones of the team space (centre, front, front-right, right, ...)",core.getUI());
    // The glyph needs exactly one value per zone, in the order the user selected the columns.
    if (attrs==null || attrs.size()!=9) {
      showMessage("Inappropriate attribute selection!",true);
      return;
    }
    int cN[]=new int[attrs.size()];
    for (int i=0; i<attrs.size(); i++)
      cN[i]=moveTable.getAttrIndex((Attribute)attrs.elementAt(i));

    // Candidate team columns are classification, character and logical attributes.
    IntArray aIdxs=new IntArray(20,10);
    for (int i=0; i<moveTable.getAttrCount(); i++) {
      Attribute at=moveTable.getAttribute(i);
      if (at.isClassification() ||
          at.getType()==AttributeTypes.character ||
          at.getType()==AttributeTypes.logical)
        aIdxs.addElement(i);
    }
    teamColN=-1;
    leftTeam=null; rightTeam=null;
    if (aIdxs.size()>0) {
      // The list height stays between 3 and 10 rows; "Team" or "TeamName" is preselected if
      // present.
      list=new List(Math.min(10,Math.max(aIdxs.size(),3)));
      for (int i=0; i<aIdxs.size(); i++) {
        String aname=moveTable.getAttributeName(aIdxs.elementAt(i));
        list.add(aname);
        if (aname.equals("Team") || aname.equals("TeamName"))
          list.select(list.getItemCount()-1);
      }
      if (list.getSelectedIndex()==-1)
        list.select(aIdxs.size()-1);
      mainP=new Panel(new BorderLayout());
      mainP.add(new Label("The following table column defines the teams:"),BorderLayout.NORTH);
      mainP.add(list,BorderLayout.CENTER);
      dia=new OKDialog(core.getUI().getMainFrame(),"Select column with teams",true);
      dia.addContent(mainP);
      dia.show();
      if (dia.wasCancelled())
        return;
      int k=list.getSelectedIndex();
      if (k<0)
        return;
      teamColN=aIdxs.elementAt(k);
      // Distinct team values are taken in table order, only from records that pass the active
      // filter, and nulls are skipped.
      ObjectFilter filter=moveTable.getObjectFilter();
      boolean filtered=filter!=null && filter.areObjectsFiltered();
      Vector clValues=new Vector(10,10);
      for (int i=0; i<moveTable.getDataItemCount(); i++)
          if (!filtered || filter.isActive(moveTable.getDataItemId(i))) {
          Object clVal=moveTable.getAttrValue(teamColN,i);
          if (clVal!=null && !clValues.contains(clVal))
            clValues.addElement(clVal);
        }
      int nClasses=clValues.size();
      // Sides are asked for only when there are exactly two teams; otherwise leftTeam stays null
      // and teamColN is reset below.
      if (nClasses==2) {
        mainP=new Panel(new ColumnLayout());
        mainP.add(new Label("Specify the relative positions of the teams:"));
        CheckboxGroup cbg=new CheckboxGroup();
        Checkbox cb1=new Checkbox("LEFT: Team "+clValues.elementAt(0),true,cbg);
        Checkbox cb2=new Checkbox("LEFT: Team "+clValues.elementAt(1),false,cbg);
        Panel p=new Panel(new BorderLayout());
        p.add(cb1,BorderLayout.WEST);
        p.add(new Label("RIGHT: Team "+clValues.elementAt(1)),BorderLayout.EAST);
        mainP.add(p);
        p=new Panel(new BorderLayout());
        p.add(cb2,BorderLayout.WEST);
        p.add(new Label("RIGHT: Team "+clValues.elementAt(0)),BorderLayout.EAST);
        mainP.add(p);
        dia=new OKDialog(core.getUI().getMainFrame(),"Who is on the LEFT?",true);
        dia.addContent(mainP);
        dia.show();
        if (!dia.wasCancelled()) {
          // cb1 stands for the first distinct value on the left; the two checkboxes form one
          // group, so exactly one is set.
          int leftIdx=(cb1.getState())?0:1;
          leftTeam=clValues.elementAt(leftIdx).toString();
          rightTeam=clValues.elementAt(1-leftIdx).toString();
        }
      }
      // Cancelling the sides dialog also lands here, turning off team-based orientation.
      if (leftTeam==null)
        teamColN=-1;
      else
        glyphOrientation=1;
    }
    int glSize=0;
    //go through the objects, create glyphs
    int i;
    long lBreakDuration=0;
    DMovingObject mObjWithLongestBreak=null;
    int iBreakDurationPosIdx=-1;
    // The half boundaries are derived only if no earlier run has set them.
    boolean toComputeStartEndOfGame=firstHalfStart==null;
    for (i=0; i<moveLayer.getObjectCount(); i++) {
      DMovingObject mObj=(DMovingObject)moveLayer.getObject(i);
      int rIdx=moveTable.indexOf(mObj.getIdentifier());
      if (rIdx<0)
        continue;
      // Over all objects with table rows, this keeps the earliest start as the game start and the
      // latest end as the game end, storing copies.
      if (toComputeStartEndOfGame) {
        if (firstHalfStart==null ||
            firstHalfStart.compareTo(mObj.getStartTime())>0)
          firstHalfStart=mObj.getStartTime().getCopy();
        if (secondHalfEnd==null ||
            secondHalfEnd.compareTo(mObj.getEndTime())<0)
          secondHalfEnd=mObj.getEndTime().getCopy();
      }
      //find longest break - the middle between play halfs
      TimeMoment prevTime=mObj.getPositionTime(0).getValidFrom().getCopy();
      TimeMoment currTime;
      int j=1;
      while (lBreakDuration<15*TimeUtil.getTargetUnitDuration(prevTime.getPrecision(),'t')
              && j<mObj.getPositionCount()) {
        currTime=mObj.getPositionTime(j).getValidFrom().getCopy();
        long diff=currTime.subtract(prevTime);
        if (diff>lBreakDuration) {
          lBreakDuration=diff;
          mObjWithLongestBreak=mObj;
          iBreakDurationPosIdx=j;
        }
        prevTime=currTime;
        j++;
      }
      // NaN zone values count as 0. An object whose values sum to 0 gets no glyph, and later steps
      // skip glyph-less objects.
      DataRecord rec=moveTable.getDataRecord(rIdx);
      float values[]=new float[cN.length];
      float sum=0;
      for (int j1=0; j1<cN.length; j1++) {
        values[j1]=(float)rec.getNumericAttrValue(cN[j1]);
        if (Float.isNaN(values[j1]))
          values[j1]=0;
        else
          sum+=values[j1];
      }
      if (sum>0f) {
        // Created as a daisy to match the default glyphShape. The minimum value 10 matches the
        // initial text of tfMinValue.
        PositionGlyph glyph=new PositionGlyphDaisy();
        glyph.setZonePresence(values);
        glyph.setMinValToShow(10);
        if (teamColN>=0) {
          String team=rec.getAttrValueAsString(teamColN);
          if (team!=null)
            glyph.setOrientation((team.equals(leftTeam)) ? PositionGlyph.rightOriented:PositionGlyph.leftOriented);
        }
        mObj.setPositionGlyph(glyph);
        mObj.setPositionGlyphShowing(true);
        // The first glyph's diameter seeds the size field of the control panel.
        if (glSize<1)
          glSize=glyph.diameter;
      }
    }
    // The half-time break lies between position idx-1 and idx of the object with the longest gap;
    // those two times become the end of the first half and the start of the second.
    if (toComputeStartEndOfGame && mObjWithLongestBreak!=null) {
      firstHalfEnd=mObjWithLongestBreak.getPositionTime(iBreakDurationPosIdx-1).getValidFrom();
      secondHalfStart=mObjWithLongestBreak.getPositionTime(iBreakDurationPosIdx).getValidFrom();
    }
    for (i=0; i<moveLayer.getObjectCount(); i++) {
      DMovingObject mObj=(DMovingObject)moveLayer.getObject(i);
      int rIdx=moveTable.indexOf(mObj.getIdentifier());
      if (rIdx<0)
        continue;
      // Only trajectories that do not span the whole game get start and end percentages. The first
      // half maps to 0–50 and the second half to 50–100. For example, with the first half from 0
      // to 2700 a start at 1350 gives 25; with the second half from 2900 to 5600 an end at 4250
      // gives 50+50·1350/2700 = 75.
      if (mObj.getStartTime().compareTo(firstHalfStart)!=0 ||
          mObj.getEndTime().compareTo(secondHalfEnd)!=0) {
        //position this object in the game time
        PositionGlyph glyph=(PositionGlyph)mObj.getPositionGlyph();
        if (glyph==null)
          continue;
        if (mObj.getStartTime()!=firstHalfStart)
          if (mObj.getStartTime().compareTo(firstHalfEnd)<=0)
            glyph.start=50f*mObj.getStartTime().subtract(firstHalfStart)/
                firstHalfEnd.subtract(firstHalfStart);
          else
            glyph.start=50f+50f*mObj.getStartTime().subtract(secondHalfStart)/
                secondHalfEnd.subtract(secondHalfStart);
        if (mObj.getEndTime()!=secondHalfEnd)
          if (mObj.getEndTime().compareTo(firstHalfEnd)<=0)
            glyph.end=50f*mObj.getEndTime().subtract(firstHalfStart)/
                firstHalfEnd.subtract(firstHalfStart);
          else
            glyph.end=50f+50f*mObj.getEndTime().subtract(secondHalfStart)/
                secondHalfEnd.subtract(secondHalfStart);
        // Values beyond the end of the game are capped at 100%.
        if (glyph.start>100)
          glyph.start=100f;
        if (glyph.end>100)
          glyph.end=100f;
        System.out.println("* <"+mObj.getLabel()+"> from "+glyph.start+"% to "+glyph.end+"%");
      }
    }
    // Tells the layer's listeners that drawing parameters changed, so views showing the glyphs can
    // repaint.
    moveLayer.notifyPropertyChange("DrawingParameters",null,null);
    //draw a panel for controlling the presentation
    //panel with glyph parameters: daisy/shirt/arrow/...
    Panel cPanel=new Panel(new ColumnLayout());
    cbShowGlyphs=new Checkbox("Show glyphs",true);
    cbShowGlyphs.addItemListener(this);
    cPanel.add(cbShowGlyphs);
    cPanel.add(new Line(false));
    Panel p=new Panel(new RowLayout(10,2));
    p.add(new Label("Minimal value to show:"));
    // The initial text "10" matches the minimum value set on each glyph above.
    tfMinValue=new TextField("10",5);
    tfMinValue.addActionListener(this);
    p.add(tfMinValue);
    cPanel.add(p);
    cbShowSmallVals=new Checkbox("Show components with small values",true);
    cbShowSmallVals.addItemListener(this);
    cPanel.add(cbShowSmallVals);
    cPanel.add(new Line(false));
    p=new Panel(new RowLayout(10,2));
    chGlyphShape=new Choice();
    for (i=0; i<shapeNames.length; i++)
      chGlyphShape.add(shapeNames[i]);
    chGlyphShape.select(glyphShape);
    chGlyphShape.addItemListener(this);
    p.add(new Label("Glyph shape:"));
    p.add(chGlyphShape);
    p.add(new Label("Glyph size:"));
    tfGlyphSize=new TextField(Integer.toString(glSize),3);
    tfGlyphSize.addActionListener(this);
    p.add(tfGlyphSize);
    cPanel.add(p);
    // Orientation controls are added only when sides were assigned; otherwise cbVertical and the
    // attack-direction boxes stay null.
    if (leftTeam!=null) {
      p=new Panel(new RowLayout(10,2));
      p.add(new Label("Glyph orientation:"));
      CheckboxGroup cbg=new CheckboxGroup();
      cbVertical=new Checkbox("always Vertical",cbg,false);
      cbVertical.addItemListener(this);
      cbAttackDirectionH=new Checkbox("H: team attack direction",cbg,true);
      cbAttackDirectionH.addItemListener(this);
      cbAttackDirectionV=new Checkbox("V: team attack direction",cbg,false);
      cbAttackDirectionV.addItemListener(this);
      p.add(cbVertical);
      cPanel.add(p);
      p=new Panel(new RowLayout(10,2));
      p.add(cbAttackDirectionH);
      p.add(cbAttackDirectionV);
      cPanel.add(p);
    }
    cWin=new Frame("Represent field players by glyphs");
    cWin.setLayout(new BorderLayout());
    cWin.add(cPanel,BorderLayout.CENTER);
    // The window listener is attached to the frame after it is shown; closing the frame hides the
    // glyphs.
    core.getDisplayProducer().addAndShowWindow(cWin);
    cWin.addWindowListener(this);
  }

  /**
   * Acts only while "Show glyphs" is checked; the checkbox itself is left unchanged.
   */
  public void hideGlyphs() {
    if (moveLayer==null || !cbShowGlyphs.getState())
      return;
    for (int i=0; i<moveLayer.getObjectCount(); i++)
      ((DMovingObject)moveLayer.getObject(i)).setPositionGlyphShowing(false);
    moveLayer.notifyPropertyChange("DrawingParameters",null,null);
  }

  /**
   * Dispatches on the widget that fired. Every branch except the visibility toggle repaints only
   * while glyphs are shown.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource().equals(cbShowGlyphs)) {
      boolean show=cbShowGlyphs.getState();
      for (int i=0; i<moveLayer.getObjectCount(); i++)
        ((DMovingObject)moveLayer.getObject(i)).setPositionGlyphShowing(show);
      moveLayer.notifyPropertyChange("DrawingParameters",null,null);
    }
    else if (e.getSource().equals(cbAttackDirectionH) ||
             e.getSource().equals(cbAttackDirectionV) ||
             e.getSource().equals(cbVertical)) {
      //orientation modes: 0 = vertical, 1 = horizontal attack direction, 2 = vertical attack direction
      if ((glyphOrientation==0 && cbVertical.getState()) ||
          (glyphOrientation==1 && cbAttackDirectionH.getState()) ||
          (glyphOrientation==2 && cbAttackDirectionV.getState()))
        return;
      if (leftTeam==null || teamColN<0)
        return;
      if (cbVertical.getState())
        glyphOrientation=0;
      else if (cbAttackDirectionH.getState())
        glyphOrientation=1;
      else
        glyphOrientation=2;
      for (int i=0; i<moveLayer.getObjectCount(); i++) {
        DMovingObject mObj=(DMovingObject)moveLayer.getObject(i);
        DrawableSymbol glyph=mObj.getPositionGlyph();
        if (glyph==null || !(glyph instanceof PositionGlyph))
          continue;
        // In team modes the left team points right (H) or up (V), and the other team points left
        // (H) or down (V). Objects without a table row or team value keep their current
        // orientation.
        if (cbVertical.getState())
          ((PositionGlyph)glyph).setOrientation(PositionGlyph.topOriented);
        else {
          int rIdx=moveTable.indexOf(mObj.getIdentifier());
          if (rIdx<0)
            continue;
          String team=moveTable.getAttrValueAsString(teamColN,rIdx);
          if (team!=null)
            ((PositionGlyph)glyph).setOrientation((team.equals(leftTeam))?
                (cbAttackDirectionV.getState())?PositionGlyph.topOriented:PositionGlyph.rightOriented:
                (cbAttackDirectionV.getState())?PositionGlyph.bottomOriented:PositionGlyph.leftOriented);
        }
      }
      if (cbShowGlyphs.getState()) {
        moveLayer.notifyPropertyChange("DrawingParameters",null,null);
      }
    }
    else if (e.getSource().equals(chGlyphShape)) {
      // Only objects that already have a glyph get one of the new shape, built from the old glyph
      // via copyData; the constants decide which class is made, and pentagon is the fallback.
      if (glyphShape==chGlyphShape.getSelectedIndex())
        return;
      glyphShape=chGlyphShape.getSelectedIndex();
      PositionGlyph.reset();
      for (int i=0; i<moveLayer.getObjectCount(); i++) {
        DMovingObject mObj=(DMovingObject)moveLayer.getObject(i);
        PositionGlyph oldGlyph=(PositionGlyph)mObj.getPositionGlyph();
        if (oldGlyph==null)
          continue;
        PositionGlyph glyph=(glyphShape==daisy)?new PositionGlyphDaisy():
            (glyphShape==shirt)?new PositionGlyphShirt():
            (glyphShape==arrow)?new PositionGlyphArrow():new PositionGlyphPentagon();
        oldGlyph.copyData(glyph);
        mObj.setPositionGlyph(glyph);
      }
      if (cbShowGlyphs.getState()) {
        moveLayer.notifyPropertyChange("DrawingParameters",null,null);
      }
    }
    else if (e.getSource().equals(cbShowSmallVals)) {
      // The field test drops events that repeat the current state, so the glyphs are not rewritten
      // needlessly.
      if (bShowSmallVals==cbShowSmallVals.getState())
        return;
      bShowSmallVals=cbShowSmallVals.getState();
      for (int i=0; i<moveLayer.getObjectCount(); i++) {
        DMovingObject mObj=(DMovingObject)moveLayer.getObject(i);
        DrawableSymbol glyph=mObj.getPositionGlyph();
        if (glyph!=null && glyph instanceof PositionGlyph)
          ((PositionGlyph)glyph).setShowSmallVals(bShowSmallVals);
      }
      if (cbShowGlyphs.getState()) {
        moveLayer.notifyPropertyChange("DrawingParameters",null,null);
      }
    }
  }

  /**
   * Clears any earlier message first. Text fields fire on Enter, and each value applies to every
   * glyph on the layer.
   */
  public void actionPerformed(ActionEvent e) {
    showMessage(null,false);
    if (e.getSource().equals(tfGlyphSize)) {
      int size=0;
      // Unparsable text leaves size at 0, so it is rejected together with any size below 10.
      try { size=Integer.parseInt(tfGlyphSize.getText()); } catch (Exception e1) {}
      if (size<10) {
        showMessage("Invalid size!",true);
        return;
      }
      for (int i=0; i<moveLayer.getObjectCount(); i++) {
        DMovingObject mObj=(DMovingObject) moveLayer.getObject(i);
        DrawableSymbol glyph=mObj.getPositionGlyph();
        if (glyph!=null)
          glyph.setSize(size);
      }
      moveLayer.notifyPropertyChange("DrawingParameters",null,null);
    }
    else if (e.getSource().equals(tfMinValue)) {
      float minVal=Float.NaN;
      // Unparsable text leaves NaN and is rejected; any number, including a negative one, is
      // accepted.
      try { minVal=Float.parseFloat(tfMinValue.getText()); } catch (Exception e1) {}
      if (Float.isNaN(minVal)) {
        showMessage("Invalid minimal value!",true);
        return;
      }
      for (int i=0; i<moveLayer.getObjectCount(); i++) {
        DMovingObject mObj=(DMovingObject) moveLayer.getObject(i);
        PositionGlyph glyph=(PositionGlyph)mObj.getPositionGlyph();
        if (glyph!=null)
          glyph.setMinValToShow(minVal);
      }
      // Unlike the other controls, the size and minimum-value changes repaint even when glyphs are
      // hidden.
      moveLayer.notifyPropertyChange("DrawingParameters",null,null);
    }
  }

  /**
   * Both closing and closed hide the glyphs; after the first call hideGlyphs runs again only if
   * the checkbox is still set.
   */
  public void windowClosing(WindowEvent e) {
    hideGlyphs();
  }

  public void windowOpened(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
    hideGlyphs();
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }
}
