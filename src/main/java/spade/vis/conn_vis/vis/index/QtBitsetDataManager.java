/*
 * Supplies the value operations a quadtree uses for bitset payloads. Inserts merge sets by union,
 * deletes strip bits with and-not, and four sibling values merge only when they match. Most
 * operations change the passed value in place and return that same object.
 */
package spade.vis.conn_vis.vis.index;

import de.torbevio.utils.IterableBitSet;
import de.torbevio.utils.spatial.index.QuadTreeDataManager;

/**
 * A quadtree data manager which aggregates bitsets by or-ing them and removes
 * deleted bits with and-not.
 */
public class QtBitsetDataManager implements QuadTreeDataManager<IterableBitSet>
{

    // ----- public methods -------------------------------------------------- //

    @Override
    public boolean updatedBy(IterableBitSet oldValue, IterableBitSet newValue)
    {
        // A change is reported when the values differ. Going from null to non-null counts as a
        // change, while null to null does not.
        return oldValue != null ? !oldValue.equals(newValue) : newValue != null;
    }

    @Override
    public IterableBitSet updateOnDelete(IterableBitSet aggregateValue, IterableBitSet deletedValue)
    {
        // The deleted value's bits are cleared in the aggregate itself, and that same object is
        // returned.
        aggregateValue.andNot(deletedValue);
        return aggregateValue;
    }

    @Override
    public IterableBitSet updateOnInsert(IterableBitSet aggregateValue, IterableBitSet insertedValue)
    {
        if (aggregateValue != null)
        {
            aggregateValue.or(insertedValue);
        }
        else
        {
            // The first inserted value is copied so the aggregate never shares storage with it.
            // For example, later inserting {3, 5} into a copied {1, 3} gives {1, 3, 5}.
            aggregateValue = insertedValue != null ? new IterableBitSet(insertedValue) : null;
        }
        return aggregateValue;
    }

    @Override
    public IterableBitSet copy(IterableBitSet value)
    {
        return value != null ? new IterableBitSet(value) : null;
    }

    @Override
    public boolean canUnify(IterableBitSet llValue, IterableBitSet tlValue, IterableBitSet trValue,
        IterableBitSet lrValue)
    {
        IterableBitSet[] values =
        { llValue, tlValue, trValue, lrValue };
        int fnn = firstNonNull(values);
        if (fnn >= 0)
        {
            IterableBitSet seed = values[fnn];
            boolean canUnify = true;
            for (int i = 0; i < 4 && canUnify; i++)
            {
                if (i != fnn)
                {
                    // A null sibling fails equals. Unification therefore needs all four values
                    // equal and non-null, or all four null.
                    canUnify &= seed.equals(values[i]);
                }
            }
            return canUnify;
        }
        return true;
    }

    @Override
    public IterableBitSet unify(IterableBitSet llValue, IterableBitSet tlValue, IterableBitSet trValue,
        IterableBitSet lrValue)
    {
        // This relies on canUnify having found the four values equal, so the lower-left value
        // stands for all of them.
        return llValue;
    }

    /**
     * Returns the result of merging <code>newValue</code> into <code>oldValue</code>,
     * i.e. a copy of <code>newValue</code> if <code>oldValue</code> is null,
     * <code>oldValue | newValue</code> otherwise, or the cleared
     * <code>oldValue</code> if <code>newValue</code> is null.
     *
     * @param oldValue
     * @param newValue
     */
    @Override
    public IterableBitSet insert(IterableBitSet oldValue, IterableBitSet newValue)
    {
        if (oldValue == null)
        {
            oldValue = new IterableBitSet(newValue);
        }
        else if (newValue != null)
        {
            oldValue.or(newValue);
        }
        else
        {
            oldValue.clear();
        }
        return oldValue;
    }

    /**
     * Returns the result of clearing <code>oldvalue</code>.
     *
     * @param oldValue
     */
    @Override
    public IterableBitSet remove(IterableBitSet oldValue)
    {
        oldValue.clear();
        return oldValue;
    }

    // ----- protected methods ----------------------------------------------- //
    protected boolean allNull(IterableBitSet... values)
    {
        boolean allNull = true;
        int i = 0;
        // The loop body is empty; the update clause checks one entry per pass and stops at the
        // first non-null entry. An empty array yields true.
        for (; allNull && i < values.length; allNull &= values[i++] == null)
        {
            ;
        }
        return allNull;
    }

    protected int firstNonNull(IterableBitSet... values)
    {
        IterableBitSet hit = null;
        int i = 0;
        for (; hit == null && i < values.length; hit = values[i++])
        {
            ;
        }
        // The increment runs after each read, so i ends one past the hit. For (null, a, b), i ends
        // at 2 and 1 is returned. A result of -1 means no entry is non-null.
        return hit != null ? i - 1 : -1;
    }

}
