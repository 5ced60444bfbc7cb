package it.welbevex.di.sax.optics;

import java.util.Vector;

/**
 * Wrapper class for classes implementing Vector to assure the content will be kept sorted
 * if elements are added with the <code>add</code> or <code>addElement</code> methods.
 * The sorting method is an half-interval search.
 *
 */
public class SortedVector extends Vector {
	
	public void addElement(Comparable c) {
		if (this.size()<1) {
			super.addElement(c);
			return;
		}
		//simple binary search
		int first = 0;
		int last = this.size()-1;
		// Equal elements move the search right, so a new element lands after those equal to it.
		while (first < last) {
			int idx = (first + last)/2;
			int result = c.compareTo(elementAt(idx));
			if (result<0) {
				last = idx -1;
			}
			else if (result>=0) {
				first = idx + 1;
			}
		}
		// The loop leaves one candidate slot; this comparison decides whether to insert before or
		// after it.
		int result =  c.compareTo(elementAt(first));
		if (result < 0) {
			insertElementAt(c, first);
		}
		else {
			insertElementAt(c, first + 1);
		}
	}
	
	public boolean add(Comparable c) {
		addElement(c);
		return true;		
	}
	
	public void addElement(Object o) {
		if (o instanceof Comparable) {
			addElement((Comparable)o);
		}
		else {
			// Non-Comparable elements are appended unsorted.
			super.addElement(o);
		}
	}
	
	public boolean add(Object o) {
		if (o instanceof Comparable) {
			addElement((Comparable) o);
			return true;
		}
		else {
			return super.add(o);
		}
	}
	
	/**
	 * Removes only the first element equal to o, by linear scan; null is never removed.
	 */
	public boolean remove(Object o) {
		if (o==null) return false;
		int idx = -1;
		for (int i=0;i<size() && idx < 0; i++) {
			if (o.equals(elementAt(i))) {
				idx = i;
			}
		}
		if (idx<0) {
			return false;
		}
		removeElementAt(idx);
		return true;
	}

}
