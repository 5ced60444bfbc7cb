/*
 * Holds one loaded DataModel together with the derived lookups the views need: a sorted
 * time-id-to-step map, per-class type indices, the user's per-class type order, time labels and
 * the largest element count of any time step. loadData replaces the model and rebuilds these
 * lookups in order, then applies any settings file stored beside the data. The reduce and merge
 * methods wrap sub-models in new instances that share the controller. Type names shown by any
 * instance follow the order held by the controller's main DataStorage. Filtering clones the model
 * and removes entries for types switched off in the controller's filter matrix.
 */
package data;

import io.IOUtility;

import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import main.Controller;

import model.DataEntry;
import model.DataModel;

public class DataStorage {

	private DataModel dm = null;

	/**
	 * Largest element count found at any single time step, set by calculateMax.
	 */
	private int max;

	private Controller controller;

	public static final String SUFFIX_CFG = ".cfg";

	/**
	 * Class name to type name to that type's position in dm.getTypes(class, true); filterData maps
	 * filter columns back to type names through it.
	 */
	private Hashtable<String, Hashtable<String, Integer>> dataIndices = null;

	/**
	 * True only after a settings file was found and read without error by the last loadSettings
	 * call.
	 */
	private boolean savedSettings = false;

	/**
	 * Time id to its position in the sorted list of time ids, e.g. ids {30, 10, 20} give 10→0,
	 * 20→1, 30→2.
	 */
	private final HashMap<Long, Integer> timetotimeid = new HashMap<>();

	/**
	 * Display order of type names per class; getSwitchedNames reads it from the controller's main
	 * storage.
	 */
	private HashMap<String, ArrayList<String>> newOrder = new HashMap<>();

	private HashMap<Long, String> timeLabelsMap;

	/**
	 * Reverse of timeLabelsMap, rebuilt only by createLabels and setTimeLabelsbyTimeIDs.
	 */
	private HashMap<String, Long> timeLabelsMapBack;

	/**
	 * Cached filtered copy built by getFilteredDataStorage.
	 */
	private DataStorage filtered = null;

	public DataStorage() {
		super();
		timeLabelsMap = new HashMap<Long, String>();
		this.dm = new DataModel();
		
		createTimeHashMap();
		calculateMax();
		setDataIndices();
		
	}

	public HashMap<Long, String> getTimeLabelsMap() {
		return timeLabelsMap;
	}

	/**
	 * Leaves timeLabelsMap null, so reduced, merged and filtered storages label steps by their raw
	 * time ids.
	 */
	public DataStorage(DataModel dm, int origin) {
		this.dm = dm;

		createTimeHashMap();
		calculateMax();
		setDataIndices();
		filtered = null;

	}

	private void createTimeHashMap() {
		//creates a hashmap of time ids and the time step in dm
		timetotimeid.clear();
		ArrayList<Long> tids = dm.getTimeIDs(true);
		Collections.sort(tids);
		for (int i = 0; i < tids.size(); i++) {
			timetotimeid.put(tids.get(i),i);
		}
	}

	/**
	 * Returns null when the id is not a time id of the model.
	 */
	public Integer getTimeStep(long timeid) {
		return timetotimeid.get(timeid);
	}

	public void resetOrder() {
		this.newOrder.clear();
		for(String s : dm.getClassNames()) {
			ArrayList<String> order = dm.getTypes(s, true);
			this.newOrder.put(s, order);
		}

	}

	public void setOrderForClass(String className,ArrayList<String> order) {
		this.newOrder.put(className,order);

	}

	public HashMap<String, ArrayList<String>> getNewOrder() {
		return newOrder;
	}


	public ArrayList<String> getNewOrder(String classname)
	{
		return newOrder.get(classname);
	}

	//		---- file operations

