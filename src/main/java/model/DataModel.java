package model;

import fv2.model.CalculatedValues;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class that is used for representing data sets. <br>
 * <br>
 * Every object gets stored with a timeID and objectID as primary
 * key. Each object is described with a feature vector.
 * For each object class identifiers of different kind are
 * possible e.g. "color=red"<br>
 * <br>
 * It is possible that the object has no data for a particular feature
 * and or class. In that case these values are replaced with pre defined
 * values. In particular features are replaced by {@code Double.NaN}
 * and classes by "null".
 * 
 */
public class DataModel implements Cloneable {

	/**
	 * To differentiate between two available keys
	 */
	
	public enum IDType { 
		/**
		 * This key is a timestamp 
		 */
		TIMEID, 
		/**
		 * This key is a object identification number
		 */
		OBJECTID 
	}
	/**
	 * This is where the data entries are stored with their specific key. 
	 * A key is a string representation of the timeID and objectID combined with ";"
	 */
	private HashMap<String, DataEntry> data = new HashMap<String, DataEntry>();
	/**
	 * This defines what classes exist in the dataset.
	 */
	private HashMap<String, Class> classes = new HashMap<String, Class>();
	
	/**
	 * This is a helper map to have a quick data access for certain
	 * time identifiers.
	 */
	private HashMap<Long, ArrayList<String>> timeids = new HashMap<Long, ArrayList<String>>();
	
	/**
	 * This is basically the same as "timeids" but with objectID.
	 */
	private HashMap<Integer, ArrayList<String>> objectids = new HashMap<Integer, ArrayList<String>>();
	
	/**
	 * Each CalculatedValues constant maps to one value per feature, in featurenames order. Every
	 * add or remove of a feature must keep these lists the same length as featurenames.
	 */
	private HashMap<CalculatedValues, ArrayList<Double>> statistics = new HashMap<CalculatedValues, ArrayList<Double>>();
	
	/**
	 * ArrayList for storing class names.
	 */
	private ArrayList<String> classnames = new ArrayList<String>();
	
	/**
	 * ArrayList for storing feature names.
	 */
	private ArrayList<String> featurenames = new ArrayList<String>();
	
	/**
	 * This is where the raw feature values are stored. It represents
	 *  the actual input restructured to seperate the single featuers 
	 *  from its key entry.
	 */
	private ArrayList<ArrayList<Double>> features = new ArrayList<ArrayList<Double>>();
	
	/**
	 * List contains the keys in insertion order; the value lists in
	 * {@code features} follow this order.
	 */
	private  ArrayList<String> keylist = new ArrayList<String>(); 
	
	/**
	 * In case the model originates from a file {@code inputFile}
	 *  can hold this file.
	 */
	private File inputFile;
	
	/**
	 * Constructs an empty model. At first there are no classes and no features assigned.
	 */
	public DataModel(){
		// With no features yet, every statistics list starts empty and grows by one NaN with each
		// addFeature call.
		initStatistics();
	}
	
	/**
	 * Constructs with two {@code ArrayLists} tht already
	 * contain the class names and feature names that
	 * this particular model should save. All values for classes
	 * and features are set to empty. All statistics are initialized with NaN. <br>
	 * <br>
	 * Use this constructor if you have the list for the 
	 * classnames and features already
	 *
	 * @param classes are the class names in a {@code ArrayList}
	 * @param features are the feauture names in a {@code ArrayList}
	 */
	public DataModel(ArrayList<String> classes, ArrayList<String> features){
		for(int i=0; i < classes.size(); i++)
			addClass(classes.get(i));
		for(int i=0; i < features.size(); i++)
			this.features.add(new ArrayList<Double>());
		featurenames.addAll(features);
		// This runs after featurenames is filled, because initStatistics sizes each statistics
		// list by the current feature count.
		initStatistics();
	}
	
	/**
	 * This special constructor is only allowed to be called
	 *  inside from within the model. The whole idea is to make
	 *   the model a factory for submodels of itself. A submodel has
	 *    every class and every feature like its super model, so both
	 *     models share the same lists in their fields <code>classnames</code>
	 *      and <code>featurenames</code>.
	 * @param main is the parent model that should be cut into smaller pieces.
	 * @param keys is a list of key values corresponding to those dataentries that are desired
	 * in this particular piece of cake.
	 */
	private DataModel(DataModel main, ArrayList<String> keys){
		/**initialize everything like a new model and add the old entries to the new model**/
		this.classnames = main.classnames;
		// The submodel holds the parent's list objects, so a class or feature name added or
		// removed through either model shows in both.
		this.featurenames =main.featurenames;
		initStatistics();
		for(int i=0; i < classnames.size(); i++){
			// The class maps are rebuilt empty, so each type groups only the keys later added to
			// this submodel.
			classes.put(classnames.get(i), new Class(classnames.get(i)));}
		for(int i=0; i < featurenames.size(); i++) 
			features.add(new ArrayList<Double>());
		
		for(int i=0; i < keys.size(); i++){
			DataEntry entry = main.get(keys.get(i));
			long timeid = entry.getTimeID();
			int objectid = entry.getObjectID();
			// add receives fresh shallow copies of the type and feature lists, so the new entry
			// does not hold the parent entry's list objects.
			ArrayList<String> types = (ArrayList<String>) entry.getTypes().clone();
			ArrayList<Double> feats = (ArrayList<Double>) entry.getFeatures().clone();
			this.add(timeid, objectid, types, feats);
		}
	}
	
