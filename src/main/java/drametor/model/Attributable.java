/*
 * Named attribute store whose values can be read, set and listed by name.
 */
package drametor.model;

import java.util.Set;

public interface Attributable {
  Object getAttribute(String name);

  void setAttribute(String name, Object value);

  Set<String> getAttributes();
}
