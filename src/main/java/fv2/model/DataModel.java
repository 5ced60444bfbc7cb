package fv2.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps entries by key plus several indexes that must stay in step. Position i of keylist is row i
 * in every features column. Characteristic i of an entry belongs to classificationames[i]. Feature
 * i belongs to featurenames[i]. Each calcvalues vector has one slot per feature name.
 */
public class DataModel
{
	private HashMap<String, DataEntry>					data		= new HashMap<String, DataEntry>();			// 								String.valueOf(timeid) + ";" + String.valueOf(objectid), data
	private HashMap<String, Classification>				classes		= new HashMap<String, Classification>();	//                                  String ClassificationsName, Classifications
	private HashMap<Long, ArrayList<String>>			timeids		= new HashMap<Long, ArrayList<String>>();	//                                  of DataEntries grouped by their timeid ArrayList<String> of Keys with the same timeid
	private HashMap<Integer, ArrayList<String>>			objectids	= new HashMap<Integer, ArrayList<String>>();// 									 of DataEntries grouped by their objectid ArrayList<String>
	/**
	 * One vector per CalculatedValues constant, one slot per feature, NaN until set.
	 */
	private HashMap<CalculatedValues, Vector<Double>>	calcvalues  = new HashMap<CalculatedValues, Vector<Double>>();	
	
	private ArrayList<String>      						classificationames = new ArrayList<String>();			//    		                          The names of the classes
	private ArrayList<String>      						featurenames = new ArrayList<String>();				//						 				 The names of the features

	/**
	 * One column per feature, with rows in keylist order.
	 */
	private Vector<Vector<Double>>						features 	= new Vector<Vector<Double>>();			//									 A vector which will be filled according to the position of the name in featurenames which will be filled like the other maps
	
	private Vector<String>								keylist		= new Vector<String>();
	private File										inputFile;

	/**
	 * Creates an empty model
	 */
	public DataModel()
	{
		initCalcValues();
	}
	/**
	 * Creates a model with the given classifications and features
	 * @param classifications The vector containing the names of the classes
	 * @param features The vector containing the names of the features
	 */
	public DataModel(Vector<String> classifications, Vector<String> features)
	{
		// Classifications are added before any data exists, so no "null" characteristics are
		// filled in.
		for(int i = 0; i < classifications.size(); i++)
			addClassification(classifications.get(i));
		for(int i = 0; i < features.size(); i++)
			this.features.add(new Vector<Double>());
		this.featurenames.addAll(features);
		// Runs after featurenames is filled, so each calculated-value vector gets one NaN per
		// feature.
		initCalcValues();
	}

	/**
	 * Creates a model with the given keys for the given model
	 * @param main De Eltern model
	 * @param keys Keys for the order of the elements
	 */
	private DataModel(DataModel main, ArrayList<String> keys)
	{
		// Copies the parent's name lists, so a classification or feature added here stays out of
		// the parent.
		this.classificationames = new ArrayList<String>(main.classificationames);
		this.featurenames = new ArrayList<String>(main.featurenames);
		initCalcValues();
		for(int i = 0; i < classificationames.size(); i++)
			classes.put(classificationames.get(i), new Classification(classificationames.get(i)));
		for(int i = 0; i < featurenames.size(); i++)
			this.features.add(new Vector<Double>());
		for(int i = 0; i < keys.size(); i++) {
			// Every key must exist in main, otherwise entry is null and the next line throws.
			DataEntry entry = main.get(keys.get(i));
			long timeid = entry.getTimeID();
			int objectid = entry.getObjectID();
			// Clones the collections so later edits in this model do not reach the parent's
			// entries.
			Vector<String> characteristics = (Vector<String>) entry.getCharacteristics().clone();
			ArrayList<Double> feats = (ArrayList<Double>) entry.getFeatures().clone();
			add(timeid, objectid, characteristics, feats);
		}
	}

	/**
	 * Used to create a model from the classifications and features read when importing data from a file.
	 * @param classifications Vector with the classifications to import
	 * @param features Vector with features to import
	 */
	public void createReadedClassifications(Vector<String> classifications, Vector<String> features)
	{
		for(int i = 0; i < classifications.size(); i++)
			addClassification(classifications.get(i));
		for(int i = 0; i < features.size(); i++)
			this.features.add(new Vector<Double>());
		this.featurenames.addAll(features);
		// Replaces every calculated-value vector with NaN, one per known feature. Any earlier
		// values are discarded.
		initCalcValues();
	}


