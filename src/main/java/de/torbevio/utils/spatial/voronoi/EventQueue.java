package de.torbevio.utils.spatial.voronoi;

/**
 * A priority queue with ties, for ordering Delaunay sites (and other point 
 * types).
 * 
 * Events - here, sites - are ordered by the ordering of their elements.
 */
public class EventQueue {

	/**
	 * Lowest entry of a doubly linked list kept in compareTo order; null exactly when the queue is
	 * empty.
	 */
	Entry head;

	/**
	 * An entry in the priority queue.
	 */
	private class Entry {

		/**
		 * Event point associated with the current entry.
		 */
		EventPoint ep;
		/**
		 * Reference to the next entry.
		 */
		Entry next;
		/**
		 * Reference to the previous entry.
		 */
		Entry prev;

		/**
		 * Creates a new entry
		 * @param ep The event point of the entry.
		 */
		Entry(EventPoint ep) {
			this.ep = ep;
			next = null;
			prev = null;
		}
	}

	/**
	 * Creates an empty event queue.
	 */
	public EventQueue() {
		head = null;
	}

	/**
	 * Creates a new pre-populated event queue.
	 * @param sites Predefined sites.
	 */
	EventQueue(Site[] sites) {
		// An empty array throws ArrayIndexOutOfBoundsException here; later sites go through insert
		// so the list stays sorted.
		Entry e = new Entry(sites[0]);
		head = e;
		for (int i = 1; i < sites.length; i++) {
			insert(sites[i]);
		}
	}

	/**
	 * Returns whether the queue holds no entries.
	 * @return true if the queue is empty.
	 */
	public boolean isEmpty() {
		return (head == null);
	}

	/**
	 * Returns the size of the queue.
	 * @return The size.
	 */
	public int size() {
		// Walks the whole list on every call, so the cost grows with the number of entries.
		int cnt = 0;
		Entry ep = head;
		while (ep != null) {
			cnt++;
			ep = ep.next;
		}
		return cnt;
	}

	/**
	 * Inserts an event point into the queue.
	 * @param ep The event point to be queued.
	 */
	public void insert(EventPoint ep) {
		// Null points are ignored rather than queued.
		if (ep == null) {
			return;
		}
		if (head == null) {
			head = new Entry(ep);
			return;
		}
		if (ep.compareTo(this.head.ep) < 0) {
			Entry e = new Entry(ep);
			e.next = head;
			head.prev = e;
			head = e;
			return;
		}
		Entry cep = head;
		// ep is larger than first, so follow the list until ep precedes an element
		while (cep.next != null && ep.compareTo(cep.next.ep) > 0) {
			cep = cep.next;
		}
		Entry e = new Entry(ep);
		if (cep.next == null) {
			// ep is now last
			cep.next = e;
			e.prev = cep;
		} else {
			// ep is between cep's next and cep
			cep.next.prev = e;
			e.next = cep.next;
			cep.next = e;
			e.prev = cep;
		}
	}

	/**
	 * Removes an event from the queue.
	 * @param ep The to-be-removed event.
	 */
	public void remove(EventPoint ep) {
		Entry e = find(ep);
		if (e == null) {
			return;
		}
		// Only the neighbours are relinked; the removed entry keeps its own next and prev.
		if (e.next != null) {
			e.next.prev = e.prev;
		}
		if (e.prev != null) {
			e.prev.next = e.next;
		} else {
			head = e.next;
		}
	}

	/**
	 * Find an entry in the queue.
	 * @param ep The to-be-searched event.
	 * @return The entry holding the event, or null if it is not queued.
	 */
	private Entry find(EventPoint ep) {
		Entry e = head;
		// Matches by identity, not compareTo, so a distinct EventPoint with equal coordinates is
		// not found.
		while (e != null && e.ep != ep) {
			e = e.next;
		}
		return e;
	}

	/**
	 * Returns the lowest event point.
	 * @return EventPoint
	 */
	public EventPoint pop() {
		EventPoint ep = null;
		if (head != null) {
			ep = head.ep;
			head = head.next;
		}
		// The new head must lose its back link so the list has no entry before the head.
		if (head != null) {
			head.prev = null;
		}
		return ep;
	}
	
	public EventPoint peek()
	{
		// Requires a non-empty queue: unlike pop, an empty queue makes head.ep throw
		// NullPointerException.
		return head.ep;
	}
}
