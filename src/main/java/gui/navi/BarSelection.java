/*
 * Holds one time step index and a lock flag that is fixed at construction. Ordering uses only the
 * index, so sorting selections lays them out along the time axis.
 */
package gui.navi;

import java.io.Serializable;

/**
 * A selected time moment (index of the time step); ordered by index.
 */
public class BarSelection implements Comparable<BarSelection>, Serializable {

	private static final long serialVersionUID = 1L;
	private int index;
	private final boolean locked;

	public BarSelection(int index, boolean locked) {
		this.index = index;
		this.locked = locked;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int compareTo(BarSelection o) {
		// Integer.compare avoids the overflow that index - o.index could produce.
		return Integer.compare(index, o.index);
	}
}
