/*
 * Projects the elements of a DataModel into numDimensions coordinates by iteratively lowering a
 * stress measure. start seeds random coordinates and computes the original-space distances once
 * through the injected IDistance. Each iteration then recomputes projected distances, rescales the
 * disparity matrix toward them, computes stress, checks the stop conditions and moves every
 * element. The disparity matrix and a running scale factor carry over between iterations. At the
 * end the coordinates are divided by that factor and written into a clone whose features are
 * replaced by MDSDim1..n.
 */
package daltaro.mds;

import daltaro.distance.IDistance;

import java.util.ArrayList;
import java.util.Random;

import model.DataEntry;
import model.DataModel;

public class MultidimensionalScaling {
    private DataModel dataModel;
    private IDistance distanceCalculator;

    /**
     * Only stores the references; all computation happens in start.
     */
    public MultidimensionalScaling(DataModel dataModel, IDistance distanceCalculator) {
        this.dataModel = dataModel;
        this.distanceCalculator = distanceCalculator;
    }

    /**
     * The loop stops once stress is at or below stopStressFactor, or once stress changes by less
     * than minImprovement from the previous iteration. Because last_stress starts at 0, the first
     * iteration already stops if its stress is below minImprovement.
     */
    public DataModel start(int numDimensions, int maxIterations, double stopStressFactor, double minImprovement) {
        int numElements = dataModel.getElementCount();

        // initialisiere projezierte Koordinaten für Elemente
        Random r = new Random();
        ArrayList<ArrayList<Double>> elementCoordinates = new ArrayList<ArrayList<Double>>(numElements);
        for (int elementId = 0; elementId < numElements; elementId++) {
            ArrayList<Double> features = new ArrayList<Double>(numDimensions);
            for (int dimId = 0; dimId < numDimensions; dimId++) {
                // Starting coordinates are uniform in [0,1) from an unseeded Random, so repeated
                // runs give different layouts.
                features.add(dimId, r.nextDouble());
            }
            elementCoordinates.add(elementId, features);
        }

        // Berechne die Distanzen/Abweichungen im orginären Raum
        double[][] disparityMatrix = calculateDisparityMatrix();
        // matrix für die projezierten distanzen
        double[][] distanceMatrix = new double[numElements][numElements];
        // This is the product of every per-iteration disparity scale, so the coordinates can be
        // mapped back to the original distance scale.
        double disparityFactor = 1.0; // Skalierungsfaktor für die Dissimilarities/Abweichungen

        // This buffer lets every element be updated from the previous iteration's coordinates
        // before any are overwritten.
        double[][] newCoords = new double[numElements][numDimensions];

        double last_stress = 0.0, alpha=1.0;

        // Iteriere mithilfe von Smacof-MDS
        for (int iteration = 0; iteration < maxIterations; iteration++) {
            // Berechne Distanzen im projezierten Raum
            calculateDistances(elementCoordinates, distanceMatrix);

            // Skaliere die Disparities
            disparityFactor *= adjustDisparities(distanceMatrix, disparityMatrix);

            // Berechne die Stress-Funktion
            double stress = calculateStress(numElements, disparityMatrix, distanceMatrix);
            System.out.println(String.format("[%2d] stress=%.7f", iteration, stress));
            
            // Abbruchbedingungen 
            // Stressminimierung
            if (stress <= stopStressFactor) {
                System.out.println("Stopping after " + (iteration + 1) + " Iterations: Stress Factor is smaller than " + stopStressFactor);
                break;
            }
            //Zu kleine Verbesserung
            if (Math.abs(stress - last_stress) < minImprovement) {
                System.out.println("Stopping after " + (iteration + 1) + " Iterations: Too small improvement ( < " + minImprovement + " )");
                break;
            }
            last_stress = stress;

            // Projeziere
            for(int i=0;i<numElements;i++){
                ArrayList<Double> iCoords = elementCoordinates.get(i);
                for(int dim=0;dim<numDimensions;dim++){
                    // For each dimension, one term is summed per other element j, and the sum is
                    // divided by numElements.
                    double value = 0, xI = iCoords.get(dim);
                    for(int j=0;j<numElements;j++){
                        if(j!=i){
                            double xJ = elementCoordinates.get(j).get(dim);
                            double dIJ = distanceMatrix[i][j];
                            //todo: vllt statt 0 epsilon?
                            if(dIJ!=0.0){
                                // Each term shifts xI relative to xJ by how far the projected
                                // distance differs from the disparity. For example, xI=0, xJ=2,
                                // dIJ=2 and disparity 1 give 0 + 2·(1 − 0.5) = 1, the midpoint.
                                value += xI + alpha * (xJ - xI) * (1-disparityMatrix[i][j]/dIJ);
                            } else {
                                // Coincident points give no direction and no division by zero, so
                                // the term is just xI.
                                value += xI;//this is like the disparity of i to i is 0, that means, i projects to the same point.
                            }
                        }
                    }
                    newCoords[i][dim] = value / numElements;
                }
            }

            // The copy runs only after all new positions exist, so no update sees an already-moved
            // element.
            for(int i=0;i<numElements;i++) {
                ArrayList<Double> iCoords = elementCoordinates.get(i);
                for(int dim=0;dim<numDimensions;dim++){
                    iCoords.set(dim,newCoords[i][dim]);
                }
            }
            // Stoppe die Iterationen, wenn das Maximum an Iterationen erreicht ist
            if (iteration == maxIterations - 1) {
                System.out.println("Stopping after " + (iteration+1) + " Iterations: Max iterations reached.");
            }
        }

        //kinda like normalisation...
        scaleCoords(elementCoordinates,(1.0/disparityFactor));

        // Erstelle neues Model und speichere projezierte Koordinaten
        DataModel result = dataModel.clone();

        // Row i of every matrix and coordinate list belongs to key i in this order, as in
        // calculateDisparityMatrix.
        ArrayList<String> elementKeys = dataModel.getKeys();

        //Remove all features
        for(int i=0;i<dataModel.getFeatureCount();i++){
            String feature = dataModel.getFeatureName(i);
            result.removeFeature(feature);
        }

        // Füge projezierte Koordinaten hinzu
        for (int dim = 0; dim < numDimensions; dim++) {
            String featurename = "MDSDim" + (dim + 1);
            result.addFeature(featurename);
            for (int i = 0; i < numElements; i++) {
                result.setFeature(elementKeys.get(i), featurename, elementCoordinates.get(i).get(dim));
            }
        }

        return result;
    }

