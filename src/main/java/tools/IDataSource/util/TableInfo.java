/*
 * Table description: a name, an untyped Vector set through setTableInfo, and an ordered list of
 * ColumnInfo entries added one at a time.
 */
package tools.IDataSource.util;

import java.util.ArrayList;
import java.util.Vector;

/**
 * holds columninfo, ie. type and name
 */
public class TableInfo {

	Vector info;
	boolean isset = false;
	String name;
	ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();

	public Vector getTableInfo() {
		return info;
	}

	public void setTableInfo(Vector info) {
		// Records that table info was supplied; this is the only place the flag is set.
		this.isset = true;
		this.info = info;
	}

	public void copyFrom(TableInfo ti) {

	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}

	public void addColumn(ColumnInfo co) {
		columns.add(co);
	}

	public int getColumnCount() {
		return columns.size();
	}

	/**
	 * With no matching name the loop runs to the end, so the column count is returned instead of
	 * an index.
	 */
	public int findColumn(String s) {
		String n;
		int i;
		for(i=0;i<columns.size();i++) {
			n = columns.get(i).n;
			if(n.equals(s)) break;
		}
		return i;
	}

	/**
	 * column index counts from one
	 *
	 */
	public ColumnInfo getColumnInfo(int i) {
		return columns.get(i);
	}

	/**
	 * With no matching name i ends at the list size, so the get below throws
	 * IndexOutOfBoundsException.
	 */
	public ColumnInfo getColumnInfo(String s) {
		ColumnInfo co;
		int i;
		for(i=0;i<columns.size();i++) {
			co = columns.get(i);
			String n = co.n;
			if(n.equals(s)) break;
		}
		return columns.get(i);
	}
}
