/*
 * Wraps a DataModel together with lookup state derived from it: a sorted map from time id to step,
 * per-class tables of type indices, a chosen display order of type names per class, and optional
 * time labels. Constructing with a model builds these lookups, but setController must be called
 * before any method that filters, orders or labels weights, because those methods read the
 * controller's value object or the controller's main data storage. The reduce, merge and filter
 * methods wrap a narrowed DataModel in a new instance that shares the same controller. Type lists
 * are always ordered against the controller's main storage. Settings are stored by Java object
 * serialization of the value object, and weights are exchanged as tab-separated text with a header
 * row.
 */
package data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Scanner;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import main.Controller;

import model.DataEntry;
import model.DataModel;

public class DataStorageTest {

	/**
	 * The wrapped model; it stays null after the no-argument constructor, so only methods that
	 * never touch it can be used then.
	 */
	private DataModel dm = null;
	/**
	 * The largest number of entries found at any single time id, computed once by calculateMax.
	 */
	private int max;
	private Controller controller;
	public static final String SUFFIX_CFG = ".cfg";
	/**
	 * Maps each class name to a table from type name to that type's position in dm.getTypes(class,
	 * true); filter columns are numbered by these positions.
	 */
	private Hashtable<String, Hashtable<String, Integer>> dataIndices = null;
	/**
	 * Set to true by loadSettings when the file exists, and set back to false if reading it throws
	 * an IO or class-not-found exception.
	 */
	private boolean savedSettings = false;
	/**
	 * Maps each time id to its zero-based step in ascending order, e.g. ids 40, 10, 25 become
	 * 10→0, 25→1, 40→2.
	 */
	private final HashMap<Long, Integer> timetotimeid = new HashMap<Long, Integer>();
	/**
	 * Maps a class name to its type names in display order; it stays empty until resetOrder or one
	 * of the setters fills it.
	 */
	private HashMap<String, ArrayList<String>> newOrder = new HashMap<String, ArrayList<String>>();
	/**
	 * Time id to display label; while null, getTimeLabel falls back to raw ids or steps.
	 */
	private HashMap<Long, String> timeLabelsMap;
	/**
	 * Inverse of timeLabelsMap; when two ids share a label, the one iterated last wins.
	 */
	private HashMap<String, Long> timeLabelsMapBack;
	/**
	 * SQLite connection opened by createSQLDBfromData and used by createTables while the header is
	 * processed.
	 */
	private Connection conn = null;
	
	public DataStorageTest() {
	}
	
	public HashMap<Long, String> getTimeLabelsMap() {
		return timeLabelsMap;
	}
	
	/**
	 * 
	 * @param dm
	 * @param i
	 */
	public DataStorageTest(DataModel dm, int i) {
		// The int argument is never read. The three steps below only read dm, so the controller
		// does not need to be set yet.
		this.dm = dm;
		createTimeHashMap();
		calculateMax();
		setDataIndices();
	}
	
	private void createTimeHashMap() {
		ArrayList<Long> tids = dm.getTimeIDs(true);
		// Sorting makes steps follow ascending time regardless of the model's list order.
		Collections.sort(tids);
		for (int i = 0; i < tids.size(); i++) {
			timetotimeid.put(tids.get(i), i);
		} 
		
	}
	
	/**
	 * 
	 * @param timeid
	 * @return
	 */
	public Integer getTimeStep(long timeid) {
		// Returns null for a time id the model does not contain.
		return timetotimeid.get(timeid);
	}
	
	public void resetOrder() {
		newOrder.clear();
		for (String s: dm.getClassNames()) {
			// Discards any custom order and uses the model's full type list for each class.
			ArrayList<String> no = dm.getTypes(s, true);
			newOrder.put(s,no);
		}
	}

	/**
	 * @param className 
	 * @param order 
	 * 
	 */
	public void setOrderForClass(String className, ArrayList<String> order) {
		// Stores the caller's list object itself, so later changes the caller makes to that list
		// show up here.
		newOrder.put(className,order);
	}
	
	/**
	 * 
	 * @return
	 */
	public HashMap<String, ArrayList<String>> getNewOrder() {
		// Returns the live map, not a copy.
		return newOrder;
	}
	