	/**
	 * Adds the given entry to the model.
	 *
	 * @param entry with obviously the objects ID values, classes and feature vector.
	 * @return true if it could be added,false if this entry is equal to an old one by its keys
	 */
	public boolean add(DataEntry entry){
		return this.add(entry.getTimeID(), entry.getObjectID(), entry.getTypes(), entry.getFeatures());}
	
	/**
	 * Adds the given data to the model. The ID's need to be unique
	 *  or else it returns false and the new information is lost!
	 *
	 * @param timeid is the timeID of this DataEntry
	 * @param objectid is the objectID of this DataEntry
	 * @param types are the classes of this DataEntry
	 * @param feats is the feature vector of this DataEntry
	 * @return true if it could be added, false if objectID and timeID are equal to an existing entry!
	 */
	public boolean add(long timeid,int objectid,ArrayList<String> types,ArrayList<Double> feats){
		// Timeid 1200 and objectid 7 give the key "1200;7". The expression starts with a String,
		// so ';' is appended as text rather than added to the number.
		String key = (String.valueOf(timeid)+ ';' + String.valueOf(objectid));
		// A duplicate key is rejected before any map or list is touched, so a failed add leaves
		// the model unchanged.
		if((data.containsKey(key))) return false;
		/**configure data & keylist**/
		DataEntry entry = new DataEntry(timeid, objectid, types, feats);
		data.put(key, entry);
		// Insertion order in keylist fixes the index of this entry's values in every feature
		// column.
		keylist.add(key);
		/**configure timeids**/
		if(timeids.containsKey(timeid)){
			timeids.get(timeid).add(key);
		}else{
			ArrayList<String> keys = new ArrayList<String>();
			keys.add(key);
			timeids.put(timeid,keys);
		}
		/**configure objectids**/
		if(objectids.containsKey(objectid)){
			objectids.get(objectid).add(key);}
		else{
			ArrayList<String> keys = new ArrayList<String>();
			keys.add(key);
			objectids.put(objectid,keys);
		}
		/**configure classes**/
		for(int i=0; i< types.size(); i++){
			// The i-th type belongs to the i-th name in classnames. types must not be longer than
			// classnames, and every name must already be in classes.
			classes.get(classnames.get(i)).add(types.get(i),key);
		}
		/**configure features**/
		for(int i=0; i< feats.size(); i++){features.get(i).add(feats.get(i));}
		return true;
	}
	
	/**
	 * Adds a  new feature name. Only in exception cases
	 * when the model already contains this feature, false is returned.
	 * <br>
	 * A new feature does not hurt any previously existing data in
	 * the model. With NaN it is shown that the feature is not available.
	 * As a result of this call, the feature vector of every single data entry
	 * gets changed and enlarged. Enhancing the featurename list, too.
	 *
	 * Note that ALL {@code DataEntry} instances of this model gets changed ...
	 * @param featurename is the name of the additional feature
	 * @return true if there wasn't this feature before, false otherwise
	 */
	public boolean addFeature(String featurename){
		if(featurenames.contains(featurename)) return false;
		featurenames.add(featurename);
		ArrayList<Double> newFeatureVector = new ArrayList<Double>();
		Iterator<String> iter = data.keySet().iterator();
		while(iter.hasNext()){
			String currentkey = iter.next();
			data.get(currentkey).addFeature(Double.NaN);
			// Every new value is NaN, so visiting data in hash order cannot misplace a value
			// relative to keylist.
			newFeatureVector.add(Double.NaN);
		}
		features.add(newFeatureVector);
		// Each statistics list gets one more NaN so it keeps one slot per feature.
		for(int i=0; i < CalculatedValues.values().length; i++){
			statistics.get(CalculatedValues.values()[i]).add(Double.NaN);
		}
		return true;
	}
	
