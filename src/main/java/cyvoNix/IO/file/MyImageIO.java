/*
 * Writes images as JPEG files named <key>.jpg into the directory given to setSavePath, which must
 * be called before save.
 */
package cyvoNix.IO.file;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class MyImageIO {
	
	private String path;
	
	public void setSavePath(String p) {
		path = p;
	}
	
	
	public void save(BufferedImage image, String key) {
		try{
			File file = new File(path+"/"+key+".jpg");
			// An existing file is kept, so each key is written only once.
			if (!file.exists()){
				ImageIO.write(image, "jpg", file);
			}
		} catch (IOException e) {
			System.out.println("Data Write Error");
			e.printStackTrace();
		}
	}

}
