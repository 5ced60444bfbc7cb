/*
 * A PrintStream that writes every print and println through its own OutputStreamWriter on the same
 * stream, prefixing each line with a timestamp. The needdate flag marks the start of a line. A
 * print call adds the prefix when the flag is set and clears it. println adds the prefix if
 * needed, ends the line, sets the flag again and flushes. createFileLog opens such a log in a
 * per-application folder under the working directory.
 */
package valralio.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorLog extends PrintStream {
  OutputStreamWriter osw;
  /**
   * The prefix is day.month.year hour:minute:second plus a fraction, then a colon and a space.
   */
  SimpleDateFormat form = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SS: ");
  /**
   * One Date is reused by prefix, which resets it to the current time on every call.
   */
  Date d = new Date();
  boolean needdate = true;
  public ErrorLog(OutputStream out) throws IOException {
    super(out);
    // Text written through osw is buffered until flush, a println or close, so a print without
    // println may sit unwritten.
    osw = new OutputStreamWriter(out);
    osw.write(prefix()+"started log\n");
    osw.flush();
  }
  public boolean checkError() {
    return super.checkError();
  }
  /**
   * Closing the writer also closes the stream it wraps.
   */
  public void close() {
    try {
      osw.close();
    } catch (IOException e) {}
  }
  public static ErrorLog createFileLog(String appName) throws Exception {
      DateFormat form = new SimpleDateFormat("dd-MM-yy_HH-mm");
      // mkdir makes only the last folder, so the log folder under user.dir must already exist or
      // the IOException below is thrown.
      File log = new File(System.getProperty("user.dir")+File.separator+"log"+File.separator+appName);
      if (!log.exists()) {
        if (!log.mkdir()) {
          throw new IOException("Cannot create directory "+log.getAbsolutePath());
        }
      }
      // Files are named by minute, so a second log started in the same minute replaces the first.
      log = new File(log,form.format(new Date())+".log");
      if (log.exists()) log.delete();
      ErrorLog errConsole = new ErrorLog(new FileOutputStream(log));
      System.err.println("Writing log to "+log.getAbsolutePath());
      return errConsole;
  }
  public void flush() {
    try {
      osw.flush();
    } catch (IOException e) {}
  }
  String prefix() {
    d.setTime(System.currentTimeMillis());
    return form.format(d);
  }
  public void print(char c) {
    try {
      if (needdate) {
        needdate = false;
        osw.write(prefix()+c);
      } else
        osw.write(c);
    } catch (IOException e) {}
  }
  public void print(double a) {
    try {
      if (needdate) {
        needdate = false;
        osw.write(prefix());
      }
      osw.write(String.valueOf(a));
    } catch (IOException e) {}
  }
  public void print(float a) {
    try {
      if (needdate) {
        needdate = false;
        osw.write(prefix());
      }
      osw.write(String.valueOf(a));
    } catch (IOException e) {}
  }
  public void print(int a) {
    try {
      if (needdate) {
        needdate = false;
        osw.write(prefix());
      }
      osw.write(String.valueOf(a));
    } catch (IOException e) {}
  }
  public void print(long a) {
    try {
      if (needdate) {
        needdate = false;
        osw.write(prefix());
      }
      osw.write(String.valueOf(a));
    } catch (IOException e) {}
  }
  /**
   * A null argument throws NullPointerException from toString here, while println(Object) writes
   * null.
   */
  public void print(Object a) {
    try {
      if (needdate) {
        needdate = false;
        osw.write(prefix()+a.toString());
      } else
        osw.write(a.toString());
    } catch (IOException e) {}
  }
  public void print(String s) {
    try {
      if (needdate) {
        needdate = false;
        osw.write(prefix()+s);
      } else
        osw.write(s);
    } catch (IOException e) {}
  }
  public void print(boolean b) {
    try {
      if (needdate) {
        needdate = false;
        // print writes True or False, whereas println(boolean) writes lowercase true or false.
        osw.write(prefix()+(b?"True":"False"));
      } else
        osw.write((b?"True":"False"));
    } catch (IOException e) {}
  }
  public void print(char[] c) {
    try {
      if (needdate) {
        needdate = false;
        osw.write(prefix());
        osw.write(c);
      } else
        osw.write(c);
    } catch (IOException e) {}
  }
  /**
   * Ends the line without a prefix, so an empty line carries no timestamp.
   */
  public void println() {
    try {
      needdate = true;
      osw.write('\n');
      osw.flush();
    } catch (IOException e) {}
  }
  public void println(char c) {
    try {
      if (needdate)
        osw.write(prefix());
      // The flag is set before writing so the next call starts a new prefixed line.
      needdate = true;
      osw.write(c+"\n");
      osw.flush();
    } catch (IOException e) {}
  }
  public void println(double a) {
    try {
      if (needdate)
        osw.write(prefix());
      needdate = true;
      osw.write(a+"\n");
      osw.flush();
    } catch (IOException e) {}
  }
  public void println(float a) {
    try {
      if (needdate)
        osw.write(prefix());
      needdate = true;
      osw.write(a+"\n");
      osw.flush();
    } catch (IOException e) {}
  }
  public void println(int a) {
    try {
      if (needdate)
        osw.write(prefix());
      needdate = true;
      osw.write(a+"\n");
      osw.flush();
    } catch (IOException e) {}
  }
  public void println(long a) {
    try {
      if (needdate)
        osw.write(prefix());
      needdate = true;
      osw.write(a+"\n");
      osw.flush();
    } catch (IOException e) {}
  }
  public void println(Object a) {
    try {
      if (needdate)
        osw.write(prefix());
      needdate = true;
      osw.write(a+"\n");
      osw.flush();
    } catch (IOException e) {}
  }
  public void println(String s) {
    try {
      if (needdate)
        osw.write(prefix());
      needdate = true;
      osw.write(s+"\n");
      osw.flush();
    } catch (IOException e) {}
  }
  public void println(boolean b) {
    try {
      if (needdate)
        osw.write(prefix());
      needdate = true;
      osw.write(b+"\n");
      osw.flush();
    } catch (IOException e) {}
  }
  public void println(char[] c) {
    try {
      if (needdate)
        osw.write(prefix());
      needdate = true;
      // A null array is written as the text null instead of failing.
      osw.write((c == null ? "null" : new String(c))+"\n");
      osw.flush();
    } catch (IOException e) {}
  }
}
