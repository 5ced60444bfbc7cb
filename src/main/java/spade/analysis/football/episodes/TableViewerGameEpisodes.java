/*
 * Shows game episodes in a JTable viewer that adds pitch columns after the parent model's columns,
 * each drawn by a JLabelFootball renderer, plus pop-up menus for choosing what each pitch column
 * shows. vhsFeatures holds one set of chosen feature labels per pitch column and is passed to the
 * episode table model and, when present, the aggregate model after every change, followed by a
 * repaint. Right-clicking a cell also offers a time filter sent through the supervisor and a
 * launch of the configured VLC path with the episode's start and stop times. setNPitches resizes
 * vhsFeatures, updates the model and resets the view, and createTableModel hands the current count
 * and sets to each new model.
 */
package spade.analysis.football.episodes;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import spade.analysis.system.Supervisor;
import spade.time.TimeCount;
import spade.time.TimeReference;
import spade.vis.dataview.TableViewerNew;

public class TableViewerGameEpisodes extends TableViewerNew {
  int nPitches = 0; //how many pitch wraps to show
  public int getnPitches() {
    return nPitches;
  }
  /**
   * Multiplier of the table's base row height; starting at 1 means the initial height is the base
   * height.
   */
  int rowHeightFactor = 1;
  public int getRowHeightFactor() {
    return rowHeightFactor;
  }
  /**
   * Optional aggregate model; while null, menu changes reach only the episode table model.
   */
  TableViewerGameEpisodesAggrTblModel tblModelAggr = null;
  //Vector of hashsets (one for each pitch wrap) of values selected in menu:
  Vector<HashSet<String>> vhsFeatures = new Vector<HashSet<String>>();
  public void setTableViewerGameEpisodesAggrTblModel(
      TableViewerGameEpisodesAggrTblModel tblModelAggr) {
    this.tblModelAggr = tblModelAggr;
  }
  public TableViewerGameEpisodes(GameEpisodeCollection dt, Supervisor sup,
      PropertyChangeListener owner) {
    super(dt, sup, owner);
  }
  public void createTableModel() {
    tblModel = new TableViewerGameEpisodesTblModel(dt, visibleAttr,
        queryNumbers);
    // a model made anew (on reset) keeps the pitch columns of the viewer
    getGeTblModel().setNPitches(nPitches);
    getGeTblModel().setVhsFeatures(vhsFeatures);
  }
  public TableViewerGameEpisodesTblModel getGeTblModel() {
    return (TableViewerGameEpisodesTblModel)tblModel;
  }
  public GameEpisodeCollection getGeDT() {
    return (GameEpisodeCollection)dt;
  }
  /**
   * The pop-up mouse listeners are attached to the table and its header each time the table is
   * fetched here.
   */
  public JTable getTable() {
    tbl = super.getTable();
    setupPopupMenu();
    return tbl;
  }
  /**
   * The current factor divides the current height to recover the base: height 16 at factor 1 gives
   * base 16, setRowHeight(3) gives 48, and a later setRowHeight(2) computes 48/3=16 and sets 32.
   */
  public void setRowHeight(int rowHeightFactor) {
    if (rowHeightFactor!=this.rowHeightFactor) {
      int standardRowHeight=tbl.getRowHeight()/this.rowHeightFactor;
      this.rowHeightFactor=rowHeightFactor;
      tbl.setRowHeight(rowHeightFactor*standardRowHeight);
      tbl.repaint();
    }
  }
  public void setupTableRenderers() {
    super.setupTableRenderers();
    setupPitchRenderers();
  }

  /**
   * The vector is grown or trimmed at its end so index i stays the set of pitch i: going from 3 to
   * 1 removes the sets of pitches 2 and 1 and keeps pitch 0's choices.
   */
  public void setNPitches(int nPitches) {
    if (nPitches!=this.nPitches) {
      if (nPitches>this.nPitches) {
        for (int i=this.nPitches; i<nPitches; i++)
          vhsFeatures.add(new HashSet<String>());
      }
      else {
        for (int i=this.nPitches; i>nPitches; i--)
          vhsFeatures.remove(vhsFeatures.size()-1);
      }
      this.nPitches=nPitches;
      getGeTblModel().setNPitches(nPitches);
      reset(true);
    }
  }
  protected void setupPitchRenderers() {
    //renderers for pitch columns
    for (int i=0; i<nPitches; i++) {
      // Pitch columns follow the parent's columns: with 10 parent columns and 2 pitches, columns
      // 10 and 11 get the renderer.
      TableColumn tc=tbl.getColumnModel().getColumn(getGeTblModel().getParentsColumnCount()+i);
      JLabelFootball jlf=new JLabelFootball();
      tc.setCellRenderer(jlf);
    }
  } //setupPitchRenderers
  /**
   * Returns the pitch number for the column at the given point, negative if it is not a pitch column
   */
  protected int getPitchN(Point p) {
    // The view column is mapped to its model index and the parent column count subtracted: with 10
    // parent columns, model column 11 gives pitch 1 and column 4 gives -6.
    int pn=-1;
    if (p!=null) {
      int col=tbl.columnAtPoint(p);
      int col1=-1;
      if (col>=0)
        col1=tbl.convertColumnIndexToModel(col);
      if (col1>=0)
        pn=col1-getGeTblModel().getParentsColumnCount();
    }
    return pn;
  }

