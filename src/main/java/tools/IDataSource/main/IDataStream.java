/*
 * Contract for writing a table: set column info, open a target, add rows, then close.
 */
package tools.IDataSource.main;

import java.util.Vector;

import tools.IDataSource.util.TableInfo;

public interface IDataStream {

	public boolean setInfo(TableInfo info);
	
	public TableInfo getInfo();
	
	public void open(String path);
	
	public void addRow(Vector wo);
	
	public boolean close();
	
}
