/*
 * Pairs two public strings, n and t; getColumnName returns n.
 */
package fv2.tools.IDataSource.util;

public class ColumnInfo {

	public String n;//name

	public String t;//type

	public ColumnInfo(String _n, String _t) {
		n = _n; t = _t;
	}

	public String getColumnName(){
		return n;
	}

}
