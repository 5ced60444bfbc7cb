/*
 * Builds an AWT applet that shows two-criterion slices of a data set in ephPnl. The user can move
 * a point and narrow criterion ranges, and main can also run the applet inside a frame. init runs
 * guiInit, which loads the images and lays out a header, a card panel with main, cross, ranges and
 * arrange views, and the slice panel with its X, Y and Z scroll bars. It then runs ownInit, which
 * opens the data source, builds the per-criterion widgets in ephInit and wires the buttons.
 * critSelect assigns criteria to the axes and to extra scroll bars and rebuilds the scales and
 * labels that depend on them. The shared EPHPoint reports changes to its observers, while
 * timerEvent repeats steps while a range button is held or a move toggle is on, and every listener
 * and the timer synchronize on lock.
 */
package valralio;

import java.applet.Applet;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

public class AWTDesignApplet extends Applet implements TimerClient, Observer {
  private static final String CLT_MAIN = "main";
  private static final String CLT_CROSS = "cross";
  private static final String CLT_ARRANGE = "arrange";
  private static final String CLT_RANGES = "ranges";
  /**
   * Column weights for the card grids. wcMain, wcAlignment and wcRangesNew each add up to 1.0, and
   * wcMain gives 0.9 of the width to the middle column, which holds the names and scroll bars.
   */
  private static final double[] wcMain = new double[]{0.05, 0.9, 0.05};
  private static final double[] wcValues = new double[]{0.5, 0.5};
  private static final double[] wcAlignment = new double[]{0.4, 0.12, 0.12, 0.12, 0.12, 0.12};
  private static final double[] wcRanges = new double[]{1.0};
  private static final double[] wcRangesNew = new double[]{0.04, 0.04, 0.84, 0.04, 0.04};

  /**
   * Passed with the weights to CoolGridLayout for the main and ranges cards, with one entry per
   * column, matching wcMain and wcRangesNew in length.
   */
  private static final int[] vbMain = new int[]{24, 0, 24};
  private static final int[] vbRanges = new int[]{15, 15, 0, 15, 15};

  private static boolean firstRangesView = true;
  private static int critFirstRangesView = 0;

  /**
   * Holds the criterion names, current values (critVal), current ranges (critMin, critMax) and
   * outer bounds (critBottomBound, critTopBound), which are read throughout the applet.
   */
  EPHSlicer ephs = new EPHSlicer();
  /**
   * Created in ephInit from the arrays of ephs. This applet, ephPnl and the axis scroll bars are
   * registered as its observers.
   */
  EPHPoint point;

  EPHDataSource dataSource;
  /**
   * Criteria shown on the X, Y and Z axes, where -1 means none. critZ stays -1 when fewer than
   * three criteria exist or the Z box is unchecked.
   */
  int critX = -1;
  int critY = -1;
  int critZ = -1;
  /**
   * Criterion whose range arrow is held down. The four range adapters set it on mouse press and
   * reset it to -1 on release, and while it is 0 or more, each timerEvent moves one of its bounds
   * by deltaRCh.
   */
  int critRCh = -1;
  /**
   * crchTop chooses the top bound (setMax) over the bottom bound (setMin), and crchIncrease
   * chooses the direction of the step.
   */
  boolean crchTop = false;
  boolean crchIncrease = false;
  /**
   * Step for the Z value, a hundredth of the current Z range, recomputed whenever the Z range
   * changes. deltaRCh is the range-button step copied from the adapter that was pressed.
   */
  double deltaZ = 0.0;
  double deltaRCh = 0.0;
  /**
   * Auto-move toggles for Z, flipped by the double-arrow buttons and read on every timer tick.
   * Each toggle clears the other, so at most one of the two is true.
   */
  boolean rightZMoving = false;
  boolean leftZMoving = false;

  /**
   * Criterion indices shown as extra scroll bars on the main card. deltas, rightMoves and
   * leftMoves are indexed by position in crits, not by criterion index.
   */
  int[] crits;
  double[] deltas;
  boolean[] rightMoves;
  boolean[] leftMoves;
  /**
   * Per-scroll-bar scales and name labels. critSelect rebuilds them, and a range change reads them
   * again to relabel a scroll bar whose multiplier is not 1.0.
   */
  Scale[] sclsScroll = null;
  Label[] lblsScroll = null;
  CriterionScrollBar[] csbsMain;
  /**
   * Scale for csbZ. Its width comes from the applet width: for 760 pixels the first pass spans
   * 760*8/20-1 = 303, before the tick-label widths are taken off.
   */
  Scale scaleZ = new Scale();
  /**
   * Two-decimal formatter used for every value text field and for measuring tick-label widths.
   */
  SimpleDecimalFormat strF = new SimpleDecimalFormat("0.00");

  /**
   * Created with this applet as its client and 100 as its second argument. It is started only at
   * the end of ownInit, after the widgets that timerEvent touches exist.
   */
  Timer timer = new Timer(this, 100L);
  /**
   * One CheckboxGroup per criterion row, so each criterion holds at most one of the X, Y, Z and
   * scroll-bar roles. chksAlignment[i][j] is row i, role column j.
   */
  CheckboxGroup[] chkgrsAlignment;
  Checkbox[][] chksAlignment;
  TextField[] txtsValues;
  /**
   * Switches pnlControlView among the four cards named by the CLT_ constants.
   */
  CardLayout cltControlView = new CardLayout();
  Panel pnlControlView = new Panel(cltControlView);
  Panel pnlMain = new Panel();
  Panel pnlMainCrit = new Panel();
  Panel pnlCross = new Panel();
  Panel pnlCrossCrit = new Panel();
  Panel pnlRanges = new Panel();
  Panel pnlRangesCrit = new Panel();
  Panel pnlArrange = new Panel();
  Panel pnlArrangeCrit = new Panel();

  Label lblCooperight = new Label("RGDB. Version 1.1.1", Label.CENTER);
  Label lblCooperight1 = new Label("(c) 2000 Smith, Jones, Brown, Taylor", Label.CENTER);
  Label lblCooperight2 = new Label("http://www.research-group.example/", Label.CENTER);

  FlatButton fbtnCross = new FlatButton(1, "Cross", null);
  FlatButton fbtnCrossBack = new FlatButton(0, "Back", null);
  FlatButton fbtnCrossFix = new FlatButton(0, "Fixation", null);

  FlatButton fbtnArrange = new FlatButton(1, "Arrange", null);
  FlatButton fbtnArrangeBack = new FlatButton(0, "Back", null);
  FlatButton fbtnRanges = new FlatButton(1, "Ranges", null);
  FlatButton fbtnRangesBack = new FlatButton(0, "Back", null);
  FlatButton fbtnRangesRestore = new FlatButton(0, "Restore", null);
  /**
   * Single-step buttons (fbtnRZ, fbtnLZ) and auto-move buttons (fbtnRRZ, fbtnLLZ) for the Z value.
   * They stay hidden until the cross card is opened with a Z criterion set.
   */
  FlatButton fbtnRZ = new FlatButton(0, "", null);
  FlatButton fbtnRRZ = new FlatButton(0, "", null);
  FlatButton fbtnLZ = new FlatButton(0, "", null);
  FlatButton fbtnLLZ = new FlatButton(0, "", null);