	/**
	 * Fügt einen DataEntry hinzu
	 * @param timeid Die Zeit ID des DataEntries
	 * @param objectid Die Objekt ID des DataEntries
	 * @param characteristics Die Merkmalsausprägungen
	 * @param feats Die Feature Werte
	 */
	public void add(long timeid, int objectid, Vector<String> characteristics, ArrayList<Double> feats)
	{
		String key = String.valueOf(timeid) + ";" + String.valueOf(objectid);
		// A duplicate timeid/objectid pair is ignored silently; the first entry stays.
		if(data.containsKey(key))
			return;
		else {
			DataEntry entry = new DataEntry(timeid, objectid, characteristics, feats);
			data.put(key, entry);
			keylist.add(key);

			if(timeids.containsKey(timeid))
				timeids.get(timeid).add(key);
			else {
				ArrayList<String> keys = new ArrayList<String>();
				keys.add(key);
				timeids.put(timeid, keys);
			}

			if(objectids.containsKey(objectid))
				objectids.get(objectid).add(key);
			else {
				ArrayList<String> keys = new ArrayList<String>();
				keys.add(key);
				objectids.put(objectid, keys);
			}
		
			// characteristics must hold one value per classification, in classificationames order.
			// A longer vector runs past the name list and throws.
			for(int i = 0; i < characteristics.size(); i++)
				classes.get(classificationames.get(i)).add(characteristics.get(i), key);

			// feats[i] is appended to column i, so feats must follow featurenames order.
			for(int i = 0; i < feats.size(); i++)
				features.get(i).add(feats.get(i));
		}

	}

	/**
	 * Fügt ein noch nicht vorhandenes Feature hinzu. Alle Feature Elemente, welche nicht vorher gesetzt wurden, liefern Double.NaN zurück.
	 * @param featurename Der Name des Features
	 * @return true wenn erfolgreich. false wenn das Feature schon existiert
	 */
	public boolean addFeature(String featurename)
	{
		if(featurenames.contains(featurename))
			return false;
		else {
			this.featurenames.add(featurename);
			Vector<Double> newFeatureVector = new Vector<Double>();
			// Hash order is harmless here because every entry receives the same NaN.
			Iterator<String> iter = data.keySet().iterator();
			while(iter.hasNext()) {
				String currentkey = iter.next();
				data.get(currentkey).addFeature(Double.NaN);
				newFeatureVector.add(Double.NaN);
			}
			this.features.add(newFeatureVector);
			// Keeps one calculated-value slot per feature.
			for(int i = 0; i < CalculatedValues.values().length; i++) {
				calcvalues.get(CalculatedValues.values()[i]).add(Double.NaN);
			}
		}
		return true;
	}

	/**
	 * Fügt ein neues Feature mit Feature Werten hinzu
	 * @param featurename Der Name des Features
	 * @param newfeatures Ein Vektor mit den Werten mit dem elementen count als gleichen Größe und der für das jeweils gleiche Element
	 * @param fillup Ob fehlende Werte mit Double.NaN aufgefüllt werden
	 * @return true wenn erfolgreich. false wenn das Feature schon existiert oder die Größe des Vektors nicht passt
	 */
	public boolean addFeature(String featurename, Vector<Double> newfeatures, boolean fillup)
	{
		if(featurenames.contains(featurename))
			return false;
		else {
			if(!fillup) {
				// Without fillup, sizes must match exactly. Value i goes to the entry at keylist
				// position i.
				if(newfeatures.size() != getElementCount())
					return false;
				this.featurenames.add(featurename);
				int counter = 0;
				for(String key : keylist) {
					data.get(key).addFeature(newfeatures.get(counter));
					counter++;
				}
				// The caller's vector becomes the column itself, not a copy.
				this.features.add(newfeatures);
				for(int i = 0; i < CalculatedValues.values().length; i++) {
					calcvalues.get(CalculatedValues.values()[i]).add(Double.NaN);
				}
			} else {
				
				Vector<Double> newFeatureVector = new Vector<Double>();
				this.featurenames.add(featurename);
				int counter = 0;
				for(String key : keylist) {
					// With fillup, missing values become NaN and surplus values are ignored. For
					// example, 5 entries and 3 values leave the last two NaN.
					if(counter < newfeatures.size()) {
						data.get(key).addFeature(newfeatures.get(counter));
						newFeatureVector.add(newfeatures.get(counter));
						counter++;
					} else {
						data.get(key).addFeature(Double.NaN);
						newFeatureVector.add(Double.NaN);
					}
				}
				this.features.add(newFeatureVector);
				for(int i = 0; i < CalculatedValues.values().length; i++) {
					calcvalues.get(CalculatedValues.values()[i]).add(Double.NaN);
				}
			}
		}
		return true;
	}

