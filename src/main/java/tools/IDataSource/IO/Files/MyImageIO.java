/*
 * Writes images as JPEG files named key.jpg in the directory set by setSavePath. An existing file
 * is left untouched, and write errors are printed rather than thrown.
 */
package tools.IDataSource.IO.Files;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class MyImageIO {

	private String path;

	public MyImageIO() {
	}

	public void setSavePath(String p) {
		path = p;
	}

	public void save(BufferedImage pic, String key) {
		try {
			File file = new File((path + "/" + key + ".jpg"));
			boolean exists = file.exists();
			if (!(exists)) {
				ImageIO.write(pic, "jpg", file);
			}
		} catch(IOException e) {
			System.out.println("Data Write Error");
			e.printStackTrace();
		}
	}


}
