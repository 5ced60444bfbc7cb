/*
 * Contract for a component to release its listeners and to report whether it has done so.
 */
package spade.lib.basicwin;

/**
* A component that must release its resources (listeners) when it is no
* longer used.
*/
public interface Destroyable {
  public void destroy();

  public boolean isDestroyed();
}
