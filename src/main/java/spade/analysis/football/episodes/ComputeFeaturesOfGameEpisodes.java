/*
 * Computes per-team features of football game episodes and writes them as new columns of a chosen
 * episode collection table. It can also build a second table that holds one record per episode and
 * team. The run method lets the user pick a collection and pitch bounds, taken either from a map
 * layer or from typed values, and stores the pitch x-range in Pass. It then adds "% time ball in
 * play" and, for each feature, one child column per left/right value of a Team parameter. For each
 * episode with in-play ball points, it walks the per-step possession status once for each side to
 * count possessions, passes, shots and ball regains. It fills cells by matching each child's
 * parent name against feature_names, then registers the extra table and announces the new columns.
 */
package spade.analysis.football.episodes;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.DataLoader;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.OKDialog;
import spade.lib.basicwin.RowLayout;
import spade.lib.util.FloatArray;
import spade.lib.util.IntArray;
import spade.lib.util.StringUtil;
import spade.time.TimeReference;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.Parameter;
import spade.vis.dmap.DGeoLayer;
import spade.vis.geometry.RealPoint;
import spade.vis.geometry.RealRectangle;
import spade.vis.space.GeoLayer;
import spade.vis.space.LayerManager;

import ui.AttributeChooser;

/**
 * The position of each entry in feature_names is the feature number that selects its value branch
 * in run, so both static arrays must keep the same order.
 */
public class ComputeFeaturesOfGameEpisodes extends BaseAnalyser {
  /**
   * Short aliases for the two attribute type codes used in feature_types.
   */
  public static final char I=AttributeTypes.integer, R=AttributeTypes.real;
  /**
   * Each name is also the lookup key: a column's parent name is matched case-insensitively against
   * this list to find its feature number, and the first match wins. Names containing "pass" or
   * "shot" are left out when the chosen collection has no passes or shots.
   */
  public static final String feature_names[]={
      "% play time in possession",                //0
      "% possession time in defensive third",     //1
      "% possession time in central third",       //2
      "% possession time in attacking third",     //3
      "% possession time in inside and central channels",  //4
      "% possession time in flank channels",      //5
      "Max total advancement in one possession (m)", //6
      "Max advancement speed in one possession (m/sec)", //7
      "Number of passes per minute of possession time", //8
      "Max number of consecutive passes in one possession", //9
      "Total number of long forward passes", //10
      "Total number of progressive passes", //11
      "% passes from defensive third to central third", //12
      "% passes from defensive third to attacking third", //13
      "% forward passes",                 //14
      "% sideways passes",                //15
      "% backward passes",                //16
      "Median pass length (m)",           //17
      "Median pass advancement (m)",      //18
      "Median advancement through forward passes (m)",   //19
      "Max advancement of a single pass (m)", //20
      "Number of shots",                  //21
      "Number of ball regains",           //22
      "Median time to ball regain (sec)", //23
      "Number of ball regains in defensive third", //24
      "Number of ball regains in central third", //25
      "Number of ball regains in attacking third", //26
      "Number of ball regains in inside and central channels", //27
      "Number of ball regains in flank channels",  //28
      "Median advancement speed in 10 seconds after ball regain", //29
  };
  /**
   * Entry k is the attribute type for feature_names[k], and both arrays have 30 entries.
   */
  public static final char feature_types[]={
      R, R, R, R, R, //0-4
      R, R, R, R, R, //5-9
      I, I, I, R, R, //10-14
      R, R, R, R, R, //15-19
      R, I, I, R, I, //20-24
      I, I, I, I, R  //25-29
  };
  /**
   * Half the penalty area width marks a central band around the pitch centre line; with fieldCY=0,
   * a ball at |y|<=20.1 counts as inside/central and anything beyond as flank.
   */
  public static final float penaltyWidth=40.2f, penaltyHalfWidth=penaltyWidth/2;

