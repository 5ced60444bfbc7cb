/*
 * Implements IDataStream with methods that do nothing. close and setInfo return false, and getInfo
 * returns null.
 */
package tools.IDataSource.IO.IDataTable.database;

import java.util.Vector;

import tools.IDataSource.main.IDataStream;
import tools.IDataSource.util.TableInfo;

public class dbStream implements IDataStream {

	public dbStream() {
	}

	public void addRow(Vector row) {
		
	}

	public boolean close() {
		return false;
	}

	public TableInfo getInfo() {
		return null;
	}

	public void open(String path) {
		
	}

	public boolean setInfo(TableInfo info) {
		return false;
	}

}
