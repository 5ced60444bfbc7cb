package spade.time.vis;

import de.torbevio.utils.IterableBitSet;

import eltator.EltaTor;
import eltator.tools.PropertyChangeType;
import eltator.tools.StringUtil;
import eltator.track.PositionT;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFrame;

import spade.analysis.classification.Classifier;
import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.system.FilterManager;
import spade.analysis.system.Supervisor;
import spade.analysis.system.SystemUI;
import spade.lib.basicwin.CManager;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.IntArray;
import spade.time.TimeMask;
import spade.time.TimeMoment;
import spade.time.TimePositionNotifier;
import spade.time.TimeReference;
import spade.vis.action.Highlighter;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataTable;
import spade.vis.database.ObjectFilter;
import spade.vis.database.SpatialEntity;
import spade.vis.database.SpatialFilter;
import spade.vis.database.ThematicDataItem;
import spade.vis.database.TimeFilter;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DMovingObject;
import spade.vis.dmap.DMovingObjectSegmFilterCombiner;
import spade.vis.geometry.RealPoint;
import spade.vis.mapvis.ClassDrawer;
import spade.vis.mapvis.Visualizer;

import ui.TableManager;

/*
 * Class handles visual displays for trajectories in 4D as a combination of
 * 3D layout and color coding; represents data through the Worldwind library.
 */
public class TrajGlobeViewFrame implements TimeVisToolFrame {

  /**
   * Main class with WW globe parameters
   */
  protected EltaTor eltaTor = null;

  protected Supervisor supervisor = null;

  /**
   *  Layer with trajectories
   */
  protected DGeoLayer trajLayer = null;

  protected TimePositionNotifier timePositionNotifier = null;
  /**
   * -1 means no segment is picked. Together with timePositionNotifier.lastObjId, it detects a
   * repeated pick.
   */
  private int lastSegmN = -1;

  /**
   * Indexes of numeric attributes to be represented by altitude, color scale,
   * and depth if any
   */
  protected int attrNs[] = new int[6];
  /**
   * One Choice per slot, where index 0 is the "select attribute..." placeholder.
   */
  protected java.awt.Choice ch[];
  /**
   * Per-slot value range, parallel to attrNs. It is filled by selectAttributeRanges and used to
   * clamp values in startTGV.
   */
  private double dMin[] = new double[attrNs.length], dMax[] = new double[attrNs.length];

  /**
   * Object IDs of trajectories with active filters
   */
  protected HashSet<String> activeTrackIds = null;

  /**
   * Highlighter for interlinking trajectory objects in 2D and 3D views
   */
  protected Highlighter highlighter = null;

  /**
   * The time filter announced by the filter manager, kept so its listener can be removed when the
   * filter is replaced or removed.
   */
  protected TimeFilter tf = null;

  public TrajGlobeViewFrame() {
  }

  public TrajGlobeViewFrame(Supervisor supervisor, DGeoLayer trLayer, TimePositionNotifier tpn) {
    initialize(supervisor, trLayer, tpn);
  }

  /**
   * Sets the supervisor, the trajectory layer and the time position notifier;
   * asks about the attributes to be represented
   */
  @Override
  public void initialize(Supervisor sup, DGeoLayer trLayer, TimePositionNotifier tpn) {
    // On re-initialization, the old highlight listener is detached and the old globe is closed
    // before binding to the new layer.
    if (this.isInitialized()) {
      this.highlighter.removeHighlightListener(this);

      this.destroyEltaTor();
    }
    this.supervisor = sup;

    this.trajLayer = trLayer;
    // Listeners are registered before the attribute dialogs. If either dialog is cancelled,
    // eltaTor stays null and the callbacks return early.
    trajLayer.addPropertyChangeListener(this);

    this.timePositionNotifier = tpn;
    this.timePositionNotifier.addPropertyChangeListener(this);

    this.highlighter = sup.getHighlighter(trLayer.getEntitySetIdentifier());
    this.highlighter.addHighlightListener(this);

    // Select the numeric attrubutes to be used for displays
    if (!selectAttributes())
      return;
    // Select the range of values of chosen numeric attrubutes
    if (!selectAttributeRanges())
      return;
    // Collect active trajectory IDs
    this.activeTrackIds = new HashSet<String>();
    // Start the globe vizualization
    startTGV();
  }

  @Override
  public boolean isInitialized() {
    // eltaTor is not required, so this is true even when a dialog was cancelled.
    return supervisor != null && trajLayer != null && timePositionNotifier != null;
  }

  /**
   * Returns the frame within which the tool is shown,
   * in this case - the globe view frame
   */
  @Override
  public JFrame getToolFrame() {
    return getGlobeViewFrame();
  }

