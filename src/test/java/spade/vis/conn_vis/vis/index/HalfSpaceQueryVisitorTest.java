/*
 * Checks that a half-space query over a quad tree of bit sets splits the indexed points by a line,
 * and that a quad tree panel maps tree and screen coordinates consistently with what it paints.
 * The first test builds a 16x16 grid tree and runs the visitor over it depth first. The second
 * test paints a panel into an image and reads pixels at converted coordinates.
 */
package spade.vis.conn_vis.vis.index;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.vecmath.Point2d;

import org.junit.jupiter.api.Test;

import de.torbevio.utils.IterableBitSet;
import de.torbevio.utils.common.TreeTraversalOrder;
import de.torbevio.utils.spatial.index.DataRetentionPolicy;
import de.torbevio.utils.spatial.index.QuadTree;
import spade.vis.conn_vis.vis.index.awt.ColorProvider;
import spade.vis.conn_vis.vis.index.awt.QuadTreePanel;

class HalfSpaceQueryVisitorTest {

	@Test
	void leftCellsAndBoundaryCellsCoverExactlyThePointsLeftOfTheLine() {
		// one point in each cell of a 16x16 grid, as the connectivity view indexes area centroids
		QuadTree<IterableBitSet> tree = new QuadTree<IterableBitSet>(0, 0, 16, 16);
		// Inner nodes keep aggregates of their children, so the visitor can report whole subtrees
		// as single bit sets.
		tree.setDataRetentionPolicy(DataRetentionPolicy.InnerNodeAggregates);
		tree.setDataManager(new QtBitsetDataManager());
		Point2d[] pts = new Point2d[256];
		for (int i = 0; i < 256; i++) {
			pts[i] = new Point2d(i % 16 + 0.5, i / 16 + 0.5);
			IterableBitSet v = new IterableBitSet(256);
			v.set(i);
			tree.insert(i % 16, i / 16, v);
		}
		// The line runs across the whole grid from left edge to right edge, so it crosses many
		// cells and leaves boundary cells on every run.
		HalfspaceBoundary line = new HalfspaceBoundary(new Point2d(0, 3.2), new Point2d(16, 9.7));
		// Both visitor modes must give the same partition.
		for (boolean inner : new boolean[] { true, false }) {
			HalfSpaceQueryVisitor<IterableBitSet> q = new HalfSpaceQueryVisitor<IterableBitSet>(line, inner);
			tree.acceptVisitor(q, TreeTraversalOrder.DepthFirst);
			IterableBitSet left = new IterableBitSet(256);
			for (IterableBitSet b : q.getLeftValues())
				left.or(b);
			assertFalse(q.getBoundaryValues().isEmpty());
			// Cells that the line crosses are resolved point by point using the centre's
			// sidedness.
			for (IterableBitSet b : q.getBoundaryValues())
				for (int i = b.nextSetBit(0); i >= 0; i = b.nextSetBit(i + 1))
					if (line.sidednessOf(pts[i]) >= 0)
						left.set(i);
			// Each point counts as left exactly when its sidedness is positive; the message names
			// the failing point.
			for (int i = 0; i < 256; i++)
				assertEquals(line.sidednessOf(pts[i]) > 0, left.get(i), "point " + pts[i]);
		}
	}

	@Test
	void panelCoordinatesFollowThePaintedTree() {
		// a red 4x4 cell at the tree origin, drawn at the bottom left as the panel flips y
		QuadTree<Integer> tree = new QuadTree<Integer>(0, 0, 16, 16);
		// The value 1 covers tree x and y from 0 to 4.
		tree.insert(0, 0, 4, 4, 1);
		QuadTreePanel<Integer> panel = new QuadTreePanel<Integer>(tree, (ColorProvider<Integer>) v -> Color.RED);
		// Cell boundaries are switched off so that only the fill colour is sampled.
		panel.setDrawCellBoundaries(false);
		panel.setSize(66, 66);
		BufferedImage img = new BufferedImage(66, 66, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		panel.paint(g);
		g.dispose();

		// Tree point (2, 1) lies inside the red cell.
		Point p = panel.treeToScreenCoordinates(2, 1);
		assertEquals(Color.RED.getRGB(), img.getRGB(p.x, p.y));
		Point2D t = panel.screenToTreeCoordinates(p);
		assertEquals(2, t.getX(), 1e-9);
		assertEquals(1, t.getY(), 1e-9);
		// Tree point (2, 5) is above the cell at the same screen x, so its pixel must not be red.
		assertNotEquals(Color.RED.getRGB(), img.getRGB(p.x, panel.treeToScreenCoordinates(2, 5).y));
	}
}
