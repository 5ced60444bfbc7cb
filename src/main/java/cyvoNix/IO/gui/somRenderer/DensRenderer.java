/*
 * Colours each cell by its object count relative to the largest count, v = 1 - count/max; for
 * example, max 10 and count 4 give 0.6. Cells without an entry keep their background.
 */
package cyvoNix.IO.gui.somRenderer;

import cyvoNix.DataModel.SomData;
import cyvoNix.util.StaticGreenYellowRedColormap;

import java.awt.Color;

import javax.swing.JPanel;

public class DensRenderer implements SomRendererInterface {

	SomData sd;

	public JPanel[] renderSOM(JPanel[] jps, SomData sd) {
		this.sd = sd;
		int max = sd.maxObjectsPerCell;
		for (int i = 0; i < jps.length; i++) {
			if (sd.CellsObjectIds.containsKey(i)) {
				float v = (float) sd.CellsObjectIds.get(i).size();
				v = v / max;
				v = 1 - v;
				Color c = StaticGreenYellowRedColormap.getColor(v, 1.0f);
				jps[i].setBackground(c);
			}
		}
		return jps;
	}

}