  public JFrame getGlobeViewFrame() {
    // Null before startTGV has run, after a cancelled dialog, and after destroyEltaTor.
    return eltaTor != null ? this.eltaTor.getFrame() : null;
  }

  /**
   * Creates a new globe view frame and puts the trajectories in it
   */
  protected void startTGV() {
    // Run EltaTor and add all tracks in it
    eltaTor = new EltaTor();
    // List of all tracks - sequences of 4D positions
    HashMap<String, List<PositionT>> rawTracks = new HashMap<String, List<PositionT>>();
    for (int i = 0; i < trajLayer.getObjectCount(); i++) { // trajectories
      DMovingObject dmo = (DMovingObject) trajLayer.getObject(i);
      // All trajectories are sent to the globe, which shows the active ones recorded here.
      if (trajLayer.isObjectActive(i)) {
        this.activeTrackIds.add(dmo.getIdentifier());
      }
      //The trajectory positions
      Vector<?> track = ((DMovingObject) trajLayer.getObject(i)).getTrack();
      List<PositionT> trackPos = new ArrayList<PositionT>();
      for (int j = 0; j < dmo.getPositionCount(); j++) {  // positions
        SpatialEntity spe = (SpatialEntity) track.elementAt(j);
        ThematicDataItem data = spe.getThematicData();
        // Fill attribute values to be represented
        double[] d = new double[attrNs.length];
        // Slots whose attribute is not selected keep 0.0. Selected values are clamped into the
        // chosen range, and a NaN value passes through unchanged. With a range of 1000 to 9000,
        // 12000 is passed as 9000 and 400 as 1000. Slot 4 is truncated to int, and slot 5 is
        // passed as decimal text, so 3 becomes "3.0".
        for (int ia = 0; ia < attrNs.length; ia++) {
          if (attrNs[ia] > -1) { //the attribute is selected
            d[ia] = data.getNumericAttrValue(attrNs[ia]);
            if (d[ia] < dMin[ia]) {
              d[ia] = dMin[ia];
            }
            if (d[ia] > dMax[ia]) {
              d[ia] = dMax[ia];
            }
          }
        }
        // Create a 4D position with (latitude, longitude, altitude, instant)
        // and the values of the other selected attributes
        trackPos.add(new PositionT(
            dmo.getPositionAsPoint(j).getY(),
            dmo.getPositionAsPoint(j).getX(),
            d[0],  // altitude
            EltaTor.timeMomentToInstant(dmo.getPositionTime(j).getValidFrom()),
            dmo.getIdentifier(),
            d[1],  // band color
            d[2],  // glyph shape
            d[3],  // glyph color
            (int) d[4],  // emphasizing
            String.valueOf(d[5]))); // clustering attribute
      }
      // A later trajectory with the same identifier replaces the earlier track.
      rawTracks.put(dmo.getIdentifier(),trackPos);
    }

    // Retrieve the core and the DataKeeper
    ESDACore core = (ESDACore) supervisor.getSystemSettings().getParameter("core");
    DataKeeper dk = core.getDataKeeper();
    
    // Check if there is information from the clusterer
    HashMap<String,List<String>> clusterInfo = null;
    ClassDrawer clustVis = getRelevantVisualizer();
    if (clustVis != null) { // Has the cluster tool been started?
      Classifier classifier = clustVis.getClassifier();
      clusterInfo = new HashMap<String, List<String>>();
      Color tmpC = null;
      String tmpCs = "";
      String tmpIc = "";
      List<String> tmpclc = new ArrayList<String>();
      List<String> tmpcli = new ArrayList<String>();
      // The label and color lists are filled in the same order, so entry k of both describes class
      // k. Colors are sent as "R G B" text, e.g. "255 128 0".
      for (int recN = 0; recN < classifier.getNClasses(); recN++) {
        tmpC = classifier.getClassColor(recN);
        tmpCs = ""+ tmpC.getRed() + " " + tmpC.getGreen() + " " + tmpC.getBlue();
        tmpIc = classifier.getClassName(recN);
        tmpclc.add(tmpCs);
        tmpcli.add(tmpIc);
      }
      clusterInfo.put("Cluster label", tmpcli);
      clusterInfo.put("Color", tmpclc);
    } else if (dk.getTableCount() > 1) {
      // Look for a table with the cluster centroids
      for (int i = 0; i < dk.getTableCount(); i++) {
        AttributeDataPortion tmptbl = dk.getTable(i);
        String tmpN = tmptbl.getName();
        // Only the first table whose name contains "Centroids" triggers the prompt, and the user
        // may then pick any table. The loop ends after this prompt either way.
        if (tmpN != null && tmpN.contains("Centroids")) {
          // Interpret this as a table containing the centroids
          AttributeDataPortion tbl = selectTable(core, "Select the table containing the cluster centroids");
          DataTable tableC = (DataTable) tbl;
          if (tableC == null) { // selection cancelled
            break;
          }
          Integer attrNC = tableC.getAttrIndex("Color"); // Color is needed from the centroids table
          // Cluster info is built only if the chosen table has a Color column. In that case every
          // column is copied as strings under its attribute name.
          if (attrNC != -1) {
            clusterInfo = new HashMap<String, List<String>>();
            for (int ii = 0; ii < tableC.getAttrCount(); ii++) {
              Vector<?> v = tableC.getAllAttrValuesAsStrings(ii);
              List<String> l = new ArrayList<String>(v.size());
              for (Object o : v) {
                l.add((String) o);
              }
              clusterInfo.put(tableC.getAttributeName(ii), l);
            }
          }
          break;
        }
      }
    }

    // Tell Globe to notify TrajGlobeViewFrame about user interaction
    eltaTor.setActionListner(this);

    // Listen to filter changes
    FilterManager fMan = this.trajLayer.getFilterManager();
    if (fMan != null) {
      fMan.addFilterListener(this, trajLayer.getEntitySetIdentifier());
      // Get active time filter, if any
      TimeFilter tf = trajLayer.getTimeFilter();
      // Registers on the layer's current time filter. this.tf is set only by filter manager
      // events.
      if (tf != null) {
        tf.addPropertyChangeListener(this);
      }
    }

    // Start
    eltaTor.runApp(rawTracks, this.activeTrackIds, clusterInfo);

    // Mask positions and segments according to the current filters
    updateFilteredState(this.isStateFiltered(), this.isTimeFiltered(), this.isTimeMaskFiltered(),
        this.isSpatiallyFiltered(), this.isSegmentFiltered());
  }

