/*
 * Holds the current value of each criterion, together with an adjustable min/max range and the
 * fixed bounds that range may not pass. Every change is broadcast to Observers: RangeChange for a
 * moved limit, ValueChange for moved values, and no argument when the whole value array is
 * replaced. The arrays are held by reference, so setRanges must be given arrays sized for every
 * criterion before any setter is used.
 */
package valralio;

import java.util.Observable;

public class EPHPoint extends Observable
{
    public static final int CHANGE_CRIT = 0;
    public static final int CHANGE_CRIT_Z = 1;
    public static final int CHANGE_CRIT_XY = 2;
    private double val[];
    private double min[];
    private double max[];
    private double bottomBound[];
    private double topBound[];

    public class RangeChange
    {
        public int crit = -1;

        RangeChange(int crit)
        {
            this.crit = crit;
        }
    }

    public class ValueChange
    {
        /**
         * The type stays CHANGE_CRIT, and crit2 stays -1, for single-criterion changes.
         */
        public int type = CHANGE_CRIT;
        public int crit1 = -1;
        public int crit2 = -1;

        ValueChange(int crit1)
        {
            this.crit1 = crit1;
        }

        ValueChange(int type, int crit1, int crit2)
        {
            this.type = type;
            this.crit1 = crit1;
            this.crit2 = crit2;
        }
    }

    public EPHPoint()
    {
        this(null, null, null, null, null);
    }

    public EPHPoint(double val[], double min[], double max[], double bottomBound[], double topBound[])
    {
        setRanges(min, max, bottomBound, topBound);
        setValue(val);
    }

    public double getMax(int crit)
    {
        return max[crit];
    }

    public double getMin(int crit)
    {
        return min[crit];
    }

    public double[] getValue()
    {
        return val;
    }

    public double getValue(int crit)
    {
        return val[crit];
    }

    /**
     * Accepted only when above the current minimum, then clamped to topBound. If it would fall
     * below the value, forceVal pushes the value down (notifying a ValueChange first); otherwise
     * the maximum stops at the value. Example: value 7, setMax(c, 4, false) sets the maximum to 7.
     */
    public void setMax(int crit, double newVal, boolean forceVal)
    {
        if(newVal > min[crit])
        {
            if(newVal > topBound[crit])
                newVal = topBound[crit];
            if(newVal < val[crit])
                if(forceVal)
                    setValue(crit, newVal);
                else
                    newVal = val[crit];
            max[crit] = newVal;
            setChanged();
            notifyObservers(new RangeChange(crit));
        }
    }

    /**
     * Mirror of setMax: the limit must stay below the maximum, is raised to bottomBound, and
     * either drags the value up or stops at it.
     */
    public void setMin(int crit, double newVal, boolean forceVal)
    {
        if(newVal < max[crit])
        {
            if(newVal < bottomBound[crit])
                newVal = bottomBound[crit];
            if(newVal > val[crit])
                if(forceVal)
                    setValue(crit, newVal);
                else
                    newVal = val[crit];
            min[crit] = newVal;
            setChanged();
            notifyObservers(new RangeChange(crit));
        }
    }

    public void setRanges(double min[], double max[], double bottomBound[], double topBound[])
    {
        this.min = min;
        this.max = max;
        this.bottomBound = bottomBound;
        this.topBound = topBound;
    }

    public void setValue(int crit, double newVal)
    {
        val[crit] = newVal;
        setChanged();
        notifyObservers(new ValueChange(crit));
    }

    /**
     * Two values change under one notification so observers see a single XY move.
     */
    public void setValue(int crit1, double newVal1, int crit2, double newVal2)
    {
        val[crit1] = newVal1;
        val[crit2] = newVal2;
        setChanged();
        notifyObservers(new ValueChange(CHANGE_CRIT_XY, crit1, crit2));
    }

    public void setValue(double val[])
    {
        this.val = val;
        setChanged();
        notifyObservers();
    }
}