    /**
     * The scale is the mean ratio of projected to original distance over pairs with a nonzero
     * disparity, so ratios 2 and 4 give 3. The disparities are multiplied by this scale, and it is
     * returned. With no nonzero disparity, 0/0 makes it NaN.
     */
    private double adjustDisparities(double[][] distanceMatrix, double[][] disparityMatrix) {
        double factor = 0;
        int fields = 0;
        for (int i = 0; i < distanceMatrix.length; i++) {
            for (int j = 0; j < i; j++) {
                double disparityIJ = disparityMatrix[i][j];
                if(disparityIJ != 0) {
                    factor += distanceMatrix[i][j] / disparityIJ;
                    fields++;
                }
            }
        }
        factor /= fields;

        scaleMatrix(disparityMatrix, factor);
        return factor;
    }

    /**
     * The lower triangle is scaled and mirrored, which keeps the matrix symmetric and leaves the
     * diagonal untouched.
     */
    private void scaleMatrix(double[][] matrix, double factor) {
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < i; j++) {
                double newValue = factor * matrix[i][j];
                matrix[i][j] = newValue;
                matrix[j][i] = newValue;
            }
        }
    }
    
    private void scaleCoords(ArrayList<ArrayList<Double>> elementCoordinates, double factor) {
        for(ArrayList<Double> iCoords : elementCoordinates) {
            for(int dim=0;dim<iCoords.size();dim++) {
                iCoords.set(dim,factor * iCoords.get(dim));
            }
        }
    }

    /**
     * Collects the feature vectors in getKeys order and returns their pairwise original-space
     * distances.
     */
    private double[][] calculateDisparityMatrix() {
        int numElements = dataModel.getElementCount();

        // Erstelle arraylist mit allen Elementen/Vektoren
        ArrayList<ArrayList<Double>> elementFeatures = new ArrayList<ArrayList<Double>>(numElements);
        ArrayList<String> elementKeys = dataModel.getKeys();
        for (int i = 0; i < numElements; i++) {
            DataEntry current = dataModel.get(elementKeys.get(i));
            elementFeatures.add(current.getFeatures());
        }

        // Berechne die Distanzen im ursprünglichen Raum
        double[][] disparityMatrix = new double[numElements][numElements];
        calculateDistances(elementFeatures, disparityMatrix);
        return disparityMatrix;
    }

    /**
     * Berechnet alle Distanzen zwischen den Elementen.
     * 
     * @param elementCoordinates Koordinaten der Elemente
     * @param distanceMatrix Matrix in der die Distanzen gespeichert werden
     */
    private void calculateDistances(ArrayList<ArrayList<Double>> elementCoordinates, double[][] distanceMatrix) {
        // Fills the lower triangle and mirrors it. If getDistance throws, the trace is printed and
        // that pair keeps its earlier value, which is the previous iteration's distance when the
        // matrix is reused.
        for (int i = 0; i < elementCoordinates.size(); i++) {
            distanceMatrix[i][i] = 0;
            for (int j = 0; j < i; j++) {
                try {
                    double distance = distanceCalculator.getDistance(elementCoordinates.get(i), elementCoordinates.get(j));
                    distanceMatrix[i][j] = distance;
                    distanceMatrix[j][i] = distance;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Berechnet die stress 1 Funktion.
     *
     * @param numElements Anzahl der Elemente/Vektoren
     * @param disparityMatrix Distanzen im orginialen Raum
     * @param distanceMatrix Distanzen im projezierten Raum
     * @return stress-Funktionswert
     */
    private double calculateStress(int numElements, double[][] disparityMatrix, double[][] distanceMatrix) {
        // Doubles the squared differences over pairs j<i, divides by the squared projected
        // distances over those pairs and takes the square root. One pair with disparity 3 and
        // distance 2 gives sqrt(2/4) ≈ 0.71.
        double stress = 0;
        for (int i = 0; i < numElements; i++) {
            for (int j = 0; j < i; j++) {
                double distance = (disparityMatrix[i][j] - distanceMatrix[i][j]);
                stress += 2 * distance * distance;
            }
        }
        
        double quaddist = 0;
        for (int i = 0; i < numElements; i++) {
            for (int j = 0; j < i; j++) {
                quaddist += distanceMatrix[i][j]*distanceMatrix[i][j];
            }
        }

        return Math.sqrt(stress / quaddist);
    }

    /**
     * Prints the lower triangle row by row with four decimals, ending each row with a dash.
     */
    private void printMatrix(double[][] matrix) {
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < i; j++) {
                System.out.print(String.format("%.4f\t", matrix[i][j]));
            }
            System.out.println("-");
        }
    }
}