	public void loadData(String filename)
	{
		
		//waiting cursor
		Cursor hourglassCursor = new Cursor(Cursor.WAIT_CURSOR); 
		// The cursor is reset only at the end of this method, so an unchecked exception leaves the
		// wait cursor set.
		controller.getMainWindow().setCursor(hourglassCursor); 

		File file = new File(filename);
		controller.getVo().setFile(file);

		try {

			// If reading fails, the empty model stays and the lookups below are rebuilt from it.
			dm = new DataModel(); //new model that is to be overwritten with new data
			IOUtility.openDataIDataFormat(dm, file);
			calculateMax();

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Indices, order and time map must match the new model before resetView and updateData
		// read them.
		setDataIndices();
		
		initOrder();
		createTimeHashMap();
		
		controller.resetView();
		// saved settings next to the file replace the reset view
		loadSettings(file,false);
		controller.updateData();
		

		//normal cursor
		Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR); 
		controller.getMainWindow().setCursor(normalCursor); 

	}

	String deserializeString(File file) throws IOException {
		final char[] chunk = new char[4096];
		final StringBuilder buffer = new StringBuilder();
		FileReader reader = new FileReader(file);
		try {
			int len;
			while ((len = reader.read(chunk)) > 0) {
				buffer.append(chunk, 0, len);
			}
		} finally {
			reader.close();
		}
		return buffer.toString();
	}

	public void loadWeights(File file) {

		try {
			String content = deserializeString(file);
			// The first row is a header; each later row is "from\tto\tvalue", the format written
			// by getWeightData.
			String[] rows = content.split("\n");
			String classname = getClassNames().get(controller.getVo().getSelectedClassId());
			for(int k=1; k<rows.length;k++) {
				String[] row = rows[k].split("\t");
				if(this.newOrder.get("Class")!=null) {
					// Positions are reversed: with order [a, b, c], row "a\tc\t0.5" sets weight
					// 0.5 at from 3-1-0=2 and to 3-1-2=0.
					controller.getVo().setWeight(Float.valueOf(row[2]),this.newOrder.get("Class").size(), this.newOrder.get("Class").size(),this.newOrder.get("Class").size()-1-this.newOrder.get("Class").indexOf(row[0]), this.newOrder.get("Class").size()-1 -this.newOrder.get("Class").indexOf(row[1]));
				}
				else {
					// Without a "Class" order, the type names of the selected class give the size
					// and positions instead.
					controller.getVo().setWeight(Float.valueOf(row[2]),getTypeNames(classname).size(), getTypeNames(classname).size(),getTypeNames(classname).size()-1-getTypeNames(classname).indexOf(row[0]), getTypeNames(classname).size()-1 -getTypeNames(classname).indexOf(row[1]));

				}
			}
			controller.updateView();
		} catch (IOException e) {
			e.printStackTrace();
		}



	}


	private void initOrder() {
		this.newOrder.clear();
		for(String s : this.dm.getClassNames()) {
			this.newOrder.put(s, this.dm.getTypes(s, true));
		}
	}

	public void setNewOrder(HashMap<String, ArrayList<String>> newOrder) {
		this.newOrder = newOrder;
	}

	public String getNewOrder(String className , int i)
	{
		return this.newOrder.get(className).get(i);
	}

	//		---- indexing
	
	private void setDataIndices() {
		// Built from the model's own type lists, not from newOrder, so indices stay fixed when the
		// user reorders types.
		this.dataIndices = new Hashtable<>();
		for(int i=0; i<dm.getClassCount(); i++) {
			Hashtable<String,Integer> indices = new Hashtable<String,Integer>();
			ArrayList<String> types = dm.getTypes(this.dm.getClassNames().get(i), true);
			for(int j=0; j<types.size();j++) {
				indices.put(types.get(j), j);
			}
			dataIndices.put(this.dm.getClassNames().get(i),indices);
		}
	}

	public Hashtable<String,Hashtable<String,Integer>> getDataIndices() {
		return dataIndices;
	}

	//		---- other