	/**
	 * Adds a new feature to a model. The values of the vector are assigned
	 * to the entries in the order of {@code getKeys()}.
	 * <br>
	 * <br>
	 * If {@code fillup} is set and the vector is smaller, the remaining objects get
	 * a Double.NaN value. In the contrary, if the vector is longer, respectively more
	 * elements as in the data set available, additional values are simply
	 * ignored.
	 * @param featurename is the name of the new feature we are providing
	 * @param newfeatures is the new value vector for all the data entries
	 * @param fillup if a feature vector should be inserted despite not enough values around
	 * @return true if successfully added, false if the feature exists or the sizes don't match without fillup.
	 */
	public boolean addFeature(String featurename, ArrayList<Double> newfeatures, boolean fillup){
		if(featurenames.contains(featurename)) return false;
		if(!fillup){ 	//we do not allow an offset
			// Without fillup, the vector must match the entry count exactly. For example, 4
			// entries need exactly 4 values.
			if(newfeatures.size() != getElementCount()) return false;
			featurenames.add(featurename);
			int counter =0;
			// keylist order is used so that value i goes to the i-th key.
			for(String key : keylist){
				data.get(key).addFeature(newfeatures.get(counter));
				counter++;
			}
			// The caller's list becomes the stored column itself, so later changes to it by the
			// caller show in this model.
			features.add(newfeatures);
			for(int i=0; i < CalculatedValues.values().length; i++){
				statistics.get(CalculatedValues.values()[i]).add(Double.NaN);
			}
			return true;
		}
		/**only if we have a feature with offset mistakes **/
		ArrayList<Double> newFeatureVector = new ArrayList<Double>();
		featurenames.add(featurename);
		int counter =0;
		for(String key : keylist){
			// With 5 entries and 3 values, the last 2 entries get NaN. With 5 entries and 7
			// values, values 6 and 7 are never read.
			if(counter < newfeatures.size()){
				data.get(key).addFeature(newfeatures.get(counter));
				newFeatureVector.add(newfeatures.get(counter));
				counter++;
			}else{
				data.get(key).addFeature(Double.NaN);
				newFeatureVector.add(Double.NaN);
		} }
		features.add(newFeatureVector);
		for(int i=0; i < CalculatedValues.values().length; i++){
			statistics.get(CalculatedValues.values()[i]).add(Double.NaN);
		}
		return true;
		
	}
	
	/**
	 * Adds a new class name to the model. The class definitions are then
	 * added to every datamodel entry in the model and gets naturally the value "null" assigned.
	 *
	 * @param name is the class name that should be added
	 * @return true if successfull, false if there as a class before with the same name left
	 */
	public boolean addClass(String name){
		if(classes.containsKey(name)) return false;
		Class newClass = new Class(name);
		Iterator<String> iter = data.keySet().iterator();
		while(iter.hasNext()){
			String currentkey = iter.next();
			// Each existing entry gets "null" for the new class and is grouped under type "null",
			// so the type count for "null" equals the entry count.
			data.get(currentkey).addType("null");
			newClass.add("null", currentkey);
		}
		// The class is appended last to classnames, matching addType appending the value last to
		// each entry. The index therefore lines up with each entry's type list.
		classes.put(name, newClass);
		classnames.add(name);
		return true;
	}
	
	/**
	 * Same effect as {@code addFeature(String featurename, ArrayList<Double> newfeatures, boolean fillup}, just
	 * for classes. Missing types are filled up with "null".
	 * @param name of the new class
	 * @param types of the new class
	 * @param fillup determines if empty spots should be filled up or the method should return prematurely
	 * @return true if class added, false otherwise
	 */
	public boolean addClass(String name, ArrayList<String> types,boolean fillup){
		if(classes.containsKey(name)) return false;
		Class newClass = new Class(name);
		if(!fillup){
			// Without fillup, there must be exactly one type per entry, given in keylist order.
			if(types.size() != keylist.size()) return false;
			int counter = 0;
			for(String key : keylist){
				String type = types.get(counter);
				newClass.add(type, key);
				data.get(key).addType(type);
				counter++;
			}
		}else{
			int counter =0;
			for(String key : keylist){
				if(counter < types.size()){
					String type = types.get(counter);
					newClass.add(type, key);
					data.get(key).addType(type);
					counter++;
				}else{
					// Entries past the end of types get "null", just as in addClass(String).
					newClass.add("null", key);
					data.get(key).addType("null");
		} } }
		classes.put(name, newClass);
		classnames.add(name);
		return true;
	}
	
		
	/**
	 * Clones this model. All DataEntries remain the same in every case. It returns
	 * a {@code DataModel}
	 * @return a cloned version of this model.
	 */
	public DataModel clone(){
		// The constructor copies the names into new lists, so the clone's class and feature names
		// are independent of this model's.
		DataModel clone = new DataModel(classnames, featurenames);
		for(String key : keylist) clone.add(get(key));	
		return clone;
	}

	
	/**
	 * Checks if the model contains a value at this specific key.
	 * @param key is the key corresponding to an object.
	 * @return true if there is something stored with this key, false otherwise
	 */
	public boolean contains(String key){
		return data.containsKey(key);
	}
	
	/**
	 * Checks if one or more objects share the same timestamp
	 * @param timeid is the timestamp in question.
	 * @return true if there is a time identifier equal to the parameter, false otherwise
	 */
	public boolean containsTimeID(long timeid){
		return timeids.containsKey(timeid);
	}
	
