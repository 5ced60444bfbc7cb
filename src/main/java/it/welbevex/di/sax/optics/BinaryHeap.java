/*
 * Keeps the heap in an ArrayList with the smallest element at index 0 and the children of index i
 * at 2i+1 and 2i+2. add and decrease sift up; remove moves the last element to the root and sifts
 * it down.
 */
package it.welbevex.di.sax.optics;

import java.util.ArrayList;

/**
 * Min-heap of Comparable elements. decrease(o) restores the order after the key of o was lowered.
 */
public class BinaryHeap {

	private final ArrayList<Comparable> heap = new ArrayList<Comparable>();

	public void add(Comparable o) {
		heap.add(o);
		siftUp(heap.size() - 1);
	}

	public boolean isEmpty() {
		return heap.isEmpty();
	}

	/**
	 * Precondition: the heap is not empty, because heap.get(0) throws otherwise.
	 */
	public Object remove() {
		Comparable top = heap.get(0);
		Comparable last = heap.remove(heap.size() - 1);
		if (!heap.isEmpty()) {
			heap.set(0, last);
			int i = 0;
			while (true) {
				int c = 2 * i + 1;
				if (c >= heap.size()) {
					break;
				}
				if (c + 1 < heap.size() && heap.get(c + 1).compareTo(heap.get(c)) < 0) {
					c++;
				}
				if (heap.get(c).compareTo(heap.get(i)) >= 0) {
					break;
				}
				swap(i, c);
				i = c;
			}
		}
		return top;
	}

	public void decrease(Object o) {
		for (int i = 0; i < heap.size(); i++) {
			// Finds o by identity in a linear scan and only moves it upward, so it handles lowered
			// keys only.
			if (heap.get(i) == o) {
				siftUp(i);
				return;
			}
		}
	}

	private void siftUp(int i) {
		while (i > 0 && heap.get(i).compareTo(heap.get((i - 1) / 2)) < 0) {
			swap(i, (i - 1) / 2);
			i = (i - 1) / 2;
		}
	}

	private void swap(int i, int j) {
		Comparable t = heap.get(i);
		heap.set(i, heap.get(j));
		heap.set(j, t);
	}
}
