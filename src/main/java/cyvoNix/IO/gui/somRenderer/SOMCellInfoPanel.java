/*
 * Paints one cell: translucent dark bands and corner squares for the eight neighbour distances
 * over the panel's background, then the object count on top.
 */
package cyvoNix.IO.gui.somRenderer;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * One SOM cell drawn in its colour, with the distances to its 8 neighbours as dark edges and
 * corners (the larger the distance relative to maxDistance, the thicker and darker) and its object
 * count in the middle. distances: 0 top, 1 left, 2 bottom, 3 right, 4 top left, 5 top right, 6
 * bottom left, 7 bottom right.
 */
public class SOMCellInfoPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public Color cellColor;
	public int nObj = 0;
	public int maxNObjPerCell = 0;
	public double maxDistToPrototype = Double.NaN;
	public double aveDistToPrototype = Double.NaN;
	public double[] distances;
	public double maxDistance = 0.0;

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = getWidth(), h = getHeight();
		if (distances != null && maxDistance > 0) {
			// m is the thickest band, a sixth of the shorter side but at least 2. For a 60 by 48
			// cell m is 8, and a distance of half maxDistance gives a 4 pixel band with alpha 0.6
			// (0.2 + 0.8 * 0.5).
			int m = Math.max(2, Math.min(w, h) / 6);
			for (int k = 0; k < 8; k++) {
				double f = distances[k] / maxDistance;
				int t = (int) Math.round(f * m);
				// Distances that round to less than one pixel draw nothing.
				if (t < 1)
					continue;
				// Alpha is capped at 1 for distances above maxDistance.
				g.setColor(new Color(0f, 0f, 0f, (float) Math.min(1, 0.2 + 0.8 * f)));
				switch (k) {
				case 0: g.fillRect(0, 0, w, t); break;
				case 1: g.fillRect(0, 0, t, h); break;
				case 2: g.fillRect(0, h - t, w, t); break;
				case 3: g.fillRect(w - t, 0, t, h); break;
				case 4: g.fillRect(0, 0, 2 * t, 2 * t); break;
				case 5: g.fillRect(w - 2 * t, 0, 2 * t, 2 * t); break;
				case 6: g.fillRect(0, h - 2 * t, 2 * t, 2 * t); break;
				default: g.fillRect(w - 2 * t, h - 2 * t, 2 * t, 2 * t);
				}
			}
		}
		if (nObj > 0) {
			String s = String.valueOf(nObj);
			g.setColor(Color.BLACK);
			// x leaves equal space left and right; a baseline at (h + ascent) / 2 puts the glyphs'
			// middle near the cell's middle.
			g.drawString(s, (w - g.getFontMetrics().stringWidth(s)) / 2, (h + g.getFontMetrics().getAscent()) / 2);
		}
	}
}