	/**
	 * Checks if one or more objects share the same object identification number
	 * @param objectid is the object identification number in question.
	 * @return true if there is an object identifier equal to the parameter, false otherwise
	 */
	public boolean containsObjectID(int objectid){
		return objectids.containsKey(objectid);
	}
	
	/**
	 * Prepares the internal structure with the given class names and
	 * feature names. Has the same effect as the constructor
	 * <code> DataModel </code> with the same parameters.
	 * @param classes is the list of class names
	 * @param features is the list of feature names
	 */
	public void initDMfromFile(ArrayList<String> classes, ArrayList<String> features){
		for(int i=0; i < classes.size(); i++)
			addClass(classes.get(i));
		for(int i=0; i < features.size(); i++)
			this.features.add(new ArrayList<Double>());
		featurenames.addAll(features);
		// Statistics are reset to NaN for every feature, including values set before this call.
		initStatistics();
	}
	
	/**
	 * This method takes two {@code DataModels} as input and returns
	 * a model that contains the intersection of the two datamodels.
	 *
	 * @param one is the first operand
	 * @param two is the second one
	 * @return a submodel containing only the entries of the first model whose keys are also in the second
	 */
	public DataModel crossModels(DataModel one, DataModel two){
		// The result keeps one's order and one's entries. Two is only checked for keys, and this
		// model's own data is not used.
		DataModel cut = new DataModel(one.getClassNames(),one.getFeaturenames());
		for(String key : one.keylist){
			if(two.contains(key)){
				cut.add(one.get(key));
		} }
		return cut;
	}
	
	/**
	 * The model has an integrated identification by timeid
	 * and objectid.
	 * <br>
	 * Notice: The key is a combination of the timeid and the objectid
	 * in the format ID1;ID2 as a string.
	 * @param key is a combined value of both identification numbers
	 * @return the data object that is linked with the key
	 */
	public DataEntry get(String key){
		return data.get(key);
	}
	
		/**
	 * Returns the desired data object which is linked with the given parameter
	 * @param timeid is the time identification number of the object in question.
	 * @param objectid is the object identification number
	 * @return the data object that is linked with these params.
	 */
	public DataEntry get(long timeid, int objectid){
		String key = (String.valueOf(timeid)+';'+String.valueOf(objectid));
		return data.get(key);
	}
	
	/**
	 * Returns an ArrayList containing all objects in the model in no
	 * particular order.
	 * @return an ArrayList will all Elements of the data model
	 */
	public ArrayList<DataEntry> getAll(){
		// This is a new list, so changing it does not change the model. Its order follows the hash
		// map, not keylist.
		return new ArrayList<DataEntry>(data.values());
	}
	
		/**
	 * Every data object has a value set for each class. It is possible
	 * that some of them actually don't exist in reality. In that case
	 * they have the value "null".
	 * @return the number of available classes.
	 */
	public int getClassCount(){
		return classnames.size();
	}
	
	/**
	 * The classnames are stored in an array list, so the classes have
	 * fixed numeric ids that match their respective index in the array.
	 * <br>
	 * It may be so that there is no such item for this name
	 * @param name of the desired class
	 * @return the integer value that equals its spot in the arraylist
	 */
	public int getClassIndex(String name){
		// Returns -1 if no class has this name.
		return classnames.indexOf(name);
	}
	
	/**
	 * Returns the class names of this model.<br>
	 * <br>
	 * There exists a helper to get the index of a class.
	 * @return All Classnames as strings
	 */
	public ArrayList<String> getClassNames(){
		// This is the internal list, so changes made through it change the model's class layout.
		return classnames;
	}
	
	/**
	 * The size of the data model. The number of entries this model has.
	 * This value identifies the number of available keys that then can get
	 * taken to get the corresponding data object.
	 * @return the number of different objects this model provides
	 */
	public int getElementCount(){
		return data.size();
	}
	
	/**
	 * Creates a submodel out of this model where all elements have the same objectid.
	 * @param objectID the desired objectID
	 * @return the submodel containing all elements having the same objectID, or null if there is none
	 */
	public DataModel getEntriesBy(int objectID){
		// The int overload is chosen for int arguments. getEntriesBy(5) selects objectID 5, while
		// getEntriesBy(5L) selects timeID 5.
		if(objectids.containsKey(objectID))
			return new DataModel(this, objectids.get(objectID));
		return null;
	}
	
	/**
	 * Creates a submodel out of this model where all elements have the same timeid.
	 * @param timeID the desired timeID
	 * @return the submodel containing the elements having corresponding timeID, or null if there is none
	 */
	public DataModel getEntriesBy(long timeID){
		if(timeids.containsKey(timeID))
			return new DataModel(this, timeids.get(timeID));
		return null;
	}
	
	/**
	 * Creates a submodel out of this model where all elements have the same timeid and objectid.
	 * @param key the desired combination of objectID and timeID
	 * @return the submodel of size 1 containing the corresponding object
	 */
	public DataModel getEntriesBy(String key){
		ArrayList<String> keys = new ArrayList<String>();
		keys.add(key);
		return new DataModel(this, keys);
	}
	