  /**
   * Choose a table from the list.
   * Returns the selected table or null if there are no tables or the selection was cancelled
   */
  protected AttributeDataPortion selectTable(ESDACore core, String title) {
    DataKeeper dk = core.getDataKeeper();
    if (dk.getTableCount() < 1) {
      return null;
    }

    TableManager tman = new TableManager();
    tman.setDataKeeper(dk);
    tman.setUI(core.getUI());

    int tn = tman.selectTableNumber(title);
    if (tn < 0) {
      return null;
    }

    return dk.getTable(tn);
  }

  /**
   * The order matches the attrNs slots and the order of values given to PositionT: 0 altitude, 1
   * band color, 2 glyph shape, 3 glyph color, 4 emphasizing, 5 clustering.
   */
  protected String[] strTargets = {
    "by band altitude ",
    "by band color    ",
    "by glyph shape   ",
    "by glyph color   ",
    "by emphasizing   ",
    "Clustering attribute   "
  };

  /**
   * Asks by which numeric attributes the position geometries should be modified
   * elevation and color band widths
   */
  protected boolean selectAttributes() {

    // 1) check trajectories
    Vector<?> track = null;
    // This stops at the first trajectory with at least one position. The attribute list comes from
    // that trajectory's first position, so all positions are taken to share its attribute layout.
    for (int i = 0; track == null && i < trajLayer.getObjectCount(); i++) {
      track = ((DMovingObject) trajLayer.getObject(i)).getTrack();
      if (track != null && track.size() < 1) {
        track = null;
      }
    }
    // 2) and first position in that trajectory for thematic attributes
    SpatialEntity spe = (SpatialEntity) track.elementAt(0);
    ThematicDataItem data = spe.getThematicData();
    if (data == null || data.getAttrCount() < 1) {
      Dialogs.showMessage(CManager.getAnyFrame(),
          "The position records have no attributes!", "No attributes!");
      return false;
    }
    java.awt.List aList = new java.awt.List(5);
    IntArray aIdxs = new IntArray(data.getAttrCount(), 1);
    for (int i = 0; i < data.getAttrCount(); i++) {
      if (AttributeTypes.isNumericType(data.getAttrType(i))) {
        aList.add(data.getAttributeName(i));
        aIdxs.addElement(i);
      }
    }

    if (aIdxs.size() < 1) {
      Dialogs.showMessage(CManager.getAnyFrame(),
          "There are no numeric attributes attached to the positions!", "No numeric attributes!");
      return false;
    }

    ch = new java.awt.Choice[attrNs.length];
    for (int i = 0; i < ch.length; i++) {
      ch[i] = new java.awt.Choice();
      ch[i].add("select attribute...");
      for (int j = 0; j < aList.getItemCount(); j++) {
        ch[i].add(aList.getItem(j));
      }
    }
    // Choice.select(String) leaves the selection unchanged when no item matches. Index 0 after the
    // call therefore means the name is absent, and the next candidate is tried. Slot 4 gets no
    // preselection.
    ch[0].select("ALTITUDE");
    if (ch[0].getSelectedIndex() == 0) {
      ch[0].select("Z");
    }
    ch[1].select("ALTITUDE");
    if (ch[1].getSelectedIndex() == 0) {
      ch[1].select("Z");
    }
    ch[2].select("SPEED");
    if (ch[2].getSelectedIndex() == 0) {
      ch[2].select("SPEED_C");
    }
    ch[3].select("V_SPEED");
    if (ch[3].getSelectedIndex() == 0) {
      ch[3].select("DIFFREL_ALTITUDE");
    }
    if (ch[3].getSelectedIndex() == 0) {
      ch[3].select("DIFFREL_Z");    
    }
    ch[5].select("Clusters 1");

    Panel p = new Panel(new ColumnLayout());
    p.add(new Label("Select attributes to be displayed:"));
    p.add(new Line(false));
    for (int i = 0; i < strTargets.length; i++) {
      Panel pp = new Panel(new BorderLayout());
      pp.add(new Label(strTargets[i]), BorderLayout.WEST);
      pp.add(ch[i], BorderLayout.EAST);
      p.add(pp);
    }
    p.add(new Line(false));
    OKDialog ok = new OKDialog(CManager.getAnyFrame(), "Select the attribute", true);
    ok.addContent(p);
    ok.show();
    if (ok.wasCancelled()) {
      return false;
    }
    for (int i = 0; i < attrNs.length; i++) {
      // first index in choices is "select attribute - not number
      if (ch[i].getSelectedIndex() == 0) {
        attrNs[i] = -1;
      } else {
        // Choice index 0 is the placeholder, so choice index k maps to aIdxs element k-1. For
        // example, choice index 3 gives aIdxs.elementAt(2).
        attrNs[i] = aIdxs.elementAt(ch[i].getSelectedIndex() - 1);
      }
    }
    return true;
  }

