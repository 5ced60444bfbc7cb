package melanie.som.jsompak;

/**
 *
 * Object for storing the current set of parameters used in the construction of a SOM.
 * Does nothing but provide accessor methods to the parameter values.
 *
 *
 */
public class JSomPakParams {

	/**
	 * Fields ending in 1 belong to the first training step and those ending in 2 to the second.
	 */
	private int xDim, yDim;
	private long rLen1;
	private long rLen2;
	private int radius1;
	private int radius2;
	/**
	 * Alphas are kept as double, but JSomPak.vsom takes a float, so callers narrow the value.
	 */
	private double alpha1;
	private double alpha2;
	private boolean linInit;


	/**
	 *
	 * @param alpha1 The alpha value during the first step of training
	 * @param alpha2 The alpha value during the second step of training
	 * @param linInit The way by which the SOM map is initialized (linear if true, otherwise random)
	 * @param len1 The length of the first training step (in iterations)
	 * @param len2 The length of the second training step (in iterations)
	 * @param radius1 The radius during the first training step
	 * @param radius2 The radius during the second training step
	 * @param xDim The width of the SOM
	 * @param yDim The height of the SOM
	 */
	public JSomPakParams(double alpha1, double alpha2, boolean linInit, long len1, long len2, int radius1, int radius2, int xDim, int yDim) {
		// radius1, radius2, xDim and yDim are four consecutive int parameters. Passing them in the
		// wrong order still compiles.
		this.alpha1 = alpha1;
		this.alpha2 = alpha2;
		this.linInit = linInit;
		this.rLen1 = len1;
		this.rLen2 = len2;
		this.radius1 = radius1;
		this.radius2 = radius2;
		this.xDim = xDim;
		this.yDim = yDim;
	}

	public int getXDim() {
		return xDim;
	}

	public int getYDim() {
		return yDim;
	}

	public long getRLen1() {
		return this.rLen1;
	}

	public long getRLen2() {
		return this.rLen2;
	}

	public int getRadius1() {
		return this.radius1;
	}

	public int getRadius2() {
		return this.radius2;
	}

	public double getAlpha1() {
		return this.alpha1;
	}

	public double getAlpha2() {
		return this.alpha2;
	}

	public boolean isLinInit() {
		return this.linInit;
	}


}
