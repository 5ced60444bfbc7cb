/*
 * setup fills two parallel vectors, values and colors, where index i belongs to class i, and a
 * row's class is the position of its string value in values. Classes come either from the
 * attribute's declared value list and its colours, or from the table's values sorted as numbers or
 * as text. Until setup runs, colN stays -1 and every object is in class -1.
 */
package spade.analysis.classification;

import java.awt.Color;
import java.util.Vector;

import spade.lib.color.CS;
import spade.vis.database.Attribute;
import spade.vis.database.DataTable;
import spade.vis.spec.AttrValueColorPrefSpec;
import spade.vis.spec.DataSourceSpec;

/**
* Classifies the records of a table by the values of a qualitative attribute
* (or of an integer attribute treated as qualitative): one class per value.
*/
public class QualitativeClassifier extends Classifier implements ObjectColorer {
  protected DataTable table;
  protected String attrId;
  protected int colN=-1;
  /**
   * Read only by setup, so it must be set before setup is called.
   */
  protected boolean numerical=false;
  protected Vector<String> values=new Vector<>();
  protected Vector<Color> colors=new Vector<>();

  public QualitativeClassifier(DataTable table, String attrId) {
    this.table=table; this.attrId=attrId;
  }

  public void setAttributeTypeNumerical(boolean value) { numerical=value; }

  /** Finds the values of the attribute and gives them colours. */
  public void setup() {
    // Cleared first so that setup can be called again; a missing table or column leaves zero
    // classes.
    values.removeAllElements(); colors.removeAllElements();
    if (table==null) return;
    colN=table.getAttrIndex(attrId);
    if (colN<0) return;
    Attribute at=table.getAttribute(colN);
    if (at.getValueList()!=null) {
      for (int i=0; i<at.getValueList().length; i++) {
        values.addElement(at.getValueList()[i]);
        // A missing or too short colour array falls back to CS; with three values and two colours,
        // the third value gets CS.getNiceColorExt(2).
        colors.addElement((at.getValueColors()!=null && i<at.getValueColors().length)?
            at.getValueColors()[i]:CS.getNiceColorExt(i));
      }
      return;
    }
    Vector<String> v=table.getAllAttrValuesAsStrings(colN);
    if (numerical)
      v.sort((a,b)->{
        try { return Double.compare(Double.parseDouble(a),Double.parseDouble(b)); }
        catch (NumberFormatException e) { return a.compareTo(b); }
      });
    else java.util.Collections.sort(v);
    for (int i=0; i<v.size(); i++) { values.addElement(v.elementAt(i)); colors.addElement(CS.getNiceColorExt(i)); }
  }

  public String getEntitySetIdentifier() { return (table==null)?null:table.getEntitySetIdentifier(); }

  public int getNClasses() { return values.size(); }

  public String getClassName(int classN) { return (classN<0 || classN>=values.size())?null:values.elementAt(classN); }

  public Color getClassColor(int classN) { return (classN<0 || classN>=colors.size())?null:colors.elementAt(classN); }

  public int getObjectClass(int objIdx) {
    if (table==null || colN<0) return -1;
    String v=table.getAttrValueAsString(colN,objIdx);
    // indexOf compares whole strings, so "10" and "10.0" fall into different classes.
    return (v==null)?-1:values.indexOf(v);
  }

  public int getObjectClass(String objId) {
    return (table==null)?-1:getObjectClass(table.indexOf(objId));
  }

  /**
  * Finds the colour preferences for the attribute in the descriptors of the
  * data source; returns {AttrValueColorPrefSpec} or null.
  */
  public static Object[] getValueColorAndOrderPreferences(Object dataSource, String attrName) {
    // The name is matched ignoring case, and only the first matching descriptor is returned.
    if (!(dataSource instanceof DataSourceSpec) || attrName==null) return null;
    DataSourceSpec dss=(DataSourceSpec)dataSource;
    if (dss.descriptors==null) return null;
    for (Object d:dss.descriptors)
      if (d instanceof AttrValueColorPrefSpec && attrName.equalsIgnoreCase(((AttrValueColorPrefSpec)d).attrName))
        return new Object[]{d};
    return null;
  }
}
