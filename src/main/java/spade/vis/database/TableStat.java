/*
 * Sorts the record indexes of a table by one column, comparing numbers for numeric attributes and
 * strings otherwise.
 */
package spade.vis.database;

/**
* Statistics of table columns.
*/
public class TableStat {
  /** The record indexes in the ascending order of the values in the column (missing values last). */
  public static int[] getOrderOfColumn(DataTable table, int colN) {
    // A null table or a negative column gives null rather than an empty order.
    if (table==null || colN<0) return null;
    int n=table.getDataItemCount();
    Integer idx[]=new Integer[n];
    for (int i=0; i<n; i++) idx[i]=i;
    boolean num=AttributeTypes.isNumericType(table.getAttributeType(colN));
    // Arrays.sort on objects is stable, so equal values keep record order. NaN numbers and null
    // strings go after all others; e.g. values 3, NaN, 1 in records 0, 1, 2 give the order 2, 0,
    // 1.
    java.util.Arrays.sort(idx,(a,b)->{
      if (num) {
        double v1=table.getNumericAttrValue(colN,a), v2=table.getNumericAttrValue(colN,b);
        if (Double.isNaN(v1)) return Double.isNaN(v2)?0:1;
        if (Double.isNaN(v2)) return -1;
        return Double.compare(v1,v2);
      }
      String s1=table.getAttrValueAsString(colN,a), s2=table.getAttrValueAsString(colN,b);
      if (s1==null) return (s2==null)?0:1;
      if (s2==null) return -1;
      return s1.compareTo(s2);
    });
    int res[]=new int[n];
    for (int i=0; i<n; i++) res[i]=idx[i];
    return res;
  }
}
