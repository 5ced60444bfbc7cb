/*
 * Plots the episodes of an episode container as small per-episode images placed at 2D coordinates
 * that a projection provider derives from a matrix of pairwise episode distances. A point index i
 * maps to a container index through activeIdx, which is null when every episode is active; oIds,
 * objColors, eImages, stillActive and the distance matrix are all indexed by point index. Filter
 * changes are handled in two ways: selectActiveEpisodes rebuilds the mapping, ids, colours,
 * distances and projection, while propertyChange only toggles stillActive flags of points already
 * in the plot. Setting changes clear the off_Valid and off_selected_Valid flags and the eImages
 * cache before redrawing, and attribute or distance-type changes also recompute distances and the
 * projection. Optional lines link episodes in order of start time, optionally only within groups
 * defined by one attribute.
 */
package spade.analysis.jplot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import spade.analysis.classification.ObjectColorer;
import spade.analysis.plot.projection.MyProjection;
import spade.analysis.plot.projection.ProjectionProvider;
import spade.analysis.system.ESDACore;
import spade.analysis.system.FilterManager;
import spade.analysis.system.Supervisor;
import spade.time.data.Episode;
import spade.time.data.EpisodeContainer;
import spade.time.data.NumericTimeSeries;
import spade.time.data.ObjectWithTime;
import spade.time.data.TimeSeries;
import spade.vis.database.ObjectFilter;

public class EpisodesProjectionPlot extends ProjectionJPlot2D implements PropertyChangeListener {
  /**
   * Width of the visualization image for one episode
   */
  public static int imageWidth=60;
  /**
   * Height of the visualization image for one episode
   */
  public static int imageRowHeight=5;

  public ESDACore core=null;
  public EpisodeContainer eCont=null;
  /**
   * Number of plotted points: the container size when activeIdx is null, otherwise
   * activeIdx.size(); stays 0 until selectActiveEpisodes finds episodes.
   */
  public int nEpisodes=0;
  /**
   * Indexes of the still active episodes in the original episode container;
   * all indexes refer to episodes in the original container.
   * Valid only if some episodes from the original container have become
   * inactive and are therefore not further shown in the plot.
   */
  public ArrayList<Integer> activeIdx=null;
  /**
   * Image cache per point index, filled lazily in drawPoint; nulling it forces every image to be
   * rebuilt on the next paint.
   */
  public BufferedImage eImages[]=null;
  /**
   * Null means all attributes found in the active episodes are used (see getAttributeList).
   */
  public ArrayList attrToUse=null;
  /**
   * Passed unchanged to Episode.getDistance as the kind of distance to compute.
   */
  public char distanceType='D';
  public boolean applyDownsampling=false;

  public boolean linkByLines=false, linkGroups=false;

  /**
  * The min, max, and middle values for the visualisation.
  */
  public boolean commonColorScale=false;
  /**
   * NaN means unset; allAttrMin and allAttrMax form a cache filled by getAllAttrMinMax and reset
   * when the attribute list changes.
   */
  public double midValue=Double.NaN, globalMin=Double.NaN, globalMax=Double.NaN,
                allAttrMin=Double.NaN, allAttrMax=Double.NaN;

  /**
   * Attribute index used for grouping linked episodes; -1 means lines are not restricted to
   * groups.
   */
  public int groupAttrIdx=-1;
  /**
   * Container indexes of all episodes, filtered or not, sorted by their validFrom time; built once
   * on first use.
   */
  public int timeOrder[]=null;
  /**
   * Group value per container index, with the string "null" standing for a missing value so
   * equals() can be called on every entry.
   */
  public String eGroups[]=null;

  /**
   * Colour per point index from the supervisor's object colorer; null when no colorer applies to
   * this entity set.
   */
  public Color objColors[]=null;

  public EpisodesProjectionPlot(EpisodeContainer eCont, ESDACore core) {
    super();
    this.eCont=eCont;
    if (eCont!=null)
      eCont.getFilterManager().addFilterListener(this,eCont.getEntitySetIdentifier());
    this.core=core;
    if (core!=null && core.getSupervisor()!=null)
      core.getSupervisor().addPropertyChangeListener(this);
    // The hit tolerance is three image rows, e.g. 15 pixels with the default row height of 5.
    tolerance=imageRowHeight*3;
    setPreferredSize(new Dimension(800,800));
    setHighlighter(core.getHighlighterForSet(eCont.getEntitySetIdentifier()));
  }

