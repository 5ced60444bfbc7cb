package fv2.tools.IDataSource.IO.IDataTable.TabFile;

import fv2.tools.IDataSource.IO.Files.TextIO;
import fv2.tools.IDataSource.main.IDataIterator;
import fv2.tools.IDataSource.main.IDataStream;
import fv2.tools.IDataSource.main.IDataTable;
import fv2.tools.IDataSource.util.ColumnInfo;
import fv2.tools.IDataSource.util.TableInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds the whole file in memory as a map from each header name to a vector of that column's cell
 * strings. It is filled once, in the constructor.
 */
public class TabFile implements IDataTable {
	HashMap<String, Vector> sepFile = new HashMap<String, Vector>();
	String[] header = null;
	private String p;

	public TabFile(String path, String separator) {
		this.p = path;
		pipe(path, separator);
	}

	public TabFile(String path) {
		this.p = path;
		pipe(path, "\t");

	}

	/**
	 * this method gives an Iterator back, to use for the data table.
	 * 
	 * @return a IDataIterator
	 */
	@Override
	public IDataIterator getIterator() {
		return new IDataIterator(sepFile, header);
	}

	/**
	 * this method gives an Iterator back, to use for the columns of the data
	 * table.
	 * 
	 * @return a IDataIterator
	 */

	@Override
	public IDataIterator getIterator(String[] columnNames) {
		return new IDataIterator(sepFile, columnNames);

	}

	/**
	 * this method gives a whole row of the dataTable back.
	 * 
	 * @param column
	 * @param value
	 * @return whole row of the dataTable
	 */
	@Override
	public Vector getDataset(String column, String value) {
		Vector v = sepFile.get(column);
		int i = 0;

		// Stops at the first match. With no match, i equals the column size and null is
		// returned.
		for (i = 0; i < v.size() && !v.get(i).equals(value); i++) {

		}
		if (i == v.size()) {
			return null;
		}
		return lineToVector(i, header);
	}

	private void pipe(String path, String separator) {
		ArrayList<String> file = new ArrayList<String>();
		file = open(path);
		separator(file, separator);

	}

	private ArrayList open(String path) {
		ArrayList<String> file = new ArrayList<String>();
		TextIO TIO = new TextIO();
		file = TIO.readFile(path);
		return file;
	}

	private HashMap separator(ArrayList<String> file, String separator) {

		// The first line is the header. String.split treats the separator as a regular expression,
		// so characters such as "|" or "." must be escaped.
		header = file.get(0).split(separator);

		for (int i = 0; i < header.length; i++) {
			Vector v = new Vector();
			// A repeated header name ends up with one shared vector that receives a cell for each
			// of its columns.
			sepFile.put(header[i], v);
		}

		for (int row = 1; row < file.size(); row++) {
			String[] cells = file.get(row).split(separator, -1);

			// Every row needs at least as many cells as the header, or an
			// ArrayIndexOutOfBoundsException is thrown. Extra cells are ignored. The negative limit
			// keeps trailing empty cells, so blank last columns are stored as empty values.
			for (int col = 0; col < header.length; col++) {
				Vector v = sepFile.get(header[col]);
				v.add(cells[col]);
				sepFile.put(header[col], v);
			}
		}

		return sepFile;
	}

	/**
	 * this method converts vertical value into horizontal
	 * 
	 * @param line
	 *            (vertical is rotated)
	 * @param columnList
	 *            (horizontal reference)
	 * @return a vector with the information of the dataTable
	 */
	public Vector lineToVector(int line, String[] columnList) {
		Vector v = new Vector(columnList.length);

		for (int i = 0; i < columnList.length; i++) {
			Vector column = sepFile.get(columnList[i]);
			// line counts data rows from 0, not including the header.
			v.add(column.get(line));

		}

		return v;

	}

	@Override
	public boolean toStream(IDataStream stream) {
		return false;
	}

	@Override
	public void newTable(String name) {

	}

	@Override
	public TableInfo getInfo() {
		TableInfo ti = new TableInfo();
		for (int i = 0; i < header.length; i++) {
			ColumnInfo ci = new ColumnInfo(header[i], "String");
			ti.addColumn(ci);
		}
		ti.setName(p);
		return ti;
	}

}
