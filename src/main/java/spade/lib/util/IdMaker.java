/*
 * Builds identifiers by trimming a name, replacing every character that is not a letter or digit
 * with an underscore and optionally truncating it. The table variant leaves uniqueness to
 * DataTable.makeUniqueAttrId.
 */
package spade.lib.util;

import spade.vis.database.DataTable;

/**
* Makes identifiers from names.
*/
public class IdMaker {
  public static String makeId(String name, int maxLength) {
    if (name==null) return null;
    StringBuilder sb=new StringBuilder();
    for (char c:name.trim().toCharArray())
      sb.append(Character.isLetterOrDigit(c)?c:'_');
    String id=sb.toString();
    // A maxLength of 0 or less means no limit.
    if (maxLength>0 && id.length()>maxLength) id=id.substring(0,maxLength);
    return id;
  }

  /** Makes an identifier unique among the attribute identifiers of the table. */
  public static String makeId(String name, DataTable table) {
    String id=makeId(name,0);
    if (table==null) return id;
    return table.makeUniqueAttrId(id);
  }
}
