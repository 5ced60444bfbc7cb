/*
 * Single-method interface through which a saveable tool reports its tag name.
 */
package spade.vis.spec;

/**
* A tool (display) that is registered in the system and whose state may be
* saved; it is identified by its tag name.
*/
public interface SaveableTool {
  public String getTagName();
}
