package cyvoNix.control;

public class Status {
	
	/** Feature vectors are loaded and ready for use
	 * */
	public static boolean FVload = false;

	/** SOM native file is loaded into memory and ready to use (visualize, compute, ...)
	 * */
	public static boolean SOMload = false;
	
	public static boolean SOMcalculated = false;
	public static boolean CompareSOM = false; 
	
	public static boolean SOMViewFrame_open = false;
	public static boolean FeatureCalcFrame_open = false;
	public static boolean FuSFrame_open = false;
	
	public static boolean img = false;
	
	/** Shows which view is now active
	 * */
	public static String View = "null";
	
	/**
	 * Starts true, unlike the other flags.
	 */
	public static boolean feat = true;
	
}