	/**
	 * Entfernt einen DataEntry
	 * @param timeid Die Zeit ID des DataEntries
	 * @param objectid Die Objekt ID des DataEntries
	 */
	public void remove(long timeid, int objectid)
	{
		String key        = String.valueOf(timeid) + ";" + String.valueOf(objectid);
		DataEntry entry   = data.get(key);
		// An unknown pair does nothing.
		if(entry != null) {
			Vector<String> characteristics = entry.getCharacteristics();

			// Runs before data.remove while the entry is still reachable, so its key leaves every
			// Classification.
			for(int i = 0; i < characteristics.size(); i++)
				classes.get(classificationames.get(i)).remove(characteristics.get(i), entry.getKey());

			data.remove(key);

			ArrayList<String> keys = objectids.get(objectid);
			keys.remove(key);
			if(keys.isEmpty())
				objectids.remove(objectid);

			keys = timeids.get(timeid);
			keys.remove(key);
			if(keys.isEmpty())
				timeids.remove(timeid);

			// The position is read before keylist shrinks, so the same row can be dropped from
			// every feature column.
			int index = keylist.indexOf(key);
			keylist.remove(index);
			for(int i = 0; i < features.size(); i++)
				features.get(i).remove(index);
		}
	}

	/**
	 * Liefert ein Element mit der angegebenen Zeit ID und Objekt ID
	 * @param timeid Die Zeit ID
	 * @param objectid Die Objekt ID
	 * @return Ein Element, welches mit den angegeben Werten übereinstimmt
	 */
	public DataEntry get(long timeid, int objectid)
	{
		String key = String.valueOf(timeid) + ";" + String.valueOf(objectid);
		return data.get(key);
	}

	/**
	 * Liefert ein Element für den DataEntry Key
	 * @param key Der DataEntry Key
	 * @return Der DataEntry
	 */
	public DataEntry get(String key)
	{
		return data.get(key);
	}

	/**
	 * Liefert eine Liste von allen Dataentries
	 * @return Eine Liste von allen Dataentries
	 */
	public Collection<DataEntry> getAllEntries()
	{
		return data.values();
	}

	/**
	 * Fügt eine Unterteilung ein. Wenn es schon existierte, wird die Klasse nicht eingefügt und 
	 * hier false zurückgeliefert.
	 * @param classification Der Name für die Merkmalsklasse
	 * @return Ob es geklapt hat
	 */
	public synchronized boolean addClassification(String classification)
	{
		if(classes.containsKey(classification))
			return false;
		else {
			Classification newClassification = new Classification(classification);
			// Every existing entry gets the string "null" for the new classification. This keeps
			// one characteristic per classification name.
			Iterator<String> iter = data.keySet().iterator();
			while(iter.hasNext()) {
				String currentkey = iter.next();
				data.get(currentkey).addCharacteristic("null");
				newClassification.add("null", currentkey);
			}
			classes.put(classification, newClassification);
			classificationames.add(classification);
		}
		return true;
	}

	/**
	 * Ändert die Merkmalsausprägung einer Klasse für ein Objekt innerhalb der Daten und der Klassen speicherung
	 * @param timeid TimeID für die Merkmalsausprägung
	 * @param objectid ObjectID für die Merkmalsausprägung
	 * @param classification Die Klasse der Merkmalsausprägung
	 * @param characteristic Die neue Merkmalsausprägung
	 */
	public synchronized void setEntryClassCharacteristic(long timeid, int objectid, String classification, String characteristic)
	{
		String key = String.valueOf(timeid) + ";" + String.valueOf(objectid);
		if(!data.containsKey(key))
			return;
		DataEntry entry = data.get(key);
		// An unknown classification gives -1 and the next line throws.
		int index = classificationames.indexOf(classification);
		// The old value must be read before it is overwritten, so the Classification can move the
		// key away from it.
		String oldCharValue = entry.getCharacteristicOfClassification(index);
		entry.setCharacteristicForClassification(index, characteristic);
		classes.get(classification).changeCharacteristic(oldCharValue, key, characteristic);
	}

