/*
 * Pairs a column name with a type string; both fields are public.
 */
package tools.IDataSource.util;

public class ColumnInfo {

	public String n;
	public String t;

	public ColumnInfo(String name, String type) {
		n = name; t = type;
	}

	public String getColumnName() {
		return n;
	}
}
