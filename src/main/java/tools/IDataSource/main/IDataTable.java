/*
 * Read access to a column-based table: row iterators, lookup of the first row matching a column
 * value, and column metadata.
 */
package tools.IDataSource.main;

import java.util.ArrayList;

import tools.IDataSource.util.TableInfo;

public interface IDataTable {
	
	public IDataIterator getIterator();
	
	public IDataIterator getIterator(String[] columnNames);
	
	public boolean toStream(IDataStream stream);
	
	
	public ArrayList<String> getDataset(String column, String cEntry);
	
	public void newTable(String name);
	
	public TableInfo getInfo();

}
