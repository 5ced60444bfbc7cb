/*
 * Callback that draws the content of one quadtree leaf cell onto the given graphics.
 */
package spade.vis.conn_vis.vis.index.awt;

import java.awt.Graphics2D;

public interface CellRenderDelegate<T> {
	void renderCell(Graphics2D g, float scale, int level, int minX, int minY, int size, T data);
}
