/*
 * Gives table access to data held in memory as a map from column name to that column's cell
 * values, with the column order given as an array. getDataset finds the first row whose cell in
 * one column equals a value and rebuilds that row in column order through lineToVector. getInfo
 * describes every column as a String column.
 */
package fv2.tools.IDataSource.IO.IDataTable.database;

import fv2.tools.IDataSource.main.IDataIterator;
import fv2.tools.IDataSource.main.IDataStream;
import fv2.tools.IDataSource.main.IDataTable;
import fv2.tools.IDataSource.util.ColumnInfo;
import fv2.tools.IDataSource.util.TableInfo;

import java.util.HashMap;
import java.util.Vector;

public class dbTable implements IDataTable {

	HashMap<String, Vector<String>> data = new HashMap<String, Vector<String>>();
	String[] columnNames = null;

	/**
	 * Keeps the given map and array themselves. Every listed column needs at least as many cells
	 * as the highest row index that is read.
	 */
	public dbTable(HashMap<String, Vector<String>> da, String[] cn) {

		this.data = da;
		this.columnNames = cn;
	}

	@Override
	public Vector<String> getDataset(String column, String value) {
		// An unknown column name gets null from the map, so v.size() then throws a
		// NullPointerException.
		Vector<String> v = data.get(column);
		int i = 0;

		// Stops at the first match. With no match, i equals the column size and null is
		// returned.
		for (i = 0; i < v.size() && !v.get(i).equals(value); i++) {

		}
		if (i == v.size()) {
			return null;
		}
		return lineToVector(i, columnNames);
	}

	public Vector<String> lineToVector(int line, String[] columnList) {
		Vector<String> v = new Vector<String>(columnList.length);

		for (int i = 0; i < columnList.length; i++) {
			Vector<String> column = data.get(columnList[i]);
			v.add(column.get(line));

		}

		return v;

	}

	@Override
	public TableInfo getInfo() {
		TableInfo ti = new TableInfo();
		for (int i = 0; i < columnNames.length; i++) {
			ColumnInfo ci = new ColumnInfo(columnNames[i], "String");
			ti.addColumn(ci);
		}
		ti.setName("p");
		return ti;
	}

	@Override
	public IDataIterator getIterator() {
		return null;
	}

	@Override
	public void newTable(String name) {

	}

	@Override
	public boolean toStream(IDataStream stream) {
		return false;
	}

	@Override
	public IDataIterator getIterator(String[] columnNames) {
		return new IDataIterator((HashMap) data, columnNames);
	}

}
