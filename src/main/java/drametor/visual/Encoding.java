/*
 * Sorts a numeric attribute value into a class by comparing it with ascending break values, and
 * keeps a color and a filter value for each class. The last class is kept for NaN values.
 * set(breaks, colors) must run before set(filtered), whose assertion reads colors, and classFor
 * needs an attribute name from set(String).
 */
package drametor.visual;

import java.io.Serializable;

import drametor.model.Attributable;

public class Encoding implements Serializable {
    private static final long serialVersionUID = 1L;

    private String attribute = null;
    private float[] breaks = null;
    private float[][] colors = null;
    private float[] filtered = null;

    public void set(float[] breaks, float[][] colors) {
        assert breaks.length == colors.length - 1;

        this.breaks = new float[breaks.length];
        System.arraycopy(breaks, 0, this.breaks, 0, breaks.length);

        this.colors = new float[colors.length][];
        for (int i = 0; i < colors.length; i++) {
            // Each color copy has room for four floats, so a longer input color throws and a
            // shorter one leaves its trailing components at zero.
            this.colors[i] = new float[4];
            System.arraycopy(colors[i], 0, this.colors[i], 0, colors[i].length);
        }
    }

    public void set(float[] filtered) {
        assert colors.length == filtered.length;

        this.filtered = new float[filtered.length];
        System.arraycopy(filtered, 0, this.filtered, 0, filtered.length);
    }

    public void set(String attribute) {
        this.attribute = attribute;
    }

    public String attribute() {
        return attribute;
    }

    public float[] classColor(int cl) {
        return colors[cl];
    }

    public float classBreak(int cl) {
        return breaks[cl];
    }

    public float classFiltered(int cl) {
        return filtered[cl];
    }

    public void toggleFiltered(int cl) {
        // Flips the value between 0 and 1 when it holds one of those two values.
        filtered[cl] = 1.0f - filtered[cl];
    }

    public int classCount() {
        return colors.length;
    }

    public int classForNaN() {
        return colors.length - 1;
    }

    public int classFor(Attributable attributable) {
        return classFor(((Number)attributable.getAttribute(attribute)).floatValue());
    }

    /**
     * Returns the first class whose break is greater than the value, and the last break's class
     * for values at or above every break. Example with breaks {1,2} and three classes: 0.5 gives
     * 0, 1.5 gives 1, 5 gives 1 and NaN gives 2.
     */
    private int classFor(float dataValue) {
        if (Float.isNaN(dataValue))
            return classForNaN();

        for (int c = 0; c < breaks.length; c++) {
            if (dataValue < breaks[c])
                return c;
        }
        return breaks.length - 1;
    }
}
