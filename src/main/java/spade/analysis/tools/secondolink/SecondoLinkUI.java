/*
 * Links the application to a Secondo server. After connecting and choosing a database, the user
 * can send identifiers or selected time periods of active trajectories from a map layer to Secondo
 * as restored relations, and optionally filter or join a Secondo dataset with them there. The user
 * can also load a query result back as a trajectory layer, a table or extra attributes. run calls
 * connectToSecondo, then openDB, and only then builds the window whose buttons actionPerformed
 * dispatches. All commands share the connection si and dbName, which closeLink resets; objList and
 * objNames are set only while a dataset dialog is open, for the count button.
 */
package spade.analysis.tools.secondolink;

import core.ActionDescr;
import core.ResultDescr;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Vector;

import sj.lang.ESInterface;
import sj.lang.IntByReference;
import sj.lang.ListExpr;
import sj.lang.ServerErrorCodes;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.DataLoader;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.analysis.tools.SingleInstanceTool;
import spade.analysis.tools.moves.TrajectoriesTableBuilder;
import spade.lib.basicwin.CManager;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.Dialogs;
import spade.lib.basicwin.Line;
import spade.lib.basicwin.MultiSelector;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.IdUtil;
import spade.lib.util.IntArray;
import spade.time.Date;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.time.data.TimeReferencedObject;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.SpatialEntity;
import spade.vis.database.ThematicDataItem;
import spade.vis.database.TimeFilter;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DGeoObject;
import spade.vis.dmap.DMovingObject;
import spade.vis.dmap.DrawingParameters;
import spade.vis.space.GeoLayer;
import spade.vis.space.LayerManager;

/**
 * Single-instance tool that also listens to its own buttons and window. Every Secondo command goes
 * through si, and its result list, error code and error message are read right after the call
 * returns, so each button handler runs its whole dialogue with Secondo before returning.
 */