	/**
	 * Sometimes it may be useful to obtain all objects of this
	 * model that should relate to a certain group by class definitions.
	 * All desired datamodel objects has to be in the class of name
	 * <code> classname </code>. Additionally the value of this particular
	 * class has to be to match <code> type </code>. If there is no such data object,
	 * the result is an empty datamodel.
	 * <br>
	 * @param classname is the name of the class
	 * @param type is the name of the specified type
	 * @return  DataModel that contains all objects of the class type 
	 */
	public DataModel getEntriesBy(String classname, String type){
		ArrayList<String> keys = classes.get(classname).getKeys(type);
		// When no key has this type, the result is a model with no class or feature names, unlike
		// the other submodels.
		if(keys != null)
			return new DataModel(this, keys);
		else
			return new DataModel();
	}
	
	/**
	 * To get more than one entry this function is really useful. It gets an array list
	 * it either contains timeids or objectids and a keyword describing the contents
	 * of the ids.
	 * Submodels are merged so that no element will be deployed twice.
	 * @param ids containing objects Long or Integer depending on 
	 *      {@code IDType} to decide what to do
	 * @param type is the type of ids in {@code ArrayList}
	 * @return a model containing the information stored in all the objects.
	 */
	public DataModel getEntriesBy(ArrayList<?> ids, IDType type){
		// The submodel starts empty with this model's class and feature names. Each merge builds a
		// new model, and repeated keys are kept once because add rejects duplicates.
		DataModel submodel = new DataModel(classnames, featurenames);
		switch(type){
		case TIMEID:
			// For TIMEID the elements must be Long. Other boxed types fail with a
			// ClassCastException when unboxed in the loop.
			ArrayList<Long> tids = (ArrayList<Long>)ids;
			for(long tid : tids){
			DataModel ctid = getEntriesBy(tid);
			if(ctid != null) submodel = mergeModels(submodel, ctid);
			}
			break;
		case OBJECTID:
			// For OBJECTID the elements must be Integer.
			ArrayList<Integer> oids = (ArrayList<Integer>)ids;
			for(int oid : oids){
				DataModel coid = getEntriesBy(oid);
				if(coid != null) submodel = mergeModels(submodel,coid);
			}
			break;
		default: return null;		
		}
		return submodel;
	}
	
	
	/**
	 * Simply returns the union of the submodels of the two time ids.
	 * @param timeid1 is the first time id
	 * @param timeid2 is the second one
	 * @return the union of this submodels
	 */
	public DataModel getEntriesBy(long timeid1, long timeid2){
		// Both arguments are long, so this takes the timeID path. A call with two int arguments
		// goes to the objectID overload instead.
		DataModel one = getEntriesBy(timeid1);
		DataModel two = getEntriesBy(timeid2);
		if(one == null) return two;
		if(two == null) return one;
		return mergeModels(one,two);
	}
	
	/**
	 * Simply returns the union of the submodels of the two object ids.
	 * @param objectid1 is the object identification number of the first submodel
	 * @param objectid2 is the object identification number of the second
	 * @return the union of this submodels
	 */
	public DataModel getEntriesBy(int objectid1, int objectid2){
		DataModel one = getEntriesBy(objectid1);
		DataModel two = getEntriesBy(objectid2);
		if(one == null) return two;
		if(two == null) return one;
		return mergeModels(one,two);
	}
	
	/**
	 * Simply returns the union of {@code getEntriesBy(classname1, type1)}
	 * and the other respectively
	 * @param classname1 is the class name of the first model in question
	 * @param type1  is the choosen type ...
	 * @param classname2 is the class name of the second model to unite with #1
	 * @param type2 is the desired type for
	 * @return the union of this submodels
	 */
	public DataModel getEntriesBy(String classname1, String type1, String classname2, String type2){
		DataModel one = getEntriesBy(classname1, type1);
		DataModel two = getEntriesBy(classname2, type2);
		return mergeModels(one,two);
	}
	
	/**
	 * Creates a submodel out of this model where all elements have the same timeid AND objectid.
	 * @param timeid is the timestamp
	 * @param objectid is its corresponding identification number
	 * @return the submodel containing all elements having timeid and objectid 
	 */
	public DataModel getEntriesBy(long timeid, int objectid){
		// The time filter is applied first, then the objectID filter inside that submodel. At most
		// one entry can match both.
		DataModel model1 = this.getEntriesBy(timeid);
			if(model1 == null) return null;
			model1 = model1.getEntriesBy(objectid);
			return model1;
	}
	
	/**
	 * Creates a submodel out of this model where all elements have the same timeid AND class 
	 * @param timeid is the timestamp
	 * @param classname is the class in question
	 * @param type is the type of that class
	 * @return the submodel containing all elements with this timestamp and class equation
	 */
	public DataModel getEntriesBy(long timeid, String classname, String type){
		DataModel model1 = this.getEntriesBy(timeid);
			if(model1 == null) return null;
			model1 = model1.getEntriesBy(classname, type);
			return model1;
	}
	