  protected boolean selectAttributeRanges() {
    for (int ia = 0; ia < attrNs.length; ia++) {
      // any attribute selected?
      if (attrNs[ia] >= 0) {
        // NaN marks "no value yet", so the first value seen starts both bounds. Only active
        // trajectories contribute, so the range reflects the filter state when the tool starts.
        dMin[ia] = Double.NaN;
        dMax[ia] = Double.NaN;
        // initial synchronization of value ranges
        for (int i = 0; i < trajLayer.getObjectCount(); i++) {
          if (trajLayer.isObjectActive(i)) {
            DMovingObject dmo = (DMovingObject) trajLayer.getObject(i);
            //The trajectory positions : main data!
            Vector<?> track = ((DMovingObject) trajLayer.getObject(i)).getTrack();
            // positions
            for (int j = 0; j < dmo.getPositionCount(); j++) {
              SpatialEntity spe = (SpatialEntity) track.elementAt(j);
              ThematicDataItem data = spe.getThematicData();

              double d = data.getNumericAttrValue(attrNs[ia]);
              if (Double.isNaN(dMin[ia]) || d < dMin[ia]) {
                dMin[ia] = d;
              }
              if (Double.isNaN(dMax[ia]) || d > dMax[ia]) {
                dMax[ia] = d;
              }
            }
          }
        }
      }
    }

    TextField tfMin[] = new TextField[attrNs.length];
    TextField tfMax[] = new TextField[attrNs.length];

    Panel p = new Panel(new ColumnLayout());
    p.add(new Label("Set the range of values you are interested in:"));
    p.add(new Line(false));
    for (int ia = 0; ia < attrNs.length; ia++) {
      if (attrNs[ia] == -1) {
        tfMin[ia] = null;
        tfMax[ia] = null;
      } else {
        tfMin[ia] = new TextField("" + StringUtil.doubleToStr(dMin[ia], dMin[ia], dMax[ia]), 10);
        tfMax[ia] = new TextField("" + StringUtil.doubleToStr(dMax[ia], dMin[ia], dMax[ia]), 10);
        Panel pp = new Panel(new FlowLayout(FlowLayout.LEFT));
        pp.add(new Label("min="));
        pp.add(tfMin[ia]);
        pp.add(new Label("max="));
        pp.add(tfMax[ia]);
        p.add(new Label(strTargets[ia].trim() + ": " +
            ch[ia].getSelectedItem(), Label.LEFT));
        p.add(pp);
        p.add(new Line(false));
      }
    }
    p.add(new Label("Values outside the range will be replaced by NaNs"));
    OKDialog ok = new OKDialog(CManager.getAnyFrame(), "Set value ranges", true);
    ok.addContent(p);
    ok.show();
    if (ok.wasCancelled()) {
      return false;
    }

    for (int ia = 0; ia < attrNs.length; ia++) {
      // skip attributes that were not selected
      if (attrNs[ia] >= 0) {
        double dmin = Double.NaN, dmax = Double.NaN;
        try {
          dmin = Double.valueOf(tfMin[ia].getText());
          dmax = Double.valueOf(tfMax[ia].getText());
        } catch (NumberFormatException nfe) {
          dmax = Double.NaN;
          dmin = Double.NaN;
        }
        // The typed range replaces the observed one only if both numbers parse, min is below max
        // and both lie inside the observed range, so the range can only narrow. With an observed
        // range of 0 to 12000, 1000 to 9000 is kept and 1000 to 15000 is ignored.
        if (!Double.isNaN(dmin) && dmin < dmax && dmin >= dMin[ia] && dmin <= dMax[ia] && dmax >= dMin[ia] && dmax <= dMax[ia]) {
          dMin[ia] = dmin;
          dMax[ia] = dmax;
        }
      }
    }
    return true;
  }