	/**
	 * @param classname
	 * @return
	 */
	public ArrayList<String> getNewOrder(String classname) {
		return newOrder.get(classname);
	}
	
	/**
	 * 
	 * @param filename
	 */
	public void loadData(String filename) {
	}
	
	/**
	 * 
	 * @param aLine
	 */
	private void processLine(String aLine) {
		Scanner scanner = new Scanner(aLine);
		scanner.useDelimiter("\t");
		if ( scanner.hasNext() ) {
			scanner.next();
		}
		//no need to call scanner.close(), since the source is a String
	}
	
	/**
	 * 
	 * @throws FileNotFoundException
	 */
	private void processLineByLine() throws FileNotFoundException {
	    // Only the first line of the controller's current file is read; it is taken as the
	    // tab-separated header from which createTables makes one table per column.
	    Scanner scanner = new Scanner(new FileReader(controller.getVo().getFile()));
	    try {
	      createTables(scanner.nextLine());
	    }
	    finally {
	      //ensure the underlying stream is always closed
	      scanner.close();
	    }
	  }
	
	private void createTables(String line) {
		  String[] names = line.split("\t");	    
			try {
				Statement stat = conn.createStatement();
				for (int i=0; i < names.length; i++) {
					String name = names[i];
					String t;
					// Only the columns TimeID and ObjectID get an INTEGER value column; every
					// other column gets TEXT. For example, the header "TimeID\tObjectID\tColor"
					// creates three tables.
					if (name.equals("TimeID") || name.equals("ObjectID")) {
						t = "INTEGER";
					} else {
						t = "TEXT";
					}
					// table names come from the file header, so they are quoted as identifiers
				       stat.executeUpdate("create table \"" + name.replace("\"", "\"\"") + "\" (value " +t+");");
				}
				
				stat.close();
			}
			catch(Exception e) {
				// An exception on any column ends the loop, so later columns get no table, and the
				// error is only printed.
				System.out.println(e);
			}
	}
	
	
	/**
	 * 
	 * @param file
	 */
	private void createSQLDBfromData(File file) {
		try {
			
		    File dbFile = new File("temp.sqlite");
		     
		    // if previous database should be deleted
		    if(dbFile.exists()) {
		    	// The file is removed first so each run starts with an empty schema; otherwise
		    	// creating a table whose name already exists would throw.
		    	dbFile.delete();
		    }
		    
		    // Loading the SQLite driver class lets DriverManager resolve the jdbc:sqlite URL.
		    Class.forName("org.sqlite.JDBC");
			conn = DriverManager.getConnection("jdbc:sqlite:temp.sqlite");
				
			// processLineByLine reaches the database through the conn field, so the connection
			// must be assigned before this call.
			processLineByLine();
			conn.close();
		}
		catch (Exception e) {
		}
		
	}
	
