/*
 * Assigns each table record to one of nine zones around the origin, using two numeric columns that
 * hold coordinates relative to a centre, and stores the zone name in a new character column. run
 * gathers the column choices, the radius and the label set in a modal dialog that reappears until
 * all are valid. It then fills the new column record by record and tells the table's listeners
 * that an attribute was added.
 */
package spade.analysis.tools.table_processing;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Vector;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.tools.BaseAnalyser;
import spade.lib.basicwin.ColumnLayout;
import spade.lib.basicwin.OKDialog;
import spade.lib.util.IntArray;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.geometry.GeoComp;

/**
 * Generates zone names in the nine-cell grid and adds these names to a table,
 * based on the relative coordinates of the records with respect to the
 * central point located in a given radius around (0,0) of a coordinate cross
 */

public class RelativeCoordinatesToZones extends BaseAnalyser {
  /**
   * Labels used for "outer" zones, N to NW
   */
  public static final String[] CompassShort={"N","NE","E","SE","S","SW","W","NW"},
      CompassLong={"north","northeast","east","southeast","south","southwest","west","northwest"},
      SidesShort={"F","FR","R","BR","B","BL","L","FL"},
      SidesLong={"front","frontright","right","backright","back","backleft","left","frontleft"};
  @Override
  public void run(ESDACore core) {
    this.core=core;
    if (core==null) return;
    DataKeeper dk=core.getDataKeeper();
    if (dk==null || dk.getTableCount()<1) {
      showMessage("No tables found!",true);
      return;
    }
    AttributeDataPortion tbl=TableProcessor.selectTable(core);
    if (tbl==null) return;
    if (tbl.getDataItemCount()<1) {
      showMessage("No data in the table!",true);
      return;
    }
    // Only numeric columns are listed, so colNs maps a position in listX or listY back to the
    // table column index; both lists hold the same entries, so one mapping serves both.
    IntArray colNs=new IntArray(tbl.getAttrCount(),10);
    List listX=new List(Math.min(tbl.getAttrCount(),10)),
         listY=new List(Math.min(tbl.getAttrCount(),10));
    for (int i=0; i<tbl.getAttrCount(); i++) {
      Attribute at=tbl.getAttribute(i);
      if (at.isNumeric()) {
        colNs.addElement(i);
        listX.add(at.getName());
        listY.add(at.getName());
      }
    }
    // With fewer than two numeric columns no X/Y pair can be offered, so the run ends before the
    // dialog is built.
    if (colNs.size()<2) {
      showMessage("The table must have at least 2 numeric columns!",true);
      return;
    }

    Panel p=new Panel(new GridLayout(0,2)), pp;
    pp=new Panel(new BorderLayout());
    pp.add(new Label("X coordinate:"),BorderLayout.NORTH);
    pp.add(listX,BorderLayout.CENTER);
    p.add(pp);
    pp=new Panel(new BorderLayout());
    pp.add(new Label("Y coordinate:"),BorderLayout.NORTH);
    pp.add(listY,BorderLayout.CENTER);
    p.add(pp);
    pp=new Panel(new ColumnLayout());
    pp.add(new Label("Obtaining zone names based on relative* coordinates",Label.CENTER));
    pp.add(new Label("* with respect to a central point (0,0)",Label.RIGHT));
    pp.add(new Label("Specify the table columns containing the relative coordinates:"));
    pp.add(p);

    // The radius is in the units of the coordinate columns; 0 is accepted and means no record is
    // labelled centre, because of the radius>0 check below.
    TextField tfRadius=new TextField("10",5);
    p=new Panel(new BorderLayout());
    p.add(new Label("Radius of the central zone?"),BorderLayout.WEST);
    p.add(tfRadius,BorderLayout.CENTER);
    pp.add(p);

    pp.add(new Label("What set of labels to use for the non-central zones?"));
    CheckboxGroup cbg=new CheckboxGroup();
    Checkbox cbCompassShort=new Checkbox("N, NW, W, SW, S, SE, E, NE",false,cbg),
         cbCompassLong=new Checkbox("north, northwest, west, southwest, south, ...",false,cbg),
         cbSidesShort=new Checkbox("F, FR, R, BR, B, BL, L, FL",false,cbg),
         cbSidesLong=new Checkbox("front, frontright, right, backright, back, ...",true,cbg);
    pp.add(cbCompassShort);
    pp.add(cbCompassLong);
    pp.add(cbSidesShort);
    pp.add(cbSidesLong);
    OKDialog dia=new OKDialog(getFrame(),"Point layer",true);
    dia.addContent(pp);

    // The dialog is shown again until the radius is non-negative and both columns are selected;
    // cancelling at any pass ends run without changing the table.
    int iX=-1, iY=-1;
    double radius=-1;
    while (iX<0 || iY<0 || radius<0) {
      dia.show();
      if (dia.wasCancelled())
        return;
      try {
        radius=Double.parseDouble(tfRadius.getText());
      } catch (Exception e) {}
      if (radius<0) {
        showMessage("Illegal value for the radius of the central zone!",true);
        continue;
      }
      iX=listX.getSelectedIndex();
      if (iX<0) {
        showMessage("The column with X coordinate has not been selected!",true);
        continue;
      }
      iY=listY.getSelectedIndex();
      if (iY<0) {
        showMessage("The column with Y coordinate has not been selected!",true);
        continue;
      }
    }

    // zoneCN is read before addAttribute and then used as the new column's index, which relies on
    // the attribute being appended last.
    int cX=colNs.elementAt(iX), cY=colNs.elementAt(iY), zoneCN=tbl.getAttrCount();
    tbl.addAttribute(tbl.makeUniqueAttrName("Relative zone"),
        tbl.makeUniqueAttrId("zone"), AttributeTypes.character);
    // Squared distance is compared with the squared radius to avoid a square root: with radius 10,
    // the point (3,4) gives 9+16=25<=100 and is labelled centre, while (0,20) gives 400 and gets a
    // direction label.
    double sqRad=radius*radius;
    String[] labels=(cbCompassShort.getState())?CompassShort:
        (cbCompassLong.getState())?CompassLong:
        (cbSidesShort.getState())?SidesShort:SidesLong;
    for (int i=0; i<tbl.getDataItemCount(); i++) {
      DataRecord rec=tbl.getDataItem(i);
      double x=rec.getNumericAttrValue(cX);
      // Records with a missing X or Y are skipped and get no value in the new column.
      if (Double.isNaN(x)) continue;
      double y=rec.getNumericAttrValue(cY);
      if (Double.isNaN(y)) continue;
      String zone=null;
      if (radius>0 && x*x+y*y<=sqRad)
        zone="centre";
      else {
        // The direction code for the angle from the Y axis is matched against eight compass codes,
        // and the chosen label array is indexed in the same order N, NE, E, SE, S, SW, W, NW, so
        // front maps to N and right to E; if no code matches, zone stays null.
        String angleStr=GeoComp.getAngleYAxisAsString(GeoComp.getAngleYAxis((float)x,(float)y));
        if (angleStr.equals("N"))
          zone=labels[0];
        else if (angleStr.equals("NE"))
          zone=labels[1];
        else if (angleStr.equals("E"))
          zone=labels[2];
        else if (angleStr.equals("SE"))
          zone=labels[3];
        else if (angleStr.equals("S"))
          zone=labels[4];
        else if (angleStr.equals("SW"))
          zone=labels[5];
        else if (angleStr.equals("W"))
          zone=labels[6];
        else if (angleStr.equals("NW"))
          zone=labels[7];
      }
      rec.setAttrValue(zone,zoneCN);
    }

    // Listeners receive the id of the added attribute so that views can pick up the new column.
    Vector v=new Vector(1,1);
    v.addElement(tbl.getAttributeId(zoneCN));
    tbl.notifyPropertyChange("new_attributes",null,v);
    showMessage("Finished; attribute \""+tbl.getAttributeName(zoneCN)+"\" has been added to the table.",false);
  }
}