  /**
   * Reacts to changes in values of properties of trajectory layer and time position.
   */
  @Override
  public void propertyChange(PropertyChangeEvent pce) {
    if (this.eltaTor == null) { // Tool frame has been destroyed
      return;
    }
    // Two event forms arrive under "ObjectFilter". One comes from the layer with the filter as the
    // old value. The other can come from any source and has the text "TrajSegmFilter" as the old
    // value, for segment filtering.
    if (pce.getSource() == this.trajLayer && "ObjectFilter".equals(pce.getPropertyName())
        && pce.getOldValue() instanceof ObjectFilter) {
      handleObjectFilterChange(PropertyChangeType.fromEventString(pce.getNewValue().toString()), (ObjectFilter) pce.getOldValue());
    } else if ("ObjectFilter".equals(pce.getPropertyName()) && "TrajSegmFilter".equals(pce.getOldValue())) {
      handleObjectFilterChange(PropertyChangeType.fromEventString(pce.getNewValue().toString()), null); // Segment filter isn't an object filter
    }
    // The filter manager announces added or removed time filters. this.tf keeps the one this frame
    // listens to, so adding a new one first drops the listener on the previous one.
    if (pce.getSource() instanceof FilterManager) {
      if (pce.getNewValue().equals("removed") && pce.getOldValue() instanceof TimeFilter) {
        if (this.tf != null && pce.getOldValue() == this.tf) {
          this.tf.removePropertyChangeListener(this);
          this.tf = null;
        }
        return;
      }
      if (pce.getNewValue().equals("added") && pce.getOldValue() instanceof TimeFilter) {
        if (this.tf != null) {
          this.tf.removePropertyChangeListener(this);
        }
        this.tf = (TimeFilter) pce.getOldValue();
        this.tf.addPropertyChangeListener(this);
        return;
      }
    }
    if (pce.getSource() == this.trajLayer && "destroyed".equals(pce.getPropertyName())) {
      this.destroyEltaTor();
      return;
    }
  }

