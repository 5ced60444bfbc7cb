/*
 * Maps a cell's stored value to the paint used to fill that cell.
 */
package spade.vis.conn_vis.vis.index.awt;

import java.awt.Paint;

public interface ColorProvider<T> {
	Paint colorFor(T data);
}