  java.awt.Image imgRR;
  java.awt.Image imgLL;
  java.awt.Image imgR;
  java.awt.Image imgL;
  /**
   * Per-criterion range arrows. Through the flags their adapters set, bmin and bmax lower and
   * raise the bottom bound, and tmin and tmax lower and raise the top bound.
   */
  FlatButton[] bminRanges;
  FlatButton[] bmaxRanges;
  FlatButton[] tminRanges;
  FlatButton[] tmaxRanges;
  Panel[] pnlsRanges;
  CriterionRanges[] crRanges;
  Label[] lblsAlignment;
  Label[] lblsRanges;
  Label[] lblsValues;
  EPHPanel ephPnl = new EPHPanel();
  /**
   * Image sets for the scroll-bar knobs, loaded by guiInit in the order ht, hb, vl, vr. The axis
   * bars get triangle and the Z and extra bars get knob.
   */
  java.awt.Image[] triangle = new java.awt.Image[4];
  java.awt.Image[] knob = new java.awt.Image[4];
  Label lblX = new Label("", Label.CENTER);
  Label lblY = new Label("", Label.CENTER);
  Label lblZ = new Label("", Label.CENTER);
  /**
   * Axis scroll bars for X, Y and Z, of which only csbZ is given the slice panel's colors.
   */
  CriterionScrollBar csbX = new CriterionScrollBar(0, null, false);
  CriterionScrollBar csbY = new CriterionScrollBar(3, null, false);
  CriterionScrollBar csbZ = new CriterionScrollBar(1, ephPnl.colors, true);
  Picture picX = new Picture();
  Picture picY = new Picture();
  Picture picZ = new Picture();
  Picture picSB = new Picture();

  /**
   * Folder prefix for the button images. The triangle, knob and x, y, z, sb images use the same
   * folder written out in full.
   */
  String imageBase = "images/";

  public AWTDesignApplet() {
  }

  /**
   * Lets a host supply the data. The no-argument constructor leaves dataSource null, so ownInit
   * creates a MyDataSource instead.
   */
  public AWTDesignApplet(EPHDataSource ds) {
    dataSource = ds;
  }

  /**
   * Assigns criteria to the axes and the extra scroll bars, then rebuilds everything that depends
   * on them. The X/Y pair is rejected when an index is negative, above critCount, or X equals Y.
   * The three indices are still stored and nothing is rebuilt, so a later call can complete the
   * pair; for example, moving the Y criterion to X leaves Y at -1 until a new Y is checked.
   * ephs.prepare runs only when X, Y or Z changed, while the panel, scroll bars, labels and
   * scroll-bar rows are refreshed on every valid call.
   */
  void critSelect(int _critX, int _critY, int _critZ, int[] _crits) {
    if (_critX < 0 || _critX > ephs.critCount() || _critY < 0 || _critY > ephs.critCount() || _critX == _critY) {
      // invalid selection: remember it without rebuilding the view
      critX = _critX;
      critY = _critY;
      critZ = _critZ;
      return;
    }
    if (_critX != critX || _critY != critY || _critZ != critZ) {
      ephs.prepare(critX = _critX, critY = _critY);
    }
    // critZ is assigned inside the argument list, and with no Z the panel gets null ticks and the
    // value 0.0. Z is split into 9 evenly spaced ticks, so min 0 and max 8 give 0, 1, ..., 8.
    ephPnl.setData(this,
        ephs,
        point,
        critZ = _critZ,
        _critZ >= 0 ? splitScale(ephs.critMin[critZ], ephs.critMax[critZ], 9) : null,
        _critZ >= 0 ? ephs.critVal[_critZ] : 0.0,
        true);
    csbX.setCritData(point, critX, ephPnl.getScaleX(), ephs.critVal[critX]);
    csbY.setCritData(point, critY, ephPnl.getScaleY(), ephs.critVal[critY]);
    if (_critZ >= 0) {
      if (!csbZ.isVisible()) csbZ.setVisible(true);
      // The scale is set twice. The first pass at full width creates the first tick label so it
      // can be measured, and the second narrows the scale by that label width plus 10 pixels. The
      // bar then starts w1 pixels in, so the label fits at the left.
      scaleZ.set(ephs.critMin[critZ], ephs.critMax[critZ], 0,
          getSize().width * 8 / 20 - 1,
          splitScale(ephs.critMin[critZ], ephs.critMax[critZ], 9));
      int w1 = csbZ.getFontMetrics(csbZ.getFont()).stringWidth(strF.format(scaleZ.tick(0)));
      int wl = csbZ.getFontMetrics(csbZ.getFont()).stringWidth(strF.format(scaleZ.tick(scaleZ.tickCount() - 1)));
      scaleZ.set(ephs.critMin[critZ], ephs.critMax[critZ], 0, (int) ((double) getSize().width * 8.0 / 20.0 - 1.0 - (double) w1 - 10.0), splitScale(ephs.critMin[critZ], ephs.critMax[critZ], 9));
      csbZ.setScaleBegin(w1);
      csbZ.setCritData(point, critZ, scaleZ, ephs.critVal[critZ]);
      deltaZ = (ephs.critMax[critZ] - ephs.critMin[critZ]) / 100.0;
      // A multiplier other than 1.0 is appended as "[x m]". The char ' ' joined to the String
      // supplies the leading space.
      lblZ.setText(ephs.critNames[critZ] + (scaleZ.getMultiplier() == 1.0 ? "" : ' ' + "[x " + scaleZ.getMultiplier() + "]"));
    } else {
      if (csbZ.isVisible()) csbZ.setVisible(false);
      lblZ.setText("");
    }
    lblX.setText(ephs.critNames[critX] + (ephPnl.getScaleX().getMultiplier() == 1.0 ? "" : ' ' + "[x " + ephPnl.getScaleX().getMultiplier() + "]"));
    lblY.setText(ephs.critNames[critY] + (ephPnl.getScaleY().getMultiplier() == 1.0 ? "" : ' ' + "[x " + ephPnl.getScaleY().getMultiplier() + "]"));
    updateCritNames();
    // Old scroll-bar rows are dropped and rebuilt below. crits takes the new _crits, and null
    // means no extra scroll bars, which the restore listener and timerEvent check for.
    pnlMainCrit.removeAll();

    if (lblsScroll != null) {
      for (int j = 0; j < lblsScroll.length; j++) {
        lblsScroll[j] = null;
      }
      lblsScroll = null;
    }
    if (sclsScroll != null) {
      for (int j = 0; j < sclsScroll.length; j++)
        sclsScroll[j] = null;
      sclsScroll = null;
    }
    crits = _crits;
    if (crits != null) {
      csbsMain = new CriterionScrollBar[crits.length];
      lblsScroll = new Label[crits.length];
      sclsScroll = new Scale[crits.length];
      // Each criterion adds six cells to the three-column grid: its name between two blanks, then
      // the left double arrow, the scroll bar and the right double arrow. CritLeftAdapter and
      // CritRightAdapter capture the position cr, not the criterion index.
      for (int cr = 0; cr < crits.length; cr++) {
        pnlMainCrit.add(new Label());
        pnlMainCrit.add(lblsScroll[cr] = new Label(ephs.critNames[crits[cr]]));
        pnlMainCrit.add(new Label());
        FlatButton b;
        pnlMainCrit.add(b = new FlatButton(0, "", imgLL));
        b.addActionListener(new CritLeftAdapter(cr));
        CriterionScrollBar sb;
        pnlMainCrit.add(sb = new CriterionScrollBar(1, null, true));
        pnlMainCrit.add(b = new FlatButton(0, "", imgRR));
        b.addActionListener(new CritRightAdapter(cr));
        sb.setKnob(knob);
        sb.setScaleBegin(10);
        // The width comes from the applet width. For 760 pixels it is (int)(760*25*0.9)/76 - 30 =
        // 17100/76 - 30 = 195.
        sb.setCritData(point, crits[cr],
            sclsScroll[cr] = new Scale(ephs.critMin[crits[cr]], ephs.critMax[crits[cr]], 0, (int) ((double) getSize().width * (double) 25 * 0.9) / 76 - 30, null, Scale.DECIMAL_SCALE, false),
            ephs.critVal[crits[cr]]);
        // Each new scroll bar observes point so it follows value changes made elsewhere.
        point.addObserver(sb);
        csbsMain[cr] = sb;
        if (sclsScroll[cr].getMultiplier() != 1.0) {
          lblsScroll[cr].setText(ephs.critNames[crits[cr]] + " [x " + sclsScroll[cr].getMultiplier() + "]");
        }
      }
      leftMoves = new boolean[crits.length];
      rightMoves = new boolean[crits.length];
      deltas = new double[crits.length];
      // Movement starts off for every scroll bar. The step is a hundredth of the range, so a range
      // of 0 to 50 gives 0.5 per tick.
      for (int cr = 0; cr < crits.length; cr++) {
        leftMoves[cr] = false;
        rightMoves[cr] = false;
        deltas[cr] = (ephs.critMax[crits[cr]] - ephs.critMin[crits[cr]]) / 100;
      }
    }
  }

