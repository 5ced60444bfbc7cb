/*
 * Holds application-wide settings in static fields; constructing a Config fills in the defaults
 * but leaves SOMx and SOMy unset.
 */
package cyvoNix.config;

public class Config {

	public static int xresolution, yresolution, SOMx, SOMy, MaxElementsPerNeurons, recentProjects, maxRecentSoms;
	public static String path, imagePath, ownPath, colorMap;
	 
  public Config() {
  	xresolution = 1000;
  	yresolution = 500;
  	path = ".";
  	imagePath = "c:/temp/dataForSOM/situations";
  	ownPath = ".";
  	MaxElementsPerNeurons = 2;
      recentProjects = 4;
      maxRecentSoms=5;
      
      // this color map will be the default
      colorMap = "HE";
	}
  
}
