/*
 * Sends a fixed query through DBConnect and prints every field of every result row, one per line,
 * row after row.
 */
package tools.IDataSource;

import java.util.Vector;

import tools.IDataSource.IO.database.DBConnect;

public class testMain {
	
	public static void main (String[] args){
		DBConnect dbc = new DBConnect();
		dbc.query("Select * FROM user");
		Vector<Vector<String>> result = dbc.getResults();
		for (int i = 0; i < result.size(); i++) {
			Vector<String> v = result.get(i);
			for (int i1 = 0; i1 < v.size(); i1++) {
				System.out.println(v.get(i1));
			}
		}
	}

}
