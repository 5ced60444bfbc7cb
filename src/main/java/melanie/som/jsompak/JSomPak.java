package melanie.som.jsompak;

import cyvoNix.config.Config;

import java.io.File;
import java.util.Vector;

/**
 * Java wrapper for the native SomPak library. The library is loaded from the
 * application directory.
 *
 */
public class JSomPak {

	/**
	 * Passed as the "-v" value to every native call except visual().
	 */
	private static String VERBOSE = "0";

	static {
		// The data model property is "32" or "64" on HotSpot JVMs and "?" where it is missing. The
		// bit width becomes part of the library name, so a 64-bit JVM loads "JSomPak64" (mapped to
		// "libJSomPak64.so" on Linux or "JSomPak64.dll" on Windows).
		String bits = System.getProperty("sun.arch.data.model", "?");
		String libName = System.mapLibraryName("JSomPak" + bits);
		System.out.println("SOM library name = [" + libName + "]");
		File lib = new File(Config.ownPath + "/" + File.separatorChar + libName);
		// An Error thrown from a static initializer fails class initialization. Every later use of
		// JSomPak then throws NoClassDefFoundError.
		if (!lib.exists()) {
			throw new UnsatisfiedLinkError("JSomPak library not found in application directory : " + libName);
		}
		System.out.println(lib.getAbsolutePath());
		// System.load accepts only an absolute path, hence getAbsolutePath().
		System.load(lib.getAbsolutePath());
	}

	/**
	 * Java wrapper method for performing trainings with the SOMPak
	 * library.
	 *
	 *
	 * @param params       String array of parameters to be passed to SOMPak
	 * @param sompakStruct {@link JSomPakStruct} object to be used in SOMPak library
	 */
	protected native static void vsom(String[] params, JSomPakStruct sompakStruct);

	/**
	 * Java wrapper method for <code>lininit()</code> in the SomPak library native
	 * C code, for specifying the initial state of the SOM.
	 *
	 * @param params       String array of parameters to be passed to SOMPak
	 * @param sompakStruct {@link JSomPakStruct} object to be used in SOMPak library
	 */
	protected native static void lininit(String[] params, JSomPakStruct sompakStruct);

	/**
	 * Java wrapper method for <code>randinit()</code> in the SomPak library native
	 * C code, for specifying the initial state of the SOM.
	 *
	 * @param params       String array of parameters to be passed to SOMPak
	 * @param sompakStruct {@link JSomPakStruct} object to be used in SOMPak library
	 */
	protected native static void randinit(String[] params, JSomPakStruct sompakStruct);

	/**
	 * Java wrapper method for <code>visual()</code> in the SomPak library native C
	 * code, for calculating the U-matrix.
	 *
	 * @param params       String array of parameters to be passed to SOMPak
	 * @param sompakStruct {@link JSomPakStruct} object to be used in SOMPak library
	 */
	protected native static void visual(String[] params, JSomPakStruct sompakStruct);

	/**
	 * Converter method for string representation of the given argument of type
	 * {@link Topol}; required for SOMPak library function calls.
	 *
	 * @param topol Topology to be converted
	 * @return String representation of given topology
	 */
	protected static String getTopolString(Topol topol) {
		// A null topology throws NullPointerException here. Constants without a case map to
		// "unknown".
		switch (topol) {
		case TOPOL_DATA:
			return "data";
		case TOPOL_HEXA:
			return "hexa";
		case TOPOL_LVQ:
			return "lvq";
		case TOPOL_RECT:
			return "rect";
		case TOPOL_UNKNOWN:
			return "unknown";
		default:
			return "unknown";
		}
	}

