package ctvt.util;

import java.net.URL;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Provides relative paths and corresponding icons
 * 
 */
public class Icons {

	/** Resource base path (icons in one directory) */
	private static final String RES_ICON_PATH = "./";

	/**
	 * Enumeration of available icons
	 */
	public enum Icon {
		
		/**
		 * Resolved relative to the Icons package, since the path starts with "./".
		 */
		CROSS("cross.png");
		
		final String filename;
		ImageIcon icon = null;
		
		private Icon(String filename) {
			this.filename = filename;
		}
		
		public ImageIcon get() {
			// The result, including the empty fallback, is cached, so a missing icon is looked up
			// and logged only once.
			if (icon == null) {
				icon = createIcon(RES_ICON_PATH + filename);
			}
			return icon;
		}
	}

	/** Default empty icon */
	private static final ImageIcon ICON_MISSING = new ImageIcon();
	
	/**
	 * Create ImageIcon object from specified resource relative to this class.
	 * 
	 * @param iconString icon relative path
	 * @return ImageIcon object
	 */
	private static ImageIcon createIcon(String iconString) {
		URL iconURL = Icons.class.getResource(iconString);
		if (iconURL != null) {
			return new ImageIcon(iconURL);
		} else {
			Logger.getAnonymousLogger().warning("Icon '" + iconString + "' not found.");
			// Callers always get an icon, never null.
			return ICON_MISSING;
		}
	}
	
}
