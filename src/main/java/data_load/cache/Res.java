/*
 * Provides the base resource bundle for this package; the entry table is empty, so lookups by key
 * throw MissingResourceException.
 */
package data_load.cache;

import java.util.ListResourceBundle;

/**
* The English texts of the user interface of this package (the base bundle
* of the localized variants). No text is looked up by key in this package.
*/
public class Res extends ListResourceBundle {
  static final Object[][] contents = new String[][] {
  };

  public Object[][] getContents() {
    return contents;
  }
}
