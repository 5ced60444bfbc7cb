/*
 * Sends one query through a new DBConnect and prints every cell of each result row on its own
 * line, in row order.
 */
package fv2.tools.IDataSource;

import fv2.tools.IDataSource.IO.database.DBConnect;

import java.util.Vector;

public class testMain {
public static void main(String[] args){
	
	DBConnect dbc = new DBConnect();
	
	dbc.query("Select * FROM user");
	Vector<Vector<String>> result = dbc.getResults();
	for(int i=0; i<result.size();i++){
		Vector<String> v = result.get(i);
		for(int j=0;j<v.size();j++){
			
			System.out.println(v.get(j));
		}
	}
	
	
}
}