  /**
  * Selects the episodes that should be shown in the plot in terms
  * of the current filter and returns the number of currently active episodes
  */
  public int selectActiveEpisodes() {
    // Returns without touching any state when there is nothing to show.
    if (eCont==null || eCont.episodes==null || eCont.episodes.isEmpty())
      return 0;
    ArrayList<Integer> prevIdx=activeIdx;
    int prevNEpisodes=nEpisodes;
    activeIdx=null;
    nEpisodes=eCont.episodes.size();
    ObjectFilter filter=eCont.getObjectFilter();
    // The index list is built only when the filter reports filtering; its capacity is the number
    // of episodes still to be checked.
    if (filter!=null && filter.areObjectsFiltered()) {
      nEpisodes=0;
      for (int i=0; i<eCont.episodes.size(); i++) {
        if (filter.isActive(eCont.episodes.get(i).id)) {
          if (activeIdx==null)
            activeIdx=new ArrayList<Integer>(eCont.episodes.size()-i);
          activeIdx.add(i);
        }
      }
      if (activeIdx!=null) {
        nEpisodes=activeIdx.size();
        // If every episode passed the filter, the mapping is dropped so that all code uses the
        // identity mapping.
        if (nEpisodes==eCont.episodes.size())
          activeIdx =null;
      }
    }
    // Skips the rebuild when the count is unchanged and either all episodes are active or the new
    // index set contains the old one; with equal sizes that means the same set, e.g. old [0,2,5]
    // and new [0,2,5].
    if (prevNEpisodes==nEpisodes) {
      if (nEpisodes==eCont.episodes.size())
        return nEpisodes;
      if (activeIdx==null || activeIdx.containsAll(prevIdx))
        return nEpisodes;
    }
    // Any real change invalidates the point-indexed state; selection is rebuilt from the
    // highlighter by id, so selected episodes stay selected under their new point indexes.
    stillActive=null;
    if (selIdxs!=null)
      selIdxs.clear();
    if (hlIdxs!=null)
      hlIdxs.clear();
    oIds=(nEpisodes<1)?null:new String[nEpisodes];
    for (int i=0; i<nEpisodes; i++) {
      oIds[i]=(activeIdx==null)?eCont.episodes.get(i).id:
                  eCont.episodes.get(activeIdx.get(i)).id;
      if (highlighter!=null && highlighter.isObjectSelected(oIds[i])) {
        if (selIdxs==null)
          selIdxs=new ArrayList<Integer>(20);
        selIdxs.add(i);
      }
    }
    off_selected_Valid=false;
    off_Valid=false;
    eImages=null;
    objColors=null;
    updateObjectColors();
    // Distances and the projection are recomputed only if a matrix already existed, so nothing is
    // computed before a projection has been requested.
    if (distances!=null) {
      int nDistances=computeDistanceMatrix();
      if (nDistances<3)
        core.getUI().showMessage("Failed to compute distance matrix!", true);
      else if (projectionProvider!=null) {
        projectionProvider.setDistanceMatrix(distances);
        boolean ok=doProjection();
        if (!ok)
          core.getUI().showMessage("Failed to obtained a projection!", true);
      }
    }
    if (isShowing())
      redraw();
    return nEpisodes;
  }

  public int getActiveEpisodesCount() {
    return nEpisodes;
  }

  /**
  * Returns the current total number of episodes in the container
  */
  public int getTotalEpisodesCount() {
    if (eCont==null || eCont.episodes==null)
      return 0;
    return eCont.episodes.size();
  }

  /**
  * Provides the list of attributes currently used for the computation of distances
  * between episodes and visual representation of episodes
  */
  public ArrayList<String> getAttributeList() {
    return (attrToUse!=null)?attrToUse:getFullAttributeList();
  }