	/**
	 * Ändert ein Feature für ein bestimmtes Objekt
	 * @param timeid Die Zeit ID des Elementes
	 * @param objectid Die Objekt ID des Elementes
	 * @param featurename Der Name des Features
	 * @param value Der Feature Wert
	 */
	public synchronized void setEntryFeatureValue(long timeid, int objectid, String featurename, Double value)
	{
		String key = String.valueOf(timeid) + ";" + String.valueOf(objectid);
		if(!data.containsKey(key))
			return;
		// An unknown feature name gives -1 and set throws.
		int name = featurenames.indexOf(featurename);
		data.get(key).setFeatureValue(name, value);

		// The column row is the key's keylist position, so the entry and its column stay equal.
		int index = keylist.indexOf(key);
		features.get(name).set(index, value);
	}

	/**
	 * Returns the number of elements
	 * @return Number of elements
	 */
	public int getElementCount()
	{
		return data.size();
	}

	/**
	 * Returns the number of available features
	 * @return Number of features
	 */
	public int getFeatureCount()
	{
		return featurenames.size();
	}

	/**
	 * Returns the number of classes
	 * @return Number of classes
	 */
	public int getClassificationCount()
	{
		return classificationames.size();
	}

	/**
	 * Returns the number of elements with the characteristic for the classification
	 * @param classification, the {@code String} of the ClassificationsName
	 * @param characteristic, the {@code String} of the classification
	 * @return Number of elements
	 */
	public int getCharacteristicCountofClassification(String classification, String characteristic)
	{
		return classes.get(classification).getCountofCharacteristic(characteristic);
	}

	/**
	 * Gets the name of the feature with the given featurevector index
	 * @param index Index of featurevector
	 * @return The name of the feature
	 */
	public String getFeatureName(int index)
	{
		return featurenames.get(index);
	}

	/**
	 * Returns the stored list; sub-models hold their own copy.
	 */
	public ArrayList<String> getFeaturenames(){
		return featurenames;
	}
	
	/**
	 * Gets the featurevector index of the feature with the given name
	 * @param name The name of the feature
	 * @return Featurevector index
	 */
	public int getFeatureIndex(String name)
	{
		return featurenames.indexOf(name);
	}

	/**
	 * Returns all available features
	 * @return All available features
	 */
	public Vector<Vector<Double>> getFeatureVectors()
	{
		return features;
	}

	/**
	 * Returns all classifications names
	 * @return Name of the classifications
	 */
	public ArrayList<String> getClassificationNames()
	{
		return classificationames;
	}

	/**
	 * Get timeIDs
	 * @param sorted, are the timeIDs sorted
	 * @return {@code Collection<Long>} of timeIDs
	 */
	public Collection<Long> getTimeIDs(boolean sorted)
	{
		ArrayList<Long> timeids = new ArrayList<Long>();
		Iterator<String> iter = data.keySet().iterator();
		while(iter.hasNext()) {
			// Reads the timeid back from the key, for example "12;3" gives 12. The contains check
			// makes this quadratic in the number of entries.
			long id = Long.parseLong(iter.next().split(";")[0]);
			if(!timeids.contains(id))
				timeids.add(id);
		}
		if(sorted)
			Collections.sort(timeids);
		return timeids;
	}

	/**
	 * Get objectIDs
	 * @param sorted, are the objectIDs sorted
	 * @return {@code Collection<Integer>} of objectIDs
	 */
	public Collection<Integer> getObjectIDs(boolean sorted)
	{
		ArrayList<Integer> objectids = new ArrayList<Integer>();
		Iterator<String> iter = data.keySet().iterator();
		while(iter.hasNext()) {
			// Reads the objectid back from the key, for example "12;3" gives 3.
			int id = Integer.parseInt(iter.next().split(";")[1]);
			if(!objectids.contains(id))
				objectids.add(id);
		}
		if(sorted)
			Collections.sort(objectids);
		return objectids;
	}