  protected void setupPopupMenu() {
    //popup for column header
    tbl.getTableHeader().addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        //1. check if clicked column is player pitch
        int pn=getPitchN(tbl.getTableHeader().getMousePosition());
        if (pn>=0)
          setupMenuCont(new JPopupMenu(),pn, e.getComponent(), e.getX(),e.getY());
        super.mouseReleased(e);
      }
    });

    //popup for cell: video, time filter and pitch features
    tbl.addMouseListener(new MouseAdapter() {
      //Called whenever the user let go of the mouse button on the component
      public void mouseReleased(MouseEvent e) {
        // Only the right button opens the cell menu; the following if, written without braces, is
        // the whole body of this check.
        if (e.getButton()==MouseEvent.BUTTON3) //shows requests popup menu
        if (tbl.getMousePosition()!=null) {
          final Point p=tbl.getMousePosition();
          int selectedRow = tbl.rowAtPoint(p);
          // A click below the last row gives -1.
          if (selectedRow<0) return;
          // The view row (after sorting) becomes a model row, then through queryNumbers the record
          // index into the episode list.
          selectedRow=tbl.convertRowIndexToModel(selectedRow);
          if (queryNumbers!=null)
            selectedRow = queryNumbers.elementAt(selectedRow); //map table row to record number
          // Final copy so the anonymous listener can use the record index.
          final int finalSelectedRow = selectedRow;

          JPopupMenu menu=new JPopupMenu();
          JMenuItem mit;

          mit = new JMenuItem("Video for episode #"+selectedRow+": "+getGeDT().episodes.get(selectedRow).t0+".."+getGeDT().episodes.get(selectedRow).tEnd);
          menu.add(mit);
          mit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e){
              showVideo(finalSelectedRow);
            }
          });

          if (supervisor!=null) {
            final GameEpisode gep=getGeDT().episodes.get(selectedRow);
            mit = new JMenuItem("Time filter for episode #"+selectedRow+": "+gep.t0+".."+gep.tEnd);
            menu.add(mit);
            mit.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e){
                TimeReference tr=new TimeReference(gep.t0,gep.tEnd);
                // Broadcasts the episode's interval under "time_interval_selection" for other
                // views to react to.
                supervisor.notifyGlobalPropertyChange("time_interval_selection", tr);
              }
            });
          }
          // setupMenuCont shows the menu itself, so the else branch shows it only for non-pitch
          // cells.
          int pn=getPitchN(p);
          if (pn>=0) {
            menu.addSeparator();
            setupMenuCont(menu, pn, e.getComponent(), e.getX(),e.getY());
          }
          else
            menu.show(e.getComponent(),e.getX(),e.getY());
        }
        super.mouseReleased(e);
      }
    });
  }

  /**
   * Each row becomes one submenu titled by the text before the colon; the full strings are what is
   * stored in the feature sets, so renaming an entry changes the stored labels.
   */
  public static String sCmd[][]={{"Ball: trajectory","Ball: vector","Ball: average point"},
      {"Left team: trajectory"},{"Right team: trajectory"},
      {"Left team players: trajectories","Left team players: vectors","Left team players: average points"},
      {"Right team players: trajectories","Right team players: vectors","Right team players: average points"},

      {"Left team lanes: start","Left team lanes: end","Left team lanes: average"},
      {"Right team lanes: start","Right team lanes: end","Right team lanes: average"},
      {"Left team lanes in attack: start","Left team lanes in attack: end","Left team lanes in attack: average"},
      {"Right team lanes in attack: start","Right team lanes in attack: end","Right team lanes in attack: average"},
      {"Left team lanes in defence: start","Left team lanes in defence: end","Left team lanes in defence: average"},
      {"Right team lanes in defence: start","Right team lanes in defence: end","Right team lanes in defence: average"},
      {"Passes: all","Passes: long forward","Passes: long (>10m) all","Passes: short (<10m)"},
      {"Shots: all"}
  };
  public static String sLanes[][]={{"LV","IVL","IVZ","IVR","RV"},{"DLM","DML","DMZ","DMR","DRM","LM","HL","MZ","HR","RM","OLM","OHL","ZO","OHR","ORM"},
      {"HST","LA","STL","STZ","STR","RA"}};
  public static String sLanesCmp[][]={{"backleft","back","backright"},{"left","centre","right"},{"frontleft","front","frontright"}};

  protected void setupMenuCont(JPopupMenu menu, final int pn, Component c, int x,int y) {
    // pn must be below vhsFeatures.size(), which setNPitches keeps equal to nPitches; the check
    // boxes are kept in cbmi so "clear!" can untick them.
    final HashSet<String> hsFeatures=vhsFeatures.elementAt(pn);
    final JCheckBoxMenuItem cbmi[][]=new JCheckBoxMenuItem[sCmd.length][];
    for (int i=0; i<sCmd.length; i++) {
      cbmi[i]=new JCheckBoxMenuItem[sCmd[i].length];
      String[] s=sCmd[i][0].split(":"); //first part of menu entry as submenu title
      JMenu subMenu=new JMenu(s[0]); menu.add(subMenu);
      for (int j=0; j<sCmd[i].length; j++) {
        // Each box starts ticked if its label is already in the set, so a reopened menu shows
        // earlier choices.
        cbmi[i][j]=new JCheckBoxMenuItem(sCmd[i][j],hsFeatures.contains(sCmd[i][j]));
        subMenu.add(cbmi[i][j]);
        final int ii=i, jj=j;
        cbmi[i][j].addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Ticking adds the label and unticking removes it; both models then get the vector and
            // the table repaints.
            if (cbmi[ii][jj].getState()) hsFeatures.add(sCmd[ii][jj]);
            else hsFeatures.remove(sCmd[ii][jj]);
            getGeTblModel().setVhsFeatures(vhsFeatures);
            if (tblModelAggr!=null) tblModelAggr.setVhsFeatures(vhsFeatures);
            tbl.repaint();
          }
        });
      }
    }
    //clear command
    if (hsFeatures.size()>0) {
      // "clear!" is offered only when the pitch already has at least one feature chosen.
      menu.addSeparator();
      JMenuItem miClear=new JMenuItem("clear!");
      menu.add(miClear);
      miClear.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Unticks every box and removes every sCmd label from this pitch's set, leaving other
          // pitches unchanged.
          for (int i=0; i<cbmi.length; i++)
            for (int j=0; j<cbmi[i].length; j++) {
              cbmi[i][j].setState(false);
              hsFeatures.remove(sCmd[i][j]);
            }
          getGeTblModel().setVhsFeatures(vhsFeatures);
          if (tblModelAggr!=null) tblModelAggr.setVhsFeatures(vhsFeatures);
          tbl.repaint();
        }
      });
    }
    menu.show(c,x,y);
  } //setupMenuCont

  protected void showVideo(int recN) {
    // VideoFPS is unboxed straight to int, so it must be set as an Integer; VideoTimeOffset may be
    // absent and is then ignored.
    String strPathToVLC=(String)supervisor.getSystemSettings().getParameter("PathToVLC");
    String strVideoFile=(String)supervisor.getSystemSettings().getParameter("VideoFile");
    int fps=(Integer)supervisor.getSystemSettings().getParameter("VideoFPS");
    Integer timeOffset=(Integer)supervisor.getSystemSettings().getParameter("VideoTimeOffset");

    GameEpisode gep=((GameEpisodeCollection)dt).episodes.get(recN);
    // Offset of t0 from the ball layer's start; for TimeCount with fps>0 the frame count is
    // divided by fps and rounded, e.g. 250 frames at 25 fps gives 10 s, and an offset of 5 makes
    // start 15.
    long relTime=gep.t0.subtract(getGeDT().ballLayer.getTimeSpan().getValidFrom(),'s');
    if (gep.t0 instanceof TimeCount && fps>0) relTime=Math.round((double)relTime/(double)fps);
    long start=relTime;
    if (timeOffset!=null)
      start+=(long)timeOffset.intValue();
    relTime=gep.tEnd.subtract(getGeDT().ballLayer.getTimeSpan().getValidFrom(),'s');
    //frame counts are converted to seconds
    if (gep.t0 instanceof TimeCount && fps>0) relTime=Math.round((double)relTime/(double)fps);
    long end=relTime;
    if (timeOffset!=null)
      end+=(long)timeOffset.intValue();

    // Each argument is a separate array element, so no shell parses the paths.
    String[] cmd={strPathToVLC,strVideoFile,
        "--start-time="+start,
        "--stop-time="+end};

    System.out.print("t0="+gep.t0+", tEnd="+gep.tEnd+", VLC:");
    for (int i=0; i<cmd.length; i++)
      System.out.print(" "+cmd[i]);
    System.out.println();

    // Player output goes to this program's console; the process is started and not waited for.
    ProcessBuilder pb=new ProcessBuilder(cmd);
    pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
    pb.redirectError(ProcessBuilder.Redirect.INHERIT);
    // A failure to launch is only printed, so the menu action ends quietly.
    try {
      pb.start();
    }
    catch (Exception ex) { System.out.println("* exception "+ex); }
  } //showVideo

} // class TableViewerGameEpisodes
