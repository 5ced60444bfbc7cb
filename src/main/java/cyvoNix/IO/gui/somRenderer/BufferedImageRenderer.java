package cyvoNix.IO.gui.somRenderer;

import cyvoNix.DataModel.SomData;
import cyvoNix.IO.file.FileNameEndingFilter;
import cyvoNix.config.Config;
import cyvoNix.util.ScaleBufferedImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class loads images into the cells of the self organized map.
 * 
 * 
 */
public class BufferedImageRenderer implements SomRendererInterface {

	/**
	 * Maps object id to image. Values may be null, so nImages counts only the non-null ones.
	 */
	private HashMap<Integer, BufferedImage> bis = new HashMap<Integer, BufferedImage>();
	private boolean load = false;
	private int nImages = 0;
	private BufferedImage sampleImage = null;

	/**
	 * Load the images if the attribute load is set to false
	 */
	private void loadImages() {
		// load is set before any file is read, so each instance scans the folder at most once. A
		// null imagePath returns before that, so a later call tries again.
		if (!load) {
			if (Config.imagePath == null)
				return;

			System.out.println("Bilder wurden geladen");
			load = true;
			File imgFolder = new File(Config.imagePath);
			String[] names = imgFolder.list(new FileNameEndingFilter(null, "png"));
			// a missing folder gives no images
			for (int i = 0; names != null && i < names.length; i++) {
				File p = new File(imgFolder, names[i]);
				// The id is the file name up to the first "__", minus its last four characters:
				// "0042.png" and "0042.png__b.png" both give 42. A non-numeric rest throws
				// NumberFormatException, and that file is skipped.
				String s = names[i].split("__")[0];
				s = s.substring(0, s.length() - 4);
				try {
					BufferedImage bi = ImageIO.read(p);
					bis.put(Integer.valueOf(s), bi);
					// ImageIO.read returns null when no reader fits. Such entries are stored but
					// not counted.
					if (bi != null) {
						nImages++;
						if (sampleImage == null)
							sampleImage = bi;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean hasImages() {
		return (nImages > 0);
	}

	/**
	 * Set images
	 * 
	 * @param images
	 *            HashMap with objectId --> image
	 */
	public void setImages(HashMap<Integer, BufferedImage> images) {
		// The map is kept by reference. load is set to true so loadImages never reads the folder
		// after this.
		bis = images;
		load = true;
		nImages = 0;
		sampleImage = null;

		if ((images != null) && !images.isEmpty()) {
			// get number of non-null images
			Iterator it = images.keySet().iterator();
			while (it.hasNext()) {
				BufferedImage im = images.get(it.next());
				if (im != null)
					nImages++;
				// Since a null image leaves sampleImage null, it ends up as the first non-null
				// image in key order.
				if (sampleImage == null)
					sampleImage = im;
			}
		}
	}

	/**
	 * Renders the images of the best matching units into the SOM cells.
	 * 
	 */
	public JPanel[] renderSOM(JPanel[] jps, SomData sd, int x, int y) {

		if (!hasImages())
			loadImages();
		if (!hasImages())
			return jps;

		// Integer division: 600 pixels over 7 columns gives 85. The round does not change it.
		render(jps, sd.bestMatchingUnit, Math.round(x / sd.som.xdim), Math.round(y / sd.som.ydim));
		return jps;
	}

	/**
	 * Renders the images of the given object ids into the panels, scaled down to fit into width x and height y.
	 * 
	 */
	public JPanel[] renderCell(ArrayList<Integer> ids, JPanel[] jps, int x, int y, ArrayList<String> on) {

		loadImages();

		ArrayList<Integer> c = ids;

		if (sampleImage != null) {
			ScaleBufferedImage sci = new ScaleBufferedImage();
			// somX 3 and somY 1 fit three images side by side within the width x.
			int[] sv = scalingValues(x, y, sampleImage.getWidth(), sampleImage.getHeight(), 3, 1);

			for (int i = 0; i < c.size(); i++) {
				BufferedImage bi = bis.get(c.get(i));

				if (bi != null) {
					// Every image is scaled to the size derived from sampleImage, whatever its own
					// size.
					if (sv[0] == 1) {
						bi = sci.getScaledInstance(bi, sv[1], sv[2], RenderingHints.VALUE_INTERPOLATION_BICUBIC, false);
					}
					if (on != null) {
						// Without scaling, bi is the image held in bis, so the label is drawn into
						// that stored image.
						Graphics2D gr2d = bi.createGraphics();
						// Drawn twice, the second time in black one pixel lower and to the right,
						// which gives the text a shadow.
						gr2d.drawString(on.get(i), 19, 19);
						gr2d.setColor(Color.black);
						gr2d.drawString(on.get(i), 20, 20);
					}

					// jps needs at least as many entries as ids. A panel whose id has no image
					// receives nothing.
					jps[i].add(new JLabel(new ImageIcon(bi)));
				}
			}

			return jps;
		}
		return jps;
	}

	/**
	 * Renders the images into the JPanels. The desired size of the images is determined by the size of the JPanel that
	 * is passed in. If this size is smaller than the images, the images will be scaled down to fit. Images are never
	 * scaled up. For scaling down, the size of the first JPanel in the list is used throughout to determine the scaling
	 * factor.
	 * 
	 * @param jps
	 *            JPanel list
	 * @param imgID
	 *            Array of the image IDs
	 * @param prefW
	 *            preferred width (fallback)
	 * @param prefH
	 *            preferred height (fallback)
	 */
	private void render(JPanel[] jps, int[] imgID, int prefW, int prefH) {
		if (sampleImage == null)
			return;

		// get one (non-null) JPanel and the insets of this component
		JPanel jp = null;
		int i = 0;
		// Uses the first non-null panel as the size reference for all the others.
		while ((i < jps.length) && (jp == null)) {
			jp = jps[i];
			i++;
		}
		System.out.println("Panel = " + jp);
		if (jp == null)
			return;

		// get size of this JPanel
		Dimension size = jp.getSize();
		System.out.println("Panel size = " + size);
		if (size == null)
			return;
		int width = size.width;
		int height = size.height;
		// A panel that has not been laid out yet reports size 0, so the cell size passed in is
		// used instead.
		if (width < 1)
			width = prefW; // fallback
		if (height < 1)
			height = prefH; // fallback

		// correct with component insets (for border etc.)
		Insets ins = jp.getInsets();
		System.out.println("Panel insets = " + ins);
		if (ins != null) {
			width -= (ins.left + ins.right);
			height -= (ins.top + ins.bottom);
		}

		System.out.println("Desired width = " + width + ", height = " + height);

		int iw = sampleImage.getWidth();
		int ih = sampleImage.getHeight();
		System.out.println("Image width = " + iw + ", height = " + ih);

		// compute scaling factor
		float xFactor = (1.f * width) / iw;
		float yFactor = (1.f * height) / ih;
		// The smaller factor keeps the aspect ratio. With an 80x60 panel and a 160x100 image, the
		// factors are 0.5 and 0.6, so 0.5 is used and the result is 80x50.
		float factor = Math.min(xFactor, yFactor);
		System.out.println("Scale factor = " + factor);
		ScaleBufferedImage sci = null;
		if (factor < 1.f) { // downscaling
			sci = new ScaleBufferedImage();
			// compute w/h using actual factor
			width = (int) Math.ceil(factor * iw);
			height = (int) Math.ceil(factor * ih);
		}

		// actually render the images
		for (int k = 0; k < jps.length; k++) {
			BufferedImage bi = null;
			// Ids of 0 or less mark cells without an image. imgID must be at least as long as jps.
			if (imgID[k] > 0) {
				bi = bis.get(imgID[k]);
				if ((bi != null) && (sci != null)) // scale down if necessary
					bi = sci.getScaledInstance(bi, width, height, RenderingHints.VALUE_INTERPOLATION_BICUBIC, false);
			}
			if (bi != null) {
				jps[k].add(new JLabel(new ImageIcon(bi)));
			}
		}

	}

	/**
	 * Renders the images into the JPanels with previously calculated scaling parameters
	 * 
	 * @param jps
	 *            JPanel list
	 * @param imgID
	 *            Array of the image IDs
	 * @param scale
	 *            Array of the image scale factors
	 */
	private void render(JPanel[] jps, int[] imgID, int[] scale) {
		ScaleBufferedImage sci = new ScaleBufferedImage();

		for (int i = 0; i < jps.length; i++) {
			BufferedImage bi = null;

			if (imgID[i] > 0) {
				bi = bis.get(imgID[i]);

				if ((bi != null) && (scale[0] == 1)) {
					bi = sci.getScaledInstance(bi, scale[1], scale[2], RenderingHints.VALUE_INTERPOLATION_BICUBIC, false);
				}
			}
			if (bi != null) {
				jps[i].add(new JLabel(new ImageIcon(bi)));
			}
		}
	}

	/**
	 * 
	 * @param maxX
	 * @param maxY
	 * @param imgX
	 * @param imgY
	 * @param somX
	 * @param somY
	 * @return array int[3] with scalingEnabled, scaledImgX, scaledImgY
	 */
	private int[] scalingValues(int maxX, int maxY, int imgX, int imgY, int somX, int somY) {

		int[] results = new int[3];
		double curX = somX * imgX;
		double curY = somY * imgY;

		// The images fit only when strictly smaller. Example: max 540x400, image 200x150, three
		// across gives 600x150, so the scale is 600/540 and the result is 180x135.
		if ((curX < maxX) && (curY < maxY)) {
			results[0] = 0;
			return results;
		}

		results[0] = 1;
		if ((curX / maxX) > (curY / maxY)) {
			double scale = (curX / maxX);
			results[1] = (int) (imgX / scale);
			results[2] = (int) (imgY / scale);
		} else {
			double scale = (curY / maxY);
			results[1] = (int) (imgX / scale);
			results[2] = (int) (imgY / scale);
		}
		return results;
	}
}
