package model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A Class represents an aggregation of DataEntries with the same label.
 * 
 *
 */
public class Class {

	/**
	 * A type key exists only while its list is non-empty, because remove and changeType drop
	 * emptied lists. getTypes therefore reports only types that have members.
	 */
	String name;

// maps from the type name to an ArrayList containing the corresponding instance keys
	HashMap<String, ArrayList<String>> members = new HashMap<String, ArrayList<String>>();

	protected Class(String name) {
		this.name = name;
	}

	/**
	 * Method for adding specific members to the Class. An entry is added
	 * based on its key.
	 * 
	 * @param type the type the entry is added under
	 * @param key  the entry's key
	 */
	protected void add(String type, String key) {
		// No duplicate check is made: adding a key twice stores it twice, and each remove drops
		// one occurrence.
		if (members.containsKey(type)) {
			ArrayList<String> set = members.get(type);
			set.add(key);
		} else {
			ArrayList<String> set = new ArrayList<String>();
			set.add(key);
			members.put(type, set);
		}
	}

	/**
	 * Method for changing the classes labels of a member.
	 * 
	 * @param oldChar Label the given entry had earlier
	 * @param key     the entry's key
	 * @param newChar New label to be given to the entry
	 */
	protected void changeType(String oldChar, String key, String newChar) {
		// oldChar must be a present type, otherwise get returns null and this throws.
		members.get(oldChar).remove(key);

		// When oldChar equals newChar and the key was its only member, the type is removed here
		// and then re-created below.
		if (members.get(oldChar).isEmpty()) {
			members.remove(oldChar);
		}

		if (members.containsKey(newChar)) {
			members.get(newChar).add(key);
		} else {
			ArrayList<String> set = new ArrayList<String>();
			set.add(key);
			members.put(newChar, set);
		}

	}

	/**
	 * Returns the ArrayList corresponding to the given type
	 *
	 * @param type String representing a type name
	 * @return ArrayList containing entry keys for the given type
	 */
	protected ArrayList<String> getKeys(String type) {
		// Returns the live list, or null for an unknown type. Changing the list changes the class.
		return this.members.get(type);
	}

	/**
	 * Returns the ArrayList corresponding to the given types
	 *
	 * @param type Array of Strings representing type names
	 * @return ArrayList containing entry keys for the given types
	 */
	protected ArrayList<String> getKeys(String[] type) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < type.length; i++) {
			// Unknown types are skipped. A key stored under several requested types appears once
			// per type.
			if (members.containsKey(type[i])) {
				list.addAll(members.get(type[i]));
			}
		}
		return list;
	}

	/**
	 * Getter method for the class' name
	 *
	 * @return Name of the class
	 */
	protected String getName() {
		return this.name;
	}

	/**
	 * Method for querying the amount of entries of the given type in the class
	 * 
	 * @param type the type to count
	 * @return Amount of entries of the type, 0 if there are none
	 */
	protected int getSize(String type) {
		if (type == null) {
			return 0;
		}
		if (members.get(type) == null) {
			return 0;
		}

		return members.get(type).size();
	}

	/**
	 * Method for getting all types that are currently in the Class.
	 *
	 * @param sort boolean for determine if the types should be sorted
	 * @return List of the type names
	 */
	protected ArrayList<String> getTypes(boolean sort) {
		// The returned list is a copy of the key set. Unsorted, the order follows the HashMap.
		ArrayList<String> types = new ArrayList<String>(members.keySet());
		if (sort) {
			Collections.sort(types);
		}
		return types;
	}

	/**
	 * Method for removing a specific entry from the class.
	 * 
	 * @param type the type the entry is stored under
	 * @param key  the entry's key
	 */
	protected void remove(String type, String key) {
		// Removing an unknown type or key does nothing.
		if (!members.containsKey(type) || !members.get(type).contains(key)) {
			return;
		}

		members.get(type).remove(key);

		if (members.get(type).isEmpty()) {
			members.remove(type);
		}
	}
}
