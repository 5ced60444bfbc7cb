/*
 * Measures distance between two equal-length vectors as the mean absolute component difference.
 * The same reference gives 0, and unequal sizes throw.
 */
package daltaro.distance;

import java.util.ArrayList;

/**
 * Berechnet den Manhattan-Abstand zwischen zwei Vektoren
 *
 */
public class ManhattanDistance implements IDistance {
    /**
     * {@inheritDoc}
     */
    @Override
    public double getDistance(ArrayList<Double> first, ArrayList<Double> second) throws Exception {
        if(first == second) return 0;
        if(first.size() != second.size()) {
            throw new Exception("size mismatch between the two parameter-arrays.");
        }
        double distance = 0;
        for(int i = 0; i < first.size(); i++) {
            distance += Math.abs(first.get(i) - second.get(i));
        }
        // Averaging over the length means (0,0) to (3,4) gives (3+4)/2 = 3.5. Empty lists give NaN
        // from 0/0.
        distance /= first.size();
        return distance;
    }
}
