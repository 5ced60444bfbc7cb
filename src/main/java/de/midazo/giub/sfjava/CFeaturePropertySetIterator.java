package de.midazo.giub.sfjava;

import java.lang.reflect.Array;

import org.opengis.sfcorba.FeaturePropertySetIterator;
import org.opengis.sfcorba.NVPair;
import org.opengis.sfcorba.exceptions.IteratorInvalid;

/**
 * The implementation of FeaturePropertySetIterator
 * is a helper class used for the description iteration of the
 * properties of a Feature. The PropertySet iterator iterates
 * over every  NVPair  property  of  the  Feature  that  is set.
 */
public class CFeaturePropertySetIterator implements FeaturePropertySetIterator  {

	/**
	 * Held by reference, so later changes to the caller's array show through.
	 */
	private NVPair[] properties = null;
	private int index = 0;
	private int length = 0;
	
	public CFeaturePropertySetIterator(NVPair[] properties) {
		this.properties = properties;
		this.index = 0;
		this.length = Array.getLength(properties);
	}
	
	/**
	 * Copies name and value into the caller's p, which must not be null. index advances only when
	 * a pair is delivered.
	 */
	public boolean next(NVPair p) throws IteratorInvalid	{
		if (this.index >= this.length) {
			return false;
		}
		p.name = this.properties[index].name;
		p.value =this.properties[index].value;
		this.index = this.index + 1;
		return true;
	}
	
	public boolean next_n(int how_many, NVPair[] nvp) throws IteratorInvalid {
		NVPair p = null;
		boolean less = false;
		int i = 0;
		// Returns false only when nothing remains before the first step.
		if (this.index >= this.length) {
			return false;
		}
		for (int n = 0; n < how_many; n++) {
			p = new NVPair();
			if (this.next(p)) {
				nvp[n] = p;
			} else {
				nvp[n] = null;
				less = true;
				i++;
			}
		}
		if (less) {
			NVPair[] fc = new NVPair[how_many - i];
			for (int n = 0; n<how_many - i; n++ ) {
				fc[n] = nvp[n];		
			}
			nvp = fc;
			return true;
		}
		return true;
	}
	
	public void reset() throws IteratorInvalid {
		this.index = 0;
	}

}
