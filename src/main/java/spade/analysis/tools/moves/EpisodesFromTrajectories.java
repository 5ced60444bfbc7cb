/*
 * Turns the trajectories of a map layer into episodes held in an EpisodeContainer, each episode
 * carrying X and Y numeric time series whose times are offsets from the episode start. run lets
 * the user pick a layer of moving objects and one of two paths. divideToEpisodes cuts trajectories
 * into fragments of fixed duration with a sliding window and builds a new layer, a position table
 * and an episode table. transformToEpisodes treats each whole trajectory as one episode and then
 * wraps the existing table or creates a new one. Either way, putDataInEpisodes may then add time
 * series of user-chosen position attributes, matching episodes to layer objects by identifier.
 * divideToEpisodes and putDataInEpisodes read the core reference that run stores.
 */
package spade.analysis.tools.moves;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import spade.analysis.classification.QualitativeClassifier;
import spade.analysis.system.DataLoader;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.OKDialog;
import spade.lib.color.CS;
import spade.time.TimeCount;
import spade.time.TimeMask;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.time.data.Episode;
import spade.time.data.EpisodeContainer;
import spade.time.data.NumericTimeSeries;
import spade.time.data.QualitativeTimeSeries;
import spade.time.data.TimeSeries;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.ObjectFilter;
import spade.vis.database.SpatialEntity;
import spade.vis.database.SpatialFilter;
import spade.vis.database.ThematicDataItem;
import spade.vis.database.TimeFilter;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DMovingObject;
import spade.vis.dmap.DMovingObjectSegmFilterCombiner;
import spade.vis.dmap.DrawingParameters;
import spade.vis.geometry.RealPoint;
import spade.vis.space.GeoLayer;
import spade.vis.space.LayerManager;
import spade.vis.spec.AttrValueColorPrefSpec;

import ui.AttributeChooser;

/**
* Is able to pick episodes of fixed duration from the initial trajectories using
* a sliding window.
*/
public class EpisodesFromTrajectories extends BaseAnalyser {
  
