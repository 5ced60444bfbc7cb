/*
 * Draws, for a leaf cell, every point whose index is set in that cell's bitset as a small dot.
 * Each index points into the points array given at construction. A dot's colour comes from
 * classification sets held as private bitsets. The coordinates are multiplied by the visitor's
 * scale only, because the graphics passed in is already translated.
 */
package spade.vis.conn_vis.vis.index.awt;

import de.torbevio.utils.IterableBitSet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.vecmath.Point2d;

public class PointBucketRenderDelegate implements CellRenderDelegate<IterableBitSet> {

	private final int pointSize = 5;
	private final int pointOffset = 2;	// offset so that point is centered on coordinates
	private final Paint activePointColor = Color.RED;
	private final Paint inactivePointColor = Color.GREEN.darker();
	private final Paint filteredPointColor = Color.ORANGE;
	private final Paint unclassifiedPointColor = Color.DARK_GRAY;

	private Point2d[] pointList;
	private IterableBitSet activeIndices;
	private IterableBitSet inactiveIndices;
	private IterableBitSet filteredIndices;

	public PointBucketRenderDelegate(Point2d[] points) {
		pointList = points;
		// make sure we can use all pointList's indices
		activeIndices = new IterableBitSet(points.length);
		inactiveIndices = new IterableBitSet(points.length);
		filteredIndices = new IterableBitSet(points.length);
	}

	/**
	 * Replaces the contents of the three held sets with the given bits, so an index set in several
	 * sets takes the first matching colour in renderCell.
	 */
	public void setPointClassification(IterableBitSet active, IterableBitSet inactive, IterableBitSet filteredOut) {
		activeIndices.clear();
		activeIndices.or(active);
		inactiveIndices.clear();
		inactiveIndices.or(inactive);
		filteredIndices.clear();
		filteredIndices.or(filteredOut);
	}

	@Override
	public void renderCell(Graphics2D g, float scale, int level, int originX, int originY, int size, IterableBitSet indices) {
		// A leaf with no bucket draws nothing.
		if (indices == null)
			return;

		for (int idx = indices.nextSetBit(0); idx >= 0; idx = indices.nextSetBit(idx + 1)) {
			// The checks run in priority order: active, then inactive, then filtered, else
			// unclassified.
			if (activeIndices.get(idx)) {
				g.setPaint(activePointColor);
			} else if (inactiveIndices.get(idx)) {
				g.setPaint(inactivePointColor);
			} else if (filteredIndices.get(idx)) {
				g.setPaint(filteredPointColor);
			} else {
				g.setPaint(unclassifiedPointColor);
			}
			// Rounds to the nearest pixel, e.g. x = 2.3 at scale 4 gives 9.2 + 0.5 = 9.7, which
			// becomes 9. The dot then spans 7 to 11.
			int x = (int)(pointList[idx].x * scale + 0.5);
			int y = (int)(pointList[idx].y * scale + 0.5);
			g.fillOval(x - pointOffset, y - pointOffset, pointSize, pointSize);
		}
	}

}