  public void destroy() {
  }

  /**
   * Opens the data, creates the point and one set of widgets per criterion on the cross, arrange
   * and ranges cards, then makes the default selection. Errors from opening are swallowed. When
   * the slicer is then empty or has fewer than two criteria, the method returns before point and
   * the widget arrays are created.
   */
  void ephInit() {
    try {
      ephs.open(dataSource.getData());
    } catch (Exception e) {}

    if (ephs.isEmpty() || ephs.critCount() < 2) return;
    point = new EPHPoint(ephs.critVal, ephs.critMin, ephs.critMax, ephs.critBottomBound, ephs.critTopBound);
    // The applet and the axis scroll bars observe the point here. Scroll bars on the main card are
    // registered later by critSelect.
    point.addObserver(this);
    point.addObserver(ephPnl);
    point.addObserver(csbX);
    point.addObserver(csbY);
    point.addObserver(csbZ);
    chkgrsAlignment = new CheckboxGroup[ephs.critCount()];
    chksAlignment = new Checkbox[ephs.critCount()][];
    txtsValues = new TextField[ephs.critCount()];
    crRanges = new CriterionRanges[ephs.critCount()];
    bminRanges = new FlatButton[ephs.critCount()];
    bmaxRanges = new FlatButton[ephs.critCount()];
    tminRanges = new FlatButton[ephs.critCount()];
    tmaxRanges = new FlatButton[ephs.critCount()];
    lblsAlignment = new Label[ephs.critCount()];
    lblsValues = new Label[ephs.critCount()];
    lblsRanges = new Label[ephs.critCount()];
    for (int i = 0; i < ephs.critCount(); i++) {
      pnlArrangeCrit.add(lblsAlignment[i] = new Label(ephs.critNames[i]));
      pnlCrossCrit.add(lblsValues[i] = new Label(ephs.critNames[i]));
      chkgrsAlignment[i] = new CheckboxGroup();
      chksAlignment[i] = new Checkbox[4];
      // Ranges card rows come in pairs of five cells: the name centred between blanks, then
      // bottom-down, bottom-up, the range display, top-down and top-up.
      pnlRangesCrit.add(new Label());
      pnlRangesCrit.add(new Label());
      pnlRangesCrit.add(lblsRanges[i] = new Label(ephs.critNames[i], Label.CENTER));
      pnlRangesCrit.add(new Label());
      pnlRangesCrit.add(new Label());
      // Range-button step, fixed here as a hundredth of the initial range, so 10 to 30 gives 0.2.
      // It is not recomputed when the range narrows later.
      double d = (ephs.critMax[i] - ephs.critMin[i]) / 100;
      pnlRangesCrit.add(bminRanges[i] = new FlatButton(0, "", imgL, true));
      bminRanges[i].addMouseListener(new BMinRangesAdapter(this, i, d));
      pnlRangesCrit.add(bmaxRanges[i] = new FlatButton(0, "", imgR, true));
      bmaxRanges[i].addMouseListener(new BMaxRangesAdapter(this, i, d));
      pnlRangesCrit.add(crRanges[i] = new CriterionRanges(ephs, i));
      pnlRangesCrit.add(tminRanges[i] = new FlatButton(0, "", imgL, true));
      tminRanges[i].addMouseListener(new TMinRangesAdapter(this, i, d));
      pnlRangesCrit.add(tmaxRanges[i] = new FlatButton(0, "", imgR, true));
      tmaxRanges[i].addMouseListener(new TMaxRangesAdapter(this, i, d));
      // Sets the default roles. Box (i, i) is checked for criteria 0 to 3, so criterion 0 is X, 1
      // is Y, 2 is Z and 3 is a scroll bar, and criterion 4 also gets the scroll-bar column.
      // Criteria past 4 start with no role.
      for (int j = 0; j < 4; j++) {
        chksAlignment[i][j] = new Checkbox(null, chkgrsAlignment[i], false);
        if (i == j || (j == 3 && i == 4)) chksAlignment[i][j].setState(true);
        chksAlignment[i][j].addItemListener(new CheckAdapter(this, i, j));
        pnlArrangeCrit.add(chksAlignment[i][j]);
      }
      // The field is read-only. It is rewritten by update, by the Z step buttons and at the end of
      // this method.
      txtsValues[i] = new TextField(strF.format(ephs.critVal[i]));
      txtsValues[i].setEditable(false);
      pnlCrossCrit.add(txtsValues[i]);
    }

    ephs.moveToEff();
    int[] _crits = null;
    // Matches the checkbox defaults for four or five criteria: a scroll bar for criterion 3, or
    // for criteria 3 and 4.
    if (ephs.critCount() == 4) {
      _crits = new int[1];
      _crits[0] = 3;
    } else if (ephs.critCount() == 5) {
      _crits = new int[2];
      _crits[0] = 3;
      _crits[1] = 4;
    }
    // Z is criterion 2 when at least three criteria exist.
    critSelect(0, 1, ephs.critCount() > 2 ? 2 : -1, _crits);
    // The fields are filled again after moveToEff and critSelect, because the values were first
    // formatted before those calls.
    for (int i = 0; i < ephs.critCount(); i++) {
      txtsValues[i].setText(strF.format(ephs.critVal[i]));
    }
  }

  public String getAppletInfo() {
    return "Feasible Goals for Java";
  }

  public String[][] getParameterInfo() {
    return null;
  }

  /**
   * Loads an image by a name relative to the class-path root or the code base. Under a Java 1.0
   * runtime only the applet context URL is tried. Otherwise the resource is read byte by byte into
   * memory and turned into an image by the toolkit. If neither lookup finds it or reading fails,
   * the code base URL is tried, and any exception there returns null.
   */
  public java.awt.Image getSrcImage(String s) {
    java.awt.Image i = null;
    if (System.getProperty("java.version").startsWith("1.0")) {
      try {
        URL url = new URL(getCodeBase() + s);
        i = getAppletContext().getImage(url);
        return i;
      } catch (Exception ex) {
        System.out.println("Exception in old java block:" + ex);
      }
      return null;
    } else {
      InputStream iStream = null;
      try {
        // The class loader takes the name without a leading slash. The fallback below adds "/" so
        // Class.getResourceAsStream looks from the root and not inside the valralio package.
        iStream = getClass().getClassLoader().getResourceAsStream(s);
      } catch (Exception ex) {
      }
      if (iStream == null) {
        iStream = getClass().getResourceAsStream("/" + s);
      }
      if (iStream != null) {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        int b;
        try {
          while ((b = iStream.read()) >= 0)
            bStream.write(b);
          return getToolkit().createImage(bStream.toByteArray());
        } catch (java.io.IOException ex) {
          ex.printStackTrace();
        }
      }
      try {
        URL url = new URL(getCodeBase() + s);
        i = getAppletContext().getImage(url);
        return i;
      } catch (Exception ex) {
        return null;
      }
    }
  }

