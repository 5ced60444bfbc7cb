/*
 * Paints one bar of the transition matrix as a filled rectangle at fixed float coordinates,
 * together with a hit test and accessors for its type id and object ids. The controller's
 * emphasize mode and values, read on every paint, decide the opacity and whether a solid or
 * patterned part is drawn at the bottom. In OBJECTS mode that part shows the share of the bar's
 * own ids that are emphasized. In HIGHLIGHT mode it shows how many objects of this bar's data
 * belong to the highlighted class and type.
 */
package gui.canvas.components;

import data.DataStorage;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JComponent;

import gui.canvas.CanvasPanel;

import main.Controller;

import util.PatternFactory;

/**
 * MyRectangle2D.
 * 
 * Bars of the TransitionMatrix.
 */
public class MyRectangle2D extends JComponent {
	private static final long serialVersionUID = 1L;
	/**
	 * The bar bounds are used both for painting and by isIn, so both always agree on where the bar
	 * is.
	 */
	private final float x;
	private final float y;
	private final float w;
	private final float h;
	private DataStorage data;
	private final ArrayList<Integer> objectIds;
	private final int typeID;
	/**
	 * One pattern factory is created for each bar and used for the hatched highlight fill.
	 */
	private final PatternFactory p;
	private final Controller controller;
	private final Color color;

	/**
	 * MyRectangle2D Constructor.
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param data
	 * @param objectIds
	 * @param typeID
	 * @param TypeCount
	 * @param controller
	 * @param color
	 */
	public MyRectangle2D(final float x, final float y, final float w, final float h, final DataStorage data,
			final ArrayList<Integer> objectIds, final int typeID, final int TypeCount, final Controller controller,
			final Color color) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.data = data;
		this.objectIds = objectIds;
		this.typeID = typeID;
		this.controller = controller;
		p = new PatternFactory();
		this.color = color;
	}

	@Override
	public void paint(final Graphics g) {
		super.paint(g);
		final Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(color);
		final Rectangle2D rect = new Rectangle2D.Double(x, y, w, h);
		// The bar is fully opaque only when its type is the emphasized one and the mode is GROUP;
		// the check just below resets the alpha to bar transparency in every other mode.
		if (controller.getCanvasEmphasizeTypeID() == typeID) {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) 1.0));
		} else {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, controller.getCanvasBarTransparency()));
		}
		if (controller.getCanvasEmphasizeMode() != CanvasPanel.GROUP) {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, controller.getCanvasBarTransparency()));
		}
		g2d.fill(rect);
		// The opaque part is anchored at the bottom of the bar; with h = 100 and 2 of 5 ids
		// emphasized, it starts at y + 60 and is 40 high.
		if (controller.getCanvasEmphasizeMode() == CanvasPanel.OBJECTS) {
			final ArrayList<Integer> allEmphasizeObjectIds = controller.getCanvasEmphasizeObjectIDs();
			final float objectCount = objectIds.size();
			final ArrayList<Integer> emphasizeObjectIds = new ArrayList<>();
			emphasizeObjectIds.addAll(objectIds);
			float emphasizeObjectCount = 0;
			if (allEmphasizeObjectIds != null) {
				emphasizeObjectIds.retainAll(allEmphasizeObjectIds);
				emphasizeObjectCount = emphasizeObjectIds.size();
			}
			final Rectangle2D rectEmphasize = new Rectangle2D.Double(x, y
					+ (h * ((objectCount - emphasizeObjectCount) / objectCount)), w, h * (emphasizeObjectCount / objectCount));
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) 1.0));
			g2d.fill(rectEmphasize);
		} else if (controller.getCanvasEmphasizeMode() == CanvasPanel.HIGHLIGHT) {
			final int[] highlight = controller.getHighlight();
			if (highlight != null) {
				// The highlight pair is a class index and a type index, which are turned into
				// names to filter this bar's data down to the matching objects.
				final DataStorage reducedData = data.reduceDataStorage(controller.getDataStorage().getClassNames().get(controller.getHighlight()[0]),
						controller.getDataStorage().getTypeNames(controller.getHighlight()[0]).get(controller.getHighlight()[1]));
				final float emphasizeObjectCount = reducedData.getObjectIDs().size();
				final float objectCount = objectIds.size();
				// The guard skips the overlay when the bar or the filtered data has no objects,
				// which would otherwise mean dividing by zero or drawing a zero-height rectangle.
				if (objectCount > 0 && emphasizeObjectCount > 0) {
					final Rectangle2D rectEmphasize = new Rectangle2D.Double(x, y
							+ (h * ((objectCount - emphasizeObjectCount) / objectCount)), w, h * (emphasizeObjectCount / objectCount));
					g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, controller.getCanvasBarTransparency()));
					g2d.setPaint(p.getPattern(PatternFactory.VERTICALBARS, color));
					g2d.fill(rectEmphasize);
					// The paint is left set to this pattern after the overlay is filled.
					g2d.setPaint(p.getPattern(9, color));
				}
			}
		}
	}

	/**
	 * Checks if the given position is contained in the bar.
	 * 
	 * @param x
	 *            x-coord in bar.
	 * @param y
	 *            y-coord in bar.
	 * @return true if the given coordinate is in the bar.
	 */
	public boolean isIn(final float x, final float y) {
		// Edges are excluded because every comparison is strict; with x = 10 and w = 20, an x of
		// 10 or 30 is outside and 15 is inside.
		return (x > this.x && x < this.x + w) && (y > this.y && y < this.y + h);
	}

	/**
	 * @return the id.
	 */
	public int getTypeID() {
		return typeID;
	}

	/**
	 * @return the objectIds of this bar.
	 */
	public ArrayList<Integer> getObjectIds() {
		// Returns the same list that was passed to the constructor.
		return objectIds;
	}
}
