package model;

import java.util.ArrayList;

/**
 * A DataEntry represents an actual data vector with some label, which really
 * just means a type in this application. The type is really just a string, but
 * the DataEntries with the same label are aggregated together into {@link Class}
 * objects of the same name.
 *
 */
public class DataEntry {

	private String key;
	private long timeID;
	private int objectID;

	private ArrayList<String> types;
	private ArrayList<Double> features;

	/**
	 * Constructor for a DataEntry object. The key is built from both IDs.
	 *
	 * @param timeID   Numerical identifier which refers to a time instance
	 * @param objectID Numerical identifier which refers to an object
	 * @param type     List of Strings representing the types
	 * @param feats    List of Doubles representing features
	 */
	protected DataEntry(long timeID, int objectID, ArrayList<String> type, ArrayList<Double> feats) {
		// The key is "timeID;objectID", so timeID 12 with objectID 3 gives "12;3". Entries with
		// equal IDs get equal keys.
		this.key = String.valueOf(timeID) + ";" + String.valueOf(objectID);
		this.timeID = timeID;
		this.objectID = objectID;
		// Both lists are kept by reference. The mutators and getters act on the caller's own
		// lists.
		this.types = type;
		this.features = feats;
	}

	/**
	 * Method for adding type. This will change the selected entry.
	 */
	protected void addType(String t) {
		types.add(t);
	}

	/**
	 * Method for adding feature. This will change the selected entry.
	 */
	protected void addFeature(Double f) {
		features.add(f);
	}

	/**
	 * Method for removing type. This will change the selected entry.
	 * 
	 * @param index Index to be removed
	 */
	protected void removeType(int index) {
		// An int argument selects ArrayList.remove(int), which removes by position, not by value.
		// An out-of-range index throws.
		types.remove(index);
	}

	/**
	 * Method for removing feature. This will change the selected entry.
	 * 
	 * @param index Index to be removed
	 */
	protected void removeFeature(int index) {
		// An int argument selects ArrayList.remove(int), which removes by position, not by value.
		features.remove(index);
	}

	/**
	 * Method for setting type. This will change the selected entry.
	 * 
	 * @param index Index to be changed
	 * @param type  new type value
	 */
	protected void setType(int index, String type) {
		// Only this entry's list changes. The entry holds no reference to any Class, so class
		// membership is updated elsewhere.
		types.set(index, type);
	}

	/**
	 * Method for setting feature value. This will change the selected entry.
	 * 
	 * @param index Index to be changed
	 * @param value new value
	 */
	protected void setFeature(int index, Double value) {
		features.set(index, value);
	}

	/**
	 * Getter method for key.
	 *
	 * @return Key
	 */
	protected String getKey() {
		return this.key;
	}

	/**
	 * Returns this entry's time stamp.
	 *
	 * @return The entry's time ID
	 */
	public long getTimeID() {
		return timeID;
	}

	/**
	 * Returns this entry's object ID
	 *
	 * @return The entry's object ID
	 */
	public int getObjectID() {
		return objectID;
	}

	/**
	 * Returns this entry's types.
	 *
	 * @return The entry's types
	 */
	public ArrayList<String> getTypes() {
		return types;
	}

	/**
	 * Returns this entry's features.
	 *
	 * @return List of Doubles, representing the entry's feature vector
	 */
	public ArrayList<Double> getFeatures() {
		return features;
	}

	protected String getType(int index) {
		return types.get(index);
	}

	protected Double getFeature(int index) {
		return features.get(index);
	}

}
