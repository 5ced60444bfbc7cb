/*
 * Renames attributes whose identifier repeats an earlier one by adding _2, _3 and so on: ids A, A,
 * A become A, A_2, A_3.
 */
package spade.lib.util;

import java.util.HashSet;
import java.util.Vector;
import spade.vis.database.Attribute;

/**
* Makes identifiers in a list unique.
*/
public class IdUtil {
  public static void handleDuplicates(Vector<Attribute> attrs) {
    if (attrs==null) return;
    HashSet<String> ids=new HashSet<>();
    for (Attribute a:attrs) {
      String id=a.getIdentifier(), nid=id;
      // Suffixes are tried on the original id until one is unused, including by ids renamed
      // earlier.
      for (int k=2; ids.contains(nid); k++) nid=id+"_"+k;
      if (!nid.equals(id)) a.setIdentifier(nid);
      ids.add(nid);
    }
  }
}
