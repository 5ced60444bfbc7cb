/*
 * Carries one training's settings: the constructor takes the map size and the main phase,
 * setInitialPhase optionally adds the ordering phase, and the getters hand the values out
 * unchanged.
 */
package cyvoNix.som;

/**
 * Parameters of one SOM training: size, initialisation and the two training phases. The ordering
 * phase ("...I": iterations, radius, rate) runs first, then the main phase starts with radius
 * learningDistanceInitial and rate learningRateInitial. learningDistanceFinal is the "Learning Radius"
 * of the tool's form, kept with the SOM.
 */
public class SomParameterSet {

	/**
	 * Map width, height and prototype vector length; Som(SomParameterSet) allocates its grid from
	 * these three.
	 */
	private int xdim, ydim, vdim;
	private int globalIterations;
	/**
	 * Stored as a flag; the constructor's int becomes true for any nonzero value, 1 or -1 alike.
	 */
	private boolean linInit;
	private double learningDistanceInitial;
	private double learningDistanceFinal;
	private double learningRateInitial;

	/**
	 * Ordering phase values; they stay 0, Java's default, until setInitialPhase is called.
	 */
	private int globalIterationsI;
	private double learningDistanceInitialI;
	private double learningRateInitialI;

	/**
	 * @param linInit 0 for random initialisation, else linear
	 */
	public SomParameterSet(int xdim, int ydim, int vdim, int globalIterations, int linInit, double learningDistanceInitial,
			double learningDistanceFinal, double learningRateInitial) {
		this.xdim = xdim;
		this.ydim = ydim;
		this.vdim = vdim;
		this.globalIterations = globalIterations;
		this.linInit = linInit != 0;
		this.learningDistanceInitial = learningDistanceInitial;
		this.learningDistanceFinal = learningDistanceFinal;
		this.learningRateInitial = learningRateInitial;
	}

	/**
	 * Sets the ordering phase; without it the phase has 0 iterations and is skipped.
	 */
	public void setInitialPhase(int globalIterationsI, double learningDistanceInitialI, double learningRateInitialI) {
		// Can be called again to replace the ordering phase; the values are stored as given,
		// without range checks.
		this.globalIterationsI = globalIterationsI;
		this.learningDistanceInitialI = learningDistanceInitialI;
		this.learningRateInitialI = learningRateInitialI;
	}

	public int getXdim() {
		return xdim;
	}

	public int getYdim() {
		return ydim;
	}

	public int getVdim() {
		return vdim;
	}

	public boolean getLinInit() {
		return linInit;
	}

	public int getGlobalIterations() {
		return globalIterations;
	}

	public double getLearningDistanceInitial() {
		return learningDistanceInitial;
	}

	public double getLearningDistanceFinal() {
		return learningDistanceFinal;
	}

	public double getLearningRateInitial() {
		return learningRateInitial;
	}

	public int getGlobalIterationsI() {
		return globalIterationsI;
	}

	public double getLearningDistanceInitialI() {
		return learningDistanceInitialI;
	}

	public double getLearningRateInitialI() {
		return learningRateInitialI;
	}
}