  /**
   * Entry point: checks for a map, offers the trajectory layers and the operation, runs the chosen
   * path, and finally enriches the resulting episodes with position attributes if the layer's
   * table is an EpisodeContainer that holds episodes.
   */
  public void run(ESDACore core) {
    if (core==null || core.getUI()==null)
      return;
    this.core=core;
    if (core.getUI().getCurrentMapViewer()==null ||
        core.getUI().getCurrentMapViewer().getLayerManager()==null) {
      showMessage("No map exists!",true);
      return;
    }
    LayerManager lman=core.getUI().getCurrentMapViewer().getLayerManager();
    Vector moveLayers=new Vector(lman.getLayerCount(),1);
    SpatialFilter spFilter=null;
    // A layer counts as a trajectory layer when its first object is a DMovingObject; the spatial
    // filter is taken from the first such layer only.
    for (int i=0; i<lman.getLayerCount(); i++) {
      GeoLayer layer=lman.getGeoLayer(i);
      if (layer instanceof DGeoLayer &&
          layer.getObjectCount()>0 && layer.getObjectAt(0) instanceof DMovingObject) {
        moveLayers.addElement(layer);
        if (spFilter==null)
          spFilter=((DGeoLayer)layer).getSpatialFilter();
      }
    }
    if (moveLayers.size()<1) {
      showMessage("No layers with trajectories found!",true);
      return;
    }
    // Clearing an inactive spatial filter here means the checkbox for it is never offered later.
    if (spFilter!=null)
      if (!spFilter.isEnabled() || !spFilter.areObjectsFiltered())
        // check if the spatial filter is really active
        spFilter=null;

    Panel mainP=new Panel(new BorderLayout());
    mainP.add(new Label("Select the layer with trajectories to make episodes* :"),
               "North");
    // The list shows one more row than there are layers, but never more than 10 rows.
    List list=new List(Math.min(moveLayers.size()+1,10));
    for (int i=0; i<moveLayers.size(); i++)
      list.add(((DGeoLayer)moveLayers.elementAt(i)).getName());
    list.select(0);
    mainP.add(list,"Center");

    Panel p=new Panel(new GridLayout(0,1));
    mainP.add(p,"South");

    p.add(new Label("Select the operation:"));
    CheckboxGroup cbg=new CheckboxGroup();
    Checkbox cbDivide=new Checkbox("Create a new map layer consisting of fragments of the trajectories",true,cbg);
    p.add(cbDivide);
    Checkbox cbWhole=new Checkbox("Treat the entire trajectories as episodes; extract time series of position attributes",false,cbg);
    p.add(cbWhole);

    OKDialog dia=new OKDialog(getFrame(),"Make episodes from trajectories",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;

    int idx=list.getSelectedIndex();
    if (idx<0)
      return;
    DGeoLayer moveLayer=(DGeoLayer)moveLayers.elementAt(idx);
    boolean toDivide=cbDivide.getState();
    DGeoLayer eLayer=null;

    if (toDivide) { /// make episodes of fixed duration using a sliding window
      // Duration statistics run over every object in the layer, including filtered-out ones; they
      // are only shown to help the user choose the window and shift.
      long minDur=Long.MAX_VALUE, maxDur=0, sumDur=0;
      int count=0;
      for (int i=0; i<moveLayer.getObjectCount(); i++) {
        long dur=((DMovingObject)moveLayer.getObject(i)).getDuration();
        if (dur<minDur)
          minDur=dur;
        if (dur>maxDur)
          maxDur=dur;
        sumDur+=dur;
        ++count;
      }
      if (count<1) {
        showMessage("No active trajectories found!",true);
        return;
      }
      // A total below 2 time units cannot hold even the smallest allowed window of 2.
      if (toDivide && sumDur<2) {
        showMessage("Nothing to divide: the total duration of active trajectories is "+sumDur+"time units!",true);
        return;
      }

      // Units for the labels are taken from the first object's start time and assumed to apply to
      // all objects.
      TimeReference tr0=moveLayer.getObject(0).getTimeReference();
      TimeMoment t0=tr0.getValidFrom();
      mainP=new Panel(new GridLayout(0,1));
      mainP.add(new Label("Found "+count+" active trajectories.",Label.CENTER));
      mainP.add(new Label("Minimal duration ="+minDur+" "+t0.getUnits(),Label.CENTER));
      mainP.add(new Label("Maximal duration ="+maxDur+" "+t0.getUnits(),Label.CENTER));
      mainP.add(new Label("Average duration ="+sumDur/count+" "+t0.getUnits(),Label.CENTER));

      mainP.add(new Line(false));
      mainP.add(new Label("This tool extracts trajectory fragments of specified duration using a sliding window."));
      p=new Panel(new BorderLayout());
      p.add(new Label("Specify the duration (= window width):"),BorderLayout.WEST);
      TextField tfWinLen=new TextField(10);
      p.add(tfWinLen,BorderLayout.CENTER);
      mainP.add(p);

      p=new Panel(new BorderLayout());
      p.add(new Label("Specify the amount of shift (time between window positions):"),BorderLayout.WEST);
      TextField tfShift=new TextField(10);
      p.add(tfShift,BorderLayout.CENTER);
      mainP.add(p);

      p=new Panel(new BorderLayout());
      p.add(new Label("Discard episodes with less than"),BorderLayout.WEST);
      TextField tfMinLen=new TextField("2",10);
      p.add(tfMinLen,BorderLayout.CENTER);
      p.add(new Label("points"),BorderLayout.EAST);
      mainP.add(p);

      mainP.add(new Line(false));

      Checkbox cbOnlyActive=new Checkbox("use only active (after filtering) trajectories",true);
      mainP.add(cbOnlyActive);
      Checkbox cbTimeFilter=new Checkbox("account for current time filter, if exists",true);
      mainP.add(cbTimeFilter);
      Checkbox cbTimeMask=new Checkbox("account for current time mask, if exists",true);
      mainP.add(cbTimeMask);
      Checkbox cbSegmFilter=new Checkbox("account for segment and point filters, if any",true);
      mainP.add(cbSegmFilter);
      Checkbox cbSpaceFilter=(spFilter==null)?null:
                             new Checkbox("account for current spatial filter",true);
      if (cbSpaceFilter!=null)
        mainP.add(cbSpaceFilter);

      dia=new OKDialog(getFrame(),"Make episodes from trajectories",true);
      dia.addContent(mainP);

      // The dialog is shown again until window ≥ 2, shift ≥ 1 and minimal points ≥ 2; e.g. window
      // 10 with shift 0 shows a message and reopens the dialog. The shift and point count are
      // parsed only once the earlier value is valid, and minLen is reset to 0 on a parse error so
      // the loop repeats.
      int winDur=0, shift=0, minLen=0;
      while (winDur<2 || shift<1 || minLen<2) {
        dia.show();
        if (dia.wasCancelled())
          return;
        try {
          winDur=Integer.parseInt(tfWinLen.getText());
          if (winDur<2)
            showMessage("The window length is too small!",true);
        } catch (Exception ex) {
          showMessage("Illegal string for window length!",true);
        }
        if (winDur>=2) {
          try {
            shift=Integer.parseInt(tfShift.getText());
            if (shift<1)
              showMessage("The shift must be at least 1!",true);
          } catch (Exception ex) {
            showMessage("Illegal string for window shift amount!",true);
          }
          if (shift>0)
            try {
              minLen=Integer.parseInt(tfMinLen.getText());
              if (minLen<2)
                showMessage("The minimal number of points must be at least 2!",true);
            } catch (Exception ex) {
              showMessage("Illegal string for minimal number of points!",true);
              minLen=0;
            }
        }
      }
      boolean onlyActive=cbOnlyActive.getState();
      // Each optional filter is passed on only if its checkbox is set and the filter actually
      // restricts something, so divideToEpisodes can treat null as "no restriction".
      TimeMask timeMask=null;
      if (cbTimeMask.getState()) {
        timeMask=core.getSupervisor().getTimeMask();
        if (timeMask!=null && !timeMask.hasMask())
          timeMask=null;
      }
      ObjectFilter stateFilter=null;
      if (cbSegmFilter.getState() && moveLayer.getStateDataTable()!=null) {
        stateFilter=moveLayer.getStateDataTable().getObjectFilter();
        if (stateFilter!=null && !stateFilter.areObjectsFiltered())
          stateFilter=null;
      }
      TimeFilter timeFilter=null;
      if (cbTimeFilter.getState()) {
        timeFilter=moveLayer.getTimeFilter();
        if (timeFilter!=null && !timeFilter.areObjectsFiltered())
          timeFilter=null;
      }
      if (cbSpaceFilter!=null && !cbSpaceFilter.getState())
        spFilter=null;
      eLayer=divideToEpisodes(moveLayer,winDur,shift,minLen,onlyActive,spFilter,
                              timeFilter,timeMask,stateFilter);    
    }
    else {
      // Whole-trajectory path: the layer itself becomes the episode layer, and new episodes are
      // built only if its table is not already an EpisodeContainer holding episodes.
      eLayer=moveLayer;
      DataTable table=eLayer.getThematicData();
      EpisodeContainer eCont=(table!=null && table instanceof EpisodeContainer)?
                             (EpisodeContainer)table:null;
      if (eCont==null || eCont.episodes==null || eCont.episodes.isEmpty()) {
        ArrayList<Episode> episodes=transformToEpisodes(moveLayer);
        if (episodes==null) {
          showMessage("Failed to transform the trajectories to episodes!",true);
          return;
        }
        DataLoader loader=core.getDataLoader();
        // An existing table is wrapped in a new EpisodeContainer and swapped in both in the data
        // loader and in the layer, so other users of the table see the container.
        if (table!=null) {
          eCont=new EpisodeContainer(table);
          eCont.episodes=episodes;
          eCont.collectValueStatistics();
          loader.replaceTable(table,eCont);
          eLayer.setDataTable(eCont);
          showMessage("The table has been transformed to episode container!",false);
        }
        else {
          eCont=new EpisodeContainer();
          eCont.setName(eLayer.getName());
          eCont.episodes=episodes;
          eCont.setNatureOfItems(2);
          // The four new attributes are appended after any existing ones, so their columns are
          // aIdx to aIdx+3.
          int aIdx=eCont.getAttrCount();
          eCont.addAttribute("N points","n_points", AttributeTypes.integer);
          eCont.addAttribute("Start time","t_start", AttributeTypes.time);
          eCont.addAttribute("End time","t_end", AttributeTypes.time);
          eCont.addAttribute("Duration","duration", AttributeTypes.integer);
          // Episode i belongs to object i because transformToEpisodes adds exactly one episode per
          // object, in object order.
          for (int i=0; i<episodes.size(); i++) {
            DMovingObject mObj=(DMovingObject)moveLayer.getObject(i);
            Episode ep=episodes.get(i);
            DataRecord rec=new DataRecord(mObj.getIdentifier(),mObj.getName());
            rec.setTimeReference(new TimeReference(ep.getValidFrom(),ep.getValidUntil()));
            eCont.addDataRecord(rec);
            mObj.setThematicData(rec);
            rec.setNumericAttrValue(mObj.getPositionCount(),Integer.toString(mObj.getPositionCount()),aIdx);
            rec.setAttrValue(ep.getValidFrom(),aIdx+1);
            rec.setAttrValue(ep.getValidUntil(),aIdx+2);
            long dur=ep.getDuration();
            rec.setNumericAttrValue(dur,Long.toString(dur),aIdx+3);
          }
          eCont.collectValueStatistics();
          int tblN=loader.addTable(eCont);
          // The new table gets the layer's entity set identifier and is linked to the layer before
          // time references are processed, so the records match the layer's objects.
          eCont.setEntitySetIdentifier(eLayer.getEntitySetIdentifier());
          loader.setLink(eLayer,tblN);
          eLayer.setDataTable(eCont);
          eLayer.setLinkedToTable(true);
          loader.processTimeReferencedObjectSet(eCont);
          showMessage("Table \""+eCont.getName()+"\" has been created.",false);
        }
      }
    }
    
    // eLayer is null here only when divideToEpisodes produced nothing.
    if (eLayer==null)
      return;
    DataTable table=eLayer.getThematicData();
    EpisodeContainer eCont=(table instanceof EpisodeContainer)?(EpisodeContainer)table:null;
    if (eCont!=null && eCont.episodes!=null && !eCont.episodes.isEmpty())
      putDataInEpisodes(eLayer,eCont);
  }
  
  /**
   * Builds one Episode per object, in object order, spanning the object's start to end time;
   * objects with an empty track still get an episode but no time series.
   */
  public ArrayList<Episode> transformToEpisodes(DGeoLayer moveLayer) {
    if (moveLayer==null || moveLayer.getObjectCount()<1)
      return null;
    ArrayList<Episode> episodes=new ArrayList<Episode>(moveLayer.getObjectCount());
    for (int i=0; i<moveLayer.getObjectCount(); i++) {
      DMovingObject mObj=(DMovingObject)moveLayer.getObject(i);
      Episode ep=new Episode(mObj.getStartTime(),mObj.getEndTime());
      ep.id=ep.oId=mObj.getIdentifier();
      episodes.add(ep);
      Vector track=mObj.getTrack();
      if (track==null || track.isEmpty())
        continue;
      int nPos=track.size();
      // X and Y share one times vector; each time is a TimeCount offset from the episode start,
      // e.g. a position at 105 in an episode starting at 100 gets 5.
      Vector<TimeMoment> times=new Vector<TimeMoment>(nPos);
      NumericTimeSeries xTS=new NumericTimeSeries(), yTS=new NumericTimeSeries();
      yTS.times=xTS.times=times;
      xTS.values=new Vector<Double>(nPos);
      yTS.values=new Vector<Double>(nPos);
      xTS.attrName="X"; yTS.attrName="Y";
      for (int k=0; k<nPos; k++) {
        SpatialEntity pos=(SpatialEntity)track.get(k);
        TimeCount tPos=new TimeCount(pos.getTimeReference().getValidFrom().subtract(ep.getValidFrom()));
        times.add(tPos);
        RealPoint pt=pos.getCentre();
        xTS.values.add(Double.valueOf(pt.x));
        yTS.values.add(Double.valueOf(pt.y));
      }
      ep.addTimeSeriesAsIs(xTS);
      ep.addTimeSeriesAsIs(yTS);
    }

    if (episodes.isEmpty())
      return null;
    return episodes;
  }
  
  /**
   * Slides a window of winDur time units along each selected trajectory, moving its start by about
   * shift units each step, and keeps every fragment that has at least minLen positions passing all
   * given filters. Each fragment becomes a new moving object, a record in a new EpisodeContainer
   * and an Episode with X/Y series. Returns the new layer, which is added to the map, or null if
   * nothing was produced.
   */
  public DGeoLayer divideToEpisodes(DGeoLayer moveLayer,
                                 int winDur, int shift, int minLen, boolean onlyActive,
                                 SpatialFilter spFilter, TimeFilter timeFilter,
                                 TimeMask timeMask, ObjectFilter stateFilter) {
    if (moveLayer==null || moveLayer.getObjectCount()<1)
      return null;
    
    EpisodeContainer eCont=new EpisodeContainer();
    eCont.setName("Episodes of length "+winDur+" from "+moveLayer.getName());
    eCont.setNatureOfItems(2);
    // The order of these seven attributes fixes the column indices 0 to 6 used when filling each
    // episode record below.
    eCont.addAttribute("Trajectory id","o_id", spade.vis.database.AttributeTypes.character);
    eCont.addAttribute("Start position","pos0", spade.vis.database.AttributeTypes.integer);
    eCont.addAttribute("End position","posEnd", spade.vis.database.AttributeTypes.integer);
    eCont.addAttribute("N points","n_points", spade.vis.database.AttributeTypes.integer);
    eCont.addAttribute("Start time","t_start", spade.vis.database.AttributeTypes.time);
    eCont.addAttribute("End time","t_end", spade.vis.database.AttributeTypes.time);
    eCont.addAttribute("Duration","duration", spade.vis.database.AttributeTypes.integer);
    eCont.episodes=new ArrayList<Episode>(moveLayer.getObjectCount()*100);
    
    Vector<DMovingObject> epTraj=new Vector<DMovingObject>(moveLayer.getObjectCount()*100,1000);
    Vector<Attribute> ePosAttrList=null;
    Vector<Integer> ePosAttrNums=null;

    for (int i=0; i<moveLayer.getObjectCount(); i++)
      if (!onlyActive || moveLayer.isObjectActive(i)) {
        DMovingObject mObj=(DMovingObject)moveLayer.getObject(i);
        Vector track=mObj.getTrack();
        if (track==null || track.size()<minLen)
          continue;
        // With a time filter, only positions between the object's getFirstIdx and getLastIdx are
        // used; otherwise the whole track is used.
        int idx1=(timeFilter==null)?0:mObj.getFirstIdx(),
            idx2=(timeFilter==null)?mObj.getPositionCount()-1:mObj.getLastIdx();
        if (idx1<0 || idx2<idx1)
          continue;
        int nPoints=idx2-idx1+1;
        if (nPoints<minLen)
          continue;
        // A segment filter that leaves all segments active is dropped so it costs no per-position
        // checks.
        DMovingObjectSegmFilterCombiner segmFilter=mObj.getSegmFilterCombiner();
        if (segmFilter!=null)
          if (segmFilter.areAllSegmentsActive())
            segmFilter=null;
        boolean active[]=null;
        int nActive=nPoints;
        if (segmFilter!=null || timeMask!=null || stateFilter!=null || spFilter!=null) {
          // active[j] refers to position idx1+j; e.g. with idx1=3, active[0] describes position 3.
          // A position must pass the segment filter, the spatial filter, the time mask and the
          // state filter, in that order, and the checks stop at the first failure.
          active=new boolean[nPoints];
          for (int j=0; j<active.length; j++) {
            active[j]=segmFilter==null || segmFilter.isSegmentActive(idx1+j);
            if (active[j] && spFilter!=null) {
              active[j]=spFilter.doesSatisfyConstraints(((SpatialEntity)track.get(idx1+j)).getGeometry());
            }
            if (active[j] && timeMask!=null) {
              active[j]=timeMask.isActive(mObj.getPositionTime(idx1+j));
            }
            if (active[j] && stateFilter!=null)
              active[j]=stateFilter.isActive(mObj.getPositionData(idx1+j));
            if (!active[j])
              --nActive;
          }
          if (nActive<minLen)
            // not enough points to make an episode
            continue;
          // If every position passed, the array is discarded and all later tests treat null as
          // "all active".
          if (nActive==nPoints)
            active=null;
        }
        // The first window starts at the first active position; one exists because at least minLen
        // (≥ 2) positions are active.
        int winPos=idx1;
        if (active!=null) {
          while (!active[winPos-idx1])
            ++winPos;
        }
        // A window may start only where at least minLen positions remain up to idx2; e.g. with
        // idx2=9 and minLen=2 the last start index is 8.
        while (winPos<=idx2-minLen+1) {
          int posEnd=winPos;
          int nPos=1; // the start position is counted
          // The start position's time reference is copied because setValidUntil below would
          // otherwise change the trajectory's own position time.
          TimeReference epTRef=mObj.getPositionTime(winPos);
          epTRef=new TimeReference(epTRef.getValidFrom(),epTRef.getValidUntil());
          long epDur=epTRef.getDuration();
          // The window grows over later active positions while its duration is below winDur, and
          // stops at the first position that starts more than winDur after the window start;
          // inactive positions are skipped without stopping it. E.g. with instant positions at 0,
          // 4, 9 and 12 and winDur=10, positions at 4 and 9 are added and 12 ends the window.
          for (int j=winPos+1; j<=idx2 && epDur<winDur; j++)
            if (active==null || active[j-idx1]) {
              TimeReference tr=mObj.getPositionTime(j);
              long dur=tr.getValidFrom().subtract(epTRef.getValidFrom());
              if (dur>winDur)
                break;
              epTRef.setValidUntil(tr.getValidUntil());
              epDur=epTRef.getDuration();
              posEnd=j;
              ++nPos;
            }
          // A fragment with too few positions is not stored, but the window still advances from
          // this start.
          if (nPos>=minLen) {
            Vector<TimeMoment> times=new Vector<TimeMoment>(nPos);
            NumericTimeSeries xTS=new NumericTimeSeries(), yTS=new NumericTimeSeries();
            yTS.times=xTS.times=times;
            xTS.values=new Vector<Double>(nPos);
            yTS.values=new Vector<Double>(nPos);
            xTS.attrName="X"; yTS.attrName="Y";
            Vector sTrack=new Vector(nPos,1);
            // The fragment id joins the trajectory id with its start and end indices, e.g.
            // "T1_5_12"; each copied position adds its offset from the start.
            String epId=mObj.getIdentifier()+"_"+winPos+"_"+posEnd;
            for (int k=winPos; k<=posEnd; k++)
              if (active==null || active[k-idx1]) {
                SpatialEntity pos0=(SpatialEntity)track.get(k);
                SpatialEntity pos=new SpatialEntity(epId+"_"+(k-winPos));
                pos.setGeometry(pos0.getGeometry());
                pos.setTimeReference(pos0.getTimeReference());
                ThematicDataItem dit0=pos0.getThematicData();
                if (dit0!=null) {
                  // The attribute list for position records is built once, from the first position
                  // that has data with an attribute list, and shared by all fragments;
                  // ePosAttrNums keeps the original column index of each kept attribute. Columns
                  // named trID, time or duration (any case) are left out.
                  if (ePosAttrList==null && dit0.getAttrList()!=null) {
                    Vector trPosAttrList=dit0.getAttrList();
                    ePosAttrList=new Vector<Attribute>(trPosAttrList.size());
                    ePosAttrNums=new Vector<Integer>(trPosAttrList.size());
                    for (int n=0; n<trPosAttrList.size(); n++) {
                      Attribute at=(Attribute)trPosAttrList.get(n);
                      if (!at.getName().equalsIgnoreCase("trID") &&
                          !at.getName().equalsIgnoreCase("time") &&
                          !at.getName().equalsIgnoreCase("duration")) {
                        at=at.makeCopy();
                        ePosAttrList.add(at);
                        ePosAttrNums.add(n);
                      }
                    }
                  }
                  if (ePosAttrList!=null && !ePosAttrList.isEmpty()) {
                    DataRecord pRec=new DataRecord(pos.getId());
                    pRec.setAttrList(ePosAttrList);
                    for (int n=0; n<ePosAttrNums.size(); n++)
                      pRec.addAttrValue(dit0.getAttrValue(ePosAttrNums.get(n)));
                    pos.setThematicData(pRec);
                  }
                }
                sTrack.add(pos);         
                // Times in the fragment's series are offsets from the fragment start, not from the
                // trajectory start.
                TimeCount tPos=new TimeCount(pos.getTimeReference().getValidFrom().subtract(epTRef.getValidFrom()));
                times.add(tPos);
                RealPoint pt=pos.getCentre();
                xTS.values.add(Double.valueOf(pt.x));
                yTS.values.add(Double.valueOf(pt.y));
              }
            DMovingObject sobj=new DMovingObject();
            sobj.setGeographic(mObj.isGeographic());
            sobj.setIdentifier(epId);
            sobj.setEntityId(mObj.getEntityId());
            sobj.setTrack(sTrack);
              epTraj.add(sobj);
            // A progress message appears after every 100 fragments.
            if (epTraj.size()%100==0)
              showMessage("Episode extraction: "+epTraj.size()+" episodes produced so far...",false);
            DataRecord rec=new DataRecord(sobj.getIdentifier());
            rec.setTimeReference(epTRef);
            eCont.addDataRecord(rec);
            sobj.setThematicData(rec);
            // Columns 0 to 6 follow the attribute order set at the top: trajectory id, start and
            // end index, point count, start time, end time, duration.
            rec.setAttrValue(mObj.getIdentifier(),0);
            rec.setNumericAttrValue(winPos,Integer.toString(winPos),1);
            rec.setNumericAttrValue(posEnd,Integer.toString(posEnd),2);
            rec.setNumericAttrValue(nPos,Integer.toString(nPos),3);
            rec.setAttrValue(epTRef.getValidFrom(),4);
            rec.setAttrValue(epTRef.getValidUntil(),5);
            rec.setNumericAttrValue(epDur,Long.toString(epDur),6);

            Episode ep=new Episode(epTRef.getValidFrom(),epTRef.getValidUntil());
            ep.id=rec.getId();
            ep.oId=mObj.getIdentifier();
            ep.addTimeSeriesAsIs(xTS);
            ep.addTimeSeriesAsIs(yTS);
            eCont.episodes.add(ep);
          }
          // The next window starts at the position found around start time + shift, searched from
          // winPos+1; e.g. a start at 20 with shift 5 looks around 25. A negative index ends this
          // trajectory, and Math.max forces at least one position of progress so the loop always
          // ends.
          TimeMoment tNext=epTRef.getValidFrom().getCopy();
          tNext.add(shift);
          int nextPos=mObj.getPosIndexAroundTime(tNext,winPos+1);
          if (nextPos<0) //it is time to finish
            break;
          winPos=Math.max(nextPos,winPos+1);
        }
      }
    if (epTraj.isEmpty()) {
      showMessage("Failed to make episodes!",true);
      return null;
    }
    eCont.collectValueStatistics();

    showMessage(epTraj.size()+" episodes have been produced!",false);
    // The new layer is a line layer holding the fragments, drawn with a random saturated hue and
    // unfilled contours.
    DGeoLayer eLayer=new DGeoLayer();
    eLayer.setGeographic(moveLayer.isGeographic());
    eLayer.setType('L');
    eLayer.setName(eCont.getName());
    eLayer.setGeoObjects(epTraj,true);
    eLayer.setHasMovingObjects(true);
    DrawingParameters dp=eLayer.getDrawingParameters();
    if (dp==null) {
      dp=new DrawingParameters();
      eLayer.setDrawingParameters(dp);
    }
    dp.lineColor=Color.getHSBColor((float)Math.random(),1.0f-0.2f*(float)Math.random(),1.0f-0.2f*(float)Math.random());
    dp.fillContours=false;
    DataLoader dataLoader=core.getDataLoader();
    dataLoader.addMapLayer(eLayer,-1);
    // A position table is made from the new layer and set as its state data table, which
    // putDataInEpisodes later offers for selection.
    DataTable ePosTable=DGeoLayer.makeTrajectoryPositionDataTable(eLayer);
    dataLoader.addTable(ePosTable);
    dataLoader.processTimeReferencedObjectSet(ePosTable);
    eLayer.setStateDataTable(ePosTable);
    dataLoader.enableViewingStateInfo(eLayer);
    
    // The episode table is linked to the new layer through the shared entity set identifier, the
    // same way as in the whole-trajectory path.
    int tblN=dataLoader.addTable(eCont);
    eCont.setEntitySetIdentifier(eLayer.getEntitySetIdentifier());
    dataLoader.setLink(eLayer,tblN);
    eLayer.setDataTable(eCont);
    eLayer.setLinkedToTable(true);
    if (eLayer.hasTimeReferences()) {
      dataLoader.processTimeReferencedObjectSet(eLayer);
      dataLoader.processTimeReferencedObjectSet(eCont);
    }
    showMessage("Episode extraction: done!",false);
    return eLayer;
  }

  /**
   * Lets the user choose attributes from the layer's state data table and adds one time series per
   * chosen numeric or nominal attribute to every episode whose object has a track. Nominal series
   * get a value-to-colour map. If no table or no attribute is chosen, no series are added, but
   * statistics are still collected and the message is shown.
   */
  public void putDataInEpisodes(DGeoLayer epLayer, EpisodeContainer eCont) {
    if (epLayer==null || eCont==null || eCont.episodes==null || eCont.episodes.isEmpty())
      return;
    AttributeDataPortion posTbl=epLayer.getStateDataTable();
    if (posTbl!=null && posTbl.getAttrCount()<1)
      posTbl=null;
    Hashtable<String,Color> valueColors[]=null;
    boolean includePosAttr[]=null;
    if (posTbl!=null) {
      AttributeChooser attrSel=new AttributeChooser();
      attrSel.setSupervisor(core.getSupervisor());
      attrSel.setDataKeeper(core.getDataKeeper());
      if (attrSel.selectColumns(posTbl,null,null,false,
              "Select position attributes to include in the episodes",core.getUI())!=null) {
        Vector selAttr=attrSel.getSelectedColumnIds();
        if (selAttr!=null && !selAttr.isEmpty()) {
          // includePosAttr marks table columns by whether their attribute id was selected, so it
          // is indexed like the table's attributes.
          includePosAttr=new boolean[posTbl.getAttrCount()];
          for (int i=0; i<posTbl.getAttrCount(); i++)
            includePosAttr[i]=selAttr.contains(posTbl.getAttributeId(i));
        }
        else posTbl=null;
      }
      else posTbl=null;
      if (posTbl!=null) {
        for (int i=0; i<posTbl.getAttrCount(); i++)
          if (includePosAttr[i]) {
            Attribute at=posTbl.getAttribute(i);
            // Colours are prepared for attributes that already have value colours or are nominal.
            // Existing colours are reused; otherwise colour preferences from the layer's data
            // source are used and also stored on the attribute; otherwise each distinct value gets
            // a colour by its position in the value list.
            if (at.getValueColors()!=null || AttributeTypes.isNominalType(at.getType())) {
              if (valueColors==null) {
                valueColors=new Hashtable[posTbl.getAttrCount()];
                for (int j=0; j<valueColors.length; j++)
                  valueColors[j]=null;
              }
              if (at.getValueColors()==null) {
                Object ds=epLayer.getDataSource();
                if (ds!=null) {
                  Object prefs[]=QualitativeClassifier.getValueColorAndOrderPreferences(ds,at.getName());
                  if (prefs!=null && prefs[0]!=null) {
                    AttrValueColorPrefSpec cps=(AttrValueColorPrefSpec)prefs[0];
                    if (cps.colorPrefs!=null && !cps.colorPrefs.isEmpty()) {
                      valueColors[i]=new Hashtable<String,Color>(cps.colorPrefs.size());
                      String vals[]=new String[cps.colorPrefs.size()];
                      Color colors[]=new Color[cps.colorPrefs.size()];
                      for (int j=0; j<cps.colorPrefs.size(); j++) {
                        Object pair[]=(Object[])cps.colorPrefs.elementAt(j);
                        vals[j]=(String)pair[0]; colors[j]=(Color)pair[1];
                        valueColors[i].put(vals[j],colors[j]);
                      }
                      at.setValueListAndColors(vals,colors);
                    }
                  }
                }
                if (valueColors[i]==null) {
                  Vector values=posTbl.getAllAttrValuesAsStrings(at.getIdentifier());
                  if (values!=null) {
                    valueColors[i]=new Hashtable<String,Color>(values.size());
                    for (int j=0; j<values.size(); j++)
                      valueColors[i].put((String)values.get(j),CS.getNiceColorExt(j));
                  }
                }
              }
              else {
                String values[]=at.getValueList();
                Color c[]=at.getValueColors();
                valueColors[i]=new Hashtable<String,Color>(values.length);
                for (int j=0; j<values.length; j++)
                  valueColors[i].put(values[j],c[j]);
              }
            }
          }
      }
    }
    for (Episode ep: eCont.episodes) {
      // Episodes are matched to layer objects by episode id, which equals the object identifier in
      // both construction paths.
      DMovingObject mObj=epLayer.findObjectById(ep.id);
      Vector track=mObj.getTrack();
      if (track==null || track.isEmpty())
        continue;
      int nPos=track.size();
      // One times vector is shared by all series of this episode and holds offsets from the
      // episode start.
      Vector<TimeMoment> times=new Vector<TimeMoment>(nPos);
      TimeSeries posTS[]=(posTbl==null)?null:new TimeSeries[posTbl.getAttrCount()];
      if (posTS==null)
        continue;
      // Only selected numeric attributes get a numeric series and only selected nominal ones a
      // qualitative series; other types stay null and are skipped.
      for (int j=0; j<posTS.length; j++) {
        posTS[j]=null;
        if (includePosAttr[j]) {
          char aType=posTbl.getAttributeType(j);
          if (AttributeTypes.isNumericType(aType)) {
            NumericTimeSeries nTS=new NumericTimeSeries();
            nTS.values=new Vector<Double>(nPos);
            posTS[j]=nTS;
          }
          else
          if (AttributeTypes.isNominalType(aType)) {
            QualitativeTimeSeries qTS=new QualitativeTimeSeries();
            qTS.values=new Vector<String>(nPos);
            posTS[j]=qTS;
            if (valueColors!=null && valueColors[j]!=null)
              qTS.valueColors=valueColors[j];
          }
        }
        if (posTS[j]!=null) {
          posTS[j].attrName=posTbl.getAttributeName(j);
          posTS[j].attrId=posTbl.getAttributeId(j);
          posTS[j].times=times;
        }
      }
      // Each position adds a time, but values are read only from positions that have a record,
      // using the same column index j as the table's attributes.
      for (int k=0; k<nPos; k++) {
        SpatialEntity pos=(SpatialEntity)track.get(k);
        TimeCount tPos=new TimeCount(pos.getTimeReference().getValidFrom().subtract(ep.getValidFrom()));
        times.add(tPos);
        if (pos.getThematicData()==null)
          continue;
        DataRecord pRec=(DataRecord)pos.getThematicData();
        for (int j=0; j<posTS.length; j++)
          if (posTS[j]!=null)
            if (posTS[j] instanceof NumericTimeSeries)
              ((NumericTimeSeries)posTS[j]).values.add(Double.valueOf(pRec.getNumericAttrValue(j)));
            else
            if (posTS[j] instanceof QualitativeTimeSeries)
              ((QualitativeTimeSeries)posTS[j]).values.add(pRec.getAttrValueAsString(j));
      }
      // Only series that were created are added, as they are, to the episode.
      for (int j=0; j<posTS.length; j++)
        if (posTS[j]!=null)
          ep.addTimeSeriesAsIs(posTS[j]);
    }
    // Statistics are recollected after new series were added to the episodes.
    eCont.collectValueStatistics();
    showMessage("New time series have been added to the episodes!",false);
  }
}