  /**
   * Shows a dialog, then adds the feature columns to the chosen table; it returns without changes
   * if there is no UI, no table, no episode collection or the dialog is cancelled.
   */
  public void run(ESDACore core) {
    this.core=core;
    if (core==null || core.getUI() ==null)
      return;
    DataKeeper dataKeeper=core.getDataKeeper();
    if (dataKeeper.getTableCount()<1) {
      showMessage("No data!",true);
      return;
    }
    // Only GameEpisodeCollection tables holding at least one episode are offered.
    Vector<GameEpisodeCollection> epTables=new Vector<GameEpisodeCollection>(5,5);
    for (int i=0;i<dataKeeper.getTableCount();i++)
      if (dataKeeper.getTable(i) instanceof GameEpisodeCollection) {
        GameEpisodeCollection geCol=(GameEpisodeCollection)dataKeeper.getTable(i);
        if (geCol.episodes!=null && !geCol.episodes.isEmpty())
          epTables.add(geCol);
      }
    if (epTables.isEmpty()) {
      showMessage("No collections of game episodes found!",true);
      return;
    }
    // The list shows at most 10 rows, and the most recently loaded collection is preselected.
    java.awt.List list=new java.awt.List(Math.min(10,epTables.size()+1));
    for (int i=0;i<epTables.size();i++)
      list.add(epTables.get(i).getName());
    list.select(epTables.size()-1);

    Panel mainP=new Panel(new BorderLayout());
    mainP.add(new Label("Select the collection of game episodes for computing features:"),BorderLayout.NORTH);
    mainP.add(list,BorderLayout.CENTER);
    Panel bp=new Panel(new ColumnLayout());
    mainP.add(bp,BorderLayout.SOUTH);
    bp.add(new Label("Pitch boundaries:",Label.CENTER));

    // Candidate pitch layers are DGeoLayers with known bounds whose type is 'I' or whose type or
    // subtype is '4'.
    LayerManager lman =core.getUI().getCurrentMapViewer().getLayerManager();
    Vector<DGeoLayer> imLayers=null;
    if (lman!=null) {
      imLayers=new Vector<DGeoLayer>(5,5);
      for (int i=0;i<lman.getLayerCount();i++) {
        GeoLayer layer=lman.getGeoLayer(i);
        if (layer instanceof DGeoLayer && ((DGeoLayer) layer).getWholeLayerBounds()!=null &&
            (layer.getType()=='I' ||layer.getType()=='4' || layer.getSubtype()=='4'))
          imLayers.addElement((DGeoLayer) layer);
      }
    }
    Choice chPitch=null;
    Checkbox cbPitchLayer=null;
    // A layer whose name contains "pitch" or "field" is preselected; if several do, the last one
    // wins.
    if (imLayers!=null && imLayers.size()>0) {
      chPitch=new Choice();
      for (int i=0;i<imLayers.size();i++) {
        String name=imLayers.elementAt(i).getName();
        chPitch.add(name);
        name=name.toLowerCase();
        if (name.contains("pitch") || name.contains("field"))
          chPitch.select(chPitch.getItemCount()-1);
      }
      Panel p=new Panel(new RowLayout(10,2));
      CheckboxGroup cbg=new CheckboxGroup();
      // The two checkboxes share a group, so they act as radio buttons, and typed values are the
      // default choice.
      cbPitchLayer=new Checkbox("Use the boundaries of the layer:",false,cbg);
      p.add(cbPitchLayer);
      p.add(chPitch);
      bp.add(p);
      bp.add(new Checkbox("Use the values specified below:",true,cbg));
    }
    // Default bounds describe a 105 x 68 pitch centred on the origin.
    float fieldX1=-52.5f, fieldX2=52.5f, fieldY1=-34f, fieldY2=34f;
    TextField tfBounds[]=new TextField[4];
    Panel p=new Panel(new GridLayout(2,2));
    Panel pp=new Panel(new RowLayout(10,2));
    pp.add(new Label("X1 = "));
    tfBounds[0]=new TextField(StringUtil.floatToStr(fieldX1,2),10);
    pp.add(tfBounds[0]);
    p.add(pp);
    pp=new Panel(new RowLayout(10,2));
    pp.add(new Label("X2 = "));
    tfBounds[1]=new TextField(StringUtil.floatToStr(fieldX2,2),10);
    pp.add(tfBounds[1]);
    p.add(pp);
    pp=new Panel(new RowLayout(10,2));
    pp.add(new Label("Y1 = "));
    tfBounds[2]=new TextField(StringUtil.floatToStr(fieldY1,2),10);
    pp.add(tfBounds[2]);
    p.add(pp);
    pp=new Panel(new RowLayout(10,2));
    pp.add(new Label("Y2 = "));
    tfBounds[3]=new TextField(StringUtil.floatToStr(fieldY2,2),10);
    pp.add(tfBounds[3]);
    p.add(pp);
    bp.add(p);

    OKDialog dia=new OKDialog(getFrame(),"Features of game episodes",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled() || list.getSelectedIndex()<0)
      return;
    // Layer bounds replace all four typed values when that option is chosen.
    if (chPitch!=null && cbPitchLayer!=null && cbPitchLayer.getState()) {
      RealRectangle b=imLayers.elementAt(chPitch.getSelectedIndex()).getWholeLayerBounds();
      fieldX1=b.rx1; fieldX2=b.rx2; fieldY1=b.ry1; fieldY2=b.ry2;
    }
    else
      for (int i=0;i<tfBounds.length;i++) {
        try {
          float f=Float.parseFloat(tfBounds[i].getText());
          if (!Float.isNaN(f))
            switch (i) {
            case 0: fieldX1=f; break;
            case 1: fieldX2=f; break;
            case 2: fieldY1=f; break;
            case 3: fieldY2=f; break;
            }
        } catch (Exception ex) {}
      }
    // With the default bounds, the centre is (0,0) and each third of the pitch length is 35 wide.
    float fieldCX=(fieldX1+fieldX2)/2, fieldCY=(fieldY1+fieldY2)/2;
    float thirdFieldWidth=(fieldX2-fieldX1)/3;

    // The pitch x-range is stored statically in Pass before the episode loop calls the Pass
    // methods that classify passes.
    Pass.setPitchXRange(fieldX1,fieldX2);

    GameEpisodeCollection epTable=epTables.get(list.getSelectedIndex());

    // In the optional table, columns 0-3 are episode id, start, end and team, then come the copied
    // attributes, then "% time ball in play", then one column per feature. souColNs holds, in
    // order, the source column of each copied attribute.
    DataTable fTable=null;
    IntArray souColNs=null;
    int nStartColumns=0;
    if (Dialogs.askYesOrNo(getFrame(),"Create an additional table where each episode is described by two records "
        + "containing the features of one of the teams?","Restructure the table?")) {
      fTable=new DataTable();
      fTable.setName("Features of "+epTable.getName());
      fTable.addAttribute("Episode ID","episode_id", AttributeTypes.character);
      fTable.addAttribute("Start time","t0", AttributeTypes.time);
      fTable.addAttribute("End time","tEnd", AttributeTypes.time);
      fTable.addAttribute("Team described","team", AttributeTypes.character);
      nStartColumns=4;
      AttributeChooser attrChooser=new AttributeChooser();
      attrChooser.setSupervisor(core.getSupervisor());
      attrChooser.setDataKeeper(core.getDataKeeper());
      Vector selTopAttr=attrChooser.selectTopLevelAttributes(epTable,
          "Select attributes of episodes to be copied to the additional table:",core.getUI());
      if (selTopAttr!=null && !selTopAttr.isEmpty()) {
        souColNs=new IntArray(epTable.getAttrCount(),1);
        // An empty parameter list is treated as none. params2 parallels params and holds the
        // copies made for fTable, created lazily the first time an attribute depends on that
        // parameter.
        Vector params=epTable.getParameters();
        if (params!=null && params.size()<1)
          params=null;
        Parameter params2[]=(params==null)?null:new Parameter[params.size()];
        if (params2!=null)
          for (int i=0;i<params2.length;i++)
            params2[i]=null;
        for (int i=0;i<selTopAttr.size();i++) {
          Attribute at=(Attribute)selTopAttr.elementAt(i);
          // A parameter-dependent attribute is copied as a parent grouping plus its children, and
          // only the children become columns. Each parameter it depends on is copied into fTable
          // once, under a unique name.
          if (params!=null && at.hasChildren()) {
            for (int j=0;j<params.size();j++) {
              Parameter par=(Parameter)params.elementAt(j);
              if (at.dependsOnParameter(par) && params2[j]==null) {
                params2[j]=new Parameter();
                params2[j].setName(fTable.makeUniqueParName(par.getName()));
                for (int k=0;k<par.getValueCount();k++)
                  params2[j].addValue(par.getValue(k));
                params2[j].setTemporal(par.isTemporal());
                fTable.addParameter(params2[j]);
              }
            }
            Attribute at2=at.makeCopy();
            at2.setIdentifier(fTable.makeUniqueAttrId(at2.getIdentifier()));
            at2.setName(fTable.makeUniqueAttrName(at2.getName()));
            for (int j=0;j<at.getChildrenCount();j++) {
              Attribute ch=at.getChild(j);
              Attribute ch2=ch.makeCopy(true);
              ch2.setIdentifier(fTable.makeUniqueAttrId(ch2.getIdentifier()));
              ch2.setName(fTable.makeUniqueAttrName(ch2.getName()));
              at2.addChild(ch2);
              // If the copied parameter received a different unique name, the child's
              // parameter-value pair is given that name so the child keeps referring to the fTable
              // parameter.
              for (int k=0;k<ch2.getParameterCount();k++) {
                String parName=ch2.getParamName(k);
                int pIdx=-1;
                // The child's parameter is found among the source parameters by case-insensitive
                // name.
                for (int n=0;n<params.size() && pIdx<0;n++)
                  if (parName.equalsIgnoreCase(((Parameter)params.elementAt(n)).getName()))
                    pIdx=n;
                if (pIdx>=0) {
                  if (!parName.equals(params2[pIdx].getName())) {
                    Object pair[]=ch2.getParamValPair(k);
                    pair[0]=params2[pIdx].getName();
                  }
                }
              }
              // Source indexes are appended in the same order as the columns are added, so copied
              // column j is filled from souColNs[j] and written at j+nStartColumns.
              souColNs.addElement(epTable.getAttrIndex(ch));
              fTable.addAttribute(ch2);
            }
          }
          else {
            // A plain attribute maps to exactly one copied column.
            souColNs.addElement(epTable.getAttrIndex(at));
            Attribute at2=at.makeCopy();
            at2.setIdentifier(fTable.makeUniqueAttrId(at2.getIdentifier()));
            at2.setName(fTable.makeUniqueAttrName(at2.getName()));
            fTable.addAttribute(at2);
          }
        }
        // A null souColNs makes the record-filling loop skip the copying step.
        if (souColNs.isEmpty())
          souColNs=null;
      }
    }
    // aIdx0 becomes the index of "% time ball in play" in the episode table, and the feature
    // children follow it. f_aIdx0 is the same column in fTable, or -1 when there is no fTable.
    int aIdx0=epTable.getAttrCount(), f_aIdx0=(fTable==null)?-1:fTable.getAttrCount();
    epTable.addAttribute("% time ball in play","perc_in_play", AttributeTypes.real);
    if (fTable!=null)
      fTable.addAttribute("% time ball in play","perc_in_play", AttributeTypes.real);
    // An existing "Team" parameter is reused only when its values are exactly "left" and "right"
    // in that order; otherwise a new uniquely named one is added.
    Parameter par=epTable.getParameter("Team");
    if (par!=null && (par.getValueCount()!=2 || !par.getValue(0).toString().equalsIgnoreCase("left") ||
        !par.getValue(1).toString().equalsIgnoreCase("right")))
      par=null;
    if (par==null) {
      par=new Parameter();
      par.setName(epTable.makeUniqueParName("Team"));
      par.addValue("left");
      par.addValue("right");
      epTable.addParameter(par);
    }

    // The scan stops as soon as both passes and shots have been seen in some episode.
    boolean hasPasses=false, hasShots=false;
    for (GameEpisode ep:epTable.episodes) {
      hasPasses=hasPasses || (ep.passes!=null && !ep.passes.isEmpty());
      hasShots=hasShots || (ep.shots!=null && !ep.shots.isEmpty());
      if (hasPasses && hasShots)
        break;
    }

    // For example, with no passes in any episode, "% forward passes" is not created, while "Number
    // of ball regains" still is.
    for (int i=0;i<feature_names.length;i++) {
      if (hasPasses || !feature_names[i].toLowerCase().contains("pass")) {
        if (hasShots || !feature_names[i].toLowerCase().contains("shot")) {
          // The parent is not a column; only its children are added, one per team value, with ids
          // like parentId_left.
          Attribute parent=new Attribute(epTable.makeUniqueAttrIdForName(feature_names[i]), feature_types[i]);
          parent.setName(feature_names[i]);
          for (int j=0;j<par.getValueCount();j++) {
            Attribute child=new Attribute(parent.getIdentifier()+"_"+par.getValue(j),parent.getType());
            child.addParamValPair(par.getName(), par.getValue(j));
            parent.addChild(child);
            epTable.addAttribute(child);
          }
          if (fTable!=null) {
            // fTable gets one unsplit column per feature because each of its records already
            // describes a single team.
            Attribute at=new Attribute(epTable.makeUniqueAttrIdForName(feature_names[i]), feature_types[i]);
            at.setName(feature_names[i]);
            fTable.addAttribute(at);
          }
        }
      }
    }
    
    // Episodes without a ball track or with no in-play points are skipped, so their cells in the
    // new columns stay empty.
    for (GameEpisode ep:epTable.episodes) {
      TrackFragment btf=ep.ballTrackFragment;
      if (btf==null || btf.nPoints<1 || btf.nPointsInPlay<1)
        continue;
      int rIdx=epTable.indexOf(ep.eID);
      if (rIdx<0)
        continue;
      DataRecord rec=epTable.getDataRecord(rIdx);
      // For example, 450 in-play points out of 600 gives 75.00.
      double percInPlay=100.0*btf.nPointsInPlay/btf.nPoints;
      rec.setNumericAttrValue(percInPlay,String.format("%.2f",percInPlay),aIdx0);
      // lr is -1 for the left team and +1 for the right team; the same codes appear in statusPoss,
      // Pass.senderTeam and Shot.shooterTeam.
      for (byte lr=-1; lr<=1; lr+=2) {
        DataRecord fRec=null;
        if (fTable!=null) {
          // Each episode yields two fTable records, with ids suffixed _left and _right, that share
          // its time reference.
          fRec=new DataRecord(rec.getId()+"_"+((lr<0)?"left":"right"));
          fRec.setTimeReference(rec.getTimeReference());
          fTable.addDataRecord(fRec);
          fRec.setAttrValue(rec.getId(),0);
          fRec.setAttrValue(ep.t0,1);
          fRec.setAttrValue(ep.tEnd,2);
          fRec.setAttrValue((lr<0)?"left":"right",3);
          if (souColNs!=null)
            for (int j=0;j<souColNs.size();j++) {
              int colN=souColNs.elementAt(j);
              if (epTable.isAttributeNumeric(colN))
                fRec.setNumericAttrValue(
                    rec.getNumericAttrValue(colN),
                    rec.getAttrValueAsString(colN),j+nStartColumns);
              else 
                fRec.setAttrValue(rec.getAttrValue(colN),j+nStartColumns);
            }
          fRec.setNumericAttrValue(percInPlay,String.format("%.2f",percInPlay),f_aIdx0);
        }
        // possIdx0 is the local step where the current run of lr possession began, or -1 when no
        // run is open.
        int nPoss=0, nPossOwnThird=0, nPossCentralThird=0, nPossOppThird=0,
            nPossFlanks=0, nPossMiddle=0, possIdx0=-1;
        float maxAdvance=Float.NaN, maxAdvanceSpeed=Float.NaN;
        int nPassesMax=0;
        // statusPoss index i corresponds to ball track point idx0+i, so step counts double as
        // counts of ball positions.
        for (int i=0;i<ep.statusPoss.length;i++)
          if (ep.statusPoss[i]==lr) {
            if (possIdx0<0)
              possIdx0=i;
            ++nPoss;
            RealPoint pt=btf.trajectory.getPositionAsPoint(btf.idx0+i);
            if (pt!=null) {
              // dx is the distance from the team's own goal line: the left team defends fieldX1
              // and the right team defends fieldX2. With a third of 35 and fieldX2=52.5, a
              // right-team ball at x=30 gives dx=22.5, which is the own third.
              float dx=(lr<0)?pt.x-fieldX1:fieldX2-pt.x;
              if (dx<=thirdFieldWidth)
                nPossOwnThird++;
              else
                if (dx<thirdFieldWidth*2)
                  nPossCentralThird++;
                else
                  nPossOppThird++;
              if (pt.y>=fieldCY-penaltyHalfWidth && pt.y<=fieldCY+penaltyHalfWidth)
                ++nPossMiddle;
              else
                ++nPossFlanks;
            }
          }
          else {
            // A run of at least two steps is measured when a step not owned by lr follows it.
            // Advancement is the ball's x change from the first to the last step of the run,
            // negated for the right team because it attacks toward smaller x.
            if (possIdx0>=0 && i>possIdx0+1) {
              RealPoint pt1=btf.trajectory.getPositionAsPoint(btf.idx0+possIdx0);
              RealPoint pt2=btf.trajectory.getPositionAsPoint(btf.idx0+i-1);
              float dx=(pt1==null || pt2==null)?Float.NaN:pt2.x-pt1.x;
              if (lr==1)
                dx=-dx;
              if (Float.isNaN(maxAdvance) || maxAdvance<dx)
                maxAdvance=dx;
              // dt is in milliseconds, and speed is computed only for runs spanning at least one
              // second; for example, 25 steps of 40 ms with dx=8 gives 8 m/s.
              int dt=(i-possIdx0)*epTable.timeStep;
              if (dt>=1000) {
                float speed=1000*dx/dt;
                if (Float.isNaN(maxAdvanceSpeed) || maxAdvanceSpeed<speed)
                  maxAdvanceSpeed=speed;
              }
              int nPasses=0;
              if (ep.passes!=null && !ep.passes.isEmpty()) {
                // The passes counted for a run are those of this team whose start time lies
                // between the times of the run's first and last ball points.
                TimeReference possTime=new TimeReference(
                    btf.trajectory.getPositionTime(btf.idx0+possIdx0).getValidFrom(),
                    btf.trajectory.getPositionTime(btf.idx0+i-1).getValidFrom());
                for (Pass pass:ep.passes)
                  if (pass.senderTeam==lr && possTime.contains(pass.t0))
                    ++nPasses;
              }
              if (nPassesMax<nPasses)
                nPassesMax=nPasses;
            }
            possIdx0=-1;
          }
        int nLongForwardPasses=0, nProgressivePasses=0,
            nPassesDef2Centre=0, nPassesDef2Attack=0,
            nForward=0, nSideways=0, nBackward=0, nPassesTotal=0;
        float medPassDistance=0, medPassAdvance=0, medPassForwardAdvance=0, maxPassAdvance=0;
        if (ep.passes!=null && !ep.passes.isEmpty()) {
          FloatArray pDistance=new FloatArray(ep.passes.size(),1),
              pAdvance=new FloatArray(ep.passes.size(),1),
              pForwardAdvance=new FloatArray(ep.passes.size(),1);
          // Local passes count toward the total and the length medians but fall into no direction
          // bucket; any other pass that is neither forward nor backward counts as sideways.
          for (Pass pass:ep.passes)
            if (pass.senderTeam==lr) {
              pDistance.addElement(pass.distance);
              pAdvance.addElement(pass.advancement);
              if (pass.direction==Pass.forward) {
                ++nForward;
                pForwardAdvance.addElement(pass.advancement);
                if (pass.isLongForwardPass())
                  ++nLongForwardPasses;
              }
              else
                if (pass.direction==Pass.backward)
                  ++nBackward;
                else
                  if (pass.direction!=Pass.local)
                    ++nSideways;
              if (pass.isProgressivePass())
                ++nProgressivePasses;
              // Thirds are numbered from 1, the defensive third of the passing team, and
              // non-positive numbers mean undetermined; only passes starting in third 1 are
              // tallied here.
              int origThirdN=pass.getFieldThirdOfOrigin(),
                  destThirdN=pass.getFieldThirdOfDestination();
              if (origThirdN>0 && destThirdN>0)
                if (origThirdN==1) {
                  if (destThirdN==3)
                    ++nPassesDef2Attack;
                  else
                    if (destThirdN==2)
                      ++nPassesDef2Centre;
                }
            }
          nPassesTotal=pDistance.size();
          if (nPassesTotal>0) {
            // Sorting happens only for lists with more than one value; a single value already
            // serves as both maximum and median.
            if (nPassesTotal>1) {
              pDistance.sort();
              pAdvance.sort();
            }
            if (pForwardAdvance.size()>1)
              pForwardAdvance.sort();
            maxPassAdvance=pAdvance.elementAt(pAdvance.size()-1);
            // Median rule: for an odd size, the middle element is used; for an even size, the two
            // middle elements are averaged. Size 5 gives element 2; size 4 gives the mean of
            // elements 1 and 2.
            int idx=pDistance.size()/2;
            medPassDistance= (idx*2<pDistance.size())?pDistance.elementAt(idx):
              (pDistance.elementAt(idx-1)+pDistance.elementAt(idx))/2;
            medPassAdvance= (idx*2<pAdvance.size())?pAdvance.elementAt(idx):
              (pAdvance.elementAt(idx-1)+pAdvance.elementAt(idx))/2;
            if (pForwardAdvance.size()>0) {
              idx=pForwardAdvance.size()/2;
              medPassForwardAdvance= (idx*2<pForwardAdvance.size())?pForwardAdvance.elementAt(idx):
                (pForwardAdvance.elementAt(idx-1)+pForwardAdvance.elementAt(idx))/2;
            }
          }
        }
        
        int nShots=0;
        if (ep.shots!=null && !ep.shots.isEmpty())
          for (Shot shot:ep.shots)
            if (shot.shooterTeam==lr)
              ++nShots;
        
        ArrayList<Integer> timesToRegain=new ArrayList<Integer>(20);
        ArrayList<Float> speedsAfterRegain=new ArrayList<Float>(20);
        int nGains=0,
          nGainsDefThird=0, nGainsCentralThird=0, nGainsAttThird=0,
          nGainsInside=0, nGainsFlanks=0;
        // teamPos and ballPos are collection-wide arrays indexed by absolute step, so a local step
        // i maps to ep.step0+i.
        RealPoint teamPos[]=(lr<0)?epTable.leftTeamPos:epTable.rightTeamPos;
        // step0OppPoss is the local step where the opponent's current possession run began.
        // ep.stepEnd+1 is used as the marker for no such run.
        int step0OppPoss=ep.stepEnd+1;
        // If the episode opens with opponent possession, the collection-wide status before
        // ep.step0 is scanned back to that run's real start. Three earlier opponent steps give -3,
        // so those steps count toward the time to regain.
        if (ep.statusPoss[0]==-lr) {
          step0OppPoss=0;
          for (int j=ep.step0-1;j>=0 && epTable.statusPoss[j]==-lr;j--)
            --step0OppPoss; //negative step, beyond the current fragment
        }
        int gainStep0=-1;
        // The loop goes one step past the end so that a post-regain possession still open at the
        // episode end is evaluated when i equals the length.
        for (int i=1;i<=ep.statusPoss.length;i++)
          if (i<ep.statusPoss.length && ep.statusPoss[i]==lr) {
            // A regain is a step owned by lr right after an opponent step whose run start is
            // known. With an opponent run from step 5, a regain at step 30 and a 40 ms step, the
            // time to regain is 1000 ms.
            if (ep.statusPoss[i-1]==-lr && step0OppPoss<i) {
              ++nGains;
              gainStep0=i;
              timesToRegain.add((i-step0OppPoss)*epTable.timeStep);
              int gainBallPosIdx=i+ep.step0;
              RealPoint pt=epTable.ballPos[gainBallPosIdx];
              if (pt!=null) {
                float dx=(lr<0)?pt.x-fieldX1:fieldX2-pt.x;
                if (dx<=thirdFieldWidth)
                  nGainsDefThird++;
                else
                  if (dx<thirdFieldWidth*2)
                    nGainsCentralThird++;
                  else
                    nGainsAttThird++;
                if (pt.y>=fieldCY-penaltyHalfWidth && pt.y<=fieldCY+penaltyHalfWidth)
                  ++nGainsInside;
                else
                  ++nGainsFlanks;
              }
            }
            // Once lr holds the ball, no opponent run is open any longer.
            step0OppPoss=ep.stepEnd+1;
          }
          else {
            // The possession that followed a regain has just ended, either at the episode end or
            // because this step is not lr's. It is evaluated only if it lasted at least 3000 ms.
            if (gainStep0>=0 && (i>=ep.statusPoss.length || ep.statusPoss[i-1]==lr)) {
              if ((i-gainStep0-1)*epTable.timeStep>=3000) { //possession longer than 3 seconds
                // The measuring window is capped at 10 seconds after the regain; with a 40 ms
                // step, that is at most 250 steps.
                int i2=Math.min(i, gainStep0+10000/epTable.timeStep);
                RealPoint pt1=teamPos[ep.step0+gainStep0];
                // Speed after regain uses the team position, not the ball, from the regain step to
                // the last step of the window.
                RealPoint pt2=teamPos[ep.step0+i2-1];
                if (pt1!=null && pt2!=null) {
                  float dx=pt2.x-pt1.x;
                  if (lr==1)
                    dx=-dx;
                  int dt=(i2-gainStep0-1)*epTable.timeStep;
                  float speed=dx*1000/dt;
                  speedsAfterRegain.add(speed);
                }
              }
              gainStep0=-1;
            }
            // A neutral step clears the opponent run marker, and an opponent step starts a new run
            // only if none is already open.
            if (i<ep.statusPoss.length)
              if (ep.statusPoss[i]==0)
                step0OppPoss=ep.stepEnd+1;
              else
                if (ep.statusPoss[i]==-lr && step0OppPoss>i)
                  step0OppPoss=i;
          }
        // The median time to regain stays in integer milliseconds, so averaging two middle values
        // truncates; it is -1 when there are no regains.
        int medTimeToRegain=-1;
        float medSpeedAfterRegain=Float.NaN;
        if (!timesToRegain.isEmpty()) {
          if (timesToRegain.size()>1)
            Collections.sort(timesToRegain);
          int idx=timesToRegain.size()/2;
          medTimeToRegain=(idx*2<timesToRegain.size())?timesToRegain.get(idx):
            (timesToRegain.get(idx-1)+timesToRegain.get(idx))/2;
        }
        if (!speedsAfterRegain.isEmpty()) {
          if (speedsAfterRegain.size()>1)
            Collections.sort(speedsAfterRegain);
          int idx=speedsAfterRegain.size()/2;
          medSpeedAfterRegain=(idx*2<speedsAfterRegain.size())?speedsAfterRegain.get(idx):
            (speedsAfterRegain.get(idx-1)+speedsAfterRegain.get(idx))/2;
        }
        
        // The scan covers every column after "% time ball in play", including other sides'
        // children. Columns without a feature parent, or whose team value is not this side's, are
        // skipped.
        for (int cN=aIdx0+1;cN<epTable.getAttrCount();cN++) {
          Attribute at=epTable.getAttribute(cN);
          if (at.getParent()==null)
            continue;
          String aName=at.getParent().getName();
          int featureN=-1;
          for (int i=0;i<feature_names.length && featureN<0;i++)
            if (aName.equalsIgnoreCase(feature_names[i]))
              featureN=i;
          if (featureN<0)
            continue;
          String parVal=(String)at.getParamValue(par.getName());
          boolean ok=(lr<0)?parVal.equalsIgnoreCase("left"):parVal.equalsIgnoreCase("right");
          if (!ok)
            continue;
          // Feature 0 is a share of in-play points, while features 1-5 are shares of this team's
          // possession steps. For example, 50 own-third steps out of 200 gives 25.00.
          if (featureN<=5) {
            int count=(featureN==0)?nPoss:(featureN==1)?nPossOwnThird:
              (featureN==2)?nPossCentralThird:(featureN==3)?nPossOppThird:
              (featureN==4)?nPossMiddle:nPossFlanks;
            int base=(featureN==0)?btf.nPointsInPlay:nPoss;
            if (base>0) {
              double v=100d*count/base;
              rec.setNumericAttrValue(v,String.format("%.2f",v),cN);
            }
            else
              rec.setNumericAttrValue(0,"0.00",cN);
          }
          else
            if (featureN==6) {
              // NaN means no possession run was measured, and it is written as 0.
              if (Float.isNaN(maxAdvance))
                maxAdvance=0;
              rec.setNumericAttrValue(maxAdvance,String.format("%.2f",maxAdvance),cN);
            }
            else
              if (featureN==7) {
                if (Float.isNaN(maxAdvanceSpeed))
                  maxAdvanceSpeed=0;
                rec.setNumericAttrValue(maxAdvanceSpeed,String.format("%.2f",maxAdvanceSpeed),cN);
              }
              else
                if (featureN==8) {
                  if (nPoss>0) {
                    // For example, 12 passes with 1500 possession steps of 40 ms (60000 ms) gives
                    // 12.00 passes per minute. The pass count covers all of the team's passes in
                    // the episode.
                    int possDuration=nPoss*epTable.timeStep; //ms
                    double passesPerMinute=60000d*nPassesTotal/possDuration;
                    rec.setNumericAttrValue(passesPerMinute,String.format("%.2f",passesPerMinute),cN);
                  }
                  else
                    rec.setNumericAttrValue(0,"0.00",cN);
                }
                else
                  if (featureN==9)
                    rec.setNumericAttrValue(nPassesMax,Integer.toString(nPassesMax),cN);
                  else
                    if (featureN==10)
                      rec.setNumericAttrValue(nLongForwardPasses,Integer.toString(nLongForwardPasses),cN);
                    else
                      if (featureN==11)
                        rec.setNumericAttrValue(nProgressivePasses,Integer.toString(nProgressivePasses),cN);
                      else
                        if (featureN>=12 && featureN<=16) {
                          // Features 12-16 are percentages of all the team's passes, with 0.00
                          // written when the team made no passes.
                          if (nPassesTotal<1)
                            rec.setNumericAttrValue(0,"0.00",cN);
                          else {
                            int count=(featureN==12)?nPassesDef2Centre:
                              (featureN==13)?nPassesDef2Attack:
                              (featureN==14)?nForward:(featureN==15)?nSideways:nBackward;
                            double v=100d*count/nPassesTotal;
                            rec.setNumericAttrValue(v,String.format("%.2f",v),cN);
                          }
                        }
                        else
                          if (featureN==17)
                            rec.setNumericAttrValue(medPassDistance,String.format("%.2f",medPassDistance),cN);
                          else
                            if (featureN==18)
                              rec.setNumericAttrValue(medPassAdvance,String.format("%.2f",medPassAdvance),cN);
                            else
                              if (featureN==19)
                                rec.setNumericAttrValue(medPassForwardAdvance,String.format("%.2f",medPassForwardAdvance),cN);
                              else
                                if (featureN==20)
                                  rec.setNumericAttrValue(maxPassAdvance,String.format("%.2f",maxPassAdvance),cN);
                                else
                                  if (featureN==21)
                                    rec.setNumericAttrValue(nShots, Integer.toString(nShots),cN);
                                  else
                                    if (featureN==22)
                                      rec.setNumericAttrValue(nGains, Integer.toString(nGains),cN);
                                    else
                                      if (featureN==23) {
                                        // With no regains, the cell is left empty rather than set
                                        // to zero.
                                        if (nGains>0) {
                                          double tSec=1d*medTimeToRegain/1000;
                                          rec.setNumericAttrValue(tSec, String.format("%.2f",tSec),cN);
                                        }
                                      }
                                      else
                                        if (featureN>=24 && featureN<=28) {
                                          int count=(featureN==24)?nGainsDefThird:(featureN==25)?nGainsCentralThird:
                                            (featureN==26)?nGainsAttThird:(featureN==27)?nGainsInside:nGainsFlanks;
                                          rec.setNumericAttrValue(count, Integer.toString(count),cN);
                                        }
                                        else
                                          if (featureN==29) {
                                            // The median speed is written when available; if
                                            // regains happened but none lasted long enough to
                                            // measure, 0 is written; with no regains, the cell is
                                            // left empty.
                                            if (!Float.isNaN(medSpeedAfterRegain))
                                              rec.setNumericAttrValue(medSpeedAfterRegain,String.format("%.2f",medSpeedAfterRegain),cN);
                                            else
                                              if (nGains>0)
                                                rec.setNumericAttrValue(0,"0.00",cN);
                                          }
          // The fTable cell receives the same number and string as the episode table cell, located
          // by feature name because fTable columns are not split by team.
          if (fRec!=null) {
            int fCN=fTable.findAttrByName(feature_names[featureN]);
            if (fCN>=0) {
              fRec.setNumericAttrValue(rec.getNumericAttrValue(cN),rec.getAttrValueAsString(cN),fCN);
            }
          }
        }
      }
    }
    // The restructured table is registered with the loader and its time references are processed,
    // so it becomes available like any loaded table.
    if (fTable!=null) {
      DataLoader dLoader=core.getDataLoader();
      dLoader.addTable(fTable);
      dLoader.processTimeReferencedObjectSet(fTable);
    }
    // The notified ids start at aIdx0, so they include "% time ball in play" as well as every
    // feature child column.
    Vector<String> av=new Vector<String>(epTable.getAttrCount()-aIdx0);
    for (int i=aIdx0;i<epTable.getAttrCount();i++)
      av.add(epTable.getAttributeId(i));
    epTable.notifyPropertyChange("new_attributes", null, av);
    showMessage(av.size()+" new attributes have been added",false);
  }

}
