package de.midazo.giub.sfjava;

import java.util.Vector;

import org.opengis.sfcorba.Envelope;
import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.GeometryCollection;
import org.opengis.sfcorba.GeometryIterator;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.GeometryInvalid;
import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PositionInvalid;

/**
 * @sfcorba.typemap class org.opengis.sfcorba.GeometryCollection
 * java.util.Vector vector
 */
public class CGeometryCollection extends CGeometry implements GeometryCollection {
	/** a vector collection of Geometry objects*/
	private Vector vector=null;
	
	/**
	 * The Vector is created here and never replaced, so every other method can use it without a
	 * null check.
	 */
	public CGeometryCollection()  {
		super();
		vector=new Vector();
	}
	
	/** Add a geometry object to the collection
	 * @param element the instance object to store including its meta information including spatial extent
	 * @throws GeometryInvalid the element cannot be stored. Its geometry information is incomplete or otherwise invalid.
	 * @sfcorba.operation
	 */
	public void add_element(Geometry element) throws GeometryInvalid{
		// No validation happens in this body, so GeometryInvalid is never thrown from it. The
		// element is stored by reference, and Vector accepts duplicates.
		vector.addElement( element);
	}
	
	/** Create an iterator working over the GeometryCollection
	 * @return the new GeometryIterator. By design an empty collection will give an empty iterator
	 * @sfcorba.operation
	 */
	public GeometryIterator create_iterator(){
		// The iterator reads this collection's own Vector rather than a snapshot, so changes made
		// while iterating are seen by it.
		return new CGeometryIterator(vector);
	}
	
	/** Insert a geometry object into the collection at (0-based) position
	 * @param element the instance to insert
	 * @param at the position at which to insert
	 * @throws GeometryInvalid 
	 * @throws PositionInvalid is thrown if the index location is illegal, e.g negative or greater than the number of elements already in the collection
	 * @sfcorba.operation
	 */
	public void insert_element_at(Geometry element, int at) throws GeometryInvalid, PositionInvalid{
		try {
			// Vector accepts 0 to size() inclusive, where size() appends. Anything outside that
			// raises ArrayIndexOutOfBoundsException, which becomes the CORBA PositionInvalid.
			vector.insertElementAt(element,at);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new PositionInvalid();
		} 
	}
	
	/** Insert a geometry object into the collection at a specified position
	 * @param element the instance to insert
	 * @param at the GeometryIterator whose next element gives the insertion index
	 * @throws IteratorInvalid the iterator has no valid current index or is positioned outside the bounds. The collection is unchanged
	 * @sfcorba.operation
	 */
	public void insert_element_at(Geometry element, GeometryIterator at) throws GeometryInvalid, IteratorInvalid{
		int index=-1;
		// next() advances the caller's iterator by one element. indexOf matches by equals and
		// returns the first hit, so with duplicates the earliest equal element sets the position.
		try {
			index=vector.indexOf(at.next());
		} catch (IteratorInvalid e) {
			// A new exception is thrown, so the detail of the original is not passed on.
			throw new IteratorInvalid();
		} catch (PositionInvalid e) {
			System.out.println("class CGeometryCollection Line 161 "+e.toString());
		}
		try {
			// The new element goes in front of the one the iterator returned. indexOf gives -1
			// when that element is not held here.
			vector.insertElementAt(element,index);
		} catch (ArrayIndexOutOfBoundsException e) {
			// An out-of-range index is reported as IteratorInvalid in this overload, not as
			// PositionInvalid.
			throw new IteratorInvalid();
		}
	}
	
	/** Merge a GeometryCollection with the current collection
	 * @param other the other collection to merge in. The other GeometryCollection is unchanged
	 * @throws GeometryInvalid the excecution of the operation fail. Its geometry information is incomplete or otherwise invalid.
	 * @sfcorba.operation
	 */
	public void merge(GeometryCollection other) throws GeometryInvalid{
		// Elements are appended in the other collection's order and shared by reference, not
		// copied.
		GeometryIterator other_Iterator=other.create_iterator();
		try {
			while (other_Iterator.more()){
				add_element(other_Iterator.next());
			}
		} catch (IteratorInvalid e) {
			System.out.println("class CGeometryCollection Line 140 "+e.toString());			
		} catch (PositionInvalid e) {
			System.out.println("class CGeometryCollection Line 142 "+e.toString());			
		}
	}
	