  /**
  * Returns the names of all episode attributes under consideration in this plot
  */
  public ArrayList<String> getFullAttributeList() {
    // Collects attribute names in the order first seen across active episodes, skipping
    // duplicates; null when no episode is active.
    if (nEpisodes<1)
      return null;
    ArrayList<String> aList=new ArrayList<String>(30);
    for (int i=0; i<nEpisodes; i++) {
      Episode ep=eCont.episodes.get((activeIdx==null)?i:activeIdx.get(i));
      if (ep.data!=null)
        for (int j=0; j<ep.data.size(); j++)
          if (!aList.contains(ep.data.get(j).attrName))
            aList.add(ep.data.get(j).attrName);
    }
    return aList;
  }

  public boolean doesApplyDownsampling() {
    return applyDownsampling;
  }

  /**
  * Specifies whether data reduction in the episode images should be ensured
  */
  public void setApplyDownsampling(boolean applyDownsampling) {
    if (this.applyDownsampling==applyDownsampling)
      return;
    this.applyDownsampling=applyDownsampling;
    off_selected_Valid=off_Valid=false;
    eImages=null;
    redraw();
  }

  /**
  * Sets the list of episode attributes use for computing distances between episode
  * and visual representation of episodes
  */
  public void setAttributesToUse(ArrayList<String> aNames) {
    if (aNames==null) {
      if (attrToUse==null)
        return;
    }
    else if (attrToUse!=null && attrToUse.size()==aNames.size() && attrToUse.containsAll(aNames))
      return;
    // With no active episodes the new list is not even stored, so the call has no effect.
    if (nEpisodes<1)
      return;

    attrToUse=aNames;
    off_selected_Valid=off_Valid=false;
    eImages=null;
    allAttrMin=allAttrMax=Double.NaN; //they'll need recomputation

    // Distances depend on attrToUse, so the matrix and projection are rebuilt with the new list.
    if (distances!=null && projectionProvider!=null) {
      int nDistances=computeDistanceMatrix();
      if (nDistances<3)
        core.getUI().showMessage("Failed to compute distance matrix!", true);
      else if (!doProjection())
        core.getUI().showMessage("Failed to obtain a projection!", true);
    }

    redraw();
  }

  /**
  * Returns the minimum and maximum of all numeric values of the used attributes
  * present in the currently valid episodes
  */
  public double[] getAllAttrMinMax() {
    // A NaN maximum marks the cache as empty. Only numeric series contribute; e.g. ranges [2,7]
    // and [-1,4] give [-1,7]. Returns null when no numeric value exists.
    if (Double.isNaN(allAttrMax)) {
      //compute
      ArrayList<String> aList=(attrToUse!=null && !attrToUse.isEmpty())?
          attrToUse:getFullAttributeList();
      if (aList==null || aList.isEmpty())
        return null;
      int nAttr=aList.size();
      for (int i=0; i<nEpisodes; i++) {
        Episode ep=eCont.episodes.get((activeIdx==null)?i:activeIdx.get(i));
        for (int j=0; j<nAttr; j++) {
          TimeSeries ts=ep.getAttributeTS(aList.get(j));
          if (ts==null || !(ts instanceof NumericTimeSeries))
            continue;
          double mm[]=((NumericTimeSeries)ts).getMinMax();
          if (mm==null)
            continue;
          if (Double.isNaN(allAttrMax)) {
            allAttrMin=mm[0]; allAttrMax=mm[1];
          }
          else {
            if (allAttrMin>mm[0])
              allAttrMin=mm[0];
            if (allAttrMax<mm[1])
              allAttrMax=mm[1];
          }
        }
      }
    }
    if (Double.isNaN(allAttrMax))
      return null;
    double minMax[]={allAttrMin,allAttrMax};
    return minMax;
  }

  /**
  * Returns the middle value used for the visualisation. Should be between
  * min and max used for the visualization.
  */
  public double getMidValue() {
    return midValue;
  }

  /**
  * Specifies the middle value for the visualisation. Should be between
  * min and max used for the visualization.
  */
  public void setMidValue(double midValue) {
    // Since NaN never equals NaN, passing NaN always clears the caches and redraws.
    if (this.midValue==midValue)
      return;
    this.midValue=midValue;
    off_selected_Valid=off_Valid=false;
    eImages=null;
    redraw();
  }

