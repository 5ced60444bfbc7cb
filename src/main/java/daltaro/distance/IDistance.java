/*
 * Contract for distance measures between two feature vectors, which may throw on invalid input.
 */
package daltaro.distance;

import java.util.ArrayList;

/**
 * Bietet Funktionen für Distanzberechnungen
 *
 */
public interface IDistance {
    double getDistance(ArrayList<Double> first, ArrayList<Double> second) throws Exception;
}
