/*
 * A sorted set of bar selections that can shift the index of every member up or down by one in a
 * single call.
 */
package gui.navi;

import java.util.TreeSet;

public class BarSelectionSet<T extends BarSelection> extends TreeSet<T> {

	private static final long serialVersionUID = -1351581038051310521L;
	
	public void incrementSelection() {
		for (BarSelection barSelection : this) {
			barSelection.setIndex(barSelection.getIndex() + 1);
		}
	}
	
	public void decrementSelection() {
		for (BarSelection barSelection : this) {
			barSelection.setIndex(barSelection.getIndex() - 1);
		}
	}
}
