package fv2.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * Maps each characteristic to the keys of the entries carrying it. A characteristic whose key list
 * becomes empty is removed from the map.
 */
public class Classification
{
	String	name;

	HashMap<String, ArrayList<String>>	members	= new HashMap<String, ArrayList<String>>();

	public Classification(String name)
	{
		this.name = name;
	}

	/**
	 * Fügt ein Element dieser Klasse hinzu
	 * @param characteristic Die Merkmalsausprägung
	 * @param key Der Schlüssel des hinzuzufügenden elementes
	 */
	public void add(String characteristic, String key)
	{
		// Keys are appended without a duplicate check, so adding the same key twice lists it
		// twice.
		if(members.containsKey(characteristic))
			members.get(characteristic).add(key);
		else {
			ArrayList<String> list = new ArrayList<String>();
			list.add(key);
			members.put(characteristic, list);
		}
	}

	/**
	 * Entfernt ein Element aus dieser Klasse
	 * @param characteristic Die Merkmalsausprägung
	 * @param key Der TimeObjectPair Schlüssel
	 */
	public void remove(String characteristic, String key)
	{
		if(members.containsKey(characteristic)) {
			// An unknown characteristic is ignored. An already empty list is dropped without
			// looking for the key.
			if(members.get(characteristic).isEmpty())
				members.remove(characteristic);
			else {
				members.get(characteristic).remove(key);
				if(members.get(characteristic).isEmpty())
					members.remove(characteristic);
			}
		}
	}

	/**
	 * Ändert die Merkmalsausprägung für ein bestimmtes Element
	 * @param oldChar Die alte Merkmalsausprägung
	 * @param key Der TimeObjectPair Schlüssel des betroffenen Elementes
	 * @param newChar Die neue Merkmalsausprägung
	 */
	public void changeCharacteristic(String oldChar, String key, String newChar)
	{
		// oldChar must be present, or get returns null and this line throws NullPointerException.
		// The key leaves the old list before the new one is touched.
		members.get(oldChar).remove(key);
		if(members.get(oldChar).isEmpty())
			members.remove(oldChar);
		if(members.containsKey(newChar))
			members.get(newChar).add(key);
		else {
			ArrayList<String> list = new ArrayList<String>();
			list.add(key);
			members.put(newChar, list);
		}
	}

	/**
	 * Returns an ArrayList of all DataEntry keys with a given characteristic
	 * @param characteristic The characteristic
	 * @return ArrayList of keys
	 */
	public ArrayList<String> getMembersWithCharacteristic(String characteristic)
	{
		// Returns the stored list itself, or null for an unknown characteristic.
		return members.get(characteristic);
	}

	/**
	 * Returns an ArrayList of all DataEntry keys with given characteristics
	 * @param characteristics The characteristics
	 * @return {@code ArrayList<String>} List of keys
	 */
	public ArrayList<String> getMembersWithCharacteristics(String[] characteristics)
	{
		ArrayList<String> list = new ArrayList<String>();
		for(int i = 0; i < characteristics.length; i++) {
			// Unknown characteristics are skipped, so the result may be empty but never null.
			if(members.containsKey(characteristics[i]))
				list.addAll(members.get(characteristics[i]));
		}
		return list;
	}

	/**
	 * Liefert den Namen der Merkmalsklasse
	 * @return Der Name der Merkmalsklasse
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the number of characteristics
	 * @return Number
	 */
	public int getCount()
	{
		return members.size();
	}

	/**
	 * Returns the number of elements with the characteristic
	 * @param characteristic, the amount {@code int} of the specified characteristic
	 * @return Amount of elements
	 */
	public int getCountofCharacteristic(String characteristic)
	{
		// Throws NullPointerException for an unknown characteristic instead of returning 0.
		return members.get(characteristic).size();
	}

	/**
	 * Get all characteristics
	 * @param sorted, shall the characteristics be sorted
	 * @return {@code Collection<String>} of {@code String} of characteristics
	 */
	public Collection<String> getCharacteristics(boolean sorted)
	{
		// Copies the keys so sorting leaves the map untouched.
		ArrayList<String> characteristics = new ArrayList<String>(members.keySet());
		if(sorted)
			Collections.sort(characteristics);
		return characteristics;
	}
}