	/**
	 * Get all keys in the DataModel
	 * @param sorted, are the keys sorted
	 * @return {@code Collection<String>} of keys
	 */
	public Collection<String> getKeys(boolean sorted)
	{
		// Sorts a copy, so the stored key list keeps the row order of the feature columns.
		// Unsorted, the stored list itself is returned.
		if(sorted) {
			Vector<String> keys = new Vector<String>(keylist);
			Collections.sort(keys);
			return keys;
		}
		return keylist;
	}

	/**
	 * Get all charateristics of the specified characteristic
	 * @param classification, the {@code String} of the ClassificationsName
	 * @param sorted, are the characteristics sorted
	 * @return {@code Collection<String>} of all available characteristics
	 */
	public Collection<String> getClassificationCharacteristics(String classification, boolean sorted)
	{
		// Returns null for an unknown classification.
		if(classificationames.contains(classification))
			return classes.get(classification).getCharacteristics(sorted);
		else
		    return null;
	}

	/**
	 * Get all Values currently containing in one featurename of the model
	 * @param featurename, name of the feature
	 * @param sorted, is the output sorted
	 * @return {@code Collection<Double>}, sorted output list
	 */
	public Collection<Double> getFeatureValues(String featurename, boolean sorted)
	{
		int index = featurenames.indexOf(featurename);
		// Sorts a copy, so the stored column stays in keylist order. An unknown name gives -1 and
		// get throws.
		if(sorted) {
			Vector<Double> values = new Vector<Double>(features.get(index));
			Collections.sort(values);
			return values;
		}
		return features.get(index);
	}

	/**
	 * Returns a model with all entries for the specified objectID or null if the objectID doesnt exist
	 * @param objectID Object ID
	 * @return Returns a model with all entries for the specified objectID or null if the objectID doesnt exist
	 */
	public DataModel getEntriesBy(int objectID)
	{
		if(objectids.containsKey(objectID))
			return new DataModel(this, objectids.get(objectID));
		return null;
	}

	/**
	 * Returns a model with all entries for the specified timeID or null if the timeID doesnt exist
	 * @param timeID, timeID to select
	 * @return Returns a model with all entries for the specified timeID or null if the timeID doesnt exist
	 */
	public DataModel getEntriesBy(long timeID)
	{
		if(timeids.containsKey(timeID))
			return new DataModel(this, timeids.get(timeID));
		return null;
	}

	/**
	 * Returns a model with the entry for the specified key
	 * @param key, key to select
	 * @return Returns a model with the entry for the specified key
	 */
	public DataModel getEntriesBy(String key)
	{
		ArrayList<String> keys = new ArrayList<String>();
		keys.add(key);
		return new DataModel(this, keys);
	}

	/**
	 * Returns a model with all entries of one classification and a characteristic
	 * @param classification, the {@code String} of the ClassificationsName
	 * @param characteristic, the {@code String} of the classification
	 * @return Model with all entries of one classification and a characteristic
	 */
	public DataModel getEntriesBy(String classification, String characteristic)
	{
		// The characteristic must exist in the classification, otherwise keys is null and the
		// constructor throws.
		ArrayList<String> keys = classes.get(classification).getMembersWithCharacteristic(characteristic);
		return new DataModel(this, keys);
	}

	/**
	 * Returns a model with all entries for the given timeIDs <black>and</black>
	 * @param timeid1, timeID to select
	 * @param timeid2, timeID to select
	 * @return Returns a model with all entries for the given timeIDs <black>and</black>
	 */
	public DataModel getEntriesBy(long timeid1, long timeid2)
	{
		// Both IDs must exist; a missing one yields null and mergeModels throws.
		DataModel one = getEntriesBy(timeid1);
		DataModel two = getEntriesBy(timeid2);

		return mergeModels(one, two);
	}

	/**
	 * Returns a model with all entries for the given objectIDs <black>and</black>
	 * @param objectid1, objectID to select
	 * @param objectid2, objectID to select
	 * @return Returns a model with all entries for the given objectIDs <black>and</black>
	 */
	public DataModel getEntriesBy(int objectid1, int objectid2)
	{
		DataModel one = getEntriesBy(objectid1);
		DataModel two = getEntriesBy(objectid2);

		return mergeModels(one, two);
	}

