/*
 * Starts the desktop analysis application from its command-line arguments and then links it to a
 * message-queue synchronization server. main redirects standard output if asked, sorts the
 * arguments into a configuration file, an application script, a snapshot file and numbered
 * parameters, and loads the system, menu and map-visualization settings into Core. It then builds
 * the main window around DescartesUI, starts work and loads the snapshot. Last, it opens a
 * VasaConnection whose VatkVasaHandler is shut down when the window closes or the core shuts down.
 * The private helpers print the loaded tables and build time-graph panels for fixed columns of one
 * table.
 */
package net.quadevo.vatk.main;

import configstart.SysConfigReader;

import core.Core;

import de.fendedor.igd.iva.vasamq.connection.VasaConnection;
import de.fendedor.igd.iva.vasamq.connection.VasaConnectionFactory;
import de.torrotro.rabbitmq.VatkVasaHandler;

import sollalia.LogStream;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import spade.analysis.system.DataKeeper;
import spade.analysis.system.ESDACore;
import spade.analysis.system.LifecycleHook;
import spade.lib.help.Helper;
import spade.lib.lang.Language;
import spade.lib.util.Parameters;
import spade.time.ui.TimeFunctionsUI;
import spade.time.vis.TimeGraph;
import spade.time.vis.TimeGraphPanel;
import spade.time.vis.TimeGraphSummary;
import spade.vis.database.AttrDescriptor;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeDataPortion;
import spade.vis.database.Parameter;

import ui.DescartesUI;
import ui.MainWin;
import ui.SnapshotManager;

/**
 * Application runner for VAtk framework.
 *
 */
public class VASADemonstrator {

	public static void main(String args[]) {
		// Runs first so that every later System.out message, including the argument and
		// configuration reports, goes to the log when -LOG is given.
		redirectSystemOutputForLogFile(args);


        boolean hasCnf = false; // a parameter file is specified
        boolean hasApp = false; // other app script
        boolean hasVisSpec = false; // visualization specification (snapshot file)
        
        Parameters params = new Parameters();
        params.setParameter("isLocalSystem", "true");
        params.setParameter("SaveDataDir", "analysis_results");
        params.setParameter("Allow_Background_Visualization", "true");

        String sAppFile = null, sVisFile = null;
        String parFilePath="system.cnf";
        
        // A file argument is recognised only when its extension text appears after the first
        // character (indexOf > 0). If several arguments share a kind, the last one wins.
        if (args!=null)
          for (int i=0; i<args.length; i++)
            if (args[i].indexOf(".cnf")>0) {
                hasCnf=true;
                parFilePath=args[i];
            } else
            if (args[i].indexOf(".app")>0) {
                hasApp=true;
                sAppFile=args[i];
            } else
            if (args[i].indexOf(".str")>0) {
                hasVisSpec=true;
                sVisFile=args[i];
            }

        // Counts the file kinds found, assuming those arguments come first; with args
        // {"a.cnf","x","y"}, parStart is 1 and the loop below sets %1=x and %2=y. Any -LOG
        // argument in that range also becomes a numbered parameter.
        int parStart=0;
        if (hasCnf) parStart++;
        if (hasApp) parStart++;
        if (hasVisSpec) parStart++;

        // remaining arguments become the numbered parameters %1, %2, ...
        if (args.length>parStart)
          for (int i=parStart; i<args.length; i++)
            params.setParameter("%"+Integer.toString(i-parStart+1),args[i]);

        SysConfigReader scr = new SysConfigReader(params, null);

        if (scr.readConfiguration(parFilePath)) {
            String lang = params.getParameterAsString("LANGUAGE");
            if (lang!=null)
              Language.currLanguage=lang;
            System.out.println("Interface Language: "+Language.currLanguage);

            // With no BROWSER setting, the commongis.browser system property is used and stored
            // back into the settings.
            String path=params.getParameterAsString("BROWSER");
                            
            if (path==null) {
                String sIExplore = (String)null;
                sIExplore = System.getProperty("commongis.browser");
                System.out.println("Default browser = "+sIExplore);
                path=sIExplore;
                params.setParameter("BROWSER",path);
            }
            if (path!=null)
              Helper.setPathToBrowser(path);

            path=params.getParameterAsString("PATH_TO_HELP");
                            
            if (path!=null)
              Helper.setPathToHelpFiles(path);

            String parSt=params.getParameterAsString("MAX_NUM_VALUES_FOR_QUALITATIVE_VIS");
            // A missing or non-numeric value is silently ignored, so Helper keeps its own limit.
            try {
              if (parSt!=null)
                Helper.setMaxNumValuesForQualitativeVis(Integer.parseInt(parSt));
            } catch (Exception e){}
        }
        
        Core core = new Core();

        // Settings are handed to Core before the menu and map files are read, because those
        // results are stored through core.getSystemSettings().
        core.setSystemSettings(params);

        Parameters menuParm = new Parameters();
        scr = new SysConfigReader(menuParm, null);
		String sMenuConfigFileName = params.getParameterAsString("menu_param_file");
		if(sMenuConfigFileName == null)
			sMenuConfigFileName = "menu.cnf";
        // Each extra configuration is stored only if its file was read; map_vis.cnf has a fixed
        // name, while the menu file can be chosen with menu_param_file.
        if (scr.readConfiguration(sMenuConfigFileName))
        	core.getSystemSettings().setParameter("MainMenu",menuParm);

        Parameters mapVis = new Parameters();
        scr = new SysConfigReader(mapVis, null);
        if (scr.readConfiguration("map_vis.cnf"))
        	core.getSystemSettings().setParameter("MapVisMethods",mapVis);
        
        // Called after all settings are in place, so optional components can read them.
        core.makeOptionalComponents();
        
        MainWin mw = new MainWin();
        
        DescartesUI ui=new DescartesUI(mw);
        
        mw.add(ui,"Center");
        
        // sAppFile may be null when no .app argument was given.
        ui.startWork(core, sAppFile);
        
		// A snapshot is loaded only when both an application script and a .str file were supplied.
		if (sAppFile != null && hasVisSpec) {
			String par = sVisFile != null ? sVisFile : args[1];
			if (par != null && par.length() > 0) {
				SnapshotManager sman = core.getSnapshotManager();
				sman.loadSnapshot(par, true);
			}
		}
		ui.legendToFront();
		
		// The broker address comes from the settings MQ_HOST and MQ_PORT (system.cnf), by default this machine.
		String mqHost = (params.getParameterAsString("MQ_HOST") != null) ? params.getParameterAsString("MQ_HOST") : "localhost";
        // A non-numeric MQ_PORT throws NumberFormatException out of main after the window is
        // already built; without MQ_HOST or MQ_PORT the defaults localhost and 5672 apply.
        int mqPort = (params.getParameterAsString("MQ_PORT") != null) ? Integer.parseInt(params.getParameterAsString("MQ_PORT")) : 5672;
        
        // The handler below receives a null parameter array.
        Parameter[] tParams = null;

        registerSynchronizationEndpoint(mw, core, tParams, mqHost, mqPort);
    }
	