  /**
   * Destroys the associated globe view and the main class.
   */
  private void destroyEltaTor() {
    if (this.eltaTor != null) {
      JFrame wwjFrame = this.eltaTor.getFrame();
      if (wwjFrame != null) {
        // Closing is posted to the AWT event queue and runs later on the event thread. eltaTor
        // is cleared at once, so callbacks arriving meanwhile return early.
        EventQueue evtQ = Toolkit.getDefaultToolkit().getSystemEventQueue();
        evtQ.postEvent(new WindowEvent(wwjFrame, WindowEvent.WINDOW_CLOSING));
      }
      this.eltaTor = null;
    }
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    if (this.eltaTor == null) { // Tool frame has been destroyed
      return;
    }
    String pickedId = this.eltaTor.getPickedTrajId();
    int segmN = this.eltaTor.getPickedTrajSegmN();
    // On "extrude", the globe's extruded tracks become the selection and any picked position is
    // forgotten.
    if (!ae.getActionCommand().isEmpty() && ae.getActionCommand().equals("extrude")) { // The extruded tracks in Eltator have changed due to user action
      this.timePositionNotifier.lastObjId = null;//active trajectory ID
      this.timePositionNotifier.lastDataTime = null;
      this.lastSegmN = -1; //Index of the picked part of trajectory
      this.highlighter.clearHighlighting(this); // Unselect everything
      Set<String> selIDs = this.eltaTor.getExtrudedTrackIds(); // Get IDs of the extruded tracks
      if (selIDs.isEmpty()) {
        this.highlighter.clearSelection(this);
      } else {
        Vector<String> selObj = new Vector<String>(100, 100);
        for (String id : selIDs) {
          selObj.add(id);
        }
        this.highlighter.replaceSelectedObjects(this, selObj);
      }
      return;
    }
    // A non-empty command with ID 0 carries a trajectory ID. That ID is removed from the
    // highlighter's selected vector, which is then submitted again.
    if (!ae.getActionCommand().isEmpty() && ae.getID() == 0) { // Action from toggle, Globe wants unselection of the added object
      Vector<?> hlTraj = this.highlighter.getSelectedObjects();
      if (hlTraj != null) {
        for (int i = 0; i < hlTraj.size(); i++) {
          if (hlTraj.get(i).equals(ae.getActionCommand())) {
            hlTraj.remove(i);
          }
        }
        this.highlighter.replaceSelectedObjects(this, hlTraj);
      }
    }
    // Add the new highlighted trajectory
    if (!ae.getActionCommand().isEmpty() && ae.getActionCommand().equals("pick")) { //The pin has been moved by the user
      // Picking the same trajectory and segment again is ignored, so listeners are not notified
      // twice for one pick.
      if (pickedId.equals(this.timePositionNotifier.lastObjId) && segmN == this.lastSegmN) {
        // no change
        return;
      }
      if (segmN == -1) {// Nothing was picked
        this.timePositionNotifier.lastObjId = null;
        this.timePositionNotifier.lastDataTime = null;
        this.lastSegmN = -1;
        highlighter.clearHighlighting(this); // Unselect everything
      } else {  // Something was picked
        Vector<String> selObj = new Vector<String>(10, 10);
        selObj.addElement(pickedId);
        this.highlighter.makeObjectsHighlighted(this, selObj);

        this.timePositionNotifier.lastObjId = pickedId;
        this.lastSegmN = segmN; // Save position index
        int idx = this.trajLayer.getObjectIndex(this.timePositionNotifier.lastObjId);
        DMovingObject dmo = (DMovingObject) this.trajLayer.getObject(idx);
        if (dmo != null) {
          int n = segmN;
          if (n >= dmo.getPositionCount()) {
            n = n - 1; //the last position does not have the time of further presence
          }
          // Coordinates are reset so that a pick without a time or a point does not keep the
          // previous location.
          this.timePositionNotifier.lastMapX = this.timePositionNotifier.lastMapY = Double.NaN;
          TimeReference tr = dmo.getPositionTime(n);
          if (tr != null) {
            this.timePositionNotifier.lastDataTime = tr.getValidFrom();
            RealPoint pt = dmo.getPositionAsPoint(n);
            if (pt != null) {
              this.timePositionNotifier.lastMapX = pt.getX();
              this.timePositionNotifier.lastMapY = pt.getY();
            }
          } else {
            this.timePositionNotifier.lastObjId = null;
            this.timePositionNotifier.lastDataTime = null;
          }
        }
      }
      // Notify the TimeGraph and potentially other timePositionNotifier listeners
      this.timePositionNotifier.setMouseTime(this.timePositionNotifier.lastDataTime);
      this.timePositionNotifier.notifyPositionChange(this);

      SystemUI ui;

      ui = this.supervisor.getUI();
      if (ui == null) {
        return;
      }

      // Maps are marked only when both a time and a trajectory are known. Otherwise, earlier marks
      // are erased.
      if (this.timePositionNotifier.lastDataTime != null && this.timePositionNotifier.lastObjId != null) {
        ui.markPositionOnMaps((float) this.timePositionNotifier.lastMapX, (float) this.timePositionNotifier.lastMapY);
      } else {
        ui.erasePositionMarksOnMaps();
      }
    }
  }
  
  @Override
  public void highlightSetChanged(Object source, String setId, Vector highlighted) {
    
  }

  /**
   * Highlights ("selects") the chosen by user trajectories
   *
   * @param source - the originator of the selection change
   * @param setId - the identifier of the object set
   * @param highlighted - the IDs of the chosen trajectories
   */
  @Override
  public void selectSetChanged(Object source, String setId, Vector highlighted) {
    if (this.eltaTor == null) { // Tool frame has been destroyed
      return;
    }
    HashSet<String> fIDs = new HashSet<String>();
    if (highlighted != null) {
      for (int i = 0; i < highlighted.size(); i++) {
        // Only trajectories active when the globe started can be extruded, because activeTrackIds
        // is filled only in startTGV.
        if (this.activeTrackIds != null && this.activeTrackIds.contains((String) highlighted.elementAt(i))) {
          fIDs.add((String) highlighted.elementAt(i));
        }
      }
    }
    eltaTor.setExtruded(fIDs);
  }