	/**
	 * Returns a model with all entries for the given classifications and characteristics <black>and</black>
	 * @param classification1 ClassificationsName
	 * @param characteristic1 classification
	 * @param classification2 ClassificationsName
	 * @param characteristic2 classification
	 * @return Returns a model with all entries for the given classifications and characteristics <black>and</black>
	 */
	public DataModel getEntriesBy(String classification1, String characteristic1, String classification2, String characteristic2)
	{
		DataModel one = getEntriesBy(classification1, characteristic1);
		DataModel two = getEntriesBy(classification2, characteristic2);

		return mergeModels(one, two);
	}

	/**
	 * Returns a model with all entries for the given timeID <black>and</black> objectID<br>
	 * <b>THIS METHOD IS SLOW!</b>
	 * @param timeid, timeID to select
	 * @param objectid, objectID to select
	 * @return Returns a model with all entries for the given timeID <black>and</black> objectID<br>
	 */
	public DataModel getEntriesBy(long timeid, int objectid)
	{
		// Throws if timeid is absent. Returns null if the object does not occur at that time.
		DataModel model = getEntriesBy(timeid);
		model = model.getEntriesBy(objectid);
		return model;
	}

	/**
	 * Returns a model with all entries for the given timeID <black>and</black> classification and characteristic<br>
	 * <b>THIS METHOD IS SLOW!</b>
	 * @param timeid, timeID to select
	 * @param classification ClassificationsName
	 * @param characteristic classification
	 * @return Returns a model with all entries for the given timeID <black>and</black> classification and characteristic<br>
	 */
	public DataModel getEntriesBy(long timeid, String classification, String characteristic)
	{
		DataModel model = getEntriesBy(timeid);
		model = model.getEntriesBy(classification, characteristic);
		return model;
	}

	/**
	 * Returns a model with all entries for the given objectID <black>and</black> classification and characteristic<br>
	 * <b>THIS METHOD IS SLOW!</b>
	 * @param objectid, objectID to select
	 * @param classification ClassificationsName
	 * @param characteristic classification
	 * @return Returns a model with all entries for the given objectID <black>and</black> classification and characteristic<br>
	 */
	public DataModel getEntriesBy(int objectid, String classification, String characteristic)
	{
		DataModel model = getEntriesBy(objectid);
		model = model.getEntriesBy(classification, characteristic);
		return model;
	}

	/**
	 * Builds a union without duplicate keys. First come one's keys not in two, then all of two's,
	 * for example [a,b] and [b,c] give [a,b,c]. Entries are taken from this model, so every key
	 * must exist here.
	 */
	public DataModel mergeModels(DataModel one, DataModel two)
	{
		ArrayList<String> keys = new ArrayList<String>(one.getKeys(false));
		keys.removeAll(two.getKeys(false));
		keys.addAll(two.getKeys(false));

		return new DataModel(this, keys);
	}

	public DataModel mergeModels(ArrayList<DataModel> models)
	{
		if(models.size() == 0)
			return null;
		// A single model is returned as is, not copied.
		if(models.size() == 1)
			return models.get(0);
		DataModel merged = models.get(0);
		for(int i = 1; i < models.size(); i++) {
			merged = mergeModels(merged, models.get(i));
		}
		return merged;
	}

	public File getInputFile()
	{
		return inputFile;
	}

	public void setInputFile(File inputFile)
	{
		this.inputFile = inputFile;
	}
	
	private void initCalcValues(){
		CalculatedValues[] identifier = CalculatedValues.values();
		// An empty model gets empty vectors here, and addFeature extends them later.
		int features = featurenames.size();
		for(int i = 0; i < identifier.length; i++){
			Vector<Double> v = new Vector<Double>(features);
			for(int j = 0; j < features; j++)
				v.add(Double.NaN);
			calcvalues.put(identifier[i], v);
		}
	}
	
	public Vector<Double> getValue(CalculatedValues identifier){
		return calcvalues.get(identifier);
	}
	
	public void setValues(CalculatedValues identifier, Vector<Double> values){
		calcvalues.remove(identifier);
		// The given vector is stored as is. Its size should equal the feature count.
		calcvalues.put(identifier, values);
	}
	
	public void setValue(CalculatedValues identifier, int fvnumber, double value){
		// fvnumber is a feature index and must be below the feature count.
		calcvalues.get(identifier).set(fvnumber, value);
	}
	
	public Vector<String> getKeylist(){
		return this.keylist;
	}
	
	public boolean isEmtpyModel(){
		return this.data.isEmpty();
	}
}
