/*
 * Implements IDataStream without keeping any state. Every method ignores its arguments, getInfo
 * returns null, and close and setInfo return false.
 */
package fv2.tools.IDataSource.IO.IDataTable.database;

import fv2.tools.IDataSource.main.IDataStream;
import fv2.tools.IDataSource.util.TableInfo;

import java.util.Vector;

public class dbStream implements IDataStream {

	@Override
	public void addRow(Vector v) {

	}

	@Override

	public TableInfo getInfo() {
		return null;
	}

	@Override
	public boolean setInfo(TableInfo info) {
		return false;
	}

	@Override
	public void open(String path) {

	}

	@Override
	public boolean close() {
		return false;
	}

}
