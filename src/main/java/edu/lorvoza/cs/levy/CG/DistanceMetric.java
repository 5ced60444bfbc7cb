package edu.lorvoza.cs.levy.CG;

/** This is the base class for defining a distance metric. 
 *  Programmers wishing to add a new distance metric to the package
 *  must sub-class this class implementing the method distance. 
 *  Alternatively, you can choose one of the existing metrics. 
 */
public abstract class DistanceMetric {
   /**
    * This method must be overridden to define a distance metric. The method should implement
    * a metric defined on the whole space/subspace of the coordinates.
    * @param x: first point;
    * @param y: second point.
    * @return distance between x and y
    * @throws An exception might be thrown if x or y have bad values or are incompatible with each other.
    * This also depends on the particular implementation. 
    * 
    */ 
   protected abstract double distance (double [] x, double [] y);

}
