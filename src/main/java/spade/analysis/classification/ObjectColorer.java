/*
 * Lets a display get objects' colours by id; the entity set identifier names which objects those
 * ids refer to.
 */
package spade.analysis.classification;

import java.awt.Color;

/**
* Assigns colours to the objects of an entity set (e.g. a clustering or a
* projection display).
*/
public interface ObjectColorer {
  public String getEntitySetIdentifier();

  public Color getColorForObject(String objId);
}
