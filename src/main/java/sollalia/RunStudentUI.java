/*
 * Starts the student application: command-line options are parsed with Apache Commons CLI, then a
 * Parameters settings object is filled with built-in defaults, the "system.cnf" configuration and
 * the command-line values, in that order. Swing tooltip timing is adjusted, a Core is given the
 * finished settings, and a MainWin hosting a StudentUI is started on the optional application
 * file. The settings must be complete before core.setSystemSettings, and the StudentUI is placed
 * in the window before startWork is called.
 */
package sollalia;

import configstart.SysConfigReader;

import core.Core;

import java.awt.BorderLayout;

import javax.swing.ToolTipManager;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import spade.lib.util.Parameters;

import ui.MainWin;
import ui.StudentUI;

public class RunStudentUI {
  public static void main(String args[]){
    Options options = defineCLIOptions();
    CommandLineParser cliParser = new DefaultParser();
    CommandLine cl = null;
    String appFile = null;
    // A parse failure leaves cl null; every later use checks for null, so unrecognised options do
    // not stop start-up, and the program runs with defaults and no app file.
    try {
        cl = cliParser.parse(options, args);
    } catch (ParseException e) {
        cl = null;
    }
    // Help is handled before any configuration is read, so -h prints usage and exits without
    // building the core or any window.
    if (cl != null && cl.hasOption('h')) {
        HelpFormatter hf = new HelpFormatter();
        hf.printHelp(RunStudentUI.class.getSimpleName()
                + " [options] [<app file>]", options);
        System.exit(0);
    }

    // Leftover non-option arguments; only the first is used as the application file, and appFile
    // stays null when none is given.
    if (cl != null && cl.getArgs() != null && cl.getArgs().length >= 1) {
      args = cl.getArgs();
      appFile=args[0];
    }
    // These defaults are stored before system.cnf is read, and the command-line values below are
    // written afterwards, so they replace any value under the same key.
    Parameters parm=new Parameters();
    parm.setParameter("isLocalSystem","true");
    parm.setParameter("SaveDataDir","analysis_results");
    parm.setParameter("Allow_Background_Visualization","true");
    SysConfigReader scr=new SysConfigReader (parm, null);
    scr.readConfiguration("system.cnf");
    
    // The API key is stored under "osm-api-key", which is also its long name; the loop below skips
    // it so it is not written twice.
    if (cl != null && cl.hasOption('a')) {
        parm.setParameter("osm-api-key", cl.getOptionValue('a'));
    }
    // The database options are kept in the settings under their long names (e.g. "db-host").
    if (cl != null)
      for (Option o : cl.getOptions())
        if (!o.getOpt().equals("a")) parm.setParameter(o.getLongOpt(), o.getValue());
    
    // Tooltips appear at once, reappear at once and stay until the mouse leaves the component.
    ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
    ToolTipManager.sharedInstance().setInitialDelay(0);
    ToolTipManager.sharedInstance().setReshowDelay(0);
    
    Core core=new Core();
    core.setSystemSettings(parm);
    core.makeOptionalComponents();
    
    MainWin mw=new MainWin();
    StudentUI studentUI=new StudentUI(mw);
    mw.add(studentUI,BorderLayout.CENTER);
    
    studentUI.startWork(core,appFile);
    studentUI.legendToFront();
    studentUI.autostartTools();    
  }
  
  /**
   * Every option except -h takes one argument and has a short letter and a long name; main uses
   * the long name as the settings key, so "-H dbserver" becomes parameter "db-host" = "dbserver".
   */
  private static Options defineCLIOptions() {
    Options options = new Options();

    Option apikeyOpt = Option.builder("a").longOpt("osm-api-key").desc("API key (string) for OSM/Thunderforest tile requests")
            .hasArg(true).argName("apikey").build();
    options.addOption(apikeyOpt);
    Option dbUserOpt = Option.builder("u").longOpt("db-user")
            .desc("Default user name for connections to databases")
            .hasArg(true).argName("username").build();
    options.addOption(dbUserOpt);
    Option dbPasswdOpt = Option.builder("P").longOpt("db-passwd")
            .desc("Default password for connections to databases")
            .hasArg(true).argName("password").build();
    options.addOption(dbPasswdOpt);
    Option dbDriverOpt = Option.builder("d").longOpt("db-driver")
            .desc("JDBC driver (class name) used for connections to databases")
            .hasArg(true).argName("class name").build();
    options.addOption(dbDriverOpt);
    Option dbHostOpt = Option.builder("H").longOpt("db-host")
            .desc("Host name of the default database server")
            .hasArg(true).argName("hostname").build();
    options.addOption(dbHostOpt);
    Option dbPortOpt = Option.builder("p").longOpt("db-port")
            .desc("Port of the default database server")
            .hasArg(true).argName("port number").build();
    options.addOption(dbPortOpt);
    Option dbNameOpt = Option.builder("n").longOpt("db-name")
            .desc("Default database name on the default database server")
            .hasArg(true).argName("name string").build();
    options.addOption(dbNameOpt);
    Option dbTableOpt = Option.builder("t").longOpt("db-table")
            .desc("Name of pre-selected table on the default database server")
            .hasArg(true).argName("table name").build();
    options.addOption(dbTableOpt);
    
    Option helpOpt = Option.builder("h").longOpt("help")
            .desc("Displays this help message and exits").hasArg(false).build();
    options.addOption(helpOpt);

    return options;
}
  
}
