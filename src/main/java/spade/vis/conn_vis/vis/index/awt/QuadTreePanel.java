package spade.vis.conn_vis.vis.index.awt;

import de.torbevio.utils.common.TreeTraversalOrder;
import de.torbevio.utils.spatial.index.QuadTree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

/**
 * Swing panel that draws a quadtree with a PainterVisitor and converts between pixel and tree
 * coordinates.
 */
public class QuadTreePanel<T> extends JPanel {

	private static final long serialVersionUID = 4198089860079291306L;
	/**
	 * Margin in pixels kept on each side of the drawn tree.
	 */
	private static int INSET = 1;

	private boolean drawAxes = false;
	private boolean drawCellBoundaries = true;
	private QuadTree<T> qTree;
	private ColorProvider<T> bgColorProvider;
	private CellRenderDelegate<T> cellRenderDelegate;

	/**
	 * Instantiates a Panel dedicated to render <code>tree</code> in 2D. The tree is recursively traversed
	 * and each leaf is painted using a color determined by <code>bgColorProvider.colorFor(bucketData)</code>.
	 *
	 * @param tree a quadtree whose bucket types are of arbitrary type <code>T</code>.
	 * @param bgColorProvider a color generator interface that maps bucket data to some color.
	 */
	public QuadTreePanel(QuadTree<T> tree, ColorProvider<T> bgColorProvider) {
		this.qTree = tree;
		this.bgColorProvider = bgColorProvider;
		this.cellRenderDelegate = null;
	}

	/**
	 * Instantiates a Panel dedicated to render <code>tree</code> in 2D. The tree is recursively traversed
	 * and each leaf is painted using the delegate <code>cellRenderDelegate</code>.
	 *
	 * @param tree a quadtree whose bucket types are of arbitrary type <code>T</code>.
	 * @param cellRenderDelegate a delegate that renders each cell in the tree as being traversed.
	 */
	public QuadTreePanel(QuadTree<T> tree, CellRenderDelegate<T> cellRenderDelegate) {
		this.qTree = tree;
		bgColorProvider = null;
		this.cellRenderDelegate = cellRenderDelegate;
	}

	public QuadTree<?> getQuadTree() {
		return qTree;
	}

	public void setQuadTree(QuadTree<T> qTree) {
		this.qTree = qTree;
		repaint();
	}

	/**
	 * @return the bgColorProvider
	 */
	public ColorProvider<T> getBackgroundColorProvider() {
		return bgColorProvider;
	}

	/**
	 * @param provider the bgColorProvider to set
	 */
	public void setBackgroundColorProvider(ColorProvider<T> provider) {
		// Takes effect at the next repaint; unlike setQuadTree, this doesn't request one.
		this.bgColorProvider = provider;
	}

	/**
	 * @return the cellRenderDelegate
	 */
	public CellRenderDelegate<T> getCellRenderDelegate() {
		return cellRenderDelegate;
	}

	/**
	 * @param cellRenderDelegate the cellRenderDelegate to set
	 */
	public void setCellRenderDelegate(CellRenderDelegate<T> cellRenderDelegate) {
		// Takes effect at the next repaint; this doesn't request one.
		this.cellRenderDelegate = cellRenderDelegate;
	}

	public void setDrawAxes(boolean drawAxes) {
		if (this.drawAxes != drawAxes) {
			this.drawAxes = drawAxes;
			repaint();
		}
	}

	public boolean isDrawAxes() {
		return drawAxes;
	}

	public void setDrawCellBoundaries(boolean drawCellBoundaries) {
		if (this.drawCellBoundaries != drawCellBoundaries) {
			this.drawCellBoundaries = drawCellBoundaries;
			repaint();
		}
	}

	public boolean isDrawCellboundaries() {
		return drawCellBoundaries;
	}

