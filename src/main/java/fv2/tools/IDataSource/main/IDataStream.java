/*
 * Declares a row writer that carries a TableInfo, opens a file path, appends rows and closes.
 */
package fv2.tools.IDataSource.main;

import fv2.tools.IDataSource.util.TableInfo;

import java.util.Vector;

public interface IDataStream {

	boolean setInfo(TableInfo tableInfo);

	TableInfo getInfo();

	void open(String filepath);

	void addRow(Vector row);

	boolean close();

}
