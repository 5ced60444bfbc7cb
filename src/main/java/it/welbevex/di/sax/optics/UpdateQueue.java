/*
 * Keeps the entries in a TreeSet ordered by key and then by insertion number, plus a HashMap from
 * id to entry, so the queued entry of an id can be found and replaced.
 */
package it.welbevex.di.sax.optics;

import java.util.HashMap;
import java.util.TreeSet;

/**
 * Priority queue of objects by key (smallest first). Adding an object whose id is queued
 * already replaces its key; objects of equal key leave the queue in the order they came.
 */
public class UpdateQueue {

	public static class Entry implements Comparable<Entry> {
		final double key;
		final Object object;
		final String id;
		/**
		 * The insertion number breaks key ties, so compareTo never returns 0 for different entries
		 * and the TreeSet never drops one as a duplicate.
		 */
		final long order;

		Entry(double key, Object object, String id, long order) {
			this.key = key;
			this.object = object;
			this.id = id;
			this.order = order;
		}

		public Object getObject() {
			return object;
		}

		public int compareTo(Entry e) {
			int c = Double.compare(key, e.key);
			return (c != 0) ? c : Long.compare(order, e.order);
		}
	}

	private final TreeSet<Entry> queue = new TreeSet<Entry>();
	private final HashMap<String, Entry> byId = new HashMap<String, Entry>();
	private long count = 0;

	public void add(double key, Object object, String id) {
		Entry old = byId.get(id);
		if (old != null) {
			// The old entry has to leave the TreeSet before the new one is inserted; its order
			// number is reused, so an update keeps the id's place among entries with equal keys.
			queue.remove(old);
		}
		Entry e = new Entry(key, object, id, (old != null) ? old.order : count++);
		queue.add(e);
		byId.put(id, e);
	}

	public boolean hasNext() {
		return !queue.isEmpty();
	}

	public Entry next() {
		// pollFirst returns null on an empty queue, and e.id would then throw, so call hasNext
		// first.
		Entry e = queue.pollFirst();
		byId.remove(e.id);
		return e;
	}
}
