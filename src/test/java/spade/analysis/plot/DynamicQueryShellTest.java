/*
 * Checks that limits set through a DynamicQueryShell act on the table's own object filter, and
 * that destroying the shell lifts them.
 */
package spade.analysis.plot;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import spade.analysis.system.FilterManager;
import spade.analysis.system.Supervisor;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.ObjectFilter;

public class DynamicQueryShellTest {
  @Test
  void limitsFilterTheObjectsOfTheTable() {
    DataTable t=new DataTable();
    t.setEntitySetIdentifier("set");
    t.setFilterManager(new FilterManager());
    t.addAttribute("v","v",AttributeTypes.real);
    // NaN marks the object that is left without a value, o2.
    double values[]={1,5,Double.NaN,9};
    for (int i=0; i<values.length; i++) {
      DataRecord r=new DataRecord("o"+i);
      r.addAttrValue(null);
      if (!Double.isNaN(values[i])) r.setNumericAttrValue(values[i],0);
      t.addDataRecord(r);
    }
    Vector<String> ids=new Vector<>();
    ids.add("v");
    DynamicQueryShell q=new DynamicQueryShell(t,ids,new Supervisor());
    ObjectFilter f=t.getObjectFilter();
    assertFalse(f.areObjectsFiltered());
    // A lower limit of 2 with no upper limit (NaN) drops o0, whose value is 1, and the valueless
    // o2.
    q.getDynamicQuery().setAttrLimits("v",2,Double.NaN);
    assertTrue(f.areObjectsFiltered());
    assertFalse(f.isActive("o0"));
    assertTrue(f.isActive("o1"));
    assertFalse(f.isActive("o2"),"an object without a value does not pass a limit");
    // This call replaces the lower limit with none, so o0 is active again, while 9 is above the
    // new upper limit of 6.
    q.getDynamicQuery().setAttrLimits("v",Double.NaN,6);
    assertTrue(f.isActive("o0"));
    assertFalse(f.isActive("o3"));
    q.destroy();
    // After destroy no limit applies, so o3 is active again.
    assertTrue(t.getObjectFilter().isActive("o3"));
  }
}
