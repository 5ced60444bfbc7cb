/*
 * Extends BitSet with a logical size, range, that counts positions 0 to range-1 whether they are
 * set or clear. Most single-bit, range and bulk mutators call the BitSet operation first and then
 * checkRange, so range grows to cover any index touched, even by a clear. setHighestBit is the
 * only way to shrink range, and it clears set bits beyond the new end. Iteration walks every
 * position below range and yields 1 or 0 rather than set-bit indices, and equality also compares
 * range.
 */
package de.torbevio.utils;

import java.util.BitSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class IterableBitSet extends BitSet implements Iterable<Integer> {
	private static final long serialVersionUID = 3257288011191301177L;
	/**
	 * Logical bit count, distinct from BitSet.length() and size(); it only grows through
	 * checkRange.
	 */
	private int range;

    public IterableBitSet() {
        super();
        this.range = 0;
    }

    public IterableBitSet(int nbits) {
        super(nbits);
        this.range = nbits;
    }

    public IterableBitSet(BitSet bitset) {
        // Starts range at length(), one past the highest set bit, so trailing clear bits of the
        // source are not counted: a set with only bit 3 set gives range 4.
        this(bitset.length());
        or(bitset);
    }

    public IterableBitSet(IterableBitSet bitset) {
        this(bitset.range());
        or(bitset);
    }

    public int highestBit() {
        return range - 1;
    }

    public int range() {
        return range;
    }

    public void setHighestBit(final int bitIndex) throws NegativeArraySizeException {
        if (range < 0) {
            throw new NegativeArraySizeException();
        }
        // setHighestBit(4) makes range 5, so positions 0 to 4 remain and any set bit from 5 upward
        // is cleared below.
        this.range = bitIndex + 1;
        // length() is one past the highest set bit, so when it is below range no set bit can lie
        // at or beyond range and the scan is skipped.
        if (this.length() >= range) {
            // nextSetBit returns -1 when no set bit remains, which ends the loop.
            for (int i = nextSetBit(range); i > 0; i = nextSetBit(i + 1)) {
                super.clear(i);
            }
        }
    }

    public void set(final int bitIndex) throws IndexOutOfBoundsException {
        super.set(bitIndex);
        // Widens range after the write: set(9) on a set with range 5 makes range 10.
        checkRange(bitIndex + 1);
    }

    public void set(int fromIndex, int toIndex) {
        super.set(fromIndex, toIndex);
        checkRange(toIndex);
    }

    /**
     * Sets the bit specified by the index to <code>false</code>.
     * 
     * @param bitIndex the index of the bit to be cleared.
     * @throws IndexOutOfBoundsException if the specified index is negative.
     */
    public void clear(final int bitIndex) throws IndexOutOfBoundsException {
        super.clear(bitIndex);
        // Clearing also widens range, so clear(9) on range 5 adds positions 5 to 9 as clear
        // entries that toArray and the iterator report.
        checkRange(bitIndex + 1);
    }

    /**
     * Sets the bits from the specified <code>fromIndex</code> (inclusive) to the specified
     * <code>toIndex</code> (exclusive) to <code>false</code>.
     * 
     * @param fromIndex index of the first bit to be cleared.
     * @param toIndex index after the last bit to be cleared.
     * @throws IndexOutOfBoundsException if <code>fromIndex</code> is negative.
     * @throws IndexOutOfBoundsException if <code>toIndex</code> is negative.
     * @throws IndexOutOfBoundsException if <code>fromIndex</code> is larger than <code>toIndex</code>.
     */
    public void clear(int fromIndex, int toIndex) {
        super.clear(fromIndex, toIndex);
        checkRange(toIndex);
    }

    public void and(BitSet set) {
        super.and(set);
        // Widens range only to the argument's length(), not to its range if it is an
        // IterableBitSet.
        checkRange(set.length());
    }

    public void andNot(BitSet set) {
        super.andNot(set);
        checkRange(set.length());
    }

    public void or(BitSet set) {
        super.or(set);
        checkRange(set.length());
    }

    public void xor(BitSet set) {
        super.xor(set);
        checkRange(set.length());
    }

    public void flip() {
        // Flips only positions below range and leaves range unchanged, unlike BitSet.flip(int,
        // int) callers here, which widen it.
        super.flip(0, range);
    }

    public boolean isFull() {
        assert cardinality() <= range;
        // With range 0 the cardinality 0 meets the bound, so an empty set counts as full.
        return cardinality() >= range;
    }

    public void flip(int bitIndex) throws IndexOutOfBoundsException {
        super.flip(bitIndex);
        checkRange(bitIndex + 1);
    }

    public void flip(int fromIndex, int toIndex) throws IndexOutOfBoundsException {
        super.flip(fromIndex, toIndex);
        checkRange(toIndex);
    }

    public int nextClearBit(int fromIndex) throws IndexOutOfBoundsException {
        // BitSet obeys specification of nextClearBit() only up to it's length.
        if (fromIndex >= range) {
            // Returns -1 at or past range, where BitSet would return fromIndex: with range 5,
            // nextClearBit(5) gives -1.
            return -1;
        }
        return super.nextClearBit(fromIndex);
    }

    private void checkRange(int bitIndexExclusive) {
        // Only grows range, never shrinks it.
        if (bitIndexExclusive > range) {
            range = bitIndexExclusive;
        }
    }

    public Iterator<Integer> iterator() {
        return new BitSetIterator();
    }

    public void setAll() {
        // Sets exactly the positions below range, so with range 0 it sets nothing.
        super.set(0, range, true);
    }

    public void setAll(int[] indices) {
        // Goes through set(int) so each index can widen range.
        for (int i : indices) {
            set(i);
        }
    }

    public void setAll(Collection<Integer> c) {
        for (int i : c) {
            set(i);
        }
    }

    public void clearAll(int[] indices) {
        for (int i : indices) {
            // Goes through clear(int) so each index can widen range.
            clear(i);
        }
    }

    public void clearAll(Collection<Integer> c) {
        for (int i : c) {
            clear(i);
        }
    }

    public int[] toArray() {
        int[] result = new int[range];
        for (int i = 0; i < range; i++) {
            // One entry per position: bits {0, 2} with range 4 give [1, 0, 1, 0].
            result[i] = get(i) ? 1 : 0;
        }
        return result;
    }

    public int[] setBitsAsArray() {
        int[] result = new int[cardinality()];
        int i = 0;
        // Collects set-bit indices in ascending order: bits {0, 2} give [0, 2].
        for (int b = nextSetBit(0); b >= 0; b = nextSetBit(b + 1)) {
            result[i++] = b;
        }
        return result;
    }

    public boolean equals(Object obj) {
        if (obj instanceof IterableBitSet) {
            IterableBitSet other = (IterableBitSet) obj;
            boolean sameBits = super.equals(obj);
            // Both bit content and range must match, so two empty sets with ranges 3 and 5 differ.
            return sameBits && range == other.range;
        } else {
            return false;
        }
    }

    /**
     * Reads the outer set's range on every call, so if range grows during iteration the iterator
     * continues into the new positions.
     */
    public class BitSetIterator implements Iterator<Integer> {
        int currentBitIndex = -1;

        private BitSetIterator() {}

        public boolean hasNext() {
            return currentBitIndex < range - 1;
        }

        public Integer next() {
            return new Integer(nextInt());
        }

        public int nextInt() {
            if (currentBitIndex >= range - 1) {
                throw new NoSuchElementException();
            }
            // Pre-increment moves the cursor before reading, so the first call returns position 0.
            return get(++currentBitIndex) ? 1 : 0;
        }

        public void remove() {
            // Only a position that was already returned and is set may be removed; the cursor
            // stays put, and clearing an index below range leaves range unchanged.
            if (currentBitIndex < 0 || !get(currentBitIndex)) {
                throw new IllegalStateException("BitSetIterator: remove " + currentBitIndex);
            }
            clear(currentBitIndex);
        }
    }

}
