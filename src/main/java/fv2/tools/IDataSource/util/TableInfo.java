package fv2.tools.IDataSource.util;

import java.util.ArrayList;
import java.util.Vector;

public class TableInfo {

	Vector info;

	/**
	 * Set to true by setTableInfo and never cleared in this class.
	 */
	boolean isset= false;

	String name;

	ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();

    public Vector getTableInfo() {

    	return this.info;
    }

    public void setTableInfo(Vector info) {

    	this.isset = true;


    	this.info = info;
    }

    public String getName() {

    	return this.name;

	}

    public void setName(String n) {
    	this.name = n;
	}

	public void addColumn(ColumnInfo column) {
    	columns.add(column);
	}

	public int getColumnCount() {
    	return columns.size();
	}

	// the search starts at index 0; if no column matches, columns.size() is returned
	public int findColumn(String columnName) {

		int i;
    	for(i=0; i<columns.size();i++) {
    		if(columns.get(i).n.equals(columnName)) break;
		}
		return i;
	}

	public ColumnInfo getColumnInfo(int index) {
    	return columns.get(index);
	}

	/**
	 * find the ColumnInfo by the name and return it.
	 * @param columnName
	 */
	public ColumnInfo getColumnInfo(String columnName) {

		int i;
		// As in findColumn, with no match i ends at columns.size(), so
		// columns.get throws IndexOutOfBoundsException.
		for(i=0; i<columns.size();i++) {
			if(columns.get(i).n.equals(columnName)) break;
		}
		return columns.get(i);
	}

	public void copyFrom(TableInfo tInfo){

	}

}
