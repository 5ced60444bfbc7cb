/*
 * Computes a Sammon-style mapping of a DataModel's elements into numDimensions coordinates. start
 * seeds integer coordinates and computes the original-space distances once. It then runs
 * maxIterations+1 passes that visit element pairs in shuffled order and move both points of each
 * pair so their projected distance approaches the original one. A learning rate lambda decays from
 * 1 toward 0.01 over the passes. The stress is printed after each pass, and the final coordinates
 * replace all features of a cloned model as SPDim1..n.
 */
package daltaro.sammon;

import daltaro.distance.IDistance;

import java.util.ArrayList;
import java.util.Random;

import model.DataEntry;
import model.DataModel;

/**
 * Diese Klasse bietet die Berechnung von Sammons Mapping
 *
 */
public class SammonsProjection {
    private DataModel dataModel;
    private IDistance distanceCalculator;

    /**
     * Only stores the references; all computation happens in start.
     */
    public SammonsProjection(DataModel dataModel, IDistance distanceCalculator) {
        this.dataModel = dataModel;
        this.distanceCalculator = distanceCalculator;
    }

    /**
     * The loop bound uses <=, so maxIterations=10 runs 11 passes.
     */
    public DataModel start(int numDimensions, int maxIterations) {
        int numElements = dataModel.getElementCount();

        // initialisiere projezierte Koordinaten für Elemente
        Random r = new Random();
        ArrayList<ArrayList<Double>> elementCoordinates = new ArrayList<ArrayList<Double>>(numElements);
        for (int elementId = 0; elementId < numElements; elementId++) {
            ArrayList<Double> features = new ArrayList<Double>(numDimensions);
            for (int dimId = 0; dimId < numDimensions; dimId++) {
                // Starting coordinates are whole numbers in [0, numElements) from an unseeded
                // Random.
                features.add(dimId, (double)r.nextInt(numElements));
            }
            elementCoordinates.add(elementId, features);
        }

        // contains indices of elements, will be shuffled each iteration
        int[] indicesI = new int[numElements];
        // With two independent permutations, each pass visits every ordered pair with distinct
        // indices once, in random order, so each unordered pair is adjusted twice.
        int[] indicesJ = new int[numElements];
        for(int i=0;i<numElements;i++){
            indicesI[i]=i;
            indicesJ[i]=i;
        }

        // Berechne die Distanzen/Abweichungen im orginären Raum
        double[][] disparityMatrix = calculateDisparityMatrix();

        // Lernrate
        double lambda = 1.0;

        // calculate distances and every iteration calculate the stress.
        for (int iteration = 0; iteration <= maxIterations; iteration++) {
            //shuffle indices
            FisherYatesShuffle(indicesI,r);
            FisherYatesShuffle(indicesJ,r);

            // Projeziere
            for(int i=0;i<numElements;i++){
                double[] distancesI = disparityMatrix[indicesI[i]];
                ArrayList<Double> projectionI = elementCoordinates.get(indicesI[i]);

                for(int j=0;j<numElements;j++){
                    if(indicesI[i]!=indicesJ[j]){

                        ArrayList<Double> projectionJ = elementCoordinates.get(indicesJ[j]);
                        // dij is the original distance, while Dij is recomputed per pair because
                        // earlier corrections in the same pass have already moved the points.
                        double dij = distancesI[indicesJ[j]];

                        // Dij stays 1 if getDistance throws.
                        double Dij = 1;
                        try{
                            Dij = distanceCalculator.getDistance(projectionI,projectionJ);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if(Dij == 0){
                            // A tiny value replaces zero to avoid dividing by zero, and coincident
                            // points still get zero correction because their coordinate
                            // differences are 0.
                            Dij = 0.0000000001;
                        }

                        // delta is positive when the original distance is larger, pushing the pair
                        // apart along xI − xJ, and negative when it is smaller, pulling them
                        // together. For example, dij=2, Dij=1 and lambda=1 give delta=1.
                        double delta = lambda * (dij - Dij) / Dij ;
                        for(int k=0;k<numDimensions;k++){
                            double elementIK = projectionI.get(k);
                            double elementJK = projectionJ.get(k);
                            // Korrektur direkt auf beide Projektionen anwenden
                            double correction = delta * (elementIK - elementJK);

                            // Both points move immediately and by equal opposite amounts, so later
                            // pairs in the pass see the new positions.
                            projectionI.set(k,elementIK+correction);
                            projectionJ.set(k,elementJK-correction);
                        }
                    }
                }
            }


            // Stress is measured on a freshly built distance matrix after the pass.
            double stress = calculateStress(numElements, disparityMatrix, calculateDistances(elementCoordinates));
            System.out.println(String.format("[%2d] stress=%.7f", iteration, stress));

            //change lambda from 1 to 0.01 over the iterations
            double ratio = ((double)iteration)/((double)maxIterations);
            lambda = Math.pow(0.01,ratio);
        }


        // Erstelle neues Model und speichere projezierte Koordinaten
        DataModel result = dataModel.clone();

        // Key i matches row i of the disparity matrix and coordinate list i.
        ArrayList<String> elementKeys = dataModel.getKeys();

        //Remove all features
        for(int i=0;i<dataModel.getFeatureCount();i++){
            String feature = dataModel.getFeatureName(i);
            result.removeFeature(feature);
        }

        // Füge projezierte Koordinaten hinzu
        for (int dim = 0; dim < numDimensions; dim++) {
            String featurename = "SPDim" + (dim + 1);
            result.addFeature(featurename);
            for (int i = 0; i < numElements; i++) {
                result.setFeature(elementKeys.get(i), featurename, elementCoordinates.get(i).get(dim));
            }
        }

        return result;
    }


    /**
     * Gathers the feature vectors in getKeys order and returns their original-space distance
     * matrix.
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
        return calculateDistances(elementFeatures);
    }

    /**
     * Berechnet alle Distanzen zwischen den Elementen.
     * 
     * @param elementCoordinates Koordinaten der Elemente
     */
    private double[][] calculateDistances(ArrayList<ArrayList<Double>> elementCoordinates) {
        // The matrix is new, so a pair whose getDistance throws stays 0.
        double[][] distanceMatrix = new double[elementCoordinates.size()][elementCoordinates.size()];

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

        return distanceMatrix;
    }

    /**
     * Berechnet die Sammon-Stress Funktion.
     *
     * @param numElements Anzahl der Elemente/Vektoren
     * @param disparityMatrix Distanzen im orginialen Raum
     * @param distanceMatrix Distanzen im projezierten Raum
     * @return stress-Funktionswert
     */
    private double calculateStress(int numElements, double[][] disparityMatrix, double[][] distanceMatrix) {
        // Stress is the sum over pairs i<j of (disparity − distance)²/disparity, divided by the
        // sum of disparities. One pair with disparity 4 and distance 2 gives (4/4)/4 = 0.25. A
        // zero disparity uses 0.1 as the divisor instead.
        double sumDisparity = 0;
        for (int i = 0; i < numElements; i++) {
            for (int j = i+1; j < numElements; j++) {
                sumDisparity += disparityMatrix[i][j];
            }
        }

        double stress = 0;
        for (int i = 0; i < numElements; i++) {
            for (int j = i+1; j < numElements; j++) {
                double distance = (disparityMatrix[i][j] - distanceMatrix[i][j]);
                if(disparityMatrix[i][j] != 0) {
                    stress += distance * distance / disparityMatrix[i][j];
                } else {
                    stress += distance * distance / 0.1;
                }
            }
        }
        
        return stress/sumDisparity;
    }

    /**
     * Computes the same normalized stress as MultidimensionalScaling.calculateStress: the doubled
     * squared differences over the squared projected distances, under a square root.
     */
    private double calculateStressMDS(int numElements, double[][] disparityMatrix, double[][] distanceMatrix) {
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
     * Shuffles in place by swapping each position i, from the end down, with a random position in
     * [0, i]. Arrays of length 0 or 1 stay unchanged.
     */
    void FisherYatesShuffle(int[] indices, Random rnd) {
        for (int i = indices.length - 1; i > 0; i--)  {
            int pos = rnd.nextInt(i + 1);
            int tmp = indices[i];
            indices[i] = indices[pos];
            indices[pos] = tmp;
        }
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