  /**
  * Specifies minimum, maximum, and middle value for the visualisation and
  * whether the images should have the same colour scale
  */
  public void setGlobalMinMaxMiddle(double min, double max, double middle, boolean commonColorScale) {
    if (commonColorScale==this.commonColorScale && globalMin==min && globalMax==max && midValue==middle)
      return;
    // A redraw is needed if the common-scale mode flips, if the limits change while the common
    // scale is on, or if the middle value changes.
    boolean toRedraw=this.commonColorScale!=commonColorScale;
    this.commonColorScale=commonColorScale;
    // Seeds the global limits from the cached attribute range so that the comparison below
    // measures the change against that range.
    if (commonColorScale && Double.isNaN(globalMax)) {
      globalMin=allAttrMin; globalMax=allAttrMax;
    }
    toRedraw=toRedraw || commonColorScale && (min!=globalMin || max!=globalMax);
    globalMin=min; globalMax=max;
    // A NaN maximum with the common scale on falls back to the cached attribute range, which is
    // itself NaN if getAllAttrMinMax has not run since the last reset.
    if (commonColorScale && Double.isNaN(globalMax)) {
      globalMin=allAttrMin; globalMax=allAttrMax;
    }

    toRedraw=toRedraw || middle!=midValue;
    midValue=middle;

    if (toRedraw) {
      off_selected_Valid=off_Valid=false;
      eImages=null;
      redraw();
    }
  }

  public char getDistanceType() {
    return distanceType;
  }

  public void setDistanceType(char distanceType) {
    if (this.distanceType==distanceType)
      return;

    this.distanceType=distanceType;
    off_selected_Valid=off_Valid=false;
    eImages=null;
    // Like the attribute list, the distance type changes the distances, so the matrix and
    // projection are rebuilt if they exist.
    if (distances!=null && projectionProvider!=null) {
      int nDistances=computeDistanceMatrix();
      if (nDistances<3)
        core.getUI().showMessage("Failed to compute distance matrix!", true);
      else if (!doProjection())
        core.getUI().showMessage("Failed to obtained a projection!", true);
    }
    redraw();
  }

  /**
   * Fills a symmetric nEpisodes x nEpisodes matrix over point indexes and returns how many of the
   * i<j pairs got a non-NaN distance; e.g. 4 episodes give at most 6. Returns 0 when fewer than 3
   * episodes are active.
   */
  public int computeDistanceMatrix() {
    if (eCont==null)
      return 0;
    // Lazily selects active episodes when none have been selected yet.
    if (nEpisodes<1)
      selectActiveEpisodes();
    if (nEpisodes<3)
      return 0;
    int nDistances=0;
    core.getUI().showMessage("Computing distance matrix for "+nEpisodes+" active episodes ...", false);
    distances = new double[nEpisodes][nEpisodes];
    for (int i=0; i<nEpisodes; i++) {
      distances[i][i] = 0;
      for (int j = i + 1; j < nEpisodes; j++) {
        int ii=(activeIdx==null)?i:activeIdx.get(i);
        int jj=(activeIdx==null)?j:activeIdx.get(j);
        distances[i][j] = distances[j][i] =
            Episode.getDistance(eCont.episodes.get(ii), eCont.episodes.get(jj), distanceType, attrToUse);
        if (!Double.isNaN(distances[i][j]))
          ++nDistances;
      }
    }
    // The message is shown as an error when fewer than two distances could be computed.
    core.getUI().showMessage("Computed "+nDistances+" distances!", nDistances<2);
    return nDistances;
  }

  public void setProjectionProvider(ProjectionProvider pp) {
    super.setProjectionProvider(pp);
    // The provider gets the application path for its file input and output.
    if (projectionProvider!=null)
      projectionProvider.setIoFilePath(core.getDataKeeper().getApplicationPath());
  }

  /**
   * Installs a MyProjection provider and projects with whatever distance matrix is currently held.
   */
  public boolean makeDefaultProjection() {
    setProjectionProvider(new MyProjection());
    return doProjection();
  }