	/**
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	String deserializeString(File file) throws IOException{
	    // Reads the whole file as text with FileReader's default charset, in chunks of up to 4096
	    // chars, until read signals the end.
	    char[] chr = new char[4096];
	    final StringBuilder buffer = new StringBuilder();

	    final FileReader reader = new FileReader(file);
	    try {
	        int len;
	        while((len = reader.read(chr)) > 0) {
	            buffer.append(chr, 0, len);
	        }
	    }
	    finally {
	        // Closing in finally releases the reader even if a read throws.
	        reader.close();

	    }
	    return buffer.toString();
	}
	

    /**
     * 
     * @param file
     */
	public void loadWeights(File file) {
		try {
		    final String data1 = deserializeString(file);
		    String[] rows = data1.split("\n");
		    String classname = getClassNames().get(controller.getVo().getSelectedClassId());
			// Row 0 is the "from\tto\tvalue" header written by getWeightData, so reading starts at
			// row 1.
			for (int k=1; k<rows.length;k++) {
				String[] row = rows[k].split("\t");
				// A "Class" order takes precedence. Positions are reversed to match getWeightData:
				// with order [A,B,C], the row "A\tC\t0.5" gives from index 3-1-0=2, to index
				// 3-1-2=0, and calls setWeight(0.5,3,3,2,0).
				if (newOrder.get("Class") != null) {
					// vom entsprechenden Wert im neuen Modell den zugeordneten
					// Weight setzen
					controller.getVo().setWeight(Float.valueOf(row[2]), newOrder.get("Class").size(),newOrder.get("Class").size(), newOrder.get("Class").size()-1-newOrder.get("Class").indexOf(row[0]),newOrder.get("Class").size()-1-newOrder.get("Class").indexOf(row[1]));
				} else {
					// vom entsprechenden Wert im neuen Modell den zugeordneten
					// Weight setzen
					controller.getVo().setWeight(Float.valueOf(row[2]), getTypeNames(classname).size(),getTypeNames(classname).size(), getTypeNames(classname).size()-1-getTypeNames(classname).indexOf(row[0]),getTypeNames(classname).size()-1-getTypeNames(classname).indexOf(row[1]));
				}
		    }
			
			// The view is refreshed once, after all weights are set.
			controller.updateView();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	
	private void initOrder() {
		newOrder.clear();
		for (String s: dm.getClassNames()) {
			newOrder.put(s,dm.getTypes(s,true));
		}
	}

	/**
	 * @param newOrder the newOrder to set
	 */
	public void setNewOrder(HashMap<String, ArrayList<String>> newOrder) {
		// Replaces the map reference, so later setOrderForClass calls change the caller's map.
		this.newOrder = newOrder;
	}

	/**
	 * @param className
	 * @param i
	 * @return
	 */
	public String getNewOrder(String className, int i) {
		// The class must have an entry, and i must lie within its list.
		return newOrder.get(className).get(i);
	}

	/** initialisiert die Datenindicies **/
	private void setDataIndices() {
		dataIndices = new Hashtable<String, Hashtable<String, Integer>>();
		for (int i = 0; i < dm.getClassCount(); ++i) {
			Hashtable<String, Integer> c = new Hashtable<String, Integer>();
			ArrayList<String> types = dm.getTypes(dm.getClassNames().get(i),true);
			for (int j = 0; j < types.size(); ++j) {
				// For example, types [red, green] give {red=0, green=1}. These indices follow the
				// model's order, not newOrder, so they stay fixed while the display order changes.
				c.put(types.get(j), j);
			}
			dataIndices.put(dm.getClassNames().get(i), c);
		}
		
		
	}
	
	/**
	 * 
	 * @return
	 */
	public Hashtable<String, Hashtable<String, Integer>> getDataIndices() {
		return dataIndices;
	}
	
	/**
	 * 
	 * @return
	 */
	public String getTimeLabel(int timestep) {
		// Without labels, the raw time id of the step is shown. With labels, a step whose id has
		// no label shows as "id: " plus the step, e.g. "id: 3".
		if (timeLabelsMap == null) {
			Long tv = getTimeID(timestep);
			if (tv != null) {
				return String.valueOf(tv);		
			} else {
				return "id: " + timestep;
			}
		}
		Long tv = getTimeID(timestep);
		if (tv == null) return "id: " + String.valueOf(timestep);
		if (timeLabelsMap.containsKey(tv)) {
	
			return timeLabelsMap.get(tv);
		} else {
			return "id: " + (timestep);
		}
	}	
	
	/**
	 * 
	 * @return
	 */
	public String getTimeLabel(long time) {
		// Falls back to the id itself, e.g. 1200 becomes "1200".
		if (timeLabelsMap == null) {
			return String.valueOf(time);
		}
		if (timeLabelsMap.containsKey(time)) {
			return timeLabelsMap.get(time);
		} else {
			return String.valueOf(time);
		}
	}	
	
	/**
	 * 
	 * @param file
	 * @param loaddata
	 */
	public void  loadSettings(File file, boolean loaddata) {
		String cfgName = file.getParent() + "/" + file.getName().split("\\.")[0] + SUFFIX_CFG;
		
		// in case the file is accessible
		if(file.exists()) {
			savedSettings = true;
			
			FileInputStream filestream;
			
			try {
				filestream = new FileInputStream(file);
				ObjectInputStream objectinput = new ObjectInputStream(filestream);
				// The file must hold a serialized SettingsVO, such as the one saveSettings(File)
				// writes.
				SettingsVO settings = (SettingsVO) objectinput.readObject();
				objectinput.close();
				filestream.close();
				// Data is reloaded only when asked for and when the stored file's absolute path
				// differs from that of the current value object.
				if (loaddata && !controller.getVo().getFile().getAbsolutePath().equals(settings.getFile().getAbsolutePath())) loadData(settings.getFile().getAbsolutePath());
				
				// The settings replace the value object before updateData and updateView, so both
				// read the restored state.
				controller.setVo(settings);
				
				controller.updateData();
				controller.updateView();
			} catch (ClassNotFoundException | FileNotFoundException e) {
				savedSettings = false;
			} catch (IOException e) {
				savedSettings = false;
			}
		} else {

			savedSettings = false; 
		}
	}
	
	
	public void saveSettings() {
		
		// The dialog starts in the working directory; the filter lists directories as well as .cfg
		// files so folders can still be browsed.
		JFileChooser fc = new JFileChooser( "." );
		
		FileFilter ff = new FileFilter() {

			@Override
			public String getDescription() {
				return "Settings (*.cfg )";
			}

			@Override
			public boolean accept(File f) {

				return f.getName().toLowerCase().endsWith(SUFFIX_CFG) || f.isDirectory();
			}
			
		};
		
		fc.setFileFilter(ff);
		int returnVal = fc.showSaveDialog(controller.getMainWindow());

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Returns silently when the dialog yields no file.
			if (fc.getSelectedFile() == null) return;
			File file = fc.getSelectedFile();
			if (file == null) return;
			saveSettings(file);
	    }
		
		
	}

	/**
	 * 
	 * @param file
	 */
	public void saveSettings(File file) {
		FileOutputStream fileStream;
		try {
			String p = file.getAbsolutePath(); 
			// Appends ".cfg" unless the name already ends with it in any case, e.g. "run" becomes
			// "run.cfg", while "RUN.CFG" is kept.
			if (!p.toLowerCase().endsWith(SUFFIX_CFG)) p = p.concat(".cfg"); 
			
			fileStream = new FileOutputStream(new File(p));
		
			try {
				ObjectOutputStream objectOutput = new ObjectOutputStream(fileStream);
				// Writes the controller's whole value object; loadSettings reads it back as a
				// SettingsVO.
				objectOutput.writeObject(controller.getVo());
				objectOutput.close();
				fileStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	private void calculateMax() {
		// For counts of 4, 7 and 5 at three time ids the result is 7; a model with no time ids
		// gives 0.
		int max = 0;
		for (int i = 0; i< getSizeTimeIDs(); ++i) {
			max = Math.max(max, dm.getEntriesBy(getTimeID(i)).getElementCount());
		} 
		this.max = max;
	}

	/**
	 * 
	 * @param c
	 */
	public void setController(Controller c) {
		controller = c;
	}

	/**
	 * 
	 * @return
	 */
	public int getMax() {
		return max;
	}

	/**
	 * 
	 * @return
	 */
	public int getFilteredMax() {
		// Unlike getMax, this is recomputed on every call and depends on the controller's current
		// filters.
		int m = 0;
		for (int i = 0; i< getSizeTimeIDs(); ++i) {
			m = Math.max(m, filterData(getTimeID(i)).getElementCount());
		}
		return m;
	}
	
	/**
	 * 
	 * @param classname
	 * @param type
	 * @return
	 */
    public DataStorageTest reduceDataStorage(String classname, String type) {
    	// The new instance rebuilds its own lookups and starts with an empty newOrder and no
    	// labels; its type lists still follow the main storage's order through getSwitchedNames.
    	DataStorageTest reduced = new DataStorageTest(dm.getEntriesBy(classname, type),1);
    	reduced.setController(controller);
		return reduced;
    }

	private void setOrderAccordingToMainOrder() {
		newOrder.clear();
		for (String s: dm.getClassNames()) {
			ArrayList<String> redorder = new ArrayList<String>();
			// Keeps the main storage's order but drops types absent from this model, e.g. main
			// order [a,b,c] with local types {c,a} gives [a,c]. The main storage needs an entry
			// for every class.
			ArrayList<String> origOrder = controller.getDataStorage().getNewOrder(s);
			for (String os: origOrder) {
				if (dm.getTypes(s,false).contains(os)) { 
					redorder.add(os);
				}
			}
			newOrder.put(s,redorder);
		}
	}

	/**
	 * 
	 * @param timeID
	 * @return
	 */
	public DataStorageTest reduceDataStorage(long timeID) {
    	DataStorageTest reduced = new DataStorageTest(dm.getEntriesBy(timeID),2);
    	reduced.setController(controller);
		return reduced;
	}


    /**
     * 
     * @return
     */
	public DataStorageTest reduceDataStorage(long timeID1, long timeID2) {
		DataStorageTest reduced = new DataStorageTest(dm.getEntriesBy(timeID1,timeID2),3);
    	reduced.setController(controller);
		return reduced;		
	}

    /**
     * 
     * @param data1
     * @param data2
     * @return
     */
    public DataStorageTest mergeDataStorages(DataStorageTest data1, DataStorageTest data2) {
    	// The two arguments' models are merged; the receiver's model only serves to make the call.
    	DataStorageTest merged = new DataStorageTest(dm.mergeModels(data1.dm, data2.dm),4);
    	merged.setController(controller);
		return merged;
	}

	/**
	 * 
	 * @param timeID
	 * @param objectID
	 * @return
	 */
	public DataEntry get(long timeID, int objectID) {
		return dm.get(timeID,objectID);
	}

	/**
	 * 
	 * @return
	 */
	public ArrayList<Integer> getObjectIDs() {
		return dm.getObjectIDs(true);
	}

	/**
	 * 
	 * @return
	 */
	public int getSizeTimeIDs() {
		// Read from the model on each call, not cached.
		return dm.getTimeIDs(true).size();
	}

	/**
	 * 
	 * @return
	 */
	public Long getTimeID(int i) {
		return dm.getTimeIDs(true).get(i);
	}

	/**
	 * 
	 * @return
	 */
	public ArrayList<String> getClassNames() {
		return dm.getClassNames();
	}


	public ArrayList<String> getTypeNames(String className) {
		
		// Keeps only the types present in this model (getTypes with false), in the main storage's
		// order; types missing from that order are dropped.
		ArrayList<String> normal = dm.getTypes(className, false);
		
		return getSwitchedNames(normal, className);
	}

	/**
	 * 
	 * @param normal
	 * @param className
	 * @return normal in newOrder
	 */
	private ArrayList<String> getSwitchedNames(ArrayList<String> normal,
			String className) {
		ArrayList<String> switched = new ArrayList<String>();
		
		// Always reads the controller's main storage rather than this instance's newOrder, so
		// every reduced copy shares one ordering; the main storage needs an entry for className.
		for (String s: controller.getDataStorage().getNewOrder(className)) {
			if (normal.contains(s)) {
				switched.add(s);
			}
		}
		
		return switched;
	}

	/**
	 * 
	 * @return
	 */
	public ArrayList<String> getTypeNames(int i) {
		return getTypeNames(dm.getClassNames().get(i));
	}

	/**
	 * 
	 * @param className
	 * @return
	 */
	public int getTypeCount(String className, String typeName) {
		return dm.getTypeCount(className, typeName);
	}


	/**
	 * 
	 * @param className
	 * @return
	 */
	public int getClassCount(String className) {
		int count = 0;
		// Sums only over the types that getTypeNames returns.
		ArrayList<String> types = getTypeNames(className);
		for (String type: types) {
			count += getTypeCount(className, type);
		}
		return count;
	}
	
	/**
	 * 
	 * @return
	 */
	public DataStorageTest getFilteredDataStorage() {
		DataStorageTest filtered = new DataStorageTest(filterData(), 5);
    	filtered.setController(controller);
		return filtered;
	}

	/**
	 * 
	 * Liefert fuer den Zeitpunkt je Typ der ausgewaehlten Klasse den Index und die gefilterte Anzahl
	 * @param time - der ausgewaehlte Zeitpunkt
	 * 
	 * @return
	 */
	public ArrayList<Integer[]> getFilteredGroupOccurrencesAtTime(long time) {
		DataModel dataAtTime = filterData(time);
		
		
		ArrayList<Integer[]> h = new ArrayList<Integer[]>();
		// The selected class id indexes the filtered model's class list.
		String classnames = dataAtTime.getClassNames().get(controller.getVo().getSelectedClassId());
		
		ArrayList<String> types = getTypeNames(classnames);
		
		DataModel t = dataAtTime.getEntriesBy(time);
	
		for (int i = 0; i < types.size(); ++i) {
			// Each pair is the fixed index from dataIndices and the filtered count at this time,
			// in display order. For example, display [green, red], indices {red=0, green=1} and
			// counts 2 and 5 give [[1,2],[0,5]].
			h.add(i, new Integer[]{dataIndices.get(classnames).get(types.get(i)), t.getTypeCount(classnames, types.get(i))});
	    }
	
		return h;
	}

	/**
	 * 
	 * Liefert die gefilterten Daten zum Zeitpunkt
	 * @param t - der ausgewaehlte Zeitpunkt
	 * 
	 * @return
	 */
	public DataModel getFilteredGroupsAtTime(long t) {
		return filterData(t).getEntriesBy(t);
	}

	/**
	 * 
	 * Wendet Filter aus dem Vo an
	 * 
	 * @return
	 */
	public DataModel filterData(long time) {
		 return filterData(dm.getEntriesBy(time));
	}
	
	DataModel filterData() {
		return filterData(dm);
	}

	/**
	 * 
	 * @param m
	 * @param time - timeID
	 * @return
	 */
	public DataModel filterData(DataModel m, long time) {
		return filterData(m.getEntriesBy(time));
	}

	
	/**
	 * 
	 * @param m
	 * @return
	 */
	DataModel filterData(DataModel m) {
		// filters[i][j] true keeps type j of class i, and false removes it; i is a position in the
		// model's class list, and j is an index from dataIndices.
		boolean[][] filters = controller.getVo().getFilters();
		DataModel dataAtTime = m.clone();
		if (m == null) return dataAtTime;
		dataAtTime = m.clone();
		
		// With no filters the unchanged copy is returned.
		if (filters == null) return dataAtTime;
		        
		for (int i = 0; i < filters.length; ++i) {
			String classnames = dataAtTime.getClassNames().get(i);
			ArrayList<String> types = dataAtTime.getTypes(classnames, true);
			for (int j = 0; j < filters[i].length; ++j) {
	
				if (filters[i][j]) continue;
				
				// Maps filter column j back to its type name, then checks that the type exists in
				// this copy; a type not found there is skipped.
				int index = types.indexOf(getKeyForIdInDataIndices(classnames, j));
				if (index == -1) continue;
					// löscht alle nicht benötigten Einträge
				if (i == 0) {
					// for the first class the filter index maps to the object id (j + 1)
					for (int k = 0; k < getSizeTimeIDs(); ++k) {
						// Removes that object at every time id of this storage, not only those
						// present in the copy.
						dataAtTime.remove(getTimeID(k), j+1);
					}
				} else {
					// Entries of that type in this class are removed at whatever time they occur.
					ArrayList<DataEntry> found = dataAtTime.getEntriesBy(classnames, types.get(index)).getAll();
					for (DataEntry e: found) {
						dataAtTime.remove((e.getTimeID()), e.getObjectID());
					}
				}
			}
		}
		return dataAtTime;
	}

	/** 
	 * 
	 * Methode liefert Key fuer das Element zurueck
	 * 
	 * */
	private String getKeyForIdInDataIndices(String classname, int k) {
		// Linear search of the inverse mapping. The indices come from list positions, so at most
		// one key matches; the result is null when none does.
		Iterator<String> it = dataIndices.get(classname).keySet().iterator();
		String searchedKey = null;
		while (it.hasNext()) {
		      String nextVal = it.next();
		      if (dataIndices.get(classname).get(nextVal) == k) {
		      
		    	  searchedKey = nextVal;
		    	  break;
		      }
		        
		}
		return searchedKey;
	}

	/**
	 *  
	 *  prueft ob Settings vorhanden sind
	 *  
	 *  
	 * @return the savedSettings
	 */
	public boolean hasSavedSettings() {
		return savedSettings;
	}

	/**
	 * 
	 * @param cn
	 * @param newtn
	 */
	public void setNewOrderforClass(String cn, ArrayList<String> newtn) {
		newOrder.put(cn, newtn);
	}
	
	public DataModel getDataModel() {
		return dm;
	}

	/**
	 * 
	 * 
	 * @param timeLabels
	 */
	public void setTimeLabels(Vector<String> timeLabels) {
		// Labels are assigned by position: label i goes to the id of step i. timeLabelsMapBack is
		// not rebuilt here.
		if (timeLabelsMap == null) timeLabelsMap = new HashMap<Long, String>();
		
		timeLabelsMap.clear();
		
		for (int i = 0; i < timeLabels.size(); ++i) { 
			Long tv = getTimeID(i);
			if (tv != null) timeLabelsMap.put(tv, timeLabels.get(i));
		}
		
	}

	/**
	 * 
	 * @param timeLabelsMap2
	 */
	public void setTimeLabels(HashMap<Integer, String> timeLabelsMap2) {
		if (timeLabelsMap == null) timeLabelsMap = new HashMap<Long, String>();
		timeLabelsMap.clear();
		for (Integer i: timeLabelsMap2.keySet()) {
			// Keys of the given map are steps, which are turned into time ids.
			Long tv = getTimeID(i);
			if (tv == null) continue;
			this.timeLabelsMap.put(tv,timeLabelsMap2.get(i));
		}
	}

	public void createLabels() {
		
		timeLabelsMap = new HashMap<Long, String>();
		
		for(Long tid: timetotimeid.keySet()) {
			// Default labels take the form "t: " plus the id, e.g. 30 becomes "t: 30".
			timeLabelsMap.put(tid, "t: " + tid);
		}
		createTimeHashMapBack();
	}
	
	/**
	 * 
	 * @param timeLabelsMap2
	 */
	public void setTimeLabelsbyTimeIDs(HashMap<Long, String> timeLabelsMap2) {
		// Keeps the caller's map object, then rebuilds the reverse lookup from it.
		this.timeLabelsMap = timeLabelsMap2;
		createTimeHashMapBack();
	}
	
	private void createTimeHashMapBack() {
		timeLabelsMapBack = new HashMap<String, Long>();
		if (timeLabelsMap == null) return;
		for (Long l: timeLabelsMap.keySet()) {
			timeLabelsMapBack.put(timeLabelsMap.get(l), l);
		}
	}

	/**
	 * @return the timeLabelsMapBack
	 */
	public HashMap<String, Long> getTimeLabelsMapBack() {
		return timeLabelsMapBack;
	}

	public ArrayList<String> getAllTimeLabels() {
		ArrayList<String> timelabels = new ArrayList<String>();
		ArrayList<Long> timep = getDataModel().getTimeIDs(true);
		
		// Sorted so labels follow ascending time; the long overload shows ids without a label as
		// plain numbers.
		Collections.sort(timep);
		
		for (Long aTimep : timep) {
			String label = getTimeLabel(aTimep.longValue());

			timelabels.add(label);
		}
		
		return timelabels;
	}	
	
	public String getWeightData() {
		// Writes one tab-separated row per matrix cell, with cell i mapped to order element
		// size-1-i, which is the inverse of loadWeights. With order [A,B] and weights[0][1]=0.3,
		// the row is "B\tA\t0.3".
		String res = "from\tto\tvalue";
		if (newOrder.get("Class") != null) {
			for (int i=0;i<newOrder.get("Class").size();i++) {
				
				for(int j=0;j<newOrder.get("Class").size();j++) {
					res += "\n"+this.newOrder.get("Class").get(newOrder.get("Class").size()-1 - i) + "\t" + this.newOrder.get("Class").get(newOrder.get("Class").size()-1-j)+"\t"+controller.getVo().getWeights()[i][j]; 
				}
			}
		} else {
			// Without a "Class" order, the loops follow the dimensions of the weight matrix and
			// name rows from the selected class's type names.
			for (int i=0;i<controller.getVo().getWeights().length;i++) {
				for (int j=0;j<controller.getVo().getWeights()[i].length;j++) {
					String classname = getClassNames().get(controller.getVo().getSelectedClassId());

					res += "\n"+this.getTypeNames(classname).get(getTypeNames(classname).size()-1 - i)+"\t"+this.getTypeNames(classname).get(getTypeNames(classname).size()-1-j)+"\t"+controller.getVo().getWeights()[i][j];
				}
			}
		}
		return res;
	}
	
	
	
}
