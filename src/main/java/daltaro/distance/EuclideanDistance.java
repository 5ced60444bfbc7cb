/*
 * Measures distance between two equal-length vectors as the square root of the mean squared
 * component difference. The same reference gives 0, and unequal sizes throw.
 */
package daltaro.distance;

import java.util.ArrayList;

/**
 * Berechnet den Euklidischen Abstand zwischen zwei Vektoren
 *
 */
public class EuclideanDistance implements IDistance {

    @Override
    public double getDistance(ArrayList<Double> first, ArrayList<Double> second) throws Exception {
        if(first == second) return 0;
        if(first.size() != second.size()) {
            throw new Exception("size mismatch between the two parameter-arrays.");
        }
        double distance = 0;
        for(int i = 0; i < first.size(); i++) {
            double d = first.get(i) - second.get(i);
            distance += d*d;
        }
        // Dividing by the length averages the squares, so (0,0) to (3,4) gives sqrt(25/2) ≈ 3.54.
        // Empty lists give NaN from 0/0.
        distance /= first.size();
        return Math.sqrt(distance);
    }
}
