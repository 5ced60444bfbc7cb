package fv2.tools.IDataSource.IO.Files;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * This IO-Class supports filesaving for images based on the javax.imageio.ImageIO Class.
 *
 */
public class MyImageIO {
	private String path;

	/**
	 * Sets the path where the images will be stored.
	 * @param p
	 */
	public void setSavePath(String p) {
		path = p;
	}
	
	/**
	 * Writes the given image to disk.
	 * @param image BufferedImage
	 * @param key for naming the image file
	 */
	public void save(BufferedImage image, String key) {
		try {
			// Files are named key.jpg under the save path. If that file already exists, it is kept
			// and the image is not written.
			File file = new File(path + "/" + key + ".jpg");
			if (!file.exists()) {
				ImageIO.write(image, "jpg", file);
			}
		} catch (IOException e) {
			// Write errors are printed only and are not passed to the caller.
			System.out.println("Data Write Error");
			e.printStackTrace();
		}
	}
}
