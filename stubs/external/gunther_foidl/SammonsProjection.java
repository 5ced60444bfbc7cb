// Stand-in for the outside library class external.gunther_foidl.SammonsProjection (Sammon's mapping),
// which no registry serves: a small working Sammon's mapping written from the callers in this project.
package external.gunther_foidl;

import java.util.Random;

/**
 * Sammon's mapping: places the objects in a low-dimensional space so that the
 * distances between them approximate the given (or computed Euclidean) distances.
 */
public class SammonsProjection {
  protected double distanceMatrix[][]=null;
  protected double projection[][]=null;
  protected int outputDimension=2;
  protected int maxIteration=100;
  /**
   * Whether to print the stress when the mapping is finished
   */
  protected boolean verbose=false;
  protected Random random=new Random(1);

  /**
   * @param data - one row per object; the Euclidean distances between the rows are approximated
   */
  public SammonsProjection(double data[][], int outputDimension, int maxIteration, boolean verbose) {
    this(euclideanDistances(data),null,outputDimension,maxIteration,verbose);
  }

  /**
   * @param distances - square matrix of distances
   * @param initialProjection - start coordinates; random coordinates are used if null
   */
  public SammonsProjection(double distances[][], double initialProjection[][], int outputDimension, int maxIteration,
                           boolean verbose) {
    distanceMatrix=distances;
    this.outputDimension=outputDimension;
    this.maxIteration=maxIteration;
    this.verbose=verbose;
    if (initialProjection!=null)
      projection=initialProjection;
    else
      initRandomProjection();
  }

  public static double[][] euclideanDistances(double data[][]) {
    int n=data.length;
    double d[][]=new double[n][n];
    for (int i=0; i<n; i++)
      for (int j=i+1; j<n; j++) {
        double sum=0;
        int nValid=0;
        for (int k=0; k<data[i].length; k++)
          if (!Double.isNaN(data[i][k]) && !Double.isNaN(data[j][k])) {
            double diff=data[i][k]-data[j][k];
            sum+=diff*diff;
            nValid++;
          }
        d[i][j]=d[j][i]=(nValid==0)?Double.NaN:Math.sqrt(sum*data[i].length/nValid);
      }
    return d;
  }

  protected void initRandomProjection() {
    int n=distanceMatrix.length;
    double max=0;
    for (double row[]:distanceMatrix)
      for (double v:row)
        if (!Double.isNaN(v) && v>max) max=v;
    if (max<=0) max=1;
    projection=new double[n][outputDimension];
    for (int i=0; i<n; i++)
      for (int k=0; k<outputDimension; k++)
        projection[i][k]=random.nextDouble()*max;
  }

  /**
   * Performs one pass over all pairs of objects, moving each pair towards its target distance
   * @param lambda - learning rate
   */
  protected void iterate(double lambda) {
    int n=distanceMatrix.length;
    for (int i=0; i<n; i++)
      for (int j=0; j<n; j++) {
        if (i==j) continue;
        double dij=distanceMatrix[i][j];
        if (Double.isNaN(dij)) continue;
        double Dij=distance(projection[i],projection[j]);
        if (Dij<1e-10) Dij=1e-10;
        double delta=lambda*(dij-Dij)/Dij/2;
        for (int k=0; k<outputDimension; k++) {
          double corr=delta*(projection[i][k]-projection[j][k]);
          projection[i][k]+=corr;
          projection[j][k]-=corr;
        }
      }
  }

  /**
   * The learning rate for the given iteration: decreases from 1 to 0.01
   */
  protected double getLambda(int iteration) {
    return (maxIteration<=1)?1:Math.pow(0.01,((double)iteration)/(maxIteration-1));
  }

  protected static double distance(double a[], double b[]) {
    double sum=0;
    for (int k=0; k<a.length; k++)
      sum+=(a[k]-b[k])*(a[k]-b[k]);
    return Math.sqrt(sum);
  }

  /**
   * Sammon's stress of the current projection
   */
  public double computeStress() {
    double sumD=0, sum=0;
    for (int i=0; i<distanceMatrix.length; i++)
      for (int j=i+1; j<distanceMatrix.length; j++) {
        double dij=distanceMatrix[i][j];
        if (Double.isNaN(dij) || dij<=0) continue;
        double diff=dij-distance(projection[i],projection[j]);
        sumD+=dij;
        sum+=diff*diff/dij;
      }
    return (sumD>0)?sum/sumD:0;
  }

  public void CreateMapping() {
    for (int it=0; it<maxIteration; it++)
      iterate(getLambda(it));
    if (verbose)
      System.out.println("Sammon's mapping: "+maxIteration+" iterations, stress="+computeStress());
  }

  public double[][] getProjection() {
    return projection;
  }
}
