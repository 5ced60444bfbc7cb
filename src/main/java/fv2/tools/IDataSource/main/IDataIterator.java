/*
 * Steps through column-keyed vectors row by row: hasMore compares a position counter with the
 * first listed column's length, and bindNext gathers that position's value from each listed
 * column.
 */
package fv2.tools.IDataSource.main;

import java.util.HashMap;
import java.util.Vector;

public class IDataIterator {

	private int counter;

	private int size;

	private HashMap<String, Vector> sepFile = new HashMap<String, Vector>(); // <colName,< data >>

	private String[] columnList = null; // 指定的列的列表

	public IDataIterator(HashMap<String, Vector> sepFiles, String[] columns){

		this.sepFile = sepFiles;

		this.columnList = columns;

		this.counter = 0;

		// Row count comes only from columns[0]; other listed columns must be at least as long.
		this.size = sepFiles.get(columns[0]).size();

	}

	public boolean hasMore(){
		if( counter < size ) {
			return true;
		} else {
			return false;
		}
	}

	public Vector bindNext(){

		counter++;

		//返回的数据集合
		Vector row = new Vector(columnList.length);

		for( int i = 0; i<columnList.length; i++ ){
			Vector column = this.sepFile.get(columnList[i]);
			row.add(column.get(counter - 1));
		}

		return row;
	}

}
