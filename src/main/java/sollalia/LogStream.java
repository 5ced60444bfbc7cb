/*
 * Every write, flush and close goes straight to one FileOutputStream opened in the constructor, so
 * this stream adds no buffering of its own.
 */
package sollalia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
* Writes the console output to the log file (the system property
* "logFile", default "system.log" in the working directory), appending.
*/
public class LogStream extends OutputStream {
  protected OutputStream out;

  public LogStream() throws IOException {
    // The true argument appends to an existing file; if the file cannot be opened, the constructor
    // throws.
    out=new FileOutputStream(System.getProperty("logFile","system.log"),true);
  }

  public void write(int b) throws IOException { out.write(b); }

  public void write(byte b[], int off, int len) throws IOException { out.write(b,off,len); }

  public void flush() throws IOException { out.flush(); }

  public void close() throws IOException { out.close(); }
}
