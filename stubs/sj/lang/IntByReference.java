// Stand-in for the int holder of the Secondo Java API (sj.lang): an output parameter.
package sj.lang;

public class IntByReference {
  public int value = 0;
}