	/**
	 * Creates a submodel out of this model where all elements have the same objectid AND class 
	 * @param objectid is the object identification number
	 * @param classname is the class in question
	 * @param type is the type of that class
	 * @return the submodel containing all elements with this objectid and class equation
	 */
	public DataModel getEntriesBy(int objectid, String classname, String type){
		DataModel model1 = this.getEntriesBy(objectid);
			if(model1 == null) return null;
			model1 = model1.getEntriesBy(classname, type);
			return model1;
	}
	
	/**
	 * Returns the number of features this model can handle.
	 * Values beyond this naturally raise an ouf of bounds exception.
	 * @return the number of features
	 */
	public int getFeatureCount(){
		return featurenames.size();
	}
	
	/**
	 * Returns the position of the feature in the list of feature names.
	 * <br>
	 * @param name is the equation of the feature
	 * @return the index to this features.
	 */
	public int getFeatureIndex(String name){
		// Returns -1 if no feature has this name.
		return featurenames.indexOf(name);
	}
	
	/**
	 * When the programmer knows the list of names but
	 * not the order of these names then it is possible
	 * to get this by the index
	 * @param index is the feature list position
	 * @return the equation that lies beneath
	 */
	public String getFeatureName(int index){
		return featurenames.get(index);
	}
	
	/**
	 * Returns the feature names as a list.
	 * @return ArrayList that holds to the features
	 */
	public ArrayList<String> getFeaturenames(){
		// This is the internal list, so changes made through it change the model's feature layout.
		return featurenames;
	}
	
	/**
	 * Takes the main name of the feature as a key and
	 * returns an arraylist containing the values of ALL
	 * objects of this model, but unrelated to their timeID
	 * or objectID. The {@code sorted} parameter determines
	 * if this list should also sorted.
	 * <b>Notice: </b> Unless sorted, every value corresponding to a DataEntry of
	 * that model has the same index as the entries position in getKeys. 
	 *
	 * @param featurename is the name of the desired feature
	 * @param sorted  decides if the values should be sorted
	 * @return ArrayList showing all values of the feature
	 */
	public ArrayList<Double> getFeatureValues(String featurename,boolean sorted){
		int index = featurenames.indexOf(featurename);
		if(sorted){
			ArrayList<Double> values = new ArrayList<Double>(features.get(index));
			Collections.sort(values);
			return values;
		}
		return features.get(index);
	}
	
	/**
	 * @return the complete feature vector including all data entries
	 */
	public ArrayList<ArrayList<Double>> getFeatureVectors(){
	 return features;	
	}
	
	/**
	 * Get the file from which the data {@code Model} was originated
	 * In case there is no such file, {@code null} is returned.
	 * @return the source file for this specific model
	 */
	public File getInputFile(){
		return inputFile;
	}
	
	
	
	/**
	 * Returns the list of availble keys that are stored as a field in this model
	 * @return an ArrayList contining all keys
	 */
	public ArrayList<String> getKeys(){
		// This is the internal list that fixes the order of the feature columns. Changing it
		// breaks that alignment.
		return keylist;
	}
	/**
	 * This list contains all individual object identifiers of
	 * the model in no particular order but single. If wished
	 * it can be sorted.
	 * @param sorted if the list should be sorted
	 * @return ArrayList showing all ObjectIDs of the current model
	 */
	public ArrayList<Integer> getObjectIDs(boolean sorted){
		// This is a new list built from the map keys, so sorting it leaves the model untouched.
		ArrayList<Integer> objectids = new ArrayList<Integer>(this.objectids.keySet());
		if(sorted) Collections.sort(objectids);
		return objectids;
	}
	
	/**
	 * This list contains all individual time identifiers of the
	 * model in no particular order but single. If
	 * wished for it may be sorted.
	 * @param sorted if the list should be sorted
	 * @return ArrayList showing all TimeIDs of the current model
	 */
	public ArrayList<Long> getTimeIDs(boolean sorted){
		ArrayList<Long> timeids = new ArrayList<Long>(this.timeids.keySet());
		if(sorted) Collections.sort(timeids);
		return timeids;
	}
	
	/**
	 * A class can have many individual types.
	 * The number of one type can be received here.
	 * If there is no such class instance,
	 * it returns zero
	 * @param classname is the class equation
	 * @param type of that class you have in mind
	 * @return the number of appearances of the type at this specified class
	 */
	public int getTypeCount(String classname, String type){
		// Null arguments and unknown classes yield 0 instead of an exception.
		if(classname == null) return 0;
		if(type == null) return 0;
		if(classes == null) return 0;
		if(classes.get(classname) == null) return 0;
		return classes.get(classname).getSize(type);
	}
	
