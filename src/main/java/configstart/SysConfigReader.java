/*
 * readConfiguration opens the source through open, reads it as UTF-8 and hands each trimmed key
 * and unquoted value to the target's setParameter.
 */
package configstart;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import spade.lib.util.Parameters;
import spade.lib.util.StringUtil;

/**
* Reads a configuration file into parameters: one "key=value" per line;
* lines starting with '*' or '#' are comments; values may be quoted. The
* file is looked for relative to the working directory, then (as a
* resource) on the classpath.
*/
public class SysConfigReader {
  protected Parameters target;
  protected Object owner;

  public SysConfigReader(Parameters target, Object owner) {
    this.target=target; this.owner=owner;
  }

  protected InputStream open(String path) throws IOException {
    java.io.File f=new java.io.File(path);
    if (f.isFile()) return new FileInputStream(f);
    // Resource names use '/', so backslash separators are converted.
    InputStream is=SysConfigReader.class.getClassLoader().getResourceAsStream(path.replace('\\','/'));
    // This exception reaches the catch in readConfiguration, which prints it and returns false.
    if (is==null) throw new IOException("Configuration file "+path+" not found");
    return is;
  }

  /** Returns true if the file has been read. */
  public boolean readConfiguration(String path) {
    // Null input returns false without any message.
    if (path==null || target==null) return false;
    try (BufferedReader br=new BufferedReader(new InputStreamReader(open(path),"UTF-8"))) {
      String line;
      while ((line=br.readLine())!=null) {
        line=line.trim();
        if (line.isEmpty() || line.startsWith("*") || line.startsWith("#")) continue;
        int idx=line.indexOf('=');
        // An idx of 0 means an empty key, so "=x" is skipped just like a line without '='.
        if (idx<=0) continue;
        // The split is at the first '=', so "a = b=c" gives key "a" and value "b=c".
        String key=line.substring(0,idx).trim(), val=StringUtil.removeQuotes(line.substring(idx+1).trim());
        target.setParameter(key,val);
      }
      // Returns true even when no line held a pair.
      return true;
    } catch (IOException e) {
      System.err.println("Cannot read "+path+": "+e.getMessage());
      return false;
    }
  }
}
