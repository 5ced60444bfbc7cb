/*
 * Writes lists of text lines to files, returning false instead of throwing on failure. It also
 * names the shell and shell argument that run a written batch file, chosen by the platform's file
 * separator.
 */
package spade.analysis.plot.projection.io;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

/**
 * Writes scripts (batch files, Python code, parameter files) line by line
 */
public class ScriptWriter {
  /**
   * The shell that runs a written batch file and its argument before the file:
   * cmd.exe /C on Windows, sh -e elsewhere
   */
  public static final String SHELL=File.separatorChar=='\\'?"cmd.exe":"sh",
                             SHELL_ARG=File.separatorChar=='\\'?"/C":"-e";

  /**
   * Writes the given lines to the file with the given path, one line per entry
   * @return true if successful
   */
  public static boolean writeScriptToFile(String lines[], String path) {
    if (lines==null) return false;
    return writeScriptToFile(Arrays.asList(lines),path);
  }

  public static boolean writeScriptToFile(List<String> lines, String path) {
    // A null list or path gives false without touching the file system.
    if (lines==null || path==null) return false;
    try (PrintWriter out=new PrintWriter(new FileWriter(path))) {
      for (String line:lines)
        out.println((line==null)?"":line);
      // PrintWriter does not throw on write errors, so checkError, which also flushes, is the only
      // sign that a write failed.
      return !out.checkError();
    } catch (IOException e) {
      System.out.println("Could not write "+path+": "+e);
      return false;
    }
  }
}