	/**
	 * Returns the types that occur for the given class in this model.
	 *  
	 * @param classname of this model from where the types should be collected
	 * @param sorted determines if the returned list should be sorted
	 * @return ArrayList filled with the given types in this model, or null if there is no such class
	 */
	
	public ArrayList<String> getTypes(String classname,boolean sorted){
		// Returns null when the class name is not in classnames.
		if(classnames.contains(classname))
			return classes.get(classname).getTypes(sorted);
		return null;
	}
	
	/**
	 * Returns the statistic values stored for the given identifier.
	 * @param identifier is the statistic in question
	 * @return the values of this statistic, one per feature
	 */
	public ArrayList<Double> getValue(CalculatedValues identifier){
		return statistics.get(identifier);
	}
	
	/**
	 * This method puts every entry of both models into a new model.
	 * Entries of the second model whose key already exists in the
	 * first model are ignored.
	 *
	 * @param one is the origin model to unite with
	 * @param two is the model that should be added to the origin
	 * @return the united model
	 */
	public DataModel mergeModels(DataModel one, DataModel two){
		// The result takes its class and feature names from one. Entries of two are assumed to
		// follow the same layout.
		DataModel newone = new DataModel(one.getClassNames(), one.getFeaturenames());
		for(String key : one.keylist) newone.add(one.get(key));
		// Entries of one go in first, so on a key clash add rejects the entry from two and one's
		// entry stays.
		for(String key : two.keylist)
			newone.add(two.get(key));
		return newone;
	}

	/**
	 * Merges several Models into one container. If this models
	 * share the same keys, only the entry of the first model containing
	 * the key will stay.
	 * @param models that should be merge together
	 * @return a model filled with all the entries, or null if the list is empty.
	 */
	public DataModel mergeModels(ArrayList<DataModel> models){
		if(models.size()==0) return null;
		// A single-element list returns that model itself. Longer lists return a newly built
		// model.
		if(models.size()==1) return models.get(0);
		DataModel merged = models.get(0);
		for(int i=1; i<models.size(); i++){
			merged = mergeModels(merged, models.get(i));
		}
		return merged;
	}
	
	/**
	 * This method initializes the statistics for every feature.
	 * Every {@code CalculatedValues} value gets a field.
	 */
	private void initStatistics(){
		// Each CalculatedValues constant gets its own list of NaN, one slot per feature. For 3
		// features that is [NaN, NaN, NaN] per constant. Any earlier list under that constant is
		// replaced.
		CalculatedValues[] identifier = CalculatedValues.values();
		int features = this.featurenames.size();
		for(int i=0; i < identifier.length; i++){
			ArrayList<Double> v = new ArrayList<Double>(features);
			for(int j=0; j < features;j++)
				v.add(Double.NaN);
			statistics.put(identifier[i], v);
		}
	}
	
	/**
	 * Checks if model contains no entry
	 * @return true if it is really an empty model
	 */
	public boolean isEmtpyModel(){
		return data.isEmpty();
	}
	
	/**
	 * Removes the passed dataentry from the model. If the entry is null,
	 * nothing happens.
	 * @param entry the entry to remove from model
	 */
	public void remove(DataEntry entry){
		if(entry != null){
			ArrayList<String> types = entry.getTypes();
			for(int i =0; i < types.size(); i++)
				classes.get(classnames.get(i)).remove(types.get(i), entry.getKey());
			data.remove(entry.getKey());
			ArrayList<String> keys = objectids.get(entry.getObjectID());
			keys.remove(entry.getKey());
			// The timeid or objectid entry is dropped once its last key goes, so containsObjectID
			// and containsTimeID then report false.
			if(keys.isEmpty()) objectids.remove(entry.getObjectID());
			keys = timeids.get(entry.getTimeID());
			keys.remove(entry.getKey());
			if(keys.isEmpty()) timeids.remove(entry.getTimeID());
			// The position must be read before the key leaves keylist, because the same index
			// removes the matching value from every feature column.
			int index = keylist.indexOf(entry.getKey());
			keylist.remove(index);
			// Each column drops the value at the same index as keylist, so value i still belongs
			// to the i-th key.
			for(int i=0; i < features.size(); i++)
				features.get(i).remove(index);
		}
	}
	
	/**
	 * Removes an entry from the model identified by the specified keys. If
	 * there is no such entry, nothing happens.
	 * See {@code get(long, int)}
	 * @param timeid the timestamp of the dataentry 
	 * @param objectid the objectid of the dataentry
	 */
	public void remove(long timeid, int objectid){
		String key = (String.valueOf(timeid)+ ';' + String.valueOf(objectid));
		DataEntry entry = data.get(key);
		// For an unknown key, data.get returns null and remove(DataEntry) does nothing.
		this.remove(entry);
	}
	
	
	/**
	 * Removes a feature from the model.
	 * @param featurename the name of the feature to remove
	 * @return true if successfull
	 */
	public boolean removeFeature(String featurename){
			if(!featurenames.contains(featurename)) return false;
			// The index is taken before the name is removed, and the same index is then used for
			// entry vectors, columns and statistics.
			int index = featurenames.indexOf(featurename);
			// This is the Object overload of remove, so the name itself is removed, not a
			// position.
			featurenames.remove(featurename);
			for(DataEntry entry : data.values())
				entry.removeFeature(index);
			features.remove(index);
			for(int i=0; i < CalculatedValues.values().length; i++)
				statistics.get(CalculatedValues.values()[i]).remove(index);			
			return true;
	}
	
