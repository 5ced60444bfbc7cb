/*
 * For every cell whose bestMatchingUnit entry is above 0, joins the display names of its mapped
 * objects and sets the result as the cell panel's tooltip. Names come from characteristic 0 of
 * each entry in the active project's active model. Cells at 0 or below keep their existing
 * tooltip. The same array is returned.
 */
package cyvoNix.IO.gui.somRenderer;

import fv2.model.DataEntry;
import fv2.model.DataModel;

import cyvoNix.DataModel.FV2Data;
import cyvoNix.DataModel.Project;
import cyvoNix.DataModel.SomData;
import cyvoNix.control.ProjectCoordination;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JTextPane;

public class CustomRendererExample implements SomRendererInterface {

	public JPanel[] renderSOM(JPanel[] jps, SomData sd) {

		render(jps, sd);
		return jps;
	}

	private void render(JPanel[] jps, SomData sd) {
		HashMap<Integer, ArrayList<Integer>> oids = sd.CellsObjectIds;

		for (int i = 0; i < jps.length; i++) {

			JTextPane tf = new JTextPane();
			tf.setEditable(false);

			if (sd.bestMatchingUnit[i] > 0) {

				// The project and model are looked up again for each qualifying cell, and they
				// must exist.
				String activePro = ProjectCoordination.getActiveProject();

				Project pr = ProjectCoordination.getProject(activePro);
				String activeMd = pr.aktiveModel;
				FV2Data fvd = pr.models.get(activeMd);
				DataModel dm = fvd.dm;

				ArrayList<Integer> ids = oids.get(i);
				String text = "";
				for (int j = 0; j < ids.size(); j++) {
					DataEntry de = dm.get(1L, ids.get(j).intValue());
					// Each name is followed by "; ", so names "a" and "b" give "a; b; ".
					text += de.getCharacteristicOfClassification(0) + "; ";
				}
				tf.setText(text);
				jps[i].setToolTipText(text);
			}
		}
	}

}