	/** Export the collection as a WKS collection of its elements' exports.
	 * @return the WKSGeometry collection
	 */
	public WKSGeometry export() {
		WKSGeometry[] elements = new WKSGeometry[vector.size()];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = ((Geometry) vector.elementAt(i)).export();
		}
		WKSGeometry wks = new WKSGeometry();
		wks.collection(elements);
		return wks;
	}

	/** The envelope around the envelopes of all elements; null when no element has one.
	 * @return a new Envelope
	 */
	public Envelope range_envelope() {
		Envelope envelope = null;
		for (int i = 0; i < vector.size(); i++) {
			Envelope e = ((Geometry) vector.elementAt(i)).range_envelope();
			if (e == null) continue;
			if (envelope == null) {
				envelope = new Envelope(new WKSPoint(e.minm.x, e.minm.y), new WKSPoint(e.maxm.x, e.maxm.y));
			} else {
				envelope.minm.x = Math.min(envelope.minm.x, e.minm.x);
				envelope.minm.y = Math.min(envelope.minm.y, e.minm.y);
				envelope.maxm.x = Math.max(envelope.maxm.x, e.maxm.x);
				envelope.maxm.y = Math.max(envelope.maxm.y, e.maxm.y);
			}
		}
		return envelope;
	}

	/** Number elements already stored in collection.
	 * @return number of element stored in the collection
	 * @sfcorba.operation
	 */
	public int number_elements(){
		return vector.size();
	}
	
	/** Read from the element list, so every way of adding or removing elements is reflected.
	 * @return true while the collection holds no element
	 */
	public boolean is_empty(){
		return vector.isEmpty();
	}
	
	/** Remove and dereference all elements from the collection.
	 * @sfcorba.operation
	 */
	public void remove_all_elements(){
		// Only the contents are cleared; the Vector stays usable.
		vector.removeAllElements();
	}
	
	/** Remove and dereference a geometry object at (0-based) position.
	 * @param at the position from which to remove.
	 * @throws PositionInvalid is thrown if the index location is illegal, e.g negative or greater than the number of elements already in the collection.
	 * @sfcorba.operation
	 */
	public void remove_element_at(int at) throws PositionInvalid{
		try {
			// The valid range here is 0 to size()-1, one less than for insertion, because an
			// existing element must be addressed.
			vector.removeElementAt(at);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new PositionInvalid();
		} 
	}
	
	/** Remove and dereference a geometry object at a specified position
	 * @param at the GeometryIterator whose next element gives the remove index
	 * @throws IteratorInvalid the iterator has no valid current index or is positioned outside the bounds. The collection is unchanged
	 * @throws PositionInvalid is thrown if the index location is illegal, e.g negative or greater than the number of elements already in the collection.
	 * @sfcorba.operation
	 */
	public void remove_element_at(GeometryIterator at) throws IteratorInvalid, PositionInvalid{
		int index=-1;
		try {
			// Same lookup as the insert overload. The first element equal to the iterator's next
			// element is the one removed.
			index=vector.indexOf(at.next());
		} catch (IteratorInvalid e) {
			throw new IteratorInvalid();
		} catch (PositionInvalid e) {
			throw new PositionInvalid();
		}
		try {
			// If the element is not held here, indexOf gave -1 and this reports PositionInvalid.
			vector.removeElementAt(index);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new PositionInvalid();
		}
	}
	
	/** Replace geometry object at (0-based) position.
	 * @param with the instance object to replace the one at the location with.
	 * @param at the position of the element to replace
	 * @throws GeometryInvalid the element cannot be stored. Its geometry information is incomplete or otherwise invalid.
	 * @throws PositionInvalid is thrown if the index location is illegal, e.g negative or greater than the number of elements already in the collection
	 * @sfcorba.operation
	 */
	public void replace_element_at(Geometry with, int at) throws GeometryInvalid, PositionInvalid{
		try {
			// setElementAt only overwrites, so it never grows the collection. Position size() is
			// rejected here even though insertion accepts it.
			vector.setElementAt(with,at);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new PositionInvalid();
		} 
	}

	/** Replace a geometry object at a specified position
	 * @param with the instance object to replace the one at the location with.
	 * @param at the GeometryIterator whose next element gives the index to replace
	 * @throws IteratorInvalid the iterator has no valid current index or is positioned outside the bounds. The collection is unchanged
	 * @sfcorba.operation
	 */
	public void replace_element_at(Geometry with, GeometryIterator at) throws GeometryInvalid, IteratorInvalid, PositionInvalid{
		int index=-1;
		try {
			index=vector.indexOf(at.next());
		} catch (IteratorInvalid e) {
			throw new IteratorInvalid();
		} catch (PositionInvalid e) {
			throw new PositionInvalid();
		}
		try {
			vector.setElementAt(with,index);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new PositionInvalid();
		}
	}
	
	/** Retrive a geometry object at (0-based) position.
	 * @param at the position from which to retrieve
	 * @return the instance object 
	 * @throws PositionInvalid is thrown if the index location is illegal, e.g negative or greater than the number of elements already in the collection
	 * @sfcorba.operation
	 */
	public Geometry retrieve_element_at(int at) throws PositionInvalid{
		try {
			// The cast holds as long as only the typed methods above fill the Vector.
			return (Geometry) vector.elementAt(at);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new PositionInvalid();
		} 
	}
	
	/** Retrive a geometry object at a specified position
	 * @return the instance object 
	 * @param at the GeometryIterator whose next element gives the index to retrieve
	 * @throws IteratorInvalid the iterator has no valid current index or is positioned outside the bounds. The collection is unchanged
	 * @sfcorba.operation
	 */
	public Geometry retrieve_element_at(GeometryIterator at) throws  IteratorInvalid, PositionInvalid{
		int index=-1;
		try {
			// Same lookup: the first element equal to the iterator's next element decides which
			// entry is returned.
			index=vector.indexOf(at.next());
		} catch (IteratorInvalid e) {
			throw new IteratorInvalid();
		} catch (PositionInvalid e) {
			throw new PositionInvalid();
		}
		try {
			return (Geometry) vector.elementAt(index);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new PositionInvalid();
		}
	}
 
}
