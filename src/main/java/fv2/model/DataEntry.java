package fv2.model;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Eine Klasse, welche die Daten und die einem bestimmten Zeitpunkt und einem Objekt zugeordnet werden
 * können.
 */
public class DataEntry
{
	private String						key;				//				Der Schlüssel
	private long						timeID;				//			Die Zeit ID
	private int							objectID;			//		Die Objekt ID
	private Vector<String>				characteristics;	//Die Merkmalsausprägungen für das Objekt und den Zeitpunkt im Bezug auf die Merkmalsklassen in DataModel
	private ArrayList<Double>			features;			//      Die Feature Werte in der selben reihenfolge wie DataModel.featurenames

	/**
	 * Erzeugt einen DataEntry mit dem Zeitpunkt und dem Objekt im zusammenhang mit den Eingabewerten n und
	 * Merkmalsausprägungen
	 * @param timeid Die Zeit ID
	 * @param objectid Die Objekt ID
	 * @param characteristics Die Merkmalsausprägungen im bezug auf die Merkmalsklassen in DataModel
	 * @param feats Die Feature Werte in der selben Reihenfolge wie DataModel.featurenames
	 */
	public DataEntry(long timeid, int objectid, Vector<String> characteristics, ArrayList<Double> feats)
	{
		// Same format DataModel builds for lookups: timeid 12 and objectid 3 give "12;3".
		key = String.valueOf(timeid) + ";" + String.valueOf(objectid);
		this.timeID = timeid;
		this.objectID = objectid;
		// Keeps the caller's vector and list, not copies, so later changes to them show up in this
		// entry.
		this.characteristics = characteristics;
		this.features = feats;
	}

	/**
	 * Fügt eine neue Merkmalsausprägung hinzu
	 * @param characteristic Der String des hinzuzufügenden Merkmals
	 */
	public void addCharacteristic(String characteristic)
	{
		// Position i must match classification i in DataModel, so characteristics must be appended
		// in classification order.
		characteristics.add(characteristic);
	}

	/**
	 * Fügt ein neues Feature hinzu
	 * @param feature Der Wert der hinzugefügt werden soll
	 */
	public void addFeature(Double feature)
	{
		features.add(feature);
	}

	/**
	 * Setzt die Merkmalsausprägung für eine bestimmten Merkmalsklasse
	 * @param classification Der Index in DataModel für die Merkmalsklasse
	 * @param characteristic Der String der neuen Merkmalsausprägung
	 */
	public void setCharacteristicForClassification(int classification, String characteristic)
	{
		// The index must already exist; Vector.set does not grow the vector.
		characteristics.set(classification, characteristic);
	}

	/**
	 * Setzt den Feature Wert für ein bestimmtes Feature
	 * @param feature Der Index in DataModel aus dem das feature genommen werden kann
	 * @param value Der neue Feature Wert
	 */
	public void setFeatureValue(int feature, Double value)
	{
		// The index must already exist; ArrayList.set does not grow the list.
		features.set(feature, value);
	}

	/**
	 * Liefert den Schlüssel
	 * @return Der Schlüssel
	 */
	public String getKey()
	{
		return key;
	}

	/**
	 * Liefert die Zeit ID
	 * @return Die Zeit ID
	 */
	public long getTimeID()
	{
		return timeID;
	}

	/**
	 * Liefert die Objekt ID
	 * @return Die Objekt ID
	 */
	public int getObjectID()
	{
		return objectID;
	}

	/**
	 * Liefert die Merkmalsausprägungen
	 * @return Die Merkmalsausprägungen
	 */
	public Vector<String> getCharacteristics()
	{
		// Returns the stored vector; changing it bypasses DataModel's Classification bookkeeping.
		return characteristics;
	}

	/**
	 * Returns the characteristic for the given classification index
	 * @param index Index of classification
	 * @return The characteristic
	 */
	public String getCharacteristicOfClassification(int index)
	{
		return characteristics.get(index);
	}

	/**
	 * Liefert die Features Array
	 * @return Die Features Array
	 */
	public ArrayList<Double> getFeatures()
	{
		// Returns the stored list; changing it bypasses DataModel's feature columns.
		return features;
	}
}
