/*
 * Maps a column index to a DataEntry field with one arithmetic shared by getColumnName,
 * getColumnClass and getValueAt. Indices below 2 are the two id columns, the next getClassCount()
 * indices are classes, and the rest are features.
 */
package gui.menubar;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import model.DataEntry;
import model.DataModel;

/**
 * Table of the entries of a data model: TimeID, ObjectID, the classes and the features.
 * Row r is {@code dm.getAll().get(r)}.
 */
public class DMTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private final DataModel dm;
	private final ArrayList<DataEntry> rows;

	public DMTableModel(DataModel dm) {
		this.dm = dm;
		this.rows = dm.getAll();
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		// For example, 3 classes and 4 features give 9 columns: classes at indices 2 to 4 and
		// features at indices 5 to 8.
		return 2 + dm.getClassCount() + dm.getFeatureCount();
	}

	@Override
	public String getColumnName(int c) {
		if (c < 2)
			return c == 0 ? "TimeID" : "ObjectID";
		if (c < 2 + dm.getClassCount())
			return dm.getClassNames().get(c - 2);
		return dm.getFeatureName(c - 2 - dm.getClassCount());
	}

	@Override
	public Class<?> getColumnClass(int c) {
		if (c < 2)
			return c == 0 ? Long.class : Integer.class;
		return c < 2 + dm.getClassCount() ? String.class : Double.class;
	}

	@Override
	public Object getValueAt(int r, int c) {
		DataEntry de = rows.get(r);
		// The Object casts stop the conditional from applying numeric promotion, so the object id
		// stays an Integer, matching getColumnClass, instead of becoming a Long.
		if (c < 2)
			return c == 0 ? (Object) de.getTimeID() : (Object) de.getObjectID();
		if (c < 2 + dm.getClassCount())
			return de.getTypes().get(c - 2);
		return de.getFeatures().get(c - 2 - dm.getClassCount());
	}
}