	/**
	 * Converter method for string representation of the given argument of type
	 * {@link Neigh}; required for SOMPak library function calls.
	 *
	 * @param neigh Neighborhood function type to be converted
	 * @return String representation of given neighborhood function
	 */
	protected static String getNeighString(Neigh neigh) {
		// A null neighborhood throws NullPointerException here. Constants without a case map to
		// "unknown".
		switch (neigh) {
		case NEIGH_BUBBLE:
			return "bubble";
		case NEIGH_GAUSSIAN:
			return "gaussian";
		case NEIGH_UNKNOWN:
			return "unknown";
		default:
			return "unknown";
		}
	}

	/**
	 * Method for initializing the SOM with SOMPak, taking the given data vectors
	 * into account.
	 *
	 * @param linInit    {@link boolean} true for linear initialization, false for
	 *                   random initialization
	 * @param data       Vector of double arrays representing the current data
	 * @param outputX    Width of the 2D SOM
	 * @param outputY    Height of the 2D SOM
	 * @param neigh      Type of the neighborhood function (gaussian or bubble)
	 * @param topology   Topology of the SOM (hexa or rect angular)
	 * @return {@link JSomPakStruct} Object which can be used by the SOMPak library
	 *         later
	 */
	public static JSomPakStruct anyInit(boolean linInit, Vector<double[]> data, short outputX, short outputY,
			Neigh neigh, Topol topology) {

		// The constructor reads data.get(0), so an empty data vector throws before any native
		// call.
		JSomPakStruct struct = new JSomPakStruct(data, outputX, outputY);

		struct.xdim = outputX;
		struct.ydim = outputY;
		struct.setNeigh(neigh);
		struct.setTopol(topology);

		// For a 10x8 hexa map with gaussian neighborhood this gives
		// {"-xdim","10","-ydim","8","-topol","hexa","-neigh","gaussian","-v","0"}.
		String params[] = { "-xdim", Short.toString(outputX), "-ydim", Short.toString(outputY), "-topol",
				getTopolString(topology), "-neigh", getNeighString(neigh), "-v", VERBOSE };

		// Linear or random initialization
		if (linInit)
			lininit(params, struct);
		else
			randinit(params, struct);

		return struct;
	}

	/**
	 * Method for instructing the SOMPak library to perform training.
	 *
	 * @param sompakStruct        {@link JSomPakStruct} Object to be used in SOMPak
	 *                            library, which contains current state of the program
	 * @param useResultAsCodebook {@link boolean} representing if training should
	 *                            continue on a copy whose codebook is the current result
	 * @param rlen                {@link long} for the training length
	 * @param radius              {@link int} for the initial radius of the neighborhood
	 *                            function
	 * @param alpha               {@link float} for the learning rate of the neighborhood
	 *                            function
	 * @return JSomPakStruct Object which can be used by the SOMPak library later
	 */
	public static JSomPakStruct vsom(JSomPakStruct sompakStruct, boolean useResultAsCodebook, long rlen, int radius,
			float alpha) {

		// With rlen 10000, radius 5 and alpha 0.05f the arguments read
		// "-rlen","10000","-radius","5","-alpha","0.05","-v","0".
		String stepOneParams[] = { "-rlen", Long.toString(rlen), "-radius", Integer.toString(radius), "-alpha",

				Float.toString(alpha), "-v", VERBOSE };

		// After this the caller's struct is left unchanged and training runs on the copy. Callers
		// must therefore keep the returned struct, not the one they passed in.
		if (useResultAsCodebook) {
			sompakStruct = sompakStruct.cloneShift();
		}
		vsom(stepOneParams, sompakStruct);

		return sompakStruct;

	}

	/**
	 * Method for calculation the U-matrix.
	 * 
	 * @param struct {@link JSomPakStruct} Object to be used in SOMPak library, which
	 *               contains current state of the program
	 * @return JSomPakStruct Object which can be used by the SOMPak library later
	 */
	public static JSomPakStruct visual(JSomPakStruct struct) {
		// An empty array is passed rather than null.
		String[] params = {};
		visual(params, struct);
		// The same instance is returned, and the U-matrix is read from it through getVisual().
		return struct;
	}

}