  /**
   * Updates the set of object filters applied for the 3D globe.
   */
  private void handleObjectFilterChange(PropertyChangeType changeType, ObjectFilter filter) {
    boolean isStateFiltered = this.isStateFiltered();
    boolean isTimeFiltered = this.isTimeFiltered();
    boolean isTMaskFiltered = this.isTimeMaskFiltered();
    boolean isSpaceFiltered = this.isSpatiallyFiltered();
    boolean isSegmtFiltered = this.isSegmentFiltered();
    System.out.printf("Trajectory layer active filters: state - %b, time - %b, tMask - %b, spatial - %b\n",
        isStateFiltered, isTimeFiltered, isTMaskFiltered, isSpaceFiltered, isSegmtFiltered);
    // The globe's filters are cleared only when none of the layer's filters is on. Otherwise the
    // masks are rebuilt.
    if (!trajLayer.areObjectsFiltered() && !isStateFiltered && !isTimeFiltered
        && !isTMaskFiltered && !isSpaceFiltered && !isSegmtFiltered) {
      eltaTor.clearAllFilters();
    } else {
      // Update positions due to the changed object filter
      updateFilteredState(isStateFiltered, isTimeFiltered, isTMaskFiltered, isSpaceFiltered, isSegmtFiltered);
    }
  }

  /**
   * Calculates for each track IDs of masked positions and segments.
   * Then applies hiding/showing of the masked positions
   */
  private void updateFilteredState(boolean isStateFiltered, boolean isTimeFiltered,
      boolean isTMaskFiltered, boolean isSpaceFiltered, boolean isAnySegmtFiltered) {
    // Prepare position mask for active trajectories
    Map<String, IterableBitSet> trackSegMasks = new HashMap<String, IterableBitSet>();
    Map<String, IterableBitSet> trackPosMasks = new HashMap<String, IterableBitSet>();
    // Interpret attribute state filter
    ObjectFilter stateFilter = (isStateFiltered) ? trajLayer.getStateDataTable().getObjectFilter() : null;
    TimeMoment from = null;
    TimeMoment until = null;
    if (isTimeFiltered) {
      TimeFilter tf = trajLayer.getTimeFilter();
      from = tf.getFilterPeriodStart();
      until = tf.getFilterPeriodEnd();
    }
    TimeMask timeMask = (isTMaskFiltered) ? trajLayer.getTimeMask() : null;
    for (int i = 0; i < trajLayer.getObjectCount(); i++) {
      // Inactive trajectories get no entry in either mask map.
      if (trajLayer.isObjectActive(i)) {
        DMovingObject mo = (DMovingObject) trajLayer.getObject(i);
        // Check if object has been filtered by time
        Vector<?> track = mo.getTrack();
        // Masks are sized from the full track, with one bit per position and one per segment, so n
        // positions give n-1 segments. A set bit means hidden until the flips below.
        IterableBitSet posFMask = new IterableBitSet(track.size());
        IterableBitSet segFMask = new IterableBitSet(track.size() - 1);
        // From here mo may be the time-window version of the object. It has the full track, and its
        // first and last indices give the window within the masks sized from that track above.
        mo = (isTimeFiltered) ? mo.getObjectVersionForTimeInterval(from, until) : mo.getFullObjectVersion();
        track = mo.getTrack();
        boolean isSegmFiltered = isSegmentFiltered(mo);
        // Iterate thru available trajectory points
        int firstIdx = mo.getFirstIdx();
        int lastIdx = mo.getLastIdx();
        if (firstIdx > 0) {
          // Positions and segments outside the first and last index are hidden. Example: with 10
          // positions, firstIdx 2 and lastIdx 6, positions 0-1 and 7-9 and segments 0-1 and 6-8
          // are hidden.
          segFMask.set(0, firstIdx);
          posFMask.set(0, firstIdx);
        }
        if (lastIdx < track.size() - 1) {
          segFMask.set(lastIdx, track.size() - 1);
          posFMask.set(lastIdx + 1, track.size());
        }
        for (int j = firstIdx; j <= lastIdx; j++) {
          if (isSegmFiltered && !mo.getSegmFilterCombiner().isSegmentActive(j)) {
            segFMask.set(j);
            posFMask.set(j);
          }
          SpatialEntity spe = (SpatialEntity) track.elementAt(j);
          // && binds before ||, so a position without geometry is hidden whether or not a state
          // filter is on. Hiding a position also hides the segment that starts at it, and the last
          // position has no outgoing segment.
          if (spe.getGeometry() == null || isStateFiltered && !stateFilter.isActive(spe.getThematicData())) {
            posFMask.set(j);
            if (j < track.size() - 1) {
              segFMask.set(j);
            }
          }
          // Check if the position is active in the active time mask
          if (isTMaskFiltered) {
            TimeReference tref = spe.getTimeReference();
            // The time mask hides positions only, and their segments stay as the other checks left
            // them. A position without a start time counts as outside the mask.
            if (tref == null || tref.getValidFrom() == null || !timeMask.isActive(tref)) {
              posFMask.set(j);
            }
          }
        }
        // After flipping, a set bit means the position or segment is shown. This is the form
        // handed to the globe.
        posFMask.flip();
        segFMask.flip();
        trackPosMasks.put(mo.getIdentifier(), posFMask);
        trackSegMasks.put(mo.getIdentifier(), segFMask);
      }
    }
    this.eltaTor.showFilteredTrajectories(trackPosMasks, trackSegMasks);
  }

