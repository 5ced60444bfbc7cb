package de.midazo.giub.sfjava;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.GeometryIterator;
import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PositionInvalid;

public class CGeometryIterator implements GeometryIterator {
	/** Elements of the Vector collection*/
	private Enumeration enum_=null;
	/** The Vector collection*/
	private Vector  vector=null;
	
	/** Contructor
	 * @param vect the Vector collection 
	 */
	public CGeometryIterator(Vector vect){
		super();
		vector=vect;
		// The enumeration walks the shared Vector, not a copy of it.
		enum_=vector.elements();
	}
	
	/** Signals if there are more elements in the collection.
	 * @return true if the iterator is not yet at the end of the collection.
	 */
	public boolean more(){
		return enum_.hasMoreElements();
	}
	
	/** Returns the internal reference of the next element in the collection(no clone)(do not delete!)
	 * @return the feature
	 * @raises IteratorInvalid
	 * @raises PositionInvalid
	 */
	public Geometry next() throws IteratorInvalid, PositionInvalid{
		Geometry temp=null;
		try {
			// The stored reference is returned, not a clone. Reading past the end becomes
			// PositionInvalid.
			return (Geometry) enum_.nextElement();
		} catch (ArrayIndexOutOfBoundsException | NoSuchElementException e) {
			throw new PositionInvalid();
		} 

	}
	
	/** Resets the iterator to the initial state.
	 * @exception IteratorInvalid
	 */
	public void reset() throws IteratorInvalid{
		enum_=null;
		// A fresh enumeration starts again at the first element.
		enum_=vector.elements();
	}
}
