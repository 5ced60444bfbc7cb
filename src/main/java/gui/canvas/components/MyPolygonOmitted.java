/*
 * Builds a right-pointing wedge polygon at the left edge for a group of objects, plus a smaller
 * emphasis polygon whose share of the wedge's height matches the share of those objects the
 * controller currently emphasizes. The geometry is worked out once, in the constructor, from the
 * controller's edge-box ratio and emphasized ids. Drawing uses the box transparency, and mouse
 * events on this shape do nothing.
 */
package gui.canvas.components;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import main.Controller;

/**
 * MyPolygonOmitted class.
 */
public class MyPolygonOmitted extends MyPolygon {

	private static final long serialVersionUID = -6637696066644495521L;

	/**
	 * Constructor.
	 * 
	 * @param yUp
	 * @param yDown
	 * @param width
	 * @param objectIds
	 * @param typeID
	 * @param rightTypeID
	 * @param TypeCount
	 * @param controller
	 * @param types
	 */
	public MyPolygonOmitted(final float yUp, final float yDown, final int width, final ArrayList<Integer> objectIds, final int typeID,
			final int rightTypeID, final int TypeCount, final Controller controller, final ArrayList<String> types) {
		super(controller, objectIds);
		this.types = types;
		lefttypeID = typeID;
		this.rightTypeID = rightTypeID;
		this.TypeCount = TypeCount;
		final float edgeBoxRatio = controller.getEdgeBoxRatio();

		// Both bounds are rounded, and the top gets one extra pixel; for example yUp 9.6 and yDown
		// 30.4 give 11 and 30.
		final int yUpround = Math.round(yUp) + 1;
		final int yDownround = Math.round(yDown);

		x = new int[0];
		y = new int[0];
		// When the rounded span is empty or inverted, the outline arrays stay empty and no
		// emphasis arrays are built.
		if (yDownround > yUpround) {
			// The outline runs down the left edge and out to the tip at (width * edgeBoxRatio,
			// vertical middle), then back; with width 100, ratio 0.2, top 11 and bottom 30, the
			// tip is at (20, 21).
			x = new int[] { 0, 0, (int) (width * edgeBoxRatio), 0 };
			y = new int[] { yUpround, yDownround, Math.round((yUpround + yDownround) / 2f), yUpround };

			final ArrayList<Integer> allEmphasizeObjectIds = controller.getCanvasEmphasizeObjectIDs();
			final float objectCount = objectIds.size();
			final ArrayList<Integer> emphasizeObjectIds = new ArrayList<>();
			emphasizeObjectIds.addAll(objectIds);
			float emphasizeObjectCount = 0;
			if (allEmphasizeObjectIds != null) {
				// Only ids that are both in this group and in the controller's emphasized set are
				// counted; a null emphasized set counts as none.
				emphasizeObjectIds.retainAll(allEmphasizeObjectIds);
				emphasizeObjectCount = emphasizeObjectIds.size();
			}
			emphasizeX = new int[0];
			emphasizeY = new int[0];
			if (emphasizeObjectCount >= 1.0) {
				// The emphasis cut line rises from the bottom in proportion to the emphasized
				// share: with 1 of 4 objects, (int)(30 - 19 * 0.25) = 25.
				final int emphasizeYUpround = (int) (yDownround - (yDownround - yUpround) * (emphasizeObjectCount / objectCount));
				// At half or more, the cut lies above the tip, so the shape keeps the full tip and
				// is cut at the top with a shorter edge; for 3 of 4, the cut is at 15 and that
				// edge is 20 * (1 / 2) = 10 wide.
				if (emphasizeObjectCount / objectCount >= 0.5f) {
					float emphasizeWidth = (int) (width * edgeBoxRatio);
					emphasizeWidth = emphasizeWidth * ((objectCount - emphasizeObjectCount) / (objectCount / 2.0f));
					emphasizeX = new int[] { 0, 0, (int) (width * edgeBoxRatio), (int) emphasizeWidth, 0 };
					emphasizeY = new int[] { emphasizeYUpround, yDownround, Math.round((yUpround + yDownround) / 2f),
							emphasizeYUpround, emphasizeYUpround };
				} else {
					float emphasizeWidth = (int) (width * edgeBoxRatio);
					// Below half, the emphasis is a small triangle whose tip width grows with the
					// share; 1 of 4 gives 20 * (1 / 2) = 10.
					emphasizeWidth = emphasizeWidth * (emphasizeObjectCount / (objectCount / 2.0f));
					emphasizeX = new int[] { 0, 0, (int) emphasizeWidth, 0 };
					emphasizeY = new int[] { emphasizeYUpround, yDownround, emphasizeYUpround, emphasizeYUpround };
				}
			}
		}
	}

	@Override
	protected void setComposite(final Graphics2D g2d) {
		// Wedges are blended with the controller's box transparency rather than the bar
		// transparency.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, controller.getCanvasBoxTransparency()));
	}

	/**
	 * Clicks on this shape are ignored; the other mouse handlers below are empty as well.
	 */
	@Override
	public void mouseClicked(final MouseEvent e) {
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
	}

	@Override
	public void mouseExited(final MouseEvent e) {
	}

	@Override
	public void mousePressed(final MouseEvent e) {
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
	}
}
