package ui.graph_view;

/**
 * Notified when a click on the graph area hits no node, or no link.
 */
public interface PickFailListener {
  /**
  * The user has clicked somewhere within the graph display area,
  * but no node can be found under the mouse cursor
  */
  public void nodeNotFound();
  /**
  * The user has clicked somewhere within the graph display area,
  * but no link can be found under the mouse cursor
  */
  public void linkNotFound();
}
