/*
 * Maps attribute identifiers to colours, storing and looking them up by identifier string.
 */
package spade.vis.mapvis;

import java.awt.Color;
import java.util.Hashtable;

import spade.vis.database.Attribute;

/**
* Keeps the colours assigned to attributes (e.g. for lines of time graphs).
*/
public class AttrColorHandler {
  protected Hashtable<String,Color> colors=new Hashtable<>();

  public void setColorForAttribute(Color c, Attribute attr) {
    if (attr==null || attr.getIdentifier()==null) return;
    // A null colour removes the entry; Hashtable rejects null keys and values, hence these checks.
    if (c==null) colors.remove(attr.getIdentifier()); else colors.put(attr.getIdentifier(),c);
  }

  public Color getColorForAttribute(String attrId) { return (attrId==null)?null:colors.get(attrId); }
}