	/**
	 * Removes a class from the model.
	 * @param name of the class to remove
	 * @return true if successfull, false if there wasn't a class with this name
	 */
	public boolean removeClass(String name){
		if(!classnames.contains(name)) return false;
		int index = classnames.indexOf(name);
		// Later classes move down one index, just as each entry's type list does after removeType.
		classnames.remove(index);
		classes.remove(name);
		for(DataEntry entry : data.values())
			entry.removeType(index);
			return true;
	}

	/**
	 * Inserts a value into Dataset for a dataentry with a idividual featurename.
	 * If there is no such DataEntry, nothing happens.
	 * @param timeid that identifies the dataentry
	 * @param objectid that identifies the dataentry
	 * @param featurename that should be changed
	 * @param value the new value
	 */
	public void setFeature(long timeid, int objectid, String featurename, Double value){
		String key = (String.valueOf(timeid)+ ';' + String.valueOf(objectid));
		if(!data.containsKey(key)) return;
		// The entry and the feature column are both updated so they hold the same value. The
		// column position comes from keylist.
		int name = featurenames.indexOf(featurename);
		data.get(key).setFeature(name,value);
		int index = keylist.indexOf(key);
		features.get(name).set(index, value);
	}
	
	/**
	 * Change the feature of ONE object. The feature in question gets
	 * identified by a featurename.
	 * See {@code setFeature(long, int, String, Double)}
	 * @param key represents the entry
	 * @param featurename is the name of the feature that should be modified
	 * @param value the new value
	 */
	public void setFeature(String key, String featurename, Double value){
		if(!data.containsKey(key)) return;
		// Same two-step update as setFeature(long, int, String, Double).
		int name = featurenames.indexOf(featurename);
		data.get(key).setFeature(name, value);
		int index = keylist.indexOf(key);
		features.get(name).set(index, value);
	}
	
	/**
	 * Set all the values of the feature with
	 * the given featurename with all the entries of this new featurevector,
	 * in the order of {@code getKeys()}.
	 * @param featurename is the name of the particular feature
	 * @param values is the featurevector
	 */
	public void setFeatureValues(String featurename, ArrayList<Double> values){
		// values must have at least one item per key, given in keylist order. Items beyond the key
		// count are ignored.
		for(int i=0; i < keylist.size(); i++){
			setFeature(keylist.get(i), featurename, values.get(i));
		}	
	}
	
	/**
	 * Declares in which file this model is stored
	 * @param inputFile is the link to the inputfile for this model
	 */
	public void setInputFile(File inputFile){
		this.inputFile=inputFile;
	}
	
	/**
	 * Sets a type for one object.<br>
	 * This method gets to know the index of the corresponding class.
	 * @param timeid that identifies the dataentry
	 * @param objectid that identifies the dataentry
	 * @param name of the free of choice class
	 * @param type out of many available types
	 */
	public void setType(long timeid, int objectid, String name, String type){
		String key = (String.valueOf(timeid)+ ';' + String.valueOf(objectid));
		if(!data.containsKey(key)) return;
		DataEntry entry = data.get(key);
		int index = classnames.indexOf(name);
		// The old type is read before it is overwritten, so the class can move the key from the
		// old type group to the new one.
		String oldCharValue = entry.getType(index);
		entry.setType(index, type);
		classes.get(name).changeType(oldCharValue, key ,type);
	}
	
	/**
	 * This method lets you push values into the container
	 * called {@code DataModel}. The parameters are self explaining.
	 * @param identifier is the value to use
	 * @param fvnumber the number of the feature vector on which this value should apply
	 * @param value the new value
	 */
	public void setValue(CalculatedValues identifier, int fvnumber, double value){
		// fvnumber is a feature index and must lie within 0 to getFeatureCount() - 1, the size
		// given to the list by initStatistics.
		statistics.get(identifier).set(fvnumber, value);
	}
	
	/**
	 * This method remove the old values stored to the specified
	 * identifier. You may want to use the {@code ArrayList} returned
	 * by {@code getValue(CalculatedValues)}
	 * @param identifier is the value to use
	 * @param values the new values
	 */
	public void setValues(CalculatedValues identifier, ArrayList<Double> values){
		statistics.remove(identifier);
		// The given list is stored itself. It needs one value per feature so that addFeature and
		// removeFeature keep it aligned.
		statistics.put(identifier,values);
	}
	
}
