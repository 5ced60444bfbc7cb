/*
 * Callbacks for highlight and selection changes of an entity set, each passing the change's
 * source, the set identifier and the objects.
 */
package spade.vis.action;

import java.util.Vector;

/**
* Listens to changes of the highlighted (transiently, e.g. under the mouse)
* and selected (durably) objects of an entity set.
*/
public interface HighlightListener {
  public void highlightSetChanged(Object source, String setId, Vector highlighted);

  public void selectSetChanged(Object source, String setId, Vector selected);
}