  /**
  * Uses the current projection provider to obtain 2D projection coordinates
  */
  public boolean doProjection() {
    if (nEpisodes<3 || projectionProvider==null)
      return false;
    // The provider always receives the current matrix before projecting, since the matrix may have
    // been rebuilt since it was last set.
    projectionProvider.setDistanceMatrix(distances);
    return projectionProvider.doProjection();
  }

  /**
  * Returns a tooltip with the information about the episode at the
  * given position, if any
  */
  public String getToolTipText(MouseEvent me) {
    if (!isShowing() || oIds==null)
      return null;

    // Tooltips appear only while the mouse moves with no button pressed.
    if (me.getButton()!=MouseEvent.NOBUTTON)
      return null;
    ArrayList<Integer> idxs=getPointIndexesAtPosition(me.getX(), me.getY(), tolerance);
    if (idxs==null || idxs.isEmpty())
      return null;
    // Builds one table row per point near the cursor, adding the object id and name only when the
    // object id differs from the episode id.
    String txt="<html><body style=background-color:rgb(255,255,204)>";
    txt+="<table border=0 cellmargin=3 cellpadding=3 cellspacing=3 align=center>";
    for (int i:idxs) {
      int j=(activeIdx==null)?i:activeIdx.get(i);
      Episode ep=eCont.episodes.get(j);
      txt+="<tr align=right><td>"+ep.id+"</td><td>"+ep.name+"</td>";
      if (ep.oId!=null && !ep.oId.equals(ep.id)) {
        txt+="<td>"+ep.oId+"</td>";
        if (ep.oName!=null)
          txt+="<td>"+ep.oName+"</td>";
      }
      txt+="</tr>";
    }
    txt+="</table>";
    txt+="</body></html>";
    return txt;
  }

  /**
  * Updates the cache of object colours (colours of episodes' corresponding objects).
  * Returns true if the object colours have changed, false otherwise.
  */
  public boolean updateObjectColors() {
    if (nEpisodes<1 || core==null || core.getSupervisor()==null)
      return false;
    Supervisor supervisor=core.getSupervisor();
    ObjectColorer colorer=supervisor.getObjectColorer();
    // Colours apply only when the active colorer belongs to the same entity set as the episodes.
    boolean colored=colorer!=null && colorer.getEntitySetIdentifier().equals(eCont.getEntitySetIdentifier());
    if (!colored) {
      if (objColors==null)
        return false;
      objColors=null;
      return true;
    }
    boolean changed=false;
    // A missing or wrongly sized array is reallocated, which itself counts as a change.
    if (objColors==null || objColors.length!=nEpisodes) {
      objColors=new Color[nEpisodes];
      for (int i=0; i<nEpisodes; i++)
        objColors[i]=null;
      changed=true;
    }
    for (int i=0; i<nEpisodes; i++) {
      int idx=(activeIdx!=null)?activeIdx.get(i):i;
      // Compares each new colour with the cached one until the first difference; after that it
      // only refreshes the cache.
      Color c=colorer.getColorForObject(eCont.getDataItemId(idx));
      if (!changed)
        if (c==null)
          changed=objColors[i]!=null;
        else
          changed=!c.equals(objColors[i]);
      objColors[i]=c;
    }
    return changed;
  }

  public void setToLinkByLines(boolean toLink, int groupAIdx) {
    if (linkByLines==toLink && groupAIdx==groupAttrIdx)
      return;
    linkByLines=toLink;
    // Grouping is on whenever a non-negative attribute index is given, even when linking is being
    // switched off.
    linkGroups=groupAIdx>=0;
    if (linkByLines) {
      if (timeOrder==null) {
        ArrayList<ObjectWithTime> eTimes=new ArrayList<ObjectWithTime>(eCont.episodes.size());
        for (int i=0; i<eCont.episodes.size(); i++)
          eTimes.add(new ObjectWithTime(new Integer(i),eCont.episodes.get(i).getValidFrom()));
        Collections.sort(eTimes);
        timeOrder=new int[eTimes.size()];
        for (int i=0; i<eTimes.size(); i++)
          timeOrder[i]=(Integer)eTimes.get(i).obj;
      }
      // Group values are recomputed only when the grouping attribute changes, and groupAttrIdx is
      // updated only while linking is on.
      if (linkGroups && (eGroups==null || groupAIdx!=groupAttrIdx)) {
        eGroups = new String[eCont.episodes.size()];
        for (int i=0; i<eCont.episodes.size(); i++) {
          eGroups[i] = eCont.getAttrValueAsString(groupAIdx,i);
          if (eGroups[i]==null)
            eGroups[i]="null";
        }
      }
      groupAttrIdx=groupAIdx;
    }
    redraw();
  }

