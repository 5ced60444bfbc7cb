package de.torbevio.utils.spatial.index;

/**
 * Defines a strategy for handling data insertion and removal in a quad tree.
 * 
 * @param <T> Type of the contained value for generalized behavior control.
 */
public interface QuadTreeDataManager<T> {

	/**
	 * Defines in which case this type of value is considered as different (to
	 * correctly handle null values).
	 * 
	 * @param oldValue
	 * @param newValue
	 * @return True, if oldValue and newValue are different and thus, a change
	 *         happened.
	 */
	public boolean updatedBy( T oldValue, T newValue );

	/**
	 * Defines how deletion of a region updates values in the quad tree
	 * associated with that region, such as a numerical sum or counter value.
	 * 
	 * @param aggregateValue
	 *            Result of a previous insert or remove operation.
	 * @param deletedValue
	 *            Value that is removed.
	 * @return An (optional) new aggregate value.
	 */
	public T updateOnDelete( T aggregateValue, T deletedValue );

	/**
	 * Defines how insertion of a region updates values in the quad tree
	 * associated with that region, such as a numerical sum or counter value.
	 * 
	 * @param aggregateValue
	 *            Result of a previous insert operation.
	 * @param insertedValue
	 *            Value that is inserted.
	 * @return An (optional) new aggregate value.
	 */
	public T updateOnInsert( T aggregateValue, T insertedValue );

	/**
	 * Decides whether the four values of an inner node's quadrants (LL, UL, UR, LR)
	 * can be unified/compressed to one node.
	 * 
	 * @return True, if the four values can be unified.
	 */
	public boolean canUnify( T llValue, T ulValue, T urValue, T lrValue );

	/**
	 * Returns a copy of a value.
	 * 
	 * @param value A value to copy.
	 * @return The copied value.
	 */
	public T copy( T value );

	
	/**
	 * Merges four T values in an inner node.
	 * 
	 * @param llValue
	 *            Value of lower-left quadrant.
	 * @param ulValue
	 *            Value of upper-left quadrant.
	 * @param urValue
	 *            Value of upper-right quadrant.
	 * @param lrValue
	 *            Value of lower-right quadrant.
	 * 
	 * @return T The unified value.
	 */
	public T unify(T llValue, T ulValue, T urValue, T lrValue);

	
	/**
	 * Returns the resulting value if the old value and the inserted value are
	 * joined.
	 * 
	 * For example, when forming a data set of cities in spatial data, two
	 * cities insert either a new value in the quad tree, or a "multiple cities"
	 * value into a leaf.
	 * 
	 * @param oldValue
	 *            Previous value stored at the target region.
	 * @param newValue
	 *            New value to be inserted.
	 * @return Resulting value to be insert instead.
	 */
	public T insert(T oldValue, T newValue);

	
	/**
	 * Returns the resulting value if a value is removed from a leaf.
	 * 
	 * @param oldValue
	 *            Previous value stored at the target region.
	 * @return Resulting value to be insert instead.
	 */
	public T remove(T oldValue);
}
