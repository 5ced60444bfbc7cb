package util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * 
 * With this class you can get your needed Texturepain for given color and
 * Designpattern
 * 
 */
public class PatternFactory {

	/**
	 * Do not change this value: This number is addressing a previous texture.
	 */
	public static final int VERTICALBARS = 1;
	/**
	 * Do not change this value: This number is addressing a previous texture.
	 */
	public static final int HORIZONTALBARS = 2;
	
	/**
	 * Creates a TexturePaint for the given pattern index and color.
	 * 
	 * @param index
	 *            a number addressing one of the textures.
	 * @param c
	 *            a Color to fill the texture.
	 * @return a usable texture paint
	 */
	public TexturePaint getPattern(int index, Color c) {
		BufferedImage bi;
		// Any other index, 0 included, gives a plain single-color texture.
		switch (index) {
		case VERTICALBARS:
			bi = getTextureImageVerticalBars(c);
			break;
		case HORIZONTALBARS:
			bi = getTextureImageHorizontalBars(c);
			break;
		default:
			bi = getNullTexture(c);
			break;
		}
		// The anchor matches the image size, so the pattern repeats every 2 pixels, or every pixel
		// for the plain texture.
		return new TexturePaint(bi, new Rectangle(0, 0, bi.getWidth(), bi
				.getHeight()));
	}

	private BufferedImage getTextureImageVerticalBars(Color bgColor) {
		// A 2x2 tile with its left column darkened gives alternating one-pixel vertical stripes.
		BufferedImage bi = getBufferedImage(2);
		Graphics2D g2 = bi.createGraphics();
		// FIRST FILL BACKGROUND WITH THE GIVEN COLOR
		g2.setPaint(bgColor);
		g2.fillRect(0, 0, bi.getWidth(), bi.getHeight());
		// TRANSLUCENT DARK GREY
		g2.setPaint(new Color(40, 40, 40, 200));

		// LEFT HALF
		g2.fillRect(0, 0, bi.getWidth() / 2, bi.getHeight());
		return bi;
	}

	private BufferedImage getTextureImageHorizontalBars(Color bgColor) {
		// Same tile as the vertical bars, but the top row is darkened, giving horizontal stripes.
		BufferedImage bi = getBufferedImage(2);
		Graphics2D g2 = bi.createGraphics();
		// FIRST FILL BACKGROUND WITH THE GIVEN COLOR
		g2.setPaint(bgColor);
		g2.fillRect(0, 0, bi.getWidth(), bi.getHeight());
		// TRANSLUCENT DARK GREY
		g2.setPaint(new Color(40, 40, 40, 200));
		
		// UPPER HALF
		g2.fillRect(0, 0, bi.getWidth(), bi.getHeight() / 2);
		return bi;
	}

	private BufferedImage getBufferedImage(int size) {
		return new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
	}

	private BufferedImage getNullTexture(Color bgColor) {
		BufferedImage bi = getBufferedImage(1);
		Graphics2D g2 = bi.createGraphics();
		// FILL BACKGROUND WITH THE GIVEN COLOR
		g2.setPaint(bgColor);
		g2.fillRect(0, 0, bi.getWidth(), bi.getHeight());
		return bi;
	}

}
