package de.torbevio.utils.spatial.index;

/**
 * The default implementation for {@link QuadTreeDataManager} implements the default strategy of
 * using the updates values as delivered. That is:
 * <ul>
 *  <li> Replace the old value with the new value on insert.
 *  <li> Unify four equal leaf values to one inner node.
 *  <li> And copy the values on cloning by reference.
 * </ul>
 */
public class DefaultQuadTreeDataManager<T> implements QuadTreeDataManager<T> {

	/**
	 *  Where null != null == false.
	 */
	@Override
	public boolean updatedBy( T oldValue, T newValue ) {
		// Two nulls count as unchanged, and a null old value is updated by any non-null new value.
		return oldValue != null ? !oldValue.equals( newValue ) : newValue != null;
	}

	/** Does nothing.    @return always null. */
	@Override
	public T updateOnDelete(T aggregateValue, T deletedValue) {
		return null;
	}

	/** Does nothing.    @return always null. */
	@Override
	public T updateOnInsert(T aggregateValue, T insertedValue) {
		return null;
	}

	/**
	 * If all entries are null -> can unify. Else, the method returns true
	 * only if all entries are equal to the first non-null entry
	 * (see firstNonNull()).
	 */
	@Override
	public boolean canUnify(T llValue, T tlValue, T trValue, T lrValue) {
		Object[] values = { llValue, tlValue, trValue, lrValue };
		// i is the index of the first non-null value, or -1 when all four are null.
		final int i = firstNonNull(values);
		
		if (i >= 0) {
			boolean equal = true;
			// The loop stops at the first mismatch. Under the equals contract, a null next to a
			// non-null value is unequal, so mixed quadrants are never unified.
			for (int j = 0; j < 4 && equal; ++j) {
				if ( i != j ) {
					equal &= values[i].equals( values[j] );
				}
			}
			return equal;
		} else {
			return true;
		}
	}

	/** Does nothing.    @return the given object. */
	@Override
	public T copy(T value) {
		return value;
	}

	/** Does nothing.    @return lower-left object. */
	@Override
	public T unify(T llValue, T tlValue, T trValue, T lrValue) {
		return llValue;
	}

	
	/** @return oldValue if the new value is equal. Otherwise new value. */
	@Override
	public T insert( T oldValue, T newValue ) {
		// When the values are equal, the stored instance is kept rather than replaced.
		return oldValue != null && oldValue.equals( newValue ) ? oldValue : newValue;
	}

	/** @return null */
	@Override
	public T remove(T oldValue) {
		return null;
	}

	/**
	 * Returns true, if all entries of an array are null.
	 */
	protected boolean allNull( Object... values ) {
		boolean allNull = true;
		for( int i=0; allNull && i < values.length; allNull &= values[i++] == null ) {}
		return allNull;
	}

	/**
	 * Returns -1 if all entries of the arguments are null, else the index
	 * of the first non-null entry.
	 */
	protected int firstNonNull( Object...values ){
		Object hit = null;
		int i=0;
		// The hit is assigned after i++, so on exit i is one past it. For {null, a}, i ends at 2
		// and 1 is returned.
		for( ; null == hit && i < values.length; hit = values[i++] ) {}
		return hit != null ? i - 1 : -1;
	}
}
