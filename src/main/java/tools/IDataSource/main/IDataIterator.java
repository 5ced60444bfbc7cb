/*
 * Walks a column map row by row and returns, for each index, the values of the chosen columns in
 * their given order.
 */
package tools.IDataSource.main;

import java.util.ArrayList;
import java.util.HashMap;

public class IDataIterator {
	
	private int counter;
	private int size;
	private HashMap<String, ArrayList<String>> sepFile = new HashMap<String, ArrayList<String>>();
	private String[] columnList = null;
	
	public IDataIterator(HashMap<String, ArrayList<String>> sF, String[] cL) {
		this.sepFile = sF;
		this.columnList = cL;
		this.counter = 0;
		// The first column's length sets the row count, so the other listed columns must be at
		// least that long. An empty column list throws here.
		this.size = sepFile.get(columnList[0]).size();
	}
	
	
	public boolean hasMore() {
		if (this.counter < this.size) {
			return true;
		} return false;
	}


	/**
	 * Advances first and then reads counter-1, so with size 2 hasMore is true twice and becomes
	 * false after the second bindNext.
	 */
	public ArrayList<String> bindNext() {
		this.counter++;
		ArrayList<String> v = new ArrayList<String>(columnList.length);
		for (int i = 0; i < columnList.length; i++) {
			ArrayList<String> a =  sepFile.get(columnList[i]);
			v.add(a.get(this.counter-1));
		}
		return v;
	}

}
