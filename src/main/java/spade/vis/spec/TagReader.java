/*
 * Contract for objects that parse their own tagged block from a reader and write it back to a
 * stream.
 */
package spade.vis.spec;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;

/**
* Reads and writes a block of a specification file that starts with a tag
* such as <StateMachinesInfo> and ends with the closing tag.
*/
public interface TagReader {
  /** Reads the block that starts with the given line; returns true if read successfully. */
  public boolean readDescription(String str, BufferedReader reader) throws IOException;

  /**
   * Counterpart of readDescription: writes the block to the stream, and I/O errors propagate to
   * the caller.
   */
  public void writeDescription(DataOutputStream writer) throws IOException;
}