public class SecondoLinkUI extends BaseAnalyser
implements SingleInstanceTool, ActionListener, WindowListener {

  /**
   * Control window. It stays null until run has connected and opened a database, and is set back
   * to null whenever the link is closed, which lets run tell a first start from a repeated call.
   */
  private Frame frame=null;
  /**
  * The interface to Secondo.
  */
  protected ESInterface si=null;
  /**
  * IP address of Secondo
  */
  protected static String secIPAddr=System.getProperty("secondo.host","localhost");
  /**
  * The name of the database currently opened in Secondo
  */
  protected String dbName=null;
  /**
   * For displaying the database name
  */
  protected Label labDBName=null;

  /**
   * A repeated call only brings the existing window forward. Otherwise it connects (prompting for
   * the address), lets the user choose a database, and only then builds the window; if either step
   * is cancelled or fails, nothing is shown and frame stays null.
   */
  public void run(ESDACore core) {
    if (frame!=null) {
      frame.toFront();
      return;
    }
    if (core==null || core.getUI()==null)
      return;
    this.core=core;
    if (!connectToSecondo(null)) return;

    if (!openDB()) return;

    // The window content is a column: the database label, three connection buttons, one row per
    // data-exchange command, then Close. Each button's action command string is what
    // actionPerformed dispatches on.
    Panel mainP=new Panel(new ColumnLayout()), p;
    p=new Panel(new FlowLayout(0,10,2)); mainP.add(p);
    p.add(new Label("Current database:"));
    labDBName=new Label(dbName,Label.CENTER);
    p.add(labDBName);
    p=new Panel(new FlowLayout(1,10,3)); mainP.add(p);
    Button b=new Button("Reopen");
    p.add(b);
    b.setActionCommand("reopen");
    b.addActionListener(this);
    b=new Button("Open another database");
    p.add(b);
    b.setActionCommand("open_another");
    b.addActionListener(this);
    b=new Button("Reconnect and reopen");
    p.add(b);
    b.setActionCommand("reconnect");
    b.addActionListener(this);
    mainP.add(new Line(false));
    p=new Panel(new FlowLayout(1,0,3)); mainP.add(p);
    b=new Button("Send identifiers of selected objects to Secondo");
    p.add(b);
    b.setActionCommand("send_ids");
    b.addActionListener(this);
    p=new Panel(new FlowLayout(1,0,3)); mainP.add(p);
    b=new Button("Send selected segments (time periods) to Secondo");
    p.add(b);
    b.setActionCommand("send_segments");
    b.addActionListener(this);
    p=new Panel(new FlowLayout(1,0,3)); mainP.add(p);
    b=new Button("Get data from Secondo");
    p.add(b);
    b.setActionCommand("get");
    b.addActionListener(this);
    mainP.add(new Line(false));
    p=new Panel(new FlowLayout(2,10,3)); mainP.add(p);
    b=new Button("Close");
    p.add(b);
    b.setActionCommand("close");
    b.addActionListener(this);

    frame=new Frame("Link to Secondo");
    frame.setLayout(new BorderLayout());
    frame.add(mainP,BorderLayout.CENTER);

    frame.pack();
    // By default the window sits 50 pixels below the screen top and 50 pixels left of the right
    // edge. When the main frame is visible, the window goes to the main frame's right at the same
    // top and is pulled back to stay on screen. For example, with a 1920-pixel-wide screen, a main
    // frame at x=0 of width 1700 and a 400-pixel window, x=1700 would overflow, so x becomes 1520.
    Dimension ss=Toolkit.getDefaultToolkit().getScreenSize();
    Dimension fs=frame.getSize();
    Frame mainFrame=core.getUI().getMainFrame();
    int x=ss.width-fs.width-50, y=50;
    if (mainFrame!=null && mainFrame.isVisible()) {
      Point l=mainFrame.getLocation();
      Dimension mfs=mainFrame.getSize();
      if (l!=null && mfs!=null) {
        y=l.y;
        if (y+fs.height>ss.height)
          y=ss.height-fs.height;
        x=l.x+mfs.width;
        if (x+fs.width>ss.width)
          x=ss.width-fs.width;
      }
    }
    frame.setLocation(x,y);
    frame.addWindowListener(this);
    frame.setVisible(true);
  }

  /**
   * Extracts a flat list of names from a command result. Starting at the result's second element,
   * it steps along that list to its last item and takes that item, whose elements become the
   * strings. For example, a second element (DATABASES (A B)) leads to (A B) and yields {"A","B"}.
   * It returns null for a null result, an empty path or an empty final list.
   */
  protected String[] getStrings(ListExpr resultList) {
    if (resultList==null) return null;
    ListExpr value=resultList.second(), first, rest;
    for (int i=1; value!=null&&!value.isEmpty(); i++) {
      first=value.first();
      rest=value.rest();
      if (rest==null || rest.isEmpty()) {
        value=first;
        break;
      }
      value=rest;
    }
    if (value==null||value.isEmpty())
      return null;
    int nDB=value.listLength();
    if (nDB<1) return null;
    String strings[]=new String[nDB];
    for (int i=0; i<nDB && !value.isEmpty(); value=value.rest(), i++)
      strings[i]=value.first().textValue();
    return strings;
  }

  /**
   * Returns the loaded tables that are DataTable instances and already hold data, in data keeper
   * order, or null instead of an empty vector. transformSecondoData offers these as targets for
   * static attributes and picks among them by the same index.
   */
  protected Vector<DataTable> getTables() {
    if (core==null) return null;
    DataKeeper dk=core.getDataKeeper();
    if (dk==null || dk.getTableCount()<1) return null;
    Vector<DataTable> tables=new Vector<DataTable>(dk.getTableCount(),10);
    for (int i=0; i<dk.getTableCount(); i++) {
      AttributeDataPortion tbl=dk.getTable(i);
      if (tbl.hasData() && (tbl instanceof DataTable))
        tables.addElement((DataTable)tbl);
    }
    if (tables.size()<1) return null;
    return tables;
  }

  /**
   * Collects layers of the current map viewer that hold trajectories, judged only by whether the
   * first object of a non-empty DGeoLayer is a DMovingObject. The send methods cast each active
   * object of a chosen layer on that basis. It returns null when there is no viewer, no layer
   * manager or no such layer, so callers test for null, not emptiness.
   */
  protected Vector<DGeoLayer> getLayersWithTrajectories() {
    if (core==null || core.getUI()==null)
      return null;
    if (core.getUI().getCurrentMapViewer()==null ||
        core.getUI().getCurrentMapViewer().getLayerManager()==null)
      return null;
    LayerManager lman=core.getUI().getCurrentMapViewer().getLayerManager();
    Vector moveLayers=new Vector(lman.getLayerCount(),1);
    for (int i=0; i<lman.getLayerCount(); i++) {
      GeoLayer layer=lman.getGeoLayer(i);
      if (layer instanceof DGeoLayer)
        if (layer.getObjectCount()>0 && layer.getObjectAt(0) instanceof DMovingObject)
          moveLayers.addElement(layer);
    }
    if (moveLayers.size()<1) return null;
    return moveLayers;
  }

  /**
   * Writes the identifiers of the currently active trajectories of a chosen layer into a
   * one-column relation file and has Secondo restore it under a user-given name. If the user
   * agrees, it then creates in Secondo a new dataset holding only those records of a chosen
   * dataset whose identifier field matches one of the sent identifiers.
   */
  protected void sendIdsToSecondo() {
    if (core==null || core.getUI()==null)
      return;
    Vector moveLayers=getLayersWithTrajectories();
    if (moveLayers==null) {
      showMessage("No layers with trajectories found!",true);
      return;
    }
    Panel mainP=new Panel(new BorderLayout());
    mainP.add(new Label("Select the layer with trajectories (to send identifiers to Secondo):"),BorderLayout.NORTH);
    // The list shows at least five rows, and the last layer is preselected.
    List list=new List(Math.max(moveLayers.size()+1,5));
    for (int i=0; i<moveLayers.size(); i++)
      list.add(((DGeoLayer)moveLayers.elementAt(i)).getName());
    list.select(list.getItemCount()-1);
    mainP.add(list,BorderLayout.CENTER);
    Panel p=new Panel(new BorderLayout());
    p.add(new Label("Set name:"),BorderLayout.WEST);
    TextField tfSetName=new TextField("selected_ids");
    p.add(tfSetName,BorderLayout.CENTER);
    mainP.add(p,BorderLayout.SOUTH);
    OKDialog dia=new OKDialog(core.getUI().getMainFrame(),"Send identifiers to Secondo",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;
    int idx=list.getSelectedIndex();
    if (idx<0) return;

    DGeoLayer moveLayer=(DGeoLayer)moveLayers.elementAt(idx);
    // If the layer is time-filtered, only trajectories with positions inside the filter period are
    // sent. With no active filter, both bounds stay null and are passed unchanged to
    // getPosIndexRangeForTimeInterval.
    TimeFilter tf=moveLayer.getTimeFilter();
    TimeMoment tft1=null, tft2=null;
    if (tf!=null && tf.areObjectsFiltered()) {
      tft1=tf.getFilterPeriodStart();
      tft2=tf.getFilterPeriodEnd();
    }
    // A blank or missing set name falls back to selected_ids. The name is inserted unquoted into
    // the delete and restore commands and into the later hashjoin.
    String idSetName=tfSetName.getText();
    if (idSetName==null)
      idSetName="selected_ids";
    else {
      idSetName=idSetName.trim();
      if (idSetName.length()<1)
        idSetName="selected_ids";
    }
    // Both send methods overwrite this same relative file. Its absolute path is passed to the
    // restore command.
    String path="tmpFile.txt";
    File tmpFile=new File(path);
    FileWriter fw=null;
    try {
      fw=new FileWriter(tmpFile);
    } catch (IOException ex) {
      showMessage("Failed to create a temporary file: "+ex.toString(),true);
      System.err.println("Failed to create a temporary file: "+ex.toString());
      return;
    }
    PrintWriter out = new PrintWriter(fw);
    // The file is a nested-list object description: a header with the object name, the type of a
    // relation whose tuples have a single string field Id, and then one parenthesised tuple per
    // sent identifier.
    out.println("(OBJECT "+idSetName+" ()");
    out.println("   (rel(tuple((Id string)))) ");
    out.print("   (");
    int count=0;
    // An object is written only if it is active in the layer, has at least one active segment and
    // has a position index range for the filter period. Identifiers are separated by spaces, and a
    // new indented line starts before every tenth one, so the 1st, 11th, 21st and later such
    // identifiers begin new lines.
    for (int i=0; i<moveLayer.getObjectCount(); i++)
      if (moveLayer.isObjectActive(i)) {
        DMovingObject mobj=(DMovingObject)moveLayer.getObject(i);
        if (mobj.isAnySegmActive()) {
          int ii[]=mobj.getPosIndexRangeForTimeInterval(tft1,tft2);
          if (ii!=null) {
            if (count>0)
              out.print(" ");
            if (count%10==0) {
              out.println();
              out.print("    ");
            }
            out.print("(\""+mobj.getIdentifier()+"\")");
            ++count;
          }
        }
      }
    out.println(" ))");
    out.println("");
    out.close();
    // The file is already written and closed when this check runs, so with no active trajectories
    // it stays on disk but no command is sent to Secondo.
    if (count<1) {
      showMessage("No active trajectories!",true);
      return;
    }
    IntByReference errorCode=new IntByReference();
    IntByReference errorPos=new IntByReference();
    ListExpr resultList=new ListExpr();
    StringBuffer errorMessage=new StringBuffer();
    // Any existing object with the same name is deleted first so that restore can recreate it. The
    // delete's outcome is overwritten by the restore call, and the same result and error holders
    // are reused by every later command.
    si.secondo("delete "+idSetName, resultList, errorCode, errorPos, errorMessage);
    // The relative temporary file is resolved against the working directory here, and the
    // resulting absolute path is what the restore command names.
    String q="restore "+idSetName+" from '"+tmpFile.getAbsolutePath()+"'";
    System.out.println("command: "+q);
    long t0=System.currentTimeMillis();
    si.secondo(q, resultList, errorCode, errorPos, errorMessage);
    long t1=System.currentTimeMillis();
    System.out.println("Restoring the relation in Secondo took "+(t1-t0)+" msec = "+(t1-t0)/1000f+" sec");
    if (errorCode.value!=0) {
      // error restoring the relation
      showMessage("Secondo could not restore the relation "+idSetName+"!",true);
      System.err.println("Error during restoring the relation "+idSetName);
      System.err.println("ErrorCode:"+ServerErrorCodes.getErrorMessageText(errorCode.value));
      System.err.println("ErrorMessage:"+errorMessage);
      System.out.println("command: "+q);
      return;
    }

    showMessage("Relationt "+idSetName+" successfully restored in Secondo!",false);
    System.out.println("Relation "+idSetName+" successfully restored in Secondo!");

    if (!Dialogs.askYesOrNo(getFrame(),
        "Use the identifiers in \""+idSetName+"\" to filter some dataset in Secondo?",
        "Filter?"))
      return;


    t0=System.currentTimeMillis();
    // For filtering, the list of database objects is fetched and shown. objList and objNames are
    // kept in fields so that the dialog's "Get count of items" button, handled in actionPerformed,
    // can look up the selected object's name.
    si.secondo("list objects", resultList, errorCode, errorPos, errorMessage);
    if (errorCode.value!=0) {
      // error in getting list of objects
      showMessage("Could not get a list of existing objects (datasets) from Secondo",true);
      System.err.println("Could not get a list of existing objects (datasets) from Secondo");
      return;
    }
    t1=System.currentTimeMillis();
    System.out.println("Getting object list from Secondo took "+(t1-t0)+" msec = "+(t1-t0)/1000f+" sec");

    objNames=getObjectNames(resultList);
    if (objNames==null) {
      // error in getting list of objects
      showMessage("Could not get a list of existing objects (datasets) from Secondo",true);
      System.err.println("Could not get a list of existing objects (datasets) from Secondo");
      return;
    }
    objList=new List(Math.min(objNames.length,10));
    for (int i=0; i<objNames.length; i++)
      objList.add(objNames[i]);
    mainP=new Panel(new BorderLayout());
    mainP.add(new Label("Select the dataset to filter:"),BorderLayout.NORTH);
    mainP.add(objList,BorderLayout.CENTER);
    objList.select(0);
    Button b=new Button("Get count of items");
    b.setActionCommand("count");
    b.addActionListener(this);
    p=new Panel(new ColumnLayout());
    mainP.add(p,BorderLayout.SOUTH);
    Panel pp=new Panel(new FlowLayout(1,0,5));
    pp.add(b);
    p.add(pp);
    p.add(new Line(false));
    pp=new Panel(new BorderLayout());
    pp.add(new Label("Name for the filtered dataset:"),BorderLayout.WEST);
    TextField tfFiltSetName=new TextField("selected_traj");
    pp.add(tfFiltSetName,BorderLayout.CENTER);
    p.add(pp);
    dia=new OKDialog(frame,"Dataset to filter?",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;
    idx=objList.getSelectedIndex();
    String objectName=objNames[idx];
    // Cleared once the choice is read, so a later "count" event finds no list and does nothing.
    objList=null; objNames=null;
    String filtSetName=tfFiltSetName.getText();
    if (filtSetName==null)
      filtSetName="selected_traj";
    else {
      filtSetName=filtSetName.trim();
      if (filtSetName.length()<1)
        filtSetName="selected_traj";
    }
    // Id is assumed to be the identifier field unless the dataset structure shows otherwise. If
    // the structure query fails, the join below still uses Id.
    String idFieldName="Id";
    //examine the structure of the dataset to filter
    showMessage("Getting data structure description from Secondo...",false);
    // head[0] asks for no tuples, so the answer carries only the relation type. getDataStructure
    // turns that type into {field name, type name} pairs.
    String query="query "+objectName+" feed head[0] consume;";
    t0=System.currentTimeMillis();
    si.secondo(query, resultList, errorCode, errorPos, errorMessage);
    t1=System.currentTimeMillis();
    System.out.println("Getting data structure from Secondo took "+(t1-t0)+" msec = "+(t1-t0)/1000f+" sec");
    if (errorCode.value==0) {
      showMessage("Data structure obtained; looking for the field with identifiers...",false);
      String fNamesTypes[][]=SecondoDataTransformer.getDataStructure(resultList);
      if (fNamesTypes!=null) {
        boolean hasId=false;
        // Scans the string and text fields for one named exactly Id and stops as soon as it is
        // found. Other string and text fields met before that are kept as candidates. For fields
        // (Name string)(Id string)(Len real), Name is collected at index 0, Id matches at index 1
        // and the scan stops.
        IntArray idCNs=new IntArray(fNamesTypes.length,1);
        for (int i=0; i<fNamesTypes.length && !hasId; i++)
          if (fNamesTypes[i][1].equalsIgnoreCase("string") || fNamesTypes[i][1].equalsIgnoreCase("text")) {
            hasId=idFieldName.equals(fNamesTypes[i][0]);
            if (!hasId)
              idCNs.addElement(i);
          }
        // With no Id field, the user picks among the candidates. With no string or text field at
        // all, there is nothing to match identifiers against and the method ends.
        if (!hasId) {
          // the dataset has no field with identifiers!
          if (idCNs.size()<1) {
            showMessage("The selected dataset "+objectName+" has no field with identifiers!",true);
            System.err.println("The selected dataset "+objectName+" has no field with identifiers!");
            return;
          }
          List lst=new List(Math.min(10,idCNs.size()));
          for (int i=0; i<idCNs.size(); i++)
            lst.add(fNamesTypes[idCNs.elementAt(i)][0]);
          lst.select(0);
          p=new Panel(new BorderLayout());
          p.add(new Label("Which field contains the identifiers?"),BorderLayout.NORTH);
          p.add(lst,BorderLayout.SOUTH);
          dia=new OKDialog(frame,"Identifiers?",true);
          dia.addContent(p);
          dia.show();
          if (dia.wasCancelled())
            return;
          idx=lst.getSelectedIndex();
          if (idx<0) {
            showMessage("The field with identifiers has not been selected!",true);
            System.err.println("The field with identifiers has not been selected!");
            return;
          }
          idFieldName=fNamesTypes[idCNs.elementAt(idx)][0];
        }
      }
    }

    showMessage("Filtering the dataset "+objectName+"...",false);
    // Any earlier object with the result's name is deleted so that let can create it anew.
    si.secondo("delete "+filtSetName,resultList, errorCode, errorPos, errorMessage);
    System.out.println("command: "+q);
    // The {a} rename suffixes the restored relation's field, so Id becomes Id_a. hashjoin pairs
    // the dataset's identifier field with Id_a, and remove[Id_a] drops that copy so the result
    // keeps only the dataset's fields. For objectName Trips, set selected_ids and field Tid the
    // command is: let selected_traj = Trips feed selected_ids feed {a} hashjoin[Tid,Id_a,99997]
    // remove[Id_a] consume;
    q="let "+filtSetName+" = "+objectName+" feed "+idSetName+" feed {a} hashjoin["+idFieldName+",Id_a,99997] remove[Id_a] consume;";
    System.out.println("command: "+q);
    t0=System.currentTimeMillis();
    si.secondo(q, resultList, errorCode, errorPos, errorMessage);
    t1=System.currentTimeMillis();
    System.out.println("Filtering dataset "+objectName+" took "+(t1-t0)+" msec = "+(t1-t0)/1000f+" sec");
    if (errorCode.value!=0) {
      // error in filtering
      showMessage("Secondo could not filter the set "+objectName+"!",true);
      System.err.println("Error during filtering the set "+objectName);
      System.err.println("ErrorCode:"+ServerErrorCodes.getErrorMessageText(errorCode.value));
      System.err.println("ErrorMessage:"+errorMessage);
      return;
    }

    showMessage("Filtered dataset "+filtSetName+" successfully created in Secondo!",false);
    System.out.println("Filtered dataset "+filtSetName+" successfully created in Secondo!");
  }

  /**
   * Works like sendIdsToSecondo, but each tuple carries a trajectory identifier together with the
   * time periods during which the trajectory is selected, that is, active segments within the
   * layer's filter period. After this relation is restored, the user may join it with a dataset
   * holding the same identifiers, and fields of moving types are then restricted to those periods.
   */
  protected void sendPeriodsToSecondo() {
    if (core==null || core.getUI()==null)
      return;
    Vector moveLayers=getLayersWithTrajectories();
    if (moveLayers==null) {
      showMessage("No layers with trajectories found!",true);
      return;
    }
    Panel mainP=new Panel(new BorderLayout());
    mainP.add(new Label("Select the layer with trajectories (to send segments to Secondo):"),BorderLayout.NORTH);
    List list=new List(Math.max(moveLayers.size()+1,5));
    for (int i=0; i<moveLayers.size(); i++)
      list.add(((DGeoLayer)moveLayers.elementAt(i)).getName());
    list.select(list.getItemCount()-1);
    mainP.add(list,BorderLayout.CENTER);
    Panel p=new Panel(new BorderLayout());
    p.add(new Label("Name to denote the selection in Secondo:"),BorderLayout.WEST);
    TextField tfSelName=new TextField("selection");
    p.add(tfSelName,BorderLayout.CENTER);
    mainP.add(p,BorderLayout.SOUTH);
    OKDialog dia=new OKDialog(core.getUI().getMainFrame(),"Send segments to Secondo",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;
    int idx=list.getSelectedIndex();
    if (idx<0) return;
    DGeoLayer moveLayer=(DGeoLayer)moveLayers.elementAt(idx);
    String selectionName=tfSelName.getText();
    if (selectionName==null)
      selectionName="selection";
    else {
      selectionName=selectionName.trim();
      if (selectionName.length()<1)
        selectionName="selection";
    }
    String path="tmpFile.txt";
    File tmpFile=new File(path);
    FileWriter fw=null;
    try {
      fw=new FileWriter(tmpFile);
    } catch (IOException ex) {
      showMessage("Failed to create a temporary file: "+ex.toString(),true);
      System.err.println("Failed to create a temporary file: "+ex.toString());
      return;
    }
    PrintWriter out = new PrintWriter(fw);
    out.println("(OBJECT "+selectionName+" ()");
    // The relation type has a string Id and a periods value When. Each tuple line reads ("id"
    // (interval interval ...)), with intervals produced by convertIntervalToPeriod.
    out.println("   (rel(tuple((Id string)(When periods)))) ");
    out.println("   ( ");
    TimeFilter tf=moveLayer.getTimeFilter();
    TimeMoment tft1=null, tft2=null;
    if (tf!=null && tf.areObjectsFiltered()) {
      tft1=tf.getFilterPeriodStart();
      tft2=tf.getFilterPeriodEnd();
    }
    for (int i=0; i<moveLayer.getObjectCount(); i++)
      if (moveLayer.isObjectActive(i)) {
        DMovingObject mobj=(DMovingObject)moveLayer.getObject(i);
        if (mobj.isAnySegmActive()) {
          // Objects whose index range is missing or covers a single position are skipped, since
          // they give no stretch between two positions.
          int ii[]=mobj.getPosIndexRangeForTimeInterval(tft1,tft2);
          if (ii==null || ii[0]==ii[1]) continue;
          // Without a segment filter, the whole range is one period. It runs from the start of
          // validity of its first position to the end of validity of its last position, or to that
          // position's start if it has no end.
          if (!mobj.hasSegmFilter()) {
            TimeReference tr1=mobj.getPositionTime(ii[0]);
            TimeReference tr2=mobj.getPositionTime(ii[1]);
            TimeMoment t1=tr1.getValidFrom(), t2=tr2.getValidUntil();
            if (t2==null) t2=tr2.getValidFrom();
            out.println("    (\""+mobj.getIdentifier()+"\" ("+convertIntervalToPeriod(t1,t2)+"))");
          }
          else {
            // With a segment filter, runs of consecutive active positions become separate periods.
            // The extra step j=ii[1]+1 acts as an inactive sentinel that flushes the last run. A
            // run whose start equals its end is dropped, and the tuple's opening text is printed
            // only with its first period, so an object with no usable run writes nothing. Example:
            // in range 3..7 with positions 3, 4 and 6 active, one period runs from the start of 3
            // to the end of 4, and position 6 alone adds one only if its own start and end differ.
            TimeMoment t1=null, t2=null;
            boolean startedPrinting=false;
            for (int j=ii[0]; j<=ii[1]+1; j++)
              if (j>ii[1] || !mobj.isSegmActive(j)) {
                if (t1!=null && !t1.equals(t2)) {
                  if (!startedPrinting) {
                    out.print("    (\""+mobj.getIdentifier()+"\" (");
                    startedPrinting=true;
                  }
                  out.print(convertIntervalToPeriod(t1,t2));
                }
                t1=null; t2=null;
              }
              else {
                TimeReference tr=mobj.getPositionTime(j);
                if (t1==null)
                  t1=tr.getValidFrom();
                t2=tr.getValidUntil();
                if (t2==null)
                  t2=tr.getValidFrom();
              }
            if (startedPrinting)
              out.println("))");
          }
        }
      }
    out.println(" )) ");
    out.println("");
    out.close();
    IntByReference errorCode=new IntByReference();
    IntByReference errorPos=new IntByReference();
    ListExpr resultList=new ListExpr();
    StringBuffer errorMessage=new StringBuffer();
    // As in sendIdsToSecondo, the old object is deleted before restore, and only the restore's
    // error code decides success.
    si.secondo("delete "+selectionName, resultList, errorCode, errorPos, errorMessage);
    String q="restore "+selectionName+" from '"+tmpFile.getAbsolutePath()+"'";
    System.out.println("command: "+q);
    long t0=System.currentTimeMillis();
    si.secondo(q, resultList, errorCode, errorPos, errorMessage);
    long t1=System.currentTimeMillis();
    System.out.println("Restoring the selection in Secondo took "+(t1-t0)+" msec = "+(t1-t0)/1000f+" sec");
    if (errorCode.value!=0) {
      // error restoring the relation
      showMessage("Secondo could not restore the selection!",true);
      System.err.println("Error during restore ");
      System.err.println("ErrorCode:"+ServerErrorCodes.getErrorMessageText(errorCode.value));
      System.err.println("ErrorMessage:"+errorMessage);
      System.out.println("command: "+q);
      System.out.println("Path = '"+tmpFile.getAbsolutePath()+"'");
      return;
    }

    showMessage("Selection successfully restored in Secondo!",false);
    System.out.println("Selection successfully restored in Secondo!");

    if (!Dialogs.askYesOrNo(getFrame(),
        "Join (hashjoin) the selection "+selectionName+" with some dataset in Secondo?",
        "Do hashjoin ?"))
      return;


    t0=System.currentTimeMillis();
    si.secondo("list objects", resultList, errorCode, errorPos, errorMessage);
    if (errorCode.value!=0) {
      // error in getting list of objects
      showMessage("Could not get a list of existing objects (datasets) from Secondo",true);
      System.err.println("Could not get a list of existing objects (datasets) from Secondo");
      return;
    }
    t1=System.currentTimeMillis();
    System.out.println("Getting object list from Secondo took "+(t1-t0)+" msec = "+(t1-t0)/1000f+" sec");

    objNames=getObjectNames(resultList);
    if (objNames==null) {
      // error in getting list of objects
      showMessage("Could not get a list of existing objects (datasets) from Secondo",true);
      System.err.println("Could not get a list of existing objects (datasets) from Secondo");
      return;
    }
    // The dataset dialog's content panel is built once and re-added to a fresh modal dialog on
    // every pass of the loop below.
    objList=new List(Math.min(objNames.length,10));
    for (int i=0; i<objNames.length; i++)
      objList.add(objNames[i]);
    mainP=new Panel(new BorderLayout());
    mainP.add(new Label("Select the dataset to filter:"),BorderLayout.NORTH);
    mainP.add(objList,BorderLayout.CENTER);
    objList.select(0);
    Button b=new Button("Get count of items");
    b.setActionCommand("count");
    b.addActionListener(this);
    p=new Panel(new ColumnLayout());
    mainP.add(p,BorderLayout.SOUTH);
    Panel pp=new Panel(new FlowLayout(1,0,5));
    pp.add(b);
    p.add(pp);
    p.add(new Line(false));
    pp=new Panel(new BorderLayout());
    pp.add(new Label("Name for the resulting dataset:"),BorderLayout.WEST);
    TextField tfResultSetName=new TextField("selected_segments");
    pp.add(tfResultSetName,BorderLayout.CENTER);
    p.add(pp);
    String fNamesTypes[][]=null;
    boolean hasStringField=false;
    String objectName=null;
    // Repeats the choice until the chosen dataset's structure can be read and contains at least
    // one string or text field usable as identifier. Cancelling clears objList and objNames and
    // ends the method. The steps after the loop rely on it having left objectName and fNamesTypes
    // set.
    do {
      fNamesTypes=null;
      hasStringField=false;
      dia=new OKDialog(frame,"Dataset to join?",true);
      dia.addContent(mainP);
      dia.show();
      if (dia.wasCancelled()) {
        objList=null; objNames=null;
        return;
      }
      idx=objList.getSelectedIndex();
      objectName=objNames[idx];
      //examine the structure of the dataset to join
      showMessage("Getting data structure description from Secondo...",false);
      String query="query "+objectName+" feed head[0] consume;";
      t0=System.currentTimeMillis();
      si.secondo(query, resultList, errorCode, errorPos, errorMessage);
      t1=System.currentTimeMillis();
    System.out.println("Getting data structure from Secondo took "+(t1-t0)+" msec = "+(t1-t0)/1000f+" sec");
      // A failed structure query or an unreadable structure is reported and the dialog is shown
      // again, rather than ending the method.
      if (errorCode.value!=0) {
        showMessage("Error in query "+query,true);
        System.err.println("Error in query "+query);
      }
      else {
        fNamesTypes=SecondoDataTransformer.getDataStructure(resultList);
        if (fNamesTypes==null) {
          String err=SecondoDataTransformer.getErrorMessage();
          showMessage("Could not get data structure: "+err,true);
          System.err.println("Could not get data structure: "+err);
        }
        else {
          int i=0;
          for (i=0; i<fNamesTypes.length && !hasStringField; i++)
            hasStringField=fNamesTypes[i][1].equalsIgnoreCase("string") ||
                           fNamesTypes[i][1].equalsIgnoreCase("text");
          if (!hasStringField) {
            showMessage("The set "+objectName+" has no field with identifiers (strings)!",true);
          }
        }
      }
    } while (objectName==null || fNamesTypes==null || !hasStringField);

    objList=null; objNames=null;
    String resultSetName=tfResultSetName.getText();
    if (resultSetName==null)
      resultSetName="selected_segments";
    else {
      resultSetName=resultSetName.trim();
      if (resultSetName.length()<1)
        resultSetName="selected_segments";
    }
    Vector av=new Vector(fNamesTypes.length,10);
    for (int i=0; i<fNamesTypes.length; i++)
      av.addElement(fNamesTypes[i][0]+" : "+fNamesTypes[i][1]);
    MultiSelector msel=new MultiSelector(av,false);
    mainP=new Panel(new BorderLayout());
    mainP.add(new Label("Select attributes to include in the resulting dataset * :"),BorderLayout.NORTH);
    mainP.add(msel,BorderLayout.CENTER);
    pp=new Panel(new ColumnLayout());
    mainP.add(pp,BorderLayout.SOUTH);
    pp.add(new Label("* If nothing is selected, all attributes will be included."));
    pp.add(new Line(false));
    p=new Panel(new BorderLayout());
    p.add(new Label("Identifiers are in field:"),BorderLayout.WEST);
    // Only string and text fields are offered as the identifier field. The loop above guarantees
    // at least one, so select(0) always finds an item.
    Choice chIdField=new Choice();
    for (int i=0; i<fNamesTypes.length; i++)
      if (fNamesTypes[i][1].equalsIgnoreCase("string") ||
          fNamesTypes[i][1].equalsIgnoreCase("text"))
        chIdField.add(fNamesTypes[i][0]);
    chIdField.select(0);
    p.add(chIdField,BorderLayout.CENTER);
    pp.add(p);
    dia=new OKDialog(frame,"Attributes to include?",true);
    dia.addContent(mainP);
    dia.show();
    if (dia.wasCancelled())
      return;
    // An empty selection means every field of the dataset.
    int idxs[]=msel.getSelectedIndexes();
    if (idxs==null || idxs.length<1) {
      idxs=new int[fNamesTypes.length];
      for (int i=0; i<idxs.length; i++)
        idxs[i]=i;
    }
    String idFieldName=chIdField.getSelectedItem();
    si.secondo("delete "+resultSetName,resultList, errorCode, errorPos, errorMessage);
    System.out.println("command: "+q);
    // Both relations are renamed, so selection fields end in _a and dataset fields in _b, and
    // hashjoin pairs Id_a with the chosen identifier field. projectextend builds Id from Id_a and
    // copies each selected field except the identifier field. Fields whose type name starts with m
    // or M are cut to the selected periods with atperiods .When_a. For selection sel and dataset
    // Trips with Tid string, Trip mpoint, Len real, identifier Tid and all fields chosen: let
    // selected_segments = sel feed {a} Trips feed {b} hashjoin[Id_a, Tid_b, 9997] projectextend[;
    // Id: .Id_a, Trip: .Trip_b atperiods .When_a, Len: .Len_b] consume;
    q="let "+resultSetName+" = "+selectionName+" feed {a} "+objectName+" feed {b} hashjoin["+
       "Id_a, "+idFieldName+"_b, 9997] projectextend[; Id: .Id_a";
    for (int i=0; i<idxs.length; i++) {
      int j=idxs[i];
      if (!fNamesTypes[j][0].equals(idFieldName))
        if (fNamesTypes[j][1].startsWith("m") || fNamesTypes[j][1].startsWith("M"))
          q+=", "+fNamesTypes[j][0]+": ."+fNamesTypes[j][0]+"_b atperiods .When_a";
        else
          q+=", "+fNamesTypes[j][0]+": ."+fNamesTypes[j][0]+"_b";
    }
    q+="] consume;";
    System.out.println("command: "+q);
    t0=System.currentTimeMillis();
    si.secondo(q, resultList, errorCode, errorPos, errorMessage);
    t1=System.currentTimeMillis();
    System.out.println("Joining datasets "+objectName+" and "+selectionName+" took "+(t1-t0)+" msec = "+(t1-t0)/1000f+" sec");
    if (errorCode.value!=0) {
      // error in filtering
      showMessage("Secondo could not filter the set "+objectName+"!",true);
      System.err.println("Error during filtering the set "+objectName);
      System.err.println("ErrorCode:"+ServerErrorCodes.getErrorMessageText(errorCode.value));
      System.err.println("ErrorMessage:"+errorMessage);
      return;
    }

    showMessage("Filtered dataset "+resultSetName+" successfully created in Secondo!",false);
    System.out.println("Filtered dataset "+resultSetName+" successfully created in Secondo!");
  }

  /**
   * Pattern applied to Date moments written into period intervals. It is static, so every instance
   * writes dates the same way.
   */
  protected static String dateScheme="yyyy-mm-dd-hh:tt:ss";
  /**
   * Shared formatting buffer: each Date moment is copied into it and formatted in turn, so both
   * ends of an interval get the same scheme.
   */
  protected Date date=new Date();
  /**
   * Formats an interval as ("start" "end" TRUE TRUE) for a periods value, and returns () if either
   * bound is missing. Date moments are formatted with dateScheme, while other moments use their
   * own toString. For example, non-Date moments whose toString gives 5 and 9 produce ("5" "9" TRUE
   * TRUE).
   */
  protected String convertIntervalToPeriod(TimeMoment t1, TimeMoment t2) {
    if (t1==null || t2==null) return "()";
    if (t1 instanceof Date) {
      t1.copyTo(date);
      date.setDateScheme(dateScheme);
      String str="(\""+date.toString()+"\" ";
      t2.copyTo(date);
      date.setDateScheme(dateScheme);
      str+="\""+date.toString()+"\" TRUE TRUE)";
      return str;
    }
    else
      return "(\""+t1.toString()+"\" \""+t2.toString()+"\" TRUE TRUE)";
  }

  /**
   * Set while a dataset-selection dialog is open, with objNames holding the same names at the same
   * indices. actionPerformed's "count" handler reads both, so they are cleared after each choice
   * to make a stray count event do nothing.
   */
  protected List objList=null;
  protected String objNames[]=null;

  /**
   * Lets the user pick a database object, choose fields, limit the number of items to the first or
   * last N, and give a filter condition. It then composes one query from these choices and hands
   * the result to transformSecondoData.
   */
  protected void getDataFromSecondo() {
    if (si==null) return;
    IntByReference errorCode=new IntByReference();
    IntByReference errorPos=new IntByReference();
    ListExpr resultList=new ListExpr();
    StringBuffer errorMessage=new StringBuffer();

    long t0=System.currentTimeMillis();
    si.secondo("list objects", resultList, errorCode, errorPos, errorMessage);
    if (errorCode.value!=0) {
      // error in getting list of objects
      showMessage("Could not get a list of existing objects (datasets) from Secondo",true);
      System.err.println("Could not get a list of existing objects (datasets) from Secondo");
      return;
    }
    long t1=System.currentTimeMillis();
    System.out.println("Getting object list from Secondo took "+(t1-t0)+" msec = "+(t1-t0)/1000f+" sec");
    objNames=getObjectNames(resultList);
    if (objNames==null) {
      // error in getting list of objects
      showMessage("Could not get a list of existing objects (datasets) from Secondo",true);
      System.err.println("Could not get a list of existing objects (datasets) from Secondo");
      return;
    }
    objList=new List(Math.min(objNames.length,10));
    for (int i=0; i<objNames.length; i++)
      objList.add(objNames[i]);
    Panel p=new Panel(new BorderLayout());
    p.add(new Label("Select the object (dataset) to load:"),BorderLayout.NORTH);
    p.add(objList,BorderLayout.CENTER);
    objList.select(0);
    Button b=new Button("Get count of items");
    b.setActionCommand("count");
    b.addActionListener(this);
    Panel pp=new Panel(new FlowLayout(1,0,5));
    pp.add(b);
    p.add(pp,BorderLayout.SOUTH);
    OKDialog dia=new OKDialog(frame,"Dataset to load?",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled())
      return;
    int idx=objList.getSelectedIndex();
    String objectName=objNames[idx];
    objList=null; objNames=null;

    //examine the structure of the dataset to load
    showMessage("Getting data structure description from Secondo...",false);
    String query="query "+objectName+" feed head[0] consume;";
    t0=System.currentTimeMillis();
    si.secondo(query, resultList, errorCode, errorPos, errorMessage);
    t1=System.currentTimeMillis();
    System.out.println("Getting data structure from Secondo took "+(t1-t0)+" msec = "+(t1-t0)/1000f+" sec");
    // A failed structure query ends the method here, because the field list is needed to build the
    // attribute selector.
    if (errorCode.value!=0) {
      showMessage("Error in query "+query,true);
      System.err.println("Error in query "+query);
      return;
    }
    String fNamesTypes[][]=SecondoDataTransformer.getDataStructure(resultList);
    if (fNamesTypes==null) {
      String err=SecondoDataTransformer.getErrorMessage();
      showMessage("Could not get data structure: "+err,true);
      System.err.println("Could not get data structure: "+err);
      return;
    }
    Vector av=new Vector(fNamesTypes.length,10);
    for (int i=0; i<fNamesTypes.length; i++)
      av.addElement(fNamesTypes[i][0]+" : "+fNamesTypes[i][1]);
    MultiSelector msel=new MultiSelector(av,false);
    p=new Panel(new BorderLayout());
    p.add(new Label("Select attributes to load from Secondo* :"),BorderLayout.NORTH);
    p.add(msel,BorderLayout.CENTER);
    pp=new Panel(new ColumnLayout());
    p.add(pp,BorderLayout.SOUTH);
    pp.add(new Label("* If nothing is selected, all attributes will be loaded."));
    pp.add(new Line(false));
    // The three checkboxes form a radio group: all items (the default), only the first N, or only
    // the last N.
    CheckboxGroup cbg=new CheckboxGroup();
    pp.add(new Checkbox("load all data items",true,cbg));
    Panel ppp=new Panel(new BorderLayout());
    Checkbox cbHead=new Checkbox("load only first",false,cbg);
    ppp.add(cbHead,BorderLayout.WEST);
    TextField tfHead=new TextField("50",5);
    ppp.add(tfHead,BorderLayout.CENTER);
    ppp.add(new Label("data items"),BorderLayout.EAST);
    pp.add(ppp);
    ppp=new Panel(new BorderLayout());
    Checkbox cbTail=new Checkbox("load only last",false,cbg);
    ppp.add(cbTail,BorderLayout.WEST);
    TextField tfTail=new TextField("50",5);
    ppp.add(tfTail,BorderLayout.CENTER);
    ppp.add(new Label("data items"),BorderLayout.EAST);
    pp.add(ppp);
    ppp=new Panel(new BorderLayout());
    ppp.add(new Label("Filter conditions:"),BorderLayout.WEST);
    TextField tfFilter=new TextField(30);
    ppp.add(tfFilter,BorderLayout.CENTER);
    pp.add(ppp);
    dia=new OKDialog(frame,"Attributes to load?",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled())
      return;
    // A first-N or last-N choice needs a positive whole number. Text that does not parse, or a
    // value below 1, reports an error and re-shows the same dialog until a valid number is given
    // or the dialog is cancelled.
    int idxs[]=msel.getSelectedIndexes();
    int nRecords=0;
    if (cbHead.getState() || cbTail.getState()) {
      TextField tf=(cbHead.getState())?tfHead:tfTail;
      while (nRecords<1) {
        String str=tf.getText();
        try {
          nRecords=Integer.parseInt(str);
        } catch (Exception e) {}
        if (nRecords<1) {
          showMessage("Wrong string is given as the number of data items to load!",true);
          dia.show();
          if (dia.wasCancelled())
            return;
        }
      }
    }
    String filterStr=tfFilter.getText();
    if (filterStr!=null) {
      filterStr=filterStr.trim();
      if (filterStr.length()<1)
        filterStr=null;
    }
    // With no limit, filter or projection, the query names the object alone and gets it whole.
    // Otherwise a tuple stream is opened with feed, then limited, filtered and projected in that
    // order, and consumed back into a relation. For object Trips, first 50 items, filter Len > 3
    // and fields Tid and Len the query is: query Trips feed head[50] filter[Len > 3]
    // project[Tid,Len] consume;
    query="query "+objectName;
    boolean extended=nRecords>0 || filterStr!=null || (idxs!=null && idxs.length>0);
    if (extended)
      query+=" feed";
    if (nRecords>0)
      if (cbHead.getState())
        query+=" head["+nRecords+"]";
      else
        query+=" tail["+nRecords+"]";
    // The filter text is inserted verbatim as the Secondo predicate.
    if (filterStr!=null)
      query+=" filter["+filterStr+"]";
    if (idxs!=null && idxs.length>0) {
      query+=" project[";
      for (int i=0; i<idxs.length; i++) {
        if (i>0)
          query+=",";
        query+=fNamesTypes[idxs[i]][0];
      }
      query+="]";
    }
    if (extended)
      query+=" consume;";
    System.out.println("Query: "+query);
    showMessage("Getting data from Secondo...",false);
    t0=System.currentTimeMillis();
    si.secondo(query, resultList, errorCode, errorPos, errorMessage);
    t1=System.currentTimeMillis();
    System.out.println("Getting data from Secondo took "+(t1-t0)+" msec = "+(t1-t0)/1000f+" sec");
    if (errorCode.value!=0) {
      showMessage("Error in query "+query,true);
      System.err.println("Error in query "+query);
      return;
    }

    // Success is reported only if conversion worked and the user completed the import dialog in
    // transformSecondoData.
    if (transformSecondoData(resultList))
      showMessage("Successfully got data from Secondo!",false);
  }

  /**
   * Uses the same descent as getStrings, then skips a leading OBJECTS keyword. For each element
   * shaped like (OBJECT name ...), it takes the second item as the name. Elements not starting
   * with OBJECT leave a null slot, so the array has one slot per element but may contain nulls.
   */
  protected String[] getObjectNames(ListExpr resultList) {
    if (resultList==null) return null;
    ListExpr value=resultList.second(), first, rest;
    for (int i=1; value!=null&&!value.isEmpty(); i++) {
      first=value.first();
      rest=value.rest();
      if (rest==null || rest.isEmpty()) {
        value=first;
        break;
      }
      value=rest;
    }
    if (value==null||value.isEmpty())
      return null;
    if (value.first().textValue().equalsIgnoreCase("OBJECTS"))
      value=value.rest();
    int nObj=value.listLength();
    System.out.println("N of objects = "+nObj);
    if (nObj<1) return null;
    String strings[]=new String[nObj];
    for (int i=0; i<nObj && !value.isEmpty(); i++) {
      ListExpr objDescr=value.first();
      if (objDescr==null || objDescr.isEmpty()) continue;
      if (objDescr.first().textValue().equalsIgnoreCase("OBJECT"))
        strings[i]=objDescr.second().textValue();
      value=value.rest();
    }
    return strings;
  }

  /**
   * Asks Secondo to count an object's items. The answer must be the two-element list (int N), so
   * (int 1200) gives 1200. Any error or other shape gives -1, which the count handler treats as no
   * answer.
   */
  protected int getCount(String objName) {
    if (si==null || objName==null) return -1;
    IntByReference errorCode=new IntByReference();
    IntByReference errorPos=new IntByReference();
    ListExpr resultList=new ListExpr();
    StringBuffer errorMessage=new StringBuffer();
    si.secondo("query "+objName+" count", resultList, errorCode, errorPos, errorMessage);
    if (errorCode.value!=0) {
      // error in getting count
      showMessage("Could not get the count of items in "+objName+" from Secondo",true);
      System.err.println("Could not get the count of items in "+objName+" from Secondo");
      return -1;
    }
    if (resultList.listLength()==2 && resultList.first().atomType()==ListExpr.SYMBOL_ATOM &&
        resultList.first().symbolValue().equals("int"))
      return resultList.second().intValue();
    showMessage("query "+objName+" count: Unexpected result from Secondo",true);
    System.err.println("query "+objName+" count: Unexpected result from Secondo");
    return -1;
  }

  /**
   * Converts a query result into a DataTable and lets the user decide in one dialog where its
   * parts go. Moving columns can become a new trajectory layer with its own table, dynamic columns
   * can be attached to points of new or existing trajectories, and static columns can be added to
   * an existing or new table. The action is logged. It returns false on an empty or unconvertible
   * result or a cancelled dialog.
   */
  protected boolean transformSecondoData(ListExpr resultList) {
    if (resultList==null || resultList.isEmpty()) return false;
    showMessage("Received query result from Secondo!",false);
    System.out.println("result received.");
    // The action description collects every layer, table and attribute produced, and is logged at
    // the end with its start and end times.
    ActionDescr actionDescr=new ActionDescr();
    actionDescr.aName="Transform data received from Secondo";
    actionDescr.startTime=System.currentTimeMillis();
    actionDescr.addParamValue("Dataset name",dbName);
    DataTable table=null;
    table=SecondoDataTransformer.transformSecondoData(resultList);
    if (table!=null && table.hasData()) {
      // Choose columns for ids and names
      List aList=new List(Math.min(table.getAttrCount(),10));
      // Column roles by type: character columns may hold identifiers or names, integer columns
      // identifiers only, moving columns tracks, and dynamic columns time-varying point
      // attributes. Real and logical columns are static only. Other types get no role, are listed
      // with type null and set no flag. hasStatAttr is set by any typed column that is neither
      // moving nor dynamic.
      IntArray idCN=new IntArray(table.getAttrCount(),1),
               nameCN=new IntArray(table.getAttrCount(),1),
               trackCN=new IntArray(table.getAttrCount(),1);
      boolean hasTrack=false, hasDynAttr=false, hasStatAttr=false;
      for (int i=0; i<table.getAttrCount(); i++) {
        char type=table.getAttributeType(i);
        String typeStr=null;
        if (type==AttributeTypes.character) {
          idCN.addElement(i);
          nameCN.addElement(i);
          typeStr="string";
        }
        else
          if (type==AttributeTypes.integer) {
            idCN.addElement(i);
            typeStr="integer";
          }
          else
            if (type==AttributeTypes.real)
              typeStr="real";
            else
              if (type==AttributeTypes.logical)
                typeStr="logical";
              else
                if (type==AttributeTypes.moving) {
                  trackCN.addElement(i); typeStr="track";
                }
                else
                  if (type==AttributeTypes.dynamic)
                    typeStr="dynamic";
        aList.add(table.getAttributeName(i)+" : "+typeStr);
        if (typeStr!=null) {
          hasTrack=hasTrack | type==AttributeTypes.moving;
          hasDynAttr=hasDynAttr | type==AttributeTypes.dynamic;
          hasStatAttr=hasStatAttr | (type!=AttributeTypes.moving && type!=AttributeTypes.dynamic);
        }
      }
      // Existing trajectory layers are looked up only when there are dynamic columns to attach,
      // and existing tables only when there are static columns.
      Vector layers=null;
      if (hasDynAttr) {
        layers=getLayersWithTrajectories();
      }
      boolean hasTrLayers=layers!=null && layers.size()>0;
      Vector tables=null;
      if (hasStatAttr)
        tables=getTables();
      boolean hasTables=tables!=null && tables.size()>0;
      Choice chId=null, chName=null;
      // The identifier choice preselects the first candidate, and the name choice preselects the
      // trailing "none". Picking "none" gives an index equal to the candidate count, which leaves
      // iCN or nCN at -1 below.
      if (idCN.size()>0) {
        chId=new Choice();
        for (int i=0; i<idCN.size(); i++)
          chId.addItem(table.getAttributeName(idCN.elementAt(i)));
        chId.addItem("none");
        chId.select(0);
      }
      if (nameCN.size()>0) {
        chName=new Choice();
        for (int i=0; i<nameCN.size(); i++)
          chName.addItem(table.getAttributeName(nameCN.elementAt(i)));
        chName.addItem("none");
        chName.select(chName.getItemCount()-1);
      }
      Panel p=new Panel(new ColumnLayout());
      p.add(new Label("Got a table with "+table.getDataItemCount()+" records."));
      p.add(new Label("List of attributes (attribute name : type):"));
      p.add(aList);
      Panel pp;
      if (chId!=null) {
        pp=new Panel(new BorderLayout());
        pp.add(new Label("Identifiers are in column"),BorderLayout.WEST);
        pp.add(chId,BorderLayout.CENTER);
        p.add(pp);
      }
      if (chName!=null) {
        pp=new Panel(new BorderLayout());
        pp.add(new Label("Names are in column"),BorderLayout.WEST);
        pp.add(chName,BorderLayout.CENTER);
        p.add(pp);
      }
      Checkbox cbMakeTraj=null, cbAddDynAttr=null, cbAddStatAttr=null, cbMakeTable=null;
      Choice chTrLayers=null, chTables=null;
      Choice chColWithTracks=null;
      CheckboxGroup cbg=null;
      // Constructing trajectories, attaching dynamic attributes to an existing layer and ignoring
      // dynamic attributes become mutually exclusive only when all three can apply; otherwise the
      // checkboxes are independent. Attaching is preselected only when the table has no track
      // column.
      if (hasTrack && hasDynAttr && hasTrLayers) {
        cbg=new CheckboxGroup();
      }
      if (hasTrack) {
        cbMakeTraj=new Checkbox("Construct trajectories from",true,cbg);
        pp=new Panel(new BorderLayout());
        pp.add(cbMakeTraj,BorderLayout.WEST);
        if (trackCN.size()>1) {
          chColWithTracks=new Choice();
          for (int i=0; i<trackCN.size(); i++)
            chColWithTracks.addItem(table.getAttributeName(trackCN.elementAt(i)));
          chColWithTracks.select(0);
          pp.add(chColWithTracks,BorderLayout.CENTER);
        }
        else {
          // With a single track column, its name is shown read-only instead of offering a choice.
          TextField tf=new TextField(table.getAttributeName(trackCN.elementAt(0)));
          tf.setEditable(false);
          pp.add(tf,BorderLayout.CENTER);
        }
        p.add(pp);
      }
      if (hasDynAttr && hasTrLayers) {
        cbAddDynAttr=new Checkbox("Attach the dynamic attributes to trajectories in layer",!hasTrack,cbg);
        p.add(cbAddDynAttr);
        chTrLayers=new Choice();
        for (int i=0; i<layers.size(); i++)
          chTrLayers.addItem(((GeoLayer)layers.elementAt(i)).getName());
        chTrLayers.select(0);
        pp=new Panel(new BorderLayout());
        pp.add(chTrLayers,BorderLayout.EAST);
        p.add(pp);
      }
      if (cbg!=null)
        p.add(new Checkbox("Ignore the dynamic attributes",false,cbg));
      // Cleared so that the static-attribute options get their own group, or none. The radio group
      // with an "ignore" option exists only when there are existing tables; otherwise "Construct a
      // new table" is a plain checkbox, on by default when tracks are present.
      cbg=null;
      if (hasStatAttr) {
        p.add(new Line(false));
        if (hasTables) {
          cbg=new CheckboxGroup();
          cbAddStatAttr=new Checkbox("Attach the static attributes to records in table",!hasTrack,cbg);
          p.add(cbAddStatAttr);
          chTables=new Choice();
          for (int i=0; i<tables.size(); i++)
            chTables.addItem(((DataTable)tables.elementAt(i)).getName());
          chTables.select(0);
          pp=new Panel(new BorderLayout());
          pp.add(chTables,BorderLayout.EAST);
          p.add(pp);
        }
        cbMakeTable=new Checkbox("Construct a new table with the static attributes",hasTrack,cbg);
        p.add(cbMakeTable);
        if (cbg!=null)
          p.add(new Checkbox("Ignore the static attributes",false,cbg));
      }

      OKDialog dia=new OKDialog(frame,"Data from Secondo",true);
      dia.addContent(p);
      dia.show();
      if (dia.wasCancelled())
        return false;

      // Table column numbers of the chosen identifier and name columns, or -1 when none was
      // chosen.
      int iCN=-1, nCN=-1;
      if (chId!=null) {
        int idx=chId.getSelectedIndex();
        if (idx<idCN.size())
          iCN=idCN.elementAt(idx);
      }
      if (chName!=null) {
        int idx=chName.getSelectedIndex();
        if (idx<nameCN.size())
          nCN=nameCN.elementAt(idx);
      }
      // Record identifiers and names are overwritten from the chosen columns. All later matching,
      // and the identifiers given to new trajectories, use these record identifiers.
      if (iCN>=0 || nCN>=0)
        for (int i=0; i<table.getDataItemCount(); i++) {
          if (iCN>=0)
            table.getDataRecord(i).setId(table.getAttrValueAsString(iCN,i));
          if (nCN>=0)
            table.getDataRecord(i).setName(table.getAttrValueAsString(nCN,i));
        }

      // Current date and time, used to give new layers, tables and the pattern attribute names
      // that differ between runs.
      Date d=new Date();
      d.setDateScheme("dd/mm/yyyy hh:tt");
      d.setDate(new GregorianCalendar());

      DGeoLayer tLayer=null;
      DataTable dtTraj=null;
      //Transfer data to the system

      Vector<Attribute> ptAttrList=null; //list of attributes in trajectory points
      IntArray ptAttrColNs=null; //corresponding numbers of columns in the table

      // For each dynamic column, an Attribute is derived from the first non-null value, and
      // ptAttrList and ptAttrColNs stay parallel as pairs of attribute and source column. Columns
      // for which no attribute can be made are dropped. If none remain, hasDynAttr becomes false
      // and the attach steps below are skipped.
      if (hasDynAttr)
        for (int j=0; j<table.getAttrCount(); j++)
          if (table.getAttributeType(j)==AttributeTypes.dynamic) {
            Attribute at=null;
            for (int k=0; k<table.getDataItemCount() && at==null; k++) {
              Vector dynAttr=(Vector)table.getAttrValue(j,k);
              if (dynAttr!=null)
                at=SecondoDataTransformer.makeAttribute(dynAttr,table.getAttributeName(j));
            }
            if (at!=null) {
              if (ptAttrList==null) {
                ptAttrList=new Vector(20,10);
                ptAttrColNs=new IntArray(20,10);
              }
              ptAttrList.addElement(at);
              ptAttrColNs.addElement(j);
            }
          }
          hasDynAttr=ptAttrList!=null;
          if (hasDynAttr)
            IdUtil.handleDuplicates(ptAttrList);
      //generate trajectories if necessary
      if (cbMakeTraj!=null && cbMakeTraj.getState()) {
        //construct a trajectory layer
        //trajectories
        int tCN=trackCN.elementAt(0);
        // The track column is the only one, or the one picked in the dialog.
        if (chColWithTracks!=null)
          tCN=trackCN.elementAt(chColWithTracks.getSelectedIndex());
        // Each row whose track value is a vector becomes one moving object with the row's
        // identifier. Before that, the row's dynamic values are attached to the track points, and
        // the index j tells attachDynAttrToTrack which entry of ptAttrList to fill. Rows with no
        // track or a non-vector value are skipped, and a failed attachment is only logged.
        Vector<DMovingObject> vRes=new Vector<DMovingObject>(table.getDataItemCount(),100);
        for (int i=0; i<table.getDataItemCount(); i++) {
          Object val=table.getAttrValue(tCN,i);
          if (val==null) continue;
          Vector<SpatialEntity> track=null;
          try {
            track=(Vector)val;
          } catch (Exception ex) {
            continue;
          }
          //attach dynamic attributes to the track points, if any
          if (hasDynAttr)
            for (int j=0; j<ptAttrColNs.size(); j++) {
              val=table.getAttrValue(ptAttrColNs.elementAt(j),i);
              if (val==null) continue;
              Vector<TimeReferencedObject> vt=null;
              try {
                vt=(Vector)val;
              } catch (Exception ex) {
                continue;
              }
              if (!SecondoDataTransformer.attachDynAttrToTrack(vt,track,ptAttrList,j))
                System.err.println("Could not attach thematic data to trajectory points: "+
                    SecondoDataTransformer.getErrorMessage());
            }
          DMovingObject mo=new DMovingObject();
          mo.setIdentifier(table.getDataItemId(i));
          mo.setTrack(track);
          vRes.addElement(mo);
        }
        // A layer is made only if at least one trajectory was built.
        if (vRes.size()>0) {
          String layerName="Trajectories from Secondo "+d.toString();
          tLayer=new DGeoLayer();
          tLayer.setType('L');
          tLayer.setName(layerName);
          tLayer.setGeoObjects(vRes,true);
          tLayer.setHasMovingObjects(true);
          DrawingParameters dp=tLayer.getDrawingParameters();
          if (dp==null) {
            dp=new DrawingParameters(); tLayer.setDrawingParameters(dp);
          }
          // The line colour has a random hue, full saturation and brightness each lowered by up to
          // 0.2 at random, so separate imports tend to differ in colour.
          dp.lineColor=Color.getHSBColor((float)Math.random(),1.0f-0.2f*(float)Math.random(),1.0f-0.2f*(float)Math.random());
          dp.lineWidth=2;
          dp.transparency=0;
          actionDescr.addParamValue("Object type","trajectories");
          ResultDescr aRes=new ResultDescr();
          aRes.product=tLayer;
          actionDescr.addResultDescr(aRes);
          //trajectory data table
          dtTraj=TrajectoriesTableBuilder.makeTrajectoryDataTable(vRes);
          dtTraj.setName(layerName+": general data");
          dtTraj.setMadeByAction(actionDescr);
          aRes=new ResultDescr();
          aRes.product=dtTraj;
          actionDescr.addResultDescr(aRes);
          //add the layer and the table to the system
          DataLoader dLoader=core.getDataLoader();
          // The table is added first because its index in the data loader is needed to link the
          // layer to it. Both the layer and the table are then processed as time-referenced object
          // sets.
          int trTblN=dLoader.addTable(dtTraj);
          tLayer.setDataTable(dtTraj);
          dLoader.addMapLayer(tLayer,-1);
          dLoader.setLink(tLayer,trTblN);
          tLayer.setLinkedToTable(true);
          tLayer.setLinkedToTable(true);
          dLoader.processTimeReferencedObjectSet(tLayer);
          dLoader.processTimeReferencedObjectSet(dtTraj);
        }
      }

      //add dynamic attributes to an existing trajectory layer if necessary
      HashSet<String> objWithPatterns=null;
      // Attaching to an existing layer happens only if no new layer was built in this run. If
      // points there already carry DataRecord data, the attributes of the first such record go in
      // front of the new ones, with column -1 marking values not read from the table. Every point
      // record in the layer then gets the combined list. The indices passed to
      // attachDynAttrToTrack therefore match the new attributes' positions after the existing
      // ones.
      if (tLayer==null && hasDynAttr && cbAddDynAttr!=null && cbAddDynAttr.getState()
          && chTrLayers!=null) {
        tLayer=(DGeoLayer)layers.elementAt(chTrLayers.getSelectedIndex());
        int nAdded=0, k=0;
        DataRecord rec=null;
        for (int i=0; rec==null && i<tLayer.getObjectCount(); i++)
          if (tLayer.getObject(i) instanceof DMovingObject) {
            Vector track=((DMovingObject)tLayer.getObject(i)).getTrack();
            if (track!=null && track.size()>0) {
              SpatialEntity spe=(SpatialEntity)track.elementAt(0);
              ThematicDataItem data=spe.getThematicData();
              if (data!=null && (data instanceof DataRecord)) {
              //there are thematic data!
                rec=(DataRecord)data;
              }
            }
          }
        if (rec!=null) {
          //attach the same attribute list to all thematic data records
          for (int i=0; i<rec.getAttrCount(); i++) {
            ptAttrList.insertElementAt(rec.getAttribute(i),i);
            ptAttrColNs.insertElementAt(-1,i);  //the value is NOT taken from the table
          }
          IdUtil.handleDuplicates(ptAttrList);
          for (int i=0; i<tLayer.getObjectCount(); i++)
            if (tLayer.getObject(i) instanceof DMovingObject) {
              Vector track=((DMovingObject)tLayer.getObject(i)).getTrack();
              if (track!=null && track.size()>0)
                for (int j=0; j<track.size(); j++) {
                  SpatialEntity spe=(SpatialEntity)track.elementAt(j);
                  ThematicDataItem data=spe.getThematicData();
                  if (data!=null && (data instanceof DataRecord))
                    ((DataRecord)data).setAttrList(ptAttrList);
                }
            }
        }
        // Rows are matched to layer objects by case-insensitive identifier. The search runs
        // forward from just after the previous match and, if nothing is found, wraps around to the
        // part before it, so rows in layer order match in one pass. Example: with layer ids A, B,
        // C, D and rows B, D, A, B is found at 1 and D at 3; A is absent after 3, so the wrap
        // search finds it at 0. Identifiers of matched trajectories are collected for the pattern
        // attribute.
        objWithPatterns=new HashSet(Math.round(table.getDataItemCount()*1.5f));
        for (int i=0; i<table.getDataItemCount(); i++) {
          String id=table.getDataItemId(i);
          DGeoObject gobj=null;
          int kPrev=k;
          for (; k<tLayer.getObjectCount() && !id.equalsIgnoreCase(tLayer.getObjectId(k)); k++);
          if (k<tLayer.getObjectCount())
            gobj=tLayer.getObject(k++);
          else
            if (kPrev>0) {
              for (k=0; k<kPrev && !id.equalsIgnoreCase(tLayer.getObjectId(k)); k++);
              if (k<kPrev)
                gobj=tLayer.getObject(k++);
            }
          if (gobj!=null && (gobj instanceof DMovingObject)) {
            DMovingObject mobj=(DMovingObject)gobj;
            Vector<SpatialEntity> track=mobj.getTrack();
            for (int j=0; j<ptAttrColNs.size(); j++)
              if (ptAttrColNs.elementAt(j)>=0) {
                Object val=table.getAttrValue(ptAttrColNs.elementAt(j),i);
                if (val==null) continue;
                Vector<TimeReferencedObject> vt=null;
                try {
                  vt=(Vector)val;
                } catch (Exception ex) {
                  continue;
                }
                if (!SecondoDataTransformer.attachDynAttrToTrack(vt,track,ptAttrList,j))
                  System.err.println("Could not attach thematic data to trajectory points: "+
                        SecondoDataTransformer.getErrorMessage());
              }
            objWithPatterns.add(gobj.getIdentifier());
            ++nAdded;
          }
        }
        // Zero matches means no row identifier matched a trajectory in the layer. Partial and full
        // success are reported separately, with the partial case shown as an error message.
        if (nAdded<1)
          showMessage("Could not add dynamic attributes to trajectories in layer "+tLayer.getName()+
                      ": inconsistent identifiers!",true);
        else
          if (nAdded<table.getDataItemCount())
            showMessage("Only "+nAdded+" out of "+table.getDataItemCount()+
                        " data items have been added to trajectories in layer "+
                        tLayer.getName()+"!",true);
          else
            showMessage("Dynamic attributes have been added to "+nAdded+
                        " trajectories in layer "+tLayer.getName()+"!",false);
      }

      //get the set of static attributes to be attached to the records or to go into the
      // new table;
      //check whether there are patterns in the results and
      //add a new corresponding attribute
      boolean addPatternFlag=objWithPatterns!=null && !objWithPatterns.isEmpty();
      // Static data are transferred if either static option is on. The pattern flag attribute is
      // added whenever at least one existing trajectory received dynamic values.
      boolean addStatAttr= cbAddStatAttr!=null && cbAddStatAttr.getState() ||
                           cbMakeTable!=null && cbMakeTable.getState();
      if (addStatAttr || addPatternFlag) {
        IntArray cIdxs=null;
        if (addStatAttr) {
          // Static columns exclude the columns chosen for identifiers and names, as well as all
          // dynamic and moving columns.
          cIdxs=new IntArray(table.getAttrCount(),1);
          for (int i=0; i<table.getAttrCount(); i++)
            if (i!=iCN && i!=nCN) {
              char type=table.getAttributeType(i);
              if (type!=AttributeTypes.dynamic && type!=AttributeTypes.moving)
                cIdxs.addElement(i);
            }
          if (cIdxs.size()<1)
            cIdxs=null;
        }
        if (addPatternFlag || cIdxs!=null) {
          boolean newTable=false;
          // Target table, in order of preference: the trajectory table built above, the existing
          // table chosen in the dialog, the thematic table of the trajectory layer in use, or a
          // new table.
          if (dtTraj==null && cbAddStatAttr!=null && cbAddStatAttr.getState() &&
              chTables!=null)
            dtTraj=(DataTable)tables.elementAt(chTables.getSelectedIndex());
          if (dtTraj==null && tLayer!=null)
            dtTraj=tLayer.getThematicData();
          if (dtTraj==null) {
            dtTraj=new DataTable();
            dtTraj.setName("Data from Secondo "+d.toString());
            newTable=true;
          }
          // New columns start at index c0, so source column cN[j] lands at c0+j, and the pattern
          // attribute, if any, comes after them.
          int c0=dtTraj.getAttrCount(); //remember the number of existing attributes
          int cN[]=null;
          if (cIdxs!=null) {
            cN=cIdxs.getTrimmedArray();
            for (int i=0; i<cN.length; i++)
              dtTraj.addAttribute(table.getAttribute(cN[i]));
          }
          //create attribute "pattern found?"
          int pfIdx=-1;
          if (addPatternFlag) {
            String pfAName="Secondo found pattern? (run "+d.toString()+")";
            dtTraj.addAttribute(pfAName,
                                dtTraj.makeUniqueAttrIdForName(pfAName),
                                AttributeTypes.logical);
            pfIdx=dtTraj.getAttrCount()-1;
          }
          dtTraj.makeUniqueAttrIdentifiers();
          // Every record of the target table gets true or false depending on whether its
          // identifier is among the trajectories that received dynamic values. This lookup is an
          // exact string match, unlike the case-insensitive matching used above.
          if (pfIdx>=0) { //fill in the new attribute "pattern found?"
            for (int i=0; i<dtTraj.getObjectCount(); i++) {
              DataRecord rec=dtTraj.getDataRecord(i);
              rec.setAttrValue((objWithPatterns.contains(rec.getId()))?"true":"false",pfIdx);
            }
          }
          // In a new table, each source row becomes a record with its identifier and, if a name
          // column was chosen, its name. In an existing table, rows are matched with the same
          // forward-then-wrap identifier search used for trajectories. Numeric target columns
          // receive both the number and its text.
          if (cN!=null) {
            int k=0, nAdded=0;
            for (int i=0; i<table.getDataItemCount(); i++) {
              String id=table.getDataItemId(i);
              DataRecord rec=null;
              if (newTable) {
                rec=new DataRecord(id,(nCN>=0)?table.getDataItemName(i):null);
                dtTraj.addDataRecord(rec);
              }
              else {
                int kPrev=k;
                for (; k<dtTraj.getDataItemCount() && !id.equalsIgnoreCase(dtTraj.getDataItemId(k)); k++);
                if (k<dtTraj.getDataItemCount())
                  rec=dtTraj.getDataRecord(k++);
                else
                  if (kPrev>0) {
                    for (k=0; k<kPrev && !id.equalsIgnoreCase(dtTraj.getDataItemId(k)); k++);
                    if (k<kPrev)
                      rec=dtTraj.getDataRecord(k++);
                  }
              }
              if (rec!=null) {
                ++nAdded;
                DataRecord rec0=table.getDataRecord(i);
                for (int j=0; j<cN.length; j++) {
                  if (dtTraj.isAttributeNumeric(c0+j)) {
                    rec.setNumericAttrValue(
                        rec0.getNumericAttrValue(cN[j]),
                        rec0.getAttrValueAsString(cN[j]),c0+j);
                  }
                  else
                    rec.setAttrValue(rec0.getAttrValue(cN[j]),c0+j);
                }
              }
            }
            if (nAdded<1)
              showMessage("Could not add data to table "+dtTraj.getName()+
                          ": inconsistent identifiers!",true);
            else
              if (nAdded<table.getDataItemCount())
                showMessage("Only "+nAdded+" out of "+table.getDataItemCount()+
                            " data items have been added to table "+
                            dtTraj.getName()+"!",true);
              else
                showMessage(nAdded+" data items have been added to table "+
                            dtTraj.getName()+"!",false);
          }
          // A new table is registered with the data loader. For an existing table, the identifiers
          // of the columns from c0 onward are announced through a new_attributes property change.
          if (newTable) {
            DataLoader dLoader=core.getDataLoader();
            dLoader.addTable(dtTraj);
            ResultDescr aRes=new ResultDescr();
            aRes.product=dtTraj;
            actionDescr.addResultDescr(aRes);
          }
          else { //inform the system about the new attributes
            Vector v=new Vector(dtTraj.getAttrCount()-c0,1);
            for (int i=c0; i<dtTraj.getAttrCount(); i++) {
              ResultDescr aRes=new ResultDescr();
              aRes.product=dtTraj.getAttribute(i);
              actionDescr.addResultDescr(aRes);
              v.addElement(dtTraj.getAttributeId(i));
            }
            dtTraj.notifyPropertyChange("new_attributes",null,v);
          }
        }
      }
      actionDescr.endTime=System.currentTimeMillis();
      core.logAction(actionDescr);
    }
    else {
      // Conversion failed or produced no data; the transformer's error text, if any, is shown.
      String err=SecondoDataTransformer.getErrorMessage();
      if (err!=null) {
        showMessage(err,true);
        System.err.println(err);
      }
      return false;
    }

    return true;
  }

  /**
   * Closes and reopens the current database by name. After a fresh connection (reconnected true)
   * there is nothing open to close. A failed close is reported but the open is still tried. A
   * failed open closes the link and the window, so the tool has to be started again.
   */
  protected boolean reopenDB(boolean reconnected) {
    if (si==null || dbName==null) return false;
    IntByReference errorCode=new IntByReference();
    IntByReference errorPos=new IntByReference();
    ListExpr resultList=new ListExpr();
    StringBuffer errorMessage=new StringBuffer();
    if (!reconnected) {
      si.secondo("close database", resultList, errorCode, errorPos, errorMessage);
      if (errorCode.value!=0) {
        // error in closing the current database
        showMessage("Error in closing the current database; error code = "+errorCode.value,true);
        System.err.println("Error in closing the current database; error code = "+errorCode.value);
      }
    }
    si.secondo("open database "+dbName, resultList, errorCode, errorPos, errorMessage);
    if (errorCode.value!=0) {
      // error in opening the database
      showMessage("Error in opening database; error code = "+errorCode.value,true);
      System.err.println("Error in opening database; error code = "+errorCode.value);
      closeLink();
      if (frame!=null)
        frame.dispose();
      frame=null;
      return false;
    }
    showMessage("Reopened the database "+dbName,false);
    return true;
  }

  /**
   * Lists the databases, lets the user pick one, closes any open database and opens the chosen
   * one. Failures or cancellation before the switch leave an already open database in place. When
   * none is open yet, as on the first call from run, they close the link and the window. A failure
   * to open the chosen database always closes the link and the window.
   */
  protected boolean openDB() {
    if (si==null) return false;
    IntByReference errorCode=new IntByReference();
    IntByReference errorPos=new IntByReference();
    ListExpr resultList=new ListExpr();
    StringBuffer errorMessage=new StringBuffer();

    si.secondo("list databases", resultList, errorCode, errorPos, errorMessage);
    if (errorCode.value!=0) {
      // error in getting list of databases
      showMessage("Could not get a list of databases from Secondo",true);
      System.err.println("Could not get a list of databases from Secondo");
      if (dbName==null) {
        closeLink();
        if (frame!=null)
          frame.dispose();
        frame=null;
      }
      return false;
    }
    String dbNames[]=getStrings(resultList);
    if (dbNames==null) {
      // error in getting list of databases
      showMessage("Could not get a list of databases from Secondo",true);
      System.err.println("Could not get a list of databases from Secondo");
      if (dbName==null) {
        closeLink();
        if (frame!=null)
          frame.dispose();
        frame=null;
      }
      return false;
    }

    List dbList=new List(Math.min(dbNames.length,10));
    for (int i=0; i<dbNames.length; i++)
      dbList.add(dbNames[i]);
    Panel p=new Panel(new BorderLayout());
    p.add(new Label("Select the Secondo database to open:"),BorderLayout.NORTH);
    p.add(dbList,BorderLayout.CENTER);
    dbList.select(0);
    OKDialog dia=new OKDialog((frame!=null)?frame:getFrame(),"Database?",true);
    dia.addContent(p);
    dia.show();
    if (dia.wasCancelled()) {
      if (dbName==null) {
        closeLink();
        if (frame!=null)
          frame.dispose();
        frame=null;
      }
      return false;
    }
    int idx=dbList.getSelectedIndex();
    if (idx<0) {
      if (dbName==null) {
        closeLink();
        if (frame!=null)
          frame.dispose();
        frame=null;
      }
      return false;
    }

    if (dbName!=null) {
      si.secondo("close database", resultList, errorCode, errorPos, errorMessage);
      if (errorCode.value!=0) {
        // error in closing the current database
        showMessage("Error in closing the current database; error code = "+errorCode.value,true);
        System.err.println("Error in closing the current database; error code = "+errorCode.value);
      }
    }
    // Cleared before opening, so dbName never names a database that was closed but not replaced.
    dbName=null;
    si.secondo("open database "+dbNames[idx], resultList, errorCode, errorPos, errorMessage);
    if (errorCode.value!=0) {
      // error in opening the database
      showMessage("Error in opening database; error code = "+errorCode.value,true);
      System.err.println("Error in opening database; error code = "+errorCode.value);
      closeLink();
      if (frame!=null)
        frame.dispose();
      frame=null;
      return false;
    }
    dbName=dbNames[idx];
    if (labDBName!=null) {
      labDBName.setText(dbName);
      CManager.validateAll(labDBName);
    }
    showMessage("Opened the database "+dbName,false);
    return true;
  }

  /**
   * Terminates any existing connection, then connects to the given address or, when ipStr is null,
   * to one the user enters with the last used address as default. Cancelling the prompt returns
   * false. A fixed port, an empty user name and password, and binary list transfer are set on
   * every connection. On failure si is left null; on success the address is remembered in
   * secIPAddr.
   */
  protected boolean connectToSecondo(String ipStr) {
    closeLink();
    if (ipStr==null) {
      ipStr=Dialogs.askForStringValue((frame!=null)?frame:getFrame(),
                   "IP address of the Secondo monitor?",
                   secIPAddr,null,"Link to Secondo monitor",true);
    }
    if (ipStr==null) return false;
    si=new ESInterface();
    si.setHostname(ipStr);
    si.setPort(1234);
    si.setUserName("");
    si.setPassWd("");
    si.useBinaryLists(true);
    if (!si.isConnected())
      if (!si.connect()) {
        showMessage("Could not connect to Secondo monitor!",true);
        System.err.println("problem in connecting with the secondo server ");
        si=null;
        return false;
      }
    secIPAddr=ipStr;
    showMessage("Connected to Secondo at address "+secIPAddr,false);
    return true;
  }

  /**
   * Routes button commands by action command string. "close" ends the link and the window. "count"
   * comes only from dataset-selection dialogs and works on objList and objNames. "reconnect" keeps
   * the database name across connectToSecondo, which clears it through closeLink, and restores it
   * before calling reopenDB(true).
   */
  public void actionPerformed(ActionEvent e) {
    core.getUI().clearStatusLine();
    String cmd=e.getActionCommand();
    if (cmd==null) return;
    if (cmd.equals("close")) {
      closeLink();
      if (frame!=null)
        frame.dispose();
      frame=null;
    }
    else
      if (cmd.equals("get"))
        getDataFromSecondo();
      else
        if (cmd.equals("send_ids"))
          sendIdsToSecondo();
        else
          if (cmd.equals("send_segments"))
            sendPeriodsToSecondo();
          else
            if (cmd.equals("count")) {
              // The list item text is replaced by the name plus the count, but objNames keeps the
              // plain name, so later lookups and repeated counts still use the real object name.
              if (si==null) return;
              if (objList==null) return;
              int idx=objList.getSelectedIndex();
              if (idx<0) return;
              int count=getCount(objNames[idx]);
              if (count<0) return;
              objList.replaceItem(objNames[idx]+" ("+count+" items)",idx);
              objList.select(idx);
              CManager.validateAll(objList);
              if (frame!=null)
                frame.pack();
              Dialogs.showMessage(frame,count+" items in "+objNames[idx],objNames[idx]);
            }
            else
              if (cmd.equals("reopen"))
                reopenDB(false);
              else
                if (cmd.equals("open_another"))
                  openDB();
                else
                  if (cmd.equals("reconnect")) {
                    // Saved first, because connectToSecondo calls closeLink, which sets dbName to
                    // null.
                    String db=dbName;
                    if (connectToSecondo(secIPAddr)) {
                      dbName=db;
                      reopenDB(true);
                    }
                  }
  }

  /**
   * Terminates the connection and forgets the database. It does nothing when there is no
   * connection, so repeated calls, such as from windowClosing and then windowClosed, cause no
   * second termination.
   */
  protected void closeLink() {
    if (si!=null) {
      si.terminate();
      System.out.println("Connection to Secondo has been terminated.");
      si=null;
      dbName=null;
    }
  }

  /**
   * Only the tool's own frame is handled. Closing it ends the link and resets frame, so the next
   * run builds a new window.
   */
  public void windowClosing(WindowEvent e) {
    if (e.getSource().equals(frame)) {
      closeLink();
      frame.dispose();
      frame=null;
    }
  }

  /**
   * Also fires after the frame is disposed; closeLink returns at once if the link is already gone.
   */
  public void windowClosed(WindowEvent e) {
    closeLink();
  }

  public void windowOpened(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
}
