/*
 * Draws a quadtree leaf by leaf on a private copy of a graphics context. The constructor first
 * works out an integer scale, in pixels per tree unit. It then translates the copy so that tree
 * coordinates times that scale land centred on the canvas. With flipY set, it also inverts the y
 * axis. visitLeaf then fills each cell with its background paint and lets the delegate draw on
 * top. Last, it outlines the cell.
 */
package spade.vis.conn_vis.vis.index.awt;

import de.torbevio.utils.spatial.index.QuadTree;
import de.torbevio.utils.spatial.index.QuadTreeLeafVisitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class PainterVisitor<T> implements QuadTreeLeafVisitor<T> {

	private Graphics2D g;
	private ColorProvider<T> bgColorProvider;
	private CellRenderDelegate<T> cellRenderDelegate;
	private boolean flipY;
	private boolean drawCellBoundaries;

	private int scale = 1;

	public PainterVisitor(Graphics g, QuadTree<T> qTree, ColorProvider<T> bgColorProvider, CellRenderDelegate<T> cellRenderDelegate, Dimension canvasSize, int insets, boolean flipY, boolean drawCellBoundaries) {
		// A copy is used, so the translate and scale below do not change the caller's graphics.
		this.g = (Graphics2D) g.create();
		this.bgColorProvider = bgColorProvider;
		this.cellRenderDelegate = cellRenderDelegate;
		this.flipY = flipY;
		this.drawCellBoundaries = drawCellBoundaries;

		// Example: a 400x300 canvas with extent 64 gives 300 / 64 = 4 pixels per unit.
		scale = Math.min(canvasSize.width, canvasSize.height);
		scale /= qTree.getExtent();
		if (scale < 1) {
			scale = 1;
		}

		int dx = insets - qTree.getOriginX() * scale;
		if (qTree.getExtent() < canvasSize.width) {
			// Centres the tree horizontally: with width 400, extent 64 and scale 4, dx gains (400
			// - 256) >> 1 = 72.
			dx += (canvasSize.width - qTree.getExtent() * scale) >> 1;
		}

		int dy = insets - qTree.getOriginY() * scale;
		if (qTree.getExtent() < canvasSize.height) {
			dy += (canvasSize.height - qTree.getExtent() * scale) >> 1;
		}

		// The origin moves to height - dy and y is negated, so tree y grows upward from near the
		// bottom edge.
		if (flipY) {
			this.g.translate(dx, canvasSize.height - dy);
			this.g.scale(1, -1);
		} else {
			this.g.translate(dx, dy);
		}

	}

	/**
	 * @return the g
	 */
	public Graphics2D getGraphics() {
		return g;
	}

	/**
	 * @return the size of a tree unit in terms of device units
	 */
	public int getScale() {
		return scale;
	}

	/**
	 * @return the flipY
	 */
	public boolean isFlipY() {
		return flipY;
	}

	@Override
	public void visitLeaf(int level, int originX, int originY, int size, T value) {
		int screenSize = size * scale;
		// Cells of size 1, null values or a missing provider get no fill.
		if (value != null && bgColorProvider != null && size > 1) {
			g.setPaint(bgColorProvider.colorFor(value));
			if (drawCellBoundaries) {
				// Shrinks the fill by one pixel on each side, leaving room for the outline drawn
				// at the end.
				g.fillRect(originX * scale + 1, originY * scale + 1, screenSize - 2, screenSize - 2);
			} else {
				g.fillRect(originX * scale, originY * scale, screenSize, screenSize);
			}
		}
		if (cellRenderDelegate != null) {
			// Called for every leaf, null values included, after the fill so its drawing sits on
			// top.
			cellRenderDelegate.renderCell(g, scale, level, originX, originY, size, value);
		}
		if (drawCellBoundaries) {
			g.setPaint(Color.DARK_GRAY);
			g.drawRect(originX * scale, originY * scale, screenSize, screenSize);
		}
	}

}
