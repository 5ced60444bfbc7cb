/*
 * Runs an external program over a table stored in a per-task file, and reloads that file for the
 * point searches. setCalcBaseDir must be called first, since it fills in the static paths every
 * other method uses. calculate writes the input file, runs the program, waits for it and returns
 * the output file's text.
 */
package valralio.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

public class Calculator {
    static public String baseDir   = null;
    static public String inputfilename;
    static public String outputfilename;
    static public String calcfilename;
    static public String calculate(String data,  int id) {
	if (baseDir == null) {
	    System.err.println("valralio.server.Calculator: baseDir is not set");
	    return null;
	}
	try {
          // For id 7 the files are fg7.in and fg7.out inside baseDir.
          String id_in  = inputfilename+id+".in";
          String id_out = outputfilename+id+".out";
          FileWriter fw = new FileWriter( id_in );
          fw.write( data );
          fw.close();
          
          String arg    = id_in+" "+id_out;
          Runtime rt = Runtime.getRuntime();
          // exec splits the command on whitespace, so paths with spaces would reach the program as
          // several arguments.
          Process ps = rt.exec(calcfilename + " " + arg);
		  ps.waitFor();
		  FileInputStream fin = new FileInputStream(id_out);
          try {
          int sz = fin.available();
          byte buf[] = new byte[sz];
          fin.read(buf,0,sz);
          return new String(buf);
          } finally {
            fin.close();
          }
	} catch (Exception ee) {
	    ee.printStackTrace();
	    // On failure the caller gets the message in place of output text.
	    return ee.getMessage();
	}
    }
    static public VMT findPareto(int cur_id, double[] point) {
	try {
	    VMT vmt = new VMT();
	    vmt.load(getInputFileName(cur_id));
	    Finder fndr = new Finder();
	    VMT pareto = fndr.findPareto(vmt,point);
	    // The Pareto rows come back ranked by findSimple, with n set to their count so none is
	    // dropped.
	    return fndr.findSimple(pareto,point,pareto.getNRows());
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }
    static public VMT findSimple(int cur_id , double[] point) {
	try {
	    VMT vmt = new VMT();
	    vmt.load(getInputFileName(cur_id));
	    return (new Finder()).findSimple(vmt,point,5);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
    }
    static public String getInputFileName(int id) {
        return inputfilename+id+".in";
    }
  static public void setCalcBaseDir(String dir) {
    baseDir = dir;
    inputfilename   = baseDir+File.separator+"fg";
    outputfilename  = baseDir+File.separator+"fg";
    // the program that turns the .in table into the .out model; the setting names a replacement
    calcfilename    = System.getProperty("valralio.grs", baseDir+File.separator+"grs.exe");
  }
}