  /**
   * Retrieves the auxiliary visualizer used for trajectory classification.
   * Priority to the state visualization.
   * Returns null if no suitable visualizer found
   */
  private ClassDrawer getRelevantVisualizer() {
    Visualizer vis = trajLayer.getStateVisualizer(true);
    if (vis == null) { // Using the main visualizer instead if there is no state visualizer
      vis = trajLayer.getVisualizer();
    }
    // instanceof is false for null, so a missing visualizer or one that is not a ClassDrawer gives
    // null.
    return vis != null && vis instanceof ClassDrawer ? (ClassDrawer) vis : null;
  }

  /**
   * Returns whether trajectory layer is active on state record table level
   */
  private boolean isStateFiltered() {
    ObjectFilter stateFilter = null;
    AttributeDataPortion stateDataTable = trajLayer.getStateDataTable();
    if (stateDataTable != null) {
      stateFilter = stateDataTable.getObjectFilter();
      return stateFilter != null && stateFilter.areObjectsFiltered();
    }
    return false;
  }

  /**
   * Returns whether trajectory layer is active on time filter level
   */
  private boolean isTimeFiltered() {
    boolean timeFiltered = false;
    if (trajLayer != null || trajLayer.getObjectCount() >= 1) {
      TimeFilter tf = trajLayer.getTimeFilter();
      TimeReference tr = trajLayer.getTimeSpan();
      if (tf != null && tr != null && tf.areObjectsFiltered() &&
          tr.getValidFrom() != null && tr.getValidUntil() != null) {
        TimeMoment range0 = tr.getValidFrom(), range1 = tr.getValidUntil();
        TimeMoment filter0 = tf.getFilterPeriodStart(), filter1 = tf.getFilterPeriodEnd();
        // Filter bounds are copied before their precision is changed, so the filter's own moments
        // stay untouched. The layer counts as time filtered only when the filter starts after the
        // span start or ends before the span end. For example, a span of days 1-31 with a filter
        // of days 5-31 is filtered.
        if (filter0 != null && filter0.getPrecision() != range0.getPrecision()) {
          filter0 = filter0.getCopy();
          filter0.setPrecision(range0.getPrecision());
        }
        if (filter1 != null && filter1.getPrecision() != range1.getPrecision()) {
          filter1 = filter1.getCopy();
          filter1.setPrecision(range1.getPrecision());
        }
        timeFiltered = filter0 != null && range0.compareTo(filter0) < 0
            || filter1 != null && range1.compareTo(filter1) > 0;
      }
    }
    return timeFiltered;
  }

  /**
   * Returns whether trajectory layer is active on time mask level
   */
  private boolean isTimeMaskFiltered() {
    TimeMask timeMask = this.trajLayer.getTimeMask();
    // A time mask counts only when it holds a mask and reports being propagated.
    return timeMask != null && timeMask.hasMask() && timeMask.isPropagated();
  }

  /**
   * Returns whether trajectory layer is active on spatial filter level
   */
  private boolean isSpatiallyFiltered() {
    SpatialFilter sf = trajLayer.getSpatialFilter();
    return sf != null && sf.areObjectsFiltered();
  }

  /**
   * Returns whether some trajectory has any inactive (filtered) segments
   */
  private boolean isSegmentFiltered() {
    boolean filtered = false;
    // The loop stops at the first active trajectory that has an inactive segment.
    for (int i = 0; i < trajLayer.getObjectCount() && !filtered; i++) {
      if (trajLayer.isObjectActive(i)) {
        DMovingObject mo = (DMovingObject) trajLayer.getObject(i);
        filtered = isSegmentFiltered(mo);
      }
    }
    return filtered;
  }

  /**
   * Returns whether trajectory has any inactive (filtered) segments
   */
  private boolean isSegmentFiltered(DMovingObject mo) {
    DMovingObjectSegmFilterCombiner sfc = mo.getSegmFilterCombiner();
    return sfc != null && !sfc.areAllSegmentsActive();
  }
  
}