  public void drawPoints(Graphics2D g) {
    int w = getWidth();
    int h = getHeight();

    if (linkByLines && timeOrder!=null) {
      // Maps container index to point index, with -1 for episodes that are not plotted.
      int toPlot[]=new int[eCont.episodes.size()];
      Arrays.fill(toPlot,-1);
      for (int p=0; p<nEpisodes; p++)
        toPlot[(activeIdx==null)?p:activeIdx.get(p)]=p;
      // For each episode in time order, finds the next later episode that is plotted, still active
      // and, when grouping, in the same group, and links the two with three lines fanning from
      // offsets -2, 0 and +2.
      for (int k=0; k<timeOrder.length-1; k++) {
        int i=toPlot[timeOrder[k]];
        if (i>=0 && (stillActive==null || stillActive[i])) {
          int idx2=-1;
          for (int j=k+1; j<timeOrder.length && idx2<0; j++) {
            int p2=toPlot[timeOrder[j]];
            if (p2>=0 && (stillActive==null || stillActive[p2]) &&
                (!linkGroups || eGroups==null || eGroups[timeOrder[j]].equals(eGroups[timeOrder[k]])))
              idx2=p2;
          }
          if (idx2>=0) {
            Color c=(objColors==null)?dotColor:objColors[i];
            if (c==null)
              c=dotColor;
            // Line colour is made translucent by capping alpha at 60, so overlapping lines stay
            // readable.
            if (c.getAlpha()>60)
              c=new Color(c.getRed(),c.getGreen(),c.getBlue(),60);
            g.setColor(c);
            g.drawLine(px[i]-2,py[i]-2,px[idx2],py[idx2]);
            g.drawLine(px[i],py[i],px[idx2],py[idx2]);
            g.drawLine(px[i]+2,py[i]+2,px[idx2],py[idx2]);
          }
        }
      }
    }

    g.setColor(dotColor);
    ArrayList<String> attList=getAttributeList();
    int nAttr=(attList==null)?0:attList.size();
    int rh=imageRowHeight;
    // Shrinks the shared static row height until the images are at most 100 pixels tall, but not
    // below 2; e.g. 30 attributes: 150, 120, then 90 at height 3. It is restored after drawing.
    while (imageRowHeight>2 && imageRowHeight*nAttr>100)
      --imageRowHeight;

    for (int i = 0; i < proj.length; i++)
      if (stillActive==null || stillActive[i])
        drawPoint(g, w, h, i, px[i], py[i], false, false);
    imageRowHeight=rh;
  }