	/**
	 * Taking into account custom time labels
	 * @param timestep the index of the time step
	 * @return the label of the time step
	 */
	public String getTimeLabel(int timestep) {

		// Without a label map, the step's time id is shown, or "id: n" if the step does not exist.
		if(timeLabelsMap==null) {
			Long tv= getTimeID(timestep);
			if(tv!=null) {
				return String.valueOf(tv);
			} else
				return "id: "+timestep+"";
		}
		else {
			Long tv= getTimeID(timestep);
			if(tv==null) {
				return "id: "+String.valueOf(timestep)+"";
			} else
			if(timeLabelsMap.containsKey(tv)) {
				return timeLabelsMap.get(tv);
			} else {
				return "id: "+timestep+"";
			}
		}
	}
	//rather than the time step number, the time itself
	public String getTimeLabel(long time) {

		if(timeLabelsMap==null) {
			return String.valueOf(time);
		} else {
			if(timeLabelsMap.containsKey(time)) {
				return timeLabelsMap.get(time);
			} else {
				return String.valueOf(time);
			}
		}
	}

	public void loadSettings(File file,boolean loaddata) {
		// check for settings file
		//requires a file of the same name with suffix .cfg
		String cfgName = file.getParent() + "/" + file.getName().split("\\.")[0] + SUFFIX_CFG;
		File cfgFile = new File(cfgName);
		if (cfgFile.exists()) {
			this.savedSettings = true;

			FileInputStream filestream;
			try {
				filestream = new FileInputStream(cfgFile);
				ObjectInputStream objectinput = new ObjectInputStream(filestream) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Resolution is limited to the classes accepted by isAllowedSettingsClass
						// before any object is built.
						if (!isAllowedSettingsClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "class not allowed in settings file");
						}
						return super.resolveClass(desc);
					}
				};
				SettingsVO settings = (SettingsVO) objectinput.readObject();

				objectinput.close();
				filestream.close();
				