	private static void registerSynchronizationEndpoint(MainWin mw, ESDACore core, 
			Parameter[] tParams, String mqHost, int mqPort) {
		VasaConnection c = null;
		// If the connection cannot be opened, the error is printed and no handler or shutdown
		// hooks are registered, so the application runs without synchronization.
		try {
			c = VasaConnectionFactory.createConnection(mqHost, mqPort);
		}
		catch(IOException ioe) {
			System.err.println("Failed to open connection to MQ server, client mode disabled! (Reason: " +
					ioe.getMessage() + ") [" + ioe.getClass().getName() + "]");
			return;
		}

		VatkVasaHandler handler = new VatkVasaHandler(c, core, tParams);

		System.out.println("Successfully obtained connection to VASA synchronization server");

		// Both the window-closed listener and the core lifecycle hook call shutdown(true), so
		// whichever happens first takes the endpoint down and the other may call it again.
		mw.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent we) {
				if( handler != null ) {
					System.out.println("Taking down synchronization control endpoint (initiated by MainWin)");
					handler.shutdown(true);
				}
			}
		});
		core.registerSystemLifecycleHook(new LifecycleHook() {
			@Override
			public void postSystemStartup(ESDACore core) {
				// Not currently implemented
			}

			@Override
			public void preSystemShutdown(ESDACore core) {
				if( handler != null ) {
					System.out.println("Taking down synchronization control endpoint (initiated by ESDACore)");
					handler.shutdown(true);
				}
			}
		});
	}
	
	/**
	 * Only an exact "-LOG" argument matches. Only standard output is redirected; System.err still
	 * goes to the console, and System.out stays unchanged if LogStream cannot be created.
	 */
	public static void redirectSystemOutputForLogFile(String[] args) {
		boolean hasLog = false;
		for(int i = 0; i < args.length; i++) {
			if( args[i].equals("-LOG") ) {
				hasLog = true;
				break;
			}
		}
		if( hasLog ) {
			PrintStream pw = null;
			try {
				pw=new PrintStream(new LogStream());
			} catch (java.io.IOException e) {}

			if (pw!=null)
				System.setOut(pw); 
			
		}

	}

	/**
	 * Prints, for each table the DataKeeper holds, its identifiers, names, top-level attributes
	 * and time parameter; missing names print as "NULL".
	 */
	private static void enumerateTableInfo(ESDACore core) {
		DataKeeper dk = core.getDataKeeper();
		System.out.println("Enumerating loaded tables:");
		for(int i = 0; i < dk.getTableCount(); i++) {
			AttributeDataPortion tdp = dk.getTable(i);
			
			String cid = tdp.getContainerIdentifier();
			String esid = tdp.getEntitySetIdentifier();
			String name = tdp.getName()!=null ? tdp.getName() : "NULL";
			String geName = tdp.getGenericNameOfEntity()!=null ? tdp.getGenericNameOfEntity() : "NULL";
			Vector tlAttribs = tdp.getTopLevelAttributes();
			String isTS = (tdp.hasTemporalParameter()) ? "yes" : "no";
			String tpName = "N/A";
			if( tdp.hasTemporalParameter() ) {
				Parameter tpar = tdp.getTemporalParameter();
				tpName = tpar.getName();
			}
			
			// %S prints the entity set identifier in upper case.
			System.out.printf("  CID: %s | ESID: %S\n", cid, esid);
			System.out.printf("    Name: %s\n", name);
			System.out.printf("    Generic Entity Name: %s\n", geName);
			System.out.println("    Top-level attributes (ID | Name):");
			for( Object o : tlAttribs ) {
				Attribute a = (Attribute) o;
				System.out.printf("      %s | %s\n", a.getIdentifier(), a.getName());
			}
			System.out.printf("    Is time-dependent (i.e., time series data)? %s\n", isTS);
			System.out.printf("      Time parameter: %s\n", tpName);
		}
	}

	/**
	 * Opens three graphs on the same table. A HashSet collects their temporal parameters, so if
	 * all three return the same parameter the array has one element, and its order is not fixed.
	 */
	private static Parameter[] openTimeGraphViews(ESDACore core, DescartesUI ui) {
		Set<Parameter> activeTParams = new HashSet<Parameter>();
		
		activeTParams.add(openTimeGraphViewFor(core, ui, "simrun_142_t-indexed_dt_with_normal+max_prediction.csv", "p"));
		activeTParams.add(openTimeGraphViewFor(core, ui, "simrun_142_t-indexed_dt_with_normal+max_prediction.csv", "p_pre"));
		activeTParams.add(openTimeGraphViewFor(core, ui, "simrun_142_t-indexed_dt_with_normal+max_prediction.csv", "p_pre_dif"));
		
		Parameter[] tParams = new Parameter[activeTParams.size()];
		tParams = activeTParams.toArray(tParams);
		
		return tParams;
	}

	private static Parameter openTimeGraphViewFor(ESDACore core, DescartesUI ui, String tableId, String paramName) {
		DataKeeper dk = core.getDataKeeper();
		
		// The attribute id joins table and column as "##" + tableId + "##" + paramName, for
		// example "##simrun_142_…csv##p".
		String TS_TL_PARAM_ID = "##" + tableId + "##" + paramName;
		AttributeDataPortion table = dk.getTable(dk.getTableIndex(tableId));
		// Time-parameter processing runs on the table before the attribute and temporal parameter
		// are fetched from it.
		core.getDataLoader().processTimeParameterTable(table);
		Attribute attr = table.getAttribute(TS_TL_PARAM_ID);
		Parameter tPar = table.getTemporalParameter();
		
		AttrDescriptor ad = new AttrDescriptor();
		ad.attr = attr;
		
		// The result is ignored; tPar is returned even when no graph was built.
		buildTimeGraph(core, ui, table, tPar, ad);
		
		return tPar;
	}

	private static boolean buildTimeGraph(ESDACore core, DescartesUI ui, AttributeDataPortion table, Parameter par,
			AttrDescriptor attrDescr) {
		// Stops with false when no TimeUI exists or when it is not a TimeFunctionsUI.
		Object rawTUI = ui.getTimeUI();
		if( rawTUI == null ) { System.err.println("Could not obtain TimeUI system component"); return false; }
		if( !(rawTUI instanceof TimeFunctionsUI) ) {
			System.err.printf("TimeUI component returned by system is of incompatible type: %s\n", 
					rawTUI.getClass().getName());
			return false;
		}
		
		TimeGraph tg = new TimeGraph();
		tg.setTable(table);
		tg.setSupervisor(core.getSupervisor());
		tg.setAttribute(attrDescr.attr);
		tg.setTemporalParameter(par);
		// Extra parameter values apply only when there is more than one entry; each entry must be
		// an (id, value) pair.
		if (attrDescr.parVals!=null && attrDescr.parVals.length>1)
			for (int i=0; i<attrDescr.parVals.length; i++)
				if (attrDescr.parVals[i].size()==2) // only two values are acceptable (parameter id and value)
					tg.setOtherParameterValue((String)attrDescr.parVals[i].elementAt(0),attrDescr.parVals[i].elementAt(1));
		
		// The summary is configured with the same table, attribute and parameter as the graph, so
		// the panel pairs them.
		TimeGraphSummary ts = new TimeGraphSummary();
		ts.setTable(table);
		ts.setSupervisor(core.getSupervisor());
		ts.setAttribute(attrDescr.attr);
		ts.setTemporalParameter(par);
		TimeGraphPanel tgp = new TimeGraphPanel(core.getSupervisor(), new TimeGraph[]{tg}, new TimeGraphSummary[]{ts});

		tgp.setName("Time Graph");
		// The panel is registered with the supervisor before being shown through the display
		// producer.
		core.getSupervisor().registerTool(tgp);
		core.getDisplayProducer().showGraph(tgp);
		
		return true; // success
	}

}
