/*
 * Splits a football match into a series of possibly overlapping time intervals and loads them as a
 * new time-referenced table. A chain of modal dialogs asks for the ball trajectory layer, the
 * attribute holding the ball status, and the value meaning "out of play". Per-step out-of-play
 * flags are built over the whole game, and the longest enclosed out-of-play run is taken as the
 * game break. The last dialog asks for the window width, shift and minimum length, and the sliding
 * window then produces one record per interval, optionally skipping the break.
 */
package spade.analysis.football.episodes;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Vector;

import spade.analysis.system.DataLoader;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.OKDialog;
import spade.time.Date;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.time.TimeUtil;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.SpatialEntity;
import spade.vis.database.ThematicDataItem;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DMovingObject;
import spade.vis.space.GeoLayer;
import spade.vis.space.LayerManager;

/**
* Divides the football game into consequent intervals along a sliding window
*/
public class DivideGameIntoIntervals extends BaseAnalyser {

  @Override
  public void run (ESDACore core) {
    // The core is stored before any check so that showMessage and getFrame from the base class can
    // use it.
    this.core=core;

    if (core==null || core.getUI()==null) return;
    if (core.getUI().getCurrentMapViewer()==null ||
        core.getUI().getCurrentMapViewer().getLayerManager()==null) {
      showMessage("No map exists!",true);
      return;
    }
    LayerManager lman=core.getUI().getCurrentMapViewer().getLayerManager();
    //find moving layers
    Vector<DGeoLayer> moveLayers=new Vector<DGeoLayer>(lman.getLayerCount(),1);
    // A layer counts as a trajectory layer only if its first object is a DMovingObject; the other
    // objects are not inspected.
    for (int i=0; i<lman.getLayerCount(); i++) {
      GeoLayer layer=lman.getGeoLayer(i);
      if (layer instanceof DGeoLayer && layer.getObjectCount()>0 && layer.getObjectAt(0) instanceof DMovingObject)
        moveLayers.addElement((DGeoLayer)layer);
    }
    if (moveLayers.isEmpty()) {
      showMessage("No map layers with trajectories found!",true);
      return;
    }
    List list=new List(Math.min(10,moveLayers.size()));
    boolean selected=false;
    for (int i=0; i<moveLayers.size(); i++) {
      String name=moveLayers.get(i).getName();
      list.add(name);
      // Only the first layer whose name contains "ball" in any case is preselected; the user can
      // still pick another.
      if (!selected && name.toLowerCase().contains("ball")) {
        list.select(list.getItemCount()-1);
        selected=true;
      }
    }
    Panel mainP=new Panel(new BorderLayout());
    mainP.add(new Label("Which layer contains the positions of the ball?"),BorderLayout.NORTH);
    mainP.add(list,BorderLayout.CENTER);
    OKDialog dia=new OKDialog(getFrame(),"Ball positions layer?",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;

    if (list.getSelectedIndex()<0) {
      showMessage("No layer selected!",true);
      return;
    }
    DGeoLayer bLayer=moveLayers.elementAt(list.getSelectedIndex());
    TimeReference gameTime=bLayer.getTimeSpan();
    if (gameTime==null || gameTime.getDuration()<1) {
      showMessage("No times in the layer \""+bLayer.getName()+"\"!",true);
      return;
    }
    // Duration in minutes, using the 't' unit symbol; games under 30 minutes are rejected.
    long nMinutes=gameTime.getValidUntil().subtract(gameTime.getValidFrom(),'t');
    if (nMinutes<30) {
      showMessage("Too short game duration: "+nMinutes+" minutes",true);
      return;
    }
    showMessage("Game duration = "+nMinutes+" minutes",false);
    Vector ballTrack=null;
    // The first object with a non-empty track supplies the sample record for attribute names and
    // the status values.
    for (int i=0; ballTrack==null && i<bLayer.getObjectCount(); i++) {
      ballTrack=((DMovingObject)bLayer.getObject(i)).getTrack();
      if (ballTrack!=null && ballTrack.size()<1)
        ballTrack=null;
    }
    if (ballTrack==null) {
      showMessage("No positions in the layer \""+bLayer.getName()+"\"!",true);
      return;
    }
    SpatialEntity bspe=(SpatialEntity)ballTrack.elementAt(0);
    ThematicDataItem data=bspe.getThematicData();
    if (data==null || data.getAttrCount()<1) {
      showMessage("No attributes of trajectory positions in layer \""+bLayer.getName()+"\"!",true);
      return;
    }
    list=new List(Math.min(10,data.getAttrCount()));
    for (int i=0; i<data.getAttrCount(); i++) {
      String name=data.getAttributeName(i);
      list.add(name);
      name=name.toLowerCase();
      // Because && binds tighter than ||, this matches "status", or "play" together with "in" or
      // "out"; in single-selection mode each later match replaces the earlier one.
      if (name.contains("status") || name.contains("play") && (name.contains("in") || name.contains("out")))
        list.select(list.getItemCount()-1);
    }
    mainP=new Panel(new BorderLayout());
    mainP.add(new Label("Which attribute specifies the ball STATUS (in play or out of play)?"),BorderLayout.NORTH);
    mainP.add(list,BorderLayout.CENTER);
    dia=new OKDialog(getFrame(),"Ball status?",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;
    // The column index is taken from the sample record's attribute order and is reused for every
    // position record below.
    int ballStatusColN=list.getSelectedIndex();
    Vector<String> bsValues=new Vector<String>(5,5);
    for (int i=0; i<ballTrack.size(); i++) {
      bspe=(SpatialEntity)ballTrack.elementAt(i);
      DataRecord rec=(DataRecord)bspe.getThematicData();
      String v=rec.getAttrValueAsString(ballStatusColN);
      if (v!=null && !bsValues.contains(v))
        bsValues.addElement(v);
    }
    // With fewer than two distinct values, in-play and out-of-play cannot be told apart.
    if (bsValues!=null && bsValues.size()<2) {
      showMessage("Too few ball STATUS values found: "+bsValues.size()+"!",true);
      return;
    }
    TimeMoment t0=gameTime.getValidFrom();
    TimeMoment tEnd=gameTime.getValidUntil();
    long gameDuration=tEnd.subtract(t0);
    int timeStep=1;
    DMovingObject bObj=(DMovingObject)bLayer.getObject(0);
    // The temporal resolution is the gap between the first two positions of object 0, in units of
    // t0's precision, and it is assumed to hold for the whole game.
    timeStep=(int)bObj.getPositionTime(1).getValidFrom().subtract(bObj.getPositionTime(0).getValidFrom());
    // The +1 covers both ends, e.g. a duration of 100 with step 4 gives ceil(25)+1 = 26 steps.
    int nTimeSteps=(int)Math.ceil(1.0*gameDuration/timeStep)+1;
    Choice chStatus=new Choice();
    for (int i=0; i<bsValues.size(); i++) {
      String v=bsValues.get(i);
      chStatus.add(v);
      v=v.toLowerCase();
      // The default is the last value equal to "0", "false" or "out", ignoring case.
      if (v.equals("0") || v.equals("false") || v.equals("out"))
        chStatus.select(chStatus.getItemCount()-1);
    }
    mainP=new Panel(new GridLayout(0,1));
    mainP.add(new Label("Which value specifies the \"OUT of play\" status (game suspension)?"));
    mainP.add(chStatus);
    mainP.add(new Line(false));
    mainP.add(new Label("Game time: from "+t0+" to "+tEnd));
    mainP.add(new Label("Game duration = "+nMinutes+" minutes"));
    mainP.add(new Label("Temporal resolution = "+timeStep+" "+
        Date.getTextForTimeSymbolInPlural(t0.getPrecision())));
    mainP.add(new Label("Number of time steps (frames) = "+nTimeSteps));
    dia=new OKDialog(getFrame(),"Ball status?",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;

    String valueBallOut=chStatus.getSelectedItem();
    // Steps without any position stay true, so missing data counts as out of play.
    boolean isOut[]=new boolean[nTimeSteps];
    for (int i=0; i<nTimeSteps; i++)
      isOut[i]=true;
    for (int bt=0; bt<bLayer.getObjectCount(); bt++) {
      bObj=(DMovingObject)bLayer.getObject(bt);
      ballTrack=bObj.getTrack();
      if (ballTrack==null || ballTrack.size()<2)
        continue;
      TimeMoment t1=bObj.getStartTime();
      // Offset of this object's start from the game start, in whole steps.
      int stepIdx0=(int)(t1.subtract(t0)/timeStep);
      // Starts one step early because the loop increments stepIdx before using it.
      int stepIdx=stepIdx0-1;
      for (int bp=0; bp<ballTrack.size(); bp++) {
        ++stepIdx;
        bspe=(SpatialEntity)ballTrack.elementAt(bp);
        DataRecord ballRec=(DataRecord)bspe.getThematicData();
        if (bp>0) {
          //if there has been a gap since the previous position, skip the missing time steps
          TimeMoment t2=bspe.getTimeReference().getValidFrom();
          long tDiff=t2.subtract(t1);
          // A gap of several steps advances the index by the missing steps, e.g. step 4 and tDiff
          // 12 adds 2 to the normal increment, 3 steps in total.
          if (tDiff>timeStep) {
            stepIdx+=(int)(tDiff/timeStep)-1;
          }
          t1=t2;
        }
        // Positions without a record still use up their step but leave its flag unchanged.
        if (ballRec==null)
          continue;
        String val=ballRec.getAttrValueAsString(ballStatusColN);
        // A null status is treated as out of play.
        isOut[stepIdx]=val==null || val.equals(valueBallOut);
      }
      System.out.println("stepIdx="+stepIdx+"; nTimeSteps="+nTimeSteps);
    }
    // Looks for the longest out-of-play run that begins after an in-play step and ends before
    // another one; leading and trailing out runs are never closed, so they are ignored.
    int gapIdx0=-1, gapIdxEnd=-1, i0=-1;
    for (int i=1; i<nTimeSteps; i++) {
      if (isOut[i]!=isOut[i-1]) {
        if (isOut[i])
          i0=i;
        else {
          // Strict > keeps the earlier run when two runs have equal length.
          if (i0>0 && (gapIdx0<0 || i-i0>gapIdxEnd-gapIdx0) ) {
            gapIdx0=i0; gapIdxEnd=i;
            System.out.println("Gap "+(gapIdxEnd-gapIdx0)+" steps from "+gapIdx0+" to "+gapIdxEnd);
          }
          i0=-1;
        }
      }
    }
    int breakDuration=0;
    TimeMoment breakT0=null, breakTEnd=null;
    if (gapIdx0>0) {
      // The break times are rebuilt from step indices, e.g. gapIdx0 = 300 with step 4 gives t0 +
      // 1200 units.
      breakT0=t0.getCopy();
      breakT0.add(gapIdx0*timeStep);
      breakTEnd=breakT0.getCopy();
      breakTEnd.add((gapIdxEnd-gapIdx0)*timeStep);
      breakDuration=(int)breakTEnd.subtract(breakT0,'t');
      showMessage("Game break: from "+breakT0+" to "+breakTEnd+"; duration = "+
                  breakDuration+" minutes", false);
      System.out.println("Game break detected: "+(gapIdxEnd-gapIdx0)+" steps from "
                         +gapIdx0+" to "+gapIdxEnd+"; time from "+breakT0+" to "+breakTEnd
                         +"; duration = "+breakTEnd.subtract(breakT0,'t')+" minutes");
    }
    mainP=new Panel(new GridLayout(0,1));
    mainP.add(new Label("Create a series of time intervals along the game course",Label.CENTER));
    Panel p=new Panel(new BorderLayout());
    p.add(new Label("Specify the interval duration (= window width):"),"West");
    TextField tfWinLen=new TextField("2",10);
    p.add(tfWinLen,"Center");
    Choice uCh1=TimeUtil.makeTimeUnitsChoice(t0);
    TimeUtil.setPrecision(uCh1,'t');
    p.add(uCh1,"East");
    mainP.add(p);
    p=new Panel(new BorderLayout());
    p.add(new Label("Specify the amount of shift (time between window positions):"),"West");
    TextField tfShift=new TextField("30",10);
    p.add(tfShift,"Center");
    Choice uCh2=TimeUtil.makeTimeUnitsChoice(t0);
    TimeUtil.setPrecision(uCh2,'s');
    uCh2.select(uCh2.getItemCount()-Date.getTimeUnitIdx('s')-1);
    p.add(uCh2,"East");
    mainP.add(p);
    // The option to skip the break is offered only when the detected break lasts at least 10
    // minutes.
    Checkbox cbIgnoreBreak=(breakDuration<10)?null:
            new Checkbox("Ignore "+breakDuration+" minutes of break time from "+breakT0+
                         " to "+breakTEnd,true);
    if (cbIgnoreBreak!=null)
      mainP.add(cbIgnoreBreak);
    p=new Panel(new BorderLayout());
    p.add(new Label("Discard episodes with duration below "),"West");
    TextField tfMinLen=new TextField("60",10);
    p.add(tfMinLen,"Center");
    Choice uCh3=TimeUtil.makeTimeUnitsChoice(t0);
    TimeUtil.setPrecision(uCh3,'s');
    p.add(uCh3,"East");
    mainP.add(p);
    TimeMoment divT0=t0.getCopy();
    int winDur=0, shift=0, minLen=0;
    boolean err=false;
    // The dialog is shown again until all three values parse and pass the checks; Cancel aborts
    // the whole run.
    do {
      dia=new OKDialog(getFrame(),"Define time intervals",true);
      dia.addContent(mainP);
      dia.show();
      if (dia.wasCancelled())
        return;
      err=false;
      if (!err) {
        try {
          winDur=Integer.parseInt(tfWinLen.getText());
          // Each entered number is converted into units of t0's precision, e.g. 2 minutes become
          // 120 when times are in seconds.
          winDur*=TimeUtil.getTargetUnitDuration(t0.getPrecision(),TimeUtil.getSelectedPrecision(uCh1));
          if (winDur<2) {
            showMessage("The window length is too small!",true);
            err=true;
          }
        } catch (Exception ex) {
          showMessage("Illegal string for window length!",true);
          err=true;
        }
      }
      if (!err) {
        try {
          shift=Integer.parseInt(tfShift.getText());
          shift*=TimeUtil.getTargetUnitDuration(t0.getPrecision(),TimeUtil.getSelectedPrecision(uCh2));
          if (shift<1) {
            showMessage("The shift must be at least 1!",true);
            err=true;
          }
        } catch (Exception ex) {
          showMessage("Illegal string for window shift amount!",true);
          err=true;
        }
      }
      if (!err) {
        try {
          minLen=Integer.parseInt(tfMinLen.getText());
          minLen*=TimeUtil.getTargetUnitDuration(t0.getPrecision(),TimeUtil.getSelectedPrecision(uCh3));
          if (minLen<2) {
            showMessage("The minimal number of points must be at least 2!",true);
            err=true;
          }
          // An interval that is shorter than minLen is dropped, so minLen may not exceed the
          // window width.
          if (!err && minLen>winDur) {
            showMessage("The minimal length exceeds the window length!",true);
            err=true;
          }
        } catch (Exception ex) {
          showMessage("Illegal string for minimal number of points!",true);
          err=true;
        }
      }
    } while (err);
    showMessage("Divide starting from "+divT0+" using window of length "+winDur+
        "; shift "+shift+"; minimal length "+minLen,false);
    System.out.println("Divide starting from "+divT0+" using window of length "+winDur+
        "; shift "+shift+"; minimal length "+minLen);
    // The break can be skipped only when the checkbox exists, which requires a detected break of
    // at least 10 minutes.
    boolean excludeBreak=cbIgnoreBreak!=null && cbIgnoreBreak.getState();
    DataTable iTable=new DataTable();
    iTable.setName("Time intervals of length "+tfWinLen.getText()+" "+uCh1.getSelectedItem()+
        " shifted by "+tfShift.getText()+" "+uCh2.getSelectedItem());
    iTable.addAttribute("N","N", AttributeTypes.integer);
    iTable.addAttribute("Start time","start_time",AttributeTypes.time);
    iTable.addAttribute("End time","end_time",AttributeTypes.time);
    iTable.addAttribute("Duration","Duration",AttributeTypes.integer);
    iTable.addAttribute("Time lag after previous interval","time_lag",AttributeTypes.integer);
    // Windows start at the game start and advance by shift, so they overlap whenever shift <
    // winDur, e.g. width 120 and shift 30 give [0,120], [30,150], and so on.
    TimeMoment t1=divT0.getCopy();
    TimeMoment tPrev=null;
    int n=0;
    while (t1.compareTo(tEnd)<0) {
      // This jump happens at most once, because excludeBreak is then cleared and later windows run
      // past the break normally.
      if (excludeBreak && breakT0.subtract(t1)<minLen) {
        //few or no data till the beginning of the break time (if any)
        t1=breakTEnd.getCopy();
        excludeBreak=false;
      }
      TimeMoment t2=t1.getCopy();
      t2.add(winDur);
      // A window that would cross into the break is cut at the break start; the next start is
      // still t1+shift, so several windows can be cut this way before the jump.
      if (excludeBreak && t2.compareTo(breakT0)>0)
        t2=breakT0.getCopy();
      else
      if (t2.compareTo(tEnd)>0) {
        // The last window is cut at the game end, or dropped if less than minLen of game time
        // remains.
        if (tEnd.subtract(t1)<minLen)
          //incomplete interval without sufficient data
          break;
        t2=tEnd.getCopy();
      }
      ++n;
      // Record IDs are zero-padded sequence numbers, e.g. 001.
      DataRecord rec=new DataRecord(String.format("%03d",n));
      rec.setTimeReference(new TimeReference(t1,t2));
      iTable.addDataRecord(rec);
      rec.setNumericAttrValue(n,Integer.toString(n),0);
      rec.setAttrValue(t1,1);
      rec.setAttrValue(t2,2);
      long duration=rec.getTimeReference().getDuration();
      rec.setNumericAttrValue(duration,Long.toString(duration),3);
      // The lag is the gap between consecutive window starts; it is 0 for the first window and
      // includes the break after the jump.
      long lag=(tPrev==null)?0:t1.subtract(tPrev);
      rec.setNumericAttrValue(lag,Long.toString(lag),4);
      tPrev=t1;
      t1=t1.getCopy();
      t1.add(shift);
    }
    // The table is first registered and then processed as a set of time-referenced objects.
    DataLoader dLoader=core.getDataLoader();
    dLoader.addTable(iTable);
    dLoader.processTimeReferencedObjectSet(iTable);
  }
}
