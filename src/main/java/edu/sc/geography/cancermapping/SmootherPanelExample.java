/*
 * Loads a CSV table, indexes its rows by the first-column unit ID and opens a
 * DataInstancesToDataEntriesSmoother in a frame on the event thread. The panel gets the rows, the
 * ID index and column 1 for both selected dimensions, and its file chooser starts at the
 * contiguity file. Each change event the panel fires makes the listener print the unit ID, the
 * original value and the smoothed value of every cell.
 */
package edu.sc.geography.cancermapping;

import edu.psu.geovista.datamining.data.HD.BasicInstance;
import edu.psu.geovista.datamining.data.ReadCSVFile;

import java.io.File;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Example of DataInstancesToDataEntriesSmoother: opens the panel on a data CSV (header line, unit ID in
 * the first column, the cancer counts in the second) with the .ctg preselected in its file chooser, and
 * prints the rates it hands on at each OK. There are no unit centroids here, so the neighbourhoods are
 * the .ctg neighbours (minimum population 0).
 */
public class SmootherPanelExample {

	public static void main(final String[] args) {
		if (args.length != 2) {
			System.err.println("usage: SmootherPanelExample data.csv contiguity.ctg");
			return;
		}
		final ReadCSVFile csv;
		try {
			csv = new ReadCSVFile(args[0], true);
		} catch (Exception e) {
			System.err.println(e);
			return;
		}
		// Maps each unit ID to its CSV row, and a repeated ID keeps the later row. The listener
		// below goes back from a cell id to the unit ID through csv.values.
		final HashMap<String, Integer> shapeIDtoIndex = new HashMap<String, Integer>();
		for (int i = 0; i < csv.rowCount; i++) {
			shapeIDtoIndex.put(csv.values[i][0], i);
		}
		SwingUtilities.invokeLater(() -> {
			DataInstancesToDataEntriesSmoother panel = new DataInstancesToDataEntriesSmoother();
			panel.setDataInstances(csv.getDataSetByInstances(), shapeIDtoIndex, null);
			panel.setSelectedDimensions(new int[] { 1, 1 });
			panel.chooser.setSelectedFile(new File(args[1]).getAbsoluteFile());
			panel.addChangeListener(e -> {
				BasicInstance[] cells = panel.getDataCells(), smoothed = panel.getSmoothedDataCells();
				System.out.println("ID," + panel.getAttNames()[0] + ",smoothed");
				for (int i = 0; i < cells.length; i++) {
					System.out.println(csv.values[cells[i].getId()][0] + "," + cells[i].getOriginalElementValue(0) + ","
							+ smoothed[i].getOriginalElementValue(0));
				}
			});
			JFrame frame = new JFrame("Smoother: " + new File(args[0]).getName());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.getContentPane().add(panel);
			frame.pack();
			frame.setVisible(true);
		});
	}
}