	/**
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		// One pixel per tree unit plus the margin on both sides. For example, extent 64 gives
		// 66x66, and no tree gives 3x3.
		int size = qTree == null ? 1 : qTree.getExtent();
		size += INSET << 1;
		return new Dimension(size, size);
	}

	@Override
	public Dimension getMinimumSize() {
		int size = qTree == null ? 1 : qTree.getExtent();
		size += INSET << 1;
		return new Dimension(size, size);
	}

	public Point2D screenToTreeCoordinates(Point pixel) {
		return screenToTreeCoordinates(pixel.x, pixel.y);
	}

	/**
	 * Given the screen coordinates <code>(pixelX, pixelY)</code> of a point in this Panel, returns the coordinates
	 * of that point in the quadtree tree's coordinate system.
	 *
	 * @param pixelX
	 * @param pixelY
	 *
	 * @return the corresponding tree coordinates or <code>null</code> if the quadtree has not been set.
	 */
	public Point2D screenToTreeCoordinates(int pixelX, int pixelY) {
		if (qTree == null) {
			return null;
		}
		// Scale and offsets repeat the PainterVisitor constructor's computation and must stay
		// identical to it for the mapping to match the painting.
		Dimension canvasSize = getAvailableCanvasSize();
		int scale = getInternalScale(canvasSize);
		int[] offsets = getInternalOffsets(canvasSize, scale);

		double xt = (pixelX - offsets[0]) / (double)scale;
		// The result is fractional and not clamped, so pixels outside the tree give coordinates
		// outside its extent. y is measured up from the bottom, as paintComponent flips it.
		double yt = (canvasSize.height - offsets[1] - pixelY) / (double)scale;

		return new Point2D.Double(xt, yt);
	}

	public Point treeToScreenCoordinates(Point2D point) {
		return treeToScreenCoordinates(point.getX(), point.getY());
	}

	/**
	 * Given the tree coordinates <code>(x, y)</code> of a point, returns the coordinates of that point in the
	 * screen's coordinate system.
	 *
	 * @param x
	 * @param y
	 *
	 * @return the corresponding screen coordinates or <code>null</code> if the quadtree has not been set.
	 *
	 */
	public Point treeToScreenCoordinates(double x, double y) {
		if (qTree == null) {
			return null;
		}
		Dimension canvasSize = getAvailableCanvasSize();
		int scale = getInternalScale(canvasSize);
		int[] offsets = getInternalOffsets(canvasSize, scale);

		// The cast truncates toward zero rather than rounding.
		int xs = (int) (x * scale + offsets[0]);
		int ys = (int) (canvasSize.height - offsets[1] - y * scale);
		return new Point(xs, ys);
	}

	/**
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (qTree != null) {
			Dimension canvasSize = getAvailableCanvasSize();
			// A new visitor per paint picks up the current size. The y axis is always flipped
			// here.
			PainterVisitor<T> pv = new PainterVisitor<T>(g, qTree, bgColorProvider, cellRenderDelegate, canvasSize, INSET, true, drawCellBoundaries);
			qTree.acceptVisitor(pv, TreeTraversalOrder.DepthFirst);
			if (drawAxes) {
				// Uses the visitor's transformed graphics so the axes share the flipped tree
				// space.
				Graphics2D g2 = pv.getGraphics();
				g2.setColor(Color.GREEN.darker());
				int ext = qTree.getExtent();
				int s = pv.getScale();
				// Axes run along pixel x = 0 and y = 0, spanning the tree's extent in each
				// direction.
				g2.drawLine(qTree.getOriginX() * s, 0, (qTree.getOriginX() + ext) * s, 0);
				g2.drawLine(0, qTree.getOriginY() * s, 0, (qTree.getOriginY() + ext) * s);
			}
		}
	}

	private Dimension getAvailableCanvasSize() {
		// getSize returns a new Dimension, so changing it below leaves the panel's size untouched.
		Dimension canvasSize = getSize();
		Insets insets = getInsets();
		canvasSize.width -= insets.left + insets.right - (INSET << 1);
		canvasSize.height -= insets.top + insets.bottom - (INSET << 1);
		return canvasSize;
	}

	/**
	 * Must match the scale computed in the PainterVisitor constructor.
	 */
	private int getInternalScale(Dimension canvasSize) {
		int scale = Math.min(canvasSize.width, canvasSize.height);
		scale /= qTree.getExtent();
		return scale < 1 ? 1 : scale;
	}

	/**
	 * Must match the PainterVisitor translation; the flip isn't applied here.
	 */
	private int[] getInternalOffsets(Dimension canvasSize, int scale) {
		int dx = INSET - qTree.getOriginX() * scale;
		if (qTree.getExtent() < canvasSize.width) {
			dx += (canvasSize.width - qTree.getExtent() * scale) >> 1;
		}

		int dy = INSET - qTree.getOriginY() * scale;
		if (qTree.getExtent() < canvasSize.height) {
			dy += (canvasSize.height - qTree.getExtent() * scale) >> 1;
		}

		return new int[] { dx, dy };
	}

}
