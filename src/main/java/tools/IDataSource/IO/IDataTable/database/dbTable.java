/*
 * Wraps column data read elsewhere as an IDataTable: a map from column name to values, plus the
 * column order used for whole rows. Row n is the n-th element of every column list, so lookups,
 * row conversions and the iterator all index the same lists in step.
 */
package tools.IDataSource.IO.IDataTable.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import tools.IDataSource.main.IDataIterator;
import tools.IDataSource.main.IDataStream;
import tools.IDataSource.main.IDataTable;
import tools.IDataSource.util.ColumnInfo;
import tools.IDataSource.util.TableInfo;

public class dbTable implements IDataTable {

	HashMap<String, ArrayList<String>> data = new HashMap<String, ArrayList<String>>();
	String[] columnNames = null;

	/**
	 * Stores the given map itself rather than a copy, so later changes by the caller show through.
	 */
	public dbTable(HashMap<String, ArrayList<String>> da, String[] cn) {
		this.data = da;
		this.columnNames = cn;
	}


	/**
	 * Returns the first row whose column equals value, with fields in columnNames order, or null if none does.
	 */
	public ArrayList<String> getDataset(String column, String value) {
		// The column must be a key, or v is null and the loop throws. With data {id:[1,2],
		// name:[a,b]}, getDataset("name","b") stops at i=1 and returns [2, b].
		ArrayList<String> v = data.get(column);
		int i;
		for (i = 0; i < v.size(); i++) {
			if (v.get(i).equals(value)) {
				break;
			}
		}
		if (i == v.size()) {
			return null;
		}
		return this.lineToArrayList(i, this.columnNames);
	}
	/**
	 * Does the same extraction as lineToArrayList but returns a Vector. Every listed name must be
	 * a key, and line must be below the column length.
	 */
	public Vector<String> lineToVector(int line, String[] columnList) {
		Vector<String> v = new Vector<String>(columnList.length);
		for (int i = 0; i < columnList.length; i++) {
			ArrayList<String> a =  data.get(columnList[i]);
			v.add(a.get(line));
		}
		return v;
	}

	public ArrayList<String> lineToArrayList(int line, String[] columnList) {
		ArrayList<String> v = new ArrayList<String>(columnList.length);
		for (int i = 0; i < columnList.length; i++) {
			ArrayList<String> a =  data.get(columnList[i]);
			v.add(a.get(line));
		}
		return v;
	}

	/**
	 * Every column is reported with type String, and the table name is the literal "p".
	 */
	public TableInfo getInfo() {
		TableInfo ti = new TableInfo();
		for (int i = 0; i < this.columnNames.length; i++) {
			ColumnInfo ci = new ColumnInfo(this.columnNames[i], "String");
			ti.addColumn(ci);
		}
		ti.setName("p");
		return ti;
	}


	public IDataIterator getIterator() {
		return null;
	}


	public IDataIterator getIterator(String[] columnNames) {
		return new IDataIterator(this.data, columnNames);
	}


	public void newTable(String name) {
		
	}


	public boolean toStream(IDataStream stream) {
		return false;
	}

}
