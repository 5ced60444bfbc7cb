/*
 * Resizes an image by drawing it into new images, either in one pass or by repeated halving.
 */
package cyvoNix.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

/**
 * Scales an image to a given size. With higherQuality a downscale goes in steps of halving, which
 * looks better than one bilinear or bicubic step.
 */
public class ScaleBufferedImage {

	public BufferedImage getScaledInstance(BufferedImage img, int targetWidth, int targetHeight, Object hint, boolean higherQuality) {
		// Opaque input gives an RGB result and anything else ARGB, so transparency is kept.
		int type = (img.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
		targetWidth = Math.max(1, targetWidth);
		targetHeight = Math.max(1, targetHeight);
		BufferedImage ret = img;
		// Without higherQuality, w and h start at the target and the loop makes one pass; with it
		// they start at the source size.
		int w = higherQuality ? img.getWidth() : targetWidth;
		int h = higherQuality ? img.getHeight() : targetHeight;
		do {
			if (higherQuality && w > targetWidth)
				w = Math.max(targetWidth, w / 2);
			else
				w = targetWidth;
			if (higherQuality && h > targetHeight)
				h = Math.max(targetHeight, h / 2);
			else
				h = targetHeight;
			BufferedImage tmp = new BufferedImage(w, h, type);
			Graphics2D g2 = tmp.createGraphics();
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
			g2.drawImage(ret, 0, 0, w, h, null);
			g2.dispose();
			ret = tmp;
		} while (w != targetWidth || h != targetHeight);
		return ret;
	}
}
