/*
 * Converts between two DataModel classes with the same content: reading parses into a temporary
 * model.DataModel, then copies class names, feature names and every entry into the fv2 model, and
 * saving does the reverse. The lists are rewrapped as Vector or ArrayList to fit each side.
 */
package fv2.io;

import fv2.model.DataEntry;
import fv2.model.DataModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Reads and writes the tab separated .fv2 format into and from a fv2.model.DataModel; io.IOUtility does
 * the work on a model.DataModel, whose entries are handed over.
 */
public class IOUtility {

	public static void openDataIDataFormat(DataModel dm, File f) throws IOException {
		model.DataModel m = new model.DataModel();
		io.IOUtility.openDataIDataFormat(m, f);
		// Classifications are set up before any entry is added.
		dm.createReadedClassifications(new Vector<String>(m.getClassNames()), new Vector<String>(m.getFeaturenames()));
		for (String key : m.getKeys()) {
			model.DataEntry de = m.get(key);
			dm.add(de.getTimeID(), de.getObjectID(), new Vector<String>(de.getTypes()), de.getFeatures());
		}
		// Runs only after every entry was copied, so a read that throws leaves the input file
		// unset.
		dm.setInputFile(f);
	}

	public static void saveDataIDataFormat(DataModel dm, File f) throws IOException {
		model.DataModel m = new model.DataModel(dm.getClassificationNames(), dm.getFeaturenames());
		for (String key : dm.getKeylist()) {
			DataEntry de = dm.get(key);
			m.add(de.getTimeID(), de.getObjectID(), new ArrayList<String>(de.getCharacteristics()), de.getFeatures());
		}
		io.IOUtility.saveDataIDataFormat(m, f);
	}
}