				// A settings file that points to another data file reloads that file first, so the
				// settings apply to its model.
				if(loaddata&&(controller.getVo().getFile()==null||!controller.getVo().getFile().getAbsolutePath().equals(settings.getFile().getAbsolutePath()))) {
					loadData(settings.getFile().getAbsolutePath());
				}
				// The settings object replaces the controller's VO as a whole.
				controller.setVo(settings);
				controller.updateData();
				controller.updateView();

			} catch (ClassNotFoundException | FileNotFoundException e) {
				this.savedSettings = false;
			} catch (IOException e) {
				this.savedSettings = false;
			}

		} else {
			this.savedSettings = false;
		}
	}

	/**
	 * Strips the array dimensions from a serialized class name: "[[I" is a primitive array and
	 * passes, "[Ljava.lang.String;" is checked as "java.lang.String". Other names pass only under
	 * the listed prefixes.
	 */
	private static boolean isAllowedSettingsClass(String name) {
		int dims = 0;
		while (dims < name.length() && name.charAt(dims) == '[') {
			dims++;
		}
		String element = name.substring(dims);
		if (dims > 0) {
			if (element.length() == 1) {
				return true;
			}
			if (!element.startsWith("L") || !element.endsWith(";")) {
				return false;
			}
			element = element.substring(1, element.length() - 1);
		}
		return element.startsWith("java.") || element.startsWith("data.") || element.startsWith("model.")
				|| element.startsWith("gui.navi.BarSelection");
	}

	public void saveSettings() {
		JFileChooser chooser = new JFileChooser(".");
		FileFilter ff = new FileFilter() {
			@Override
			public String getDescription() {
				return "Settings (*.cfg )";
			}

			@Override
			public boolean accept(File f) {
				return f.getName().toLowerCase().endsWith(".cfg") || f.isDirectory();
			}
		};

		chooser.setFileFilter(ff);
		int returnVal = chooser.showSaveDialog(controller.getMainWindow());

		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// The selected file is tested for null twice before saving.
		if (chooser.getSelectedFile() == null) {
			return;
		}

		File file = chooser.getSelectedFile();
		
		if(file==null) {
			return;
		}
		
		saveSettings(file);
		
	}


	public void saveSettings(File file) {
		FileOutputStream fout;
		try {
			String path = file.getAbsolutePath();
			// Appends ".cfg" unless the name already ends with it in any case, so "run" becomes
			// "run.cfg" while "RUN.CFG" is kept.
			if(!path.toLowerCase().endsWith(SUFFIX_CFG)) {
				path = path.concat(SUFFIX_CFG);
			}
			fout = new FileOutputStream(new File(path));
			try {
				ObjectOutputStream out = new ObjectOutputStream(fout);
				// Writes the controller's whole VO, the object that loadSettings reads back as
				// SettingsVO.
				out.writeObject(controller.getVo());
				out.close();
				fout.close();

			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	private void calculateMax() {

		int max = 0;

		for(int i=0; i<getSizeTimeIDs() ; i++) {
			// Uses getTimeID(i), so every step from 0 to the size minus one is asked for its
			// entries.
			max = Math.max(max,dm.getEntriesBy(getTimeID(i)).getElementCount());
		}
		
		this.max = max;
		
	}

	public void setController(Controller c) {
		this.controller = c;
	}
	
	public int getMax() {
			return max;	
	}

	/**
	 * Like getMax, but counts only entries that pass the current filters, filtering each time step
	 * anew.
	 */
	public int getFilteredMax() {

		int maxCount = 0;

		for(int i=0; i<getSizeTimeIDs() ; i++) {
			maxCount = Math.max(maxCount,filterData(getTimeID(i)).getElementCount());
		}

		return maxCount;

	}


	//		---- operations
	public DataStorage reduceDataStorage(String classname, String type) {
		// The new storage builds its own time map, max and indices from the sub-model.
		DataStorage reduced = new DataStorage(dm.getEntriesBy(classname,type),1);
		reduced.setController(controller);

		return reduced;
	}

	private void setOrderAccordingToMainOrder() {
		this.newOrder.clear();
		for(String s:this.dm.getClassNames()) {
			ArrayList<String> redorder = new ArrayList<>();
			for(String os:controller.getDataStorage().getNewOrder(s)) {
				if(this.dm.getTypes(s,false).contains(os))
					redorder.add(os);
			}
			this.newOrder.put(s, redorder);
		}
	}

	public DataStorage reduceDataStorage(long timeID) {
		DataStorage reduced = new DataStorage(dm.getEntriesBy(timeID),2);
		reduced.setController(controller);
		return reduced;
	}

	public DataStorage reduceDataStorage(long timeID1, long timeID2) {
		DataStorage reduced = new DataStorage(dm.getEntriesBy(timeID1,timeID2),3);
		reduced.setController(controller);
		return reduced;
	}

	public DataStorage mergeDataStorages(DataStorage data1, DataStorage data2) {

		// Merges the models of the two arguments; this instance provides only the model's merge
		// call and the controller.
		DataStorage merged = new DataStorage(dm.mergeModels(data1.dm, data2.dm),4);
		merged.setController(controller);
		return merged;

	}


	//		---- getters
	public DataEntry get(long timeID, int objectID) {
		return dm.get(timeID, objectID);
	}

	public ArrayList<Integer> getObjectIDs() {
		return dm.getObjectIDs(true);
	}

	public int getSizeTimeIDs() {
		return dm.getTimeIDs(true).size();
	}

	/** @return the time id of time step i, or null when there is no such step (as the callers test) */
	public java.lang.Long getTimeID(int i) {
		ArrayList<Long> tids = dm.getTimeIDs(true);
		// Indexes the list as returned by the model, without the sort used in createTimeHashMap.
		return i >= 0 && i < tids.size() ? tids.get(i) : null;
	}

	//get all class names
	public ArrayList<String> getClassNames() {

		return dm.getClassNames();
	}

	//get all type values for a certain class
	public ArrayList<String> getTypeNames(String className) {

		ArrayList<String> normal = dm.getTypes(className,false);
		//switch accordingly
		return getSwitchedNames(normal,className);
	}

	private ArrayList<String> getSwitchedNames(ArrayList<String> normal,String className) {

		ArrayList<String> switched = new ArrayList<>();

		// Keeps the main storage's order and drops types not present here, e.g. main order [c, a,
		// b] with local types {a, c} gives [c, a].
		for(String s:controller.getDataStorage().getNewOrder(className)) {
			if(normal.contains(s))
				switched.add(s);
		}

		return switched;

	}

	public ArrayList<String> getTypeNames(int i) {

		return getTypeNames(dm.getClassNames().get(i));
	}

	public int getTypeCount(String className, String typeName) {

		return dm.getTypeCount(className, typeName);
	}

	public int getClassCount(String className) {

		int count = 0;

		ArrayList<String> types = getTypeNames(className);

		// Sums over the ordered type names, so types missing from the main order are not counted.
		for(String type:types)
			count+= getTypeCount(className,type);

		return count;
	}

	//		---- histograms

	/** Drops the filtered copy, so the next call of getFilteredDataStorage filters the data again. */
	public void resetFiltered() {
		filtered = null;
	}

	public DataStorage getFilteredDataStorage() {

		if(filtered==null) {
			// Filtered once and cached until resetFiltered; later filter changes are seen only
			// after that call.
			filtered = new DataStorage(filterData(),5);
			filtered.setController(controller);
		}

		return filtered;
	}

	public ArrayList<Integer[]> getFilteredGroupOccurrencesAtTime(long time) {

		DataModel dataAtTime = filterData(time);

			ArrayList<Integer[]> occurrences = new ArrayList<>();

			// Each pair holds a type's index in dataIndices and its count at that time, listed in
			// the displayed type order.
			String classnames = dataAtTime.getClassNames().get(controller.getVo().getSelectedClassId());
			ArrayList<String> types = getTypeNames(classnames);

			DataModel groups = dataAtTime.getEntriesBy(time);

			for(int i=0; i<types.size();i++) {
				occurrences.add(i,new Integer[]{dataIndices.get(classnames).get(types.get(i)),groups.getTypeCount(classnames, types.get(i))});
			}

			return occurrences;

	}

	public DataModel getFilteredGroupsAtTime(long time) {

		return filterData(time).getEntriesBy(time);

	}

	public DataModel filterData(long time)
	{
		return filterData(dm.getEntriesBy(time));
	}

	DataModel filterData() {
		return filterData(dm);
	}
	
	public DataModel filterData(DataModel m,long time)
	{
		return filterData(m.getEntriesBy(time));
	}

	DataModel filterData(DataModel m)
	{

		// filters[i][j] false switches off the type whose dataIndices position is j in class i.
		boolean[][] filters = controller.getVo().getFilters();

		DataModel dataAtTime = m.clone();

		if(m==null)
			return dataAtTime;
		else			
			dataAtTime = m.clone();
		
		// A null filter matrix returns the unfiltered clone.
		if(filters!=null)

			for(int i=0; i<filters.length; i++) {

				String classnames = dataAtTime.getClassNames().get(i);
				ArrayList<String> types = dataAtTime.getTypes(classnames, true);

				for(int j=0; j<filters[i].length; j++) {
					if(!filters[i][j]) {
						//determine filterid 
						int index = types.indexOf(getKeyForIdInDataIndices(classnames, j));
						//find elements with class and type and remove
						if(index!=-1) {
							if(i==0) {

								// For the first class, the object with id j+1 is removed at every
								// time step.
								for(int k=0; k<getSizeTimeIDs() ; k++) {
									dataAtTime.remove(getTimeID(k),j+1); 
								}

							} else {
								// For other classes, every entry of that class and type is removed
								// from the clone.
								ArrayList<DataEntry> found = dataAtTime.getEntriesBy(classnames, types.get(index)).getAll();
								for(DataEntry e :found) {
									dataAtTime.remove(e.getTimeID(),e.getObjectID() );
								}
							}

						}
					}
				}
			}
		return dataAtTime;
	}

	/**
	 * Linear search for the type whose stored position equals k; returns null when none does.
	 */
	private String getKeyForIdInDataIndices(String classname,int k) {

		Iterator<String> it = this.dataIndices.get(classname).keySet().iterator();
		String searchedKey = null;
		while(it.hasNext()) {
			String nextVal = it.next();
			if(this.dataIndices.get(classname).get(nextVal)==k) {
				searchedKey = nextVal;
				break;
			}	
		}

		return searchedKey;
	}


	//setters and getters
	public boolean hasSavedSettings() {
		return savedSettings;
	}

	public void setNewOrderforClass(String cn, ArrayList<String> newtn) {
		this.newOrder.put(cn,newtn);
	}

	public DataModel getDataModel() {
		return this.dm;
	}

	public void setTimeLabels(Vector<String> timeLabels) {
		timeLabelsMap.clear();
		// Label i goes to the time id of step i; labels beyond the last step are dropped.
		for(int i=0; i<timeLabels.size();i++) {
			Long tv= getTimeID(i);
			if(tv!=null) {
				timeLabelsMap.put(tv,timeLabels.get(i) );
			}}
	}

	public void setTimeLabels(HashMap<Integer,String> timeLabelsMap2) {
		timeLabelsMap.clear();
		// Keys are step numbers; steps without a time id are skipped.
		for(Integer i : timeLabelsMap2.keySet()) {
			Long tv= getTimeID(i);
			if(tv==null) {
				continue;
			}
			timeLabelsMap.put(tv,timeLabelsMap2.get(i) );
		}
	}

	public void createLabels() {
		//add some labels so that keys are not null
		timeLabelsMap = new HashMap<Long, String>();
		for(Long tid : timetotimeid.keySet()) {
			timeLabelsMap.put(tid,"t: "+tid);
		}
		createTimeHashMapBack();
	}

	//add labels directly with time ids as keys
	public void setTimeLabelsbyTimeIDs(HashMap<Long, String> timeLabelsMap2) {
		// Takes the caller's map as is, so later changes to it are seen here, but the reverse map
		// is only rebuilt on the next call.
		timeLabelsMap= timeLabelsMap2;
		createTimeHashMapBack();
	}

	private void createTimeHashMapBack() {
		timeLabelsMapBack = new HashMap<String, Long>();
		if(timeLabelsMap!=null) {
			for(Long l:timeLabelsMap.keySet()) {
				// Labels that repeat keep only the last time id reached while iterating the key
				// set.
				timeLabelsMapBack.put(timeLabelsMap.get(l),l);
			}
		}
	}

	public HashMap<String, Long> getTimeLabelsMapBack() {
		return timeLabelsMapBack;
	}

	public ArrayList<String> getAllTimeLabels() {
		ArrayList<String> timelabels = new ArrayList<>();
		ArrayList<Long> timep = getDataModel().getTimeIDs(true);
		Collections.sort(timep);
		// Labels follow ascending time ids, each falling back to the id itself when unlabelled.
		for(int i=0; i<timep.size();i++) {
			String label = getTimeLabel(timep.get(i));
			timelabels.add(label);
		}
		return timelabels;
	}
	
	public String getWeightData() {
		String res = "from\tto\tvalue";
		// no weighting set yet: the header only
		if(controller.getVo().getWeights()==null) {
			return res;
		}
		if(this.newOrder.get("Class")!=null) {

			// Emits the reverse of the loadWeights mapping: row i, column j is written with the
			// names at positions size-1-i and size-1-j.
			for(int i=0; i<this.newOrder.get("Class").size(); i++) {
				for(int j=0; j<this.newOrder.get("Class").size(); j++) {
					res += "\n"+this.newOrder.get("Class").get(this.newOrder.get("Class").size()-1-i) +"\t"+this.newOrder.get("Class").get(this.newOrder.get("Class").size()-1-j) +"\t"+controller.getVo().getWeights()[i][j];
				}
			}

		} else {

			// Without a "Class" order, the weight matrix's own size bounds the loops and the
			// selected class's type names label the rows.
			for(int i=0; i<controller.getVo().getWeights().length; i++) {
				for(int j=0; j<controller.getVo().getWeights()[i].length; j++) {
					String classname = getClassNames().get(controller.getVo().getSelectedClassId());
					res += "\n"+getTypeNames(classname).get(getTypeNames(classname).size()-1-i) +"\t"+getTypeNames(classname).get(getTypeNames(classname).size()-1-j) +"\t"+controller.getVo().getWeights()[i][j];
				}
			}

		}
		return res;
	}


}