  /**
   * Loads all images and lays out the fixed parts of the applet at 760 by 500. ephInit later fills
   * the per-criterion grids, relying on the layouts and images set here.
   */
  private void guiInit() throws Exception {
    java.awt.Image _crossimg, _backimg, _fiximg, _arrangeimg, _rangesimg, _restoreimg;

    _crossimg = getSrcImage(imageBase + "cross.gif");
    _backimg = getSrcImage(imageBase + "back.gif");
    _fiximg = getSrcImage(imageBase + "fix.gif");
    _arrangeimg = getSrcImage(imageBase + "arrange.gif");
    _rangesimg = getSrcImage(imageBase + "ranges.gif");
    _restoreimg = getSrcImage(imageBase + "restore.gif");
    imgR = getSrcImage(imageBase + "r.gif");
    imgRR = getSrcImage(imageBase + "rr.gif");
    imgL = getSrcImage(imageBase + "l.gif");
    imgLL = getSrcImage(imageBase + "ll.gif");
    fbtnCross.setImage(_crossimg);
    fbtnCrossBack.setImage(_backimg);
    fbtnCrossFix.setImage(_fiximg);
    fbtnArrange.setImage(_arrangeimg);
    fbtnArrangeBack.setImage(_backimg);
    fbtnRanges.setImage(_rangesimg);
    fbtnRangesBack.setImage(_backimg);
    fbtnRangesRestore.setImage(_restoreimg);
    fbtnRZ.setImage(imgR);
    fbtnRRZ.setImage(imgRR);
    fbtnLZ.setImage(imgL);
    fbtnLLZ.setImage(imgLL);
    fbtnRZ.setVisible(false);
    fbtnRRZ.setVisible(false);
    fbtnLZ.setVisible(false);
    fbtnLLZ.setVisible(false);
    triangle[0] = getSrcImage("images/triangle_ht.gif");
    triangle[1] = getSrcImage("images/triangle_hb.gif");
    triangle[2] = getSrcImage("images/triangle_vl.gif");
    triangle[3] = getSrcImage("images/triangle_vr.gif");
    knob[0] = getSrcImage("images/knob_ht.gif");
    knob[1] = getSrcImage("images/knob_hb.gif");
    knob[2] = getSrcImage("images/knob_vl.gif");
    knob[3] = getSrcImage("images/knob_vr.gif");
    // The size is set before the scroll-bar offsets below, which come from getSize(): 760*5/76 =
    // 50 pixels for csbX and 500*3/50 = 30 for csbY.
    setSize(new java.awt.Dimension(760, 500));
    setLayout(new SizeGridLayout(50, 76));
    setBackground(java.awt.Color.lightGray);

    Panel p = new Panel(new SizeGridLayout(6, 23));
    p.add(lblCooperight, new SizeGridConstraints(0, 0, 23, 2, SizeGridConstraints.HCENTRE, SizeGridConstraints.VCENTRE, 0, 0, 0, 0));
    p.add(lblCooperight1, new SizeGridConstraints(0, 2, 23, 2, SizeGridConstraints.HCENTRE, SizeGridConstraints.VCENTRE, 0, 0, 0, 0));
    p.add(lblCooperight2, new SizeGridConstraints(0, 4, 23, 2, SizeGridConstraints.HCENTRE, SizeGridConstraints.VCENTRE, 0, 0, 0, 0));
    add(p, new SizeGridConstraints(2, 0, 21, 4, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    p.setBackground(java.awt.Color.darkGray);
    setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11));


    // The card area spans 25 by 44 in the constraint numbers, and each card uses
    // SizeGridLayout(44, 25) to fill it.
    add(pnlControlView, new SizeGridConstraints(1, 6, 25, 44, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    pnlControlView.setLayout(cltControlView);
    pnlControlView.add(pnlMain, CLT_MAIN);
    pnlControlView.add(pnlCross, CLT_CROSS);
    pnlControlView.add(pnlRanges, CLT_RANGES);
    pnlControlView.add(pnlArrange, CLT_ARRANGE);

    pnlMain.setLayout(new SizeGridLayout(44, 25));
    pnlMain.add(fbtnArrange, new SizeGridConstraints(2, 0, 6, 4, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    pnlMain.add(fbtnRanges, new SizeGridConstraints(9, 0, 6, 4, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    pnlMain.add(fbtnCross, new SizeGridConstraints(16, 0, 6, 4, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    pnlMain.add(pnlMainCrit, new SizeGridConstraints(0, 5, 25, 40, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));

    pnlCross.setLayout(new SizeGridLayout(44, 25));
    pnlCross.add(pnlCrossCrit, new SizeGridConstraints(0, 0, 25, 40, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    pnlCross.add(fbtnCrossBack, new SizeGridConstraints(0, 40, 12, 4, SizeGridConstraints.HCENTRE, SizeGridConstraints.VCENTRE, 0, 0, 0, 0));
    pnlCross.add(fbtnCrossFix, new SizeGridConstraints(13, 40, 12, 4, SizeGridConstraints.HCENTRE, SizeGridConstraints.VCENTRE, 0, 0, 0, 0));

    pnlRanges.setLayout(new SizeGridLayout(44, 25));
    pnlRanges.add(pnlRangesCrit, new SizeGridConstraints(0, 0, 25, 40, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    pnlRanges.add(fbtnRangesBack, new SizeGridConstraints(0, 40, 12, 4, SizeGridConstraints.HCENTRE, SizeGridConstraints.VCENTRE, 0, 0, 0, 0));
    pnlRanges.add(fbtnRangesRestore, new SizeGridConstraints(13, 40, 12, 4, SizeGridConstraints.HCENTRE, SizeGridConstraints.VCENTRE, 0, 0, 0, 0));

    pnlArrange.setLayout(new SizeGridLayout(44, 25));
    pnlArrange.add(pnlArrangeCrit, new SizeGridConstraints(0, 0, 25, 40, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    pnlArrange.add(fbtnArrangeBack, new SizeGridConstraints(0, 40, 25, 4, SizeGridConstraints.HCENTRE, SizeGridConstraints.VCENTRE, 0, 0, 0, 0));

    // The slice panel starts without the cross and the filtered slice, and the Cross button turns
    // them on.
    ephPnl.setBackground(Color.black);
    ephPnl.setCrossVisible(false);
    ephPnl.setFltSliceVisible(false);

    Panel p1, p2, p3;
    p1 = new Panel();
    p2 = new Panel();
    p3 = new Panel();
    p1.setBackground(Color.black);
    p2.setBackground(Color.black);
    p3.setBackground(Color.black);
    add(p1, new SizeGridConstraints(28, 0, 1, 42, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    add(p2, new SizeGridConstraints(37, 0, 40, 2, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    add(p3, new SizeGridConstraints(75, 2, 1, 42, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));

    add(ephPnl, new SizeGridConstraints(37, 2, 38, 38, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    add(lblX, new SizeGridConstraints(28, 42, 9, 2, SizeGridConstraints.HFILL, SizeGridConstraints.VCENTRE, 0, 0, 0, 5));
    add(lblY, new SizeGridConstraints(28, 0, 9, 2, SizeGridConstraints.HFILL, SizeGridConstraints.VCENTRE, 0, 0, 0, 5));
    add(lblZ, new SizeGridConstraints(28, 45, 9, 2, SizeGridConstraints.HFILL, SizeGridConstraints.VCENTRE, 0, 0, 0, 5));
    add(csbX, new SizeGridConstraints(32, 40, 43, 4, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    add(csbY, new SizeGridConstraints(29, 0, 8, 43, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    csbX.setScaleBegin(getSize().width * 5 / 76);
    csbY.setScaleBegin(getSize().height * 3 / 50);
    csbX.setKnob(triangle);
    csbY.setKnob(triangle);
    csbZ.setKnob(knob);
    // The knobs stay hidden until the cross card is shown.
    csbX.setKnobVisible(false);
    csbY.setKnobVisible(false);
    csbZ.setKnobVisible(false);
    add(csbZ, new SizeGridConstraints(39, 44, 34, 6, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    add(fbtnRZ, new SizeGridConstraints(73, 47, 1, 1, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    add(fbtnRRZ, new SizeGridConstraints(74, 47, 1, 1, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, -3));
    add(fbtnLZ, new SizeGridConstraints(38, 47, 1, 1, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, 0, 0));
    add(fbtnLLZ, new SizeGridConstraints(37, 47, 1, 1, SizeGridConstraints.HFILL, SizeGridConstraints.VFILL, 0, 0, -3, 0));
    csbX.setBackground(Color.black);
    csbX.setForeground(Color.white);
    csbY.setBackground(Color.black);
    csbY.setForeground(Color.white);

    // The main card grid has three columns weighted by wcMain. The cross card has two columns
    // under a Criteria / Values header.
    pnlMainCrit.setLayout(new CoolGridLayout(0, 3, null, wcMain, 5, 5, null, vbMain));
    pnlCrossCrit.setLayout(new CoolGridLayout(0, 2, null, wcValues, 5, 5, null, null));
    pnlCrossCrit.add(new Label("Criteria"));
    pnlCrossCrit.add(new Label("Values"));

    java.awt.Image _img;
    _img = getSrcImage("images/x.gif");
    picX.setImage(_img);
    _img = getSrcImage("images/y.gif");
    picY.setImage(_img);
    _img = getSrcImage("images/z.gif");
    picZ.setImage(_img);
    _img = getSrcImage("images/sb.gif");
    picSB.setImage(_img);
    // The arrange card header is Criteria followed by the images named x, y, z and sb, in the same
    // order as checkbox columns 0 to 3.
    pnlArrangeCrit.setLayout(new CoolGridLayout(0, 5, null, wcAlignment, 5, 5, null, null));
    pnlArrangeCrit.add(new Label("Criteria"));
    pnlArrangeCrit.add(picX);
    pnlArrangeCrit.add(picY);
    pnlArrangeCrit.add(picZ);
    pnlArrangeCrit.add(picSB);
    pnlRangesCrit.setLayout(new CoolGridLayout(0, 5, null, wcRangesNew, 0, 0, null, vbRanges));

    lblCooperight.setBackground(Color.darkGray);
    lblCooperight.setForeground(Color.white);
    lblCooperight1.setBackground(Color.darkGray);
    lblCooperight1.setForeground(Color.white);
    lblCooperight2.setBackground(Color.darkGray);
    lblCooperight2.setForeground(Color.white);

    lblCooperight.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 13));
    lblCooperight1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
    lblCooperight2.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9));
    lblX.setForeground(Color.white);
    lblX.setBackground(Color.black);
    lblY.setForeground(Color.white);
    lblY.setBackground(Color.black);
  }

  /**
   * guiInit must run first, because ownInit fills the grids it lays out and uses the images it
   * loads. Any exception is printed and the applet stays partly built.
   */
  public void init() {
    try {
      guiInit();
      ownInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Shows the applet in a window that hosts it (see AppletFrame). args: the model file, and
   * optionally the task id passed on by "Fixation".
   */
  public static void main(String[] args) throws Exception {
    // init and start are called by hand here, and the frame is shown only after the applet is
    // built.
    AWTDesignApplet applet = new AWTDesignApplet();
    java.awt.Frame host = new AppletFrame(applet, args);
    applet.init();
    applet.start();
    host.setVisible(true);
  }

  /**
   * Opens the data, registers the button listeners and then starts the timer. Each listener body
   * runs under lock, so it cannot interleave with timerEvent or with another listener.
   */
  private void ownInit() throws Exception {
    if (dataSource == null) {
      dataSource = new MyDataSource(this);
    }
    ephInit();
    // Cross view shows the crosshair, the filtered slice and the knobs. The Z step buttons appear
    // only when a Z criterion is set.
    fbtnCross.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        synchronized (AWTDesignApplet.this.lock) {
          ephPnl.setFltSliceVisible(true);
          ephPnl.setCrossVisible(true);
          csbX.setKnobVisible(true);
          csbY.setKnobVisible(true);
          csbZ.setKnobVisible(true);
          if (critZ >= 0) {
            fbtnLZ.setVisible(true);
            fbtnLLZ.setVisible(true);
            fbtnRZ.setVisible(true);
            fbtnRRZ.setVisible(true);
          }
          cltControlView.show(pnlControlView, CLT_CROSS);
        }
      }
    });
    fbtnCrossBack.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        synchronized (AWTDesignApplet.this.lock) {
          ephPnl.setCrossVisible(false);
          ephPnl.setFltSliceVisible(false);
          csbX.setKnobVisible(false);
          csbY.setKnobVisible(false);
          csbZ.setKnobVisible(false);
          fbtnLZ.setVisible(false);
          fbtnLLZ.setVisible(false);
          fbtnRZ.setVisible(false);
          fbtnRRZ.setVisible(false);
          cltControlView.show(pnlControlView, CLT_MAIN);
        }
      }
    });
    // Fixation hands the current value array of ephs to the data source.
    fbtnCrossFix.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        synchronized (AWTDesignApplet.this.lock) {
          dataSource.setPoint(ephs.critVal);
        }
      }
    });
    // On the ranges card the point marker is drawn only for criteria that are not on an axis.
    fbtnRanges.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        synchronized (AWTDesignApplet.this.lock) {
          for (int i = 0; i < crRanges.length; i++) {
            crRanges[i].setPointVisible(
                crRanges[i].crit != critX &&
                    crRanges[i].crit != critY &&
                    crRanges[i].crit != critZ);
          }
          cltControlView.show(pnlControlView, CLT_RANGES);
        }
      }
    });
    fbtnRangesBack.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        synchronized (AWTDesignApplet.this.lock) {
          cltControlView.show(pnlControlView, CLT_MAIN);
        }
      }
    });
    // Restores each criterion whose range differs from its outer bounds, putting back the top
    // bound first and then the bottom. The views showing it are refreshed as in timerEvent, with 7
    // Z ticks, and criteria already at their bounds are skipped.
    fbtnRangesRestore.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        synchronized (AWTDesignApplet.this.lock) {
          for (int i = 0; i < ephs.critCount(); i++) {
            if (ephs.critMin[i] != ephs.critBottomBound[i] || ephs.critMax[i] != ephs.critTopBound[i]) {
              point.setMax(i, ephs.critTopBound[i], true);
              point.setMin(i, ephs.critBottomBound[i], true);
              crRanges[i].repaint();
              if (i == critZ) {
                ephPnl.setData(this,
                    ephs,
                    point,
                    critZ,
                    splitScale(ephs.critMin[critZ], ephs.critMax[critZ], 7),
                    ephs.critVal[critZ],
                    false);
              } else {
                ephPnl.updateSlices(false);
              }
              if (i == critX) {
                csbX.setCritData(point, critX, ephPnl.getScaleX(), ephs.critVal[critX]);
              }
              if (i == critY) csbY.setCritData(point, critY, ephPnl.getScaleY(), ephs.critVal[critY]);
              if (i == critZ) {
                scaleZ.set(ephs.critMin[critZ], ephs.critMax[critZ], 0,
                    getSize().width * 8 / 20 - 1,
                    splitScale(ephs.critMin[critZ], ephs.critMax[critZ], 7));
                // Unlike critSelect, half the first and half the last tick-label widths are taken
                // off. Labels 30 and 40 pixels wide remove 15 + 20 = 35 pixels.
                int w1 = ((csbZ).getGraphics().getFontMetrics()
                    .stringWidth(strF.format(scaleZ.tick(0)))) / 2;
                int wl = ((csbZ).getGraphics().getFontMetrics()
                    .stringWidth(strF.format(scaleZ.tick(scaleZ.tickCount() - 1)))) / 2;
                scaleZ.set(ephs.critMin[critZ], ephs.critMax[critZ], 0,
                    getSize().width * 8 / 20 - 1 - w1 - wl,
                    splitScale(ephs.critMin[critZ], ephs.critMax[critZ], 7));
                (csbZ).setScaleBegin(w1);
                csbZ.setCritData(point, critZ, scaleZ, ephs.critVal[critZ]);
                deltaZ = (ephs.critMax[critZ] - ephs.critMin[critZ]) / 100.0;
              } else if (crits != null) {
                for (int j = 0; j < crits.length; j++) {
                  if (crits[j] == i) {
                    if (sclsScroll[j].getMultiplier() != 1.0) {
                      lblsScroll[j].setText(ephs.critNames[crits[j]] + " [x " + sclsScroll[j].getMultiplier() + "]");
                    }
                    break;
                  }
                }
              }
            }
          }
        }
      }
    });
    fbtnArrange.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        synchronized (AWTDesignApplet.this.lock) {
          cltControlView.show(pnlControlView, CLT_ARRANGE);
        }
      }
    });
    fbtnArrangeBack.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        synchronized (AWTDesignApplet.this.lock) {
          cltControlView.show(pnlControlView, CLT_MAIN);
        }
      }
    });
    // The double arrows toggle continuous movement, starting one direction stops the other, and
    // timerEvent does the moving.
    fbtnLLZ.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        synchronized (AWTDesignApplet.this.lock) {
          leftZMoving = !leftZMoving;
          rightZMoving = false;
        }
      }
    });
    fbtnRRZ.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        synchronized (AWTDesignApplet.this.lock) {
          rightZMoving = !rightZMoving;
          leftZMoving = false;
        }
      }
    });
    // Single step down stops any auto-move and lowers Z by deltaZ, clamped at critMin. It then
    // updates the text field, the slice panel and csbZ directly rather than through point.
    fbtnLZ.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        synchronized (AWTDesignApplet.this.lock) {
          leftZMoving = false;
          rightZMoving = false;
          if (critZ >= 0) {
            ephs.critVal[critZ] -= deltaZ;
            if (ephs.critVal[critZ] < ephs.critMin[critZ]) {
              ephs.critVal[critZ] = ephs.critMin[critZ];
            }
            txtsValues[critZ].setText(strF.format(ephs.critVal[critZ]));
            ephPnl.setFSZVal(ephs.critVal[critZ]);
            csbZ.setValue(ephs.critVal[critZ]);
          }
        }
      }
    });
    // Mirror of the step down: raises Z by deltaZ, clamped at critMax.
    fbtnRZ.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        synchronized (AWTDesignApplet.this.lock) {
          leftZMoving = false;
          rightZMoving = false;
          if (critZ >= 0) {
            ephs.critVal[critZ] += deltaZ;
            if (ephs.critVal[critZ] > ephs.critMax[critZ]) {
              ephs.critVal[critZ] = ephs.critMax[critZ];
            }
            txtsValues[critZ].setText(strF.format(ephs.critVal[critZ]));
            ephPnl.setFSZVal(ephs.critVal[critZ]);
            csbZ.setValue(ephs.critVal[critZ]);
          }
        }
      }
    });
    this.timer.start();
  }

  /**
   * Returns count evenly spaced values from min to max inclusive, or null when min > max or count
   * < 1. For count 1 the divisor is 1, so only min is produced, and when min == max every entry is
   * min. For example, 2, 5, 4 gives delta 1.0 and the values 2, 3, 4, 5.
   */
  private double[] splitScale(double min, double max, int count) {
    if (min > max || count < 1) return null;
    double[] res = new double[count];
    double delta = (max - min) / (count == 1 ? 1 : count - 1);
    for (int i = 0; i < count; i++) {
      if (max == min) res[i] = min;
      else res[i] = min + delta * i;
    }
    return res;
  }

  public void start() {
  }

  public void stop() {
  }

  /**
   * Monitor shared by every listener, the range adapters and timerEvent. It guards the selection,
   * movement and range-button fields.
   */
  Object lock = new Object();

  //TimerClient implementation
  public synchronized void timerEvent() {
    // TimerClient callback, also synchronized on the applet. Under lock it moves one range bound
    // while a range button is held. After that block it steps Z and any scroll-bar criteria whose
    // move toggles are on.
    synchronized (lock) {
      if (critRCh >= 0) {
        if (crchTop) {
          // The third argument is true when the criterion is on an axis. With the bottom bound at
          // 10, a step of 0.2 and crchIncrease true, the bound becomes 10.2, then 10.4, on each
          // tick while the button is held.
          if (crchIncrease) point.setMax(critRCh, point.getMax(critRCh) + deltaRCh, critRCh == critX || critRCh == critY || critRCh == critZ);
          else point.setMax(critRCh, point.getMax(critRCh) - deltaRCh, critRCh == critX || critRCh == critY || critRCh == critZ);
        } else {
          if (crchIncrease) point.setMin(critRCh, point.getMin(critRCh) + deltaRCh, critRCh == critX || critRCh == critY || critRCh == critZ);
          else point.setMin(critRCh, point.getMin(critRCh) + -deltaRCh, critRCh == critX || critRCh == critY || critRCh == critZ);
        }
        crRanges[critRCh].repaint();
        // A change to the Z range rebuilds the slice panel data with 7 ticks. Other changes only
        // update the slices.
        if (critRCh == critZ) {
          ephPnl.setData(this, ephs, point, critZ, splitScale(ephs.critMin[critZ], ephs.critMax[critZ], 7), ephs.critVal[critZ], false);
        } else {
          ephPnl.updateSlices(false);
        }
        if (critRCh == critX) {
          csbX.setCritData(point, critX, ephPnl.getScaleX(), ephs.critVal[critX]);
          lblX.setText(ephs.critNames[critX] + (ephPnl.getScaleX().getMultiplier() == 1.0 ? "" : ' ' + "[x " + ephPnl.getScaleX().getMultiplier() + "]"));
        } else if (critRCh == critY) {
          csbY.setCritData(point, critY, ephPnl.getScaleY(), ephs.critVal[critY]);
          lblY.setText(ephs.critNames[critY] + (ephPnl.getScaleY().getMultiplier() == 1.0 ? "" : ' ' + "[x " + ephPnl.getScaleY().getMultiplier() + "]"));
        } else if (critRCh == critZ) {
          scaleZ.set(ephs.critMin[critZ], ephs.critMax[critZ], 0,
              getSize().width * 8 / 20 - 1,
              splitScale(ephs.critMin[critZ], ephs.critMax[critZ], 7));
          int w1 = ((csbZ).getGraphics().getFontMetrics()
              .stringWidth(strF.format(scaleZ.tick(0)))) / 2;
          int wl = ((csbZ).getGraphics().getFontMetrics()
              .stringWidth(strF.format(scaleZ.tick(scaleZ.tickCount() - 1)))) / 2;
          scaleZ.set(ephs.critMin[critZ], ephs.critMax[critZ], 0,
              getSize().width * 8 / 20 - 1 - w1 - wl,
              splitScale(ephs.critMin[critZ], ephs.critMax[critZ], 7));
          (csbZ).setScaleBegin(w1);
          csbZ.setCritData(point, critZ, scaleZ, ephs.critVal[critZ]);
          deltaZ = (ephs.critMax[critZ] - ephs.critMin[critZ]) / 100.0;
          lblZ.setText(ephs.critNames[critZ] + (scaleZ.getMultiplier() == 1.0 ? "" : ' ' + "[x " + scaleZ.getMultiplier() + "]"));
        } else if (crits != null) {
          for (int i = 0; i < crits.length; i++) {
            if (crits[i] == critRCh) {
              if (sclsScroll[i].getMultiplier() != 1.0) {
                lblsScroll[i].setText(ephs.critNames[crits[i]] + " [x " + sclsScroll[i].getMultiplier() + "]");
              }
              break;
            }
          }
        }
      }
    }
    // Auto-move clamps at the end of the range and turns itself off there, then passes the value
    // to point.
    if (leftZMoving && critZ >= 0) {
      ephs.critVal[critZ] -= deltaZ;
      if (ephs.critVal[critZ] < ephs.critMin[critZ]) {
        ephs.critVal[critZ] = ephs.critMin[critZ];
        leftZMoving = false;
      }
      point.setValue(critZ, ephs.critVal[critZ]);
    }
    if (rightZMoving && critZ >= 0) {
      ephs.critVal[critZ] += deltaZ;
      if (ephs.critVal[critZ] > ephs.critMax[critZ]) {
        ephs.critVal[critZ] = ephs.critMax[critZ];
        rightZMoving = false;
      }
      point.setValue(critZ, ephs.critVal[critZ]);
    }
    if (crits != null) {
      for (int cr = 0; cr < crits.length; cr++) {
        if (leftMoves[cr]) {
          // The bound is checked before the step. With value 0.3, min 0 and step 0.5, the value is
          // set to 0 and movement stops.
          if (ephs.critVal[crits[cr]] - deltas[cr] < ephs.critMin[crits[cr]]) {
            point.setValue(crits[cr], ephs.critMin[crits[cr]]);
            leftMoves[cr] = false;
          } else {
            point.setValue(crits[cr], point.getValue(crits[cr]) - deltas[cr]);
          }
        }
        if (rightMoves[cr]) {
          if (ephs.critVal[crits[cr]] + deltas[cr] > ephs.critMax[crits[cr]]) {
            point.setValue(crits[cr], ephs.critMax[crits[cr]]);
            rightMoves[cr] = false;
          } else {
            point.setValue(crits[cr], point.getValue(crits[cr]) + deltas[cr]);
          }
        }
      }
    }
  }

  //Observer implementation
  public void update(Observable obs, Object arg) {
    // Keeps ephs and the value fields in step with point. Outside the CHANGE_CRIT_XY case, a null
    // argument refreshes every value field, while a ValueChange refreshes only the field of crit1.
    EPHPoint o = (EPHPoint) obs;
    // A CHANGE_CRIT_XY change names two criteria. Only their fields are refreshed, and the method returns
    // without updating the slices.
    if (arg != null && arg instanceof EPHPoint.ValueChange && ((EPHPoint.ValueChange) arg).type == EPHPoint.CHANGE_CRIT_XY) {
      txtsValues[((EPHPoint.ValueChange) arg).crit1].setText(strF.format(ephs.critVal[((EPHPoint.ValueChange) arg).crit1]));
      txtsValues[((EPHPoint.ValueChange) arg).crit2].setText(strF.format(ephs.critVal[((EPHPoint.ValueChange) arg).crit2]));
      return;
    }
    // The point's values replace ephs.critVal before updateSlices, so the slices use the new
    // values.
    ephs.critVal = o.getValue();
    ephPnl.updateSlices(false);
    if (arg == null) {
      for (int i = 0; i < ephs.critCount(); i++) {
        txtsValues[i].setText(strF.format(ephs.critVal[i]));
      }
    } else if (arg instanceof EPHPoint.ValueChange) {
      txtsValues[((EPHPoint.ValueChange) arg).crit1].setText(strF.format(ephs.critVal[((EPHPoint.ValueChange) arg).crit1]));
    }
  }

  /**
   * Labels each criterion on the arrange, cross and ranges cards with its role prefix "X : ", "Y :
   * " or "Z : " in bold, tested in that order. Criteria without an axis get five spaces and a
   * plain font. Any exception skips only that criterion, for example when the label arrays were
   * never built.
   */
  void updateCritNames() {
    for (int i = 0; i < ephs.critCount(); i++) {
      try {
        if (i == critX) {
          lblsAlignment[i].setText("X : " + ephs.critNames[i]);
          lblsValues[i].setText("X : " + ephs.critNames[i]);
          lblsRanges[i].setText("X : " + ephs.critNames[i]);
          lblsAlignment[i].setFont(new java.awt.Font(lblsAlignment[i].getFont().getName(), java.awt.Font.BOLD, lblsAlignment[i].getFont().getSize()));
          lblsValues[i].setFont(new java.awt.Font(lblsValues[i].getFont().getName(), java.awt.Font.BOLD, lblsValues[i].getFont().getSize()));
          lblsRanges[i].setFont(new java.awt.Font(lblsRanges[i].getFont().getName(), java.awt.Font.BOLD, lblsRanges[i].getFont().getSize()));
        } else if (i == critY) {
          lblsAlignment[i].setText("Y : " + ephs.critNames[i]);
          lblsValues[i].setText("Y : " + ephs.critNames[i]);
          lblsRanges[i].setText("Y : " + ephs.critNames[i]);
          lblsAlignment[i].setFont(new java.awt.Font(lblsAlignment[i].getFont().getName(), java.awt.Font.BOLD, lblsAlignment[i].getFont().getSize()));
          lblsValues[i].setFont(new java.awt.Font(lblsValues[i].getFont().getName(), java.awt.Font.BOLD, lblsValues[i].getFont().getSize()));
          lblsRanges[i].setFont(new java.awt.Font(lblsRanges[i].getFont().getName(), java.awt.Font.BOLD, lblsRanges[i].getFont().getSize()));
        } else if (i == critZ) {
          lblsAlignment[i].setText("Z : " + ephs.critNames[i]);
          lblsValues[i].setText("Z : " + ephs.critNames[i]);
          lblsRanges[i].setText("Z : " + ephs.critNames[i]);
          lblsAlignment[i].setFont(new java.awt.Font(lblsAlignment[i].getFont().getName(), java.awt.Font.BOLD, lblsAlignment[i].getFont().getSize()));
          lblsValues[i].setFont(new java.awt.Font(lblsValues[i].getFont().getName(), java.awt.Font.BOLD, lblsValues[i].getFont().getSize()));
          lblsRanges[i].setFont(new java.awt.Font(lblsRanges[i].getFont().getName(), java.awt.Font.BOLD, lblsRanges[i].getFont().getSize()));
        } else {
          lblsAlignment[i].setText("     " + ephs.critNames[i]);
          lblsValues[i].setText("     " + ephs.critNames[i]);
          lblsRanges[i].setText("     " + ephs.critNames[i]);
          lblsAlignment[i].setFont(new java.awt.Font(lblsAlignment[i].getFont().getName(), java.awt.Font.PLAIN, lblsAlignment[i].getFont().getSize()));
          lblsValues[i].setFont(new java.awt.Font(lblsValues[i].getFont().getName(), java.awt.Font.PLAIN, lblsValues[i].getFont().getSize()));
          lblsRanges[i].setFont(new java.awt.Font(lblsRanges[i].getFont().getName(), java.awt.Font.PLAIN, lblsRanges[i].getFont().getSize()));
        }
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Handles one checkbox of the arrange grid. cr and cc are the row and column it was created at
   * in ephInit, and column 3 is the scroll-bar role.
   */
  class CheckAdapter implements java.awt.event.ItemListener {
    int cr, cc;
    AWTDesignApplet adaptee;

    public CheckAdapter(AWTDesignApplet adaptee, int cr, int cc) {
      this.adaptee = adaptee;
      this.cr = cr;
      this.cc = cc;
    }

    public void itemStateChanged(java.awt.event.ItemEvent e) {
      synchronized (lock) {
        int[] _crits = null;
        if (e.getStateChange() == ItemEvent.SELECTED) {
          // Columns 0 to 2 allow one criterion each, so checking one clears that column in every
          // other row. Column 3 may be checked in many rows.
          if (cc != 3)
            for (int i = 0; i < adaptee.ephs.critCount(); i++) {
              if (i != cr && adaptee.chksAlignment[i][cc].getState()) {
                adaptee.chkgrsAlignment[i].setSelectedCheckbox(null);
              }
            }

          // The row's group now holds the new column, so this criterion leaves whatever axis it
          // held before.
          if (adaptee.critX == cr) adaptee.critX = -1;
          if (adaptee.critY == cr) adaptee.critY = -1;
          if (adaptee.critZ == cr) adaptee.critZ = -1;
          // Collects the scroll-bar criteria in ascending index order. With none checked, _crits
          // stays null and critSelect removes every extra scroll bar.
          int n = 0;
          for (int i = 0; i < adaptee.ephs.critCount(); i++) {
            if (adaptee.chksAlignment[i][3].getState()) n++;
          }
          if (n > 0) {
            _crits = new int[n];
            for (int i = 0, j = 0; i < adaptee.ephs.critCount(); i++) {
              if (adaptee.chksAlignment[i][3].getState()) _crits[j++] = i;
            }
          }
          switch (cc) {
            case 0:
              adaptee.critSelect(cr, adaptee.critY, adaptee.critZ, _crits);
              break;
            case 1:
              adaptee.critSelect(adaptee.critX, cr, adaptee.critZ, _crits);
              break;
            case 2:
              adaptee.critSelect(adaptee.critX, adaptee.critY, cr, _crits);
              break;
            default:
              adaptee.critSelect(adaptee.critX, adaptee.critY, adaptee.critZ, _crits);
          }
        } else if (e.getStateChange() == ItemEvent.DESELECTED) {
          // Only the Z and scroll-bar roles can be unchecked, and unchecking an X or Y box is
          // ignored.
          if (cc == 2 || cc == 3) adaptee.chkgrsAlignment[cr].setSelectedCheckbox(null);
          else return;
          if (cc == 2) critZ = -1;
          int n = 0;
          for (int i = 0; i < adaptee.ephs.critCount(); i++) {
            if (adaptee.chksAlignment[i][3].getState()) n++;
          }
          if (n > 0) {
            _crits = new int[n];
            for (int i = 0, j = 0; i < adaptee.ephs.critCount(); i++) {
              if (adaptee.chksAlignment[i][3].getState()) _crits[j++] = i;
            }
          }
          adaptee.critSelect(adaptee.critX, adaptee.critY, adaptee.critZ, _crits);
        }
      }
    }
  }

  /**
   * A press starts lowering the bottom bound of crit by delta on each timer tick. Release stops it
   * by resetting critRCh to -1.
   */
  public static class BMinRangesAdapter extends MouseAdapter {
    private final AWTDesignApplet owner;
    int crit;
    double delta;

    public BMinRangesAdapter(AWTDesignApplet owner, int crit, double delta) {
      this.owner = owner;
      this.crit = crit;
      this.delta = delta;
    }

    public void mousePressed(MouseEvent e) {
      synchronized (owner.lock) {
        owner.critRCh = crit;
        owner.deltaRCh = delta;
        owner.crchTop = false;
        owner.crchIncrease = false;
      }
    }

    public void mouseReleased(MouseEvent e) {
      synchronized (owner.lock) {
        owner.critRCh = -1;
      }
    }
  }

  /**
   * Works like BMinRangesAdapter but raises the bottom bound, because crchTop is false and
   * crchIncrease is true.
   */
  public static class BMaxRangesAdapter extends MouseAdapter {
    private final AWTDesignApplet owner;
    int crit;
    double delta;

    public BMaxRangesAdapter(AWTDesignApplet owner, int crit, double delta) {
      this.owner = owner;
      this.crit = crit;
      this.delta = delta;
    }

    public void mousePressed(MouseEvent e) {
      synchronized (owner.lock) {
        owner.critRCh = crit;
        owner.deltaRCh = delta;
        owner.crchTop = false;
        owner.crchIncrease = true;
      }
    }

    public void mouseReleased(MouseEvent e) {
      synchronized (owner.lock) {
        owner.critRCh = -1;
      }
    }
  }

  /**
   * A press starts lowering the top bound of crit on each tick, because crchTop is true and
   * crchIncrease is false. Release stops it.
   */
  public static class TMinRangesAdapter extends MouseAdapter {
    private final AWTDesignApplet owner;
    int crit;
    double delta;

    public TMinRangesAdapter(AWTDesignApplet owner, int crit, double delta) {
      this.owner = owner;
      this.crit = crit;
      this.delta = delta;
    }

    public void mousePressed(MouseEvent e) {
      synchronized (owner.lock) {
        owner.critRCh = crit;
        owner.deltaRCh = delta;
        owner.crchTop = true;
        owner.crchIncrease = false;
      }
    }

    public void mouseReleased(MouseEvent e) {
      synchronized (owner.lock) {
        owner.critRCh = -1;
      }
    }
  }

  /**
   * A press starts raising the top bound of crit on each tick, and release stops it.
   */
  public static class TMaxRangesAdapter extends MouseAdapter {
    private final AWTDesignApplet owner;
    int crit;
    double delta;

    public TMaxRangesAdapter(AWTDesignApplet owner, int crit, double delta) {
      this.owner = owner;
      this.crit = crit;
      this.delta = delta;
    }

    public void mousePressed(MouseEvent e) {
      synchronized (owner.lock) {
        owner.critRCh = crit;
        owner.deltaRCh = delta;
        owner.crchTop = true;
        owner.crchIncrease = true;
      }
    }

    public void mouseReleased(MouseEvent e) {
      synchronized (owner.lock) {
        owner.critRCh = -1;
      }
    }
  }

  /**
   * Toggles continuous decrease of the scroll bar at position crit in crits and stops its
   * increase. timerEvent does the stepping and clamps at the minimum.
   */
  class CritLeftAdapter implements java.awt.event.ActionListener {
    int crit;

    CritLeftAdapter(int crit) {
      this.crit = crit;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
      synchronized (lock) {
        leftMoves[crit] = !leftMoves[crit];
        rightMoves[crit] = false;
      }
    }
  }

  /**
   * Toggles continuous increase of the scroll bar at position crit and stops its decrease.
   * timerEvent clamps at the maximum and switches the toggle off there.
   */
  class CritRightAdapter implements java.awt.event.ActionListener {
    int crit;

    CritRightAdapter(int crit) {
      this.crit = crit;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
      synchronized (lock) {
        rightMoves[crit] = !rightMoves[crit];
        leftMoves[crit] = false;
      }
    }
  }
}