  /**
   * Draws the image of the episode at the given position, or the default
   * point if no image is available.
   */
  public void drawPoint(Graphics2D g, int w, int h, int pIdx, int x, int y,
                        boolean highlighted, boolean selected) {
    if (stillActive!=null && !stillActive[pIdx])
      return;
    // Points outside the component area are not drawn.
    if (x<0 || y<0 || x>w || y>h)
      return;
    // Indexes outside the episode range fall back to the superclass's plain point.
    if (pIdx<0 || pIdx>=nEpisodes) {
      super.drawPoint(g, w, h, pIdx, x, y, highlighted, selected);
      return;
    }

    if (eImages==null || eImages.length!=nEpisodes) {
      eImages=new BufferedImage[nEpisodes];
      for (int i=0; i<nEpisodes; i++)
        eImages[i]=null;
    }
    int eIdx=(activeIdx==null)?pIdx:activeIdx.get(pIdx);
    Episode ep=eCont.episodes.get(eIdx);
    if (eImages[pIdx]==null) {
      // With the common scale the global limits and middle value are used; otherwise only a set
      // middle value is passed with NaN limits; otherwise the image uses its own default scaling.
      eImages[pIdx]=(commonColorScale)?ep.getImage(imageWidth,imageRowHeight,0.75f,
                                          attrToUse,globalMin,globalMax,midValue,applyDownsampling)
                    :(!Double.isNaN(midValue)) ?
                     ep.getImage(imageWidth,imageRowHeight,0.75f,attrToUse,Double.NaN,Double.NaN,midValue,applyDownsampling)
                     :ep.getImage(imageWidth,imageRowHeight,0.75f,attrToUse,applyDownsampling);
    }
    // Episodes that yield no image are drawn as plain points.
    if (eImages[pIdx]==null) {
      super.drawPoint(g, w, h, pIdx, x, y, highlighted, selected);
      return;
    }

    int iw=eImages[pIdx].getWidth(), ih=eImages[pIdx].getHeight();
    // The image is centred on the projected position.
    int x0=x-iw/2, y0=y-ih/2;
    g.drawImage(eImages[pIdx], x0, y0, null);

    if (highlighted) {
      g.setColor(highlightFillColor);
      g.fillRect(x0, y0, iw, ih);
    }

    // The original stroke is saved only when the point is selected or highlighted.
    Stroke origStr=(selected || highlighted)?g.getStroke():null;
    boolean colored=objColors!=null && pIdx<objColors.length && objColors[pIdx]!=null;
    if (selected || highlighted || colored)
      g.setStroke(strokeSelected);
    // An outer frame in the object colour keeps that colour visible around a highlight or
    // selection border.
    if (colored && (selected || highlighted)) {
      g.setColor(objColors[pIdx]);
      g.drawRect(x0-1, y0-1, iw+2, ih+2);
    }

    // Frame colour priority: highlight, then selection, then object colour, then the default dot
    // colour.
    g.setColor(highlighted?highlightColor:selected?selectColor:(colored)?objColors[pIdx]:dotColor );
    g.drawRect(x0, y0, iw, ih);
    if (origStr!=null)
      g.setStroke(origStr);
  }

  public void propertyChange(PropertyChangeEvent e) {
    if (e.getSource() instanceof ObjectFilter || e.getSource() instanceof FilterManager) {
      // The flags start as all true whenever their length does not match the current point count.
      if (stillActive==null || stillActive.length!=nEpisodes) {
        stillActive=new boolean[nEpisodes];
        for (int i=0; i<nEpisodes; i++)
          stillActive[i]=true;
      }
      boolean changed=false;
      ObjectFilter filter=eCont.getObjectFilter();
      // Only visibility flags change here; distances and the projection keep every point from the
      // last selectActiveEpisodes.
      for (int i=0; i<nEpisodes; i++) {
        boolean active=(filter==null)?true:filter.isActive(oIds[i]);
        if (active!=stillActive[i]) {
          changed=true;
          stillActive[i]=active;
        }
      }
      if (changed) {
        off_selected_Valid=off_Valid=false;
        redraw();
      }
    }
    else
    if (e.getPropertyName().equals("object_colors")) {
      // Colour events for other entity sets are ignored.
      if (!eCont.getEntitySetIdentifier().equals(e.getNewValue()))
        return;
      if (updateObjectColors()) {
        off_selected_Valid=off_Valid=false;
        redraw();
      }
    }
  }

  /**
  * On double-click sets the clicked episode to be the reference one
  */
  public void mouseClicked(MouseEvent e) {
    // A left double-click on a point makes it the reference of a MyProjection and consumes the
    // click; clicking the current reference falls through to the superclass.
    if (projectionProvider instanceof MyProjection &&
            e.getClickCount()>1 && e.getButton()==MouseEvent.BUTTON1) {
      int idx=getPointIndexAtPosition(e.getX(),e.getY(),tolerance);
      if (idx>=0) {
        MyProjection myPro=(MyProjection)projectionProvider;
        if (myPro.getRefIdx()!=idx) {
          myPro.setRefIdx(idx);
          return;
        }
      }
    }
    super.mouseClicked(e);
  }

  public void destroy() {
    // Detaches from the supervisor so that its property events no longer reach this plot.
    super.destroy();
    if (core!=null && core.getSupervisor()!=null)
      core.getSupervisor().removePropertyChangeListener(this);
  }
}
