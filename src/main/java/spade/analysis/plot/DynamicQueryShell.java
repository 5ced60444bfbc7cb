/*
 * Filters a table's objects by value ranges on numeric columns that the user types into a grid of
 * text fields. The inner DynamicQuery keeps attrIds and limits as parallel vectors, one [min,max]
 * pair per attribute with NaN for an open side, and announces every change through
 * notifyFilterChange. The shell builds one row of fields per valid attribute and registers each
 * attribute with open limits. It hands the query to the table's filter manager, and destroy
 * removes it again.
 */
package spade.analysis.plot;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import spade.analysis.system.Supervisor;
import spade.lib.util.StringUtil;
import spade.vis.database.DataTable;
import spade.vis.database.ObjectFilter;

/**
* A dynamic query ("dynamic_query"): for each of the given numeric attributes
* of a table, the user sets the lower and upper limits of the values; the objects
* with values outside the limits are filtered out.
*/
public class DynamicQueryShell extends Panel implements ActionListener {
  /**
  * The filter made by the query
  */
  public static class DynamicQuery extends ObjectFilter {
    protected DataTable table=null;
    protected Vector<String> attrIds=new Vector<String>(5,5);
    protected Vector<double[]> limits=new Vector<double[]>(5,5);

    public DynamicQuery(DataTable table) {
      this.table=table;
      setObjectContainer(table);
      setEntitySetIdentifier(table.getEntitySetIdentifier());
    }

    /**
    * Sets the limits for the attribute; NaN means no limit
    */
    public void setAttrLimits(String attrId, double min, double max) {
      // Unknown attributes are ignored without notice; a known attribute keeps its position and
      // only its pair is replaced, so setting it twice never duplicates it.
      int idx=attrIds.indexOf(attrId);
      if (idx<0) {
        if (table.getAttrIndex(attrId)<0) return;
        attrIds.addElement(attrId);
        limits.addElement(new double[]{min,max});
      }
      else
        limits.setElementAt(new double[]{min,max},idx);
      notifyFilterChange();
    }

    public double[] getAttrLimits(String attrId) {
      int idx=attrIds.indexOf(attrId);
      return (idx<0)?null:limits.elementAt(idx);
    }

    @Override
    public boolean areObjectsFiltered() {
      // The filter counts as filtering as soon as one side of one range is set, even if no object
      // lies outside that range.
      for (double l[]:limits)
        if (!Double.isNaN(l[0]) || !Double.isNaN(l[1]))
          return true;
      return false;
    }

    @Override
    public boolean isActive(String id) {
      // Objects not found in the table are never filtered out.
      int rIdx=table.indexOf(id);
      if (rIdx<0) return true;
      for (int i=0; i<attrIds.size(); i++) {
        double l[]=limits.elementAt(i), v=table.getNumericAttrValue(attrIds.elementAt(i),rIdx);
        // This explicit test is needed because a NaN value fails both comparisons below and would
        // otherwise pass. Bounds are inclusive: with limits [10, NaN], a value of 9 is excluded
        // and 10 is kept.
        if ((!Double.isNaN(l[0]) || !Double.isNaN(l[1])) && Double.isNaN(v))
          return false;
        if ((!Double.isNaN(l[0]) && v<l[0]) || (!Double.isNaN(l[1]) && v>l[1]))
          return false;
      }
      return true;
    }

    @Override
    public void clearFilter() {
      // Attributes stay registered with open limits, so later setAttrLimits calls still find them.
      for (int i=0; i<limits.size(); i++)
        limits.setElementAt(new double[]{Double.NaN,Double.NaN},i);
      notifyFilterChange();
    }

    @Override
    public String describeFilter() {
      // Joins one range per limited attribute with "; ", for example "1.5 <= Name <= 3", leaving
      // out an open side; returns null when no attribute has a limit.
      String d=null;
      for (int i=0; i<attrIds.size(); i++) {
        double l[]=limits.elementAt(i);
        if (Double.isNaN(l[0]) && Double.isNaN(l[1])) continue;
        String s=((Double.isNaN(l[0]))?"":StringUtil.doubleToStr(l[0],3)+" <= ")+
            table.getAttributeName(table.getAttrIndex(attrIds.elementAt(i)))+
            ((Double.isNaN(l[1]))?"":" <= "+StringUtil.doubleToStr(l[1],3));
        d=(d==null)?s:d+"; "+s;
      }
      return d;
    }
  }

  protected DataTable table=null;
  protected DynamicQuery query=null;
  protected Vector<String> attrIds=null;
  protected TextField tfMin[]=null, tfMax[]=null;
  protected boolean destroyed=false;

  /**
  * @param attrIds - identifiers of the numeric attributes to query
  */
  public DynamicQueryShell(DataTable table, Vector attrIds, Supervisor supervisor) {
    super(new GridLayout(0,3,3,2));
    this.table=table;
    query=new DynamicQuery(table);
    this.attrIds=new Vector<String>(5,5);
    // Only identifiers of existing numeric columns are kept; the others are skipped without
    // notice.
    if (attrIds!=null)
      for (Object id:attrIds)
        if (table.getAttrIndex(id.toString())>=0 && table.isAttributeNumeric(table.getAttrIndex(id.toString())))
          this.attrIds.addElement(id.toString());
    tfMin=new TextField[this.attrIds.size()];
    tfMax=new TextField[this.attrIds.size()];
    add(new Label("Attribute"));
    add(new Label("from"));
    add(new Label("to"));
    for (int i=0; i<this.attrIds.size(); i++) {
      // Each attribute is registered with open limits before any value is typed, so the query
      // knows all of them from the start.
      query.setAttrLimits(this.attrIds.elementAt(i),Double.NaN,Double.NaN);
      add(new Label(table.getAttributeName(table.getAttrIndex(this.attrIds.elementAt(i)))));
      add(tfMin[i]=new TextField(6));
      add(tfMax[i]=new TextField(6));
      tfMin[i].addActionListener(this);
      tfMax[i].addActionListener(this);
    }
    setName("Dynamic query: "+table.getName());
    // Without a filter manager the query is built but the table never gets it.
    if (table.getFilterManager()!=null)
      table.getFilterManager().addFilter(table.getEntitySetIdentifier(),query);
  }

  public DynamicQuery getDynamicQuery() {
    return query;
  }

  protected static double getValue(TextField tf) {
    String s=tf.getText().trim();
    // An empty field means no limit; an entry that cannot be parsed is cleared from the field and
    // also counts as no limit.
    if (s.isEmpty()) return Double.NaN;
    try {
      return Double.parseDouble(s);
    } catch (NumberFormatException e) {
      tf.setText("");
      return Double.NaN;
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // A TextField fires an action event when Enter is pressed; both fields of the row are read
    // again, so a single event sets the whole range.
    for (int i=0; i<attrIds.size(); i++)
      if (e.getSource()==tfMin[i] || e.getSource()==tfMax[i])
        query.setAttrLimits(attrIds.elementAt(i),getValue(tfMin[i]),getValue(tfMax[i]));
  }

  public void destroy() {
    // Repeated calls do nothing, so the filter is removed from the manager only once.
    if (destroyed) return;
    if (table.getFilterManager()!=null)
      table.getFilterManager().removeFilter(table.getEntitySetIdentifier(),query);
    destroyed=true;
  }

  public boolean isDestroyed() {
    return destroyed;
  }
}
