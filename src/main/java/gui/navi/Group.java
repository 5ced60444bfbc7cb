package gui.navi;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

import util.PatternFactory;

public class Group extends JComponent{

	private static final long serialVersionUID = -6403030274901748024L;


	private int h;
	private Color c;
	private PatternFactory p;
	private int highlightedHeight;


	/**
	 * New Group segment of a Bar
	 * @param h Component Height
	 * @param c Component Color 
	 * @param highlightedHeight height of the Highlighted Part
	 */
	public Group(int h, Color c, int highlightedHeight) {
		this.h = h;
		this.c =c;
		this.highlightedHeight = highlightedHeight;

		p = new PatternFactory();
	}

	/**
	 * Fills the whole segment with the base pattern, then overlays the bottom highlightedHeight
	 * pixels; e.g. h 10 and 3 highlighted covers rows 7 to 9.
	 */
	@Override
		public void paint(Graphics g) {
			super.paint(g);
			Graphics2D g2d = ((Graphics2D)g);
			
			g2d.setColor(c);
			g2d.setPaint(p.getPattern(0, c));
			g2d.fillRect(0, 0, getWidth(), h);
			
			if(highlightedHeight > 0) {
				g2d.setPaint(p.getPattern(PatternFactory.VERTICALBARS, c));
				g2d.fillRect(0, h - highlightedHeight, getWidth(), highlightedHeight);
			}
		}
}
