/*
 * Holds the current interface language name in a shared static field.
 */
package spade.lib.lang;

/**
* The language of the user interface.
*/
public class Language {
  public static String currLanguage="english";
}
